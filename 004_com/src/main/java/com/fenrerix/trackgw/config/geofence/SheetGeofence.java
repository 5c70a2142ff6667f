/*
 * Shows the geofence settings of a device as a table: row 0 holds the default form, and each later
 * row pairs one geofence node from the tree with its own form. parseConfig rebuilds every row from
 * the configuration dictionary and the tree. extractConfig writes them back as numbered keys, but
 * only for rows that are enabled. isApplicable sets the row height, the Simple/Advanced mode and
 * the geofence limit for the module type. It also stores the mode flag that extractConfig later
 * passes to every form.
 */
package com.fenrerix.trackgw.config.geofence;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.Geofence;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeGeofence;
import com.fenrerix.trackgw.config.Config;
import com.fenrerix.trackgw.config.ConfigSheet;
import com.fenrerix.trackgw.config.ConfigUtils;
import com.fenrerix.trackgw.config.geofence.GeoTableModel;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

public class SheetGeofence 
  implements ConfigSheet
{
  private Icon icon = ImageLoader.createImageIcon("Geofence.png"),
               disabledIcon = ImageLoader.createImageIcon("GeofenceEmpty.png");
               
  private String title = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default").getString("SheetGeofence.Title");
  private JPanel panel = new JPanel(new BorderLayout());
  /**
   * Set by isApplicable and passed to every form's extractConfig, so the written keys follow the
   * mode chosen for the current module.
   */
  private boolean advanced;
  private GeoTable geoTable = new GeoTable();
       
  public SheetGeofence() {
    JScrollPane scrollPane = new JScrollPane(geoTable);
    panel.add(scrollPane, BorderLayout.CENTER);    
  }

  @Override
  public void extractConfig(ConfigDictionnary config) {
    // Ends any edit still in progress, so the value being typed reaches the model before the rows
    // are read.
    if(geoTable.getCellEditor() != null) {
      geoTable.getCellEditor().stopCellEditing();
    }      
    
    // Row 0 is the default form that parseConfig always inserts first, and it is written with
    // index 0; this line assumes parseConfig has run and the table has at least one row.
    GeofenceConfiguration gConf = (GeofenceConfiguration)geoTable.getModel().getValueAt(0, 0);
    gConf.formdata.extractConfig(config, 0, advanced);
    // Counts only enabled rows, so the numbering has no gaps: if rows 1 and 3 are enabled and row
    // 2 is not, rows 1 and 3 become Geo.Name.1 and Geo.Name.2, and Geo.Count is 2.
    int geoIndex = 0;
    for(int i = 1; i < geoTable.getRowCount(); i++) {
      GeofenceConfiguration conf = (GeofenceConfiguration)geoTable.getModel().getValueAt(i, 0);
      if(conf.isEnabled()) {
        ++geoIndex;
        config.setNEString("Geo.Name." + geoIndex, conf.getName());
        Geofence geo = conf.geofence;
        config.setNEString("Geo.Def." + geoIndex, geo.getShape());
        conf.formdata.extractConfig(config, geoIndex, advanced);
      }      
    }
    config.setInteger("Geo.Count", geoIndex);
  }

  /**
   * Returns the vector held by the table itself, so changes made through it affect the table's
   * list of configurations.
   */
  public Vector<GeofenceConfiguration> getGeofences() {
    return geoTable.geoconf;
  }

  @Override
  public JComponent getComponent() {
    return panel;    
  }

  @Override
  public Icon getIcon() {
    return icon;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public boolean isAllowed(ConfigDictionnary config) {
    // Whether the sheet is allowed depends only on TrackGW.check("Cm"); the dictionary is not
    // consulted.
    return TrackGW.check("Cm");
  }
  
  @Override
  public void parseConfig(ConfigDictionnary config, ConfigDictionnary config1, ConfigDictionnary config2) {
    ArboNode root = Config.node;
    
    // Ends the edit before the rows go away, so the editor is not left pointing at a removed row.
    if(geoTable.getCellEditor() != null) {
      geoTable.getCellEditor().stopCellEditing();
    }
    
    // Both the model rows and the geoconf vector are emptied and then refilled together, because
    // extractConfig reads the model while getGeofences returns the vector.
    while(geoTable.getRowCount() != 0)
      ((GeoTableModel)geoTable.getModel()).removeRow(0);
    geoTable.geoconf.clear();
    
    if(Config.getInstance().isFull())
      geoTable.setFixPeriodMin(1);    
    
    // jre and info are passed unchanged to every GeoFormData built below; a missing sa.info.type
    // becomes an empty string.
    int jre = ConfigUtils.getEquivalentJRE(config1);
    String info = config1.getString("sa.info.type");
    if(info == null)
      info = "";
    
    /* Default form (index 0), not bound to any geofence */
    GeoFormData defaultGfd = new GeoFormData(config, 0, jre, info);
    // Has no geofence and no name and is always enabled, so extractConfig reads it as row 0.
    GeofenceConfiguration gConf = new GeofenceConfiguration(null, null, defaultGfd, true);
    geoTable.geoconf.add(gConf);
    ((GeoTableModel)geoTable.getModel()).addRow(gConf);
    
    int geoCount = config.getInteger("Geo.Count");
    
    GeoFormData gfd;
    // Saved forms are keyed by their Geo.Name.N value, with N from 1 to Geo.Count, matching the
    // numbering extractConfig writes; if two entries share a name, the later one replaces the
    // earlier.
    Hashtable<String, GeoFormData> forms = new Hashtable<String, GeoFormData>();
    for(int i = 0; i < geoCount; i++) {
      gfd = new GeoFormData(config, i + 1, jre, info);
      // We store the forms by their names
      forms.put(config.getString("Geo.Name." + (i + 1)), gfd);    
    }    
    
    // Every node returned is cast to ArboNodeGeofence in both loops below, so a node of another
    // class would raise ClassCastException.
    ArboNode[] nodes = root.getAccessibleNodes(2);

    // First, we deal with geofences already defined
    for(int i = 0; i < nodes.length; i++) {
      // A node gets an enabled row only when a saved form has its name and its geofence type is
      // not 0, so rows follow the tree order rather than the saved index.
      Geofence geo = ((ArboNodeGeofence)nodes[i]).getGeofence();
      gfd = forms.get(nodes[i].toString());
      if(gfd != null)
        if(geo.getType() != 0) {
          gConf = new GeofenceConfiguration(geo, nodes[i].toString(), gfd, true);
          geoTable.geoconf.add(gConf);
          ((GeoTableModel)geoTable.getModel()).addRow(gConf);
        }
    }
    
    // Now, those available but not activated on the device
    for(int i = 0; i < nodes.length; i++) {
      Geofence geo = ((ArboNodeGeofence)nodes[i]).getGeofence();    
      // Nodes with no saved form get a fresh, disabled form that takes its fix period from the
      // default form; a node whose name was saved but whose type is 0 is skipped by both loops.
      if(forms.containsKey(nodes[i].toString()))
        // Already done
        continue;
      if(geo.getType() != 0) {
        gfd = new GeoFormData(jre, info);
        gfd.fixPeriod = defaultGfd.fixPeriod;
        gConf = new GeofenceConfiguration(geo, nodes[i].name, gfd, false);
        geoTable.geoconf.add(gConf);
        ((GeoTableModel)geoTable.getModel()).addRow(gConf);
      }
    }
    ((AbstractTableModel)(geoTable.getModel())).fireTableDataChanged();

  }

  @Override
  public boolean isApplicable(TModule item, boolean advanced) {
    // Each later test overrides the factor set by earlier ones. A Micro3GSat in advanced mode ends
    // at 120, and any type in simple mode ends at 50. The pixel height is factor times
    // MyLAF.fscale, so 80 at a scale of 1.5 gives 120.
    String type = ModuleType.getTypeForItem(item);
    boolean display = false, nova = false;
    
    if("GeoV5Start".equals(type) || "Balora2".equals(type)) {
      display = true;      
    }
    
    if("Balora2".equals(type) || "BaLoRa".equals(type))
      nova = true;
    
    // Get the proper row height clue
    int factor = 80;
    if(ModuleType.isPicobal(type) ||
       ModuleType.isStickFox(type) ||
       ModuleType.isIridiumExtreme(type))
      factor = 50;    
    if("BaLoRa".equals(type))
      factor = 50;
    if(display)
      factor = 50;
    if(ModuleType.isMicro3GSat(type))
      factor = 120;
    if(!advanced)
      factor = 50;
    
    geoTable.setRowHeight((int)(factor * MyLAF.fscale));
    // Enable or disable Simple/Advanced form mode
    geoTable.setAdvanced(advanced);
    
    // GeoV5Start and Balora2 can have no more than 3 active geofences
    geoTable.setMaxGeofences(display ? 3 : 0, nova);    
    // The table settings above are applied even when this method returns false.
    this.advanced = advanced;
    
    // The result depends only on this list of types; the display and nova flags computed above do
    // not change it.
    if(ModuleType.isGeoPisteur(type) ||
        ModuleType.isMicro3G(type) ||
        ModuleType.isPicobal(type) || ModuleType.isIridiumExtreme(type) ||
        ModuleType.isStickFox(type) || "Connect".equals(type) ||
        "BaLoRa".equals(type))
    return true;    
    else
      return false;
  }

  @Override
  public Icon getDisabledIcon() {
    return disabledIcon;
  }

  @Override
  public JPanel getPanel() {
    return panel;
  }

  @Override
  public boolean validate(boolean creation, TModule item) {
    // Always accepts; this sheet adds no check of its own.
    return true;
  }

}
