/* Stand-in for the maker's host class net.brirodor.util.FileTool. */
package net.brirodor.util;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * File and path helpers.
 */
public final class FileTool {

    /** Inhibit object creation. */
    private FileTool() {
    }

    /**
     * Returns a file name without its extension.
     *
     * @param pName File name.
     * @return Name before the last dot.
     */
    public static String getBaseName(final String pName) {
        int nDot = pName.lastIndexOf('.');
        return nDot > 0 ? pName.substring(0, nDot) : pName;
    }

    /**
     * Returns a file name's extension.
     *
     * @param pName File name.
     * @return Extension after the last dot, without it; empty when there is none.
     */
    public static String getExtension(final String pName) {
        int nDot = pName.lastIndexOf('.');
        return nDot > 0 ? pName.substring(nDot + 1) : "";
    }

    /**
     * Compares two paths element by element.
     *
     * @param pA First path.
     * @param pB Second path.
     * @param pnSeparator Separator of the elements.
     * @param pbIgnoreCase Whether to compare the elements ignoring case.
     * @return Negative, zero or positive as the first path sorts before, with or after the second.
     */
    public static int comparePaths(final String pA, final String pB, final char pnSeparator,
            final boolean pbIgnoreCase) {
        String[] elementsA = pA.split(java.util.regex.Pattern.quote(String.valueOf(pnSeparator)));
        String[] elementsB = pB.split(java.util.regex.Pattern.quote(String.valueOf(pnSeparator)));
        for (int nIndex = 0; nIndex < Math.min(elementsA.length, elementsB.length); nIndex++) {
            int nResult = pbIgnoreCase ? elementsA[nIndex].compareToIgnoreCase(elementsB[nIndex])
                    : elementsA[nIndex].compareTo(elementsB[nIndex]);
            if (nResult != 0) {
                return nResult;
            }
        }
        return Integer.compare(elementsA.length, elementsB.length);
    }

    /**
     * Turns an entry name into a relative path that stays inside the target folder.
     *
     * @param pName Entry name with '/' between its elements.
     * @return Path without leading '/', empty, '.' or '..' elements.
     */
    public static String getSafeFileName(final String pName) {
        List<String> elements = new ArrayList<String>();
        for (String sElement : pName.split("/")) {
            if (!sElement.isEmpty() && !".".equals(sElement) && !"..".equals(sElement)) {
                elements.add(sElement);
            }
        }
        return String.join("/", elements);
    }

    /**
     * Returns the first file that the pattern gives and that does not exist yet.
     *
     * @param pDir Folder the names are relative to.
     * @param pFormat Pattern: {0} is the date, {1} counts up from 0.
     * @param pDate Date.
     * @return File that does not exist.
     */
    public static File getInexistentFile(final File pDir, final MessageFormat pFormat, final Date pDate) {
        File file;
        int nCounter = 0;
        do {
            file = new File(pDir, pFormat.format(new Object[] {pDate, nCounter++}));
        } while (file.exists());
        return file;
    }
}
