/*
 * A Swing applet that can also run as a standalone desktop program through run(), which parses
 * command-line options, opens a maximized frame with a background image, sends console output to a
 * console window and then calls startup(). In applet mode init() calls startup() on the event
 * dispatch thread instead. startup() records crash-report details, applies the look and feel and
 * enters loginStage(), which logs in, loads server documents, registers permitted modules, builds
 * the split-pane layout and creates the map. The "logout" action runs logoutStage() and then
 * loginStage() again. Whether the static frame is null decides which container and dialog parent
 * every method uses. Map switches keep the replaced engine in oldMap until the new one reports
 * "loaded".
 */
package com.fenrerix.trackgw;

import com.fenrerix.common.CrashReporter;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.JarSignersHardLinker;
import com.fenrerix.common.ScrollablePanel;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TDocument;
import com.fenrerix.neotrack.dto.TServiceAlert;
import com.fenrerix.trackgw.activity.ActivityPanel;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.SearchAdvanced;
import com.fenrerix.trackgw.arbo.SearchGUI;
import com.fenrerix.trackgw.config.Config;
import com.fenrerix.trackgw.config.ConfigSheet;
import com.fenrerix.trackgw.geoedit.GeoEdit;
import com.fenrerix.trackgw.map.MapDescriptor;
import com.fenrerix.trackgw.map.MapEngine;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapObject;
import com.fenrerix.trackgw.map.engines.NullMapEngine;
import com.fenrerix.trackgw.map.engines.OsmMapEngine;
import com.fenrerix.trackgw.map.tools.MapTool;
import com.fenrerix.trackgw.map.tools.MapToolGoto;
import com.fenrerix.trackgw.map.tools.MapToolPR;
import com.fenrerix.trackgw.servicemgt.AdminPanel;
import com.fenrerix.trackgw.setup.ConsoleWindow;
import com.fenrerix.trackgw.setup.Setup;
import com.fenrerix.trackgw.simcard.CreditPanel;
import com.fenrerix.trackgw.simcard.SimPanel;
import com.fenrerix.trackgw.support.SupportGUI;
import com.fenrerix.trackgw.table.ModuleTable;
import com.fenrerix.trackgw.transfer.TransferPanel;
import com.fenrerix.trackgw.users.UserEdit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.jar.Manifest;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

/**
 * Main class for starting GUI
 */
@Keep
@KeepPublicProtectedClassMembers
public class MainApplet extends JApplet implements NamedEventListener, TrackGWInterface, ActionListener, Runnable {
	public static final boolean debugProtocol = false;

	private static final long serialVersionUID = 1L;

	public static String LookAndFeel = null;

	// pathprefix then directory where images are stored
	public static ImageLoader imgloader = new ImageLoader(MainApplet.class, "images/");

	/**
	 * Stays null in applet mode and is set only by run(), so each method that picks a container,
	 * layered pane or dialog parent tests it first.
	 */
	public static JFrame frame = null;

	/**
	 * Horizontal split with the tree and control pane on the left and the map split pane sp on the
	 * right.
	 */
	public JSplitPane mainSp;
	/**
	 * Vertical split that starts with two placeholder panels; setMap swaps its top component only
	 * when that component belongs to the engine being replaced.
	 */
	public JSplitPane sp;

	// ACTUAL MAP TYPE
	private char mapType = 0; // actual displayed type

	/**
	 * Chosen in loginStage from the user's record, with 'O' when the record holds 0, and passed to
	 * setMap by getMap.
	 */
	private char newMapType = 0; // to be displayed

	/**
	 * Replaced only in setMap; getMap creates it lazily the first time it is asked for.
	 */
	private MapEngine currentMap = null;

	/**
	 * Holds the replaced engine until its successor fires "loaded", so mapEvent can still route
	 * that engine's own events during the switch.
	 */
	private MapEngine oldMap;

	/**
	 * The four values from getMapBounds of the replaced engine, passed to fitMap in the same
	 * order.
	 */
	private Double[] oldBounds;

	/**
	 * When false, loginStage skips the login dialog.
	 */
	private boolean mustLogin = true;

	/**
	 * Supplies the localized tab titles that loginStage uses to pick the tree mode and tab.
	 */
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	private ArboControlPane arboControl;

	/**
	 * A non-null value makes showUrl hand URLs to the applet context instead of the desktop
	 * browser or a save dialog.
	 */
	public static Object jso = null;

