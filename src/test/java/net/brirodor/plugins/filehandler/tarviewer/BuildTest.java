/*
 * Checks five things about opening archives. The host opens the viewer for every supported
 * compression and fills every column. A file that is not an archive gives an error dialog, with no
 * new tab and no file left open. System properties change what is listed and how numbers and dates
 * read. A moved and widened column survives a new start of the handler, and VersionInfo prints its
 * data. Archives come from TestSupport.archive with the SPECS entries, so the counts and cell
 * texts expected here follow from those specs and the fixed owner and time archive() writes.
 */
package net.brirodor.plugins.filehandler.tarviewer;

import static net.brirodor.plugins.filehandler.tarviewer.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileHandlerExecutionContext;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.ReplacementMapper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** BUILD: the host opens archives of every kind, settings, column layout, version. */
class BuildTest {

    /** The entries of the standard archive; z.tar.Z holds them too. */
    static final String[] SPECS = {"docs/", "docs/readme.txt=hello", "big.bin=" + "x".repeat(1234),
        "link->docs/readme.txt"};

    /**
     * Each test gets a fresh folder for its archives.
     */
    @TempDir
    File dir;

    @AfterEach
    void closeAll() throws Exception {
        closeHost();
    }

    @Test
    void opensEveryKindWithAllColumns() throws Exception {
        // Plain tar and tar inside gzip, bzip2, xz, LZMA, raw LZMA2 and compress(1), with and
        // without .tar in the name; archive() picks the compressor from the suffix.
        for (String name : new String[] {"a.tar", "a.tar.gz", "a.tgz", "a.tar.bz2", "a.tar.xz", "a.tar.Z", "a.gz",
            "a.bz2", "a.xz", "a.lzma", "a.lzma2", "a.Z"}) {
            TarViewer viewer = openViewer(archive(new File(dir, name), SPECS));
            // Four entries but three rows: the folder docs/ is not listed unless
            // TarViewer.ShowDirs is set, while getTotalNumberOfEntries still counts it.
            assertEquals(3, model(viewer).getRowCount(), name);
            assertEquals(4, viewer.getTotalNumberOfEntries(), name);
        }
        TarViewer viewer = openViewer(archive(new File(dir, "b.tar"), SPECS));
        TarEntryTableModel model = model(viewer);
        int row = row(viewer, "docs/readme.txt");
        assertNotNull(model.getValueAt(row, TarEntryTableModel.COL_ICON));
        // Expected texts for columns 1 onward, compared at index column - 1; e.g. "5" is the byte
        // count of "hello", "-rw-r--r--" is the 0100644 mode archive() sets, and alice, 1001,
        // staff and 50 are the owner values it writes.
        Object[] expected = {"2", "readme.txt", "txt", "2020-01-02 12:00:00", "5", "-rw-r--r--", "alice", "1001",
            "staff", "50", null, "docs", ""};
        for (int column = 1; column < TarEntryTableModel.COLUMN_COUNT; column++) {
            assertEquals(expected[column - 1], model.getValueAt(row, column), model.getColumnName(column));
        }
        int link = row(viewer, "link");
        // The symlink spec gets mode 0120777, shown as lrwxrwxrwx, and its target appears in the
        // link column.
        assertEquals("lrwxrwxrwx", model.getValueAt(link, TarEntryTableModel.COL_MODE));
        assertEquals("docs/readme.txt", model.getValueAt(link, TarEntryTableModel.COL_LINK));
        // -1 confirms the folder entry is not listed by default.
        assertEquals(-1, row(viewer, "docs/"));
    }

