/* Stand-in for the maker's host class net.brirodor.gui.widget.FileHandlerRegistryHelper. */
package net.brirodor.gui.widget;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Lets the user choose a handler.
 */
public final class FileHandlerRegistryHelper {

    /** Inhibit object creation. */
    private FileHandlerRegistryHelper() {
    }

    /**
     * Lets the user choose one of the registered handler types.
     *
     * @param pContext Context with the registry and the dialog's parent.
     * @param pFileName Name of the file to open.
     * @return Chosen type, <code>null</code> on cancel.
     */
    public static FileHandlerType selectHandler(final FileHandlerExecutionContext pContext, final String pFileName) {
        List<FileHandlerType> types = pContext.getHandlerRegistry().getHandlerTypes(pFileName);
        return (FileHandlerType) JOptionPane.showInputDialog(pContext.getParent(), "Open " + pFileName + " with:",
                "Choose handler", JOptionPane.QUESTION_MESSAGE, null, types.toArray(), types.get(0));
    }
}
