/*
 * Shows an integer cell as the string at that index of a fixed list, on a selection or
 * alternating-row background.
 */
package com.fenrerix.trackgw.config.ie;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ListCellRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;
	private String[] strSet;

  public ListCellRenderer(String[] strSet)
  {
    this.strSet = strSet;
  }

  /**
   * Retourne le composant qui sera dessiné (ici un JLabel)
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // The value is used directly as an array index, e.g. 3 with rpFreqList shows "5 minutes"; a
    // null value or an index out of range throws.
    String st = strSet[((Integer)value).intValue()];

    if(isSelected)
      setBackground(table.getSelectionBackground());
    else
    if((row % 2) == 1)
      setBackground(Color.WHITE);
    else
      setBackground(table.getBackground());
    setOpaque(true);
    setText(st);

    return this;
  }
}
