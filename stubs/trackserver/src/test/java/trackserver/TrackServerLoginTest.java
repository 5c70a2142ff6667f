package trackserver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenrerix.jsonrpc.JsonRpcClient;
import com.fenrerix.neotrack.client.TrackServiceException;
import com.fenrerix.neotrack.client.json.TrackWS;
import com.fenrerix.neotrack.client.json.WsLoginResult;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.neotrack.dto.TEvent;

/**
 * The client's JSON-RPC layer (the TrackWS proxy over JsonRpcClient with gzip, as
 * TrackGWRequest builds it from the /json/ listing) logging in to the stand-in.
 */
class TrackServerLoginTest {

	TrackServer server;
	TrackWS ws;

	@BeforeEach
	void start() throws Exception {
		server = new TrackServer(0);
		String url = null;
		// the probe listing, read the way TrackGWRequest.probeUrl reads it
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				new URL("http://127.0.0.1:" + server.getPort() + "/json/").openStream()))) {
			for (String line; (line = r.readLine()) != null;)
				if (line.startsWith("TrackWS "))
					url = line.split(" ")[1];
		}
		ws = JsonRpcClient.create(url, TrackWS.class, true);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	@Test
	void logIn() {
		assertTrue(Integer.parseInt(ws.getServerInfo().get("version")) >= 925);
		WsLoginResult r = ws.login("demo", "demo", "en", "web", "test");
		assertEquals(0, r.result.failureCode);
		assertNotNull(r.session.sessionid);
		assertNotNull(r.result.root);
		assertNotNull(r.result.user.attributes);
		assertTrue(r.result.permissions.contains(":Gm:"));
		assertEquals("BDPR", ws.getAvailableLayers(r.session)[0].code);
		assertEquals("demo", ws.getSessionInfo(r.session).get("user"));
		assertTrue(ws.getDocuments(r.session, List.of("sa.maps")).get("sa.maps").content.contains("/tiles/{z}/{x}/{y}.png"));
	}

	@Test
	void wrongPasswordGivesTheReasonAndASession() {
		WsLoginResult r = ws.login("demo", "nope", "en", "web", "test");
		assertNotEquals(0, r.result.failureCode);
		assertNotNull(r.result.failureReason);
		assertNotNull(r.session);
		assertNull(r.result.user);
	}

	@Test
	void droppedSessionIsRefusedWithCode5() {
		WsLoginResult r = ws.login("demo", "demo", "en", "web", "test");
		server.store.dropSessions();
		assertFalse(ws.checkSession(r.session));
		assertEquals(5, assertThrows(TrackServiceException.class, () -> ws.getSessionInfo(r.session)).getCode());
	}

	@Test
	void addedFrameIsNotified() throws Exception {
		WsLoginResult r = ws.login("demo", "demo", "en", "web", "test");
		CompletableFuture<List<TEvent>> events = CompletableFuture.supplyAsync(() -> ws.getEvents(r.session, null));
		Thread.sleep(300);
		TDataFrame f = new TDataFrame();
		f.moduleId = "120";
		f.time = new Date();
		f.data = new HashMap<String, String>();
		server.store.addFrame(f);
		TEvent e = events.get(10, TimeUnit.SECONDS).get(0);
		assertEquals("120", e.source);
		assertEquals("frame", e.event);
		assertEquals(f.id, e.arguments[0]);
	}

	@Test
	void logOut() {
		WsLoginResult r = ws.login("demo", "demo", "en", "web", "test");
		ws.logout(r.session);
		assertFalse(ws.checkSession(r.session));
	}
}
