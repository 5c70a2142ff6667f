/*
 * Builds the toolbar that sits above a module's frame table. Its first row holds an address label,
 * a path-length slider and a progress bar; its second row holds toggle buttons and a menu bar with
 * actions, view modes, filters, exports, device commands and map choices. Every control reports to
 * actionPerformed, which tells sources apart by identity and hands the work to the ModuleTable
 * controller, its model, the map or the remote service. enableButton must run again whenever the
 * selection changes, because it recomputes which items are enabled or visible from rights, the
 * selected module's type and its equivalent version.
 */
package com.fenrerix.trackgw.table;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.MyJLabel;
import com.fenrerix.jsonrpc.ClassMapper;
import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.dto.TConfiguration;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.neotrack.dto.TGroup;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TMessage;
import com.fenrerix.neotrack.dto.TMission;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TTicket;
import com.fenrerix.trackgw.Base64;
import com.fenrerix.trackgw.MainApplet;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.ServerFlavour;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNodeModule;
import com.fenrerix.trackgw.config.ConfigUtils;
import com.fenrerix.trackgw.export.ExportEngine;
import com.fenrerix.trackgw.export.ExportFramesCactus;
import com.fenrerix.trackgw.export.ExportFramesJson;
import com.fenrerix.trackgw.export.ExportGpx;
import com.fenrerix.trackgw.export.ExportKml;
import com.fenrerix.trackgw.export.ExportMercure;
import com.fenrerix.trackgw.export.ExportNmea;
import com.fenrerix.trackgw.export.ExportPdf;
import com.fenrerix.trackgw.export.ExportTableCsv;
import com.fenrerix.trackgw.map.MapDescriptor;
import com.fenrerix.trackgw.map.tools.StreetView;
import com.fenrerix.trackgw.support.JClickableHtml;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Acts as its own ActionListener and MouseListener, so one dispatch method serves all controls;
 * the only mouse callback with a body moves keyboard focus here on hover.
 */
