/* Stand-in for the maker's host class net.brirodor.gui.widget.FileHandlerViewFileInfo: the host's default handler. */
package net.brirodor.gui.widget;

import java.awt.Component;
import java.io.File;
import java.util.Date;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Shows a file's path, size and modification time.
 */
public final class FileHandlerViewFileInfo extends FileHandlerBase {

    /** The type of this handler. */
    private static final FileHandlerType TYPE = new FileHandlerType("File info",
            UIManager.getIcon("FileView.fileIcon"), FileHandlerViewFileInfo.class);
    /** Text with the file's facts. */
    private JTextArea mText;

    /**
     * Creates the handler.
     */
    public FileHandlerViewFileInfo() {
        super(true);
    }

    /**
     * Returns the type of this handler, with a plain file icon.
     *
     * @return Handler type.
     */
    public static FileHandlerType getDefaultHandlerType() {
        return TYPE;
    }

    @Override
    public boolean needsScrollPane() {
        return true;
    }

    @Override
    protected void notifyReadOnlyChanged() {
    }

    @Override
    protected Component buildUserInterface() {
        mText = new JTextArea();
        mText.setEditable(false);
        return mText;
    }

    @Override
    protected void setFileIntoControls(final File pFile, final FileType pFileType) {
        mText.setText("Path: " + pFile.getAbsolutePath() + "\nSize: " + pFile.length() + " bytes\nModified: "
                + new Date(pFile.lastModified()));
    }
}
