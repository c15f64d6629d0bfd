/* Stand-in for the maker's host class net.brirodor.gui.widget.FileHandlerMenuHelper. */
package net.brirodor.gui.widget;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.brirodor.gui.DesktopAction;

/**
 * Menus of handlers.
 */
public final class FileHandlerMenuHelper {

    /** Inhibit object creation. */
    private FileHandlerMenuHelper() {
    }

    /**
     * Creates a popup menu with an item per registered handler type, the default first.
     *
     * @param pFileName Name of the file to open.
     * @param pContext Context with the registry.
     * @param pRunner Runner an item runs with its type.
     * @param pnModifiers Modifier keys of the event; the stand-in shows the same menu for all.
     * @return Menu.
     */
    public static JPopupMenu createHandlerMenu(final String pFileName, final FileHandlerExecutionContext pContext,
            final FileHandlerRunnerBase pRunner, final int pnModifiers) {
        JPopupMenu menu = new JPopupMenu();
        for (final FileHandlerType type : pContext.getHandlerRegistry().getHandlerTypes(pFileName)) {
            JMenuItem item = menu.add(type.getName());
            item.setIcon(type.getIcon());
            item.addActionListener(pEvent -> pRunner.runHandler(type));
        }
        return menu;
    }

    /**
     * Action of a handler menu, named from the messages of its package.
     */
    public abstract static class PopupActionBase extends DesktopAction {

        /** Generated serial version UID. */
        private static final long serialVersionUID = -1822365006493451364L;
        /** Context of the handlers. */
        private final FileHandlerExecutionContext mContext;

        /**
         * Creates the action.
         *
         * @param pContext Context of the handlers.
         * @param pRunner Runner of the handlers.
         * @param pName Key of the action's name.
         */
        protected PopupActionBase(final FileHandlerExecutionContext pContext, final FileHandlerRunnerBase pRunner,
                final String pName) {
            super(false, pName);
            mContext = pContext;
        }

        /** @return Context of the handlers. */
        public FileHandlerExecutionContext getContext() {
            return mContext;
        }
    }
}
