/*
 * Provides shared RowFilter instances for tables backed by ModuleTableModel. Each filter casts the
 * entry's model and looks up the RowInfo for the row identifier. The stop and config filters keep
 * the rows whose as value is 2 and 8 respectively. The position filter keeps rows that have
 * coordinates, the start filter also looks at the row that follows, and nullFilter keeps every
 * row.
 */
package com.fenrerix.trackgw.table;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

public class TableFilters {
    public static RowFilter<TableModel, Integer> stopFilter = new RowFilter<TableModel, Integer>() {
        public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
            ModuleTableModel model = (ModuleTableModel) entry.getModel();
            RowInfo info = model.getRowInfo(entry.getIdentifier());
            if (info.as == 2)
                return true;

            return false;
        }
    };

    public static RowFilter<TableModel, Integer> posFilter = new RowFilter<TableModel, Integer>() {
        public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
            ModuleTableModel model = (ModuleTableModel) entry.getModel();
            RowInfo row = model.getRowInfo(entry.getIdentifier());
            // Coordinates of 0,0 count as no position, so those rows are hidden.
            if (row.loc.lat == 0 && row.loc.lon == 0)
                return false;
            return true;
        }
    };

    public static RowFilter<TableModel, Integer> configFilter = new RowFilter<TableModel, Integer>() {
        public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
            ModuleTableModel model = (ModuleTableModel) entry.getModel();
            RowInfo info = model.getRowInfo(entry.getIdentifier());
            if (info.as == 8)
                return true;

            return false;
        }
    };

    public static RowFilter<TableModel, Integer> startFilter = new RowFilter<TableModel, Integer>() {
        public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
            ModuleTableModel model = (ModuleTableModel) entry.getModel();
            RowInfo info = model.getRowInfo(entry.getIdentifier());
            RowInfo ninfo = null;
            try {
                // Identifier plus one is the next row in model order, not in the sorted view.
                ninfo = model.getRowInfo(entry.getIdentifier() + 1);
            } catch (IndexOutOfBoundsException exx) {
                // last row: no following row
                ninfo = null;
            }

            // With no following row, the last row is excluded even when its as value is 19.
            if (ninfo == null)
                return false;

            // Because && binds tighter than ||, a row is kept when its as is 1 and the next row's
            // is not, or when its as is 19. For as values 1,1,5, only the second row passes.
            if (ninfo.as != 1 && info.as == 1 || info.as == 19)
                return true;

            return false;
        }
    };

    public static RowFilter<TableModel, Integer> nullFilter = new RowFilter<TableModel, Integer>() {
        public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
            return true;
        }
    };
}
