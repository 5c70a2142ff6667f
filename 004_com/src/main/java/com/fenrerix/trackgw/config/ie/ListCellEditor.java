/*
 * Edits an integer cell by choosing from a fixed list of strings in a combo box; the cell stores
 * the chosen index, not the string.
 */
package com.fenrerix.trackgw.config.ie;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ListCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final long serialVersionUID = 1L;

	JComboBox component = new JComboBox();

  public ListCellEditor(String[] strSet)
  {
    component.setModel(new DefaultComboBoxModel(strSet));
  }

  /**
   * Retourne le composant à ajouter (ici une combo box)
   */
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    // The value must be an Integer index into the list; JComboBox rejects an index outside the
    // list with IllegalArgumentException, while -1 clears the selection.
    component.setSelectedIndex((Integer)value);
    return component;
  }

  public Object getCellEditorValue()
  {
    // Returns the selected position, so the model receives an Integer that ListCellRenderer can
    // map back to the same list.
    return component.getSelectedIndex();
  }

}