public class ModuleTableToolbar extends javax.swing.JPanel implements ActionListener, MouseListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Source of the localised texts used in dialogs and relabelled menu items after construction.
	 */
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	/**
	 * Controller driven by this toolbar. It is assigned in the constructor only after
	 * initComponents has run, so nothing triggered during widget construction may touch it.
	 */
	ModuleTable ctrl;

	/**
	 * Icons for the tracking button; updateTracking swaps between them to match the controller's
	 * tracking state.
	 */
	protected Icon trackIcon = null;
	protected Icon stopIcon = null;
	/**
	 * Swapped onto ac_delete when the show-deleted item is toggled, so the same item serves as
	 * delete and undelete.
	 */
	protected Icon undelIcon = null;
	protected Icon delIcon = null;
	/**
	 * Icons for the three BTS display states; wd_bts shows the one matching btsMode.
	 */
	protected Icon btsNone = null;
	protected Icon btsLac = null;
	protected Icon btsCi = null;
	/**
	 * Date-range picker shown in the popup layer while wd_calendar is selected. It is null
	 * whenever no picker is open, and the confirm, cancel and positioning code tests for that
	 * before using it.
	 */
	protected com.fenrerix.common.beans.JDateRangePicker calendar = null;
	/**
	 * Background that marks wd_calendar or wd_filter while a date filter or frame filter is in
	 * force.
	 */
	private java.awt.Color calColor = new java.awt.Color(231, 213, 22);
	/**
	 * Keeps the map choice items mutually exclusive; it is filled at the end of initComponents,
	 * one item per map type.
	 */
	private javax.swing.ButtonGroup mapBGroup = new javax.swing.ButtonGroup();
	/**
	 * Current BTS display mode. Each click on wd_bts advances it NONE to LAC_CI to CI and back to
	 * NONE, and the new value is passed to ctrl.setBts.
	 */
	ModuleTable.BtsMode btsMode = ModuleTable.BtsMode.BTS_NONE;

	/**
	 * Links each generated export menu item to its engine. actionPerformed recognises an export
	 * click by key lookup, and enableButton hides the items whose engine is not available for the
	 * selected module type.
	 */
	protected Map<JMenuItem, ExportEngine> exportEngines = new HashMap<JMenuItem, ExportEngine>();

	/**
	 * Builds the widgets, loads the state icons, stores the controller and then calls
	 * enableButton(0, false) as if nothing were selected. ctrl must be set before that call,
	 * because enableButton reads the selected module and the table model through it.
	 */
	public ModuleTableToolbar(ModuleTable control) {
		initComponents();
		trackIcon = ImageLoader.createImageIcon("BtnTrack.png");
		stopIcon = ImageLoader.createImageIcon("BtnStop.png");
		delIcon = ImageLoader.createImageIcon("rubish.png");
		undelIcon = ImageLoader.createImageIcon("unrubish.png");
		btsNone = ImageLoader.createImageIcon("BtsNone.png");
		btsLac = ImageLoader.createImageIcon("Bts.png");
		btsCi = ImageLoader.createImageIcon("BtsGreen.png");
		ctrl = control;
		enableButton(0, false);
		// Uses the pie chart's size at this point as the holding panel's minimum size, then hides
		// the chart.
		piePanel.setMinimumSize(wd_pie.getSize());
		wd_pie.setVisible(false);

		// Each listed control sends its clicks to actionPerformed and its hover to mouseEntered;
		// export items and map items get the same listeners where they are created.
		javax.swing.AbstractButton[] buttons = { wd_sound, wd_zoom, wd_calendar, wd_track, wd_center, wd_marken,
				wd_extended, ac_upload, wd_refresh, wd_simpos, wd_selcol, ac_3d, ac_google3d, ac_delete, ac_purgedel,
				wd_bts, wd_liveTrack, wd_timedOff, wd_beacon, wd_reset, ac_none, ac_start, ac_halt, ac_config, ac_pos,
				ac_chenille, ac_straight, ac_arrows, ac_stoptime, ac_stopreport, ac_rawframe, ac_rawconfig,
				ac_pendconfig, ac_showdel, ac_crosscheck, ac_borrow, ac_loan, ac_give, ac_giveback, ac_xfermod,
				ac_impArchive, ac_expArchive, ac_tracksound };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addActionListener(this);
			buttons[i].addMouseListener(this);
		}

		// Each engine is inserted at index 0 of the export menu, so the last one added ends up on
		// top. The menu reads ExportFramesCactus first and ExportKml last, and all of them sit
		// above the separator and the upload and archive items built in initComponents.
		addExportEngine(new ExportKml());
		addExportEngine(new ExportNmea());
		addExportEngine(new ExportTableCsv());
		addExportEngine(new ExportPdf());
		addExportEngine(new ExportGpx());
		addExportEngine(new ExportMercure());
		addExportEngine(new ExportFramesJson());
		addExportEngine(new ExportFramesCactus());

		// The report menu is built but kept hidden.
		wd_report.setVisible(false);
	}

	/**
	 * Creates a menu item that takes its text and icon from the engine and places it at the top of
	 * the export menu. The item is recorded in exportEngines so that actionPerformed can open the
	 * export dialog for it, and it gets the same listeners as the fixed controls.
	 */
	private void addExportEngine(ExportEngine engine) {
		JMenuItem item = new JMenuItem();
		item.setText(engine.getName());
		item.setIcon(engine.getIcon());
		wd_export.insert(item, 0);
		exportEngines.put(item, engine);
		item.addActionListener(this);
		item.addMouseListener(this);
	}

	/**
	 * Enables or disables every descendant of this panel except the date button, then repaints.
	 */
	public void enableToolbar(boolean enable) {
		recursiveEnableComponent(this, enable);
		repaint();
	}

	/**
	 * Walks the component tree depth first and sets each child's enabled state, skipping
	 * wd_calendar so that the date button stays usable while the picker has locked the rest of the
	 * toolbar. A Container root is never changed itself, only its children; since Swing components
	 * are Containers, the else branch applies only to plain AWT leaves.
	 */
	public void recursiveEnableComponent(Component cmp, boolean enable) {
		if (cmp instanceof Container) {
			Container cont = (Container) cmp;
			for (int i = 0; i < cont.getComponentCount(); i++) {
				Component ss = cont.getComponent(i);
				// wd_calendar itself is skipped, but its children are still visited.
				if (ss != wd_calendar)
					ss.setEnabled(enable);
				recursiveEnableComponent(ss, enable);
			}
		} else if (cmp != wd_calendar) {
			cmp.setEnabled(enable);
		}

	}

	/**
	 * Recomputes enabled and visible states after a selection change. num is compared with 0 and
	 * with 1: at 0 the selection-dependent items turn off, at 1 the single-module items turn on,
	 * and any other value enables only the items that are tested against 0. When capture is true,
	 * refresh and track stay disabled.
	 */
	public void enableButton(int num, boolean capture) {
		// Sets a baseline for the whole toolbar from the Mv right; every line after it overrides
		// single items, so this call must come first or it would undo them.
		enableToolbar(TrackGW.check("Mv"));
		TrackGW.check("Fd");
		ac_upload.setEnabled(TrackGW.check("Fi") && (num == 1));
		// Delete and purge also require bit 0 of the user's flags to be clear, on top of the right
		// and a single selected module.
		ac_delete.setEnabled(TrackGW.check("Fd") && (num == 1) && ((TrackGW.Request.User.flags & 1) == 0));
		ac_showdel.setEnabled(TrackGW.check("Fr") && (num == 1));
		ac_purgedel.setEnabled(TrackGW.check("Fp") && (num == 1) && ((TrackGW.Request.User.flags & 1) == 0));
		// With num 1 and capture true this yields false; with num 0 it is false whatever capture
		// is.
		wd_refresh.setEnabled((num == 0) ? false : !capture);
				
		wd_track.setEnabled((num == 0) ? false : !capture);
		wd_marken.setEnabled((num == 0) ? false : true);
		polylineSlider.setEnabled((num == 0) ? false : true);
		wd_simpos.setEnabled((num == 0) ? false : true);
		
		ac_crosscheck.setEnabled((num == 1));
		// The cross-check item needs a single module to be enabled, and the Ze right to be visible
		// at all.
		ac_crosscheck.setVisible(TrackGW.check("Ze"));
		ArboNodeModule no = ctrl.getSelectedModule();
		String recipient = null;
		boolean lent = false;
		// Reads the cross-check recipient and the lent-by marker from the selected module. Without
		// a module or without attributes, they stay null and false.
		if(no != null && no.item.attributes != null) {
			recipient = no.item.attributes.get("ua.crosscheck.recipient");
			lent = no.item.attributes.containsKey("sa.lent.by");
		}
		// The item is checked only for a non-empty recipient, so null and "" both leave it
		// unchecked.
		ac_crosscheck.setSelected(recipient == null ? false : !recipient.equals(""));

		// With no selection, type is null and equiv is 0, so every version-gated command below
		// ends up disabled and hidden.
		String type = (no==null) ? null : ModuleType.getTypeForItem(no.item);
		int equiv = (no==null) ? 0 : ConfigUtils.getEquivalentJRE((TModule)no.item);
		if(type!=null) {
			// The sound button starts hidden and is made visible here when the selected module's
			// type is Geodio1.
			if("Geodio1".equals(type)) wd_sound.setVisible(true);
		};
		// Each device command has a minimum equivalent version. For example, equiv 383 enables
		// live tracking and timed off but not the beacon (384) or reset (386). Visibility also
		// requires the named right.
		wd_liveTrack.setEnabled((num == 1) && (equiv >= 381));
		wd_liveTrack.setVisible((num == 1) && (equiv >= 381) && TrackGW.check("Ml"));
		wd_timedOff.setEnabled((num == 1) && (equiv >= 383));
		wd_timedOff.setVisible((num == 1) && (equiv >= 383) && TrackGW.check("Ml"));
		wd_reset.setEnabled((num == 1) && (equiv >= 386));
		wd_reset.setVisible((num == 1) && (equiv >= 386) && TrackGW.check("As"));
		// The beacon command is offered only for the Connect and GeoV5 types.
		boolean beacon = ("Connect".equals(type) || "GeoV5".equals(type));
		wd_beacon.setEnabled((num == 1) && (equiv >= 384) && beacon);
		wd_beacon.setVisible((num == 1) && (equiv >= 384) && beacon && TrackGW.check("Ml"));
		// Borrowing needs only the right. Loan and give need a single module that carries no
		// lent-by marker, while give-back needs one that carries it.
		ac_borrow.setEnabled(TrackGW.check("Kmi"));
		ac_loan.setEnabled(TrackGW.check("Kmi") && (num == 1) && !lent);
		ac_give.setEnabled(TrackGW.check("Kmi") && (num == 1) && !lent);
		ac_giveback.setEnabled(TrackGW.check("Kmi") && (num == 1) && lent);

		wd_export.setEnabled(TrackGW.check("Zx"));
		
		// The raw and pending configuration viewers share the Cm right.
		boolean s = TrackGW.check("Cm");
		ac_pendconfig.setEnabled(s);
		ac_rawconfig.setEnabled(s);		
		ac_pos.setEnabled((num == 0) ? false : true);
		ac_google3d.setEnabled((num == 0) ? false : true);
		ac_rawframe.setEnabled((num == 0) ? false : true);
		wd_selcol.setEnabled(TrackGW.check("Zcc") && (num != 0));
		// This replaces the wd_simpos state set above, so the Sl right now applies as well.
		wd_simpos.setEnabled((num != 0) && TrackGW.check("Sl"));

		ac_xfermod.setVisible(TrackGW.check("Cn"));
		// Module transfer works with one module (exporting it to the clipboard) or with none when
		// the Mr right is held (importing from the clipboard); see actionPerformed.
		ac_xfermod.setEnabled(num==1 || (num==0 && TrackGW.check("Mr")));

		// The slider is read as per mille of the table's maximum row count. For example, 5000 rows
		// at the default 200 give 5000 * 200 / 1000 = 1000 path points; the multiplication comes
		// first, so integer division does not lose the fraction early.
		int maxrow = ctrl.getTableModel().getMaxRowCount();
		ctrl.maxpt = maxrow * polylineSlider.getValue() / 1000;

		// When type is null because nothing is selected, each engine decides from null whether its
		// item shows.
		for(Map.Entry<JMenuItem, ExportEngine> entry : exportEngines.entrySet()) {
			entry.getKey().setVisible(entry.getValue().isAvailable(type));
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Hovering any registered control pulls keyboard focus to the toolbar.
	 */
	public void mouseEntered(MouseEvent e) {
		this.requestFocus();
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Keeps an open date picker next to its button when a window ancestor moves.
	 */
	final void wd_calendarAncestorMoved(HierarchyEvent evt) {
		setupCalendarPosition();
	}

	/**
	 * Does the same when an ancestor is resized.
	 */
	final void wd_calendarAncestorResized(HierarchyEvent evt) {
		setupCalendarPosition();
	}

	/**
	 * Recomputes the path point limit from the slider, using the per-mille rule shown in
	 * enableButton, and redraws the path. It also runs when the calendar code calls setValue.
	 */
	final void polylineSliderUpdated() {
		int maxrow = ctrl.getTableModel().getMaxRowCount();
		ctrl.maxpt = maxrow * polylineSlider.getValue() / 1000;
		ctrl.updatePath();

	}

/**
 * Lays out two rows on a GridBagLayout. Row 0 holds panel1 across columns 1 to 15. Row 1 holds
 * buttons in columns 0 to 5 and 7 to 11, the point count in 13, the pie in 14 and the menu bar in
 * 15. Columns 6 and 12 hold nothing but have weight 1.0, so they take up spare width and push the
 * button groups apart.
 */
private void initComponents() {
        // This local bundle shadows the field of the same name for the rest of this method.
        ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
        panel1 = new JPanel();
        lb_address = new MyJLabel();
        polylineSlider = new JSlider();
        pg_work = new JProgressBar();
        wd_sound = new JToggleButton();
        wd_zoom = new JToggleButton();
        wd_calendar = new JToggleButton();
        wd_marken = new JToggleButton();
        wd_selcol = new JButton();
        wd_simpos = new JButton();
        wd_extended = new JToggleButton();
        wd_bts = new JButton();
        wd_refresh = new JButton();
        wd_track = new JToggleButton();
        wd_center = new JToggleButton();
        nbPoint = new JLabel();
        piePanel = new JPanel();
        wd_pie = new PieChart();
        menuBar2 = new JMenuBar();
        wd_action = new JMenu();
        ac_3d = new JCheckBoxMenuItem();
        ac_google3d = new JMenuItem();
        ac_delete = new JMenuItem();
        ac_showdel = new JCheckBoxMenuItem();
        ac_purgedel = new JMenuItem();
        ac_tracksound = new JCheckBoxMenuItem();
        ac_rawframe = new JMenuItem();
        ac_rawconfig = new JMenuItem();
        ac_pendconfig = new JMenuItem();
        ac_crosscheck = new JCheckBoxMenuItem();
        ac_give = new JMenuItem();
        ac_loan = new JMenuItem();
        ac_borrow = new JMenuItem();
        ac_giveback = new JMenuItem();
        ac_xfermod = new JMenuItem();
        wd_mode = new JMenu();
        ac_chenille = new JRadioButtonMenuItem();
        ac_straight = new JRadioButtonMenuItem();
        ac_arrows = new JRadioButtonMenuItem();
        ac_stoptime = new JRadioButtonMenuItem();
        wd_filter = new JMenu();
        ac_none = new JRadioButtonMenuItem();
        ac_start = new JRadioButtonMenuItem();
        ac_halt = new JRadioButtonMenuItem();
        ac_config = new JRadioButtonMenuItem();
        ac_pos = new JRadioButtonMenuItem();
        wd_export = new JMenu();
        ac_upload = new JMenuItem();
        ac_expArchive = new JMenuItem();
        ac_impArchive = new JMenuItem();
        wd_report = new JMenu();
        ac_chenille2 = new JRadioButtonMenuItem();
        ac_arrows2 = new JRadioButtonMenuItem();
        ac_stopreport = new JRadioButtonMenuItem();
        menu1 = new JMenu();
        wd_liveTrack = new JMenuItem();
        wd_timedOff = new JMenuItem();
        wd_beacon = new JMenuItem();
        wd_reset = new JMenuItem();
        mapMenu = new JMenu();

        //======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};

        //======== panel1 ========
        {
            // Within panel1 only the address column has weight, so the slider and progress bar
            // keep their preferred widths.
            panel1.setLayout(new GridBagLayout());
            ((GridBagLayout)panel1.getLayout()).columnWidths = new int[] {0, 0, 0, 0};
            ((GridBagLayout)panel1.getLayout()).rowHeights = new int[] {0, 0};
            ((GridBagLayout)panel1.getLayout()).columnWeights = new double[] {1.0, 0.0, 0.0, 1.0E-4};
            ((GridBagLayout)panel1.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};
            panel1.add(lb_address, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 5), 0, 0));

            //---- polylineSlider ----
            // the maximum first: a JSlider's default maximum of 100 would clamp the value
            polylineSlider.setMaximum(1000);
            // The default of 200 out of 1000 limits the path to a fifth of the rows; cancelling
            // the date filter restores this value.
            polylineSlider.setValue(200);
            polylineSlider.setToolTipText(bundle.getString("ModuleTableToolbar.polySliderTT"));
            polylineSlider.setMajorTickSpacing(100);
            polylineSlider.setMinimumSize(new Dimension(140, 23));
            // The listener is attached after the initial value is set, so construction fires no
            // change that would reach polylineSliderUpdated while ctrl is still null.
            polylineSlider.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    polylineSliderUpdated();
                }
            });
            panel1.add(polylineSlider, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 5), 0, 0));

            //---- pg_work ----
            pg_work.setMinimumSize(new Dimension(100, 14));
            panel1.add(pg_work, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        }
        // Grid width 15 starting at column 1 covers columns 1 to 15, above every column of row 1
        // except the sound button's.
        add(panel1, new GridBagConstraints(1, 0, 15, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- wd_sound ----
        wd_sound.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/headphones.png")));
        wd_sound.setToolTipText(bundle.getString("ModuleTableToolbar.wd_sound.toolTipText"));
        // Stays hidden until enableButton finds a Geodio1 module.
        wd_sound.setVisible(false);
        add(wd_sound, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //---- wd_zoom ----
        wd_zoom.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/zoom.png")));
        wd_zoom.setToolTipText(bundle.getString("ModuleTableToolbar.Zoom"));
        add(wd_zoom, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //---- wd_calendar ----
        wd_calendar.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/caltime.png")));
        wd_calendar.setToolTipText(bundle.getString("ModuleTableToolbar.FilterByDate"));
        // Movement or resizing of any ancestor repositions an open picker, so it follows the
        // window.
        wd_calendar.addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
            @Override
            public void ancestorMoved(HierarchyEvent e) {
                wd_calendarAncestorMoved(e);
            }

            @Override
            public void ancestorResized(HierarchyEvent e) {
                wd_calendarAncestorResized(e);
            }
        });
        add(wd_calendar, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //---- wd_marken ----
        wd_marken.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/mark.png")));
        wd_marken.setToolTipText(bundle.getString("ModuleTableToolbar.ShowMark"));
        add(wd_marken, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //---- wd_selcol ----
        wd_selcol.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/modifCons.png")));
        add(wd_selcol, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //---- wd_simpos ----
        wd_simpos.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtnSimPos.png")));
        add(wd_simpos, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //---- wd_extended ----
        wd_extended.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/extview.png")));
        wd_extended.setToolTipText(bundle.getString("ModuleTableToolbar.Extendedmode"));
        add(wd_extended, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //---- wd_bts ----
        wd_bts.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtsNone.png")));
        wd_bts.setToolTipText(bundle.getString("ModuleTableToolbar.BtsTT"));
        add(wd_bts, new GridBagConstraints(8, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //---- wd_refresh ----
        wd_refresh.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtnRefresh.png")));
        wd_refresh.setToolTipText(bundle.getString("ModuleTableToolbar.Refresh"));
        add(wd_refresh, new GridBagConstraints(9, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //---- wd_track ----
        wd_track.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtnTrack.png")));
        // Tracking stays unavailable until enableButton sees a selection.
        wd_track.setEnabled(false);
        wd_track.setToolTipText(bundle.getString("ModuleTableToolbar.TrackingMode"));
        add(wd_track, new GridBagConstraints(10, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //---- wd_center ----
        wd_center.setSelected(true);
        // Map centring starts on; a click forwards the new state through ctrl.setMapCentered.
        wd_center.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtnCenter.png")));
        wd_center.setToolTipText(bundle.getString("ModuleTableToolbar.CenterMap"));
        add(wd_center, new GridBagConstraints(11, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));
        add(nbPoint, new GridBagConstraints(13, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //======== piePanel ========
        {
            // The pie has its preferred size and an 8-pixel gap above it.
            GroupLayout piePanelLayout = new GroupLayout(piePanel);
            piePanel.setLayout(piePanelLayout);
            piePanelLayout.setHorizontalGroup(
                piePanelLayout.createParallelGroup()
                    .addComponent(wd_pie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            );
            piePanelLayout.setVerticalGroup(
                piePanelLayout.createParallelGroup()
                    .addGroup(piePanelLayout.createSequentialGroup()
                        .addGap(8, 8, 8)
                        .addComponent(wd_pie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            );
        }
        add(piePanel, new GridBagConstraints(14, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 1), 0, 0));

        //======== menuBar2 ========
        {

            //======== wd_action ========
            {
                wd_action.setText(bundle.getString("ModuleTableToolbar.wd_action.text"));

                //---- ac_3d ----
                ac_3d.setText(bundle.getString("ModuleTableToolbar.ac_3d.text"));
                ac_3d.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/StreetView.png")));
                wd_action.add(ac_3d);

                //---- ac_google3d ----
                ac_google3d.setText(bundle.getString("ModuleTableToolbar.ac_google3d.text"));
                ac_google3d.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/StreetView.png")));
                wd_action.add(ac_google3d);

                //---- ac_delete ----
                ac_delete.setText(bundle.getString("ModuleTableToolbar.ac_delete.text"));
                ac_delete.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/rubish.png")));
                // Stays disabled until enableButton applies the delete right.
                ac_delete.setEnabled(false);
                wd_action.add(ac_delete);

                //---- ac_showdel ----
                ac_showdel.setText(bundle.getString("ModuleTableToolbar.ac_showdel.text"));
                ac_showdel.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/showdel.png")));
                wd_action.add(ac_showdel);

                //---- ac_purgedel ----
                ac_purgedel.setText(bundle.getString("ModuleTableToolbar.ac_purgedel.text"));
                wd_action.add(ac_purgedel);

                //---- ac_tracksound ----
                ac_tracksound.setText(bundle.getString("ModuleTableToolbar.ac_tracksound.text"));
                ac_tracksound.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/bell.png")));
                wd_action.add(ac_tracksound);

                //---- ac_rawframe ----
                ac_rawframe.setText(bundle.getString("ModuleTableToolbar.ac_rawframe.text"));
                ac_rawframe.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/extview.png")));
                wd_action.add(ac_rawframe);

                //---- ac_rawconfig ----
                ac_rawconfig.setText(bundle.getString("ModuleTableToolbar.ac_rawconfig.text"));
                ac_rawconfig.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/conf.png")));
                wd_action.add(ac_rawconfig);

                //---- ac_pendconfig ----
                ac_pendconfig.setText(bundle.getString("ModuleTableToolbar.ac_pendconfig.text"));
                wd_action.add(ac_pendconfig);

                //---- ac_crosscheck ----
                ac_crosscheck.setText(bundle.getString("ModuleTableToolbar.ac_crosscheck.text"));
                wd_action.add(ac_crosscheck);

                //---- ac_give ----
                ac_give.setText(bundle.getString("ModuleTableToolbar.ac_give.text"));
                wd_action.add(ac_give);

                //---- ac_loan ----
                ac_loan.setText(bundle.getString("ModuleTableToolbar.ac_loan.text"));
                wd_action.add(ac_loan);

                //---- ac_borrow ----
                ac_borrow.setText(bundle.getString("ModuleTableToolbar.ac_borrow.text"));
                wd_action.add(ac_borrow);

                //---- ac_giveback ----
                ac_giveback.setText(bundle.getString("ModuleTableToolbar.ac_giveback.text"));
                wd_action.add(ac_giveback);

                //---- ac_xfermod ----
                ac_xfermod.setText(bundle.getString("ModuleTableToolbar.ac_xfermod.text"));
                wd_action.add(ac_xfermod);
            }
            menuBar2.add(wd_action);

            //======== wd_mode ========
            {
                wd_mode.setText(bundle.getString("ModuleTableToolbar.Mode"));
                wd_mode.setToolTipText(bundle.getString("ModuleTableToolbar.viewmode"));

                //---- ac_chenille ----
                ac_chenille.setText(bundle.getString("ModuleTableToolbar.path"));
                // Preselected path mode. Choosing a frame filter reselects it through
                // stopShowHalt, and it matches pathmode 0.
                ac_chenille.setSelected(true);
                ac_chenille.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/curvearrow.png")));
                wd_mode.add(ac_chenille);

                //---- ac_straight ----
                ac_straight.setText(bundle.getString("ModuleTableToolbar.ac_straight.text"));
                ac_straight.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/patharrow.png")));
                wd_mode.add(ac_straight);

                //---- ac_arrows ----
                ac_arrows.setText(bundle.getString("ModuleTableToolbar.arrows"));
                ac_arrows.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/arrow.png")));
                wd_mode.add(ac_arrows);

                //---- ac_stoptime ----
                ac_stoptime.setText(bundle.getString("ModuleTableToolbar.stopdur"));
                ac_stoptime.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/stopDur.png")));
                wd_mode.add(ac_stoptime);
            }
            menuBar2.add(wd_mode);

            //======== wd_filter ========
            {
                wd_filter.setText(bundle.getString("ModuleTableToolbar.wd_filter.text"));
                wd_filter.setToolTipText(bundle.getString("ModuleTableToolbar.Otherfilters"));

                //---- ac_none ----
                ac_none.setText(bundle.getString("ModuleTableToolbar.ac_none.text"));
                // Preselected "no filter" item; resetTools selects it again.
                ac_none.setSelected(true);
                wd_filter.add(ac_none);

                //---- ac_start ----
                ac_start.setText(bundle.getString("ModuleTableToolbar.ac_start.text"));
                wd_filter.add(ac_start);

                //---- ac_halt ----
                ac_halt.setText(bundle.getString("ModuleTableToolbar.ac_halt.text"));
                wd_filter.add(ac_halt);

                //---- ac_config ----
                ac_config.setText(bundle.getString("ModuleTableToolbar.ac_config.text"));
                wd_filter.add(ac_config);

                //---- ac_pos ----
                ac_pos.setText(bundle.getString("ModuleTableToolbar.ac_pos.text"));
                wd_filter.add(ac_pos);
            }
            menuBar2.add(wd_filter);

            //======== wd_export ========
            {
                wd_export.setText(bundle.getString("ModuleTableToolbar.wd_export.text"));
                // The export engine items are later inserted above this first separator.
                wd_export.addSeparator();

                //---- ac_upload ----
                ac_upload.setText(bundle.getString("ModuleTableToolbar.ac_upload.text"));
                ac_upload.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtnUpload.png")));
                wd_export.add(ac_upload);
                wd_export.addSeparator();

                //---- ac_expArchive ----
                ac_expArchive.setText(bundle.getString("ModuleTableToolbar.ac_expArchive.text"));
                wd_export.add(ac_expArchive);

                //---- ac_impArchive ----
                ac_impArchive.setText(bundle.getString("ModuleTableToolbar.ac_impArchive.text"));
                wd_export.add(ac_impArchive);
            }
            menuBar2.add(wd_export);

            //======== wd_report ========
            {
                wd_report.setText(bundle.getString("ModuleTableToolbar.Report"));
                wd_report.setToolTipText(bundle.getString("ModuleTableToolbar.wd_report.toolTipText"));

                //---- ac_chenille2 ----
                ac_chenille2.setText(bundle.getString("ModuleTableToolbar.ac_chenille2.text"));
                ac_chenille2.setSelected(true);
                ac_chenille2.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/patharrow.png")));
                wd_report.add(ac_chenille2);

                //---- ac_arrows2 ----
                ac_arrows2.setText(bundle.getString("ModuleTableToolbar.ac_arrows2.text"));
                ac_arrows2.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/arrow.png")));
                wd_report.add(ac_arrows2);

                //---- ac_stopreport ----
                ac_stopreport.setText(bundle.getString("ModuleTableToolbar.ac_stopreport.text"));
                ac_stopreport.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/stopDur.png")));
                wd_report.add(ac_stopreport);
            }
            menuBar2.add(wd_report);

            //======== menu1 ========
            {
                menu1.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/bolt.png")));

                //---- wd_liveTrack ----
                wd_liveTrack.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/gyrophare.png")));
                wd_liveTrack.setEnabled(false);
                wd_liveTrack.setToolTipText(bundle.getString("ModuleTableToolbar.wd_liveTrack.toolTipText"));
                wd_liveTrack.setText(bundle.getString("ModuleTableToolbar.wd_liveTrack.text"));
                menu1.add(wd_liveTrack);

                //---- wd_timedOff ----
                wd_timedOff.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/timedOff.png")));
                wd_timedOff.setEnabled(false);
                wd_timedOff.setToolTipText(bundle.getString("ModuleTableToolbar.wd_timedOff.toolTipText"));
                wd_timedOff.setText(bundle.getString("ModuleTableToolbar.wd_timedOff.text"));
                menu1.add(wd_timedOff);

                //---- wd_beacon ----
                wd_beacon.setText(bundle.getString("ModuleTableToolbar.wd_beacon.text"));
                wd_beacon.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/radio-waves.png")));
                wd_beacon.setEnabled(false);
                menu1.add(wd_beacon);

                //---- wd_reset ----
                wd_reset.setText(bundle.getString("ModuleTableToolbar.wd_reset.text"));
                wd_reset.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/reset.png")));
                wd_reset.setEnabled(false);
                menu1.add(wd_reset);
            }
            menuBar2.add(menu1);

            //======== mapMenu ========
            {
                mapMenu.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/MapIcon.png")));
                mapMenu.setToolTipText(bundle.getString("ModuleTableToolbar.ChangeMap"));
            }
            menuBar2.add(mapMenu);
        }
        // The menu bar keeps its own width and sits against the right edge of its cell.
        add(menuBar2, new GridBagConstraints(15, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- buttonGroup6 ----
        ButtonGroup buttonGroup6 = new ButtonGroup();
        // Makes the four path modes mutually exclusive; actionPerformed turns each into a pathmode
        // number.
        buttonGroup6.add(ac_chenille);
        buttonGroup6.add(ac_straight);
        buttonGroup6.add(ac_arrows);
        buttonGroup6.add(ac_stoptime);

        //---- buttonGroup7 ----
        ButtonGroup buttonGroup7 = new ButtonGroup();
        // Makes the frame filters mutually exclusive, ac_none included.
        buttonGroup7.add(ac_none);
        buttonGroup7.add(ac_start);
        buttonGroup7.add(ac_halt);
        buttonGroup7.add(ac_config);
        buttonGroup7.add(ac_pos);

        //---- mapBGroup ----
        if (TrackGW.Action.getMapTypes() != null) {
			// Adds one radio item per map type, with the action command "SetMap" followed by the
			// type. actionPerformed passes the character at index 6, the first one after the
			// six-letter prefix, to ctrl.setMap. No item is preselected.
			for (MapDescriptor t : TrackGW.Action.getMapTypes()) {
				javax.swing.JRadioButtonMenuItem r = new javax.swing.JRadioButtonMenuItem();
				r.setText(t.name);
				r.setIcon(t.icon);
				r.setActionCommand("SetMap" + t.type);
				r.addActionListener(this);
				mapBGroup.add(r);
				mapMenu.add(r);
			}
		}
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel panel1;
    /**
     * Receives text through setAddress.
     */
    private MyJLabel lb_address;
    /**
     * Value 0 to 1000, read as per mille of the row count to limit the drawn path.
     */
    private JSlider polylineSlider;
    /**
     * Driven by workAmount.
     */
    private JProgressBar pg_work;
    private JToggleButton wd_sound;
    private JToggleButton wd_zoom;
    private JToggleButton wd_calendar;
    private JToggleButton wd_marken;
    private JButton wd_selcol;
    private JButton wd_simpos;
    private JToggleButton wd_extended;
    /**
     * Cycles through the BTS display modes; its icon follows btsMode.
     */
    private JButton wd_bts;
    private JButton wd_refresh;
    private JToggleButton wd_track;
    private JToggleButton wd_center;
    /**
     * Handed out through getNbPoint for the controller to fill in.
     */
    private JLabel nbPoint;
    private JPanel piePanel;
    /**
     * Hidden at construction; handed out through getPie.
     */
    private PieChart wd_pie;
    private JMenuBar menuBar2;
    private JMenu wd_action;
    private JCheckBoxMenuItem ac_3d;
    private JMenuItem ac_google3d;
    private JMenuItem ac_delete;
    private JCheckBoxMenuItem ac_showdel;
    private JMenuItem ac_purgedel;
    private JCheckBoxMenuItem ac_tracksound;
    private JMenuItem ac_rawframe;
    private JMenuItem ac_rawconfig;
    private JMenuItem ac_pendconfig;
    private JCheckBoxMenuItem ac_crosscheck;
    private JMenuItem ac_give;
    private JMenuItem ac_loan;
    private JMenuItem ac_borrow;
    private JMenuItem ac_giveback;
    private JMenuItem ac_xfermod;
    private JMenu wd_mode;
    private JRadioButtonMenuItem ac_chenille;
    private JRadioButtonMenuItem ac_straight;
    private JRadioButtonMenuItem ac_arrows;
    private JRadioButtonMenuItem ac_stoptime;
    private JMenu wd_filter;
    private JRadioButtonMenuItem ac_none;
    private JRadioButtonMenuItem ac_start;
    private JRadioButtonMenuItem ac_halt;
    private JRadioButtonMenuItem ac_config;
    private JRadioButtonMenuItem ac_pos;
    private JMenu wd_export;
    private JMenuItem ac_upload;
    private JMenuItem ac_expArchive;
    private JMenuItem ac_impArchive;
    private JMenu wd_report;
    private JRadioButtonMenuItem ac_chenille2;
    private JRadioButtonMenuItem ac_arrows2;
    private JRadioButtonMenuItem ac_stopreport;
    private JMenu menu1;
    private JMenuItem wd_liveTrack;
    private JMenuItem wd_timedOff;
    private JMenuItem wd_beacon;
    private JMenuItem wd_reset;
    private JMenu mapMenu;
    // JFormDesigner - End of variables declaration  //GEN-END:variables

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		String cmd = e.getActionCommand();
		// For example, a command "SetMapX" passes the character 'X'.
		if(cmd.startsWith("SetMap")) {
			ctrl.setMap(cmd.charAt(6));
		}
		if (o == wd_marken) {
			boolean pointmode = wd_marken.isSelected();
			ctrl.model.setShowMark(pointmode);
		}
		if (o == ac_tracksound) {
			boolean pointmode = ac_tracksound.isSelected();
			ctrl.enableTrackSound(pointmode);
		}
		if (o == wd_simpos) {
			ctrl.showSimPos();
		}
		// Toggles the display of deleted frames and turns the delete item into an undelete item,
		// changing its icon and text. In undelete mode the item depends on the Fr right alone;
		// otherwise it needs Fd and a clear flag bit 0.
		if (o == ac_showdel) {
			boolean delmode = ac_showdel.isSelected();
			ctrl.model.setShowDeleted(delmode);
			ac_delete.setIcon(delmode ? undelIcon : delIcon);
			ac_delete.setText(delmode ? bundle.getString("ModuleTableToolbar.UnDelete") : bundle.getString("ModuleTableToolbar.ac_delete.text"));
			// The conditional binds first: with delmode true only Fr counts, otherwise both Fd and
			// the flag test must hold.
			ac_delete.setEnabled(delmode?TrackGW.check("Fr"):TrackGW.check("Fd") && ((TrackGW.Request.User.flags & 1) == 0));
		}else if (o == wd_extended) {
			boolean extmode = wd_extended.isSelected();
			ctrl.model.setExtendedView(extmode);
		}

		// Opens the column chooser on the table's current columns. The dialog's save and reset
		// flags are read after setVisible returns; if both are set, the save happens first and the
		// reset then replaces it.
		if (o == wd_selcol) {
			FieldListTableModel ftm = new FieldListTableModel();
			String[] tf = ctrl.model.getColumns();
			ftm.setEnabledFields(tf);
			TableColumnSelectDialog tcsd = new TableColumnSelectDialog((Dialog) null);
			tcsd.setModel(ftm);
			tcsd.setVisible(true);
			if (tcsd.save)
				ctrl.model.saveColumns(ftm.getEnabledFields());
			if (tcsd.reset)
				ctrl.model.resetColumns();
			tcsd.dispose();
		}
		if (o == wd_bts) {
			// Advances the three-state BTS cycle, updates the icon and informs the controller even
			// if the mode were unknown.
			switch (btsMode) {
			case BTS_NONE:
				btsMode = ModuleTable.BtsMode.BTS_LAC_CI;
				wd_bts.setIcon(btsLac);
				break;
			case BTS_LAC_CI:
				btsMode = ModuleTable.BtsMode.BTS_CI;
				wd_bts.setIcon(btsCi);
				break;
			case BTS_CI:
				btsMode = ModuleTable.BtsMode.BTS_NONE;
				wd_bts.setIcon(btsNone);
				break;
			default:
				break;
			}
			ctrl.setBts(btsMode);
		} else if (o == wd_refresh) {
			// Reloads the table asynchronously, passing true when the model holds more than one
			// module's info.
			ctrl.model.asyncUpdateTable(ctrl.model.modinfos.size()>1);
		}else if (o == wd_sound) { 
			ctrl.displaySoundPane(wd_sound.isSelected());
		}else if (o == wd_track) {
			// Toggles live tracking; the red background marks the active state, which
			// updateTracking also maintains.
			if (!ctrl.isTracking()) {
				ctrl.startTracking();
				wd_track.setBackground(Color.red);
			} else {
				ctrl.stopTracking();
				wd_track.setBackground(null);
			}
		}else if (o == wd_liveTrack) {
			// The dialog fills in message when the user confirms. A null message, or no selected
			// module, means nothing is sent; otherwise the target and source ids are filled here
			// before posting.
			ArboNodeModule no = ctrl.getSelectedModule();
			LiveTrack lt = new LiveTrack(MainApplet.frame);
			lt.setVisible(true);
			if(lt.message!=null && no!=null) {
				lt.message.target = no.id;
				lt.message.source = TrackGW.Request.User.id;
				TrackGW.Request.Service.postMessages(new TMessage[]{lt.message});
			}
		}else if (o == wd_timedOff) {
			// Same flow as live tracking, with the timed-off dialog.
			ArboNodeModule no = ctrl.getSelectedModule();
			TimedOff to = new TimedOff(MainApplet.frame);
			to.setVisible(true);
			if(to.message!=null && no!=null) {
				to.message.target = no.id;
				to.message.source = TrackGW.Request.User.id;
				TrackGW.Request.Service.postMessages(new TMessage[]{to.message});
			}
		}
		else if (o == wd_beacon) {
			// Same flow, with the RF beacon dialog.
			ArboNodeModule no = ctrl.getSelectedModule();
			RfBeacon to = new RfBeacon(MainApplet.frame);
			to.setVisible(true);
			if(to.message!=null && no!=null) {
				to.message.target = no.id;
				to.message.source = TrackGW.Request.User.id;
				TrackGW.Request.Service.postMessages(new TMessage[]{to.message});
			}
		}else if (o == wd_reset) {
			// After confirmation, posts a bare reset message with an empty argument array to the
			// selected module.
			ArboNodeModule no = ctrl.getSelectedModule();
			if(TrackGW.Action.Confirm(bundle.getString("ModuleTableToolbar.Reset.Title"),bundle.getString("ModuleTableToolbar.Reset.Message"))) {
				TMessage m = new TMessage();
				m.target = no.id;
				m.source = TrackGW.Request.User.id;
				m.type = "reset";
				m.arguments = new String[]{};
				TrackGW.Request.Service.postMessages(new TMessage[]{m});
			}
		} else if (o == wd_center) {
			ctrl.setMapCentered(wd_center.isSelected());

		}else if (o == ac_3d) {
			show3dView(ac_3d.isSelected());

		}else if(o == ac_google3d) {
			showGoogle3d();

		}else if(o == ac_crosscheck) {
			configureCrossCheck();

		}else if (o == wd_zoom) {
			// Turns zoom on click on or off for the map and shows green while it is on;
			// stopZoomOnClick reverses all three effects.
			boolean s = wd_zoom.isSelected();
			TrackGW.Action.getMap().enableZoomOnClick(s);
			wd_zoom.setBackground(s ? new Color(0, 250, 0) : null);
		} else if (o == wd_calendar) {
			// Tracking is stopped before any date filter work. Opening the picker locks the rest
			// of the toolbar and sizes the picker by the look-and-feel scale: with fscale 1.5 it
			// is 360 by 240.
			ctrl.stopTracking();
			if (wd_calendar.isSelected()) {
				enableToolbar(false);
				calendar = new com.fenrerix.common.beans.JDateRangePicker();
				calendar.setSize((int) (240 * MyLAF.fscale), (int) (160 * MyLAF.fscale));
				Date[] t = ctrl.model.getFilterTime();
				// A missing filter bound is shown as the epoch Date(0); confirming maps a zero
				// time back to null, so unbounded sides stay unbounded.
				calendar.setDates(t[0]==null?new Date(0):t[0], t[1]==null?new Date(0):t[1]);
				// The picker reports back through this method with the commands cal_confirm and
				// cal_cancel.
				calendar.addActionListener(this);
				addToLayer(calendar);
				setupCalendarPosition();
				enableToolbar(false);
			} else {
				// Unselecting the button discards the picker without touching the model's filter.
				removeFromLayer(calendar);
				calendar = null;
				enableToolbar(true);
			}
		}
		// Runs for every event, not only for picker events.
		String ss = e.getActionCommand();
		if (ss.equals("cal_confirm")) {
			if (calendar != null) {
				removeFromLayer(calendar);
				Date[] t = calendar.getDates();
				// Applies the picked range, with zero times turned into null. The date button
				// keeps the highlight colour, tracking stays off, and the slider jumps to 1000,
				// which through polylineSliderUpdated draws every row.
				ctrl.model.setFilterTime(t[0].getTime()==0?null:t[0], t[1].getTime()==0?null:t[1]);
				calendar = null;
				enableToolbar(true);
				wd_calendar.setSelected(false);
				wd_calendar.setBackground(calColor);
				ctrl.stopTracking();
				wd_track.setEnabled(false);
				polylineSlider.setValue(1000);
			}
		} else if (ss.equals("cal_cancel")) {
			if (calendar != null) {
				// Cancel clears the date filter, removes the highlight and brings back tracking
				// and the default slider value of 200.
				removeFromLayer(calendar);
				ctrl.model.clearFilterTime();
				calendar = null;
				enableToolbar(true);
				wd_calendar.setSelected(false);
				wd_calendar.setBackground(null);
				wd_track.setEnabled(true);
				polylineSlider.setValue(200);
			}
		}

		// Tools for filters
		if (o == ac_none) {
			// Clearing the filter re-enables the mode menu that stopShowHalt disabled, and allows
			// tracking again.
			wd_mode.setEnabled(true);
			ctrl.setFilter(null);
			wd_track.setEnabled(true);
			wd_filter.setBackground(null);
			return;
		}
		if (o == ac_start) {
			// Each frame filter forces path mode 0, locks the mode menu, installs the filter,
			// disables tracking and highlights the filter menu.
			stopShowHalt();
			ctrl.setFilter(TableFilters.startFilter);
			wd_track.setEnabled(false);
			wd_filter.setBackground(calColor);
			return;
		}
		if (o == ac_halt) {
			stopShowHalt();
			ctrl.setFilter(TableFilters.stopFilter);
			wd_track.setEnabled(false);
			wd_filter.setBackground(calColor);
			return;
		}
		if (o == ac_config) {
			stopShowHalt();
			ctrl.setFilter(TableFilters.configFilter);
			wd_track.setEnabled(false);
			wd_filter.setBackground(calColor);
			return;
		}
		if (o == ac_pos) {
			stopShowHalt();
			ctrl.setFilter(TableFilters.posFilter);
			wd_track.setEnabled(false);
			wd_filter.setBackground(calColor);
			return;
		}
		if (o == ac_none) {
			wd_mode.setEnabled(true);
			ctrl.setFilter(null);
			wd_track.setEnabled(true);
			wd_filter.setBackground(null);
			return;
		}

		// Tools for modes
		if (o == ac_chenille) {
			// Path modes map to numbers: path 0, arrows 1, stop time 2, straight 3. Each choice
			// redraws at once.
			ctrl.pathmode = 0;
			ctrl.updatePath();
			return;
		}
		if (o == ac_straight) {
			ctrl.pathmode = 3;
			ctrl.updatePath();
			return;
		}
		if (o == ac_arrows) {
			ctrl.pathmode = 1;
			ctrl.updatePath();
			return;
		}
		if (o == ac_stoptime) {
			ctrl.pathmode = 2;
			ctrl.updatePath();
			return;
		}

		if (o == ac_upload) {
			ctrl.upload();
			return;
		}
		if(o == ac_expArchive) {
			ctrl.exportArchive();
			return;
		}
		if(o == ac_impArchive) {
			ctrl.importArchive();
			return;
		}

		if(o == ac_rawframe) {
			showRawFrame();
			return;
		}
		if(o == ac_rawconfig) {
			showRawConfig(false);
			return;
		}
		if(o == ac_pendconfig) {
			showRawConfig(true);
			return;
		}

		// Builds the field list for the export dialog from the comma-separated user setting,
		// keeping only the names FieldInfo knows. For "a,b,zz" with zz unknown, the list is [a,
		// b]. If nothing valid remains, or the setting is absent, it falls back to the table's
		// current columns.
		if(exportEngines.containsKey(o)) {
			String ftext =TrackGW.Request.UserData.get("user.exportFields");
			List<String> fieldsFtest = new ArrayList<String>();
			if(ftext != null) {
				for(String fn : ftext.split(",")) {
					if(FieldInfo.get(fn)!=null) fieldsFtest.add(fn);
				}
			}
			if(fieldsFtest.size()==0) {
				for(String fn : ctrl.model.getColumns()) {
					fieldsFtest.add(fn);
				}
			}
			
			// The dialog receives the chosen engine, the model's first node and the field list.
			ExportGui gui = new ExportGui(exportEngines.get(o), ctrl.model.getFirstNode(), fieldsFtest);
			gui.setVisible(true);
			return;
		}

		if(o == ac_delete) {
			// The show-deleted state tells doDelete whether to delete or undelete.
			ctrl.doDelete(ac_showdel.isSelected());
			ac_delete.setSelected(false);
			return;
		}
		if(o == ac_purgedel) {
			// Permanently removes the selected module's deleted frames after confirmation.
			if(TrackGW.Action.Confirm(bundle.getString("ModuleTableToolbar.PurgeDel.Title"),
					bundle.getString("ModuleTableToolbar.PurgeDel.Message"))) {
				TrackGW.Request.Service.destroyDeletedFrames(ctrl.getSelectedModule().id);
			}
			return;
		}
		
		// Asks the service for a transfer ticket: MoveItem for give, LendItem for loan. The
		// returned ticket carries the code that the other party enters when borrowing.
		if(o == ac_loan || o == ac_give) {
			TTicket t = new TTicket();
			t.action = (o == ac_give) ? "MoveItem" : "LendItem";
			t.attributes = new HashMap<>();
			t.itemId = ctrl.getSelectedModule().id;
			try {
				t = TrackGW.Request.Service.updateTicket(t);
				String msg = String.format(bundle.getString("ModuleTableToolbar.LoanCode"),
						ModuleType.getNameForItem(ctrl.getSelectedModule().item), t.code);
				String[] choices = new String[] {
						bundle.getString("ModuleTableToolbar.LoanCopyClipboard"),
						bundle.getString("ModuleTableToolbar.LoanSendByMail") };
				int choice = JOptionPane.showOptionDialog(null, msg, bundle.getString("ModuleTableToolbar.LoanTitle"),
						JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
				// Any answer other than the second button, including closing the dialog (-1),
				// falls to the default branch and copies the code to the clipboard.
				switch (choice) {
				default:
					StringSelection stringSelection = new StringSelection(t.code);
					Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
					clpbrd.setContents(stringSelection, stringSelection);
					break;
				case 1:	
					// Opens the mail client with a mailto-style URI made of the localised prefix
					// followed by the code.
					Desktop.getDesktop().mail(URI.create(
							bundle.getString("ModuleTableToolbar.LoanMail") + t.code));
					break;
				}
			} catch (Exception e1) {
				// A failure in the service call, the clipboard or the mail launch ends in the same
				// generic error.
				e1.printStackTrace();
				TrackGW.Action.Error("Failure", "Operation cannot be completed");
			}
			return;
		}
		if(o == ac_giveback) {
			// The service reports success as a boolean, and false shows the generic error.
			if(!TrackGW.Request.Service.givebackItem(ctrl.getSelectedModule().id))
				TrackGW.Action.Error("Failure", "Operation cannot be completed");
			return;
		}
		if(o == ac_borrow) {
			// Fetches the ticket for the entered code; an unknown code gives a null ticket and the
			// wrong-code message. Otherwise the ticket's status is set to 'D' and sent back, and
			// the item is looked up for its display name in the success alert.
			String code = JOptionPane.showInputDialog(null,
					bundle.getString("ModuleTableToolbar.BorrowMessage"),
					bundle.getString("ModuleTableToolbar.BorrowTitle"), JOptionPane.QUESTION_MESSAGE);
			try {
				TTicket t = TrackGW.Request.Service.fetchTicket(code);
				if(t == null) {
					TrackGW.Action.Error(bundle.getString("ModuleTableToolbar.BorrowTitle"),
							bundle.getString("ModuleTableToolbar.BorrowWrongCode"));
					return;
				}
				t.status = 'D';
				t = TrackGW.Request.Service.updateTicket(t);
				TItem item = Arbo.lookupItemById(t.itemId, true);
				String msg = String.format(bundle.getString("ModuleTableToolbar.BorrowSuccess"),
						ModuleType.getNameForItem(item));
				TrackGW.Action.Alert(bundle.getString("ModuleTableToolbar.BorrowTitle"), msg);
			} catch (Exception e1) {
				e1.printStackTrace();
				TrackGW.Action.Error("Failure", "Operation cannot be completed");
			}
			return;
		}
		
		if(o == ac_xfermod) {
			// With no module selected this imports a module from the clipboard; with one selected
			// it exports that module to the clipboard. The two formats are inverses: JSON, UTF-8,
			// deflate, Base64.
			ArboNodeModule no = ctrl.getSelectedModule();
			if(no==null) {
				try {
					// Decodes the clipboard text from Base64 and inflates it in 1 KB chunks until
					// inflate returns 0.
					String modp = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
					byte[] dout = Base64.decode(modp);
					Inflater inf = new Inflater();
					byte[] buf = new byte[1024];
					int dl;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						inf.setInput(dout);
						while ((dl = inf.inflate(buf))>0) {
							baos.write(buf, 0, dl);
						}
					} finally {
						// end releases the native zlib state even when inflation throws.
						inf.end();
					}
					String js = baos.toString("UTF-8");
					JSONObject jo = (JSONObject) new JSONParser().parse(js);
					// The mapper resolves DTO classes from this package so the JSON can become a
					// TModule.
					ClassMapper common = new ClassMapper(new String[] { "com.fenrerix.neotrack.dto" });
					TModule mod = (TModule) JsonRpcSerdes.deserializeType(TModule.class, jo, common);
					// Clears the ancestors and the SIM id and reparents the module under the
					// user's root before creating it as a new item.
					mod.ancestors = null;
					mod.parentId = TrackGW.Request.Root.id;
					mod.simId = null;
					TrackGW.Request.Service.newItem(mod);
					TrackGW.Action.Alert(bundle.getString("ModuleTableToolbar.ModXfer"),
							bundle.getString("ModuleTableToolbar.ModImportDone"));
				}catch (Exception e2){
					// Any failure here, from clipboard to parse to service, is shown with the
					// exception's message.
					e2.printStackTrace();
					String msg = String.format(bundle.getString("ModuleTableToolbar.ModImportBad"), e2.getMessage());
					TrackGW.Action.Error(bundle.getString("ModuleTableToolbar.ModXfer"), msg);
				}
			}else {
				try {
					// Serializes the selected item in SIMPLE mode and encodes the UTF-8 bytes.
					// finish is called before the loop so deflate flushes everything, and the loop
					// drains 1 KB chunks until the deflater is finished.
					ClassMapper common = new ClassMapper(new String[] { "com.fenrerix.neotrack.dto" });
					TItem mod = no.item;
					String js = JsonRpcSerdes.serializeObject(
							mod, mod.getClass(), common, ClassMapper.MapMode.SIMPLE).toJSONString();
					byte[] jcmp = js.getBytes("UTF-8");
					Deflater def = new Deflater();
					ByteArrayOutputStream baos = new ByteArrayOutputStream(jcmp.length);
					try {
						def.setInput(jcmp);
						def.finish();
						byte[] buf = new byte[1024];
						while(!def.finished()) {
							int bl = def.deflate(buf);
							baos.write(buf, 0, bl);
						}
					} finally {
						def.end();
					}
					// Closing a ByteArrayOutputStream has no effect; the bytes are read after it.
					baos.close();
					byte[] dout = baos.toByteArray();
					StringSelection selection = new StringSelection(Base64.encode(dout));
					Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
					clpbrd.setContents(selection, selection);
					TrackGW.Action.Alert(bundle.getString("ModuleTableToolbar.ModXfer"),
							bundle.getString("ModuleTableToolbar.ModExportDone"));
				}catch (Exception e2){
					e2.printStackTrace();
					TrackGW.Action.Error("Failure", "Operation cannot be completed");
				}
				
			}
			return;
		}
	}


	/**
	 * Sets or clears the cross-check alert recipient of the selected module. A checked item
	 * prompts for a recipient; an unchecked item, or a cancelled prompt, gives null. The server
	 * receives the value as is, while the local attributes are updated to match: the recipient is
	 * stored, or removed and the item unchecked. An empty entry is stored as "", which
	 * enableButton later shows as unchecked.
	 */
	private void configureCrossCheck() {
		String recipient = null;
		ArboNodeModule no = ctrl.getSelectedModule();
		if(no==null) return;
		if(ac_crosscheck.isSelected()) {
			recipient = JOptionPane.showInputDialog("Select alert recipient");
		}
		Map<String, String> nc = new HashMap<String, String>();
		nc.put("ua.crosscheck.recipient", recipient);
		TrackGW.Request.Service.updateItemAttributes(no.id, nc);
		if(no.item.attributes == null) {
			no.item.attributes = new HashMap<>();
		}
		if(recipient!=null) {
			no.item.attributes.put("ua.crosscheck.recipient", recipient);
		}else {
			no.item.attributes.remove("ua.crosscheck.recipient");
			ac_crosscheck.setSelected(false);
		}
	}
	
	/**
	 * Shows the focused row's frame data as an HTML list of key: value lines, or a plain message
	 * when no row has focus.
	 */
	private void showRawFrame() {
		Object content ="No frame selected";
		RowInfo row = ctrl.getFocusedRow();
		if(row!=null) {
			JClickableHtml jc = new JClickableHtml();
			StringBuffer sb = new StringBuffer();
			sb.append("<html>Frame data:<br /><br />");
			TDataFrame frame = row.getFrame();
			if(frame!=null)
				for(Map.Entry<String, String> e : row.frame.data.entrySet()) {
					sb.append(e.getKey()+": "+e.getValue()+"<br />");
				}
			sb.append("</html>");
			jc.setText(sb.toString());
			content = jc;
		}
		JOptionPane.showMessageDialog(this, content);
	}
	/**
	 * Shows the configuration linked to the focused frame: the frame's own configuration, or with
	 * pending true the module's pending one. The message narrows step by step: no row gives "No
	 * frame selected", a row without frame gives "No configuration", and the pending case without
	 * module or id gives "No pending configuration". If the fetched configuration or its content
	 * is null, only the header is shown.
	 */
	private void showRawConfig(boolean pending) {
		String cfid = null;
		Object content ="No frame selected";
		RowInfo row = ctrl.getFocusedRow();
		if(row!=null) {
			TDataFrame frame = row.getFrame();
			content = "No configuration";
			if(frame!=null) {
				if(!pending) {
					cfid = frame.configId;
				}else {
					content = "No pending configuration";
					// Looks up the frame's module in the local tree to read its pending
					// configuration id.
					TModule mod = (TModule) Arbo.lookupItemById(frame.moduleId, false);
					if(mod!=null) {
						cfid = mod.pendingConfigurationId;
					}
				}
			}
		}
		if (cfid != null) {
			JClickableHtml jc = new JClickableHtml();
			StringBuffer sb = new StringBuffer();
			sb.append("<html>Configuration:<br />");
			TConfiguration cf = TrackGW.Request.Service.getConfiguration(cfid);
			if (cf != null && cf.content != null) {
				sb.append("Date:" + cf.DBtimestamp + "<br /><br />");
				for (Map.Entry<String, String> e : cf.content.entrySet())
					sb.append(e.getKey() + ": " + e.getValue() + "<br />");
			}
			sb.append("</html>");
			jc.setText(sb.toString());
			content = jc;
		}
		JOptionPane.showMessageDialog(this, content);
	}

	/**
	 * Switches the street-level view tool on or off with the check item.
	 */
	private void show3dView(boolean set) {
		StreetView.activate(set);
	}

	/**
	 * Opens a street-level web view at the focused row's position. A row at exactly 0, 0 counts as
	 * having no position, and then nothing happens.
	 */
	private void showGoogle3d() {

		RowInfo row = ctrl.getFocusedRow();
		if(row==null || (row.loc.lat==0 && row.loc.lon==0))return;
		String urls = "https://www.google.com/maps/?layer=c&cbll="+row.loc.lat+","+row.loc.lon;
		try {
			TrackGW.Action.showUrl(new URL(urls), null, null);
		} catch (MalformedURLException e1) {
			// An unparsable address is dropped without a message.
			return;
		}
	}
	/**
	 * Places the open picker below the toolbar, or above it when it only fits there. The loop adds
	 * up the x and y of the button and each ancestor below the root pane, which gives the button's
	 * position in root-pane coordinates. For example, with y 500, toolbar height 30, root height
	 * 600 and picker height 160, there is room above (499 > 160) but not below (69 < 160), so the
	 * picker is placed at y 339.
	 */
	private void setupCalendarPosition() {
		if (calendar == null)
			return;
		int nx = 0, ny = 0;
		// after the loop, p is the root pane
		Container p = wd_calendar;
		for (; p != wd_calendar.getRootPane(); p = p.getParent()) {
			nx += p.getX();
			ny += p.getY();
		}
		boolean fitup = ny - 1 > calendar.getHeight();
		boolean fitdown = p.getHeight() - ny - this.getHeight() - 1 > calendar.getHeight();
		if (fitdown || !fitup) {
			calendar.setLocation(nx, ny + this.getHeight() + 1);
		} else {
			calendar.setLocation(nx, ny - calendar.getHeight() - 1);
		}
	}

	/**
	 * Called when a frame filter is chosen: path mode 0 is forced because the other modes are
	 * unavailable while filtering.
	 */
	private void stopShowHalt() {
		// The path view mode is reselected and the mode menu is disabled.
		ac_chenille.setSelected(true);
		ctrl.pathmode = 0;
		wd_mode.setEnabled(false);
	}

	/**
	 * Closes the picker and clears the date filter at the controller's request. Unlike cancel from
	 * the picker, it leaves the toolbar enabled state, tracking and slider as they are.
	 */
	public void cancelCalendar() {
		if (calendar != null)
			removeFromLayer(calendar);
		ctrl.model.clearFilterTime();
		calendar = null;
		wd_calendar.setSelected(false);
		wd_calendar.setBackground(null);
	}

	/**
	 * Lets other code turn zoom on click off and bring the button back in line.
	 */
	public void stopZoomOnClick() {
		wd_zoom.setSelected(false);
		TrackGW.Action.getMap().enableZoomOnClick(false);
		wd_zoom.setBackground(null);
	}

	/**
	 * Picker and other overlays go to the popup layer so they draw above the map and table.
	 */
	public void addToLayer(Component c) {
		TrackGW.Action.addToLayer(this, c, javax.swing.JLayeredPane.POPUP_LAYER);
	}

	public void removeFromLayer(Component c) {
		TrackGW.Action.removeFromLayer(c);
	}

	/**
	 * Brings the track button's selection, icon and colour into line with the controller; the stop
	 * icon shows while tracking.
	 */
	public void updateTracking() {
		if (ctrl.isTracking()) {
			wd_track.setSelected(true);
			wd_track.setIcon(stopIcon);
			wd_track.setBackground(Color.red);
		} else {
			wd_track.setSelected(false);
			wd_track.setIcon(trackIcon);
			wd_track.setBackground(null);
		}
	}

	/**
	 * n is a fraction from 0 to 1 on the bar's 0 to 100 scale, so 0.37 shows 37. A negative n
	 * switches to indeterminate mode.
	 */
	public void workAmount(double n) {
		pg_work.setIndeterminate(n < 0);
		pg_work.setValue((int) (n * 100));
	}

	public void setAddress(String address) {
		lb_address.setText(address);
	}

	public PieChart getPie() {
		return wd_pie;
	}

	public JLabel getNbPoint() {
		return nbPoint;
	}

	public void simPosEnabled(boolean en) {
		wd_simpos.setEnabled(en);
	}

	/**
	 * Selects the "no filter" item without firing its action, so the filter state in the
	 * controller is not changed here.
	 */
	public void resetTools() {
		ac_none.setSelected(true);
	}

	/**
	 * Both archive items are turned off first. Modules and missions can be exported with Zx;
	 * groups can be imported into with Fi, unless ServerFlavour.check("GIC", item) holds. Every
	 * other item type leaves both items disabled.
	 */
	public void handleSelection(TItem item) {
		ac_impArchive.setEnabled(false);
		ac_expArchive.setEnabled(false);
		if(item instanceof TModule) {
			ac_expArchive.setEnabled(TrackGW.check("Zx"));
		}
		if(item instanceof TMission) {
			ac_expArchive.setEnabled(TrackGW.check("Zx"));
		}
		if(item instanceof TGroup) {
			ac_impArchive.setEnabled(!ServerFlavour.check("GIC", item) && TrackGW.check("Fi"));
		}
	}
}