    @Test
    void textNamedLikeArchiveShowsErrorAndOpensNoTab() throws Exception {
        File notes = new File(dir, "notes.tar");
        // About 4200 bytes of plain text under a .tar name, so the viewer is chosen by name but
        // reading the archive fails.
        Files.writeString(notes.toPath(), "Some notes, not an archive.\n".repeat(150));
        int tabs = onEdt(() -> tabs().getTabCount());
        // Queued because the error dialog is modal and would block an onEdt call.
        java.awt.EventQueue.invokeLater(() -> APP.openFile(notes));
        Dialog dialog = dialogWith("OK");
        assertEquals("Cannot open notes.tar", dialog.getTitle());
        String message = find(dialog, JLabel.class, null).getText();
        // The dialog text must name the exception class, IOException.
        assertTrue(message.contains("IOException"), message);
        answer(null, "OK");
        // An unchanged tab count shows no half-built tab was left behind.
        assertEquals(tabs, (int) onEdt(() -> tabs().getTabCount()));

        // a decompressor that fails on the file's start leaves it open no more
        File gz = new File(dir, "notes.tar.gz");
        assertTrue(notes.renameTo(gz));
        java.awt.EventQueue.invokeLater(() -> APP.openFile(gz));
        answer(null, "OK");
        // On Linux each open descriptor of the process appears as a link in /proc/self/fd; none
        // may resolve to the renamed file once the error has been answered.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(gz.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    void settingsShowDirectoriesAndFormatDatesAndNumbers() throws Exception {
        // Set before the archive opens and cleared in finally, so later tests see the defaults.
        System.setProperty("TarViewer.ShowDirs", "true");
        System.setProperty("TarViewer.DateFormat", "dd.MM.yy");
        System.setProperty("TarViewer.GroupChar", ".");
        try {
            TarViewer viewer = openViewer(archive(new File(dir, "s.tar"), SPECS));
            TarEntryTableModel model = model(viewer);
            int docs = row(viewer, "docs/");
            // A folder row shows "-" instead of a size, the directory mode from 040755 and its
            // name without the trailing slash.
            assertEquals("-", model.getValueAt(docs, TarEntryTableModel.COL_SIZE));
            assertEquals("drwxr-xr-x", model.getValueAt(docs, TarEntryTableModel.COL_MODE));
            assertEquals("docs", model.getValueAt(docs, TarEntryTableModel.COL_NAME));
            int big = row(viewer, "big.bin");
            // With "." as group character, the 1234-byte size reads "1.234" and uid 1001 reads
            // "1.001"; the dd.MM.yy pattern formats MTIME.
            assertEquals("1.234", model.getValueAt(big, TarEntryTableModel.COL_SIZE));
            assertEquals("1.001", model.getValueAt(big, TarEntryTableModel.COL_UID));
            assertEquals("02.01.20", model.getValueAt(big, TarEntryTableModel.COL_DATE));
        } finally {
            System.clearProperty("TarViewer.ShowDirs");
            System.clearProperty("TarViewer.DateFormat");
            System.clearProperty("TarViewer.GroupChar");
        }
    }

    @Test
    void columnLayoutComesBackAfterRestart() throws Exception {
        File file = archive(new File(dir, "c.tar"), SPECS);
        TarViewer viewer = openViewer(file);
        // Moves the name column, model index 2, to view position 6 and widens it to 333, then
        // closes all tabs; the layout has to be stored by then, since the new start below reads it
        // back from the settings file.
        onEdt(() -> {
            JTable table = table(viewer);
            TableColumn name = table.getColumnModel().getColumn(table.convertColumnIndexToView(2));
            table.moveColumn(table.convertColumnIndexToView(2), 6);
            name.setPreferredWidth(333);
            name.setWidth(333);
            APP.closeAll();
            return null;
        });
        // a new start: the host reads the settings file and builds a new handler
        FileHandlerExecutionContext context = new FileHandlerExecutionContext(APP);
        // The new context reads dialogs.properties under the user's home folder and reuses the
        // first viewer's handler registry, so only the stored settings can carry the layout over.
        context.setSettings(new DialogPropertyRegistry(
                new File(System.getProperty("user.home"), ".brirodor/dialogs.properties")));
        context.setVariables(new ReplacementMapper());
        context.setHandlerRegistry(model(viewer).getHandlerRegistry());
        // Opened on the event thread because the handler builds Swing components.
        TarViewer restarted = (TarViewer) onEdt(() -> new TarViewerHandler().open(context, file, new FileType(), false));
        JTable table = table(restarted);
        // Model column 2 must be back at view position 6 with its 333 width.
        assertEquals(6, table.convertColumnIndexToView(2));
        assertEquals(333, table.getColumnModel().getColumn(6).getPreferredWidth());
    }

    @Test
    void versionInfoPrintsVersionStatusVendor() {
        // System.out is swapped for a buffer around main and restored in finally, even when main
        // throws.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            VersionInfo.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        String text = out.toString();
        // The printed text must hold the version number, the status word alpha and the vendor
        // name.
        assertTrue(text.contains("0.19.784") && text.contains("alpha") && text.contains("Jane Sample"), text);
    }
}
