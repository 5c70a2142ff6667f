/*
 * Side panel for editing the map outline of a geofence tree node, shared as one instance through
 * getInstance. Selecting a node (selectNode) loads a copy of its Geofence as the working shape,
 * draws the stored outline as a map polygon and zooms the map to it. The edit button switches to
 * edit mode, where the shape buttons replace the working shape and it is edited on the map.
 * Validate writes a copy back to the node and sends the new name to the tree, while cancel reloads
 * the node's stored shape. The working Geofence calls back updatedShape, which shows a circle's
 * diameter and area in the dimension label.
 */
package com.fenrerix.trackgw.geoedit;

import com.fenrerix.common.CrashReporter;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.trackgw.Geofence;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeGeofence;
import com.fenrerix.trackgw.arbo.ArboNodeModule;
import com.fenrerix.trackgw.map.MapEngine;
import com.fenrerix.trackgw.map.MapPolygon;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.ModuleTable;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Geofence editor tool panel
 */
public class GeoEdit extends JPanel implements Geofence.Listener,PanelModule,ActionListener,MouseListener{

	/**
	 * Returns false for the PanelModule activeOnly flag.
	 */
	@Override
	public boolean activeOnly(){
		return false;
	}

	/**
	 * Polygon showing the stored outline while not editing; it is deleted and rebuilt on
	 * selection, edit start and validate/cancel, so at most one is on the map.
	 */
	private MapPolygon geooverlay;
	/**
	 * Working shape, always a copy or a new Geofence and never the node's own object, so edits
	 * reach the node only through validate.
	 */
	private Geofence fence = null;
	/**
	 * Node on display; null when nothing, or a node that cannot be edited here, is selected.
	 */
	private ArboNodeGeofence node = null;
	/**
	 * Lazily created shared panel; cleared by deleteInstance.
	 */
	private static GeoEdit instance;
	private static final long serialVersionUID = 1L;
	
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	
	/** Constructor */
	public GeoEdit(){
		super();
		initComponents();
		wd_auto.addActionListener(this);
		wd_edit.addActionListener(this);
		wd_delete.addActionListener(this);
		wd_circle.addActionListener(this);
		wd_line.addActionListener(this);
		wd_poly.addActionListener(this);
		wd_valid.addActionListener(this);
		wd_cancel.addActionListener(this);
	}
	
	/** Get rid of the singleton instance. */
	public static void deleteInstance(){
		instance = null;
	}

	/** Get the singleton instance */
	public static GeoEdit getInstance(){
		// Created on first call; if construction throws, the error is reported and null is
		// returned, so callers must handle null and the next call tries again.
		if(instance==null) {
			try{
				instance = new GeoEdit();
			}
			catch(Exception e){
				CrashReporter.reportCrash(e);
				return null;
			}
		}
		return instance;
	}

	private JLabel label1;
	private JTextField wd_name;
	private JLabel label2;
	private JLabel lbDims;
	private JButton wd_auto;
	private JButton wd_edit;
	private JButton wd_delete;
	private JToggleButton wd_circle;
	private JToggleButton wd_poly;
	private JToggleButton wd_line;
	private JButton wd_valid;
	private JButton wd_cancel;

