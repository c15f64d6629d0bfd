/*
 * Tests sorting and column fitting in the viewer's table by sending mouse events to the header,
 * and tests TarEntryComparator directly. Header clicks are judged by the row order the model then
 * holds, read back with names(), and by the sort icon the header renderer gives each column. The
 * test archive holds four entries of 1 to 4 bytes with mixed case, folders and a dash, chosen so
 * that name, path, extension and archive order all differ.
 */
package net.brirodor.plugins.filehandler.tarviewer;

import static net.brirodor.plugins.filehandler.tarviewer.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SORTING: header clicks sort and mark, a double-click fits the width, the comparator's modes. */
class SortTest {

    @TempDir
    File dir;

    @AfterEach
    void closeAll() throws Exception {
        closeHost();
    }

    /**
     * In archive order the entries are b/z.txt, a-c.md, a/y.bin and C.TXT.
     */
    private TarViewer open() throws Exception {
        return openViewer(archive(new File(dir, "sort.tar"), "b/z.txt=1", "a-c.md=22", "a/y.bin=333", "C.TXT=4444"));
    }

    /** Clicks the header of a model column as a user does. */
    private static void clickHeader(JTable table, int column, int clicks) throws Exception {
        // Each click is a press, release and clicked triple at the middle of the header cell, 5 px
        // down. The click count rises with each click, so clicks = 2 makes a double-click. The
        // clicked event carries no button-down mask, as after a real release.
        onEdt(() -> {
            JTableHeader header = table.getTableHeader();
            Rectangle rect = header.getHeaderRect(table.convertColumnIndexToView(column));
            int x = rect.x + rect.width / 2;
            for (int count = 1; count <= clicks; count++) {
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    header.dispatchEvent(new MouseEvent(header, id, System.currentTimeMillis(),
                            id == MouseEvent.MOUSE_CLICKED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, 5, count, false,
                            MouseEvent.BUTTON1));
                }
            }
            return null;
        });
    }

    /**
     * Full entry names in the current row order, which shows how the model sorted.
     */
    private static List<String> names(TarViewer viewer) {
        List<String> names = new ArrayList<String>();
        for (int row = 0; row < model(viewer).getRowCount(); row++) {
            names.add(model(viewer).getEntry(row).getEntry().getName());
        }
        return names;
    }

    private static Object mark(JTable table, int column) throws Exception {
        // Asks the header renderer for its label for the column and returns the icon on it: a sort
        // arrow for the sorted column, null for the others.
        return onEdt(() -> ((JLabel) table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(
                table, "x", false, false, -1, table.convertColumnIndexToView(column))).getIcon());
    }

    @Test
    void headerClickSortsAscendingThenDescendingAndMarksTheColumn() throws Exception {
        TarViewer viewer = open();
        JTable table = table(viewer);
        clickHeader(table, TarEntryTableModel.COL_NAME, 1);
        // Sorting uses the name column and ignores case, so y.bin and z.txt come after a-c.md and
        // C.TXT.
        assertEquals(List.of("a-c.md", "C.TXT", "a/y.bin", "b/z.txt"), names(viewer));
        assertEquals(UIManager.getIcon("Table.ascendingSortIcon"), mark(table, TarEntryTableModel.COL_NAME));
        assertEquals(null, mark(table, TarEntryTableModel.COL_SIZE));
        // A second click on the same column reverses the order and flips the arrow.
        clickHeader(table, TarEntryTableModel.COL_NAME, 1);
        assertEquals(List.of("b/z.txt", "a/y.bin", "C.TXT", "a-c.md"), names(viewer));
        assertEquals(UIManager.getIcon("Table.descendingSortIcon"), mark(table, TarEntryTableModel.COL_NAME));
        // Another column starts ascending; the expected path order is C.TXT, a/y.bin, a-c.md,
        // b/z.txt.
        clickHeader(table, TarEntryTableModel.COL_PATH, 1);
        assertEquals(List.of("C.TXT", "a/y.bin", "a-c.md", "b/z.txt"), names(viewer));
        // The icon column sorts by extension, with "TXT" expected before "txt".
        clickHeader(table, TarEntryTableModel.COL_ICON, 1);
        List<String> extensions = new ArrayList<String>();
        for (int row = 0; row < model(viewer).getRowCount(); row++) {
            extensions.add(model(viewer).getEntry(row).getExtension());
        }
        assertEquals(List.of("bin", "md", "TXT", "txt"), extensions);
        // The index column brings back archive order.
        clickHeader(table, TarEntryTableModel.COL_INDEX, 1);
        assertEquals(List.of("b/z.txt", "a-c.md", "a/y.bin", "C.TXT"), names(viewer));
        // Each click in the loop hits a column other than the one sorted just before, so each must
        // sort ascending.
        for (int column = 0; column < TarEntryTableModel.COLUMN_COUNT; column++) {
            clickHeader(table, column, 1);
            assertTrue(model(viewer).isColumnSortedAscending(column), model(viewer).getColumnName(column));
        }
    }

    @Test
    void headerDoubleClickFitsTheWidestCell() throws Exception {
        // A name of more than 80 characters needs far more than 50 pixels.
        TarViewer viewer = openViewer(archive(new File(dir, "wide.tar"), "a-very-long-file-name-" + "x".repeat(60) + ".txt=1"));
        JTable table = table(viewer);
        // Narrowing to 50 first means the double-click has to widen the column.
        table.getColumnModel().getColumn(table.convertColumnIndexToView(2)).setPreferredWidth(50);
        clickHeader(table, TarEntryTableModel.COL_NAME, 2);
        int after = table.getColumnModel().getColumn(table.convertColumnIndexToView(2)).getPreferredWidth();
        // Width the renderer asks for to show the only row's name cell.
        int cell = onEdt(() -> table.prepareRenderer(table.getCellRenderer(0, table.convertColumnIndexToView(2)), 0,
                table.convertColumnIndexToView(2)).getPreferredSize().width);
        // The fitted width may exceed that cell width by up to 9 pixels of margin.
        assertTrue(after >= cell && after < cell + 10, after + " for " + cell);
    }

    @Test
    void comparatorRefusesAModeThatIsNoneOfItsConstants() {
        // 99 and -1 are not modes; setMode rejects -1 and keeps BY_SIZE.
        assertThrows(IllegalArgumentException.class, () -> new TarEntryComparator(99));
        TarEntryComparator comparator = new TarEntryComparator(TarEntryComparator.BY_SIZE);
        assertThrows(IllegalArgumentException.class, () -> comparator.setMode(-1));
        assertEquals(TarEntryComparator.BY_SIZE, comparator.getMode());
    }
}
