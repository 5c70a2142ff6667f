/*
 * Draws a Boolean table cell as a centred check box, using the selection colour or alternating row
 * colours.
 */
package com.fenrerix.trackgw.config.ie;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    setOpaque(true);            
    if(isSelected)
      setBackground(table.getSelectionBackground());
    else
    if((row % 2) == 1)
      setBackground(Color.WHITE);    
    else
      setBackground(table.getBackground());
 
    setHorizontalAlignment(CENTER);
    // Unboxes the value, so a null value throws NullPointerException.
    setSelected( (Boolean)value );

    return this;
  }


}
