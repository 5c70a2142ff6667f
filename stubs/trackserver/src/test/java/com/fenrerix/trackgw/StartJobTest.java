package com.fenrerix.trackgw;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.fenrerix.neotrack.dto.TServiceAlert;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.map.engines.OsmMapEngine;
import com.fenrerix.trackgw.setup.ConsoleWindow;

import trackserver.TrackServer;

/**
 * The start path's jobs: the client started with no credentials (README command), its login
 * dialog, the main window, the service alerts, the control pane's commands, and the window's
 * close in a client of its own.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartJobTest {
	static ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	static File prefs;

	@BeforeAll
	static void startWithoutCredentials() throws Exception {
		// saved profiles go to a folder of the test's own
		prefs = Files.createTempDirectory("prefs").toFile();
		System.setProperty("java.util.prefs.userRoot", prefs.getPath());
		server = new TrackServer(0);
		session = server.store.login("demo", "demo", "en", "web", "test").session;
		Thread t = new Thread(() -> Bootstrap.main(new String[0]));
		t.setDaemon(true);
		t.start();
	}

	static String server() {
		return "@-127.0.0.1:" + server.getPort();
	}

	static int sessions() {
		return Integer.parseInt(server.store.getSessionInfo(session).get("sessions"));
	}

	/** Types into the login dialog showing and presses OK. */
	static void logIn(String password) throws Exception {
		LoginDialog d = shown(LoginDialog.class);
		edt(() -> {
			d.setServer(server());
			((JTextField) field(d, "fLogin")).setText("demo");
			((JPasswordField) field(d, "fPassword")).setText(password);
			((JCheckBox) field(d, "cbSavePass")).setSelected(true);
		});
		later(() -> button(d.getContentPane(), "OK").doClick());
	}

	/** The main window as it shows after a login: title, tree, map, and the alerts dialog. */
	static void mainWindowShown() throws Exception {
		waitUntil("title", () -> TrackGW.Request != null && MainApplet.frame.getTitle().contains("@"));
		edt(() -> {
			assertTrue(TrackGW.Request.ActualServer.contains("127.0.0.1"), TrackGW.Request.ActualServer);
			assertEquals(TrackGW.titre + " " + MainApplet.getVersion() + " [demo@" + TrackGW.Request.ActualServer + "/950]",
					MainApplet.frame.getTitle());
			Arbo arbo = find(MainApplet.frame.getContentPane(), Arbo.class);
			assertTrue(arbo.isShowing());
			assertEquals("100", arbo.getRoot().id);
		});
		waitUntil("map", () -> find(MainApplet.frame.getContentPane(), OsmMapEngine.class) != null
				&& find(MainApplet.frame.getContentPane(), OsmMapEngine.class).isShowing());

		List<TServiceAlert> alerts = server.store.getAlerts(session, null);
		assertFalse(alerts.isEmpty());
		AlertsDialog dialog = shown(AlertsDialog.class);
		edt(() -> {
			JTable t = find(dialog.getContentPane(), JTable.class);
			assertEquals(alerts.size(), t.getRowCount());
			assertEquals(alerts.get(0).alert, t.getValueAt(0, 0));
			assertEquals(alerts.get(0).item.name, t.getValueAt(0, 3));
			button(dialog.getContentPane(), bundle.getString("AlertsDialog.close")).doClick();
		});
		closed(AlertsDialog.class);
	}

	static void control(String command) throws Exception {
		JComponent pane = TrackGW.Action.getArboControl();
		later(() -> button(pane, bundle.getString("ArboControlPane." + command)).doClick());
	}

	static ArboNode check(String id) throws Exception {
		return edt(() -> {
			ArboNode n = Arbo.getArbo().expandToItem(id);
			Arbo.getArbo().checkNode(n);
			return n;
		});
	}

	@Test
	@Order(1)
	void loginDialogRefusesAWrongPasswordThenLogsIn() throws Exception {
		logIn("wrong");
		assertTrue(answer(javax.swing.JOptionPane.OK_OPTION, null).contains("Wrong user name or password"));
		logIn("demo");
		mainWindowShown();
		assertEquals(2, sessions());
	}

	@Test
	@Order(2)
	void uncheckClearsTheCheckedItems() throws Exception {
		ArboNode a = check("120");
		ArboNode b = check("121");
		waitUntil("frames in the table", () -> com.fenrerix.trackgw.table.ModuleTable.getInstance().getTable().getRowCount() > 0);
		control("uncheck");
		waitUntil("unchecked", () -> !a.selected && !b.selected
				&& com.fenrerix.trackgw.table.ModuleTable.getInstance().getTable().getRowCount() == 0);
	}

	@Test
	@Order(3)
	void consoleShowsTheOutputCopiesAndClears() throws Exception {
		control("console");
		ConsoleWindow console = shown(ConsoleWindow.class);
		JTextPane view = field(console, "consoleView");
		System.out.println("console line 42");
		waitUntil("line shown", () -> view.getText().contains("console line 42"));
		edt(() -> button(console.getContentPane(), bundle.getString("ConsoleWindow.btCopy.text")).doClick());
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied.contains("console line 42"));
		edt(() -> button(console.getContentPane(), bundle.getString("ConsoleWindow.btClear.text")).doClick());
		assertEquals("", edt(() -> view.getDocument().getText(0, view.getDocument().getLength())));
		edt(() -> console.setVisible(false));
	}

	@Test
	@Order(4)
	void logoutReturnsToTheLoginDialogAndTheProfileLogsInAgain() throws Exception {
		check("120");
		control("logout");
		LoginDialog d = shown(LoginDialog.class);
		assertEquals(1, sessions());
		assertNull(TrackGW.Request);
		// the saved profile fills the dialog in
		edt(() -> {
			assertEquals("demo", ((JTextField) field(d, "fLogin")).getText());
			assertEquals("demo", new String(((JPasswordField) field(d, "fPassword")).getPassword()));
		});
		later(() -> button(d.getContentPane(), "OK").doClick());
		mainWindowShown();
		assertEquals(2, sessions());
		// what was checked at logout is checked again
		waitUntil("module checked again", () -> {
			ArboNode n = Arbo.getArbo().expandToItem("120");
			return n != null && n.selected;
		});
	}

	/** The closing client: logged in from its command, then its window is closed. */
	public static void main(String[] args) throws Exception {
		Bootstrap.main(args);
		waitUntil("title", () -> MainApplet.frame.getTitle().contains("@"));
		edt(() -> MainApplet.frame.dispatchEvent(new WindowEvent(MainApplet.frame, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(30000);
		System.exit(3);
	}

	@Test
	@Order(5)
	void closingTheWindowLogsOutAndExits() throws Exception {
		File log = new File("target/close-run.log");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.util.prefs.userRoot=" + prefs, "-cp", System.getProperty("java.class.path"), StartJobTest.class.getName(),
				"-server", server(), "-user", "demo", "-password", "demo").redirectErrorStream(true).redirectOutput(log).start();
		try {
			assertTrue(p.waitFor(60, TimeUnit.SECONDS), "client exited");
			assertEquals(0, p.exitValue(), "exit status");
		} finally {
			p.destroyForcibly();
		}
		// its session was closed: only the test's and the first client's are left
		assertEquals(2, sessions());
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("LTM:UI-SHOWN"), "the client had logged in");
	}
}
