/*
 * Config sheet that edits ten colour-code entries in a table. Each entry is stored in the
 * configuration as one pipe-separated string under CC.0 to CC.9. parseConfig builds a new
 * TableModel from the dictionary, and the table's per-class renderers and editors then handle
 * display and editing. extractConfig writes each row back using ColorCode.toString, which matches
 * the format the constructor parses.
 */
package com.fenrerix.trackgw.config.ie;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.config.ConfigSheet;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class SheetColorCodes extends JPanel implements ConfigSheet
{
  private static final long serialVersionUID = 1L;
  
  protected Icon sheetIcon = ImageLoader.createImageIcon("colorCodeBtn.png");
  protected String title;
  ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
  public TableModel model;

  /**
   * The freq field stores a position in this list, so reordering or inserting entries changes the
   * meaning of values already saved.
   */
  public static String[] rpFreqList = { "no_update",
                                       "start_up_only",
                                       "2 minutes",
                                       "5 minutes",
                                       "10 minutes",
                                       "30 minutes",
                                       "1 hours",
                                       "4 hours",
                                       "8 hours",
                                       "12 hours",
                                       "18 hours",
                                       "1 days",
                                       "3 days",
                                       "1 weeks"};
  
  // Marker class for the report frequency column
  static class RpFreq
  {
    public int rpFreqIndex;
    
    
  }
  
  // One row of the color code table
  public static class ColorCode
  {
	  public String code;
	  public String name;
	  public int freq;
	  public Color color;
	  public boolean active;
	  public boolean alert;
	  public boolean ack;
	  
	  /**
	   * Starts from defaults (empty strings, frequency 0, red, all flags off) and overwrites them
	   * only when the line splits into at least seven fields.
	   */
	  public ColorCode(String line) {
		  
		  code = "";
		  name = "";
		  freq = 0;
		  color = Color.red;
		  active = false;
		  alert = false;
		  ack = false;
		  
		  
		  // The pipe is escaped because split takes a regex. For example,
		  // "1|A1|Base|3|#00FF00|0|1" gives active, code A1, name Base, freq 3, green, alert off
		  // and ack on.
		  String[] s = line.split("\\|");
		  if(s.length >= 7) {
			  // Basic values
			  active = Utilities.parseInt(s[0], 0) !=0;
			  code = s[1];
			  name = s[2];
			  freq = Utilities.parseInt(s[3], 0);
			  
			  // A colour string that Color.decode cannot read leaves the default red in place.
			  try {
				  color = Color.decode(s[4]);
				  
			  } 
			  catch(Exception e) {
			  }
			  
			  alert = Utilities.parseInt(s[5], 0) !=0;
			  ack = Utilities.parseInt(s[6], 0) !=0;
			  
		  }//s.length
	  }
	  
	  /**
	   * Produces the same seven-field layout the constructor reads; pipes are removed from code
	   * and name so they cannot shift the fields.
	   */
	  public String toString() {
	      StringBuffer sb = new StringBuffer();
	      
	      sb.append(active ? "1|" : "0|");
	      sb.append(code.replace("|", ""));
	      sb.append("|");
	      sb.append(name.replace("|", ""));
	      sb.append("|");
	      sb.append(freq);
	      sb.append("|");

	      sb.append("#");
	      // ORing in a full alpha byte always gives eight hex digits, and substring(2) drops the
	      // alpha, e.g. red gives "ffff0000" and then "#ff0000".
	      sb.append(Integer.toHexString(color.getRGB() | 0xFF000000).substring(2));
	      
	      sb.append(alert ? "|1" : "|0");
	      sb.append(ack ? "|1" : "|0");
  
  return sb.toString();
	  }
  }

  public static class TableModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;

    Vector<String> columnNames = new Vector<String>();
    private Vector<ColorCode> data = new Vector<ColorCode>();
    
    /**
     * Bundle key suffixes for the headers; their order must match the column cases in getValueAt
     * and setValueAt and the colClasses entries.
     */
    private final String[] colName =
    {
      "ccActive",
      "ccCode",
      "ccName",
      "ccFreq",
      "ccColor",
      "ccAlert",
      "ccAck"

    };

    /**
     * RpFreq is used only as a column class, so the table picks the list editor and renderer for
     * the frequency column, whose values are Integers.
     */
    private final Class[] colClasses =
    { 
      Boolean.class,
      String.class, 
      String.class,
      RpFreq.class,
      Color.class,
      Boolean.class,
      Boolean.class
    };
    
    /**
     * Used here only to reach the sheet's resource bundle for the column headers.
     */
    final SheetColorCodes owner;

    public TableModel(SheetColorCodes owner, ConfigDictionnary config)
    {
      super();
      this.owner = owner;
      for(int i = 0;i < colName.length;i++)
      {
        columnNames.add(owner.bundle.getString("SheetColorCodes." + colName[i]));
      }
      
      // Always builds exactly ten rows, from CC.0 to CC.9, whatever count was stored.
      for(int i = 0; i < 10; i++) {
    	  ColorCode cc;
    	   String content = config.getString("CC." + i);
    	   cc = new ColorCode(content);
    	   //add content to the table
    	   data.add(cc); 
      }

    }

    @Override
	public void setValueAt(Object value, int row, int col)
    {
      ColorCode line = data.elementAt(row);

      switch(col)
      {
        case 0:
          line.active = (Boolean)value;
          break;
        case 1:
          line.code = (String)value;
          break;    
        case 2:
          line.name = (String)value;
          break;     
        case 3:
          // Receives the Integer index returned by ListCellEditor.
          line.freq = (Integer) value;
          break;
        case 4:
          line.color = (Color) value;
          break;
        case 5:
          line.alert = (Boolean) value;
          break;
        case 6:
            line.ack = (Boolean) value;
            break;
      }
    }

    @Override
	public boolean isCellEditable(int row, int column)
    {
      return true;
    }

    public int getColumnCount()
    {
      return columnNames.size();
    }

    public int getRowCount()
    {
      return data.size();
    }

    public Object getValueAt(int row, int column)
    {
      ColorCode line = data.elementAt(row);

      switch(column)
      {
        case 0:
          return line.active;
        case 1:
          return line.code;
        case 2:
        	return line.name;
        case 3:
        	return line.freq;
        case 4:
        	return line.color;
        case 5:
        	return line.alert;
        case 6:
        	return line.ack;     
        
      }
      // Reached only for a column index past the seventh.
      return null;
    }

    /**
     * Permet d'acceder a toutes les informations d'une ligne
     * @param line l'index de ligne
     * @return la valeur
     */
    public Object getValueAtRow(int line)
    {
      // Returns the row's ColorCode object itself, not a copy of its values.
      return data.elementAt(line);
    }

    public String getColumnName(int column)
    {
      return columnNames.elementAt(column);
    }

    @Override
	public Class<?> getColumnClass(int col)
    {
      return colClasses[col];
    }

    
    public void extractConfig(ConfigDictionnary config)
    {
      // Writes the row count, which is always 10, followed by one serialized string per row.
      config.setInteger("CC.Count", data.size());      
      for(int i = 0; i < 10; i++)
      {
          ColorCode line = data.get(i);
          config.setString("CC." + i, line.toString());
      }
    }
  }

  /**
   * Construction des composants graphiques de l'interface
   */
  public SheetColorCodes()
  {
    initComponents();
    title = bundle.getString("SheetColorCodes.Title");

    
    // Renderers and editors are chosen by column class, so colClasses decides which one each
    // column gets.
    ccTable.setDefaultRenderer(Color.class, new ColorCellRenderer());
    ccTable.setDefaultRenderer(Boolean.class, new CheckBoxCellRenderer());
    ccTable.setDefaultEditor(Color.class, new ColorEditor());
    ccTable.setDefaultEditor(String.class, new RemoveStringEditor());
    
    ccTable.setDefaultEditor(RpFreq.class, new ListCellEditor(rpFreqList));
    ccTable.setDefaultRenderer(RpFreq.class, new ListCellRenderer(rpFreqList));
    }

  /**
   * Initialise les composants graphiques du panel
   */  
  private void initComponents()
  {
    scrollPane1 = new JScrollPane();
    ccTable = new JTable();

    //======== this ========
    setLayout(new GridBagLayout());
    ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0};
    ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0};
    ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0, 1.0E-4};
    ((GridBagLayout)getLayout()).rowWeights = new double[] {1.0, 1.0E-4};

    //======== scrollPane1 ========
    {

      //---- ccTable ----
      ccTable.setRowSelectionAllowed(false);
      // Row height follows the same MyLAF.fscale scaling used by the other sheets.
      ccTable.setRowHeight((int)(25 * MyLAF.fscale));
      scrollPane1.setViewportView(ccTable);
    }
    // The scroll pane spans three grid columns; the column weights send extra width to the third
    // column.
    add(scrollPane1, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      new Insets(0, 0, 0, 0), 0, 0));
  }

  public JComponent getComponent()
  {
    return this;
  }

  public Icon getIcon()
  {
    return sheetIcon;
  }

  public Icon getDisabledIcon()
  {
    // This sheet supplies no disabled icon.
    return null;
  }

  public String getTitle()
  {
    return title;
  }

  @Override
  public boolean isAllowed(ConfigDictionnary config)
  {
    // Whether the sheet is allowed depends only on TrackGW.check("Ca").
    return TrackGW.check("Ca");
  }

  @SuppressWarnings("unchecked")
@Override
  public void parseConfig(ConfigDictionnary config, ConfigDictionnary config1, ConfigDictionnary config2)
  {
    // Lecture de la configuration

    model = new TableModel(this, config);
    // Each call replaces the model, so edits not yet extracted are lost and the table rebuilds its
    // columns; the preferred widths are therefore set again below.
    ccTable.setModel(model);

    int[] colWidth = new int[]{80,200,200,150,80, 80, 80};
    TableColumnModel tcm = ccTable.getColumnModel();
    for(int i = 0;i < 7;i++)
    {
      tcm.getColumn(i).setPreferredWidth(colWidth[i]);
    }
  }

  public boolean isApplicable(TModule module, boolean full)
  {
    String type = ModuleType.getTypeForItem(module);
    // Only modules of the IridiumExtreme type show this sheet.
    if(ModuleType.isIridiumExtreme(type))
      return true;

    return false;
  }

  public JPanel getPanel()
  {
    return this;
  }

  public boolean validate(boolean full, TModule module)
  {
    return true;
  }

  public void extractConfig(ConfigDictionnary config)
  {
    // model is null until parseConfig has run, so this must be called after it.
    model.extractConfig(config);
  }

  private JScrollPane scrollPane1;
  private JTable ccTable;
}
