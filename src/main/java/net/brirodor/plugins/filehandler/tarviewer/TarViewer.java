/*
 * Shows the entries of a tar file, which may be compressed, in a sortable Swing table, and lets
 * the user open, hand off or extract single entries. setFile reads every entry header once through
 * openTarInputStream and hands the list to the table model. Every later action reopens the archive
 * from its start and walks forward to the selected entry by index. Selection events and the
 * editable flag both feed updateActionStates, which enables or disables the toolbar, keyboard and
 * popup actions. Entries passed to handlers are unpacked into a per-archive temp directory, which
 * closeOpenFiles removes.
 */
package net.brirodor.plugins.filehandler.tarviewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.util.MousePopupTrigger;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileHandlerExecutionContext;
import net.brirodor.gui.widget.FileHandlerMenuHelper;
import net.brirodor.gui.widget.FileHandlerRegistry;
import net.brirodor.gui.widget.FileHandlerRegistryHelper;
import net.brirodor.gui.widget.FileHandlerRunnerBase;
import net.brirodor.gui.widget.FileHandlerType;
import net.brirodor.gui.widget.FileOverwriteConfirmationDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.SortableTableHeaderRenderer;
import net.brirodor.gui.widget.TableHeaderColumnSortAdapter;
import net.brirodor.gui.widget.TableHeaderColumnWidthAdapter;
import net.brirodor.util.CompressedFileKind;
import net.brirodor.util.DirectoryDeleter;
import net.brirodor.util.FileTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.Pair;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.StreamTool;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.z.ZCompressorInputStream;
import org.tukaani.xz.LZMA2InputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAInputStream;
import org.tukaani.xz.XZInputStream;

/**
 * TarViewer displays contents of (optionally compressed) tar files and allows to handle the tar entries.<p>
 * It displays the following columns for an entry:
 * <ul>
 * <li>Icon
 * <li>Index - number of entry within tar file
 * <li>Name - name of entry
 * <li>Type
 * <li>Date
 * <li>Size - size of entry
 * <li>Mode - permissions
 * <li>User - user name
 * <li>UID - user id
 * <li>Group - group name
 * <li>GID- group id
 * <li>Check
 * <li>Path
 * <li>Link Path
 * </ul>
 * 
 * There are actions for
 * <ul>
 * <li>expanding the tar file in current directory
 * <li>expanding the tar file a user selectable directory
 * <li>executing an entries assigned handler
 * <li>executing a user selectable handler
 * <li>extracting a single entry into the tar files directory with user confirmations to overwrite existing files
 * </ul>
 * 
 * Entries are unpacked into a temporary directory before they are passed to a handler.
 */
public class TarViewer extends JPanel {

	private static final Logger LOG = Logger.getLogger(TarViewer.class);
	private static final long serialVersionUID = 8015139827730116500L;
	
	/** file handler context needed for displaying popup menu */
	private final FileHandlerExecutionContext mContext;
	/** handler related code using the above context */
	private final HandlerRunner mHandlerRunner;
	/** temp dir containing all entries that are already unpacked */
	private File mUnpackDir;
	/** tar file being shown */
	private File mTarFile;
	/** compression type code for tar file */ 
	private CompressedFileKind mCompressionKind;
	/**
	 * File objects and their last modified time for all entries that have already been unpacked.
	 */
	private final HashMap<TarEntryTableRow, Pair<File, Long>> mOpenFiles = new HashMap<TarEntryTableRow, Pair<File,Long>>();

	/** data model backing the table 
	 * @see #setFile(File)
	 */
	private final TarEntryTableModel mModel;
	private final JTable mTable;		//< the JTable
	/**
	 * Row picked by the last selection change or popup click, or null. Every action and the unpack
	 * helper read the entry they work on from here.
	 */
	private TarEntryTableRow mCurSelection;
	/**
	 * Defaults to false, so the expand and extract actions stay disabled until setEditable(true)
	 * is called.
	 */
	private boolean mbEditable;
	private final ExpandHereAction mExpandHereAction;
	private final ExpandToAction mExpandToAction;
	private final HandleFileAction mHandleFileAction;
	private final HandleFileWithAction mHandleFileWithAction;
	private final ExtractEntryAction mExtractEntryAction;
	
	/**
	 * Column headers are read back from the model once, because JTable.getColumn looks up columns
	 * by identifier. With no explicit identifier set, that identifier is the header value.
	 */
	private final String mIconColumnName;
	private final String mIndexColumnName;
	private final String mNameColumnName;
	private final String mTypeColumnName;
	private final String mDateColumnName;
	private final String mSizeColumnName;
	private final String mModeColumnName;
	private final String mUserColumnName;
	private final String mUIDColumnName;
	private final String mGroupColumnName;
	private final String mGIDColumnName;
	private final String mCheckColumnName;
	private final String mPathColumnName;
	private final String mLinkColumnName;
	
