package com.fenrerix.trackgw.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.View;

public class ModuleTable$CellObjectRenderer extends JPanel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	final ModuleTable owner;
	SimpleDateFormat formatter;
	
	JLabel label = new JLabel(); 
	
	public ModuleTable$CellObjectRenderer(ModuleTable owner) {
		this.owner = owner;
		setLayout(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A null value shows as empty text.
		String stringValue = (value == null) ? "" : value.toString();
		
		// Dates show as day/month/two-digit year with seconds; the formatter is created once, on
		// first use.
		if (value instanceof Date) {
			if (formatter == null)
				formatter = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
			stringValue = formatter.format( value);
		}
		
		owner.setCellColor(table, this, isSelected, row);
		
        TableColumn tc = table.getColumnModel().getColumn(column);
        int tw = tc.getWidth();
        
        // Wrappable columns render their text as HTML wrapped to the column width; other columns
        // show it on one line.
        if(((ModuleTableModel)table.getModel()).isWrappable(column)) {
	        String html = "<html>" + stringValue + "</html>";
			Dimension d = ModuleTable.getPreferredSize(html, true, tw);
	        
	        label.setText(html);
	        View v = (View)label.getClientProperty("html");
	        // Giving the HTML view the column width and zero height makes it lay out its lines at
	        // that width.
	        v.setSize(tw, 0);
	            
			this.setPreferredSize(d);
		    	        
			BorderLayout l = (BorderLayout)getLayout();
	        d.height += l.getVgap() << 1;
	        d.width += l.getHgap() << 1;
        } else
        	label.setText(stringValue);
        
        return this;
		
	}
}
