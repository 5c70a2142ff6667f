/*
 * Shows a live table of recent module activity and places map markers for the modules' positions.
 * The constructor loads two lookup tables from global documents, builds the table with renderers
 * chosen per column class, and registers the panel for notifications. The first time this panel is
 * selected, it sets shown, loads the activity rows and puts a marker on the map for each module
 * with a position. After that, each "frame" notification schedules another refresh through
 * ActivityTableModel. The panel and its model share the shown, stopRefresh, mapOverlays and mkrNum
 * fields. While a table row is selected, stopRefresh is set and refresh results are dropped.
 */
package com.fenrerix.trackgw.activity;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.OnceScheduler;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.client.NotifierHandler.NotifierListener;
import com.fenrerix.neotrack.dto.ActivityInfo;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.neotrack.dto.TDocument;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TSmartphone;
import com.fenrerix.trackgw.ModuleMarkerRenderer;
import com.fenrerix.trackgw.ModuleMarkerRenderer.ModuleMarkerInfo;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.map.MapEngine;
import com.fenrerix.trackgw.map.MapObjectSet;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ActivityPanel extends JPanel implements NotifierListener, PanelModule, ListSelectionListener
{
	private static final long serialVersionUID = 1L;

	private JTable table;
	/**
	 * Owned by this panel; its refresh reads the panel's shown, stopRefresh, mapOverlays and
	 * mkrNum fields.
	 */
	ActivityTableModel model;
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	/**
	 * Marker counter for markers added during model refreshes; it is incremented before use, so
	 * the first such marker gets 1.
	 */
	public int mkrNum;
	/**
	 * Static, but the constructor assigns new tables, so each new panel replaces what an earlier
	 * one loaded.
	 */
	static Hashtable<String, String> mccList;
	static Hashtable<String, String> mncList;
	MapObjectSet mapOverlays;
	/**
	 * Stays false until this panel is first selected; it gates both notification-driven refreshes
	 * and marker placement in refresh.
	 */
	boolean shown = false;
	boolean stopRefresh; // stop data refresh on row select
	static ModuleMarkerRenderer render = new ModuleMarkerRenderer();

	@Override
	public boolean activeOnly()
	{
		return false;
	}

	public ActivityPanel()
	{
		super(new BorderLayout());

		mccList = new Hashtable<String, String>();
		mncList = new Hashtable<String, String>();
		mapOverlays = new MapObjectSet();
		shown = false;

		try
		{
			// Each line is split on ";" and the first two fields become key and value; "a;b;c"
			// gives key "a", value "b", and lines with one field are skipped. Any exception ends
			// loading silently and keeps the lines already read.
			TDocument doc = TrackGW.Request.getGlobalDocument("sa.gsm.mcclist");
			BufferedReader is = new BufferedReader(new StringReader(doc.content));
			String line;
			while ((line = is.readLine()) != null)
			{
				String[] par = line.split(";");
				if (par.length >= 2)
					mccList.put(par[0], par[1]);
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			TDocument doc = TrackGW.Request.getGlobalDocument("sa.gsm.mnclist");
			BufferedReader is = new BufferedReader(new StringReader(doc.content));
			String line;
			while ((line = is.readLine()) != null)
			{
				String[] par = line.split(";");
				// Needs three fields and keys on the first two joined with a dot: "a;b;c" gives
				// key "a.b", value "c".
				if (par.length >= 3)
					mncList.put(par[0] + "." + par[1], par[2]);
			}
		}
		catch (Exception e)
		{
		}

		// The model's constructor refreshes only if shown is true, which is still false here, so
		// no fetch starts during construction.
		model = new ActivityTableModel(this);
		table = new JTable(model);
		table.setBackground(Color.black);
		table.setForeground(Color.white);
		// Renderers are matched to getColumnClass: columns 0-2 are DateRecall, 3 is Icon, 8 is
		// ModuleAction and the rest are String.
		table.setDefaultRenderer(ModuleAction.class, new ModuleAction.Renderer());
		table.setDefaultRenderer(DateRecall.class, new DateRecall.Renderer());
		table.setDefaultRenderer(Icon.class, new IconRenderer());
		table.setDefaultRenderer(String.class, new StringRenderer());
		// Indices follow header order; widths scale with MyLAF.fscale and the int cast truncates,
		// so 25 at scale 1.5 gives 37.
		table.getColumnModel().getColumn(0).setMaxWidth((int) (25 * MyLAF.fscale));
		table.getColumnModel().getColumn(1).setMaxWidth((int) (25 * MyLAF.fscale));
		table.getColumnModel().getColumn(2).setMaxWidth((int) (25 * MyLAF.fscale));
		table.getColumnModel().getColumn(3).setMaxWidth((int) (25 * MyLAF.fscale));
		table.getColumnModel().getColumn(8).setMaxWidth((int) (75 * MyLAF.fscale));
		table.getColumnModel().getColumn(9).setMaxWidth((int) (50 * MyLAF.fscale));
		table.getColumnModel().getColumn(10).setMaxWidth((int) (50 * MyLAF.fscale));
		table.getColumnModel().getColumn(11).setMaxWidth((int) (50 * MyLAF.fscale));
		table.getColumnModel().getColumn(13).setMaxWidth((int) (75 * MyLAF.fscale));
		table.setRowHeight((int) (20 * MyLAF.fscale));

		JScrollPane sp = new JScrollPane(table);
		sp.getViewport().setBackground(Color.black);
		add(sp, BorderLayout.CENTER);

		// Selection changes drive map centring and set stopRefresh.
		table.getSelectionModel().addListSelectionListener(this);
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only a double click navigates the tree; a single click just selects the row.
				if (e.getClickCount() == 2)
					goToSelectedModule();
			}
		});

		// Registered after the model exists, because notification handling calls model.refresh.
		TrackGW.Request.getNotifier().addListener(this);
	}

	/**
	 * Expands the tree down to the selected row's module, then selects and checks that node. It
	 * does nothing when no row is selected or when the tree returns no node.
	 */
	protected void goToSelectedModule()
	{
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		MActivityInfo info = model.getRow(row);
		if (info != null)
		{
			ArboNode node = Arbo.getArbo().expandToItem(info.module, null);
			if (node != null)
			{
				Arbo.getArbo().selectNode(node);
				Arbo.getArbo().checkNode(node);
			}
		}
	}

	/**
	 * The tree and table callbacks from PanelModule are empty; the rows come only from the
	 * activity service.
	 */
	public void checkNode(ArboNode node)
	{
	}

	public JComponent getComponent()
	{
		return this;
	}

	public Icon getIcon()
	{
		return ImageLoader.createImageIcon("vu.png");
	}

	public double getViewRatio()
	{
		return 0.7;
	}

	public boolean isTableBased()
	{
		return false;
	}

	public void tableSelect(ModuleInfo info, RowInfo rinfo)
	{
	}

	public String getTitle()
	{
		return bundle.getString("ActivityPanel.Title");
	}

	public int getViewType()
	{
		return 1;
	}

	public void selectNode(ArboNode node)
	{
	}

	public void uncheckNode(ArboNode node)
	{
	}

	public void updateNode(ArboNode node)
	{
	}

	/**
	 * Acts only on "frame" events, and only once the panel has been shown and while no row is
	 * selected. The refresh is passed needRelease=true, so its done() calls OnceScheduler.release
	 * with the same "frameActivity" key. It does so even when the results are discarded. The
	 * refresh is posted with invokeLater so that it starts on the event thread.
	 */
	public void notificationServiceEvent(String source, String event, String[] args)
	{
		if (event.equals("frame") && shown && !stopRefresh)
		{
			OnceScheduler.trigger("frameActivity", new Runnable()
			{
				@Override
				public void run()
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							model.refresh(true);
						}
					});
				}
			}, 2000, false);
		}
	}

	/**
	 * The order of these 16 names must match the cases in getValueAt, getColumnClass and the
	 * column-width indices. Each name is also the suffix of a bundle key "ActivityPanel.<name>".
	 */
	final static String[] header = { "M", "A", "W", "T", "S/N", "Name", "Group", "Time", "Action", "VBATT", "VDC", "ANA", "Area", "Country",
		"Operator", "Version" };

	@Override
	public void overrideTableFields(Vector<String> fields, Vector<ModuleInfo> modules, boolean checked, boolean statusChanged)
	{
	}

	/**
	 * Overlays are shown on the map whenever this panel is selected and hidden when another panel
	 * is. The first selection also starts a full refresh and places markers for every module
	 * returned by getTable.
	 */
	@Override
	public void selectPanel(PanelModule selected)
	{
		if (selected == this)
		{
			mapOverlays.show(TrackGW.Action.getMap());

			if (!shown)
			{
				shown = true;
				model.refresh(false);

				new SwingWorker<String[][], Void>()
				{
					protected String[][] doInBackground() throws Exception
					{
						// The eight requested columns are read back by position as s[0]..s[7] in
						// done(), so this list and those indices must stay aligned.
						return TrackGW.Request.Service.getTable(new String[0], new String[] { "Module.Name", "LastValid.GpsLatitude",
							"LastValid.GpsLongitude", "Module.SN", "Module.UID", "GpsSpeed", "Attr.sa.info.type", "SysAction" }, null, null, 1, true,
							false, null);
					}

					@Override
					protected void done()
					{
						String[][] modules;
						try
						{
							// A failed fetch leaves modules null, so no markers are placed.
							modules = get();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							modules = null;
						}
						int mn = 0;
						MapEngine map = TrackGW.Action.getMap();

						if (modules != null)
							for (String[] s : modules)
							{
								// Coordinates that cannot be parsed stay at 0, and a module at 0,0
								// gets no marker.
								double lat = 0, lon = 0;
								try
								{
									lat = Double.parseDouble(s[1]);
									lon = Double.parseDouble(s[2]);
								}
								catch (Exception e)
								{
								}
								String label = s[0];
								// The serial number is used as the key, or the UID when the serial
								// number is empty. The label falls back to "<key>": an empty name,
								// an empty serial number and UID "u1" give "<u1>".
								String key = (s[3] == null || s[3].length() == 0) ? s[4] : s[3];
								if (label == null || label.length() == 0)
									label = "<" + key + ">";
								ModuleMarkerInfo minfo = new ModuleMarkerInfo();
								minfo.label = label;
								minfo.speed = Utilities.parseInt(s[5], 0);
								minfo.type = s[6];
								minfo.iconType = minfo.type;
								if (lat != 0 || lon != 0)
									mapOverlays.put(key, map.addMarker(++mn, lat, lon, minfo, false, render));

								minfo.action = Utilities.parseInt(s[7], -1);
							}

						super.done();
					}
				}.execute();
			}
		}
		else
		{
			mapOverlays.hide();
		}
	}

	/**
	 * Any selected row sets stopRefresh and freezes the table contents; clearing the selection
	 * lets refreshes apply again. The map is centred on the row's last valid position.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		int row = table.getSelectedRow();
		stopRefresh = row >= 0;
		if (row < 0)
			return;
		MActivityInfo info = model.getRow(row);
		if (info != null && info.lat != 0 || info.lon != 0)
			TrackGW.Action.getMap().centerMap(info.lat, info.lon);
	}

	/**
	 * Holds one MActivityInfo per displayed row; each refresh puts newly fetched rows at the top,
	 * in the order the service returned them.
	 */
	static class ActivityTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		Vector<MActivityInfo> activity = new Vector<MActivityInfo>();
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		/**
		 * The latest activity timestamp seen so far. Null means the next refresh loads up to 300
		 * recent entries instead of asking only for activity since this time.
		 */
		Date lastTs = null;
		final ActivityPanel panel;

		public ActivityTableModel(ActivityPanel panel)
		{
			super();
			this.panel = panel;
			if (panel.shown)
				refresh(false);
		}

		public Class<?> getColumnClass(int col)
		{
			if (col == 0 || col == 1 || col == 2)
				return DateRecall.class;
			else if (col == 3)
				return Icon.class;
			else if (col == 8)
				return ModuleAction.class;
			else
				return String.class;
		}

		public int getColumnCount()
		{
			return ActivityPanel.header.length;
		}

		/**
		 * A localized header is used when the bundle has the key, so "VBATT" looks up
		 * "ActivityPanel.VBATT"; otherwise the raw name is shown.
		 */
		public String getColumnName(int col)
		{
			String s = ActivityPanel.header[col];
			if (bundle.containsKey("ActivityPanel." + ActivityPanel.header[col]))
				s = bundle.getString("ActivityPanel." + ActivityPanel.header[col]);
			return s;
		}

		public int getRowCount()
		{
			return activity.size();
		}

		/**
		 * Vector.elementAt throws for an index out of range, so callers check for a selected row
		 * first.
		 */
		public MActivityInfo getRow(int row)
		{
			return activity.elementAt(row);
		}

		public Object getValueAt(int row, int col)
		{
			MActivityInfo info = activity.elementAt(row);
			switch (col)
			{
				case 0:
					return info.Maint;
				case 1:
					return info.Agps;
				case 2:
					return info.Web;
				case 3:
					return info.Icon;
				case 4:
					return info.SN;
				case 5:
					return info.Name;
				case 6:
					return info.Group;
				case 7:
					return info.Time;
				case 8:
					return info.Action;
				case 9:
					return info.vbatt;
				case 10:
					return info.vdc;
				case 11:
					return info.ana;
				case 12:
					return info.Area;
				case 13:
					return info.Country;
				case 14:
					return info.Operator;
				case 15:
					return info.Version;
				default:
					return null;
			}
		}

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		public void setValueAt(Object value, int row, int col)
		{
		}

		/**
		 * needRelease tells done() to release the "frameActivity" key; the call from selectPanel
		 * passes false.
		 */
		public void refresh(boolean needRelease)
		{
			new SwingWorker<List<ActivityInfo>, Void>()
			{
				protected List<ActivityInfo> doInBackground() throws Exception
				{
					// The first load asks for recent activity under the root id with a limit of
					// 300; later loads are incremental from lastTs.
					if (lastTs == null)
						return TrackGW.Request.Service.getRecentActivity(TrackGW.Request.Root.id, 300);
					else
						return TrackGW.Request.Service.getActivitySince(TrackGW.Request.Root.id, lastTs);
				}

				@Override
				protected void done()
				{
					List<ActivityInfo> list = null;

					try
					{
						list = get();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// Results that arrive while a row is selected are dropped. lastTs is not
					// advanced in that case, so the next refresh asks for the same period again.
					if (panel.stopRefresh)
					{
						if (needRelease)
							OnceScheduler.release("frameActivity");
						return;
					}

					if (list != null)
					{
						// For an incremental load, old rows of any module present in the new list
						// are removed before the new rows are inserted. Rows [A,B,C] plus new [B]
						// become [B,A,C].
						if (lastTs != null)
						{
							Vector<MActivityInfo> removeInfo = new Vector<MActivityInfo>();
							for (ActivityInfo ai : list)
							{
								for (MActivityInfo mai : activity)
								{
									if (mai.module.id.equals(ai.module.id))
										removeInfo.add(mai);
								}
							}
							activity.removeAll(removeInfo);
						}
						else
						{
							activity.clear();
						}
						int idx = 0;
						for (ActivityInfo ai : list)
						{
							// lastTs ends at the largest timestamp in the list, whatever order the
							// list is in.
							if (lastTs == null || lastTs.before(ai.activity.timestamp))
								lastTs = ai.activity.timestamp;
							// Inserting at idx++ from 0 keeps the fetched order at the top, above
							// the remaining older rows.
							activity.insertElementAt(new MActivityInfo(ai), idx++);
							// Markers are added only once the panel has been shown and the entry
							// has a valid frame; the key comes from the module's "Module.SN" meta
							// value.
							if (panel.shown && ai.validFrame != null)
							{
								double lat = 0, lon = 0;
								try
								{
									lat = Double.parseDouble(ai.validFrame.data.get("GpsLatitude"));
									lon = Double.parseDouble(ai.validFrame.data.get("GpsLongitude"));
								}
								catch (Exception ex)
								{
								}
								if (lat != 0 || lon != 0)
								{
									ModuleInfo mi = new ModuleInfo(ai);
									String key = mi.meta.get("Module.SN");
									panel.mapOverlays.put(key, TrackGW.Action.getMap().addMarker(++panel.mkrNum, lat, lon, mi.getModuleMarkerInfo(), false,
										ActivityPanel.render));
								}
							}
						}

					}

					// Fired even when the fetch failed and list is null, in which case the rows
					// are unchanged.
					fireTableDataChanged();
					if (needRelease)
						OnceScheduler.release("frameActivity");

					super.done();
				}
			}.execute();
		}
	}

	/**
	 * Turns a subscription end time into one of five icons, based on how close that time is to the
	 * moment the row was built.
	 */
	static class DateRecall
	{
		private static String[] iconNames = { "yrond", "rrond", "grond", "brond", "prond" };
		private static ImageIcon[] icons = new ImageIcon[iconNames.length];

		/**
		 * A null name leaves a null icon; render picks icons by index 0-4 in the order of
		 * iconNames.
		 */
		static
		{
			for (int i = 0; i < iconNames.length; i++)
			{
				if (iconNames[i] != null)
				{
					icons[i] = ImageLoader.createImageIcon(iconNames[i] + ".png");
				}
				else
				{
					icons[i] = null;
				}
			}
		}

		private Date endDate;
		private Date now;
		private boolean profileEmpty;

		/**
		 * The text is parsed as epoch milliseconds; missing or non-numeric text gives 0, which
		 * means the end date is unknown. now is taken here, so the state reflects when the row was
		 * built, not when it is painted.
		 */
		public DateRecall(String text, boolean profileEmpty)
		{
			now = new Date();
			this.profileEmpty = profileEmpty;
			long tmp = Utilities.parseLong(text, 0);
			if (tmp != 0)
				endDate = new Date(tmp);
			else
				endDate = null;
		}

		/**
		 * Compares the end date with now plus one month and with now plus 15 days. An end date 20
		 * days ahead takes the first branch; 10 days ahead or already past takes the second; 40
		 * days ahead shows icons[2]. A non-empty profile shows icons[4] in both near-end branches.
		 */
		public void render(JPanel panel)
		{
			Calendar c = Calendar.getInstance();
			c.setTime(now);
			c.add(Calendar.MONTH, 1);
			Date testPoint = c.getTime();
			if (endDate == null)
			{ // unknown
				panel.add(new JLabel(icons[3]));
			}
			else
			{
				boolean before = endDate.before(testPoint);
				// 15 days is 15*24*3600*1000 = 1,296,000,000 ms, which fits in an int.
				if (before && endDate.after(new Date(now.getTime() + 15 * 24 * 3600 * 1000)))
				{ // ends within a month, but not within 15 days
					if (profileEmpty)
						panel.add(new JLabel(icons[0]));
					else
						panel.add(new JLabel(icons[4]));

				}
				else if (before)
				{ // expired or ends within 15 days
					if (profileEmpty)
						panel.add(new JLabel(icons[1]));
					else
						panel.add(new JLabel(icons[4]));
				}
				else
				{ // OK
					panel.add(new JLabel(icons[2]));
				}
			}
		}

		public static class Renderer extends JPanel implements TableCellRenderer
		{
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int col)
			{
				DateRecall dr = (DateRecall) value;
				setBackground(isSelected ? jtable.getSelectionBackground() : jtable.getBackground());
				setForeground(isSelected ? jtable.getSelectionForeground() : jtable.getForeground());
				// One panel instance draws every cell, so the previous cell's labels must be
				// removed first.
				removeAll();
				if (dr != null)
					dr.render(this);
				else
					add(new JLabel(""));
				return this;
			}
		}
	}

	public static class IconRenderer extends JLabel implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		/**
		 * A null value clears the icon; any non-Icon value would throw on the cast.
		 */
		public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			Icon icon = (Icon)value;
			setBackground(isSelected ? jtable.getSelectionBackground() : jtable.getBackground());
			setForeground(isSelected ? jtable.getSelectionForeground() : jtable.getForeground());
			setIcon(icon);
			return this;
		}
	}

	/**
	 * A display snapshot of one ActivityInfo, with one field per table column plus the module,
	 * timestamps and position.
	 */
	static class MActivityInfo
	{
		public TModule module;
		public DateRecall Maint;
		public DateRecall Agps;
		public DateRecall Web;
		public String SN;
		public String Name;
		public String Group;
		public String Time;
		public ModuleAction Action;
		public String Country;
		public String Version;
		public String Operator;
		public String Area;
		public String TS;
		public String ana;
		public String vdc;
		public String vbatt;
		public double lat;
		public double lon;
		private boolean profileEmpty = true;

		public Date tss;

		public Icon Icon;

		private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public MActivityInfo(ActivityInfo activity)
		{
			tss = activity.activity.timestamp;
			// If an exception is thrown here, any DateRecall not yet built stays null, and
			// DateRecall.Renderer draws a null as an empty label.
			try
			{
				String profile = activity.attributes.get("sa.status.profile");
				profileEmpty = profile == null || profile.equals("");
				Maint = new DateRecall(activity.attributes.get("sa.subscription.maintenanceEnd"), profileEmpty);
				Agps = new DateRecall(activity.attributes.get("sa.subscription.agpsEnd"), profileEmpty);
				Web = new DateRecall(activity.attributes.get("sa.subscription.webEnd"), profileEmpty);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// The version string always has its separators, and missing parts are empty: firmware
			// "1.2" and javalib "3", with nothing else, give "1.2/J3/B/L/I".
			String v = "";
			String t = activity.attributes.get("sa.version.firmware");
			if (t != null)
				v += t;
			v += "/J";
			t = activity.attributes.get("sa.version.javalib");
			if (t != null)
				v += t;
			v += "/B";
			t = activity.attributes.get("sa.version.boot");
			if (t != null)
				v += t;
			v += "/L";
			t = activity.attributes.get("sa.version.ble");
			if (t != null)
				v += t;
			v += "/I";
			t = activity.attributes.get("sa.version.lora");
			if (t != null)
				v += t;
			module = activity.module;
			SN = activity.module.sn;
			// Falls back to a smartphone's uid when the serial number is empty, and to "" if there
			// is still none.
			if (SN == null || SN.length() == 0)
			{
				if (activity.module instanceof TSmartphone)
					SN = ((TSmartphone) activity.module).uid;
				if (SN == null)
					SN = "";
			}
			Name = activity.module.name;
			if (Name == null || Name.length() == 0)
				Name = "<" + SN + ">";
			Group = activity.group.name;

			TDataFrame f = activity.lastFrame;

			// Time and TS come from the last frame and are empty when there is none; the display
			// fields use the last frame, while lat and lon come from the valid frame.
			Time = (f == null) ? "" : df.format(f.time);
			Action = null;

			try
			{
				// SysAction is parsed with -1 as the fallback. With no last frame, the exception
				// is swallowed and Action stays null, which the renderer shows as "-".
				Action = new ModuleAction(Utilities.parseInt(f.data.get("SysAction"), -1));
			}
			catch (Exception ex)
			{
			}
			TS = (f == null) ? "" : df.format(f.serverTime);

			String country = (f == null) ? "" : f.data.get("GsmMccName");
			if (country == null)
				country = "";
			String op = (f == null) ? "" : f.data.get("GsmMncName");
			if (op == null)
				op = "";

			Country = country;
			Operator = op;
			Version = v;
			Area = (f == null) ? "" : f.data.get("GpsZone");
			vbatt = (f == null) ? "" : f.data.get("BatteryVoltage");
			vdc = (f == null) ? "" : f.data.get("ExternalVoltage");
			ana = (f == null) ? "" : f.data.get("AnaVoltage");

			// The position comes from the last valid frame and stays 0,0 when there is no such
			// frame or parsing fails.
			f = activity.validFrame;
			if (f != null)
			{
				lat = Utilities.parseDouble(f.data.get("GpsLatitude"), 0.0);
				lon = Utilities.parseDouble(f.data.get("GpsLongitude"), 0.0);
			}

			Icon = ModuleType.getIconForItem(module);
		}
	}

	/**
	 * The code indexes names, which has 20 entries, and colors, which has 13; render guards both
	 * ranges.
	 */
	static class ModuleAction
	{
		private static String[] names = new String[] { "Poweron", "Movement", "Halt", "Periscope", "Alarmclock", "Poweroff", "Battery", "I/O",
			"Configuration", "Pulse", "GSMBusy", "Alert", "Event", "Bluetooth", "Join", "Orientation", "Sound", "SoundStill", "SoundOff", "Starting" };
		private static Color[] colors = new Color[] { Color.white, Color.green, Color.orange, Color.yellow, Color.magenta, Color.blue, Color.magenta,
			Color.magenta, Color.cyan, Color.magenta, Color.magenta, Color.red, Color.cyan};
		private int code;
		private ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

		public ModuleAction(int code)
		{
			this.code = code;
		}

		/**
		 * Code 255 shows the localized error text in red. Codes 1-19 show their name, localized if
		 * the bundle has the key, but only codes 1-12 get their own colour. Code 11 gives "Alert"
		 * in red; code 15 gives "Orientation" in the default red. Code 0, negative codes and codes
		 * 20-254 show empty text.
		 */
		public void render(JLabel label)
		{
			String text = "";
			if (code == 255)
				text = bundle.getString("ActivityPanel.Error");
			Color fg = Color.red;
			if (code > 0)
			{
				if (code < 20)
				{
					if (bundle.containsKey("ActivityPanel." + names[code]))
						text = bundle.getString("ActivityPanel." + names[code]);
					else
						text = names[code];
				}
				if (code < 13)
					fg = colors[code];
			}
			label.setText(text);
			label.setForeground(fg);
		}

		public static class Renderer extends DefaultTableCellRenderer
		{
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				// The superclass call sets the selection colours first; the text and foreground
				// are then replaced here.
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				ModuleAction a = (ModuleAction) value;
				if (a != null)
					a.render(this);
				else
					setText("-");
				return this;
			}
		}
	}

	public static class StringRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The component is reused for every cell, so the foreground is reset here; otherwise a
			// red group cell would leave the colour on the next cell.
			setForeground(Color.WHITE);

			// In column 6 the marker value "$NoGroup$" is replaced by the localized "unassigned"
			// text in red.
			if (column == 6)
			{
				String s = (String) value;
				if (s != null && s.equals("$NoGroup$"))
				{
					setForeground(Color.RED);
					setText(bundle.getString("ActivityPanel.Unassigned"));
				}
			}

			return this;
		}
	}
}
