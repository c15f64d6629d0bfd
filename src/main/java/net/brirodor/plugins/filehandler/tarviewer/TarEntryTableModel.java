package net.brirodor.plugins.filehandler.tarviewer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import net.brirodor.gui.widget.FileHandlerRegistry;
import net.brirodor.gui.widget.FileHandlerViewFileInfo;
import net.brirodor.gui.widget.IconTool;
import net.brirodor.gui.widget.SortableTableModel;
import net.brirodor.util.FileSizeFormat;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

/**
 * Table model containing the tar entries.
 */
public final class TarEntryTableModel extends AbstractTableModel implements SortableTableModel {

    /**
     * Column with file-type icons.
     */
    public static final int COL_ICON = 0;
    /**
     * Column with row indices.
     */
    public static final int COL_INDEX = 1;
    /**
     * Column with file name.
     */
    public static final int COL_NAME = 2;
    /**
     * Column with file extension.
     */
    public static final int COL_TYPE = 3;
    /**
     * Column with file date.
     */
    public static final int COL_DATE = 4;
    /**
     * Column with file size.
     */
    public static final int COL_SIZE = 5;
    /**
     * Column with file modes.
     */
    public static final int COL_MODE = 6;
    /**
     * Column with user names.
     */
    public static final int COL_USER = 7;
    /**
     * Column with user IDs.
     */
    public static final int COL_UID = 8;
    /**
     * Column with group names.
     */
    public static final int COL_GROUP = 9;
    /**
     * Column with group IDs.
     */
    public static final int COL_GID = 10;
    /**
     * Column with untrusty file icons.
     */
    public static final int COL_CHECK = 11;
    /**
     * Column with file path.
     */
    public static final int COL_PATH = 12;
    /**
     * Column with file links
     */
    public static final int COL_LINK = 13;
    /**
     * Number of columns.
     */
    public static final int COLUMN_COUNT = COL_LINK + 1;
    /** Logger for this class. */
    private static final Logger LOG = Logger
            .getLogger(TarEntryTableModel.class);

    /** Generated serial version UID. */
    private static final long serialVersionUID = 8773915828504594761L;
    /**
     * Starts in BY_INDEX mode, so rows appear in archive order until a column is sorted. The
     * getter returns this same instance, so any change to it applies at the next sort.
     */
    private final TarEntryComparator mEntryComparator = new TarEntryComparator(TarEntryComparator.BY_INDEX);
    /** Current date format. */
    private SimpleDateFormat mDateFormat;
    /** Character for grouping numbers. */
    private char mnGroupChar = '\0';
    /** File handler registry. */
    private FileHandlerRegistry mHandlerRegistry;
    /** Display directory entries? */
    private boolean mbDisplayDirectoryEntries;
    /** Table data rows.*/
    private TarEntryTableRow[] mTableData;
    /** Total Number of entries. */
    private int mnTotalNumberOfEntries;
    /** Number of entries to be displayed. */
    private int mnNumberOfDisplayEntries;
    /** Cache for file type icons. */
    private HashMap<String, Icon> mIconCache;
    /** Cached icon for untrusted entries. */
    private Icon mErrorIcon;
    /** Cached icon for links. */
    private Icon mLinkIcon;
    /** Cached icon for directories. */
    private Icon mDirIcon;
    /**Icon column name translation.*/
    private final String mIconColumnName = new Message(this.getClass(),
            "icon").format();
    /**Index column name translation.*/
    private final String mIndexColumnName = new Message(this.getClass(),
            "index").format();
    /**Name column name translation.*/
    private final String mNameColumnName = new Message(this.getClass(),
            "name").format();
    /**Type column name translation.*/
    private final String mTypeColumnName = new Message(this.getClass(),
            "type").format();
    /**Date column name translation.*/
    private final String mDateColumnName = new Message(this.getClass(),
            "date").format();
    /**Size column name translation.*/
    private final String mSizeColumnName = new Message(this.getClass(),
            "size").format();
    /**Mode column name translation.*/
    private final String mModeColumnName = new Message(this.getClass(),
            "mode").format();
    /**User column name translation.*/
    private final String mUserColumnName = new Message(this.getClass(),
            "user").format();
    /**UID column name translation.*/
    private final String mUIDColumnName = new Message(this.getClass(),
            "uid").format();
    /**Group column name translation.*/
    private final String mGroupColumnName = new Message(this.getClass(),
            "group").format();
    /**GID column name translation.*/
    private final String mGIDColumnName = new Message(this.getClass(),
            "gid").format();
    /**Check column name translation.*/
    private final String mCheckColumnName = new Message(this.getClass(),
            "check").format();
    /**Path column name translation.*/
    private final String mPathColumnName = new Message(this.getClass(),
            "path").format();
    /**Link column name translation.*/
    private final String mLinkColumnName = new Message(this.getClass(),
            "link").format();

