/*
 * Shared helpers for the viewer tests. They build tar archives in each compression the viewer
 * reads, open them in the host application's window and find Swing components by type and button
 * text. They also press dialog buttons as a user would. Swing work runs on the event dispatch
 * thread through onEdt, while clicks that open modal dialogs are queued with invokeLater so the
 * test thread can keep polling. waitFor is the polling loop under dialogWith, answer and waitIdle,
 * and closeHost uses waitIdle so tabs close only after every dialog is gone.
 */
package net.brirodor.plugins.filehandler.tarviewer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.brirodor.gui.DesktopApplication;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;
import org.tukaani.xz.XZOutputStream;

/** Test helper: makes archives, opens them in the stand-in host and answers its dialogs like a user. */
final class TestSupport {

    /**
     * The host application all tests open their files in; its window is found by the title
     * "Desktop".
     */
    static final DesktopApplication APP = DesktopApplication.getDesktopInstance();
    /** Modification time of every entry made here. */
    static final Date MTIME = parse("2020-01-02 12:00:00");

    private TestSupport() {
    }

    /**
     * Parsed in the JVM's default time zone; the tests compare the result with file times and with
     * the text of the date column.
     */
    static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (java.text.ParseException e) {
            // A bad pattern or date here is a programming error, so the checked exception becomes
            // an unchecked one.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Writes an archive, compressed as its name says. Each spec is "path=content", "dir/" or "link->target".
     */
    static File archive(File file, String... specs) throws Exception {
        // The tar is built in memory first, so it can then be written plain or through whichever
        // compressor the name asks for.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(bytes)) {
            for (String spec : specs) {
                // Splits at the first "->" or "=": "link->docs/readme.txt" gives the name and the
                // link target, "big.bin=xx" the name and content, and "docs/" stays one part.
                String[] parts = spec.split("->|=", 2);
                boolean link = spec.contains("->");
                TarArchiveEntry entry = new TarArchiveEntry(parts[0],
                        link ? TarArchiveEntry.LF_SYMLINK : TarArchiveEntry.LF_NORMAL);
                // Links and specs without "=" get no data, so their size is 0.
                byte[] content = parts.length > 1 && !link ? parts[1].getBytes(StandardCharsets.UTF_8) : new byte[0];
                // Unix mode bits: 040755 for a folder (a spec ending in "/"), 0120777 for a
                // symlink and 0100644 for a regular file.
                entry.setMode(spec.endsWith("/") ? 040755 : link ? 0120777 : 0100644);
                // Every entry gets the same owner, ids and time, so other tests can expect fixed
                // column texts.
                entry.setUserName("alice");
                entry.setUserId(1001);
                entry.setGroupName("staff");
                entry.setGroupId(50);
                entry.setModTime(MTIME);
                entry.setSize(content.length);
                if (link) {
                    entry.setLinkName(parts[1]);
                }
                tar.putArchiveEntry(entry);
                tar.write(content);
                tar.closeArchiveEntry();
            }
        }
        String name = file.getName();
        try (OutputStream out = new FileOutputStream(file)) {
            // This check comes first, and a .Z name copies the stored resource rather than the
            // bytes built above, so its contents always match BuildTest.SPECS whatever specs are
            // passed.
            if (name.endsWith(".Z")) {
                // compress(1) output of the archive above with the entries of BuildTest.SPECS, made once and kept as test data
                try (InputStream in = TestSupport.class.getResourceAsStream("z.tar.Z")) {
                    in.transferTo(out);
                }
            } else if (name.endsWith("gz")) {
                compress(new GZIPOutputStream(out), bytes);
            } else if (name.endsWith("bz2")) {
                compress(new BZip2CompressorOutputStream(out), bytes);
            } else if (name.endsWith("xz")) {
                compress(new XZOutputStream(out, new LZMA2Options()), bytes);
            } else if (name.endsWith(".lzma")) {
                // Passing -1 as the input size makes the LZMA stream end with an end marker
                // instead of carrying the size in its header.
                compress(new LZMAOutputStream(out, new LZMA2Options(), -1), bytes);
            } else if (name.endsWith(".lzma2")) {
                // Raw LZMA2 with no container; the wrapper adapts the file stream to the
                // finishable stream the LZMA2 encoder writes to.
                compress(new LZMA2Options().getOutputStream(new FinishableWrapperOutputStream(out)), bytes);
            } else {
                // Any other name, such as .tar, gets the uncompressed bytes.
                bytes.writeTo(out);
            }
        }
        return file;
    }

