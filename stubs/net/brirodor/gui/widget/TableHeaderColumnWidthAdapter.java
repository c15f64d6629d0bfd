/* Stand-in for the maker's host class net.brirodor.gui.widget.TableHeaderColumnWidthAdapter. */
package net.brirodor.gui.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A double-click on a column header fits the column's width to its widest cell.
 */
public final class TableHeaderColumnWidthAdapter extends MouseAdapter {

    @Override
    public void mouseClicked(final MouseEvent pEvent) {
        JTableHeader header = (JTableHeader) pEvent.getSource();
        int nViewColumn = header.columnAtPoint(pEvent.getPoint());
        if (pEvent.getClickCount() != 2 || nViewColumn < 0) {
            return;
        }
        JTable table = header.getTable();
        TableColumn column = table.getColumnModel().getColumn(nViewColumn);
        TableCellRenderer headerRenderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
                : header.getDefaultRenderer();
        int nWidth = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1,
                nViewColumn).getPreferredSize().width;
        for (int nRow = 0; nRow < table.getRowCount(); nRow++) {
            nWidth = Math.max(nWidth, table.prepareRenderer(table.getCellRenderer(nRow, nViewColumn), nRow,
                    nViewColumn).getPreferredSize().width);
        }
        column.setPreferredWidth(nWidth + table.getIntercellSpacing().width + 2);
    }
}
