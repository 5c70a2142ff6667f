/*
 * Draws a Color table cell as a centred colour swatch on a background that follows selection and
 * alternating rows.
 */
package com.fenrerix.trackgw.config.ie;

import com.fenrerix.trackgw.ColorIcon;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

  /**
   * One icon is recoloured for each cell; the table paints one cell at a time with this single
   * component, so sharing it is enough.
   */
  private ColorIcon icon = new ColorIcon();

  public ColorCellRenderer()
  {
    setIcon(icon);
    setOpaque(true);
    setHorizontalAlignment(JLabel.CENTER);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // Récuperation de la valeur
    icon.setColor((Color)value);

    // Configuration du fond
    if(isSelected)
      setBackground(table.getSelectionBackground());
    else
    if((row % 2) == 1)
      setBackground(Color.WHITE);    
    else
      setBackground(table.getBackground());
 
    return this;
  }
}
