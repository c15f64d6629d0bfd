/* Stand-in for the maker's host class net.brirodor.gui.util.MousePopupTrigger. */
package net.brirodor.gui.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Mouse listener that shows a popup menu on the platform's popup trigger.
 */
public abstract class MousePopupTrigger extends MouseAdapter {

    /** Component the menu shows on. */
    private final JComponent mComponent;

    /**
     * Creates the listener.
     *
     * @param pComponent Component the menu shows on.
     */
    public MousePopupTrigger(final JComponent pComponent) {
        mComponent = pComponent;
    }

    @Override
    public void mousePressed(final MouseEvent pEvent) {
        showPopup(pEvent);
    }

    @Override
    public void mouseReleased(final MouseEvent pEvent) {
        showPopup(pEvent);
    }

    /**
     * Shows the menu when the event is the popup trigger.
     *
     * @param pEvent Mouse event.
     */
    private void showPopup(final MouseEvent pEvent) {
        if (pEvent.isPopupTrigger()) {
            JPopupMenu menu = handlePopup(pEvent);
            if (menu != null) {
                menu.show(mComponent, pEvent.getX(), pEvent.getY());
            }
        }
    }

    /**
     * Returns the menu to show.
     *
     * @param pEvent Mouse event.
     * @return Menu, <code>null</code> for none.
     */
    protected abstract JPopupMenu handlePopup(MouseEvent pEvent);
}