    /**
     * Creates a new table model.
     */
    public TarEntryTableModel() {
    }

    /**
     * Returns the comparator for sorting entries.
     * 
     * @return Entry-Comparator.
     */
    public final TarEntryComparator getEntryComparator() {
        return mEntryComparator;
    }

    /**
     * Returns the current date format.
     * 
     * @return Date pattern.
     * @see #setDateFormat(String)
     */
    public final String getDateFormat() {
        // Returns null when no format is set; getValueAt then falls back to Date.toString().
        return mDateFormat == null ? null : mDateFormat.toPattern();
    }

    /**
     * Sets the date format to use.
     * 
     * @param pDateFormat New date format. Format according to <code>SimpleDateFormat</code>.
     * @see SimpleDateFormat#SimpleDateFormat(String)
     */
    public final void setDateFormat(final String pDateFormat) {
        // A null pattern clears the format instead of reaching the SimpleDateFormat constructor,
        // which rejects null. An invalid pattern still throws IllegalArgumentException.
        mDateFormat = pDateFormat == null ? null : new SimpleDateFormat(
                pDateFormat);
    }

    /**
     * Returns the digit grouping character.
     *
     * @return Digit grouping character; <code>\0</code> indicates that no grouping character. Default: <code>\0</code>
     * @see #setGroupChar(char)
     */
    public final char getGroupChar() {
        return mnGroupChar;
    }

    /**
     * Sets the digit grouping character.
     *
     * @param pnGroupChar New grouping character. Use <code>\0</code> for none.
     * @see #getGroupChar()
     */
    public final void setGroupChar(final char pnGroupChar) {
        mnGroupChar = pnGroupChar;
    }

    /**
     * Returns the file handler registry.
     *
     * @return File handler registry, <code>null</code> = no registry set, use standard icons.
     * @see #setHandlerRegistry(FileHandlerRegistry)
     */
    public final FileHandlerRegistry getHandlerRegistry() {
        return mHandlerRegistry;
    }

    /**
     * Sets the file handler registry.
     *
     * @param pHandlerRegistry New file handler registry, <code>null</code> = no registry set, use standard icons.
     * @see #getHandlerRegistry()
     */
    public final void setHandlerRegistry(
            final FileHandlerRegistry pHandlerRegistry) {
        mHandlerRegistry = pHandlerRegistry;
    }

    /**
     * Returns the current display mode for directory entries.
     *
     * @return Display mode.
     * @see #setDisplayDirectoryEntries(boolean)
     */
    public final boolean isDisplayDirectoryEntries() {
        return mbDisplayDirectoryEntries;
    }

    /**
     * Changes the display mode for directory entries.
     *
     * @param pbDisplayDirectoryEntries Display options.
     * @see #isDisplayDirectoryEntries()
     */
    public final void setDisplayDirectoryEntries(
            final boolean pbDisplayDirectoryEntries) {
        // Takes effect only at the next setEntries call; rows already loaded are not refiltered.
        mbDisplayDirectoryEntries = pbDisplayDirectoryEntries;
    }

