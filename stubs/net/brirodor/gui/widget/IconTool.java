/* Stand-in for the maker's host class net.brirodor.gui.widget.IconTool. */
package net.brirodor.gui.widget;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon loading.
 */
public final class IconTool {

    /** Inhibit object creation. */
    private IconTool() {
    }

    /**
     * Loads the named image beside a class.
     *
     * @param pClass Class beside which the image lies.
     * @param pName Name of the image without its ending (.png or .gif).
     * @return Icon, <code>null</code> when there is no such image.
     */
    public static Icon loadIcon(final Class<?> pClass, final String pName) {
        for (String sEnding : new String[] {".png", ".gif"}) {
            URL url = pClass.getResource(pName + sEnding);
            if (url != null) {
                return new ImageIcon(url);
            }
        }
        return null;
    }
}
