/*
 * Draws a cell's value as top-aligned text on a selection or alternating-row background. When the
 * text is wider than the column, it adds an HTML tooltip with the full value and its line breaks.
 */
package com.fenrerix.trackgw.config.ie;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ContentCellRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;
	
	ResourceBundle bundle = ResourceBundle.getBundle("lang.lang");

	@Override
	public Point getToolTipLocation(MouseEvent event) {
		
		return new Point(10, 10);
	}
	
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
	{
		this.setVerticalAlignment( SwingConstants.TOP );
		String valueStr = ( java.lang.String.valueOf( value ) );
		int colWidth = table.getColumnModel().getColumn( column ).getWidth();
		this.setForeground( table.getForeground() );
		
		if (isSelected)
		{
			// Under Nimbus, the selection colours are read from Nimbus's own keys; any other look
			// and feel uses the standard Table.selection keys.
			if( UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel") )
			{
				this.setBackground( UIManager.getColor("Table[Enabled+Selected].textBackground") );
				this.setForeground( UIManager.getColor("Table[Enabled+Selected].textForeground") );
			}
			else
			{
				this.setBackground( UIManager.getColor("Table.selectionBackground") );
				this.setForeground( UIManager.getColor("Table.selectionForeground") );
			}
		}
		else if( isSelected )
		{
			// Configuration du fond
			this.setBackground( table.getSelectionBackground() );
		}
		else if( ( row % 2) == 1 )
		{
			this.setBackground( Color.WHITE );
		}
		else
		{
			this.setBackground( table.getBackground() );
		}
		
		this.setOpaque( true );
		// The text is set before it is measured below, because the width comes from getText() with
		// the current font.
		this.setText( valueStr );
		
		FontMetrics fm = this.getFontMetrics( this.getFont() );
		int textWidth = fm.stringWidth( this.getText() );
		// For example, a 100-pixel column holding 140 pixels of text gets a tooltip, while text 90
		// pixels wide gets none.
		if ( textWidth > colWidth )
		{
			StringBuffer toolTipText = new StringBuffer();
			toolTipText.append("<html><body>");
			JTextArea toolTipTextArea = new JTextArea();
			toolTipTextArea.setWrapStyleWord( true );
			toolTipTextArea.setLineWrap( true );
			toolTipTextArea.setText( valueStr );
			// Newlines become HTML breaks, so a multi-line value keeps its lines inside the html
			// tooltip.
			String toolTipContent = toolTipTextArea.getText().replace( "\n" , "<br />" );
			
			toolTipText.append( toolTipContent );
			toolTipText.append("</body></html>");
			
			this.setToolTipText( toolTipText.toString() );
		}
		else
		{
			// The same component paints every cell, so the tooltip must be cleared here or the
			// previous cell's tooltip would show on a short value.
			this.setToolTipText( null );
		}
		return this;
	}

}