    /**
     * Sets the table entries to display. Filters out directory entries, if directory-mode is off.
     *
     * @param pEntries Tar entries.
     * @see #setDisplayDirectoryEntries(boolean)
     */
    public final void setEntries(final List<TarArchiveEntry> pEntries) {
        // Cleared first so that a null list, an empty list or a list of only hidden directories
        // leaves getRowCount() at 0.
        mTableData = null;
        if (pEntries != null) {
            // The total always counts directories, even when they are hidden.
            mnTotalNumberOfEntries = pEntries.size();
            int nCount = mnTotalNumberOfEntries;
            // First pass counts the rows so the array can be sized exactly. The second loop must
            // use the same filter, or it would overrun the array or leave null slots that break
            // sorting and getValueAt.
            if (!mbDisplayDirectoryEntries) {
                for (TarArchiveEntry entry : pEntries) {
                    if (entry.isDirectory()) {
                        nCount--;
                    }
                }
            }
            mnNumberOfDisplayEntries = nCount;
            // With zero visible rows mTableData stays null rather than an empty array; every
            // reader checks for null.
            if (nCount > 0) {
                mTableData = new TarEntryTableRow[nCount];
                int nIndex = 0;
                int nEntryIndex = 0;
                for (TarArchiveEntry entry : pEntries) {
                    if (mbDisplayDirectoryEntries || !entry.isDirectory()) {
                        // nEntryIndex counts every entry, hidden directories included, so a row
                        // keeps its position in the archive. Example: for [dir/, a, b] with
                        // directories hidden, a gets index 1 and b gets index 2, shown as 2 and 3.
                        mTableData[nIndex] = new TarEntryTableRow(entry, nEntryIndex);
                        nIndex++;
                    }
                    nEntryIndex++;
                }
            }
        } else {
            mnTotalNumberOfEntries = 0;
            mnNumberOfDisplayEntries = 0;
        }
        // Re-applies the current sort mode and fires the change event, even when there is no data,
        // so the view clears.
        sortEntries();
    }

    /**
     * Returns the total number of entries (including those not displayed).
     *
     * @return Number of entries.
     */
    public final int getTotalNumberOfEntries() {
        return mnTotalNumberOfEntries;
    }

    /**
     * Returns the number of entries displayed.
     *
     * @return Number of entries.
     */
    public final int getNumberOfDisplayEntries() {
        return mnNumberOfDisplayEntries;
    }

    /**
     * Returns the combined file size for all selectable entries.
     *
     * @return Combined file size.
     */
    public final long getCombinedEntryFileSize() {
        // Sums only the rows built by setEntries, so hidden directories do not count.
        long nSize = 0;
        if (mTableData != null) {
            for (int nIndex = 0; nIndex < mTableData.length; nIndex++) {
                nSize += mTableData[nIndex].getEntry().getSize();
            }
        }
        return nSize;
    }

    /**
     * Sorts entries according to current sort-mode.
     * @see #sortColumn(int)
     */
    private void sortEntries() {
        if (mTableData != null) {
            // Object sorting in Arrays.sort is stable, so rows with equal keys keep their previous
            // relative order.
            Arrays.sort(mTableData, mEntryComparator);
        }
        // Fired even when mTableData is null so listeners repaint an emptied table.
        fireTableDataChanged();
    }

