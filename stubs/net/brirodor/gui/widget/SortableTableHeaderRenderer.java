/* Stand-in for the maker's host class net.brirodor.gui.widget.SortableTableHeaderRenderer. */
package net.brirodor.gui.widget;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a column header as its delegate does, with an up or down mark on the sorted column.
 */
public final class SortableTableHeaderRenderer implements TableCellRenderer {

    /** Renderer that draws the header. */
    private final TableCellRenderer mDelegate;
    /** Whether the mark stands after the text, else before it. */
    private final boolean mbMarkAfterText;

    /**
     * Creates the renderer.
     *
     * @param pDelegate Renderer that draws the header.
     * @param pbMarkAfterText Whether the mark stands after the text, else before it.
     */
    public SortableTableHeaderRenderer(final TableCellRenderer pDelegate, final boolean pbMarkAfterText) {
        mDelegate = pDelegate;
        mbMarkAfterText = pbMarkAfterText;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable pTable, final Object pValue,
            final boolean pbSelected, final boolean pbFocus, final int pnRow, final int pnColumn) {
        Component component = mDelegate.getTableCellRendererComponent(pTable, pValue, pbSelected, pbFocus, pnRow,
                pnColumn);
        if (component instanceof JLabel && pTable != null && pTable.getModel() instanceof SortableTableModel) {
            SortableTableModel model = (SortableTableModel) pTable.getModel();
            int nColumn = pTable.convertColumnIndexToModel(pnColumn);
            Icon mark = null;
            if (model.isColumnSorted(nColumn)) {
                mark = UIManager.getIcon(model.isColumnSortedAscending(nColumn)
                        ? "Table.ascendingSortIcon" : "Table.descendingSortIcon");
            }
            JLabel label = (JLabel) component;
            label.setIcon(mark);
            label.setHorizontalTextPosition(mbMarkAfterText ? SwingConstants.LEADING : SwingConstants.TRAILING);
        }
        return component;
    }
}
