/* Stand-in for the maker's host class net.brirodor.gui.widget.FileHandlerRunnerBase. */
package net.brirodor.gui.widget;

import java.io.File;

/**
 * Opens a target file with a handler in the host window.
 */
public abstract class FileHandlerRunnerBase {

    /** What the handlers run with. */
    private final FileHandlerExecutionContext mContext;

    /**
     * Creates a runner.
     *
     * @param pContext What the handlers run with.
     */
    protected FileHandlerRunnerBase(final FileHandlerExecutionContext pContext) {
        mContext = pContext;
    }

    /**
     * Returns the file to open.
     *
     * @return File, <code>null</code> for none.
     */
    protected abstract File getTargetFile();

    /**
     * Opens the target file, when there is one, with a new handler of a type.
     *
     * @param pType Handler type.
     */
    public void runHandler(final FileHandlerType pType) {
        File file = getTargetFile();
        if (file != null) {
            mContext.getApplication().openFile(file, pType);
        }
    }
}
