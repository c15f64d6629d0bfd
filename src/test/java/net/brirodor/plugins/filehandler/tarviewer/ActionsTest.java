/*
 * Drives the tar viewer's writing actions end to end through its Swing controls. Each test builds
 * an archive in a temporary folder with TestSupport.archive and opens it in the host window. It
 * then presses a toolbar button or popup-menu item, answers the dialogs that follow and checks the
 * files on disk. Presses that can open a modal dialog are queued with EventQueue.invokeLater, so
 * the test thread stays free to find and answer that dialog. waitIdle holds the assertions until
 * no dialog shows, and closeAll resets the host through closeHost after each test.
 */
package net.brirodor.plugins.filehandler.tarviewer;

import static net.brirodor.plugins.filehandler.tarviewer.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ACTIONS: expand here, expand to, extract entry, read-only, errors while expanding. */
class ActionsTest {

    /**
     * Five entries whose contents start with "new", so contents() can tell each extracted file
     * from the "old" copy that writeOld puts in its place.
     */
    static final String[] FILES = {"a.txt=new a", "b.txt=new b", "c.txt=new c", "d.txt=new d", "e.txt=new e"};

    /**
     * JUnit gives each test a fresh folder; the archives are written into it, and Expand here
     * writes beside them into this same folder.
     */
    @TempDir
    File dir;

    @AfterEach
    void closeAll() throws Exception {
        // Closing every tab after each test keeps one test's viewers and read-only setting from
        // reaching the next.
        closeHost();
    }

