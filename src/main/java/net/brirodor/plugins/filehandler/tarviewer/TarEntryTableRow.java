package net.brirodor.plugins.filehandler.tarviewer;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.FlagTool;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

/**
 * Table row for a tar entry.
 */
public final class TarEntryTableRow {

    /** Tar entry. */
    private final TarArchiveEntry entry;
    /** Entry index. */
    private final int entryIndex;
    /** File mode representation. */
    private String fileModeUI;
    /** Path only. */
    private String pathOnly;
    /** Name only. */
    private String fileName;
    /** File extension. */
    private String extension;

    /**
     * Creates a new row entry.
     *
     * @param pEntry Tar entry.
     * @param pEntryIndex Entry index.
     */
    public TarEntryTableRow(final TarArchiveEntry pEntry, final int pEntryIndex) {
        entry = ArgumentTool.nonNullArgument(pEntry, "pEntry");
        entryIndex = ArgumentTool.nonNegativeValue(pEntryIndex,
                "pEntryIndex");
    }

    /**
     * Returns the tar entry.
     *
     * @return Tar entry.
     */
    public final TarArchiveEntry getEntry() {
        return entry;
    }

    /**
     * Returns the tar entry index.
     *
     * @return Tar entry index.
     */
    public final int getEntryIndex() {
        return entryIndex;
    }

    /**
     * Determines, if the tar entry can be further processed by the viewer.
     *
     * @return Can be further handled?
     */
    public final boolean canBeHandled() {
        return entry.isFile()
                && !entry.isDirectory()
                && !entry.isLink()
                && !entry.isSymbolicLink();
    }

    /**
     * Returns the UI representation for the file mode.
     *
     * @return File permissions.
     */
    public final String getFileModeUI() {
        // Built once per row and then reused.
        if (fileModeUI == null) {
            StringBuilder sb = new StringBuilder();
            if (entry.isDirectory()) {
                sb.append("d");
            } else if (entry.isSymbolicLink() || entry.isLink()) {
                sb.append("l");
            } else {
                sb.append("-");
            }
            // Masks 0400 to 0001 are owner, group and other read/write/execute bits. Example: a
            // directory with mode 0755 gives "drwxr-xr-x". Higher bits of the mode are not shown.
            int nMode = entry.getMode();
            sb.append(FlagTool.isSet(nMode, 0400) ? "r" : "-");
            sb.append(FlagTool.isSet(nMode, 0200) ? "w" : "-");
            sb.append(FlagTool.isSet(nMode, 0100) ? "x" : "-");
            sb.append(FlagTool.isSet(nMode, 0040) ? "r" : "-");
            sb.append(FlagTool.isSet(nMode, 0020) ? "w" : "-");
            sb.append(FlagTool.isSet(nMode, 0010) ? "x" : "-");
            sb.append(FlagTool.isSet(nMode, 0004) ? "r" : "-");
            sb.append(FlagTool.isSet(nMode, 0002) ? "w" : "-");
            sb.append(FlagTool.isSet(nMode, 0001) ? "x" : "-");
            fileModeUI = sb.toString();
        }
        return fileModeUI;
    }

    /**
     * Returns the path without file name.
     *
     * @return Path.
     */
    public final String getPathOnly() {
        if (pathOnly == null) {
            parseName();
        }
        return pathOnly;
    }

    /**
     * Returns the file name without path.
     *
     * @return File name.
     */
    public final String getFileName() {
        // parseName fills fileName and pathOnly together, so either getter fills both.
        if (fileName == null) {
            parseName();
        }
        return fileName;
    }

    /**
     * Parses the name for path and file name.
     */
    private void parseName() {
        // Directory names are expected to end with "/", so the last two characters are skipped
        // before searching for the slash. Example: "a/b/" gives fileName "b" and pathOnly "a".
        // "a/c.txt" gives "c.txt" and "a". "x" gives "x" and "".
        String sName = entry.getName();
        int nNameLength = sName.length() - (entry.isDirectory() ? 2 : 1);
        int nSlashPos = sName.lastIndexOf("/", nNameLength);
        fileName = sName.substring(nSlashPos >= 0 ? nSlashPos + 1 : 0, nNameLength + 1);
        pathOnly = nSlashPos < 0 ? "" : sName.substring(0, nSlashPos);
    }

    /**
     * Gets the extension from the name.
     *
     * @return Extension without leading dot.
     */
    public final String getExtension() {
        if (extension == null) {
            // Directories get an empty extension; the model gives them the directory icon anyway.
            extension = entry.isDirectory()
                    ? ""
                    : FileTool.getExtension(getFileName());
        }
        return extension;
    }

    @Override
    public String toString() {
        return entry.getName();
    }
}
