/* Stand-in for the maker's host class net.brirodor.util.DirectoryDeleter. */
package net.brirodor.util;

import java.io.File;

/**
 * Deletes a folder and all it holds.
 */
public final class DirectoryDeleter {

    /**
     * Deletes the folder and all it holds, as far as it can.
     *
     * @param pDir Folder.
     */
    public void iterateOver(final File pDir) {
        File[] children = pDir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    iterateOver(child);
                } else {
                    child.delete();
                }
            }
        }
        pDir.delete();
    }
}
