/*
 * Shows the data frames of the checked modules in a JTable and mirrors them on the shared map
 * engine as markers, paths, cell and beacon circles, attachment icons and geofence areas. Tree
 * events (checkNode, uncheckNode, selectNode) feed ModuleTableModel; a Table.Load event triggers
 * drawOnMap, and a single-row selection fires Table.Select, which redraws the per-row overlays and
 * broadcasts the selection to every panel module. Every map object lives in the mapOverlays set
 * under string keys such as "Marker.n" or "Path.n", so objects can be replaced, removed by regular
 * expression, or hidden as a group when another panel is selected. Deletion and SIM location run
 * in Swing workers, live tracking relies on the notifier or a polling timer, and a PanTimer
 * animates map centring.
 */
package com.fenrerix.trackgw.table;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.jsonrpc.ClassMapper;
import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.client.NotifierHandler.NotifierListener;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TMapBeacon;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.Base64;
import com.fenrerix.trackgw.ModuleMarkerRenderer;
import com.fenrerix.trackgw.ModuleMarkerRenderer.ModuleMarkerInfo;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.NamedEventListener;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.annotations.AnnotationManager;
import com.fenrerix.trackgw.annotations.IndoorBeacon;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeAnnotation;
import com.fenrerix.trackgw.arbo.ArboNodeModule;
import com.fenrerix.trackgw.attachments.AttachmentViewer;
import com.fenrerix.trackgw.export.JsonArchiveImportExport;
import com.fenrerix.trackgw.map.MapCircle;
import com.fenrerix.trackgw.map.MapEngine;
import com.fenrerix.trackgw.map.MapEngine.AddressResolutionHandler;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapMarkerRenderer;
import com.fenrerix.trackgw.map.MapObjectSet;
import com.fenrerix.trackgw.map.MapPolyline;
import com.fenrerix.trackgw.map.engines.MarkerNameRenderer;
import com.fenrerix.trackgw.map.engines.MarkerNameRenderer.MarkerNameDesc;
import com.fenrerix.trackgw.map.engines.SmallMarkerRenderer;
import com.fenrerix.trackgw.map.tools.StreetView;
import com.fenrerix.trackgw.media.MediaPanel;
import com.fenrerix.trackgw.media.MediaPanel.MediaPanelListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.View;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

import proguard.annotation.Keep;
import com.fenrerix.neotrack.dto.TGeofence;
import com.fenrerix.trackgw.Geofence;
import com.fenrerix.trackgw.arbo.Arbo;
import java.util.HashMap;
import javax.swing.table.TableCellRenderer;
import java.text.SimpleDateFormat;
import javax.swing.table.TableColumn;
import com.fenrerix.trackgw.ColorIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.table.TableCellEditor;
import com.fenrerix.trackgw.simcard.SimLocator;

/**
 * Singleton panel reached through getInstance; besides being the map view, it listens to the
 * notifier, the map's click events, the media panel, its own tracking timer, keys, delete-worker
 * progress and table selection.
 */
