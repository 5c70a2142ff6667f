/*
 * Edits a string cell in a text field that starts with its whole current text selected, so typing
 * replaces the old value.
 */
package com.fenrerix.trackgw.config.ie;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class RemoveStringEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final long serialVersionUID = 1L;

  /**
   * Editeur par defaut
   */
  JComponent component = new JTextField();

  public RemoveStringEditor()
  {
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
	((JTextField)component).setText((String)value);
    ((JTextField)component).requestFocus();
    // Selecting from 0 to the text length highlights everything in the field.
    int tl = ((JTextField)component).getText().length();
    ((JTextField)component).setSelectionStart(0);
    ((JTextField) component).setSelectionEnd(tl);
    
    return component;
  }

  public Object getCellEditorValue()
  {
    // The text is returned as typed; removing any characters is left to the code that uses it.
    return ((JTextField)component).getText();
  }

}