    /**
     * Converts a column index to a sort mode.
     *
     * @param pnColumn Column index.
     * @return Sort mode according to entry comparator.
     * @see TarEntryComparator#setMode(int)
     */
    private int columnToSortMode(final int pnColumn) {
        // -1 marks an unknown column, and sortColumn ignores it. COL_ICON and COL_TYPE both map to
        // BY_EXTENSION, so both headers report the sort at the same time.
        int nMode = -1;
        switch (pnColumn) {
            case COL_ICON:
                nMode = TarEntryComparator.BY_EXTENSION;
                break;
            case COL_INDEX:
                nMode = TarEntryComparator.BY_INDEX;
                break;
            case COL_NAME:
                nMode = TarEntryComparator.BY_NAME;
                break;
            case COL_TYPE:
                nMode = TarEntryComparator.BY_EXTENSION;
                break;
            case COL_DATE:
                nMode = TarEntryComparator.BY_LAST_MODIFIED;
                break;
            case COL_SIZE:
                nMode = TarEntryComparator.BY_SIZE;
                break;
            case COL_MODE:
                nMode = TarEntryComparator.BY_FILE_MODE;
                break;
            case COL_USER:
                nMode = TarEntryComparator.BY_USER_NAME;
                break;
            case COL_UID:
                nMode = TarEntryComparator.BY_USER_ID;
                break;
            case COL_GROUP:
                nMode = TarEntryComparator.BY_GROUP_NAME;
                break;
            case COL_GID:
                nMode = TarEntryComparator.BY_GROUP_ID;
                break;
            case COL_CHECK:
                nMode = TarEntryComparator.BY_CHECKSUM_FLAG;
                break;
            case COL_PATH:
                nMode = TarEntryComparator.BY_PATH;
                break;
            case COL_LINK:
                nMode = TarEntryComparator.BY_LINK_TARGET;
                break;
            default:
                LOG.warn("invalid column index: " + pnColumn);
        }
        return nMode;
    }

    /**
     * Sorts the entries according to the specified column.
     *
     * @param nColumn Column to sort.
     * @see #columnToSortMode(int)
     */
    @Override
    public void sortColumn(final int nColumn) {
        int nMode = columnToSortMode(nColumn);
        // An unknown column leaves both the order and the direction unchanged.
        if (nMode >= 0) {
            // Switching to a new column always starts ascending; selecting the same column again
            // flips the direction.
            if (mEntryComparator.getMode() != nMode) {
                mEntryComparator.setMode(nMode);
                mEntryComparator.setDescending(false);
            } else {
                mEntryComparator.setDescending(!mEntryComparator.isDescending());
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("changed sorting to " + mEntryComparator);
            }
            sortEntries();
        }
    }

    /**
     * Returns <code>true</code> if the specified column is used for sorting.
     *
     * @param nColumn Column to check for sorting.
     * @return Is sorted?
     */
    @Override
    public boolean isColumnSorted(final int nColumn) {
        // Compares sort modes rather than column numbers, so every column sharing a mode reports
        // true.
        return mEntryComparator.getMode() == columnToSortMode(nColumn);
    }

    /**
     * Returns <code>true</code> if column is sorted ascending.
     *
     * @param nColumn Column to check for sort direction.
     * @return Ascending?
     */
    @Override
    public boolean isColumnSortedAscending(final int nColumn) {
        return isColumnSorted(nColumn) && !mEntryComparator.isDescending();
    }

    /**
     * Returns the class of the specified column.
     *
     * @param columnIndex Column.
     * @return Class.
     */
    @Override
    public Class getColumnClass(final int columnIndex) {
        // Index, size and ID columns are declared Number, which picks JTable's right-aligned
        // default renderer, although getValueAt supplies them as preformatted strings.
        Class clazz;
        switch (columnIndex) {
            case COL_ICON:
            case COL_CHECK:
                clazz = ImageIcon.class;
                break;
            case COL_INDEX:
            case COL_SIZE:
            case COL_UID:
            case COL_GID:
                clazz = Number.class;
                break;
            case COL_NAME:
            case COL_TYPE:
            case COL_DATE:
            case COL_MODE:
            case COL_USER:
            case COL_GROUP:
            case COL_PATH:
            case COL_LINK:
                clazz = String.class;
                break;
            default:
                clazz = Object.class;
                LOG.warn("invalid column index: " + columnIndex);
        }
        return clazz;
    }