    /** Right-clicks the row of an entry and returns the menu that shows, or null. */
    static JPopupMenu rightClick(TarViewer viewer, String entry) throws Exception {
        // The event is built and dispatched on the event thread, and the popup is looked up among
        // all windows because a Swing popup can be placed in a window of its own.
        return onEdt(() -> {
            JTable table = table(viewer);
            Rectangle cell = table.getCellRect(row(viewer, entry), 2, true);
            // The press carries button 3 with popupTrigger set to true, the form a right-click
            // takes where menus open on press; the point lies 5 pixels inside the entry's cell in
            // view column 2.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    MouseEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                JPopupMenu menu = find(window, JPopupMenu.class, null);
                // Only a showing menu counts; null means the row offers no menu, which EntriesTest
                // expects for folders and links.
                if (menu != null && menu.isShowing()) {
                    return menu;
                }
            }
            return null;
        });
    }

    @Test
    void expandHereWritesEveryEntryWithFoldersContentsAndTimes() throws Exception {
        // A folder entry, a file two folders deep and a top-level file, so the check covers
        // created parent folders as well as contents and times.
        TarViewer viewer = openViewer(archive(new File(dir, "x.tar.gz"), "top/", "top/sub/deep.txt=deep", "one.txt=1"));
        // The click is queued so the test thread can poll for the written files instead of waiting
        // inside the click.
        EventQueue.invokeLater(() -> find(viewer, AbstractButton.class, "Expand here").doClick());
        waitFor(() -> new File(dir, "one.txt").exists(), "the expanded files");
        waitIdle();
        assertEquals("deep", read(new File(dir, "top/sub/deep.txt")));
        // The file time must equal MTIME to the millisecond, so extraction has to set the entry's
        // time rather than keep the time of writing.
        assertEquals(MTIME.getTime(), new File(dir, "top/sub/deep.txt").lastModified());
        assertEquals("1", read(new File(dir, "one.txt")));
        // Once the expansion is over, the button is enabled again.
        assertTrue(find(viewer, AbstractButton.class, "Expand here").isEnabled());
    }

    /**
     * Puts "old x" into each of a.txt to e.txt, so every entry of FILES meets an existing file and
     * asks how to proceed.
     */
    private void writeOld() throws Exception {
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            Files.writeString(new File(dir, name + ".txt").toPath(), "old " + name);
        }
    }

    /**
     * Joins the five files in a fixed order, each followed by a comma, e.g. "old a,new b,old c,old
     * d,old e," after rename, overwrite, skip and cancel.
     */
    private String contents() throws Exception {
        StringBuilder text = new StringBuilder();
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            text.append(read(new File(dir, name + ".txt"))).append(',');
        }
        return text.toString();
    }

    @Test
    void overwriteDialogAnswersDoWhatTheySay() throws Exception {
        TarViewer viewer = openViewer(archive(new File(dir, "o.tar"), FILES));
        writeOld();
        click(viewer, "Expand here");
        // The answers come in entry order a to e. a is renamed to a2.txt, b is overwritten and c
        // is skipped. Cancel at d ends the run, so d and e keep their old text.
        answer("a2.txt", "Rename");
        answer(null, "Overwrite");
        answer(null, "Skip");
        answer(null, "Cancel");
        waitIdle();
        assertEquals("old a,new b,old c,old d,old e,", contents());
        assertEquals("new a", read(new File(dir, "a2.txt")));

        writeOld();
        click(viewer, "Expand here");
        // One Overwrite all at the first conflict covers the other four, so no further dialog
        // opens.
        answer(null, "Overwrite all");
        waitIdle();
        assertEquals("new a,new b,new c,new d,new e,", contents());

        writeOld();
        click(viewer, "Expand here");
        // Skip for a, then Skip all at b, leaves all five files old.
        answer(null, "Skip");
        answer(null, "Skip all");
        waitIdle();
        assertEquals("old a,old b,old c,old d,old e,", contents());
    }

    @Test
    void expandToAsksTheFolderBesideTheArchive() throws Exception {
        TarViewer viewer = openViewer(archive(new File(dir, "arch.tar"), "f.txt=f"));
        // The query's text field starts with the archive name without ".tar"; a relative answer is
        // resolved beside the archive, so "out" gives dir/out.
        click(viewer, "Expand to...");
        Dialog query = dialogWith("OK");
        assertEquals("arch", find(query, JTextField.class, null).getText());
        answer("out", "OK");
        waitIdle();
        assertEquals("f", read(new File(dir, "out/f.txt")));

        click(viewer, "Expand to...");
        // "." expands into the archive's own folder.
        answer(".", "OK");
        waitIdle();
        assertEquals("f", read(new File(dir, "f.txt")));

        click(viewer, "Expand to...");
        // Cancel writes nothing, even with a name typed in.
        answer("never", "Cancel");
        waitIdle();
        assertFalse(new File(dir, "never").exists());
    }

    @Test
    void extractEntryWritesTheEntryWithoutItsPath() throws Exception {
        // The entry sits two folders deep, so the check shows the path is dropped: it lands as
        // one.txt next to the archive.
        TarViewer viewer = openViewer(archive(new File(dir, "e.tar"), "deep/er/one.txt=one"));
        JPopupMenu menu = rightClick(viewer, "deep/er/one.txt");
        // Queued rather than run through onEdt because in the second half the click opens a modal
        // overwrite dialog.
        EventQueue.invokeLater(() -> find(menu, JMenuItem.class, "Extract entry").doClick());
        File out = new File(dir, "one.txt");
        waitFor(out::exists, "the extracted entry");
        waitIdle();
        assertEquals("one", read(out));
        assertEquals(MTIME.getTime(), out.lastModified());

        // A changed local file makes the second extraction meet a conflict; for a single entry the
        // dialog offers no all-answers, and Skip keeps the user's text.
        Files.writeString(out.toPath(), "mine");
        JPopupMenu again = rightClick(viewer, "deep/er/one.txt");
        EventQueue.invokeLater(() -> find(again, JMenuItem.class, "Extract entry").doClick());
        Dialog dialog = dialogWith("Overwrite");
        assertNull(find(dialog, AbstractButton.class, "Overwrite all"));
        assertNull(find(dialog, AbstractButton.class, "Skip all"));
        answer(null, "Skip");
        waitIdle();
        assertEquals("mine", read(out));
    }

    @Test
    void readOnlyDisablesTheWritingActionsOnly() throws Exception {
        // Set before the archive opens; closeHost resets it after the test so the other tests run
        // writable.
        APP.setReadOnly(true);
        TarViewer viewer = openViewer(archive(new File(dir, "r.tar"), "r.txt=r"));
        assertFalse(find(viewer, AbstractButton.class, "Expand here").isEnabled());
        assertFalse(find(viewer, AbstractButton.class, "Expand to...").isEnabled());
        JPopupMenu menu = rightClick(viewer, "r.txt");
        assertFalse(find(menu, JMenuItem.class, "Extract entry").isEnabled());
        // File info only reads the entry, so it stays enabled while Extract entry is disabled.
        assertTrue(find(menu, JMenuItem.class, "File info").isEnabled());
        onEdt(() -> {
            // The popup is hidden so it does not stay on screen into the next test.
            menu.setVisible(false);
            return null;
        });
    }

    @Test
    void errorWhileExpandingReachesTheUserAndTheToolbarRecovers() throws Exception {
        TarViewer viewer = openViewer(archive(new File(dir, "err.tar"), "blocked/f.txt=f"));
        // A plain file named blocked takes the place the folder blocked/ needs, so writing
        // blocked/f.txt fails.
        Files.writeString(new File(dir, "blocked").toPath(), "a file where a folder must be");
        click(viewer, "Expand here");
        Dialog error = dialogWith("OK");
        // The failure shows in a dialog titled Error with an OK button; after it closes, both
        // expand buttons must be enabled again.
        assertEquals("Error", error.getTitle());
        answer(null, "OK");
        waitIdle();
        assertTrue(find(viewer, AbstractButton.class, "Expand here").isEnabled());
        assertTrue(find(viewer, AbstractButton.class, "Expand to...").isEnabled());
    }
}