	/** default constructor. call {@link #setFile(File)} to show the contents of a tar file */
	public TarViewer() {
		setLayout(new BorderLayout());
		
		mContext = new FileHandlerExecutionContext(DesktopApplication.getDesktopInstance());
		mHandlerRunner = new HandlerRunner(mContext);
		
		mModel = new TarEntryTableModel();
		mTable = new JTable(mModel);
		// With auto resize off, the preferred widths set below and in loadSettings are kept as
		// set, and the scroll pane scrolls horizontally.
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mTable.setColumnSelectionAllowed(false);
		mTable.setRowSelectionAllowed(true);
		mTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTable.setShowGrid(false);
		// The header gets listeners for sorting by click and for adjusting column widths, plus a
		// renderer that draws the sort state.
		mTable.getTableHeader().addMouseListener(new TableHeaderColumnSortAdapter());
		mTable.getTableHeader().addMouseListener(new TableHeaderColumnWidthAdapter());
		mTable.getTableHeader().setDefaultRenderer(
				new SortableTableHeaderRenderer(mTable
						.getTableHeader().getDefaultRenderer(), true));

		mIconColumnName = mModel.getColumnName(TarEntryTableModel.COL_ICON);
		mIndexColumnName = mModel.getColumnName(TarEntryTableModel.COL_INDEX);
		mNameColumnName = mModel.getColumnName(TarEntryTableModel.COL_NAME);
		mTypeColumnName = mModel.getColumnName(TarEntryTableModel.COL_TYPE);
		mDateColumnName = mModel.getColumnName(TarEntryTableModel.COL_DATE);
		mSizeColumnName = mModel.getColumnName(TarEntryTableModel.COL_SIZE);
		mModeColumnName = mModel.getColumnName(TarEntryTableModel.COL_MODE);
		mUserColumnName = mModel.getColumnName(TarEntryTableModel.COL_USER);
		mUIDColumnName = mModel.getColumnName(TarEntryTableModel.COL_UID);
		mGroupColumnName = mModel.getColumnName(TarEntryTableModel.COL_GROUP);
		mGIDColumnName = mModel.getColumnName(TarEntryTableModel.COL_GID);
		mCheckColumnName = mModel.getColumnName(TarEntryTableModel.COL_CHECK);
		mPathColumnName = mModel.getColumnName(TarEntryTableModel.COL_PATH);
		mLinkColumnName = mModel.getColumnName(TarEntryTableModel.COL_LINK);

		// Start-up widths only; loadSettings later replaces them with stored or default widths.
		mTable.getColumn(mIconColumnName).setPreferredWidth(19);
		mTable.getColumn(mIndexColumnName).setPreferredWidth(30);
		mTable.getColumn(mNameColumnName).setPreferredWidth(200);
		mTable.getColumn(mTypeColumnName).setPreferredWidth(40);
		mTable.getColumn(mDateColumnName).setPreferredWidth(120);
		mTable.getColumn(mSizeColumnName).setPreferredWidth(70);
		mTable.getColumn(mModeColumnName).setPreferredWidth(80);
		mTable.getColumn(mUserColumnName).setPreferredWidth(70);
		mTable.getColumn(mUIDColumnName).setPreferredWidth(30);
		mTable.getColumn(mGroupColumnName).setPreferredWidth(70);
		mTable.getColumn(mGIDColumnName).setPreferredWidth(30);
		mTable.getColumn(mCheckColumnName).setPreferredWidth(19);
		mTable.getColumn(mPathColumnName).setPreferredWidth(120);
		mTable.getColumn(mLinkColumnName).setPreferredWidth(60);
		// Permission strings are drawn in a centered monospaced font, so their characters line up
		// from row to row.
		mTable.getColumn(mModeColumnName).setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = -473534863934418487L;

			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				Component ret = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
						column);
    			// The font and alignment are set on each call, because the renderer component is
    			// reused for every cell of the column.
    			setFont(Font.decode("Monospaced-PLAIN-12"));
    			setHorizontalAlignment(SwingConstants.CENTER);
				return ret;
			}
		});
		
		JScrollPane scrollPane = new JScrollPane(mTable);
		scrollPane.getViewport().setBackground(mTable.getBackground());
		add(scrollPane, BorderLayout.CENTER);
		
		// Events sent while the selection is still being dragged are skipped, so the actions are
		// updated only once the selection has settled.
		mTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					ListSelectionModel m = (ListSelectionModel) e.getSource();
					if (m.isSelectionEmpty()) {
						mCurSelection = null;
					} else {
						// Single selection mode makes the minimum index the only selected row.
						mCurSelection = mModel.getEntry(m.getMinSelectionIndex());
					}
					updateActionStates();
				}
			}
		});
		// Double-click opens an entry; right-click selects the row under the pointer and builds a
		// context menu.
		mTable.addMouseListener(new MousePopupTrigger(mTable) {
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
					// A double-click on a row with no matching handler does nothing.
					if (mCurSelection != null && mCurSelection.canBeHandled()) {
						openSelectedEntry();
					}
				}
			}
			protected JPopupMenu handlePopup(MouseEvent e) {
				Point p = e.getPoint();
				int rowIdx = mTable.rowAtPoint(p);
				if (rowIdx >= 0 && rowIdx < mModel.getRowCount()) {
					// The row under the pointer is selected before the menu is built, so the menu
					// actions work on the clicked row even if another row was selected.
					mCurSelection = mModel.getEntry(rowIdx);
					if (mCurSelection != null) {
						mTable.getSelectionModel().setSelectionInterval(rowIdx, rowIdx);
					} else {
						mTable.getSelectionModel().clearSelection();
					}
					updateActionStates();
					
					if (mCurSelection != null && mCurSelection.canBeHandled()) {
						// Returning null means no menu is shown, which happens for clicks outside
						// any row and for entries with no handler.
						return createContextMenu(e.getModifiersEx());
					}
				}
				return null;
			}
		});
		
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		// Only the two expand actions go on the toolbar; the per-entry actions are reached through
		// keys and the popup menu.
		mExpandHereAction = new ExpandHereAction(this);
		mExpandToAction = new ExpandToAction(this);
		toolBar.add(new JButton(mExpandHereAction));
		toolBar.add(new JButton(mExpandToAction));
		DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(toolBar);
		add(toolBar, BorderLayout.NORTH);
		
		// These three actions must exist before updateActionStates runs at the end of the
		// constructor, because it enables or disables each of them.
		mHandleFileAction = new HandleFileAction();
		mHandleFileWithAction = new HandleFileWithAction();
		mExtractEntryAction = new ExtractEntryAction();
		
		
		// handle enter key
		ActionMap actionMap = mTable.getActionMap();
		actionMap.put("handle_file", mHandleFileAction);
		actionMap.put("handle_file_with", mHandleFileWithAction);

		InputMap inputMap = mTable.getInputMap();
		// Enter runs the default handler; Ctrl+Enter and Shift+Enter both open the handler
		// chooser.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "handle_file");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK), "handle_file_with");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_MASK), "handle_file_with");

		updateActionStates();
	}

	/** returns editable flag */
	public final boolean isEditable() {
		return mbEditable;
	}
	
	/**
	 * When set false the user can only browse the contents. But he can't
	 * use any action that would change something or hard drive contents.
	 */
	public final void setEditable(boolean editable) {
		// The flag is only updated when it actually changes, so an unchanged value does not
		// refresh the actions again.
		if (mbEditable != editable) {
			this.mbEditable = editable;
			updateActionStates();
		}
	}

	/** helper method called after editable flag or selection has changed */
	private void updateActionStates() {
		// Expanding works on the whole archive, so it depends only on the editable flag and not on
		// the selection.
		mExpandHereAction.setEnabled(mbEditable);
		mExpandToAction.setEnabled(mbEditable);
		
		boolean hasSelection = mCurSelection != null;
		boolean selectionHasHandler = hasSelection && mCurSelection.canBeHandled(); 
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("selection: " + (hasSelection ? mCurSelection.getEntry().getName() : "-"));
		}
		mHandleFileAction.setEnabled(selectionHasHandler);
		mHandleFileWithAction.setEnabled(selectionHasHandler);
		// Extracting writes next to the tar file, so it needs edit rights as well as a selection
		// that has a handler.
		mExtractEntryAction.setEnabled(mbEditable && selectionHasHandler);
	}

	/** loads display settings and the column positions and widths */
	public void loadSettings(DialogPropertyRegistry reg, ReplacementMapper settings) {
		// Without a settings mapper the hard-coded date format is used, with group char 0 and
		// directory entries hidden.
		mContext.setSettings(reg);
		mContext.setVariables(settings);
		
		final Class<?> cls = getClass();
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		char groupChar = 0;
		String showDirs = "false";
		
		if (settings != null) {
			String className = JavaTool.getPureClassName(cls);
			dateFormat = settings.expandVariable(className + ".DateFormat", dateFormat, true);
			String groupCharStr = settings.expandVariable(className + ".GroupChar", "", true);
			// Only the first character of the GroupChar setting is used; an empty setting keeps
			// the char 0.
			groupChar = groupCharStr.length() > 0 ? groupCharStr.charAt(0) : groupChar;
			showDirs = settings.expandVariable(className + ".ShowDirs", showDirs, true);

		}
		setDateFormat(dateFormat);
		setGroupChar(groupChar);
		// Directory entries are shown only when the setting is exactly the lower-case string
		// "true".
		mModel.setDisplayDirectoryEntries("true".equals(showDirs));

		String[] columnNames = new String[] {
				mIconColumnName,
				mIndexColumnName, 
				mNameColumnName, 
				mTypeColumnName,
				mDateColumnName,
				mSizeColumnName, 
				mModeColumnName, 
				mUserColumnName, 
				mUIDColumnName, 
				mGroupColumnName, 
				mGIDColumnName,
				mCheckColumnName,
				mPathColumnName,
				mLinkColumnName};

		// x is the view position of the column, y its width
		Point[] points = {
				reg.getPosition(cls, "IconColumn", new Point(1, 19)),
				reg.getPosition(cls, "IndexColumn", new Point(0, 30)),
				reg.getPosition(cls, "NameColumn", new Point(2, 160)),
				reg.getPosition(cls, "TypeColumn", new Point(3, 40)),
				reg.getPosition(cls, "DateColumn", new Point(4, 120)),
				reg.getPosition(cls, "SizeColumn", new Point(5, 70)),
				reg.getPosition(cls, "ModeColumn", new Point(6, 80)),
				reg.getPosition(cls, "UserColumn", new Point(7, 40)),
				reg.getPosition(cls, "UIDColumn", new Point(8, 40)),
				reg.getPosition(cls, "GroupColumn", new Point(9, 40)),
				reg.getPosition(cls, "GIDColumn", new Point(10, 40)),
				reg.getPosition(cls, "CheckColumn", new Point(11, 19)),
				reg.getPosition(cls, "PathColumn", new Point(12, 120)),
				reg.getPosition(cls, "LinkColumn", new Point(13, 120))
				};
		
		// Each column is placed in ascending order of its stored view position, so a column moved
		// into slot p is not shifted by later moves into higher slots. With the defaults, Index
		// (x=0) starts at view 1 and is moved to 0, which pushes Icon to 1. When p reaches 1, Icon
		// is already in place. A column whose stored x lies outside 0 to 13 gets neither its width
		// nor its position applied.
		for (int p = 0; p < points.length; ++p) {
			for (int i = 0; i < points.length; ++i) {
				Point pt = points[i];
				if (pt.x == p) {
					TableColumn column = mTable.getColumn(columnNames[i]);
					column.setPreferredWidth(pt.y);
					// The current view index is looked up again on each pass, because earlier
					// moves have shifted the columns.
					int curPos = mTable.convertColumnIndexToView(column.getModelIndex());
					if (curPos != pt.x) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("moving column " + columnNames[i] + " from " + curPos + " to " + pt.x);
						}
						mTable.moveColumn(curPos, pt.x);
					}
				}
			}
		}
	}
	
	/** stores the column positions and widths */
	public void saveSettings(DialogPropertyRegistry reg) {
		Class<?> cls = getClass();
		TableColumn iconColumn = mTable.getColumn(mIconColumnName);
		TableColumn indexColumn = mTable.getColumn(mIndexColumnName);
		TableColumn nameColumn = mTable.getColumn(mNameColumnName);
		TableColumn typeColumn = mTable.getColumn(mTypeColumnName);
		TableColumn dateColumn = mTable.getColumn(mDateColumnName);
		TableColumn sizeColumn = mTable.getColumn(mSizeColumnName);
		TableColumn modeColumn = mTable.getColumn(mModeColumnName);
		TableColumn userColumn = mTable.getColumn(mUserColumnName);
		TableColumn uidColumn = mTable.getColumn(mUIDColumnName);
		TableColumn groupColumn = mTable.getColumn(mGroupColumnName);
		TableColumn gidColumn = mTable.getColumn(mGIDColumnName);
		TableColumn checkColumn = mTable.getColumn(mCheckColumnName);
		TableColumn pathColumn = mTable.getColumn(mPathColumnName);
		TableColumn linkColumn = mTable.getColumn(mLinkColumnName);
		
		// View positions are saved rather than model indices, so loadSettings can restore the
		// order the user dragged the columns into.
		int iconPos = mTable.convertColumnIndexToView(iconColumn.getModelIndex());
		int indexPos = mTable.convertColumnIndexToView(indexColumn.getModelIndex());
		int namePos = mTable.convertColumnIndexToView(nameColumn.getModelIndex());
		int typePos = mTable.convertColumnIndexToView(typeColumn.getModelIndex());
		int datePos = mTable.convertColumnIndexToView(dateColumn.getModelIndex());
		int sizePos = mTable.convertColumnIndexToView(sizeColumn.getModelIndex());
		int modePos = mTable.convertColumnIndexToView(modeColumn.getModelIndex());
		int userPos = mTable.convertColumnIndexToView(userColumn.getModelIndex());
		int uidPos = mTable.convertColumnIndexToView(uidColumn.getModelIndex());
		int groupPos = mTable.convertColumnIndexToView(groupColumn.getModelIndex());
		int gidPos = mTable.convertColumnIndexToView(gidColumn.getModelIndex());
		int checkPos = mTable.convertColumnIndexToView(checkColumn.getModelIndex());
		int pathPos = mTable.convertColumnIndexToView(pathColumn.getModelIndex());
		int linkPos = mTable.convertColumnIndexToView(linkColumn.getModelIndex());

		// The current width is stored rather than the preferred width, so resizing by the user is
		// kept.
		int iconWidth = iconColumn.getWidth();
		int indexWidth = indexColumn.getWidth();
		int nameWidth = nameColumn.getWidth();
		int typeWidth = typeColumn.getWidth();
		int dateWidth = dateColumn.getWidth();
		int sizeWidth = sizeColumn.getWidth();
		int modeWidth = modeColumn.getWidth();
		int userWidth = userColumn.getWidth();
		int uidWidth = uidColumn.getWidth();
		int groupWidth = groupColumn.getWidth();
		int gidWidth = gidColumn.getWidth();
		int checkWidth = checkColumn.getWidth();
		int pathWidth = pathColumn.getWidth();
		int linkWidth = linkColumn.getWidth();

		// Each column is saved as a Point whose x is its view position and whose y is its width.
		// This is the same layout that loadSettings reads.
		reg.setPosition(cls, "IconColumn", new Point(iconPos, iconWidth));
		reg.setPosition(cls, "IndexColumn", new Point(indexPos, indexWidth));
		reg.setPosition(cls, "NameColumn", new Point(namePos, nameWidth));
		reg.setPosition(cls, "TypeColumn", new Point(typePos, typeWidth));
		reg.setPosition(cls, "DateColumn", new Point(datePos, dateWidth));
		reg.setPosition(cls, "SizeColumn", new Point(sizePos, sizeWidth));
		reg.setPosition(cls, "ModeColumn", new Point(modePos, modeWidth));
		reg.setPosition(cls, "UserColumn", new Point(userPos, userWidth));
		reg.setPosition(cls, "UIDColumn", new Point(uidPos, uidWidth));
		reg.setPosition(cls, "GroupColumn", new Point(groupPos, groupWidth));
		reg.setPosition(cls, "GIDColumn", new Point(gidPos, gidWidth));
		reg.setPosition(cls, "CheckColumn", new Point(checkPos, checkWidth));
		reg.setPosition(cls, "PathColumn", new Point(pathPos, pathWidth));
		reg.setPosition(cls, "LinkColumn", new Point(linkPos, linkWidth));
	}

	public final String getDateFormat() {
		return mModel.getDateFormat();
	}

	public final void setDateFormat(String dateFormat) {
		mModel.setDateFormat(dateFormat);
	}
	
	public final char getGroupChar() {
		return mModel.getGroupChar();
	}

	public final void setGroupChar(char groupChar) {
		mModel.setGroupChar(groupChar);
	}

	public final void setHandlerRegistry(FileHandlerRegistry hr) {
		mContext.setHandlerRegistry(hr);
		mModel.setHandlerRegistry(hr);
	}

	final File getFile() {
		return mTarFile;
	}
	
	/** set or replace shown tar file */
	public void setFile(File file) throws IOException {
		// Temp files unpacked from the previous archive are deleted before the viewer switches to
		// the new one.
		closeOpenFiles();
		this.mTarFile = file;
		// The decompressor is chosen only from the file name, so a file with a misleading
		// extension fails when it is read.
		this.mCompressionKind = CompressedFileKind.fromFileName(mTarFile.getName());
		
		List<TarArchiveEntry> entries = new ArrayList<TarArchiveEntry>();
		TarArchiveInputStream tarIn = openTarInputStream();
		try {
			// The whole archive is read through once just to collect the headers. Entry contents
			// are read later, one at a time, on demand.
			TarArchiveEntry entry = tarIn.getNextTarEntry();
			while (entry != null) {
				entries.add(entry);
				entry = tarIn.getNextTarEntry();
			}
		} finally {
			tarIn.close();
		}
		// Actions are refreshed after the model is replaced, because the previous selection may no
		// longer be valid.
		mModel.setEntries(entries);
		updateActionStates();
	}
	
	
	
	public final int getTotalNumberOfEntries() {
		return mModel.getTotalNumberOfEntries();
	}
	
	public final long getCombinedEntryFileSize() {
		return mModel.getCombinedEntryFileSize();
	}
	
	final TarArchiveInputStream openTarInputStream() throws IOException {
		// A fresh stream over the whole file is opened on each call, and the caller must close the
		// returned stream.
		InputStream istream = new BufferedInputStream(new FileInputStream(mTarFile));
		try {
		// Plain and tar-wrapped forms of each codec share one branch, because both are
		// decompressed the same way before the tar reader takes over.
		switch (mCompressionKind) {
		case TAR_BZIP2:
		case BZIP2:
			istream = new BZip2CompressorInputStream(istream);
			break;
		case TAR_GZIP:
		case GZIP:
			istream = new GZIPInputStream(istream);
			break;
		case LZMA:
			istream = new LZMAInputStream(istream);
			break;
		case LZMA2:
			// The raw LZMA2 decoder is given its dictionary size directly: 50*1024*1024 =
			// 52,428,800 bytes.
			int dictSize = 50*1024*1024;
			byte[] presetDict = new LZMA2Options().getPresetDict();
			istream = new LZMA2InputStream(istream, dictSize, presetDict);
			break;
		case TAR_XZ:
		case XZ:
			istream = new XZInputStream(istream);
			break;
		case TAR_Z:
		case Z:
			istream = new ZCompressorInputStream(istream);
			break;
		// An uncompressed tar passes through with only the buffering.
		case TAR:
			break;
		default:
			// The file stream is closed before throwing, because no caller receives it.
			istream.close();
			throw new IllegalStateException("unsupported compression kind: " + mCompressionKind);
		}
		} catch (IOException e) {
			// a decompressor that cannot read the file's start leaves the file to close here
			istream.close();
			throw e;
		}
		
		// Closing the returned tar stream also closes the decompressor and the file stream wrapped
		// inside it.
		return new TarArchiveInputStream(istream);
	}

	/** 
	 * read entries util the provided one. The last returned entry corresponds to entry to skip to.
	 * If entry to skip to is negativ the method doesn't advance.
	 */
	private final TarArchiveEntry skipToEntry(TarArchiveInputStream tarIn, int entryNbrToSkipTo) throws IOException {
		// On a freshly opened stream the current entry is null, so a count of 0 or less returns
		// null without reading anything. A count of n returns the n-th header read, with the
		// stream positioned at that entry's data. For an entry index of 2, callers pass 3, and the
		// loop calls getNextTarEntry three times.
		TarArchiveEntry entry = tarIn.getCurrentEntry();
		for (int i = 0; i < entryNbrToSkipTo; ++i) {
			entry = tarIn.getNextTarEntry();
		}
		return entry;
	}

	/**
	 * Closes open files. To be called when TarViewer should no longer be used.
	 * It should be called by the owner of this object before or within the method of the
	 * parent that disposes this tar viewer.
	 */
	public void closeOpenFiles() {
		// The tar file reference is dropped even when nothing was unpacked, so setFile must be
		// called again before the viewer is used.
		mTarFile = null;
		if (mUnpackDir != null) {
			// Deletes the whole unpack tree, including every file that a handler may still hold
			// open.
			new DirectoryDeleter().iterateOver(mUnpackDir);

			// If the directory still exists, something inside it could not be deleted, so the
			// parent directories are left alone.
			if (mUnpackDir.isDirectory()) {
				LOG.warn("could not clean up all temporary files");
			} else {
				// trying to delete parent directories including "BzTarVwr" if empty
				for (int i = 0; i < 2; ++i) {
					// The unpack dir has the layout tmp/BzTarVwr/<tar name>/<number>, so two steps
					// up reach first the per-archive directory and then BzTarVwr.
					mUnpackDir = mUnpackDir.getParentFile();
					if (mUnpackDir.isDirectory()) {
						// delete only empty directories
						// if it is in use by another TarViewer an unsuccessful delete is okay
						String[] children = mUnpackDir.list();
						// A non-empty parent is skipped and the loop moves on to the next parent.
						// A null from list() counts as empty.
						if (children == null || children.length == 0) {
							if (!mUnpackDir.delete()) {
								LOG.warn("deleting directory " + mUnpackDir.getAbsolutePath() + " postponed");
								// After a failed delete the directory is handed to the JVM to
								// delete at exit, and the climb stops there.
								mUnpackDir.deleteOnExit();
								break;
							}
						}
					}
				}
				
			}
			// Cleared so that the next unpack creates a new numbered directory.
			mUnpackDir = null;
		}
	}
	
	private File unpackSelectedEntry() {
		File unpackedFile = null;
		
		// The temp directory is created lazily on the first unpack and shared by all entries of
		// this archive.
		if (mUnpackDir == null) {
			File tmpDir = new File(System.getProperty("java.io.tmpdir"));
			// Quotes and braces in the tar name are escaped for MessageFormat, so only
			// {1,number,0000} acts as a placeholder. That placeholder is formatted as at least
			// four digits, for example 7 becomes 0007.
			String tarFileName = mTarFile.getName().replaceAll("'", "''").replaceAll("\\{", "'{'").replaceAll("\\}", "'}'");
			mUnpackDir = FileTool.getInexistentFile(tmpDir, new MessageFormat("BzTarVwr/" + tarFileName + "/{1,number,0000}"), new Date());
			mUnpackDir.mkdirs();
		}
		
		try {
			// The cache is keyed by row object. A hit is reused only while the file's
			// last-modified time still matches the time recorded at unpack, so a file a handler
			// has changed is unpacked again.
			Pair<File, Long> openFile = mOpenFiles.get(mCurSelection);
			if (openFile != null) {
				long expectedLastModified = openFile.getSecond();
				if (openFile.getFirst().lastModified() != expectedLastModified) {
					LOG.debug("already unpacked file had been modified -> unpacking again");
					openFile = null;
				} else {
					LOG.debug("reusing already unpacked file");
				}
			}
			if (openFile == null) {
				LOG.debug("unpacking selected entry to temporary file");
				// The entry's path is kept below the unpack dir, so entries with the same base
				// name in different folders do not collide.
				String fileName = getSafeFileName(mCurSelection.getEntry().getName());
				File outFile = new File(mUnpackDir, fileName);
				// Parent folders are created first, because entry names may contain
				// subdirectories.
				outFile.getParentFile().mkdirs();
				TarArchiveInputStream tarIn = openTarInputStream();
				try {
					// +1 to skip to the next one (current one will be returned)
					skipToEntry(tarIn, mCurSelection.getEntryIndex() + 1);
					OutputStream outs = new BufferedOutputStream(new FileOutputStream(outFile));
					try {
						// Copying from the tar stream returns only the current entry's data,
						// because the tar reader stops at the end of each entry.
						StreamTool.copy(tarIn, outs, true);
					} finally {
						outs.close();
					}
				} finally {
					tarIn.close();
				}
				// The time is recorded after the copy has finished, so the later comparison
				// catches only changes made after unpacking.
				openFile = new Pair<File, Long>(outFile, outFile.lastModified());
				mOpenFiles.put(mCurSelection, openFile); 
			}
			if (openFile != null) {
				unpackedFile = openFile.getFirst();
			}
		} catch (IOException e) {
			// On any I/O failure the error is logged and null is returned to the handler runner
			// instead of an exception.
			LOG.error("could not extract to temporary file: " + e, e);
		}
		return unpackedFile;
	}
	
	private void openSelectedEntry() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("double click on: " + mCurSelection);
		}
		// Uses the handler that the registry assigns by default to the entry's file name.
		handleEntry(mContext.getHandlerRegistry().getDefaultHandlerType(mCurSelection.getFileName()));
	}

	private void handleEntry(FileHandlerType handler) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("handling file: " + mCurSelection);
		}
		// The runner gets the file through getTargetFile, which unpacks the selected entry at that
		// point.
		mHandlerRunner.runHandler(handler);
	}

	private JPopupMenu createContextMenu(int modifiers) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("showing menu for file: " + mCurSelection);
		}
		// The current parent is passed in each time the menu is built, so dialogs opened from the
		// menu are placed relative to it.
		mContext.setParent(getParent());
		
		JPopupMenu ret = FileHandlerMenuHelper.createHandlerMenu(mCurSelection.getFileName(), mContext, mHandlerRunner, modifiers);
		// The extract item goes after a separator, below the handler entries that
		// FileHandlerMenuHelper creates.
		ret.addSeparator();
		ret.add(new JMenuItem(mExtractEntryAction));		
		return ret;
	}

	/**
	 * Package-visible wrapper around FileTool, used to build the temp path in unpackSelectedEntry
	 * and the target name in ExtractEntryAction.
	 */
	static String getSafeFileName(String name) {
		return FileTool.getSafeFileName(name);
	}
	
	
	/**
	 * Action behind the Enter key binding; it runs the default handler on the selected entry.
	 */
	public final class HandleFileAction extends FileHandlerMenuHelper.PopupActionBase {
		public static final String NAME = "handle_file";
		private static final long serialVersionUID = 9100551316974723803L;

		public HandleFileAction() {
			super(mContext, mHandlerRunner, NAME);
		}

		protected void performAction(ActionEvent e) {
			openSelectedEntry();
		}
	}
	
	/**
	 * Lets the user pick a handler; a cancelled choice returns null and nothing runs.
	 */
	public final class HandleFileWithAction extends FileHandlerMenuHelper.PopupActionBase {
		public static final String NAME = "handle_file_with";
		private static final long serialVersionUID = 8440063222175054700L;

		public HandleFileWithAction() {
			super(mContext, mHandlerRunner, NAME);
		}

		@Override
		protected void performAction(ActionEvent e) throws Exception {
			// The parent is set before the chooser opens, so the chooser dialog is placed relative
			// to the viewer's current container.
			mContext.setParent(TarViewer.this.getParent());
			FileHandlerType handler = FileHandlerRegistryHelper.selectHandler(getContext(),
					mCurSelection.getFileName());
			if (handler != null) {
				handleEntry(handler);
			}
		}
	}

	/**
	 * Writes the selected entry into the directory that contains the tar file, asking before it
	 * overwrites an existing file.
	 */
	public final class ExtractEntryAction extends FileHandlerMenuHelper.PopupActionBase {
		public static final String NAME = "extract_entry";
		private static final long serialVersionUID = -8655435926504529205L;

		public ExtractEntryAction() {
			super(mContext, mHandlerRunner, NAME);
		}

		@Override
		protected void performAction(ActionEvent e) throws Exception {
			if (mCurSelection != null) {
				TarArchiveEntry entry = mCurSelection.getEntry();
				File outDir = mTarFile.getParentFile();
				File outFile = new File(outDir, getSafeFileName(entry.getName()));
				// Only the last name part is kept, so the entry lands directly in the tar file's
				// directory without its folders. For example, docs/a.txt becomes <tar dir>/a.txt.
				outFile = new File(outDir, outFile.getName());
				
				long fileSize = entry.getSize();
				// The entry's modification time, in milliseconds, is used both for the overwrite
				// dialog and to stamp the extracted file.
				long timeStamp = entry.getModTime().getTime();

				boolean shallUnpack = true;
				if (outFile.exists()) {
					// overwrite handling
					FileOverwriteConfirmationDialog dlg = 
						new FileOverwriteConfirmationDialog(ModalDialog.getParentFrameOf(mTable), false);
					int result = dlg.confirmOverwrite(mTarFile.getAbsolutePath(), fileSize, timeStamp, outFile);
					switch (result) {
					// Codes 1 to 3 lead to unpacking and codes 4 to 6 skip it. Any other code
					// throws, so the dialog's result range and this switch must match.
					case 1:
						// unpack under the name chosen in the dialog
						outFile = new File(outDir, dlg.getTargetFileName());
					// Case 1 has no break, so after renaming the target it falls through to the
					// unpack branch.
					case 2:
					case 3:
						shallUnpack = true;
						break;
					case 4:
					case 5:
					case 6:
						shallUnpack = false;
						break;
					default:
						throw new IllegalStateException("unsupported case: " + result);
					}
				}
				
				// The archive is reopened from its start, because the table keeps only headers and
				// no stream positions.
				if (shallUnpack) {
					TarArchiveInputStream tarIn = openTarInputStream();
					try {
						// The index is offset by one because skipToEntry counts header reads.
						skipToEntry(tarIn, mCurSelection.getEntryIndex() + 1);
						OutputStream outs = new BufferedOutputStream(new FileOutputStream(outFile));
						try {
							StreamTool.copy(tarIn, outs, true);
						} finally {
							outs.close();
						}
					} finally {
						tarIn.close();
					}
					// A time of 0 or less is not applied, so the file keeps the time it got when
					// it was written.
					if (timeStamp > 0) {
						outFile.setLastModified(timeStamp);
					}
				}
			}
		}
	}
	
	/**
	 * Connects the shared handler framework to this viewer: each handler is given the selected
	 * entry, unpacked to a temp file on demand.
	 */
	private final class HandlerRunner extends FileHandlerRunnerBase {
		
		public HandlerRunner(FileHandlerExecutionContext context) {
			super(context);
		}
		
		@Override
		protected final File getTargetFile() {
			// May return null when unpacking failed.
			return unpackSelectedEntry();
		}
	}
}