    /**
     * Returns the name for the column to show in the header.
     *
     * @param columnIndex Column.
     * @return Column name.
     */
    @Override
    public String getColumnName(final int columnIndex) {
        String columnName;
        switch (columnIndex) {
            case COL_ICON:
                columnName = mIconColumnName;
                break;
            case COL_INDEX:
                columnName = mIndexColumnName;
                break;
            case COL_NAME:
                columnName = mNameColumnName;
                break;
            case COL_TYPE:
                columnName = mTypeColumnName;
                break;
            case COL_DATE:
                columnName = mDateColumnName;
                break;
            case COL_SIZE:
                columnName = mSizeColumnName;
                break;
            case COL_MODE:
                columnName = mModeColumnName;
                break;
            case COL_USER:
                columnName = mUserColumnName;
                break;
            case COL_UID:
                columnName = mUIDColumnName;
                break;
            case COL_GROUP:
                columnName = mGroupColumnName;
                break;
            case COL_GID:
                columnName = mGIDColumnName;
                break;
            case COL_CHECK:
                columnName = mCheckColumnName;
                break;
            case COL_PATH:
                columnName = mPathColumnName;
                break;
            case COL_LINK:
                columnName = mLinkColumnName;
                break;
            default:
                columnName = "unknown";
                LOG.warn("invalid column index: " + columnIndex);
        }
        return columnName;
    }

    /**
     * Returns the number of rows.
     *
     * @return Number of rows.
     */
    @Override
    public int getRowCount() {
        // No data means zero rows, never an exception.
        return mTableData == null ? 0 : mTableData.length;
    }

    /**
     * Returns the number of columns.
     *
     * @return Column count.
     */
    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    /**
     * Returns the table row for the specified row index.
     *
     * @param nRow 0-based row index.
     * @return Table row or <code>null</code>, if no data available.
     */
    public final TarEntryTableRow getEntry(final int nRow) {
        TarEntryTableRow tableRow = null;
        // Only the upper bound is checked; nRow must not be negative.
        if (mTableData != null && nRow < mTableData.length) {
            tableRow = mTableData[nRow];
        }
        return tableRow;
    }

    /**
     * Returns the value at the specified cell in the table.
     *
     * @param row The row whose value is to be queried.
     * @param column The column whose value is to be queried.
     * @return The value Object at the specified cell.
     */
    @Override
    public Object getValueAt(final int row, final int column) {
        Object oValue = null;
        // Out-of-range rows yield null, like an unknown column. The row must not be negative.
        if (mTableData != null && row < mTableData.length) {
            TarEntryTableRow tableRow = mTableData[row];
            TarArchiveEntry entry = tableRow.getEntry();
            // Hard links and symbolic links both count as links. Anything that is neither a
            // directory nor a link is treated as a file for the size column.
            final boolean bDirectory = entry.isDirectory();
            final boolean bLink = entry.isLink() || entry.isSymbolicLink();
            final boolean bFile = !bDirectory && !bLink;
            switch (column) {
                case COL_ICON:
                    oValue = getIcon(tableRow);
                    break;
                case COL_INDEX:
                    // Shows the 1-based position in the full archive, not the row number after
                    // sorting or filtering.
                    oValue = FileSizeFormat.formatPlain(
                            tableRow.getEntryIndex() + 1, mnGroupChar);
                    break;
                case COL_NAME:
                    oValue = tableRow.getFileName();
                    break;
                case COL_TYPE:
                    oValue = tableRow.getExtension();
                    break;
                case COL_DATE:
                    Date date = entry.getModTime();
                    // Without a configured pattern, Date.toString() gives the fallback text.
                    oValue = mDateFormat != null ? mDateFormat.format(date) : date.toString();
                    break;
                case COL_SIZE:
                    // Directories and links show "-" instead of a size.
                    oValue = bFile
                            ? FileSizeFormat.formatPlain(entry.getSize(), mnGroupChar)
                            : "-";
                    break;
                case COL_MODE:
                    oValue = tableRow.getFileModeUI();
                    break;
                case COL_USER:
                    oValue = entry.getUserName();
                    break;
                case COL_UID:
                    oValue = FileSizeFormat.formatPlain(entry.getUserId(), mnGroupChar);
                    break;
                case COL_GROUP:
                    oValue = entry.getGroupName();
                    break;
                case COL_GID:
                    oValue = FileSizeFormat.formatPlain(entry.getGroupId(), mnGroupChar);
                    break;
                case COL_CHECK:
                    // A valid checksum leaves the cell empty; only failed entries show the shared
                    // error icon.
                    oValue = entry.isCheckSumOK() ? null : getIcon(null);
                    break;
                case COL_PATH:
                    oValue = tableRow.getPathOnly();
                    break;
                case COL_LINK:
                    oValue = entry.getLinkName();
                    break;
                default:
                    LOG.warn("invalid column index: " + column);
            }
        }
        return oValue;
    }