    /**
     * Closing the compressor writes the end of its stream before archive() returns the file.
     */
    private static void compress(OutputStream out, ByteArrayOutputStream bytes) throws Exception {
        bytes.writeTo(out);
        out.close();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Runs the call on the event dispatch thread and waits for it. The result and any exception
     * come back through lists, since the lambda cannot assign locals, and an exception is rethrown
     * here on the calling thread. invokeAndWait refuses to run from the event thread itself, so
     * this is only for the test thread.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        List<T> result = new ArrayList<T>();
        List<Exception> error = new ArrayList<Exception>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                error.add(e);
            }
        });
        if (!error.isEmpty()) {
            throw error.get(0);
        }
        return result.get(0);
    }

    static JFrame frame() {
        // The host window is recognised by its title; when none has it, the tests cannot go on and
        // fail here.
        for (Frame frame : Frame.getFrames()) {
            if ("Desktop".equals(frame.getTitle())) {
                return (JFrame) frame;
            }
        }
        throw new IllegalStateException("no host window");
    }

    static JTabbedPane tabs() {
        // The first tabbed pane in the host window holds one tab per open file.
        return find(frame(), JTabbedPane.class, null);
    }

    /** Opens a file as the host's start does and returns the component of the selected tab. */
    static Component open(File file) throws Exception {
        return onEdt(() -> {
            // The frame is shown first, so the components of its tabs can show, which the popup
            // and dialog lookups require.
            frame().setVisible(true);
            APP.openFile(file);
            return tabs().getSelectedComponent();
        });
    }

    static TarViewer openViewer(File file) throws Exception {
        return (TarViewer) open(file);
    }

    static JTable table(TarViewer viewer) {
        return find(viewer, JTable.class, null);
    }

    static TarEntryTableModel model(TarViewer viewer) {
        return (TarEntryTableModel) table(viewer).getModel();
    }

    /** Row of the entry with that name, -1 when it is not shown. */
    static int row(TarViewer viewer, String name) {
        TarEntryTableModel model = model(viewer);
        for (int row = 0; row < model.getRowCount(); row++) {
            // Compares full entry names such as "docs/readme.txt", not the text of the name
            // column.
            if (model.getEntry(row).getEntry().getName().equals(name)) {
                return row;
            }
        }
        return -1;
    }

    /** The first component of a class below a container, with that text when one is given. */
    static <T extends Component> T find(Component root, Class<T> type, String text) {
        // A given text only matches buttons, so with one set, labels and fields never match. The
        // search runs depth first in child order and returns the first match.
        if (type.isInstance(root) && (text == null || root instanceof AbstractButton
                && text.equals(((AbstractButton) root).getText()))) {
            return type.cast(root);
        }
        Component[] children = root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        for (Component child : children) {
            T found = find(child, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition, String what) throws Exception {
        // Polls the condition on the event thread every 50 ms and fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!onEdt(condition::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Waits for a showing dialog with that button. */
    static Dialog dialogWith(String button) throws Exception {
        List<Dialog> found = new ArrayList<Dialog>();
        // Any showing dialog containing such a button counts; it is passed out through a list
        // because the lambda cannot set a local.
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing() && find(window, AbstractButton.class, button) != null) {
                    found.add((Dialog) window);
                    return true;
                }
            }
            return false;
        }, "a dialog with " + button);
        return found.get(0);
    }

    /** Answers a dialog as a user: types the text into its field, when one is given, and presses the button. */
    static Dialog answer(String text, String button) throws Exception {
        Dialog dialog = dialogWith(button);
        // Typing and clicking are queued because pressing the button may open the next modal
        // dialog, which would block a waiting call.
        EventQueue.invokeLater(() -> {
            if (text != null) {
                find(dialog, JTextField.class, null).setText(text);
            }
            find(dialog, AbstractButton.class, button).doClick();
        });
        // Returns only once the dialog has closed, so the next answer cannot find this same dialog
        // again.
        waitFor(() -> !dialog.isShowing(), "the dialog to close");
        return dialog;
    }

    /** Waits until no modal dialog shows and the event queue is empty. */
    static void waitIdle() throws Exception {
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing()) {
                    return false;
                }
            }
            return true;
        }, "the dialogs to close");
        // An empty onEdt call returns only after the events queued before it have run.
        onEdt(() -> null);
    }

    /** Closes the host's tabs as closing its window does, once no dialog shows. */
    static void closeHost() throws Exception {
        waitIdle();
        // Read-only is reset so a test that sets it leaves the next one writable.
        APP.setReadOnly(false);
        onEdt(() -> {
            APP.closeAll();
            return null;
        });
    }

    /** Presses a component's button as a user does, without waiting for what it opens. */
    static void click(Component root, String button) {
        AbstractButton found = find(root, AbstractButton.class, button);
        // Queued, not waited for, so a modal dialog the click opens does not block the test
        // thread.
        EventQueue.invokeLater(found::doClick);
    }
}
