package net.brirodor.plugins.filehandler.tarviewer;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

/**
 * File handler plugin.
 *
 */
public final class TarViewerHandler extends FileHandlerBase {

    /** Logger for this class. */
    private static final Logger LOG = Logger.getLogger(TarViewerHandler.class);
    /** Viewer component. */
    private TarViewer mViewer;

    /**
     * Creates a new file handler.
     */
    public TarViewerHandler() {
        super(false);
    }

    /**
     * Returns <code>false</code>: no scroll pane needed.
     *
     * @return <code>false</code>.
     */
    public boolean needsScrollPane() {
        return false;
    }

    /**
     * Updates the handler to reflect the read-only flag.
     */
    protected void notifyReadOnlyChanged() {
        if (mViewer != null) {
            // Editability is always the inverse of the handler's read-only flag.
            mViewer.setEditable(!isReadOnly());
        }
    }

    /**
     * Initializes all clients and returns the component with the editor view.
     *
     * @return Client view component.
     */
    protected Component buildUserInterface() {
        // Settings and the registry are applied before any file is set. The registry lets the
        // model pick file-type icons; without it the default icon is used.
        mViewer = new TarViewer();
        mViewer.setEditable(!isReadOnly());
        mViewer.loadSettings(getDialogSettings(), getVariables());
        mViewer.setHandlerRegistry(getParentRegistry());
        return mViewer;
    }

    /**
     * Saves settings into properties.
     */
    @Override
    public void saveSettings() {
        super.saveSettings();
        // The viewer exists only after buildUserInterface, so saving before that saves only the
        // base settings.
        if (mViewer != null) {
            mViewer.saveSettings(getDialogSettings());
        }
    }

    /**
     * Set file to display.
     *
     * @param pFile File to load.
     * @param pFileType File type.
     */
    protected void setFileIntoControls(final File pFile,
            final FileType pFileType) throws FileHandlerNotSupportedException {
        try {
            // Requires buildUserInterface to have run. Read errors are rethrown as
            // FileHandlerNotSupportedException so the caller treats the file as unsupported.
            mViewer.setFile(pFile);
        } catch (IOException e) {
            LOG.warn("error loading file into controls: " + e, e);
            throw new FileHandlerNotSupportedException(e);
        }
    }

    /**
     * Closes this handler.
     */
    @Override
    public void close() {
        super.close();
        // Requires buildUserInterface to have run first; mViewer is not checked for null here,
        // unlike in saveSettings.
        mViewer.closeOpenFiles();
    }
}
