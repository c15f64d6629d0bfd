/* Stand-in for the maker's host class net.brirodor.gui.widget.FileHandlerType. */
package net.brirodor.gui.widget;

import javax.swing.Icon;

/**
 * One kind of handler the host knows.
 */
public final class FileHandlerType {

    /** Name shown to the user. */
    private final String mName;
    /** Icon of the files it handles. */
    private final Icon mIcon;
    /** Class of the handler. */
    private final Class<? extends FileHandlerBase> mHandlerClass;

    /**
     * Creates a handler type.
     *
     * @param pName Name shown to the user.
     * @param pIcon Icon of the files it handles.
     * @param pHandlerClass Class of the handler; it needs a public constructor without arguments.
     */
    public FileHandlerType(final String pName, final Icon pIcon,
            final Class<? extends FileHandlerBase> pHandlerClass) {
        mName = pName;
        mIcon = pIcon;
        mHandlerClass = pHandlerClass;
    }

    /** @return Name shown to the user. */
    public String getName() {
        return mName;
    }

    /** @return Icon of the files it handles. */
    public Icon getIcon() {
        return mIcon;
    }

    /**
     * Makes a new handler of this type.
     *
     * @return Handler.
     */
    public FileHandlerBase createHandler() {
        try {
            return mHandlerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + mHandlerClass.getName(), e);
        }
    }

    @Override
    public String toString() {
        return mName;
    }
}