    /**
     * Returns the icon to display for the row.
     *
     * @param pRow Row entry. Specify <code>null</code> for "untrusted" icon.
     * @return Icon to display.
     */
    private Icon getIcon(final TarEntryTableRow pRow) {
        // Icons are loaded lazily and kept per model. Each special icon falls back to the default
        // handler icon. If both lookups give null, the field stays null and loading is retried on
        // the next call.
        Icon icon = null;
        if (pRow == null) {
            if (mErrorIcon == null) {
                mErrorIcon = IconTool.loadIcon(TarEntryTableModel.class,
                        "error_icon");
                if (mErrorIcon == null) {
                    mErrorIcon = FileHandlerViewFileInfo.getDefaultHandlerType().getIcon();
                }
                if (mErrorIcon == null) {
                    LOG.warn("no error icon found");
                }
            }
            icon = mErrorIcon;
        } else if (pRow.getEntry().isLink() || pRow.getEntry().isSymbolicLink()) {
            if (mLinkIcon == null) {
                mLinkIcon = IconTool.loadIcon(TarEntryTableModel.class,
                        "link_icon");
                if (mLinkIcon == null) {
                    mLinkIcon = FileHandlerViewFileInfo.getDefaultHandlerType().getIcon();
                }
                if (mLinkIcon == null) {
                    LOG.warn("no link icon found");
                }
            }
            icon = mLinkIcon;
        } else if (pRow.getEntry().isDirectory()) {
            if (mDirIcon == null) {
                // Loaded from IconTool's resources, unlike the error and link icons, which come
                // from this class.
                mDirIcon = IconTool.loadIcon(IconTool.class,
                        "icon_node_closed");
                if (mDirIcon == null) {
                    mDirIcon = FileHandlerViewFileInfo.getDefaultHandlerType().getIcon();
                }
                if (mDirIcon == null) {
                    LOG.warn("no directory icon found");
                }
            }
            icon = mDirIcon;
        } else {
            if (mIconCache == null) {
                mIconCache = new HashMap<String, Icon>();
            }
            // The cache is keyed by extension but the registry is asked with the full file name.
            // The first file seen with an extension fixes the icon for all later files with it.
            String sExtension = pRow.getExtension();
            icon = mIconCache.get(sExtension);
            // A null icon is cached as well; containsKey tells it apart from an absent key, so a
            // failed lookup is not repeated for every row.
            if (icon == null && !mIconCache.containsKey(sExtension)) {
                if (mHandlerRegistry != null) {
                    icon = mHandlerRegistry.getDefaultHandlerType(pRow.getFileName()).getIcon();
                }
                if (icon == null) {
                    icon = FileHandlerViewFileInfo.getDefaultHandlerType().getIcon();
                }
                if (icon == null) {
                    LOG.warn("no file type icon found for extension '" + sExtension + "'");
                }
                mIconCache.put(sExtension, icon);
            }
        }
        return icon;
    }
}
