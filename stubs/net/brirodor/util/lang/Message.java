/* Stand-in for the maker's host class net.brirodor.util.lang.Message: texts from one bundle per package. */
package net.brirodor.util.lang;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A text of the resource bundle <code>messages</code> in the package of a class.
 */
public final class Message {

    /** Class whose package holds the bundle. */
    private final Class<?> mClass;
    /** Key of the text. */
    private final String mKey;

    /**
     * Creates a message.
     *
     * @param pClass Class whose package holds the bundle.
     * @param pKey Key of the text.
     */
    public Message(final Class<?> pClass, final String pKey) {
        mClass = pClass;
        mKey = pKey;
    }

    /**
     * Returns the text of the key.
     *
     * @return Text; the key itself when the bundle has no such text.
     */
    public String format() {
        try {
            return ResourceBundle.getBundle(mClass.getPackage().getName() + ".messages")
                    .getString(mKey);
        } catch (MissingResourceException e) {
            return mKey;
        }
    }
}