	/**
	 * Lays out a three-row grid: title and name on row 0, dimensions on row 1, buttons on row 2.
	 * Column 3 is a fixed 25-pixel gap between the edit/delete group and the shape buttons, and
	 * column 9 takes all extra width so the controls stay packed to the left. Only the auto-build
	 * button starts enabled.
	 */
	private void initComponents() {
	
		String tittles;
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		
		label1 = new JLabel();
		wd_name = new JTextField();
		label2 = new JLabel();
		lbDims = new JLabel();
		wd_auto = new JButton();
		wd_edit = new JButton();
		wd_delete = new JButton();
		wd_circle = new JToggleButton();
		wd_poly = new JToggleButton();
		wd_line = new JToggleButton();
		wd_valid = new JButton();
		wd_cancel = new JButton();

		//======== this ========
		setLayout(new GridBagLayout());
		((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 25, 0, 0, 0, 0, 0, 0, 0};
		((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0, 0};
		((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4};
		((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};

		//---- label1 ----
		tittles = bundle.getString("GeoEdit.label1.text");
		label1.setText(tittles);
		add(label1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- wd_name ----
		wd_name.setColumns(20);
		// Read-only until edit mode; its text is stored on the node only on validate.
		wd_name.setEnabled(false);
		add(wd_name, new GridBagConstraints(2, 0, 7, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- label2 ----
		tittles = bundle.getString("GeoEdit.label2.text");
		label2.setText(tittles);
		add(label2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- lbDims ----
		tittles = bundle.getString("GeoEdit.lbDims.text");
		lbDims.setText(tittles);
		// Spans columns 1 to 8 and holds the text written by updatedShape.
		add(lbDims, new GridBagConstraints(1, 1, 8, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- wd_auto ----
		wd_auto.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/GeoAuto.png")));
		// Builds geofences from the visible map area; disabled during edit mode.
		add(wd_auto, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 5), 0, 0));

		//---- wd_edit ----
		wd_edit.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/bigedit.png")));
		wd_edit.setEnabled(false);
		tittles = bundle.getString("GeoEdit.wd_edit.toolTipText");
		wd_edit.setToolTipText(tittles);
		add(wd_edit, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 5), 0, 0));

		//---- wd_delete ----
		wd_delete.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/bigdel.png")));
		wd_delete.setEnabled(false);
		tittles = bundle.getString("GeoEdit.wd_delete.toolTipText");
		wd_delete.setToolTipText(tittles);
		add(wd_delete, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 5), 0, 0));

		//---- wd_circle ----
		wd_circle.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/shpcirc.png")));
		wd_circle.setEnabled(false);
		tittles = bundle.getString("GeoEdit.wd_circle.toolTipText");
		wd_circle.setToolTipText(tittles);
		// The three shape toggles act as one choice only because actionPerformed and selectNode
		// set all three by hand; no ButtonGroup links them.
		add(wd_circle, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 5), 0, 0));

		//---- wd_poly ----
		wd_poly.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/shppoly.png")));
		wd_poly.setEnabled(false);
		tittles = bundle.getString("GeoEdit.wd_poly.toolTipText");
		wd_poly.setToolTipText(tittles);
		add(wd_poly, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 5), 0, 0));

		//---- wd_line ----
		wd_line.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/shpline.png")));
		wd_line.setEnabled(false);
		tittles = bundle.getString("GeoEdit.wd_line.toolTipText");
		wd_line.setToolTipText(tittles);
		add(wd_line, new GridBagConstraints(6, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 5), 0, 0));

