package trackserver;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.client.NotifierHandler;
import com.fenrerix.neotrack.dto.LoginResult;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.trackgw.ArboControlPane;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.TrackGWInterface;
import com.fenrerix.trackgw.TrackGWRequest;

/**
 * TrackGWRequest, as LoginDialog joins it, logging in to the stand-in started here.
 */
class TrackGWRequestLoginTest {

	TrackServer server;
	TrackGWRequest request;

	@BeforeEach
	void start() throws Exception {
		server = new TrackServer(0);
		ArboControlPane pane = new ArboControlPane(e -> {});
		TrackGW.Action = (TrackGWInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { TrackGWInterface.class },
				(p, m, a) -> m.getName().equals("getArboControl") ? pane : null);
		request = new TrackGWRequest("@-127.0.0.1:" + server.getPort(), false);
	}

	@AfterEach
	void stop() {
		request.logout();
		server.stop();
	}

	@Test
	void logIn() {
		LoginResult lr = request.login("demo", "demo");
		assertEquals(0, lr.failureCode);
		assertTrue(lr.permissions.contains(":Gm:"));
		assertTrue(request.ServerVersion >= TrackGWRequest.SERVER_VERSION_FIELDS_DOCS_DELRNG);
		assertTrue(request.MapLayerInfo.containsKey("BDPR"));
		assertEquals("demo", request.SessionInfos.get("user"));
		assertNotNull(request.getNotifier());
	}

	@Test
	void keepAliveRefreshesTheSessionInfo() throws Exception {
		request.login("demo", "demo");
		assertEquals("1", request.SessionInfos.get("sessions"));
		TrackGWRequest other = new TrackGWRequest("@-127.0.0.1:" + server.getPort(), false);
		other.login("viewer", "viewer");
		try {
			for (int i = 0; i < 50 && !"2".equals(request.SessionInfos.get("sessions")); i++)
				Thread.sleep(100);
			assertEquals("2", request.SessionInfos.get("sessions"));
		} finally {
			other.logout();
		}
	}

	@Test
	void wrongPasswordGivesTheReason() {
		LoginResult lr = request.login("demo", "nope");
		assertNotEquals(0, lr.failureCode);
		assertEquals("Wrong user name or password", lr.failureReason);
	}

	@Test
	void droppedSessionReconnectsAndRetries() {
		request.login("demo", "demo");
		server.store.dropSessions();
		assertEquals("Van 1", request.Service.getItem("120").name);
	}

	@Test
	void addedFrameReachesAListener() throws Exception {
		request.login("demo", "demo");
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		request.getNotifier().addListener((source, event, args) -> got.add(source + ":" + event));
		TDataFrame f = new TDataFrame();
		f.moduleId = "120";
		f.time = new Date();
		server.store.addFrame(f);
		for (int i = 0; i < 50 && got.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(List.of("120:frame"), got);
	}

	@Test
	void logOutEndsTheSession() throws Exception {
		request.login("demo", "demo");
		NotifierHandler notifier = request.getNotifier();
		request.logout();
		assertNull(request.Service);
		// the server ends the notifier's pending wait for events only when it closes the session
		for (int i = 0; i < 50 && notifier.isConnected(); i++)
			Thread.sleep(100);
		assertFalse(notifier.isConnected());
	}
}
