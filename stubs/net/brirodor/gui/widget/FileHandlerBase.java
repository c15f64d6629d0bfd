/* Stand-in for the maker's host class net.brirodor.gui.widget.FileHandlerBase: the base of a file-handler plug-in. */
package net.brirodor.gui.widget;

import java.awt.Component;
import java.io.File;

import javax.swing.JScrollPane;

import net.brirodor.util.ReplacementMapper;

/**
 * Base class of a file handler: the host builds its component once, hands the file in and sets read-only.
 */
public abstract class FileHandlerBase {

    /** Read-only flag. */
    private boolean mbReadOnly;
    /** What the handler runs with. */
    private FileHandlerExecutionContext mContext;

    /**
     * Creates a handler.
     *
     * @param pbReadOnly Read-only at start?
     */
    protected FileHandlerBase(final boolean pbReadOnly) {
        mbReadOnly = pbReadOnly;
    }

    /**
     * Builds the component, in a scroll pane when {@link #needsScrollPane()}, hands the file in
     * and sets read-only.
     *
     * @param pContext What the handler runs with.
     * @param pFile File to open.
     * @param pFileType Type of the file.
     * @param pbReadOnly Read-only?
     * @return The component to show.
     * @throws FileHandlerNotSupportedException When the handler can't open the file.
     */
    public final Component open(final FileHandlerExecutionContext pContext, final File pFile,
            final FileType pFileType, final boolean pbReadOnly) throws FileHandlerNotSupportedException {
        mContext = pContext;
        Component component = buildUserInterface();
        if (needsScrollPane()) {
            component = new JScrollPane(component);
        }
        setFileIntoControls(pFile, pFileType);
        if (mbReadOnly != pbReadOnly) {
            mbReadOnly = pbReadOnly;
            notifyReadOnlyChanged();
        }
        return component;
    }

    /** @return Read-only? */
    public boolean isReadOnly() {
        return mbReadOnly;
    }

    /** @return The host's dialog settings. */
    protected DialogPropertyRegistry getDialogSettings() {
        return mContext.getSettings();
    }

    /** @return The host's variables. */
    protected ReplacementMapper getVariables() {
        return mContext.getVariables();
    }

    /** @return The host's handler registry. */
    protected FileHandlerRegistry getParentRegistry() {
        return mContext.getHandlerRegistry();
    }

    /**
     * Saves the handler's settings; the base holds none.
     */
    public void saveSettings() {
    }

    /**
     * Closes the handler; the base holds nothing to close.
     */
    public void close() {
    }

    /**
     * Tells whether the host puts the component in a scroll pane.
     *
     * @return Scroll pane needed?
     */
    public abstract boolean needsScrollPane();

    /**
     * Called when the read-only flag changes.
     */
    protected abstract void notifyReadOnlyChanged();

    /**
     * Builds the component.
     *
     * @return Component.
     */
    protected abstract Component buildUserInterface();

    /**
     * Shows a file.
     *
     * @param pFile File.
     * @param pFileType Type of the file.
     * @throws FileHandlerNotSupportedException When the handler can't open the file.
     */
    protected abstract void setFileIntoControls(File pFile, FileType pFileType)
            throws FileHandlerNotSupportedException;
}
