/* Stand-in for the maker's host interface net.brirodor.gui.widget.SortableTableModel. */
package net.brirodor.gui.widget;

import javax.swing.table.TableModel;

/**
 * Table model that sorts its rows by a column; columns are model indices.
 */
public interface SortableTableModel extends TableModel {

    /**
     * Sorts by a column: ascending first, a second time descending.
     *
     * @param nColumn Column.
     */
    void sortColumn(int nColumn);

    /**
     * @param nColumn Column.
     * @return Whether the rows are sorted by the column.
     */
    boolean isColumnSorted(int nColumn);

    /**
     * @param nColumn Column.
     * @return Whether the rows are sorted by the column ascending.
     */
    boolean isColumnSortedAscending(int nColumn);
}
