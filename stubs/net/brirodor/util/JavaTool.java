/* Stand-in for the maker's host class net.brirodor.util.JavaTool. */
package net.brirodor.util;

/**
 * Helpers for Java classes.
 */
public final class JavaTool {

    /** Inhibit object creation. */
    private JavaTool() {
    }

    /**
     * Returns the class name without its package.
     *
     * @param pClass Class.
     * @return Name after the package, nested classes with '$'.
     */
    public static String getPureClassName(final Class<?> pClass) {
        String sName = pClass.getName();
        return sName.substring(sName.lastIndexOf('.') + 1);
    }
}