public class ModuleTable extends JPanel implements NotifierListener,
		NamedEventListener, PanelModule, AddressResolutionHandler,
		MediaPanelListener, ActionListener, KeyListener,
		PropertyChangeListener, ListSelectionListener {
	private static final long serialVersionUID = 1L;
	JTable table;
	private static ModuleTable instance;

	JPanel top;
	JScrollPane main;
	/**
	 * Selection model shared with the JTable; this panel listens to it, so every selection change
	 * reaches valueChanged.
	 */
	ListSelectionModel smodel;
	/**
	 * Last single selected view row; valueChanged uses it to avoid firing Table.Select again for
	 * the same row, and -1 means nothing was selected yet.
	 */
	int lastSelection = -1;
	int filter;
	ModuleTableModel model;
	private JScrollPane pane;

	/**
	 * Holds every map object this panel draws, keyed by name; selectPanel shows or hides the whole
	 * set, and the pattern-based removeAll calls rely on the key prefixes built by setMarker and
	 * the drawing methods.
	 */
	MapObjectSet mapOverlays = new MapObjectSet();
	protected int fullWebStop = 0;
	/**
	 * Polling timer created by startTracking only when the notifier is disconnected; null
	 * otherwise.
	 */
	protected Timer trackTimer = null;
	/**
	 * Shared animation timer; drawOnMap and updateMap drive it through pan, and stopTracking stops
	 * it.
	 */
	protected PanTimer panTimer = new PanTimer(this);
	private boolean isTracking = false;
	private boolean isStopDuration = false;

	boolean mapCentered = true;
	/**
	 * Decides which cell-tower positions updatePath accepts; setBts redraws the paths when it
	 * changes.
	 */
	private BtsMode Bts = BtsMode.BTS_NONE;
	JProgressBar progressBar;
	ModuleTableToolbar toolbar;
	static ResourceBundle bundle = ResourceBundle
			.getBundle("com.fenrerix.trackgw.lang.default");

	final static String pointMessage = bundle
			.getString("ModuleTableToolbar.quotaAlert");

	/**
	 * Path drawing modes read by updatePath: oriented path, points only, halt markers only, or
	 * straight segments without orientation.
	 */
	final int PATH_MODE = 0;
	final int POINT_MODE = 1;
	final int STOP_MODE = 2;
	final int STRAIGHT_MODE = 3;
	public int pathmode = PATH_MODE;

	AreaList areas;

	/**
	 * Icon base names indexed by the row action code in updateMap; the last two entries receive
	 * the codes outside the direct range, so new names must go before them.
	 */
	String actnames[] = { "swon", "accel", "halte", "peri", "reveil", "swoff",
			"batt", "io", "conf", "pulse", "voice", "acalert", "acevent",
			"bluetooth", "icsCellEnter", "acorient", "acsound", "acsoundstill",
			"acsoundoff", "acstart", "jolly", "unknow" };

	/**
	 * Built from actnames in the constructor, one icon per name; it is static, so each
	 * construction rebuilds it.
	 */
	private static ImageIcon ActionIcons[];

	/**
	 * Cut-off date, filled lazily by processStopTime from getMinimumDate.
	 */
	private Date minDate = null;

	/**
	 * Upper bound on the number of points updatePath draws per path.
	 */
	public int maxpt = 200;

	/***
	 * Initialisation des composantes de l'interface graphique
	 */
	public ModuleTable() {
		setLayout(new BorderLayout());
		// Delays are set on the shared tooltip manager, so they apply to every component in the
		// application, not only this table.
		ToolTipManager m = ToolTipManager.sharedInstance();
		m.setInitialDelay(500);
		m.setDismissDelay(6000);
		areas = new AreaList(this);
		// The annotation manager is bound to the map returned by getMap at construction time.
		annotations = new AnnotationManager(getMap());

		smodel = new DefaultListSelectionModel();
		smodel.addListSelectionListener(this);
		smodel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// The table starts with no data model and an empty column model; ModuleTableModel receives
		// both, and automatic column creation is off so columns come only from that model.
		table = new JTable(null, null, smodel);
		DefaultTableColumnModel tm = new DefaultTableColumnModel();
		table.setColumnModel(tm);
		// Base row height of 24 pixels scaled by the look-and-feel factor; updateRowHeights only
		// grows rows above this value.
		table.setRowHeight((int) (24 * MyLAF.fscale));
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setShowGrid(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setAutoCreateColumnsFromModel(false);
		table.addKeyListener(this);

		model = new ModuleTableModel(table, tm, this, this);

		top = new JPanel(new BorderLayout());
		pane = new JScrollPane(table);
		pane.addKeyListener(this);

		// Renderers are picked by the class a column reports: Color, Reason, BleScan, CellImageMap
		// and MilestoneButton get dedicated renderers, every other class falls back to
		// CellObjectRenderer.
		table.setDefaultRenderer(Object.class, new CellObjectRenderer(this));
		table.setDefaultRenderer(Color.class, new ColorCellRenderer(this));
		table.setDefaultRenderer(ReasonRenderer.Reason.class,
				new ReasonRenderer());
		table.setDefaultRenderer(BleScanRenderer.BleScan.class,
				new BleScanRenderer());
		table.setDefaultRenderer(CellImageMap.class,
				new CellImageMapRenderer(this));
		table.setDefaultRenderer(MilestoneButton.class,
				new MilestoneCellRenderer(this));
		table.setDefaultEditor(MilestoneButton.class,
				new MilestoneCellEditor(this));
		// A double-click opens the row's attachments only when exactly one row is selected; the
		// view index is converted to a model index because the table can be sorted or filtered.
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2
						&& table.getSelectedRowCount() == 1) {
					displayAttachment(model.getRowInfo(table
							.convertRowIndexToModel(table.getSelectedRow())));
				}
			}
		});
		pane.setBorder(null);
		top.add(setupToolBar(), BorderLayout.NORTH);
		top.add(pane, BorderLayout.CENTER);
		mediaPanel = new MediaPanel();
		mediaPanel.setListener(this);
		// Passing false adds the table panel to this container, which is what makes the table
		// visible at start.
		displaySoundPane(false);
		TrackGW.Request.getNotifier().addListener(this);
		// One icon per action name; a null name would leave a null slot in the array.
		ActionIcons = new ImageIcon[actnames.length];
		for (int i = 0; i < actnames.length; i++) {
			if (actnames[i] != null)
				ActionIcons[i] = ImageLoader.createImageIcon(actnames[i] + ".png");
			else
				ActionIcons[i] = null;
		}
	}

	public ModuleTableModel getModel() {
		return model;
	}

	/**
	 * Reads Attachment.Count from the frame data, then Attachment.i.Type and Attachment.i.Content
	 * for i from 1 to that count, and shows them in one modal dialog. Rows without a frame, a
	 * missing count (parsed as 0) or a viewer that returns no view produce no dialog.
	 */
	protected void displayAttachment(RowInfo r) {
		TDataFrame f = r.getFrame();
		if (f == null)
			return;
		int n = Utilities.parseInt(f.data.get("Attachment.Count"), 0);
		AttachmentViewer att = new AttachmentViewer();
		for (int i = 1; i <= n; i++) {
			String type = f.data.get("Attachment." + i + ".Type");
			String val = f.data.get("Attachment." + i + ".Content");
			// Whitespace, line breaks included, is stripped before the content is Base64-decoded.
			val = val.replaceAll("[\\s]", "");
			byte[] content = Base64.decode(val);
			att.addAttachement(type, content);
		}
		JPanel ret = att.getView();
		if (ret == null)
			return;

		JOptionPane.showMessageDialog(null, ret, "Attachements",
				JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Creates the panel on first use; if the constructor throws, the trace is printed and null is
	 * returned, so the next call tries again.
	 */
	public static ModuleTable getInstance() {
		if (instance == null) {
			try {
				instance = new ModuleTable();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return instance;
	}

	/**
	 * Drops the reference so the next getInstance builds a new panel.
	 */
	public static void deleteInstance() {
		instance = null;
	}

	public JTable getTable() {
		return table;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void checkNode(ArboNode node) {
		// Tools and filter are reset on every check. Node types 1, 7 and 8 are added to the table
		// model; a type 2 node under a type 1 parent shows the area whose index is the node id
		// parsed as an integer.
		resetTools();
		if (node.type == 1
				|| node.type == 7
				|| node.type == 8) {
			model.addModule(node);
		} else {
			ArboNode parent = (ArboNode) node.getParent();
			if (node.type == 2 && parent != null
					&& parent.type == 1) {
				areas.getByIds(Integer.parseInt(node.id), parent.id).show();
			}
		}
	}

	@Override
	public void uncheckNode(ArboNode node) {
		// Mirror of checkNode: removes the module from the model and cancels the toolbar calendar,
		// or hides the matching area.
		resetTools();
		if (node.type == 1
				|| node.type == 7
				|| node.type == 8) {
			model.removeModule(node);
			toolbar.cancelCalendar();
		} else {
			ArboNode parent = (ArboNode) node.getParent();
			if (node.type == 2 && parent != null
					&& parent.type == 1) {
				areas.getByIds(Integer.parseInt(node.id), parent.id).hide();
			}
		}
	}

	/**
	 * annotGrp is the group whose annotations are shown, annotMi the module positions used as
	 * hotspots, and annotShowMi whether this panel is the selected one; hotspots are only passed
	 * to the annotation manager while it is.
	 */
	ArboNode annotGrp;
	Vector<ModuleInfo> annotMi;
	boolean annotShowMi;

	@Override
	public void selectNode(ArboNode node) {
		// A type 6 node focuses its annotation; the group is the node itself for type 0, else its
		// parent. selectedNode keeps the item for the toolbar and for archive import and export,
		// and becomes null when the selection is cleared.
		toolbar.stopZoomOnClick();
		if (node != null) {
			if (node.type == 6) {
				ArboNodeAnnotation nodeA = (ArboNodeAnnotation) node;
				annotations.focus(nodeA.getAnnotation());
			}
			ArboNode nodeGroup = (node.type == 0) ? node
					: (ArboNode) node.getParent();
			updateSelectedGroup(nodeGroup);
		} else
			updateSelectedGroup(null);
		selectedNode = (node == null) ? null : node.item;
		toolbar.handleSelection(selectedNode);
	}

	/**
	 * updateSelectedGroup and updateHotspots redisplay annotations with the same rule: hotspots
	 * only while this panel is selected.
	 */
	private void updateSelectedGroup(ArboNode node) {
		annotGrp = node;
		annotations.show(annotGrp, annotShowMi ? annotMi : null);
	}

	private void updateHotspots(Vector<ModuleInfo> mis) {
		annotMi = mis;
		annotations.show(annotGrp, annotShowMi ? annotMi : null);
	}

	@Override
	public void selectPanel(PanelModule npanel) {
		// Switching to another panel hides this panel's overlays without deleting them, so
		// switching back shows them again as they were.
		annotShowMi = (npanel == this);
		if (npanel == this)
			mapOverlays.show(getMap());
		else
			mapOverlays.hide();
		annotations.show(annotGrp, annotShowMi ? annotMi : null);
	}

	public void setExtendedView(boolean extendedView) {
		model.setExtendedView(extendedView);
	}

	public ModuleTableModel getTableModel() {
		return (ModuleTableModel) table.getModel();
	}

	@Keep
	public static ModuleInfo getModuleInfo(ArboNode node) {
		return new ModuleInfo(node, null);
	}

	@Keep
	public static ModuleInfo getModuleConfig(ArboNode node) {
		return new ModuleInfo(node, null);
	}

	public static MapEngine getMap() {
		return TrackGW.Action.getMap();
	}

	public void switchMap() {
		TrackGW.Action.setMap((char) 0);
	}

	/***
	 * Ajout de la barre d'outils
	 */
	private Component setupToolBar() {
		toolbar = new ModuleTableToolbar(this);
		return toolbar;
	}

	/***
	 * Arret du tracking de module en temps reel
	 */
	public void stopTracking() {
		// The null checks let this run before the toolbar exists and when no polling timer was
		// started; it also stops the pan animation.
		isTracking = false;
		if (toolbar != null)
			toolbar.updateTracking();
		panTimer.stop();
		if (trackTimer != null) {
			trackTimer.stop();
			trackTimer = null;
		}
	}

	public boolean isFiltered() {
		return model.isFiltered();
	}

	public ArboNodeModule getSelectedModule() {
		// Returns the tree node only when exactly one module is shown; getModuleInfo is 1-based,
		// so index 1 is the first module.
		if (model.getModuleCount() != 1)
			return null;
		ModuleInfo mi = model.getModuleInfo(1);
		return (ArboNodeModule) mi.node;
	}

	public void enableButton() {
		int nb = model.getModuleCount();
		toolbar.enableButton(nb, model.hasFilterTime());
	}

	public void updatePie() {
		// With one module and a positive points limit, the pie shows nbPoint divided by the limit,
		// e.g. 150 points against 200 gives 0.75; the point count label shows whenever one module
		// is displayed, and any other count clears it and hides the pie.
		if (model.getModuleCount() == 1) {
			int ls = getPointsLimit();
			toolbar.getPie().setVisible(ls > 0);
			ModuleInfo mi = model.modinfos.elementAt(0);

			if (ls > 0) {
				double p = (double) (mi.nbPoint) / ls;
				toolbar.getPie().setRatio(p);
			}
			toolbar.getNbPoint().setText(mi.nbPoint + "");
		} else {
			toolbar.getNbPoint().setText("");
			toolbar.getPie().setVisible(false);
		}
		toolbar.revalidate();
	}

	/**
	 * Get maximum frame allowed for a module in recorded mode
	 * 
	 * @return int number of maximum frame allowed
	 */
	private int getPointsLimit() {
		// Falls back to 0 when the server does not report pointsLimit, which hides the pie and
		// disables the over-quota alert.
		return TrackGW.Request.ServerInfo.getInteger("pointsLimit", 0);
	}

	private void setMarker(String type, int id, double lat, double lon,
			Object desc, MapMarkerRenderer ir) {
		// Keys are type.id: an existing marker is moved and gets the new description, otherwise a
		// marker is created with the given renderer, which is only used at creation.
		String key = type + "." + id;
		MapMarker mrk = (MapMarker) mapOverlays.get(key);
		if (mrk != null) {
			mrk.move(lat, lon, desc);
		} else {
			mapOverlays.put(key, getMap().addMarker(id, lat, lon, desc, false,
					ir));
		}
	}

	private void removeMarker(String type, int id) {
		String key = type + "." + id;
		mapOverlays.remove(key);
	}

	private void removeAllMarkers() {
		// The patterns are regular expressions on keys; Mark(.*) also matches Marker keys, so
		// module markers go too, while Path, Cell, Area and Simpos entries stay.
		mapOverlays.removeAll("Marker(.*)");
		mapOverlays.removeAll("StopMarker(.*)");
		mapOverlays.removeAll("PosMarker(.*)");
		mapOverlays.removeAll("Mark(.*)");
		mapOverlays.removeAll("Attachment(.*)");
	}

	/**
	 * Matches existing areas to configured slots 1..Geo.Count by their index. Matched areas are
	 * re-shown only if their node is checked. New slots are created only when Geo.Def is
	 * non-empty, and areas left unmatched are removed.
	 */
	public void updateAreas(ModuleInfo mi) {
		Vector<Area> ara = areas.getByModule(mi.node);
		int count = mi.config.getInteger("Geo.Count");
		int c;
		// Example: Geo.Count 2 with existing areas 1 and 3 keeps area 1, creates area 2 if
		// Geo.Def.2 is non-empty, and removes area 3 as unmatched.
		for (int i = 1; i <= count; i++) {
			Area a = null;
			// If several areas share an index the last one wins; the others stay in ara and are
			// removed by the cleanup loop.
			for (Area tmp : ara) {
				c = tmp.index;
				if (c == i)
					a = tmp;
			}
			if (a != null) {
				// Removing the match from ara leaves only unmatched areas for the cleanup loop
				// below.
				ara.remove(a);
				if (a.treeNode.selected)
					a.show();
			} else {
				String gspec = mi.config.getString("Geo.Def." + i);
				if (gspec.length() > 0) {
					String gname = mi.config.getString("Geo.Name." + i);
					areas.add(new Area(this, mi.node, i, gspec, gname));
				}
			}
		}
		for (Area f : ara) {
			areas.remove(f);
		}

	}

	public void workAmount(double amount) {
		toolbar.workAmount(amount);
	}

	/***
	 * Retourne l'etat du suivi en temps reel
	 * 
	 * @return vrai si suivi en cour
	 */
	public boolean isTracking() {
		return isTracking;
	}

	/**
	 * Demarre le tracking de module
	 * */
	public void startTracking() {
		// The flag is set even when the notifier is connected; then no timer starts and updates
		// arrive through notificationServiceEvent instead.
		isTracking = true;
		if (!TrackGW.Request.getNotifier().isConnected()) {
			// Poll period is the first module's FixPeriod in seconds, default 30, i.e. 30000 ms
			// between table refreshes.
			int fp = model.getModuleInfo(1).config.getInteger("FixPeriod", 30);
			trackTimer = new Timer(fp * 1000, this);
			trackTimer.setActionCommand("track_timer");
			trackTimer.start();
			toolbar.updateTracking();
		}
	}

	public void addToLayer(Component c) {
		// Used for the delete progress bar, which sits on the popup layer above the panel.
		TrackGW.Action.addToLayer(this, c, JLayeredPane.POPUP_LAYER);
	}

	public void removeFromLayer(Component c) {
		TrackGW.Action.removeFromLayer(c);
	}

	@Override
	public Icon getIcon() {
		return ImageLoader.createImageIcon("globe.png");
	}

	public void setMap(char mapType) {
		TrackGW.Action.setMap(mapType);
	}

	@Override
	public double getViewRatio() {
		return 0.75;
	}

	@Override
	public String getTitle() {
		return "Map";
	}

	@Override
	public int getViewType() {
		return 1;
	}

	AnnotationManager annotations;
	private TItem selectedNode;
	MediaPanel mediaPanel;
	private JSplitPane audioSp;
	private boolean trackSound;
	private boolean mediaCursorHold;

	@Override
	public void updateNode(ArboNode node) {
		// A renamed annotation node copies its name into the annotation before the marker is
		// redrawn; a change to the displayed group redisplays that group.
		if (node.type == 6) {
			ArboNodeAnnotation nodeA = (ArboNodeAnnotation) node;
			nodeA.annot.name = nodeA.name;
			annotations.updateAnnotationMarker(nodeA.annot);
		}
		if (node == annotGrp)
			updateSelectedGroup(node);
	}

	@Override
	public void handleAddress(String address) {
		if (toolbar != null)
			toolbar.setAddress(address);
	}

	public void resetTools() {
		// Clears the row filter, the toolbar tools and the saved column choice together; every
		// tree check or uncheck calls this.
		model.setFilter(null);
		if (toolbar != null)
			toolbar.resetTools();
		model.saveColumns(null);
	}

	public void setFilter(RowFilter<TableModel, Integer> filter) {
		// Stops tracking first. A non-null filter draws one mark per visible row through
		// updateMap; null restores the normal view through drawOnMap.
		stopTracking();
		model.setFilter(filter);
		if (filter != null) {
			updateMap();
		} else {
			drawOnMap();
		}
	}

	public void upload() {
		// Imports a chosen file into the first module in the table: .geo files go as raw bytes to
		// importEncryptedFrames, any other file is parsed as a JSON array of frames and sent to
		// importFrames. Errors are printed, and the table is reloaded once a file was chosen,
		// whether the import worked or not.
		JFileChooser d = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"GeoPisteur's files, NeoTrack files", "geo", "ntg");
		d.setFileFilter(filter);
		if (d.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) { // true if the user selected
			FileInputStream in = null;
			try {
				File f = d.getSelectedFile();
				int len = (int) f.length();
				ModuleInfo mi = model.modinfos.elementAt(0);
				in = new FileInputStream(f);
				if (f.getName().endsWith(".geo")) {
					byte[] all = new byte[len];
					in.read(all);
					in.close();
					TrackGW.Request.Service.importEncryptedFrames(mi.mid, all);
				} else {
					JSONParser parser = new JSONParser();
					JSONArray ln = (JSONArray) parser
							.parse(new InputStreamReader(in));
					in.close();
					ClassMapper cm = new ClassMapper(new String[] {
							"com.fenrerix.neotrack.dto" });
					// The generic type of FrameListHolder.af tells JsonRpcSerdes to build a
					// TDataFrame array, with ClassMapper resolving DTO classes from the dto
					// package.
					Field f2 = FrameListHolder.class.getField("af");
					TDataFrame tf[] = (TDataFrame[]) JsonRpcSerdes
							.deserializeType(f2.getGenericType(), ln, cm);
					TrackGW.Request.Service.importFrames(mi.mid, tf);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (Exception e) {
					}
			}
			model.asyncUpdateTable(true);
		}

	}

	public void download() {
	}

	public RowInfo getFocusedRow() {
		// Falls back to the first view row when nothing is selected and returns null only for an
		// empty table; the view index is mapped to the model before lookup.
		int srow = table.getSelectedRow();
		int rcount = table.getRowCount();
		if (srow == -1) {
			if (rcount == 0)
				return null;
			srow = 0;
		}
		srow = table.convertRowIndexToModel(srow);
		return model.getRowInfo(srow);
	}

	public ModuleInfo getFocusedModule() {
		// RowInfo.id is the 1-based module index used by getModuleInfo; an id of 0 or less yields
		// null.
		RowInfo ri = getFocusedRow();
		if (ri != null && ri.id > 0)
			return model.getModuleInfo(ri.id);
		return null;
	}

	public void doDelete(boolean forceDelete) {
		// Runs only with exactly one module and a non-empty table, and picks a mode from the
		// selection: 1 sends the ids of several selected rows, or of every visible row of a
		// filtered table; 4 deletes the filter's time range; 2 has no selection and passes no ids;
		// 3 deletes the single selected frame. With forceDelete true every prompt is skipped and
		// the worker receives true as its undelete flag.
		stopTracking();
		String msg = "";
		if (table.getRowCount() <= 0 || model.getModuleCount() != 1)
			return;
		Vector<String> tids = new Vector<String>();
		String tid = "";
		int mode = 0;
		Date[] filterTime = null;
		ModuleInfo mi = model.modinfos.elementAt(0);
		String mid = mi.mid;
		Date[] trange = new Date[2]; // for audio delete

		if (table.getSelectedRowCount() > 1) // many frames display
		{
			int[] nsel = table.getSelectedRows();
			Date d1 = null, d2 = null;
			// d1 and d2 end as the earliest and latest dates among the selected rows, whatever
			// their order in the view.
			for (int i = 0; i < nsel.length; i++) {
				int srow = table.convertRowIndexToModel(nsel[i]);
				RowInfo ri = model.getRowInfo(srow);
				if (d1 == null || d1.after(ri.date))
					d1 = ri.date;
				if (d2 == null || d2.before(ri.date))
					d2 = ri.date;
				tids.add(ri.tid);
				mode = 1;
			}
			trange[0] = d1;
			trange[1] = d2;

		} else // one or zero record select
		{
			if (model.isFiltered() && table.getSelectedRow() == -1) {
				// Listing every visible id is used when the server version is below 925, when no
				// time filter is set, or when a row filter is active; otherwise the time range is
				// sent as mode 4.
				if (TrackGW.Request.ServerVersion < 925
						|| !model.hasFilterTime() || model.hasRowFilter()) {
					Date d1 = null;
					Date d2 = null;
					for (int i = 0; i < table.getRowCount(); i++) {
						int srow = table.convertRowIndexToModel(i);
						RowInfo ri = model.getRowInfo(srow);
						tids.add(ri.tid);
						mode = 1;
						if (d1 == null || d1.after(ri.date))
							d1 = ri.date;
						if (d2 == null || d2.before(ri.date))
							d2 = ri.date;
					}
					trange[0] = d1;
					trange[1] = d2;
				} else {
					filterTime = model.getFilterTime();
					trange[0] = filterTime[0];
					trange[1] = filterTime[1];
					mode = 4;
				}
			} else {
				// Unfiltered with nothing selected gives mode 2, which needs a second confirmation
				// below.
				if (table.getSelectedRow() == -1) {
					mode = 2;
				}
				if (table.getSelectedRowCount() == 1) {
					int srow = table.getSelectedRow();
					srow = table.convertRowIndexToModel(srow);
					RowInfo ri = model.getRowInfo(srow);
					tid = ri.tid;
					trange[0] = ri.date;
					trange[1] = ri.date;
					mode = 3;
				}
			}
		}
		switch (mode) {
		case 1:
			msg = bundle.getString("ModuleTableToolbar.delRecordsAlert");
			break;
		case 2:
			msg = bundle.getString("ModuleTableToolbar.delSelRecordAlert");
			break;
		case 3:
			msg = bundle.getString("ModuleTableToolbar.delRecordAlert");
			break;
		case 4:
			msg = bundle.getString("ModuleTableToolbar.delRecordsAlert");
			break;
		default:
			break;
		}

		if (!forceDelete) {
			if (!TrackGW.Action.Confirm("Demo Locator", msg))
				return;
		}

		if (!forceDelete && mode == 2) {
			if (!TrackGW.Action
					.Confirm(
							"Demo Locator",
							bundle.getString("ModuleTableToolbar.delSelRecordAlertConfirm")))
				return;
		}

		// ask audio delete if needed
		boolean audioDelete = false;
		// The audio question only appears if the media panel has frames in trange, and the sound
		// pane is opened first; -1 cancels the whole delete and 1 also deletes the audio.
		if (!forceDelete && (mediaPanel.hasFrames(trange, true))) {
			displaySoundPane(true);
			int btn = TrackGW.Action.ConfirmCancel("Demo Locator",
					bundle.getString("ModuleTableToolbar.delAudioAlso"));
			if (btn == -1) // cancel
				return;
			audioDelete = (btn == 1);
		}
		// delete in a background task, progress shown in a bar
		progressBar = new JProgressBar(0, 100);
		progressBar.setIndeterminate(false);
		progressBar.setBounds((this.getWidth() - 100) / 2,
				(this.getHeight() - 16) / 2, 100, 16);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		addToLayer(progressBar);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		DeleteTrame task = new DeleteTrame(this, forceDelete, tid, mid, tids,
				mode, filterTime, audioDelete, trange);
		task.addPropertyChangeListener(this);
		task.execute();
	}

	@Override
	public void valueChanged(ListSelectionEvent evt) {
		// Multi-row or empty selections return early and leave lastSelection unchanged, so
		// reselecting that same row later fires nothing.
		if (table.getSelectedRowCount() != 1)
			return;
		int selected;
		if ((selected = table.getSelectedRow()) >= 0) {
			if (lastSelection != selected) {
				handleEvent("Table.Select", new Object[] { new Integer(selected) });
			}
		}
		lastSelection = selected;
	}

	public void drawOnMap() {
		// Rebuilds all overlays by module count: with none it clears areas, tracking, address and
		// street view and announces an empty selection; with one it marks model row 0, draws its
		// cell range, indoor fix, path, attachments and areas and pans to the module; with several
		// it marks each module at its stored position and fits or centres the map on them.
		mapOverlays.clear();
		TrackGW.Action.showMyLocation(null);
		int rowCount = model.getModuleCount();
		toolbar.enableButton(rowCount, model.hasFilterTime());
		RowInfo rinfo;
		ModuleInfo minfo;
		// Bounds start at 1000 and -1000, outside any latitude or longitude, so the first
		// positioned module sets both corners.
		double mlat1 = 1000.0;
		double mlon1 = 1000.0;
		double mlat2 = -1000.0;
		double mlon2 = -1000.0;
		boolean atOne = false;
		mapOverlays.put("Me", TrackGW.Action.showMyLocation(getMap()));
		switch (rowCount) {
		case 0:
			areas.clear();
			stopTracking();
			toolbar.setAddress("");
			fireTableSelect(null, null);
			StreetView.instance
					.updateLocation(null, 0.0, 0.0, 0.0);
			break;
		case 1: // Draw an arrow at position and get info on it
			if (model.getRowCount() > 0) {
				rinfo = model.getRowInfo(0);
				rinfo.resolve(false);
				minfo = model.getModuleInfo(rinfo.id);
				// The over-quota alert is shown on each redraw while the module exceeds the server
				// limit.
				if (getPointsLimit() > 0 && minfo.nbPoint > getPointsLimit())
					TrackGW.Action.Alert("Demo Locator", pointMessage);
				showIndoor(rinfo);
				setMarker("Marker", rinfo.id, rinfo.loc.lat, rinfo.loc.lon,
						minfo.getModuleMarkerInfo(), moduleMarkerRender);
				StreetView.instance.updateLocation(minfo.mid, rinfo.loc.lat,
						rinfo.loc.lon, rinfo.hdg);
				// Orange circle when tacount is zero or less and locType is not 'L', cyan
				// otherwise.
				if (rinfo.loc.precision != 0)
					mapOverlays.put(
							"Cellrange",
							getMap().addCircle(rinfo.loc.lat, rinfo.loc.lon,
									rinfo.loc.precision,
									(rinfo.loc.tacount <= 0 && rinfo.locType != 'L') ? "#FF8000"
											: "#00FFFF", "#FF0000", 1));
				updatePath();
				showAttachmentLocs();
				if (toolbar != null) {
					toolbar.setAddress(rinfo.loc.address);
				}
				if (minfo.lat != 0.0 || minfo.lon != 0.0) {
					getMap().getAddress(minfo.lat, minfo.lon, this);

					// Speed is only used while tracking and is zeroed unless SysAction is 1 or 19;
					// a zero speed makes pan centre at once instead of animating.
					double speed = (isTracking()) ? minfo.state
							.getDouble("GpsSpeed") : 0.0;
					speed = speed / 422280.0;
					int action = minfo.state.getInteger("SysAction");
					if (speed > 0 && action != 1 && action != 19)
						speed = 0;
					panTimer.pan(minfo.lat, minfo.lon, speed);
				}
				updateAreas(minfo);
				fireTableSelect(minfo, rinfo);
			}
			break;
		default:
			// Mark every module and fit the map on them
			areas.clear();
			StreetView.instance.updateLocation(null, 0.0, 0.0, 0.0);
			for (int i = 0; i < rowCount; i++) {
				rinfo = model.getRowInfo(i);
				if (rinfo != null) {
					rinfo.resolve(false);
					minfo = model.getModuleInfo(rinfo.id);
					if (minfo.lat != 0.0 || minfo.lon != 0.0) {
						setMarker("Marker", rinfo.id, minfo.lat, minfo.lon,
								minfo.getModuleMarkerInfo(), moduleMarkerRender);
						if (mlat1 > minfo.lat)
							mlat1 = minfo.lat;
						if (mlon1 > minfo.lon)
							mlon1 = minfo.lon;
						if (mlat2 < minfo.lat)
							mlat2 = minfo.lat;
						if (mlon2 < minfo.lon)
							mlon2 = minfo.lon;
						atOne = true;
					}
				}
			}
			// Centring requires at least one module with a position; while tracking the map is
			// centred on the box midpoint, otherwise fitMap receives the box corners.
			if (mapCentered && atOne) {
				if (isTracking())
					getMap().centerMap((mlat1 + mlat2) / 2, (mlon1 + mlon2) / 2);
				else
					getMap().fitMap(mlat1, mlon1, mlat2, mlon2);
			}
			updatePath();
			showAttachmentLocs();
			RowInfo rowInfo = model.getRowInfo(0);
			if (rowInfo != null) {
				ModuleInfo moduleInfo = model.getModuleInfo(rowInfo.id);
				fireTableSelect(moduleInfo, rowInfo);
			}
			break;

		}
		updatePie();
		// Registers this panel for the map's click events, handled by the click branch of
		// handleEvent.
		getMap().addEventListener(this);
	}

	public void updateRowHeights(JTable table) {
		// Each row's height becomes the larger of the table's default row height and the preferred
		// heights of its wrappable columns' rendered cells, so rows only grow. A model that is not
		// a ModuleTableModel leaves the heights untouched through the ignored ClassCastException.
		try {
			for (int row = 0; row < table.getRowCount(); row++) {
				int rowHeight = table.getRowHeight();
				for (int column = 0; column < table.getColumnCount(); column++) {
					boolean vp = ((ModuleTableModel) table.getModel())
							.isWrappable(column);
					if (vp) {
						Component comp = table.prepareRenderer(
								table.getCellRenderer(row, column), row, column);
						rowHeight = Math.max(rowHeight,
								comp.getPreferredSize().height);
					}

				}
				table.setRowHeight(row, rowHeight);
			}
		} catch (ClassCastException e) {
		}

	}

	/**
	 * Single renderer shared by every module marker.
	 */
	ModuleMarkerRenderer moduleMarkerRender = new ModuleMarkerRenderer();

	@Override
	public void handleEvent(String name, Object[] args) {
		// Handles three event names: Table.Load after the model reloads, Table.Select with a view
		// row in args[0], and click from the map.
		if (name.equals("Table.Load")) {
			// A descending SysTime sort is applied only while no sort keys are set; without a
			// SysTime column the order is left as is.
			int ssort = model.findColumn("SysTime");
			RowSorter<?> rs = table.getRowSorter();
			if (rs.getSortKeys().size() == 0 && ssort >= 0)
				rs.setSortKeys(Arrays.asList(new RowSorter.SortKey(ssort,
						SortOrder.DESCENDING)));
			drawOnMap();
			updateHotspots(model.getModsInfo());
			updateRowHeights(table);
			ArboNodeModule module = getSelectedModule();
			// The media panel gets the module only when exactly one audio-capable module is shown
			// and the server version is at least 948; otherwise it is cleared with null.
			mediaPanel
					.setModule((module != null)
							&& ModuleType.hasAudio(module.item)
							&& TrackGW.Request.ServerVersion >= 948 ? (TModule) (module.item)
							: null);
		}
		/* Display one frame */
		if (name.equals("Table.Select")) {
			int selected = (Integer) args[0];
			boolean closeDetail = (args.length > 1) ? ((Boolean) args[1])
					.booleanValue() : false; // false by default
			int srow = table.convertRowIndexToModel(selected);
			RowInfo rowInfo = model.getRowInfo(srow);
			// resolve(true) fills the row's location first; every overlay below reads rowInfo.loc.
			rowInfo.resolve(true); // update rowinfo latlon
			int rowCount = model.getModuleCount();
			// Removes the CellRange, CellObject, CellBeacon and Cellrange entries of the previous
			// draw, which all match the Cell prefix.
			mapOverlays.removeAll("Cell(.*)");
			// Draw cell range
			if (rowInfo.loc.precision != 0) {
				mapOverlays
						.put("CellRange",
								getMap().addCircle(
										rowInfo.loc.lat,
										rowInfo.loc.lon,
										rowInfo.loc.precision,
										(rowInfo.loc.tacount <= 0 && rowInfo.locType != 'L') ? "#FF8000"
												: "#00FFFF", "#FF0000", 1));
				if (rowInfo.loc.talocs != null) {
					// talocs holds semicolon-separated triples of latitude, longitude and an
					// integer td; each triple with nonzero coordinates and a parsable td becomes a
					// circle of radius 250 + 500 * td, e.g. td 2 gives 1250, keyed by the index
					// after the triple.
					String[] talocs = rowInfo.loc.talocs.split(";");
					int i = 0;
					while (i < talocs.length - 1) {
						double lat = Utilities.parseDouble(talocs[i], 0.0);
						double lon = Utilities
								.parseDouble(talocs[i + 1], 0.0);
						int td = Utilities.parseInt(talocs[i + 2], -1);
						i += 3;
						if (lat != 0.0 && lon != 0.0 && td != -1) {

							MapCircle circle = getMap().addCircle(lat, lon,
									250 + td * 500, "#0000FF", "#FF0000", 1);
							mapOverlays.put("CellObject." + i, circle);
						}
					}
				}
			}
			showIndoor(rowInfo);
			ModuleInfo moduleInfo = model.getModuleInfo(rowInfo.id);
			// Any row other than view row 0 gets its own marker under id 0, and a copy of the
			// module info set to the row position becomes the only hotspot; view row 0 removes
			// that marker.
			if (selected != 0) {
				Vector<ModuleInfo> vinfos = new Vector<ModuleInfo>();
				ModuleInfo ncopy = moduleInfo.getCopy();
				ncopy.lat = rowInfo.loc.lat;
				ncopy.lon = rowInfo.loc.lon;
				vinfos.add(ncopy);
				updateHotspots(vinfos);
				if (rowInfo.loc.lat != 0.0 || rowInfo.loc.lon != 0.0) {
					ModuleMarkerInfo mrk = moduleInfo.getModuleMarkerInfo();
					mrk.speed = (int) rowInfo.speed;
					mrk.action = rowInfo.as;
					// Rows with action 2 or 5 and a positive dtime get a second marker line with
					// the stop duration, e.g. dtime 3700 shows 1h 1m 40s.
					if ((rowInfo.as == 2 || rowInfo.as == 5)
							&& rowInfo.dtime > 0)
						mrk.line2 = String.format(
								bundle.getString("ModuleTable.StoppedFor"),
								getDurationString(rowInfo.dtime));

					setMarker("Marker", 0, rowInfo.loc.lat, rowInfo.loc.lon,
							mrk, moduleMarkerRender);
					StreetView.instance.updateLocation(moduleInfo.mid,
							rowInfo.loc.lat, rowInfo.loc.lon, rowInfo.hdg);
				}
			} else {
				removeMarker("Marker", 0);
			}
			if (toolbar != null) {
				toolbar.setAddress(rowInfo.loc.address);
			}
			if (rowInfo.loc.lat != 0.0 || rowInfo.loc.lon != 0.0) {
				getMap().getAddress(rowInfo.loc.lat, rowInfo.loc.lon, this);
				if (mapCentered)
					getMap().centerMap(rowInfo.loc.lat, rowInfo.loc.lon);
				// The media cursor follows the row date unless the selection came from cursorSet,
				// which raises mediaCursorHold so the two do not drive each other.
				if ((rowInfo.date != null) && !mediaCursorHold)
					mediaPanel.showCursor(rowInfo.date.getTime());
			}
			fireTableSelect(moduleInfo, rowInfo);
		}
		if (name.equals("click")) {
			// Attachment markers carry their RowInfo as description, so clicking one opens its
			// attachments.
			if (args[0] instanceof MapMarker) {
				Object desc = ((MapMarker) args[0]).getDesc();
				if (desc instanceof RowInfo) {
					displayAttachment((RowInfo) desc);
				}
				// Handle non-clickable markers
				if (desc instanceof MarkerNameDesc) {
					MarkerNameDesc mnd = (MarkerNameDesc) desc;
					if (!mnd.clickable)
						args[0] = null;
				}
			}
			// A plain click selects the nearest visible row, measured in squared degrees with
			// longitude scaled by cos(latitude): at 60 degrees a 0.02 degree longitude gap counts
			// as 0.01. The new selection fires Table.Select through valueChanged.
			if (args.length == 2 && args[0] == null) {
				Double loc[] = (Double[]) args[1];
				int nrows = table.getRowCount();
				int rindex = -1;
				double dist = 1e6;
				for (int i = 0; i < nrows; i++) {
					int ind = table.convertRowIndexToModel(i);
					RowInfo ri = model.getRowInfo(ind);
					double x = (ri.loc.lon - loc[1])
							* Math.cos(Math.toRadians(ri.loc.lat));
					double y = (ri.loc.lat - loc[0]);
					double d = x * x + y * y;

					if (d < dist) {
						dist = d;
						rindex = i;
					}
				}
				if (rindex != -1) {
					table.getSelectionModel().setSelectionInterval(rindex,
							rindex);
					table.scrollRectToVisible(table.getCellRect(rindex, 0,
							true));
				}
			}
		}
	}

	static private String getDurationString(int ndtime) {
		// Formats seconds as days, hours, minutes and seconds, omitting zero parts and leaving a
		// trailing space: 90061 gives "1d 1h 1m 1s ", and 0 gives an empty string.
		StringBuffer str = new StringBuffer();

		int days = ndtime / (86400);
		if (days > 0) {
			ndtime -= days * 86400;
			str.append(days);
			str.append("d ");
		}
		int hours = ndtime / 3600;
		if (hours > 0) {
			ndtime -= hours * 3600;
			str.append(hours);
			str.append("h ");
		}
		int minutes = ndtime / 60;
		if (minutes > 0) {
			ndtime -= minutes * 60;
			str.append(minutes);
			str.append("m ");
		}
		int secondes = ndtime;
		if (ndtime > 0) {
			str.append(secondes);
			str.append("s ");
		}
		return str.toString();
	}

	private double[] resolveIndoor(RowInfo ri, boolean info) {
		// Decodes the Base64 beacon info as 8-byte records: byte 0 tx, byte 1 rssi as a signed
		// byte, bytes 2 to 7 a MAC read in reverse as hex. Known beacons go to
		// IndoorBeacon.locate; a fix overwrites the row's latitude, longitude and precision
		// (rounded up), so callers see it in rowInfo.loc. Any exception returns null.
		try {
			if (ri.loc.bcninfo == null || ri.loc.bcninfo.length() <= 0)
				return null;
			byte data[] = Base64.decode(ri.loc.bcninfo);
			// With info true each record and its outcome are printed to standard output.
			if (info)
				System.out.println("---");
			List<IndoorBeacon> blist = new ArrayList<IndoorBeacon>();
			for (int p = 0; p < data.length; p += 8) {
				String mac = Utilities.from_hex_reverse(data, p + 2, 6);
				mac = mac.toUpperCase();
				byte rssi = data[p + 1];
				byte tx = data[p];
				TMapBeacon mbe = annotations.getBeacon(mac);
				// Beacons not known to the annotation manager are skipped and do not count toward
				// the fix.
				if (mbe == null) {
					if (info)
						System.out.println("MAC:" + mac + " RSSI:" + rssi
								+ " : UNKNOWN BEACON");
					continue;
				}
				if (info)
					System.out.println("MAC:" + mac + " RSSI:" + rssi + " Loc:"
							+ mbe.latitude + "," + mbe.longitude + " R:"
							+ IndoorBeacon.rssiToDistance(rssi));
				blist.add(new IndoorBeacon(mbe, rssi, tx));
			}
			double ret[] = IndoorBeacon.locate(blist);

			if (ret != null) {
				ri.loc.lat = ret[0];
				ri.loc.lon = ret[1];
				ri.loc.precision = (int) Math.ceil(ret[2]);
			}
			return ret;
		} catch (Exception e) {
			return null;
		}
	}

	private void showIndoor(RowInfo ri) {
		// Draws the fix as a blue circle and each further triple of the result, from index 3, as a
		// cyan circle; the keys start with Cell, so the next Table.Select clears them.
		double ret[] = resolveIndoor(ri, true);
		if (ret != null) {
			MapCircle mcp = getMap().addCircle(ret[0], ret[1], ret[2],
					"#0000FF", "#8080FF", 1);
			mapOverlays.put("CellBeacon." + ri.id, mcp);
			for (int p = 3; p < ret.length; p += 3) {
				mcp = getMap().addCircle(ret[p], ret[p + 1], ret[p + 2],
						"#00FFFF", "#80FFFF", 1);
				mapOverlays.put("CellBeacon." + ri.id + "." + p, mcp);
			}
		}
	}

	private void fireTableSelect(ModuleInfo mi, RowInfo ri) {
		// Broadcasts to every registered panel module, this one included; null module and row
		// announce that nothing is selected.
		Enumeration<PanelModule> e = TrackGW.Modules.elements();
		while (e.hasMoreElements()) {
			PanelModule mod = e.nextElement();
			mod.tableSelect(mi, ri);
		}
	}

	/**
	 * Path colours cycle by module index, so the fifth module reuses the first colour.
	 */
	static String[] pathColors = { "#0000ff", "#800080", "#808000", "#008080" };

	/**
	 * Point colours in updatePath: yellow by default, green for the two Source values it checks,
	 * red for rows with action 2 or 5, which overrides the source colour.
	 */
	static String defaultPointColor = "#ffff00";
	static String sigfoxPointColor = "#40ff40";
	static String stopPointColor = "#ff0000";

	public void updatePath() {
		// One module gets a single path over its rows (mid null) under Path.0; several modules get
		// one path each, indexed from 0, while getModuleInfo is called 1-based.
		int rowCount = model.getModuleCount();
		if (rowCount == 1)
			updatePath(null, 0, pathColors[0]);
		else
			for (int i = 0; i < rowCount; i++) {
				ModuleInfo moduleInfo = model.getModuleInfo(i + 1);
				updatePath(moduleInfo.mid, i, pathColors[i % pathColors.length]);
			}

	}

	public void showAttachmentLocs() {
		// Places one icon marker per row with a non-empty Attachment.Types across all modules; the
		// running counter nattah gives each marker a distinct Attachment key, and negative half
		// offsets centre the first mapped icon on the position.
		int moduleRowCount = model.getModuleCount();
		int nattah = 1;
		for (int j = 0; j < moduleRowCount; j++) {
			ModuleInfo moduleInfo = model.getModuleInfo(j + 1);
			int rowCount = model.getRowCount(moduleInfo.mid);
			for (int i = 0; i < rowCount; i++) {
				RowInfo ri = model.getRowInfo(moduleInfo.mid, i);
				String attach = ri.fullRow.get("Attachment.Types");
				if (attach != null && attach.length() > 0) {
					CellImageMap.MappedContent mc = CellImageMap.getMapIcons(
							CellImageMap.ImageMapType.ATTACHMENTS, 0, attach, null);
					ImageIcon ii = mc.icons.get(0);
					IconMarkerRenderer ir = new IconMarkerRenderer(ii, ii
							.getIconWidth() / -2, ii.getIconHeight() / -2);
					ir.setBackground(true);
					setMarker("Attachment", nattah++, ri.loc.lat, ri.loc.lon,
							ri, ir);
				}
			}
		}
	}

	public void updatePath(String mid, int moduleIndex, String color) {
		// Rebuilds one module's path; halt and position markers are cleared first, and STOP_MODE
		// then only draws halt markers with no path.
		Vector<MapPolyline.MPoint> path = new Vector<MapPolyline.MPoint>();
		model.getFilterTime();
		int rowCount = model.getRowCount(mid);
		mapOverlays.remove("Path." + moduleIndex);
		showHaltTime(false);
		showPositions(false);
		if (pathmode == STOP_MODE) {
			showHaltTime(true);
			return;
		}
		List<PathElm> pl = new ArrayList<PathElm>();
		ModuleTable.BtsMode bmode = getBts();
		for (int i = 0; i < rowCount; i++) {
			RowInfo rowInfo = model.getRowInfo(mid, i);
			resolveIndoor(rowInfo, false);
			if (rowInfo.loc == null)
				continue;
			boolean ok = false;
			// A row is drawn if its position is nonzero and any rule holds: locType 'P', 0, or 'C'
			// with btsId 0; BTS_CI or BTS_LAC_CI with btsId above 0 or locType 'L'; BTS_LAC_CI
			// with a negative btsId; or beacon info present.
			ok = ok | (rowInfo.locType == 'P' || rowInfo.locType == 0 || (rowInfo.locType == 'C' && rowInfo.loc.btsId == 0));
			ok = ok
					| ((bmode == ModuleTable.BtsMode.BTS_CI || bmode == ModuleTable.BtsMode.BTS_LAC_CI)
							&& (rowInfo.loc.btsId > 0 || rowInfo.locType == 'L'));
			ok = ok
					| (bmode == ModuleTable.BtsMode.BTS_LAC_CI && rowInfo.loc.btsId < 0);
			ok = ok
					| (rowInfo.loc.bcninfo != null && rowInfo.loc.bcninfo
							.length() > 0);
			if ((rowInfo.loc != null && (rowInfo.loc.lat != 0.0 || rowInfo.loc.lon != 0.0))
					&& ok) {
				PathElm pe = new PathElm();
				pe.lat = rowInfo.loc.lat;
				pe.lon = rowInfo.loc.lon;
				pe.angle = rowInfo.hdg;
				// Orientation extent grows with the square of speed, so speed 10 gives 1200;
				// stationary points get -1.
				if (rowInfo.speed > 0)
					pe.extent = rowInfo.speed * rowInfo.speed * 12.0;
				else
					pe.extent = -1;
				pe.time = rowInfo.date;
				pe.color = defaultPointColor;
				String rssrc = rowInfo.fullRow.get("Source");
				if (rssrc != null
						&& (rssrc.equals("Sigfox") || rssrc.equals("Lora"))) {
					pe.color = sigfoxPointColor;
					pe.markRatio = 3;
				}
				if (rowInfo.as == 2 || rowInfo.as == 5) {
					pe.color = stopPointColor;
					pe.markRatio = 3;
				}

				pl.add(pe);
			}
		}
		// Sorted oldest first, then only the first maxpt points remain: 250 candidates with maxpt
		// 200 lose the 50 newest.
		Collections.sort(pl, new Comparator<PathElm>() {
			public int compare(PathElm pe1, PathElm pe2) {
				return pe1.time.compareTo(pe2.time);
			}
		});
		if (maxpt < pl.size())
			pl.subList(maxpt, pl.size()).clear();
		for (PathElm pe : pl) {
			// Straight mode, or a point without heading (-1), is copied into a plain point so it
			// is drawn without orientation.
			if (pathmode == STRAIGHT_MODE || pe.angle == -1) {
				MapPolyline.MPoint mpoint = new MapPolyline.MPoint();
				mpoint.lat = pe.lat;
				mpoint.lon = pe.lon;
				mpoint.color = pe.color;
				mpoint.label = pe.label;
				mpoint.markRatio = pe.markRatio;
				path.add(mpoint);
			} else {
				path.add(pe);
			}
		}

		// Line type 4 is used except in POINT_MODE, which uses 2 and leaves the polyline
		// unoriented.
		int lineType = 4;
		if (pathmode == POINT_MODE)
			lineType = 2;
		MapPolyline poly = null;
		if ((poly = getMap().addPolyline(path
				.toArray(new MapPolyline.MPoint[path.size()]), lineType, color,
				3)) != null)
			if (pathmode != POINT_MODE)
				poly.setOriented(true);

		mapOverlays.put("Path." + moduleIndex, poly);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Tick of the polling timer from startTracking; reloads the table asynchronously, passing
		// true when more than one module is shown.
		String action = e.getActionCommand();
		if (action.equals("track_timer"))
			model.asyncUpdateTable(model.modinfos.size() > 1);
	}

	public void setBts(BtsMode bts) {
		// Paths are redrawn at once under the new cell-position rule.
		Bts = bts;
		updatePath();
	}

	public BtsMode getBts() {
		return Bts;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the worker's progress property is handled; its 0 to 100 value goes straight to the
		// bar.
		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			progressBar.setValue(progress);
		}
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		// Delete deletes with confirmation, only when TrackGW.check("Fd") passes and bit 0 of the
		// user's flags is clear.
		if ((evt.getKeyCode() == KeyEvent.VK_DELETE)
				&& TrackGW.check("Fd")
				&& ((TrackGW.Request.User.flags & 1) == 0)) {
			doDelete(false);
		}

	}

	@Override
	public void keyReleased(KeyEvent evt) {
	}

	@Override
	public void keyTyped(KeyEvent evt) {
	}

	protected void setCellColor(JTable table, JComponent c, boolean selected,
			int row) {
		// Shared by the renderers: selection colour first, then red for rows marked deleted, else
		// stripes by view row parity with odd rows bluish.
		if (selected)
			c.setBackground(SelRows);
		else {
			RowInfo ri = ((ModuleTableModel) table.getModel())
					.getRowInfo(table.convertRowIndexToModel(row));
			if (ri != null && ri.deleted)
				c.setBackground(DelRows);
			else
				c.setBackground((row & 1) == 1 ? OddRows : EvenRows);
		}
	}

	/**
	 * Shared label used only to measure HTML text in getPreferredSize.
	 */
	static final JLabel calcLbl = new JLabel();

	public static Dimension getPreferredSize(String txt, boolean vertical,
			int length) {
		// Measures HTML text through the label's BasicHTML view: with vertical true the width is
		// fixed at length and the height grows with wrapping. The text must start with <html>,
		// since Swing only creates that view for HTML text.
		calcLbl.setText(txt);
		View v = (View) calcLbl.getClientProperty(BasicHTML.propertyKey);
		v.setSize(vertical ? length : 0, vertical ? 0 : length);
		float w = v.getPreferredSpan(View.X_AXIS);
		float h = v.getPreferredSpan(View.Y_AXIS);
		return new Dimension((int) Math.ceil(w), (int) Math.ceil(h));
	}

	Color EvenRows = new Color(0xFF, 0xFF, 0xFF);
	Color OddRows = new Color(0xF0, 0xF0, 0xFF);
	Color SelRows = new Color(0xC0, 0xFF, 0x30);
	Color DelRows = new Color(0xFF, 0x80, 0x80);

	@Override
	public void notificationServiceEvent(String mid, String type, String data[]) {
		// A frame notification for a module currently in the table, while tracking, reloads the
		// table. With tracking sound on, the alarm clip is played to the end first, polling every
		// 10 ms, so the calling thread waits for the clip before the reload.
		if (type.equals("frame") && isTracking()
				&& model.getModuleCount() > 0) {
			Vector<ModuleInfo> minfos = model.getModsInfo();
			boolean ok = false;
			for (int i = 0; i < minfos.size(); i++) {
				ModuleInfo mi = minfos.get(i);
				if (mi.mid.compareTo(mid) == 0) {
					ok = true;
					break;
				}
			}
			if (ok) {
				if (trackSound)
					try {
						Clip clip = AudioSystem.getClip();
						AudioInputStream inputStream = AudioSystem
								.getAudioInputStream(new BufferedInputStream(
										TrackGW.class
												.getResourceAsStream("images/alarm-electro.wav")));
						try {
							clip.open(inputStream);
							clip.start();
							while (!clip.isRunning())
								Thread.sleep(10);
							while (clip.isRunning())
								Thread.sleep(10);
						} finally {
							clip.close();
						}
					} catch (Exception e) {
						e.printStackTrace(System.out);
					}

				model.asyncUpdateTable(model.modinfos.size() > 1);
			}
		}
	}

	/**
	 * Draw on map a marker for every visible row and clean polygon.
	 */
	public void updateMap() {
		int rowCount = model.getModuleCount();
		if (rowCount == 1) {
			mapOverlays.remove("Path.0");
			mapOverlays.removeAll("Cell(.*)");
			removeAllMarkers();
			areas.clear();
			stopTracking();
			RowInfo rinfo = model.getRowInfo(0);
			rinfo.resolve(false);
			ModuleInfo minfo = model.getModuleInfo(rinfo.id);
			if (getPointsLimit() > 0 && minfo.nbPoint > getPointsLimit())
				TrackGW.Action.Alert("Demo Locator", pointMessage);
			for (int i = 0; i < table.getRowCount(); i++) {
				int srow = table.convertRowIndexToModel(i);
				rinfo = model.getRowInfo(srow);
				String label = "";
				// Action codes 0 to 19 index the icon table directly; with 22 names, 255 maps to
				// index 20 and any other code above 19 to index 21.
				int an = rinfo.as & 0xFF;
				if (an < 0)
					an = 12;
				if (an > ActionIcons.length - 3)
					an = (an == 0xFF) ? ActionIcons.length - 2
							: ActionIcons.length - 1;
				Icon icon = ActionIcons[an];
				// Filter type 1 labels each mark with the stop time from processStopTime, type 2
				// with the row's cdate; other types leave the label empty.
				switch (model.getFilterType()) {
				case 1:
					long dtime = processStopTime(rinfo, srow);
					if (dtime > 0)
						label = Utilities.formatTime(dtime);
					break;
				case 2:
					label = Utilities.formatDate(rinfo.cdate);
				default:
					break;
				}
				MarkerNameRenderer ir = new MarkerNameRenderer(icon, icon
						.getIconWidth() / 2, icon.getIconHeight() / 2);
				MarkerNameDesc mnd = new MarkerNameDesc();
				// Marks are not clickable, so a click on one is handled as a map click that
				// selects the nearest row.
				mnd.clickable = false;
				mnd.label = label;

				setMarker("Mark", i, rinfo.loc.lat, rinfo.loc.lon, mnd, ir);
			}

			// Update centered point
			if (toolbar != null) {
				// rinfo now holds the last visible row from the loop, or model row 0 if no row is
				// visible, so the address comes from that row.
				toolbar.setAddress(rinfo.loc.address);
			}
			if (minfo.lat != 0.0 || minfo.lon != 0.0) {
				getMap().getAddress(minfo.lat, minfo.lon, this);
				double speed = (isTracking()) ? minfo.state
						.getDouble("GpsSpeed") : 0.0;
				speed = speed / 422280.0;
				int action = minfo.state.getInteger("SysAction");
				if (speed > 0 && action != 1 && action != 19)
					speed = 0;
				panTimer.pan(minfo.lat, minfo.lon, speed);
			}
			// Update areas
			updateAreas(minfo);
		}
	}

	/**
	 * Display halt time duration on the map
	 * 
	 * @param state
	 */
	public void showHaltTime(boolean state) {
		// Only with one module: every visible row with action 2 gets a small marker labelled with
		// its stop time. False removes them; true with several modules or no rows changes nothing.
		if (table.getRowCount() > 0 && model.getModuleCount() == 1 && state) {
			for (int j = 0; j < table.getRowCount(); j++) {
				String label;
				long dtime;
				int sindex = table.convertRowIndexToModel(j);
				RowInfo rinfo = model.getRowInfo(sindex);
				if (rinfo.as == 2) {
					label = "";
					dtime = processStopTime(rinfo, sindex);
					if (dtime > 0)
						label = Utilities.formatTime(dtime);
					SmallMarkerRenderer ir = new SmallMarkerRenderer(
							new Point(), null);
					setMarker("StopMarker", j, rinfo.loc.lat, rinfo.loc.lon,
							label, ir);
				}
			}
		} else {
			if (!state)
				mapOverlays.removeAll("StopMarker(.*)");
		}
	}

	/**
	 * Display position marker on the map
	 * 
	 * @param state
	 */
	public void showPositions(boolean state) {
		// Same pattern as showHaltTime, marking every visible row whose latitude and longitude are
		// both nonzero.
		if (table.getRowCount() > 0 && model.getModuleCount() == 1 && state) {
			for (int j = 0; j < table.getRowCount(); j++) {
				int sindex = table.convertRowIndexToModel(j);
				RowInfo rinfo = model.getRowInfo(sindex);
				if ((rinfo.loc.lat != 0.0 && rinfo.loc.lon != 0.0)) {
					String label = "";
					SmallMarkerRenderer ir = new SmallMarkerRenderer(
							new Point(), null);
					setMarker("PosMarker", j, rinfo.loc.lat, rinfo.loc.lon,
							label, ir);
				}
			}
		} else {
			if (!state)
				mapOverlays.removeAll("PosMarker(.*)");
		}
	}

	/**
	 * Find stop time at row index
	 * 
	 * @param rinfo
	 * @param row
	 */
	public long processStopTime(RowInfo rinfo, int row) {
		// Walks model rows backward from row - 1 down to row 1 and returns, in milliseconds, the
		// date of the first row with action 1 or 19 minus this row's date. Row 0, rows dated at or
		// before the cut-off, and rows with no such earlier row give 0.
		long dtime = 0;

		if (minDate == null)
			minDate = getMinimumDate();
		if (row > 0) {
			if (!rinfo.date.after(minDate)) {
				return dtime;
			}
			for (int j = row - 1; j > 0; j--) {
				RowInfo tmpRinfo = model.getRowInfo(j);
				if (tmpRinfo.as == 1 || tmpRinfo.as == 19) {
					dtime = tmpRinfo.date.getTime() - rinfo.date.getTime();
					return dtime;
				}
			}
		}
		return dtime;
	}

	/**
	 * Return the minimum date
	 */
	private Date getMinimumDate() {
		// Starts from the current time and overrides year, month and day of week, so the result
		// keeps the current time of day; processStopTime caches it after the first call.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 2008);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

		return calendar.getTime();
	}

	@Override
	public void overrideTableFields(Vector<String> vf,
			Vector<ModuleInfo> infos, boolean forceCrypted,
			boolean showIMEI) {
	}

	@Override
	public boolean isTableBased() {
		return false;
	}

	@Override
	public void tableSelect(ModuleInfo mod, RowInfo rowInfo) {
	}

	public void setMapCentered(boolean state) {
		// Turning centring on recentres at once on model row 0 when one module is shown; PanTimer
		// and Table.Select also read the flag.
		mapCentered = state;
		if (mapCentered && table.getRowCount() > 0
				&& model.getModuleCount() == 1) {
			RowInfo rinfo = model.getRowInfo(0);
			if (rinfo.loc.lat != 0.0 || rinfo.loc.lon != 0.0)
				getMap().centerMap(rinfo.loc.lat, rinfo.loc.lon);
		}

	}

	@Override
	public boolean activeOnly() {
		return false;
	}

	public void showSimPos() {
		// Clears previous Simpos overlays, collects the TModule items of all shown modules and
		// starts a MySimLocator worker that draws into mapOverlays with the Simpos. prefix. The
		// toolbar action stays disabled until the worker finishes; modules that throw are skipped,
		// and an empty result shows an alert instead.
		mapOverlays.removeAll("Simpos(.*)");
		int count = model.getModuleCount();
		if (count < 0)
			return;
		Vector<TModule> tm = new Vector<TModule>();
		for (int i = 0; i < count; i++) {
			try {
				ModuleInfo mi = model.getModuleInfo(i + 1);
				if (mi.node != null && mi.node.item instanceof TModule)
					tm.add((TModule) (mi.node.item));

			} catch (Exception e) {
			}
		}
		if (tm.size() > 0) {
			toolbar.simPosEnabled(false);
			new MySimLocator(this, tm.toArray(new TModule[tm.size()]),
					mapOverlays, "Simpos.").execute();
		} else {
			TrackGW.Action.Alert("NeoTrack GW", bundle
					.getString("ModuleTableToolbar.NoSuitableSim"));
		}
	}

	public void importArchive() {
		JsonArchiveImportExport.importArchive(this, selectedNode);

	}

	public void exportArchive() {
		JsonArchiveImportExport.exportArchive(this, selectedNode);

	}

	public void enableTrackSound(boolean b) {
		trackSound = b;
	}

	@Override
	public void cursorSet(long pos) {
		// Selects the visible row whose date is nearest pos within one hour (3600000 ms);
		// mediaCursorHold is raised around the selection so the resulting Table.Select does not
		// move the media cursor back.
		int nrows = table.getRowCount();
		int rindex = -1;
		long dist = 3600000;
		for (int i = 0; i < nrows; i++) {
			int ind = table.convertRowIndexToModel(i);
			RowInfo ri = model.getRowInfo(ind);
			long d = Math.abs(pos - ri.date.getTime());
			if (d < dist) {
				dist = d;
				rindex = i;
			}
		}
		if (rindex != -1) {
			mediaCursorHold = true;
			table.getSelectionModel().setSelectionInterval(rindex, rindex);
			table.scrollRectToVisible(table.getCellRect(rindex, 0, true));
			mediaCursorHold = false;
		}
	}

	public void displaySoundPane(boolean flag) {
		// True puts the media panel above the table in a vertical split and is ignored if the
		// split already exists; false removes the split and adds the table panel directly.
		if (flag && audioSp != null)
			return;
		if (flag) {
			remove(top);
			audioSp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mediaPanel, top);
			add(audioSp);
		} else {
			if (audioSp != null) {
				remove(audioSp);
				audioSp = null;
			}
			add(top);
		}
		this.revalidate();
		this.repaint();
	}

	/**
	 * Geofence slot of a module: a TGeofence built from the definition and name, an outline from
	 * Geofence, and an optional tree node under parentNode; its polygon is stored in the owner's
	 * overlays under Area plus the index.
	 */
	public static class Area {
		private TGeofence geofence;

		ArboNode parentNode;
		ArboNode treeNode;
		int index;
		private Double[] outline;
		private ModuleTable owner;

		public Area(ModuleTable owner, ArboNode parentNode,
				int index, String definition, String name) {
			this.owner = owner;
			this.geofence = new TGeofence();
			this.parentNode = parentNode;
			this.index = index;
			geofence.name = name;
			geofence.definition = definition;
			geofence.DBtimestamp = new Date();
			// The geofence id is the slot index as text.
			geofence.id = String.valueOf(index);
			geofence.attributes = new HashMap<String, String>();
			this.outline = new Geofence(definition).getOutline();
		}

		public void bindTree() {
			// Creates the tree node once, inserted first under the module node; an area without a
			// parent gets no node.
			if(treeNode == null && parentNode != null) {
				treeNode = ArboNode.createNode(geofence, true, null);
				Arbo.getArbo().model.insertNodeInto(treeNode, parentNode, 0);
			}
		}
		public void unbindTree() {
			if(treeNode != null) {
				Arbo.getArbo().model.removeNodeFromParent(treeNode);
				treeNode = null;
			}
		}
		public void show() {
			owner.mapOverlays.put("Area" + index, ModuleTable.getMap().addPolygon(outline, "#00FF00", "#FF0000", 1));
		}
		public void hide() {
			owner.mapOverlays.remove("Area" + index);
		}
	}

	/**
	 * Areas currently known to the panel; add and remove keep the tree and the map in step with
	 * the list.
	 */
	public static class AreaList {
		private Vector<ModuleTable.Area> elms;

		AreaList(ModuleTable owner) {
			elms = new Vector<ModuleTable.Area>();
		}

		public Vector<ModuleTable.Area> getByModule(ArboNode parent) {
			// Returns a new vector, so updateAreas can remove entries from it while the list
			// itself is unchanged.
			Vector<ModuleTable.Area> gf = new Vector<ModuleTable.Area>();
			for (ModuleTable.Area a : elms) {
				if(a.parentNode != null && a.parentNode.id == parent.id)
					gf.add(a);
			}
			return gf;
		}
		public synchronized void add(ModuleTable.Area elm) {
			// Adding also binds the tree node, marks it selected and shows the polygon.
			elms.add(elm);
			elm.bindTree();
			elm.treeNode.selected = true;
			elm.show();
		}
		public synchronized void remove(ModuleTable.Area elm) {
			if(!elms.contains(elm))
				return;

			elms.remove(elm);
			elm.unbindTree();
			elm.hide();
		}
		public synchronized ModuleTable.Area getByIds(int index, String parentId) {
			for(ModuleTable.Area a : elms) {
				// Matches on index, and on parent id unless the area has no parent; returns null
				// when nothing matches.
				if(a.index == index && (a.parentNode == null || a.parentNode.id == parentId))
					return a;
			}
			return null;
		}

		public synchronized void clear() {
			// Unbinds and hides each area before the list is emptied.
			for (ModuleTable.Area elm : elms) {
				elm.unbindTree();
				elm.hide();
			}
			elms.clear();
		}
	}

	public enum BtsMode {
		BTS_NONE,			/* no bts location displayed */
		BTS_LAC_CI,		/* resolve with LAC and CI */
		BTS_CI				/* resolve with CI only */
	}

	public static class CellImageMapRenderer extends JPanel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		final ModuleTable owner;


		public CellImageMapRenderer(ModuleTable owner) {
			this.owner = owner;
		}


		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		    CellImageMap cmap = (CellImageMap)value;


			owner.setCellColor(table, this, isSelected, row);

			// The same panel is reused for every cell, so its children are removed before the
			// value renders into it.
			removeAll();
			cmap.render(this);
	 		return this;

		}
	}

	public static class CellObjectRenderer extends JPanel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		final ModuleTable owner;
		SimpleDateFormat formatter;

		JLabel label = new JLabel(); 

		public CellObjectRenderer(ModuleTable owner) {
			this.owner = owner;
			setLayout(new BorderLayout());
			add(label, BorderLayout.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Dates use dd/MM/yy HH:mm:ss with a formatter created on first use; other values use
			// toString, and null shows as empty.
			String stringValue = (value == null) ? "" : value.toString();

			if (value instanceof Date) {
				if (formatter == null)
					formatter = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
				stringValue = formatter.format( value);
			}

			owner.setCellColor(table, this, isSelected, row);

	        TableColumn tc = table.getColumnModel().getColumn(column);
	        int tw = tc.getWidth();

	        // Wrappable columns are rendered as HTML wrapped at the column width, and the panel's
	        // preferred size is set from the measured size so updateRowHeights can grow the row.
	        if(((ModuleTableModel)table.getModel()).isWrappable(column)) {
		        String html = "<html>" + stringValue + "</html>";
				Dimension d = ModuleTable.getPreferredSize(html, true, tw);

		        label.setText(html);
		        View v = (View)label.getClientProperty("html");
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

	public static class ColorCellRenderer extends JLabel implements TableCellRenderer {

		private static final long serialVersionUID = 1L;
		private ColorIcon icon = new ColorIcon();
		final ModuleTable owner;

		public ColorCellRenderer(ModuleTable owner) {
			this.owner = owner;
			setIcon(icon);
			// Opaque so the row colour set by setCellColor is painted behind the colour icon.
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.CENTER);
		}


		public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column) {
			icon.setColor((Color)color);
			owner.setCellColor(table, this, isSelected, row);
			return this;
		}
	}

	/**
	 * Background worker for doDelete; the undelete flag turns every service call into its undelete
	 * counterpart, and progress reaches ModuleTable.propertyChange.
	 */
	public static class DeleteTrame extends SwingWorker<Void, Void> {

		private String frameId;
		private String moduleId;
		private Vector<String> frameIds;
		private int mode;
		private boolean undelete;
		private Date dateRange[];
		private Date mediaRange[];
		private boolean hasMedia;
		private ModuleTable owner;

		public DeleteTrame(ModuleTable owner, boolean undelete, String frameId, String moduleId, Vector frameIds, int mode, Date range[], boolean hasMedia, Date mediaRange[]) {
			this.owner = owner;

			this.undelete = undelete;
			this.frameId = frameId;
			this.moduleId = moduleId;
			this.frameIds = frameIds;
			this.mode = mode;
			this.dateRange = range;
			this.hasMedia = hasMedia;
			this.mediaRange = mediaRange;
		}

		@Override
		protected Void doInBackground() throws Exception {
			setProgress(0);

			String fids[];
			int offs, len;

	        // delete/undelete frames according to the mode
			switch(mode) {
			// Mode 1 sends ids in blocks of at most 1000: 2500 ids go as 1000, 1000 and 500,
			// reporting 40, 80 and 100 percent.
			case 1:
				// selected frames, sent in blocks of at most 1000
				offs = 0;
				len = frameIds.size();

				while(offs < len) {
					int bsize = len - offs;

					if (bsize > 1000)
						bsize = 1000;

					fids = new String[bsize];

					for (int i = 0; i < bsize; i++)
						fids[i] = frameIds.get(offs++);

					if (undelete) 	
						TrackGW.Request.Service.undeleteFrames(moduleId, fids);
					else
						TrackGW.Request.Service.deleteFrames(moduleId, fids);
					setProgress(offs * 100 / len);
				}
				break;

			case 2:
				if (undelete) 	
					TrackGW.Request.Service.undeleteFrames(moduleId, null);
				else
					TrackGW.Request.Service.deleteFrames(moduleId, null);
				break;
			case 3:
				if (undelete) 	
					TrackGW.Request.Service.undeleteFrames(moduleId, new String[] { frameId });
				else
					TrackGW.Request.Service.deleteFrames(moduleId, new String[] { frameId });
				break;
			// Mode 4 sends the filter's time range, passing true as the last argument.
			case 4:
				Date a = dateRange[0];
				Date b = dateRange[1];
				if (undelete) 	
					TrackGW.Request.Service.undeleteFramesRange(moduleId, a, b, true);
				else
					TrackGW.Request.Service.deleteFramesRange(moduleId, a, b, true);
				break;
			default:
				break;
			}

			// Audio in the media range is deleted after the frames, still off the event thread.
			if(hasMedia)
				owner.mediaPanel.deleteRange(mediaRange);

			setProgress(100);
			return null;
		}

		@Override
		public void done() {
			// Runs on the event thread after the background work: restores the cursor, removes the
			// progress bar, reloads table and pie, and refreshes the media panel when audio was
			// deleted.
			owner.setCursor(null);
			owner.removeFromLayer(owner.progressBar);		
			owner.repaint();

			owner.model.asyncUpdateTable(true);
			owner.updatePie();
			if(hasMedia)
				owner.mediaPanel.refresh();
		}
	}

	/**
	 * Exists so upload can read the generic type of af by reflection.
	 */
	static class FrameListHolder {
		public TDataFrame[] af;
	}

	/**
	 * Button editor: a value of 0 means unmarked and a click marks the frame, 1 means marked and a
	 * click unmarks it.
	 */
	public static class MilestoneCellEditor extends AbstractCellEditor 
	implements ActionListener, TableCellEditor {

		private static final long serialVersionUID = 1L;
		JButton button = new JButton();

		int value;
		protected static final String ADD = "add";
		protected static final String REM = "remove";
		final ModuleTable owner;

		public MilestoneCellEditor(ModuleTable owner) {
			this.owner = owner;

			button.addActionListener(this);
			button.setBorderPainted(false);
		}


		public Object getCellEditorValue() {
			return null;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			MilestoneButton b = (MilestoneButton)value;

			this.value = b.getValue();

			/* not marked yet: a click adds the mark */
			if (this.value == 0) button.setActionCommand(ADD);

			/* already marked: a click removes the mark */
			if (this.value == 1) button.setActionCommand(REM);

			return button;
		}


	    public void actionPerformed(ActionEvent e) {
	        // Acts on the currently selected view row, then ends editing; getCellEditorValue
	        // returns null, so the new state comes from the table reload.
	        if (ADD.equals(e.getActionCommand())) 
	        	updateMark(0, owner.table.getSelectedRow());
	        if (REM.equals(e.getActionCommand())) 
	        	updateMark(1, owner.table.getSelectedRow());        

	        fireEditingStopped(); 
	    }



		public void updateMark(int mode, int viewRow) {

	        // Maps the view row to the model, finds the module by the row's 1-based id and calls
	        // markFrame with true for mode 0; errors are printed and the table is reloaded either
	        // way.
	        try {
	            int modelRow = owner.table.convertRowIndexToModel(viewRow);

	            RowInfo rsel = owner.model.getRowInfo(modelRow);
	            ModuleInfo mi = owner.model.modinfos.elementAt(rsel.id - 1);

	            TrackGW.Request.Service.markFrame(mi.mid, rsel.tid, (mode == 0));
	        } catch (Exception err) {
	            err.printStackTrace();
	        }

			owner.model.asyncUpdateTable(true);

		}
	}

	public static class MilestoneCellRenderer extends JPanel implements TableCellRenderer {

		private static final long serialVersionUID = 1L;
		final ModuleTable owner;

		public MilestoneCellRenderer(ModuleTable owner) {
			this.owner = owner;
		}



		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		    MilestoneButton b = (MilestoneButton)value;

			owner.setCellColor(table, this, isSelected, row);
			removeAll();
			// A null value leaves the cell empty but coloured.
			if (b != null)
				b.render(this);
	 		return this;
		}
	}

	/**
	 * Re-enables the toolbar SIM position action when the locator finishes; showSimPos disables it
	 * before starting.
	 */
	static class MySimLocator extends SimLocator
	{
		private ModuleTable owner;
		MySimLocator(ModuleTable owner, TModule mlist[], MapObjectSet mapSet, String mapText)
		{
			super(mlist, mapSet, mapText);
			this.owner = owner;
		}

		@Override
		protected void done()
		{
			super.done();
			owner.toolbar.simPosEnabled(true);
		}
	}

	/**
	 * Animates map centring in 100 ms ticks: pan first moves the current point toward the new
	 * target over five phase ticks, ending on the target, then adds the per-step increments for
	 * the computed number of steps. Each tick centres the map only while mapCentered is set.
	 */
	static class PanTimer extends Timer implements ActionListener
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Per-step increments for the step stage.
		 */
		double latSpd = 0;
		double lonSpd = 0;               
		/**
		 * Per-tick increments for the five-tick phase stage.
		 */
		double latPSpd = 0;   
		double lonPSpd = 0;               
		/**
		 * Position last centred by the animation.
		 */
		double latCur = 0;
		double lonCur = 0;
		/**
		 * Target of the latest pan; 0,0 means no pan has happened yet.
		 */
		double latTgt = 0;
		double lonTgt = 0;
		int steps = 0;
		int phase = 0;
		double mult;
		final ModuleTable owner;

		public PanTimer(ModuleTable owner)
		{
			super(100, null);
			this.owner = owner;
			addActionListener(this);
		}

		public void pan(double lat, double lng, double speed) { // speed in degrees/s
			stop();

			// The first pan, while the target is still 0,0, always centres immediately.
			if(latTgt == 0 && lonTgt == 0)
				speed = 0;	/* start with immediate centering */


			if (speed <= 0) {
				latTgt = latCur = lat;
				lonTgt = lonCur = lng;
				center(lat, lng);
			} else {
				latSpd = (lat - latTgt);
				lonSpd = (lng - lonTgt) * Math.cos(Math.toRadians(lat));
				// Steps are distance in degrees (longitude scaled by cos latitude) times 10 ticks
				// per second divided by speed: 0.01 degrees at 0.001 degrees per second gives 100
				// steps, 10 seconds.
				steps = (int)((Math.sqrt(latSpd*latSpd + lonSpd*lonSpd) * 10) / speed); // steps needed
				latSpd = (lat - latTgt) / (double)steps;   // spd per step
				lonSpd = (lng - lonTgt) / (double)steps; 


				latPSpd = (lat - latCur) / 5;   // spd per phase step
				lonPSpd = (lng - lonCur) / 5;   

				phase = 5;
				latTgt = lat;
				lonTgt = lng;
				start();
			}
		}

		public void actionPerformed(ActionEvent e) {
			if(phase > 0) {
				--phase;
				latCur += latPSpd;
				lonCur += lonPSpd;
				if(phase == 0) {
					latCur = latTgt;
					lonCur = lonTgt;
				}
			} else if (steps > 0) {
				--steps;
				latCur += latSpd;
				lonCur += lonSpd;
				if (steps <= 0)
					stop();
			}
			center(latCur, lonCur);
		}

		protected void center(double lat, double lng) {
			// Does nothing when there is no map or centring is off; the animation state still
			// advances.
			MapEngine mgr = ModuleTable.getMap();

			if(mgr != null) {
				if(owner.mapCentered)		
					mgr.centerMap(lat, lng);
			}
		}
	}

	/**
	 * Oriented path point with a time, used by updatePath to sort points chronologically.
	 */
	static class PathElm extends MapPolyline.MPointOriented {
		public Date time;	
	}
}
