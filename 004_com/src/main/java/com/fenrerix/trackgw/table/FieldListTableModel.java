package com.fenrerix.trackgw.table;

import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table model used as a data model for a table which contains the list of available columns and their
 * visibility for a specific type of modules.
 */
public class FieldListTableModel extends AbstractTableModel {
    /**
     * Column headers come from this bundle under the keys FieldListColumn.1 to FieldListColumn.4.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
    private static final long serialVersionUID = 1L;

    /**
     * One table row: a field plus its visibility flag. The flag starts false until
     * setEnabledFields or a checkbox edit sets it.
     */
    static class FieldData {
        public boolean enabled;

        public FieldInfo field;

        public FieldData(FieldInfo field) {
            this.field = field;
        }
    }

    /**
     * Row order is display order. sort and excludeFields reorder or shrink this list in place.
     */
    Vector<FieldData> fields = new Vector<FieldData>();

    /**
     * Constructor, will initialize the data model with all available fields.
     */
    public FieldListTableModel() {
        for (FieldInfo f : FieldInfo.getAllFields()) {
            fields.add(new FieldData(f));
        }
    }

    /**
     * Constructor, will initialize the data model with the specified fields.
     */
    public FieldListTableModel(String[] fieldNames) {
        for (String fieldName : fieldNames) {
            FieldInfo f = FieldInfo.get(fieldName);
            if (f != null) {
                fields.add(new FieldData(f));
            }
        }
    }

    /**
     * Sort the fields using the specified comparator.
     *
     * @param comparator Comparator to compare fields
     */
    public void sort(final Comparator<FieldInfo> comparator) {
        // Collections.sort is stable, so fields that the comparator rates as equal keep their
        // current relative order.
        Collections.sort(fields, new Comparator<FieldData>() {
            @Override
            public int compare(FieldData f1, FieldData f2) {
                return comparator.compare(f1.field, f2.field);
            }
        });
    }

    /**
     * Exclude fields that are in the list.
     *
     * @param excludedFields List of fields to remove from the table model
     */
    public void excludeFields(String[] excludedFields) {
        // Matches are collected first and removed afterwards, because removing from fields inside
        // the for-each would throw ConcurrentModificationException. Names that match no field are
        // ignored.
        Vector<FieldData> toDelete = new Vector<FieldData>();
        for (FieldData field : fields) {
            for (String fieldName : excludedFields) {
                if (fieldName.equals(field.field.name)) {
                    toDelete.add(field);
                }
            }
        }
        fields.removeAll(toDelete);
    }

    /**
     * Enables fields that are in the list and disables the others.
     *
     * @param enabledFields List of fields to enable in the table model
     */
    public void setEnabledFields(String[] enabledFields) {
        // Every field is reset, so any field missing from enabledFields becomes disabled. An empty
        // array disables all fields.
        for (FieldData field : fields) {
            boolean enabled = false;
            for (String fieldName : enabledFields) {
                if (fieldName.equals(field.field.name)) {
                    enabled = true;
                }
            }
            field.enabled = enabled;
        }
    }

    /**
     * Get names of enabled fields.
     *
     * @return names of the enabled fields
     */
    public String[] getEnabledFields() {
        // The first pass only counts, so the result array has exactly the right size. Names come
        // out in the current row order.
        int nCount = 0;
        for (FieldData field : fields) {
            if (field.enabled) {
                nCount++;
            }
        }
        String[] enabledFields = new String[nCount];
        int i = 0;
        for (FieldData field : fields) {
            if (field.enabled) {
                enabledFields[i++] = field.field.name;
            }
        }
        return enabledFields;
    }

    @Override
    public int getRowCount() {
        return fields.size();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row past the end yields null instead of throwing.
        if (rowIndex >= fields.size()) {
            return null;
        }
        FieldData d = fields.get(rowIndex);
        // The column order here must match getColumnClass and the FieldListColumn keys.
        switch (columnIndex) {
        case 0:
            return (Object) d.enabled;
        case 1:
            return d.field.name;
        case 2:
            return d.field.shortName;
        case 3:
            return d.field.tip;
        }
        return null;
    }

    @Override
    public String getColumnName(int column) {
        // Column indexes start at zero but the keys start at one, so column 0 reads
        // FieldListColumn.1.
        return bundle.getString("FieldListColumn." + (column + 1));
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
        case 0:
            return Boolean.class;
        default:
            return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Only the checkbox column is stored. The other columns are read-only, as isCellEditable
        // says.
        if (columnIndex == 0 && rowIndex < fields.size()) {

            // Save modified value
            FieldData d = fields.get(rowIndex);
            d.enabled = (Boolean) value;
        }
    }

}