		//---- wd_valid ----
		wd_valid.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/shpval.png")));
		wd_valid.setEnabled(false);
		tittles = bundle.getString("GeoEdit.wd_valid.toolTipText");
		wd_valid.setToolTipText(tittles);
		add(wd_valid, new GridBagConstraints(7, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 5), 0, 0));

		//---- wd_cancel ----
		wd_cancel.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/shpann.png")));
		wd_cancel.setEnabled(false);
		tittles = bundle.getString("GeoEdit.wd_cancel.toolTipText");
		wd_cancel.setToolTipText(tittles);
		add(wd_cancel, new GridBagConstraints(8, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 5), 0, 0));
	}

	/**
	 * Resets every editing control first, then loads the node only when TrackGW.check("Gm")
	 * passes; otherwise node and fence keep their old values. Any node that is not a geofence
	 * node, or whose parent is a module node, counts as no selection.
	 */
	@Override
	public void selectNode(ArboNode nodo){
		if(nodo!=null){
			if(!(nodo instanceof ArboNodeGeofence) || nodo.getParent() instanceof ArboNodeModule){
				nodo=null;
			}
		}
		wd_circle.setEnabled(false);
		wd_line.setEnabled(false);
		wd_poly.setEnabled(false);
		wd_valid.setEnabled(false);
		wd_cancel.setEnabled(false);
		wd_circle.setSelected(false);
		wd_line.setSelected(false);
		wd_poly.setSelected(false);
		wd_name.setEnabled(false);
		wd_auto.setEnabled(false);
		
		if(TrackGW.check("Gm")){
			// nodo is either null or an ArboNodeGeofence here, so the cast cannot fail.
			ArboNodeGeofence nodo2 = (ArboNodeGeofence) nodo;
			this.node = nodo2;
			
			// Stop and unhook the old working shape so it no longer edits the map or calls
			// updatedShape.
			if(fence!=null){
				this.fence.stopEditing();
				this.fence.setListener(null);				
			}
			wd_auto.setEnabled(true);
			// No selection: clear name, outline and dimensions, leaving only auto-build enabled.
			if(nodo2==null) {
				this.wd_edit.setEnabled(false);
				this.wd_delete.setEnabled(false);
				wd_name.setText("");
				if(geooverlay!=null) geooverlay.delete();
				geooverlay = null;
				
				fence=null;
				clearDimensions();
				return;
			}
		
			wd_name.setText(node.name);
			this.wd_edit.setEnabled(true);
			this.wd_delete.setEnabled(true);
			
			// A copy, so the node's stored geofence is untouched until validate.
			fence = node.getGeofence().copy();
			fence.setListener(this);
			// shape types: 67 circle, 76 line, 80 polygon, 0 none
			switch(fence.getType()){
			case 67:
				wd_circle.setSelected(true);
				break;
			case 80:
				wd_poly.setSelected(true);
				break;
				
			case 76:
				wd_line.setSelected(true);
				break;
			}
			if(geooverlay!=null) geooverlay.delete();
			geooverlay = null;
			// Type 0 means no shape, so nothing is drawn.
			if(fence.getType()!=0){
				geooverlay = ModuleTable.getMap().addPolygon(fence.getOutline(), "#00FF00", "#FF0000", 1);
			}
			// Fires updatedShape once so the dimension label matches the loaded shape.
			fence.invokeListener();
			Double bnd[];
			// The four bounds values go straight to fitMap; null leaves the view as it is.
			if( (bnd=fence.getBounds())!=null){
				ModuleTable.getMap().fitMap(bnd[0],bnd[1],bnd[2],bnd[3]);
			}
		}// if(TrackGW.check("Gm"))
	}

	@Override
	public void updateNode(ArboNode nodo) {
		// Refreshes only the name field, and only when the updated node is the same object as the
		// one on display.
		if(!(nodo instanceof ArboNodeGeofence)) return;
		ArboNodeGeofence nodo2 = (ArboNodeGeofence) nodo;
		if(this.node!=nodo2) return;
		
		wd_name.setText(node.name);
	}

	@Override
	public void actionPerformed(ActionEvent e){
		// Each branch below compares the source with a different button, so one click runs at most
		// one of them.
		AbstractButton boton=(AbstractButton)e.getSource();
		if(boton==wd_auto && TrackGW.check("Gm")){
			autoBuild();
		}
		
		// Picking a shape drops the working shape and starts a new empty one of that type; the old
		// one is stopped and unhooked first so it no longer edits the map or reports here.
		if(boton==wd_circle){
			wd_circle.setSelected(true);
			wd_line.setSelected(false);
			wd_poly.setSelected(false);
			fence.stopEditing();
			fence.setListener(null);
			fence = new Geofence(67);
			fence.setListener(this);
			fence.startEditing(ModuleTable.getMap());
		}
		
		if(boton==wd_line){
			wd_circle.setSelected(false);
			wd_line.setSelected(true);
			wd_poly.setSelected(false);
			fence.stopEditing();
			fence.setListener(null);
			fence = new Geofence(76);
			fence.setListener(this);
			fence.startEditing(ModuleTable.getMap());
		}
		
		if(boton==wd_poly){
			wd_circle.setSelected(false);
			wd_line.setSelected(false);
			wd_poly.setSelected(true);
			fence.stopEditing();
			fence.setListener(null);
			fence = new Geofence(80);
			fence.setListener(this);
			fence.startEditing(ModuleTable.getMap());
		}
	
		// Deletion goes through the tree; this branch changes no panel state itself.
		if(boton==wd_delete){
			Arbo.getArbo().deleteNode(node);
		}
		// Enter edit mode: shapes, validate, cancel and name become active while auto, edit and
		// delete are locked, and the static outline is removed while the working shape is edited
		// on the map.
		if(boton==wd_edit){
			wd_auto.setEnabled(false);
			wd_circle.setEnabled(true);
			wd_line.setEnabled(true);
			wd_poly.setEnabled(true);
			wd_valid.setEnabled(true);
			wd_cancel.setEnabled(true);
			wd_name.setEnabled(true);
			wd_edit.setEnabled(false);
			wd_delete.setEnabled(false);
			if(geooverlay!=null) geooverlay.delete();
			geooverlay = null;
			// A node with no shape yet starts as a circle.
			if(fence.getType()==0){
				fence.setListener(null);
				fence = new Geofence(67);
				fence.setListener(this);
				wd_circle.setSelected(true);
				wd_line.setSelected(false);
				wd_poly.setSelected(false);
			}
			fence.startEditing(ModuleTable.getMap());
		}
		
		// Leave edit mode and restore the browsing buttons.
		if(boton==wd_valid || boton==wd_cancel){
			fence.stopEditing();
			wd_circle.setEnabled(false);
			wd_line.setEnabled(false);
			wd_poly.setEnabled(false);
			wd_valid.setEnabled(false);
			wd_cancel.setEnabled(false);
			wd_name.setEnabled(false);
			wd_edit.setEnabled(true);
			wd_delete.setEnabled(true);
			wd_auto.setEnabled(true);
			
			// Cancel drops the working shape, reloads a new copy of the node's stored one and
			// refreshes the dimensions.
			if(boton==wd_cancel){
				fence.setListener(null);
				fence = node.getGeofence().copy();
				fence.setListener(this);
				fence.invokeListener();
			}else{
				// Validate gives the node its own copy, so later edits to the working shape do not
				// reach it.
				node.setGeofence(fence.copy());
				
				String UNDONAME = node.name;
				node.name=wd_name.getText();
				// If the tree refuses the update only the name is rolled back; the geometry set
				// above stays on the node.
				if(!Arbo.getArbo().updateNode(node)){

					node.name=UNDONAME;
					wd_name.setText(node.name);
				}
			}
			if(geooverlay!=null) geooverlay.delete();
			// After either branch the working shape matches the node, so the outline is redrawn
			// from it.
			geooverlay = ModuleTable.getMap().addPolygon(fence.getOutline(), "#00FF00", "#FF0000", 1);
		}
	}

	/**
	 * Passes the visible map bounds to AutoBuildGeofence; fence and node are not changed here.
	 */
	private void autoBuild(){
		MapEngine mapa = ModuleTable.getMap();
		Double[]bnd = mapa.getMapBounds();
		
		AutoBuildGeofence autobuild=new AutoBuildGeofence();
		autobuild.build(bnd);
		
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
		
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		// Takes keyboard focus when the pointer enters the panel.
		this.requestFocus();
		
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		
	}
	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public Icon getIcon() {
		return ImageLoader.createImageIcon("Geofence.png");
	}

	@Override
	public double getViewRatio() {
		return 0.75;
	}

	@Override
	public boolean isTableBased() {
		return false;
	}

	@Override
	public void tableSelect(ModuleInfo table, RowInfo row) {
		// do nothing here
	}

	@Override
	public String getTitle() {
		return bundle.getString("GeoEdit.Title");
	}

	@Override
	public int getViewType() {
		return 2;
	}


	@Override
	public void checkNode(ArboNode node) {	
	}


	@Override
	public void uncheckNode(ArboNode node) {
	}

	@Override
	public void overrideTableFields(Vector<String> row, Vector<ModuleInfo> mods, boolean isModule, boolean loadAll) {
	}

	@Override
	public void selectPanel(PanelModule pan){
	}

	/**
	 * Callback from the working Geofence. Only circles with exactly four coordinates get
	 * dimensions; any other type or count shows "-".
	 */
	@Override
	public void updatedShape(int tipo, Vector<Double> coords, double area){
		switch(tipo){
		case 67: // circle: center and a point on the rim
			if(coords.size()!=4){
				clearDimensions();
			}else{
				double radio, area2;
				// Centre latitude and longitude, then a point on the rim.
				double lat1=coords.get(0),lon1=coords.get(1),lat2=coords.get(2),lon2=coords.get(3);
				// The longitude difference is scaled by the cosine of the centre latitude.
				// Example: centre at latitude 60 (cosine 0.5), rim 0.02 east: sqrt((0.02*0.5)^2) =
				// 0.01, times 111317.44 is 1113.17, and /1000 gives radio 1.113, so the label
				// shows 2.226 and pi*1.113^2 = 3.89.
				double coslat=Math.cos(lat1*Math.PI/180);
				radio=111317.44d*Math.sqrt( (lat2-lat1)*(lat2-lat1) + (lon2-lon1)*(lon2-lon1)*coslat*coslat);
				radio/=1000.0;
				area2=Math.PI*radio*radio; //area = radio*radio*Math.PI
				String dimens=bundle.getString("GeoEdit.DimCircle");
				// The format takes the diameter first, then the area worked out here; the area
				// passed in by the caller is not used.
				lbDims.setText(String.format(dimens, radio*2, area2));
			}
			break;
		default:
			clearDimensions();
			break;
		}
	}

	/**
	 * "-" marks that no dimensions are shown.
	 */
	private void clearDimensions() {
		lbDims.setText("-");
	}

	/**
	 * Collects a polyline as flat lat,lon pairs with its running length, measured in degrees with
	 * longitude scaled at the mean latitude.
	 */
	public static class Border {

		/* lat,lon */
		public Vector <Double>  points = new Vector<Double>();
		
		public double llat,llon; // last
		public double len;
		public int pcount;
		
		public Border(){
		}

		/**
		 * No leg is added while the previous latitude or longitude is exactly 0, which covers the
		 * first call since both start at 0. Each call adds two values to points and one to pcount.
		 */
		public void addPoint(double lati, double loni){
			
			if(llat!=0 && llon!=0){
				double leg = distance(llat,llon,lati,loni);
				len+=leg;
			}
			llat=lati;
			llon=loni;
			points.add(lati);
			points.add(loni);
			pcount++;
		}

		private static double distance(double lati1, double loni1, double lati2, double loni2) {

	        double x = lati1-lati2;
	        double y = (loni1-loni2)*Math.cos((lati1+lati2)*Math.PI/360); // longitude scaled at the mean latitude
	        return Math.sqrt(x*x+y*y);
	        }
	}

	/**
	 * Built from tokens holding id, name and code at positions 0, 1 and 2; fewer than three tokens
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static class GeoArea{
		private String name;
		private int code;
		long id;
		public GeoArea(String[] tokens){
			id = Utilities.parseLong(tokens[0], 0);
			name = tokens[1];
			code = Utilities.parseInt(tokens[2],0);
		}
		/**
		 * Shows as name[code], for example North[12].
		 */
		public String toString(){
			return name+"["+code+"]";
		}
	}

}