	/**
	 * Applet entry point: runs the startup on the event dispatch thread.
	 * @see javax.swing.JApplet#init()
	 */
	@Override
	public void init() {
		try {
			// invokeAndWait blocks the applet thread until startup() has finished; any failure
			// arrives wrapped in an exception and is only printed.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					startup();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Crash-report details are set first, so a failure in any later step is reported with version,
	 * Java and OS information. UIScale has to be set before this runs because the look and feel
	 * reads it here.
	 */
	protected void startup() {
		CrashReporter.registerExceptionHandler("NeoTrackGW");
		CrashReporter.setInfo("Version", getVersion());
		CrashReporter.setInfo("Java Version", System.getProperty("java.version"));
		CrashReporter.setInfo("Java Runtime", System.getProperty("java.runtime.version"));
		CrashReporter.setInfo("OS name", System.getProperty("os.name"));
		CrashReporter.setInfo("OS version", System.getProperty("os.version"));

		JarSignersHardLinker.go();

		try {
			// The instance is not kept; loginStage later reads the static MyLAF.fscale for the
			// divider position. A failure here is printed and startup continues with the current
			// look and feel.
			new MyLAF(UIScale);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		loginStage();
	}

	/**
	 * Fetches service alerts on a worker thread; done() runs on the event dispatch thread and
	 * opens the dialog only for a non-empty list. A failed fetch surfaces through get() and is
	 * only printed.
	 */
	private void checkAlerts() {
		new SwingWorker<List<TServiceAlert>, Void>() {
			@Override
			protected void done() {
				try {
					List<TServiceAlert> alerts = get();
					if (alerts == null) {
						return;
					}
					if (alerts.size() <= 0) {
						return;
					}
					AlertsDialog dlg = new AlertsDialog(frame);
					dlg.setAlerts(alerts);
					dlg.setVisible(true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected List<TServiceAlert> doInBackground() throws Exception {
				return TrackGW.Request.Service.getAlerts(null);
			}
		}.execute();
	}

	/**
	 * Can run several times in one session, since the logout action calls it again. Request is
	 * cleared first so doLogin can judge success by whether the dialog set a new one, and a fresh
	 * control pane starts in the server-down state.
	 */
	protected void loginStage() {
		TrackGW.Action = this;
		TrackGW.Request = null;
		TrackGW.Version = getVersion();
		arboControl = new ArboControlPane(this);
		arboControl.setServerStatus(false);

		ltmCheckpoint("LGSTART");
		if (mustLogin) {
			// A cancelled login ends the whole JVM, in applet mode as well.
			if (!doLogin()) {
				System.out.println("Login canceled");
				System.exit(0);
				return;
			}
		}
		ltmCheckpoint("LGDONE");

		Setup.checkUpdate();
		ltmCheckpoint("UPDDONE");

		// Set again after login and the update check, so later calls go to this instance.
		TrackGW.Action = this;
		TrackGW.showSupportFirst = true;

		TrackGW.Request.preloadDocuments();
		ltmCheckpoint("DOC-PRELOADED");

		// A language-specific key is tried first, e.g. Lang "FR" gives "sa.announce.fr", with the
		// English document as the fallback.
		String announceKey = "sa.announce." + TrackGW.Lang.toLowerCase();
		TDocument announce = TrackGW.Request.getGlobalDocument(announceKey);

		if (announce == null) {
			announce = TrackGW.Request.getGlobalDocument("sa.announce.en");
		}
		if (announce != null) {
			// The announcement appears only if this is the first login or it was stored after the
			// previous login, and only if its "published" attribute parses to a positive number; a
			// missing or unreadable value counts as 0.
			if (TrackGW.Request.previousLogin == null
					|| announce.DBtimestamp.after(TrackGW.Request.previousLogin)) {
				if ((announce.attributes != null)
						&& (Utilities.parseInt(announce.attributes.get("published"), 0) > 0)) {
					this.PopUp(announce);
				}
			}
		}
		// Each valid line "O,Mapnik,Street" becomes type 'O', subtype "Mapnik" and name "Street".
		// Lines whose first field is not one character, or that do not split into exactly three
		// parts, such as a name containing a comma, are skipped. The default list is replaced only
		// if at least one line is valid.
		TDocument maps = TrackGW.Request.getGlobalDocument("sa.maps");
		if ((maps != null) && (maps.content != null)) {
			// each line: type,subType,name
			String[] lines = maps.content.split("\n");
			Vector<MapDescriptor> vmaps = new Vector<MapDescriptor>();
			for (String l : lines) {
				l = l.trim();
				String[] parts = l.split(",");
				if ((parts.length == 3) && (parts[0].length() == 1)) {
					char type = parts[0].charAt(0);
					String sub = parts[1];
					String name = parts[2];
					vmaps.add(new MapDescriptor(type, sub, "MapOSM.png", name));
				}
			}
			if (vmaps.size() > 0) {
				MainApplet.this.maps = vmaps.toArray(new MapDescriptor[vmaps.size()]);
			}
		}
		newMapType = TrackGW.Request.User.map;
		if (newMapType == 0) {
			newMapType = 'O';
		}
		ltmCheckpoint("DOC-CHECKED");
		// Runs the alert fetch in the background and re-validates every map tool installed so far.
		checkAlerts();
		checkMapTools();

		// The table module is always added; each other module depends on a right code passed to
		// TrackGW.check, and "Zf" adds both the SIM and the credit panels.
		TrackGW.Modules.add(ModuleTable.getInstance());
		if (TrackGW.check("Gm") || TrackGW.check("ANm")) {
			TrackGW.Modules.add(GeoEdit.getInstance());
		}

		if (TrackGW.check("Cm")) {
			TrackGW.Modules.add(Config.getInstance());
		}
		if (TrackGW.check("Um")) {
			TrackGW.Modules.add(UserEdit.getInstance());
		}
		if (TrackGW.check("Xp")) {
			TrackGW.Modules.add(new TransferPanel());
		}
		if (TrackGW.check("Zf")) {
			TrackGW.Modules.add(new SimPanel());
		}
		if (TrackGW.check("Zf")) {
			TrackGW.Modules.add(new CreditPanel());
		}
		if (TrackGW.check("Mv")) {
			TrackGW.Modules.add(new ActivityPanel());
		}
		if (TrackGW.check("Zs"))	{
			TrackGW.Modules.add(new SupportGUI());
		}
		if (TrackGW.check("Aa")) {
			TrackGW.Modules.add(new AdminPanel());
		}

		// Has an empty body in this class.
		injectModules(TrackGW.Modules);

		Arbo arbo = Arbo.getArbo();
		JPanel arbPane = new JPanel(new BorderLayout());
		arbPane.add(arbo, BorderLayout.CENTER);
		arbPane.add(arboControl, BorderLayout.SOUTH);

		sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JPanel(), new JPanel());
		mainSp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, arbPane, sp);

		// In standalone mode the frame's content pane still holds the background panel from run()
		// or logoutStage, so it is emptied before the layout goes in.
		if (frame == null) {
			getContentPane().add(mainSp);
		} else {
			frame.getContentPane().removeAll();
			frame.getContentPane().add(mainSp);
		}
		// A 200-pixel tree width scaled by the look and feel, e.g. fscale 1.5 gives 300.
		mainSp.setDividerLocation((int) (200 * MyLAF.fscale));
		this.validate();
		if (frame != null) {
			frame.validate();
		}
		// Creates the map engine now, using the type chosen above or the one stored on the user.
		getMap();

		// showSupportFirst was set to true above, so in practice only bit value 2 of the user
		// flags decides; flags 3 gives 3 & 2 = 2 and goes straight to map mode.
		boolean showSupportFirst = TrackGW.showSupportFirst && ((TrackGW.Request.User.flags & 2) == 0);
		if (showSupportFirst) {
			// News dated after the previous login opens the tree in the GeoEdit mode with the
			// download tab selected if that tab exists; in every other case the tree opens in map
			// mode.
			if ((TrackGW.Request.previousLogin != null)
					&& (TrackGW.Request.newsdate != null)
					&& TrackGW.Request.previousLogin.before(TrackGW.Request.newsdate)) {
				arbo.setMode(bundle.getString("GeoEdit.Title"));
				int index = arbo.indexOfTab(bundle.getString("CreditsGUI.Download"));
				if (index >= 0) {
					arbo.setSelectedIndex(index);
				}
			} else {
				arbo.setMode("Map");
			}
		} else {
			arbo.setMode("Map");
		}
		LoginInfo profile = LoginDialog.getCurrentProfile();
		if (profile != null) {
			// Queued so that the items checked in the saved profile are restored only after
			// loginStage has returned.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Arbo.getArbo().checkAll(profile.checkedItems);
				}
			});
		}

		ltmCheckpoint("UI-SHOWN");
	}

	/**
	 * The server, user name and checked tree items are stored in the current profile before
	 * teardown; uncheckAll both clears the tree and returns what was checked, which loginStage
	 * later restores.
	 */
	protected void logoutStage() {
		LoginInfo profile = new LoginInfo();
		if ((TrackGW.Request!=null) && (TrackGW.Request.Server!=null) && (TrackGW.Request.User!=null)) {
			profile.server = TrackGW.Request.Server;
			profile.user   = TrackGW.Request.User.name;
		}
		profile.checkedItems = Arbo.getArbo().uncheckAll();
		LoginDialog.updateCurrentProfile(profile);

		Container cont;

		if (frame != null) {
			cont = frame.getContentPane();
		} else {
			cont = this.getContentPane();
		}
		cont.removeAll();
		// bgPanel exists only after run(), so in applet mode the content pane is left empty.
		if (bgPanel != null) {
			cont.add(bgPanel);
		}
		if (frame != null) {
			frame.validate();
		}
		cont.repaint();

		// Notifier listeners are removed before the server logout and the global reset.
		TrackGW.Request.getNotifier().removeListeners();
		TrackGW.Request.logout();
		TrackGW.logout();
		
		if (javaConsole != null) {
			javaConsole.clear();
		}

		System.gc();
	}

	/**
	 * Adds a tab with an empty title, the module icon and a placeholder panel; the module title
	 * goes in as the fourth argument.
	 */
	public static void addTab(PanelModule pm) {
		Arbo arbo = Arbo.getArbo();
		arbo.addTab("", pm.getIcon(), new JPanel(), pm.getTitle());
		arbo.revalidate();
	}

	/**
	 * Filled once, when the class loads, from Version.properties next to this class; a missing
	 * resource leaves it empty and a read error is only printed.
	 */
	public static Properties versionProps = new Properties();

	static {
		URL url = MainApplet.class.getResource("Version.properties");
		if (url != null) {
			try {
				InputStream is = url.openStream();
				versionProps.load(is);
				is.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String Profile;

	static {
		 // Runs after the block above because static initializers run in source order, so the
		 // properties are already loaded; "default" is used when no profile is set.
		 Profile= versionProps.getProperty("profile", "default");
	}
	
	/**
	 * True for the two profile values "balgic" and "tigic".
	 */
	public static boolean ProfileBalgic() {
		return Profile.equals("balgic") || Profile.equals("tigic");
	}
	
	/**
	 * A properties entry version=2.3 yields "v.2.3"; with no entry the result is "unversionned".
	 */
	public static String getVersion() {
		String version = versionProps.getProperty("version");
		if (version == null) {
			return "unversionned";
		}
		return "v." + version;
	}

	public JSplitPane getMainSplitPane() {
		return mainSp;
	}

	@Override
	public JSplitPane getMapSplitPane() {
		return sp;
	}

	/**
	 * The instance id is parsed from the string, with 0 for an unparseable value. Events for an
	 * engine still being replaced are forwarded to oldMap. Only events matching the current engine
	 * get through after that, and mousemove is dropped after logging. Exceptions are reported and
	 * printed, never passed back to the caller.
	 */
	public void mapEvent(String mapInstance, String eventName, Object obj, Object position) {
		try {
			int mapInstanceID = Utilities.parseInt(mapInstance, 0);
			if (oldMap != null) {
				if (mapInstanceID == oldMap.getMapInstanceId()) {
					oldMap.mapEvent(eventName, obj, position);
				}
			}
			if (currentMap == null) {
				return;
			}
			if (mapInstanceID != currentMap.getMapInstanceId()) {
				return;
			}
			System.out.println("evt:" + eventName + " obj:" + obj + " point:" + position);
			if (eventName.equals("mousemove")) {
				return;
			}
			currentMap.mapEvent(eventName, obj, position);
		}
		catch (Exception e) {
			CrashReporter.reportCrash(e);
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Logout goes straight back into login on the same instance, so the layout, modules and
		// map are rebuilt from scratch.
		if (e.getActionCommand().equals("logout")) {
			logoutStage();
			loginStage();
		} else if (e.getActionCommand().equals("uncheck")) {
			Arbo.getArbo().uncheckAll();
		} else if (e.getActionCommand().equals("console")) {
			if (javaConsole != null) {
				javaConsole.setVisible(true);
			}
		} else if (e.getActionCommand().equals("search")) {
			SearchGUI pc = new SearchGUI();
			pc.setVisible(true);
			if (pc.advancedSearch) {
				SearchAdvanced adv = new SearchAdvanced();
				adv.setVisible(true);
			}
		} else if (e.getActionCommand().equals("serverUp")) {
			// Builds a title such as "<titre> v.2.3 [user@host/serverVersion]" and records the
			// server and user for crash reports.
			String title = TrackGW.titre + " " + getVersion() + " [" + TrackGW.Request.User.name + "@" + TrackGW.Request.ActualServer
					+ "/" + TrackGW.Request.ServerVersion + "]";
			CrashReporter.setInfo("Server", TrackGW.Request.ActualServer);
			CrashReporter.setInfo("User Name", TrackGW.Request.User.name);
			if (frame != null) {
				frame.setTitle(title);
			}
		} else if (e.getActionCommand().equals("serverDown")) {
			// Server down resets the title to program and version only and clears the crash-report
			// server and user.
			String title = TrackGW.titre + " " + getVersion();
			CrashReporter.setInfo("Server", "");
			CrashReporter.setInfo("User Name", "");
			if (frame != null) {
				frame.setTitle(title);
			}
		}
	}

	@Override
	public void Alert(String title, String message) {
		// The title argument is not used; the message appears in a default dialog over the frame.
		JOptionPane.showMessageDialog(frame, message);
	}

	@Override
	public void Warning(String title, String message) {
		JOptionPane.showMessageDialog(frame, message, title, JOptionPane.WARNING_MESSAGE);
	}

	@Override
	public void PopUp(TDocument d) {
		if ((d != null) && (d.content != null)) {
			PopUp(d.content);
		}
	}

	@Override
	public void PopUp(String msg) {
		// An empty message shows nothing. The scroll pane is sized from the screen, e.g. 1920x1080
		// gives 1620x540, and the dialog's parent is this applet, not the frame.
		if (msg.length() > 0) {
			ScrollablePanel sp = new ScrollablePanel();
			sp.setLayout(new BoxLayout(sp, BoxLayout.Y_AXIS));
			JLabel jl = new JLabel(msg);
			sp.add(jl);
			JScrollPane jsp = new JScrollPane(sp);
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			jsp.setPreferredSize(new Dimension(d.width - 300, d.height / 2));
			JOptionPane.showMessageDialog(this, jsp, "IMPORTANT", JOptionPane.WARNING_MESSAGE);
		}
	}

	@Override
	public void Error(String title, String message) {
		JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public boolean Confirm(String title, String message) {
		if(JOptionPane.showConfirmDialog(frame, message, title,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			return true;
		else return false;
	}

	@Override
	public boolean StrongConfirm(String title, String message, String text) {
		// The title is not used. The user must type text, compared ignoring case and surrounding
		// spaces; a cancelled dialog returns null and counts as false.
		String s = JOptionPane.showInputDialog(frame, message);
		if ((s != null) && (text.equalsIgnoreCase(s.trim()))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int ConfirmCancel(String title, String message) {
		// Yes maps to 1 and No to 0; Cancel or closing the dialog gives -1.
		int retval = JOptionPane.showConfirmDialog(frame, message, title,
				JOptionPane.YES_NO_CANCEL_OPTION);

		if (retval == JOptionPane.YES_OPTION) {
			return 1;
		} else if (retval == JOptionPane.NO_OPTION) {
			return 0;
		} else {
			return -1;
		} // cancel
	}

	@Override
	public boolean isMapNull() {
		return (currentMap == null);
	}

	/**
	 * Creates the map on first use from the user's stored type. A stored 0 keeps the type chosen
	 * at login.
	 */
	@Override
	public synchronized MapEngine getMap() {
		// Synchronized like setMap, so two callers cannot both find the map null and create an
		// engine each.
		if (currentMap == null) {
			if (TrackGW.Request.User.map != 0) {
				newMapType = TrackGW.Request.User.map;
			}
			setMap(newMapType);
		}

		return currentMap;
	}

	/**
	 * Default list of map types, each with a one-character type code, the subtype passed to the
	 * engine, an icon file and a display name. The order matters because setMap cycles through it
	 * for an unknown type. loginStage may replace the list with the one from the "sa.maps"
	 * document.
	 */
	private MapDescriptor[] maps = { new MapDescriptor('P', "FenreRix", "MapOSM.png", "Open Street Map / Point Core"),
			new MapDescriptor('O', "Mapnik", "MapOSM.png", "Open Street Map / Mapnik"),
			new MapDescriptor('V', "VERoad", "MapBing.png", "Bing Maps / Road"),
			new MapDescriptor('v', "VEAerial", "MapBing.png", "Bing Maps / Aerial"),
			new MapDescriptor('H', "GMap", "MapGoogle.png", "Google Maps / Road"),
			new MapDescriptor('h', "GHybrid", "MapGoogle.png", "Google Maps / Satellite"),
			new MapDescriptor('t', "GTerrain", "MapGoogle.png", "Google Maps / Terrain") };
	/**
	 * Created only in run(), so it stays null in applet mode.
	 */
	private JScaledImage bgPanel;

	public float UIScale = 1f;

	/**
	 * Set by the launcher before run() is called, which reads it as option and value pairs.
	 */
	public String[] ProgramArgs;

	@Override
	public MapDescriptor[] getMapTypes() {
		return maps;
	}

	@Override
	public synchronized void setMap(char type) {
		MapDescriptor[] mapDescs = getMapTypes();
		int mapDescIndex = -1;

		for (int i = 0; i < mapDescs.length; i++) {
			if (mapDescs[i].type == type) {
				mapDescIndex = i;
			}
		}
		if (mapDescIndex == -1) {
			type = 0;
		}

		// unknown type: switch to the one following the current map type
		if (type == 0) {
			for (int i = 0; i < mapDescs.length; i++) {
				if (mapDescs[i].type == mapType) {
					i++;
					if (i >= mapDescs.length) {
						i = 0;
					}
					type = mapDescs[i].type;
					mapDescIndex = i;
					break;
				}
			}
		}
		if (type == 0) {
			mapDescIndex = 0;
			type = mapDescs[0].type;
		}
		if (type == mapType) {
			return;
		}

		MapEngine newMap = null;
		try {
			// If loading fails, a null engine is used and the type is recorded as 0, so a later
			// request for the failed type is retried instead of being ignored as already shown.
			newMap = loadMap("", currentMap, maps[mapDescIndex]);
		}
		catch (Exception e) {
			System.out.println(e + "Null map creation");
			newMap = new NullMapEngine();
			type = 0;
			CrashReporter.reportCrash(e);
		}
		System.out.println("Load map:" + newMap);
		mapType = type;

		// loadMap reuses an existing OSM engine, so a switch between its subtypes ends here
		// without moving listeners, bounds or components.
		if (currentMap == newMap) {
			return;
		}

		if (currentMap != null) {
			System.out.println("Removing map:" + currentMap);
			// The old view's bounds are saved and its listener removed before the engine is
			// replaced, so the old engine stops sending events here.
			oldBounds = currentMap.getMapBounds();
			currentMap.removeEventListener(this);
		}
		oldMap = currentMap;
		currentMap = newMap;

		if (currentMap != null) {
			currentMap.addEventListener(this);

			if (oldMap != null) {
				JSplitPane sp = TrackGW.Action.getMapSplitPane();
				// The component is swapped only if the old engine's component is on top of the map
				// split pane, and the divider location is read before and set back after the swap.
				if (sp.getTopComponent() == oldMap.getComponent()) {
					int divloc = sp.getDividerLocation();
					sp.setTopComponent(currentMap.getComponent());
					sp.setDividerLocation(divloc);
				}
			}
			// Fits the new engine to the area the old one showed; handleEvent fits again once the
			// engine reports "loaded".
			if (oldBounds != null) {
				currentMap.fitMap(oldBounds[0], oldBounds[1], oldBounds[2], oldBounds[3]);
			}
		}
	}

	/**
	 * Accumulates tools over every installMapTools call, across map engines and logins.
	 */
	List<MapTool> mapTools = new ArrayList<MapTool>();

	@Override
	public void installMapTools(MapEngine engine, JComponent panel, int x, int y) {
		MapTool mt = new MapToolGoto(engine);
		mapTools.add(mt);
		JComponent cmt = mt.getComponent();
		cmt.setBounds(x, y, 40, 40);
		panel.add(cmt);

		mt = new MapToolPR(engine);
		mapTools.add(mt);
		cmt = mt.getComponent();
		cmt.setBounds(x, y + 50, 40, 40);
		panel.add(cmt);

		checkMapTools();
	}

	public void checkMapTools() {
		for (MapTool i : mapTools) {
			i.toolValidate();
		}
	}

	/**
	 * loadingString is not used and every descriptor yields an OSM engine. An existing OSM engine
	 * is reused and only gets the new subtype; otherwise one is built with the fixed arguments
	 * 48.0, 2.0 and 10.
	 */
	protected MapEngine loadMap(String loadingString, MapEngine oldEngine, MapDescriptor md) {
		char type = md.type;
		System.out.println("loadMap:" + type);
		MapEngine eng = null;

		if (oldEngine instanceof OsmMapEngine) {
			eng = oldEngine;
		} else {
			eng = new OsmMapEngine(imgloader, 48.0, 2.0, 10);
		}
		eng.setMapType(md.subType);
		return eng;
	}

	@Override
	public void addToLayer(Component comp, Component over, Object pos) {
		JLayeredPane layers = (frame == null) ? getLayeredPane() : frame.getLayeredPane();
		Rectangle rect = new Rectangle(0, 0, 0, 0);

		for (Component comp_parent = comp; comp_parent != null && !(comp_parent instanceof JRootPane); comp_parent = comp_parent
				.getParent()) {
			rect.x += comp_parent.getX();
			rect.y += comp_parent.getY();
		}
		Rectangle over_bounds = over.getBounds();
		Rectangle rect2 = over_bounds;
		rect2.x += rect.x;
		rect2.y += rect.y;
		over.setBounds(rect2);

		layers.add(over, pos);
	}

	@Override
	public void addToLayer(Component over, Object pos) {
		JLayeredPane layers = (frame == null) ? getLayeredPane() : frame.getLayeredPane();
		layers.add(over, pos);
	}

	@Override
	public void removeFromLayer(Component over) {
		JLayeredPane layers = (frame == null) ? getLayeredPane() : frame.getLayeredPane();
		layers.remove(over);
		// The repaint clears the area the removed component covered.
		layers.repaint();
	}

	@Override
	public OutputStream exportFile(String defaultName) {
		return null;
	}

	@Override
	public void onLoad(String loadingString) {
	}

	@Override
	public void handleEvent(String evt, Object[] data) {
		// Acts only while a switch is pending: map objects move to the new engine, the old one is
		// unloaded, and clearing oldMap stops mapEvent from forwarding to it. The view is then
		// fitted to the bounds saved in setMap.
		if (evt.equals("loaded") && (oldMap != null)) {
			MapObject.replaceAll(currentMap);
			System.out.println("Unloading map:" + oldMap);
			oldMap.unloadMap();
			oldMap = null;
			currentMap.fitMap(oldBounds[0], oldBounds[1], oldBounds[2], oldBounds[3]);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void showUrl(URL url, String name, String filter) {
		// In applet mode the applet context shows the URL. Otherwise a null name opens it in the
		// desktop browser, and a non-null name offers to save it under the file type name and
		// extension filter.
		if (jso != null) {

			getAppletContext().showDocument(url);
		} else {		
			if (name == null) {
				try {
					Desktop.getDesktop().browse(new URI(url.toExternalForm()));
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return;
			}

			JFileChooser fc = new JFileChooser();
			String surl = String.valueOf(url);
			// The suggested file name is everything after the last slash, e.g. ".../reports/a.csv"
			// gives "a.csv".
			int pos = surl.lastIndexOf("/");
			String deffile = surl.substring(pos + 1);

			fc.setSelectedFile(new File(deffile));
			fc.setFileFilter(new FileNameExtensionFilter(name, filter));
			int res = fc.showSaveDialog(this);
			if (res == JFileChooser.APPROVE_OPTION) {
				File fl = fc.getSelectedFile();
				String filename = fl.getName();
				fl = new File(fl.getParentFile(), filename);
				try (BufferedInputStream bis = new BufferedInputStream(url.openStream());
						FileOutputStream fos = new FileOutputStream(fl);
						BufferedOutputStream bos = new BufferedOutputStream(fos, 1024)) {
					byte[] buf = new byte[1024];
					int read;
					// read returns -1 only at the end of the stream, so the copy runs until then
					// in chunks of up to 1024 bytes.
					while ((read = bis.read(buf, 0, 1024)) >= 0) {
						bos.write(buf, 0, read);
					}
					bos.close();
					bis.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void setMustLogin(boolean value) {
		mustLogin = value;
	}

	/**
	 * The dialog is constructed with the configuration properties and does the whole login;
	 * success means it set TrackGW.Request, which loginStage cleared just before.
	 */
	public boolean doLogin() {
		new LoginDialog(null, confProps);
		if (TrackGW.Request != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Filled by run() from command-line options and the -conf file, then read by the login dialog
	 * and by Setup.preStartup.
	 */
	Properties confProps = new Properties();

	/**
	 * Created only in run(), so in applet mode the console actions do nothing.
	 */
	private ConsoleWindow javaConsole;

	@Override
	public void injectConfigSheets(Vector<ConfigSheet> csv) {

	}

	@Override
	public void injectModules(Vector<PanelModule> Modules) {
	}

	@Override
	public MapMarker showMyLocation(MapEngine map) {
		return null;
	}

	@Override
	public ArboControlPane getArboControl() {
		return arboControl;
	}

	/**
	 * Completes a pending request: success stores the decoded bytes and wakes the thread waiting
	 * on it; failure wakes it with data still null.
	 */
	public void webSuccess(ReqResp responce, String value) {
		responce.success(value);
	}

	public void webFailure(ReqResp responce) {
		responce.failure();
	}

	/**
	 * Blocks on a request object created here until success() or failure() notifies it. The result
	 * is the decoded bytes, or null after a failure or an interrupt, which is swallowed.
	 */
	public static byte[] jsoRequest(String action, String params, String paramsOrder,
 String id) {
		ReqResp wr = new ReqResp();

		// wait until success() or failure() notifies
		synchronized (wr) {
			try {
				wr.wait();
			}
			catch (InterruptedException e) {
			}
		}
		return wr.data;
	}

	@Override
	public void sendConsoleLogByMail() {
		// Shown modally so this call blocks until the console is closed, then it is set back to
		// non-modal for later use.
		if (javaConsole != null) {
			javaConsole.setModal(true);
			javaConsole.setVisible(true);
			javaConsole.setModal(false);
		}		
	}

	private long ltmCheck;

	/**
	 * Prints the milliseconds since the previous checkpoint, cast to int, and starts the next
	 * interval; run() resets ltmCheck just before its first checkpoint, so "START" prints about 0.
	 */
	private void ltmCheckpoint(String name) {
		long now = System.currentTimeMillis();

		int delta = (int) (now - ltmCheck);
		System.out.format("LTM:%s: %d ms\n", name, delta);
		ltmCheck = now;
	}

	@Override
	public void run() {
		ltmCheck = System.currentTimeMillis();
		ltmCheckpoint("START");
		if (ProgramArgs != null) {
			for (int i = 0; i < ProgramArgs.length; i++) {
				String key = ProgramArgs[i];
				String value = "";
				if (i < ProgramArgs.length - 1) {
					value = ProgramArgs[i + 1];
				}
				if (key.equalsIgnoreCase("-conf")) {
					try {
						FileInputStream fis = new FileInputStream(new File(value));
						confProps.load(fis);
						fis.close();
					}
					catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				} else if (key.startsWith("-")) {
					confProps.setProperty(key.substring(1), value);
				}
			}
		}

		bgPanel = new JScaledImage(ImageLoader.createImageIcon("roadbg.jpg"));
		frame = new JFrame();
		// Closing the window ends the program; the listener below runs logoutStage first so the
		// profile is saved and the server session ends.
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setMinimumSize(new Dimension(320, 200));

		frame.setExtendedState(Frame.MAXIMIZED_BOTH);

		frame.getContentPane().add(bgPanel);

		Image im = ImageLoader.createImageIcon("appicon.png").getImage();
		frame.setIconImage(im);

		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent winEvt) {
				logoutStage();
			}
		});

		frame.setVisible(true);

		frame.validate();

		try {
			for (Enumeration<URL> urls = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF"); urls
					.hasMoreElements();) {
				try {
					URL url = urls.nextElement();
					try (InputStream mis = url.openStream()) {
						Manifest manifest = new Manifest(mis);
						manifest.getMainAttributes().getValue("No-Console");
					}
				}
				catch (Exception ex) {
				}
			}
		}
		catch (IOException ex) {
		}

		// The console gets the original System.out before both streams are redirected, so every
		// later print, including the configuration dump below, goes into the console window.
		javaConsole = new ConsoleWindow(frame, System.out);
		System.setErr(javaConsole.err);
		System.setOut(javaConsole.out);

		System.out.println("CONF:" + confProps.toString());
		// Runs with the parsed options before startup(), which then shows the login.
		Setup.preStartup(confProps);
		ltmCheckpoint("CONFDONE");

		startup();
	}

	/**
	 * Stretches the whole icon over the panel's current size, ignoring its aspect ratio.
	 */
	static class JScaledImage extends JPanel {

		private static final long serialVersionUID = 1L;
		ImageIcon img;

		@Override
		public void paintComponent(Graphics g)	{
			g.drawImage(img.getImage(), 0, 0,
					getWidth() - 1, getHeight() - 1,
					0, 0, img.getIconWidth() - 1, img.getIconHeight() -1,
					null);
		}

		public JScaledImage(ImageIcon image) {
			img = image;
		}
	}

	/**
	 * Monitor object for one request: success() decodes the Base64 reply into data and failure()
	 * leaves data null. Both notify only after the field is set, and each wakes a single thread
	 * waiting on the object.
	 */
	static class ReqResp {

		byte[] data;

		public synchronized void success(String response) {
			data = Base64.decode(response);
			notify();
		}

		public synchronized void failure() {
			notify();
		}
	}

}
