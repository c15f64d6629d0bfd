/*
 * Exercises opening archive entries from the viewer. Enter unpacks the selected entry into a
 * temporary folder and opens it with its default handler, while Ctrl or Shift with Enter first
 * asks for a handler. The right-click menu lists handlers and extraction, and icons and the
 * checksum column come from the model. The temporary folder goes away when the viewer changes file
 * or closes. Key presses are dispatched to the table on the event thread, and the tab selected
 * afterwards shows which handler took the entry. Unpacked files are read straight from TEMP to
 * check where and when the viewer writes them.
 */
package net.brirodor.plugins.filehandler.tarviewer;

import static net.brirodor.plugins.filehandler.tarviewer.ActionsTest.rightClick;
import static net.brirodor.plugins.filehandler.tarviewer.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;

import net.brirodor.gui.widget.FileHandlerViewFileInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ENTRIES: open an entry with its handler or a chosen one, the entry menu, icons, the temporary folder. */
class EntriesTest {

    /**
     * Root of the unpacked entries; as the paths checked below show, each archive gets a folder
     * named after its file, with a 0000 folder inside it.
     */
    static final File TEMP = new File(System.getProperty("java.io.tmpdir"), "BzTarVwr");

    @TempDir
    File dir;

    @AfterEach
    void closeAll() throws Exception {
        closeHost();
    }

    /** Selects an entry and presses Enter with the modifiers; returns the selected tab then. */
    private static Component press(TarViewer viewer, String entry, int modifiers) throws Exception {
        // Runs on the event thread and waits; when the press opens a modal dialog, pressKey is
        // queued with invokeLater instead.
        return onEdt(() -> pressKey(viewer, entry, modifiers));
    }

