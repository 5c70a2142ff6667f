package com.fenrerix.trackgw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import com.fenrerix.neotrack.client.json.WsSession;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;

import trackserver.TrackServer;

/**
 * Test helper: one stand-in server and one client per test JVM, the client started as its README
 * command starts it (Bootstrap with -server, -user and -password), and the Swing moves the tests
 * make on it.
 */
public class ClientRun {
	public static TrackServer server;
	/** the tests' own session on the stand-in, to look at what the client stored */
	public static WsSession session;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		server = new TrackServer(0);
		session = server.store.login("demo", "demo", "en", "web", "test").session;
		Bootstrap.main(new String[] { "-server", "@-127.0.0.1:" + server.getPort(), "-user", "demo", "-password", "demo" });
		assertNotNull(TrackGW.Request, "logged in");
		// the user reads the service alerts and closes them
		if (!server.store.getAlerts(session, null).isEmpty()) {
			AlertsDialog alerts = shown(AlertsDialog.class);
			edt(() -> button(alerts.getContentPane(), java.util.ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default").getString("AlertsDialog.close")).doClick());
			closed(AlertsDialog.class);
		}
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<T>();
		AtomicReference<Exception> err = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.set(c.call());
			} catch (Exception e) {
				err.set(e);
			}
		});
		if (err.get() != null)
			throw err.get();
		return r.get();
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** For moves that open a modal dialog: they run later on the event thread. */
	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	public static void waitUntil(String what, BooleanSupplier ok) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!edt(() -> ok.getAsBoolean())) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + showing());
			Thread.sleep(50);
		}
	}

	/** the option panes showing, for a failure message */
	static String showing() throws Exception {
		return edt(() -> {
			String r = "";
			for (Window w : Window.getWindows())
				if (w.isShowing())
					for (JOptionPane p : all(w, JOptionPane.class, k -> true))
						r += "; showing: " + p.getMessage();
			return r;
		});
	}

	public static <T> T waitFor(String what, Supplier<T> s) throws Exception {
		AtomicReference<T> r = new AtomicReference<T>();
		waitUntil(what, () -> {
			r.set(s.get());
			return r.get() != null;
		});
		return r.get();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> List<T> all(Container root, Class<T> c, Predicate<T> p) {
		List<T> l = new ArrayList<T>();
		for (Component k : root.getComponents()) {
			if (c.isInstance(k) && p.test((T) k))
				l.add((T) k);
			if (k instanceof Container)
				l.addAll(all((Container) k, c, p));
		}
		return l;
	}

	public static <T extends Component> T find(Container root, Class<T> c, Predicate<T> p) {
		List<T> l = all(root, c, p);
		return l.isEmpty() ? null : l.get(0);
	}

	public static <T extends Component> T find(Container root, Class<T> c) {
		return find(root, c, k -> true);
	}

	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** A shown window of that class, or a shown dialog that holds such a component. */
	public static <T extends Component> T shown(Class<T> c) throws Exception {
		return waitFor(c.getSimpleName(), () -> {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing())
					continue;
				if (c.isInstance(w))
					return c.cast(w);
				T k = find(w, c);
				if (k != null)
					return k;
			}
			return null;
		});
	}

	/** Answers the option pane that shows next: value, and the typed text for an input pane. */
	public static String answer(Object value, Object input) throws Exception {
		JOptionPane p = shown(JOptionPane.class);
		return edt(() -> {
			String msg = String.valueOf(p.getMessage());
			if (input != null)
				p.setInputValue(input);
			p.setValue(value);
			return msg;
		});
	}

	public static String ok() throws Exception {
		return answer(JOptionPane.OK_OPTION, null);
	}

	/** Picks the file in the file chooser that shows next. */
	public static void choose(java.io.File f) throws Exception {
		JFileChooser fc = shown(JFileChooser.class);
		edt(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	public static void closed(Class<? extends JDialog> c) throws Exception {
		waitUntil(c.getSimpleName() + " closed", () -> {
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing())
					return false;
			return true;
		});
	}

	/** A private part of a panel (its controls are private fields). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + name);
	}

	/** The module of that class as MainApplet registered it. */
	public static <T extends PanelModule> T module(Class<T> c) {
		for (PanelModule m : TrackGW.Modules)
			if (c.isInstance(m))
				return c.cast(m);
		fail(c.getSimpleName() + " not registered");
		return null;
	}

	/** Clicks the module's tab of the tree pane, then the item in the tree (null: the root). */
	public static ArboNode open(Class<? extends PanelModule> c, String itemId) throws Exception {
		return edt(() -> {
			Arbo arbo = Arbo.getArbo();
			arbo.setSelectedIndex(TrackGW.Modules.indexOf(module(c)));
			ArboNode n = itemId == null ? arbo.getRoot() : arbo.expandToItem(itemId);
			assertNotNull(n, "node " + itemId);
			// as a click on the node does
			arbo.getTree().setSelectionPath(new TreePath(n.getPath()));
			return n;
		});
	}
}
