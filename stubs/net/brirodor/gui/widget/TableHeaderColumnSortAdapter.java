/* Stand-in for the maker's host class net.brirodor.gui.widget.TableHeaderColumnSortAdapter. */
package net.brirodor.gui.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * A click on a column header sorts the table's {@link SortableTableModel} by that column.
 */
public final class TableHeaderColumnSortAdapter extends MouseAdapter {

    /** Whether the last press started a resize of a column. */
    private boolean mbResizing;

    @Override
    public void mousePressed(final MouseEvent pEvent) {
        mbResizing = ((JTableHeader) pEvent.getSource()).getResizingColumn() != null;
    }

    @Override
    public void mouseClicked(final MouseEvent pEvent) {
        JTableHeader header = (JTableHeader) pEvent.getSource();
        JTable table = header.getTable();
        int nViewColumn = header.columnAtPoint(pEvent.getPoint());
        if (pEvent.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(pEvent) && !mbResizing
                && nViewColumn >= 0 && table.getModel() instanceof SortableTableModel) {
            ((SortableTableModel) table.getModel()).sortColumn(table.convertColumnIndexToModel(nViewColumn));
            header.repaint();
        }
    }
}
