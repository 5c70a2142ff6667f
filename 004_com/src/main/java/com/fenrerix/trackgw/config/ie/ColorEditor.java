package com.fenrerix.trackgw.config.ie;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the Color cells: a click opens the colour chooser, and the chosen colour (or the old
 * one on cancel) is stored back as a Color.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	private static final long serialVersionUID = 1L;

  JButton button = new JButton();
  Color current;

  public ColorEditor()
  {
    button.setBorderPainted(false);
    button.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e)
  {
    Color c = JColorChooser.showDialog(button, "Color", current);
    if(c != null)
      current = c;
    fireEditingStopped();
  }

  public Object getCellEditorValue()
  {
    return current;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    current = (Color)value;
    button.setBackground(current);
    return button;
  }
}
