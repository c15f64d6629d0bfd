/* Stand-in for the maker's host class net.brirodor.gui.widget.FileType: what the host hands in with a file. */
package net.brirodor.gui.widget;

/**
 * Type of an opened file; the stand-in host tells no types apart.
 */
public final class FileType {
}