    private static Component pressKey(TarViewer viewer, String entry, int modifiers) {
        // The viewer's tab is selected first, so the tab selected after the key shows what the
        // press opened.
        tabs().setSelectedComponent(viewer);
        JTable table = table(viewer);
        // The entry must be listed, since row() returns -1 for one that is not.
        table.setRowSelectionInterval(row(viewer, entry), row(viewer, entry));
        table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers,
                KeyEvent.VK_ENTER, '\n'));
        return tabs().getSelectedComponent();
    }

    private static String info(Component tab) {
        // The File info view shows its text in a JTextArea; the first one found in the tab is
        // read.
        return find(tab, JTextArea.class, null).getText();
    }

    @Test
    void enterUnpacksTheEntryAndOpensItWithItsDefaultHandler() throws Exception {
        // The inner archive's bytes are read as text and stored as an entry, so the outer archive
        // holds a tar inside a tar; the apostrophe in the outer name appears as is in the
        // temporary path.
        File inner = archive(new File(dir, "inner.tar"), "in.txt=inside");
        TarViewer viewer = openViewer(archive(new File(dir, "enter'1.tar"), "docs/readme.txt=hello",
                "inner.tar=" + read(inner)));
        // The unpacked copy keeps the entry's path below TEMP, the archive name and 0000.
        File unpacked = new File(TEMP, "enter'1.tar/0000/docs/readme.txt");
        Component tab = press(viewer, "docs/readme.txt", 0);
        // A .txt entry opens in File info, which shows the unpacked file's path and its 5-byte
        // size.
        assertTrue(info(tab).contains(unpacked.getAbsolutePath()) && info(tab).contains("Size: 5 bytes"), info(tab));
        long time = unpacked.lastModified();

        // After 20 ms a second press must leave the file time unchanged, so an up-to-date copy is
        // not written again.
        Thread.sleep(20);
        press(viewer, "docs/readme.txt", 0);
        assertEquals(time, unpacked.lastModified());

        // Changing the text and moving the time 5 seconds back makes the copy differ from the
        // entry, and the next press writes "hello" again.
        Files.writeString(unpacked.toPath(), "changed by the user");
        unpacked.setLastModified(time - 5000);
        press(viewer, "docs/readme.txt", 0);
        assertEquals("hello", read(unpacked));

        // A .tar entry opens in a new TarViewer tab, whose first row is in.txt.
        TarViewer nested = (TarViewer) press(viewer, "inner.tar", 0);
        assertEquals(0, row(nested, "in.txt"));
    }

    @Test
    void ctrlOrShiftEnterOpensTheEntryWithTheChosenHandler() throws Exception {
        TarViewer viewer = openViewer(archive(new File(dir, "choose.tar"), "nested.tar=whatever"));
        int tabs = onEdt(() -> tabs().getTabCount());
        // Ctrl+Enter opens a modal handler chooser, so the press is queued rather than run through
        // onEdt.
        java.awt.EventQueue.invokeLater(() -> pressKey(viewer, "nested.tar", InputEvent.CTRL_DOWN_MASK));
        JComboBox<?> choice = find(dialogWith("OK"), JComboBox.class, null);
        onEdt(() -> {
            // The chooser starts on the entry's default handler, Tar viewer for a .tar name; the
            // loop then selects File info.
            assertEquals("Tar viewer", choice.getSelectedItem().toString());
            for (int index = 0; index < choice.getItemCount(); index++) {
                if ("File info".equals(choice.getItemAt(index).toString())) {
                    choice.setSelectedIndex(index);
                }
            }
            return null;
        });
        answer(null, "OK");
        waitIdle();
        assertTrue(info(onEdt(() -> tabs().getSelectedComponent())).contains("nested.tar"));

        // Shift+Enter opens the same chooser; Cancel opens nothing, so the count is one more than
        // before, the File info tab only.
        java.awt.EventQueue.invokeLater(() -> pressKey(viewer, "nested.tar", InputEvent.SHIFT_DOWN_MASK));
        answer(null, "Cancel");
        waitIdle();
        assertEquals(tabs + 1, (int) onEdt(() -> tabs().getTabCount()));
    }

    @Test
    void rightClickListsTheHandlersThenExtractForFileEntriesOnly() throws Exception {
        // Folders are listed only with ShowDirs set, so the d/ row can be right-clicked.
        System.setProperty("TarViewer.ShowDirs", "true");
        try {
            TarViewer viewer = openViewer(archive(new File(dir, "menu.tar"), "d/", "d/f.txt=f", "l->d/f.txt"));
            JPopupMenu menu = rightClick(viewer, "d/f.txt");
            List<String> items = new ArrayList<String>();
            for (Component item : menu.getComponents()) {
                // Components that are not menu items, such as the separator, are recorded as "-".
                items.add(item instanceof javax.swing.JMenuItem ? ((javax.swing.JMenuItem) item).getText() : "-");
            }
            // The entry's handlers come first, then a separator and Extract entry.
            assertEquals(List.of("File info", "Tar viewer", "-", "Extract entry"), items);
            onEdt(() -> {
                menu.setVisible(false);
                return null;
            });
            // A folder and a symlink give no menu at all, and Enter on the link opens no tab.
            assertNull(rightClick(viewer, "d/"));
            assertNull(rightClick(viewer, "l"));
            int tabs = onEdt(() -> tabs().getTabCount());
            press(viewer, "l", 0);
            assertEquals(tabs, (int) onEdt(() -> tabs().getTabCount()));
        } finally {
            System.clearProperty("TarViewer.ShowDirs");
        }
    }

    @Test
    void iconsComeFromTheRegistryAndMarkABadChecksum() throws Exception {
        File file = archive(new File(dir, "icons.tar"), "x.txt=x", "y.tar=y", "z.txt=z");
        // Each small entry takes a 512-byte header and one 512-byte data block, so z.txt's header
        // starts at 4 * 512 = 2048. Offset 148 of a tar header is its checksum field, so writing
        // '7' there breaks the stored checksum of z.txt only.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(4 * 512 + 148);
            raf.write('7');
        }
        TarViewer viewer = openViewer(file);
        TarEntryTableModel model = model(viewer);
        Object textIcon = model.getValueAt(row(viewer, "x.txt"), TarEntryTableModel.COL_ICON);
        // x.txt takes the File info icon and y.tar the icon the registry gives tar files, and the
        // two must differ.
        assertEquals(FileHandlerViewFileInfo.getDefaultHandlerType().getIcon(), textIcon);
        Object tarIcon = model.getValueAt(row(viewer, "y.tar"), TarEntryTableModel.COL_ICON);
        assertEquals(model.getHandlerRegistry().getDefaultHandlerType("y.tar").getIcon(), tarIcon);
        assertNotEquals(textIcon, tarIcon);
        // The checksum column is null for intact entries and set only for z.txt.
        assertNull(model.getValueAt(row(viewer, "x.txt"), TarEntryTableModel.COL_CHECK));
        assertNull(model.getValueAt(row(viewer, "y.tar"), TarEntryTableModel.COL_CHECK));
        assertNotNull(model.getValueAt(row(viewer, "z.txt"), TarEntryTableModel.COL_CHECK));
    }

    @Test
    void closingOrOpeningAnotherArchiveDeletesTheTemporaryFolder() throws Exception {
        TarViewer viewer = openViewer(archive(new File(dir, "temp1.tar"), "t.txt=t"));
        // Enter unpacks t.txt into temp1.tar/0000 below TEMP.
        press(viewer, "t.txt", 0);
        assertTrue(new File(TEMP, "temp1.tar/0000/t.txt").isFile());
        onEdt(() -> {
            // setFile switches the viewer to another archive on the event thread; afterwards the
            // first archive's temporary folder must be gone.
            viewer.setFile(archive(new File(dir, "temp2.tar"), "u.txt=u"));
            return null;
        });
        assertFalse(new File(TEMP, "temp1.tar").exists());

        press(viewer, "u.txt", 0);
        assertTrue(new File(TEMP, "temp2.tar/0000/u.txt").isFile());
        onEdt(() -> {
            // After every tab closes, the archive's folder and TEMP itself are removed.
            APP.closeAll();
            return null;
        });
        assertFalse(new File(TEMP, "temp2.tar").exists());
        assertFalse(TEMP.exists());
    }
}
