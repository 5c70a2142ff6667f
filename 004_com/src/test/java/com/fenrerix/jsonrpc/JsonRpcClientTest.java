package com.fenrerix.jsonrpc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.client.TrackServiceException;
import com.fenrerix.neotrack.client.json.TrackWS;
import com.fenrerix.neotrack.dto.TDocument;
import com.fenrerix.neotrack.dto.TGroup;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TMediaFrame;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TUser;
import com.fenrerix.trackgw.LoginDialog;
import com.fenrerix.trackgw.LoginInfo;
import com.sun.net.httpserver.HttpServer;

/**
 * JsonRpcClient and JsonRpcSerdes against a responder that speaks the wire format: gzip'd
 * requests; the reply is the call's last parameter, or the error a test sets.
 */
class JsonRpcClientTest {

	static HttpServer server;
	static String url;
	static volatile String error;
	static volatile JSONObject lastRequest;

	/** Calls whose answer is their argument. */
	interface Echo {
		TItem item(TItem v);
		List<TItem> items(List<TItem> v);
		Map<String, TDocument> documents(Map<String, TDocument> v);
		TMediaFrame media(TMediaFrame v);
	}

	@SuppressWarnings("unchecked")
	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/rpc", ex -> {
			InputStream in = ex.getRequestBody();
			if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")))
				in = new GZIPInputStream(in);
			String reply;
			try {
				lastRequest = (JSONObject) new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
				JSONArray params = (JSONArray) lastRequest.get("params");
				JSONObject r = new JSONObject();
				r.put("result", params.get(params.size() - 1));
				reply = error != null ? error : r.toJSONString();
			} catch (Exception e) {
				reply = "{}";
			}
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rpc";
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void subclassesDatesAndBytesRoundTrip() {
		error = null;
		Echo echo = JsonRpcClient.create(url, Echo.class, true);
		TModule m = new TModule();
		m.id = "7";
		m.sn = "SN7";
		m.DBtimestamp = new Date(1700000000123L);
		m.attributes = new HashMap<String, String>();
		m.attributes.put("sa.info.type", "Balise");
		TItem back = echo.item(m);
		assertEquals(TModule.class, back.getClass());
		assertEquals("SN7", ((TModule) back).sn);
		assertEquals("7", back.id);
		assertEquals(m.DBtimestamp, back.DBtimestamp);
		assertEquals("Balise", back.attributes.get("sa.info.type"));

		List<TItem> mixed = new ArrayList<TItem>(Arrays.asList(new TGroup(), new TUser(), m));
		((TUser) mixed.get(1)).map = 'O';
		List<TItem> l = echo.items(mixed);
		assertEquals(Arrays.asList(TGroup.class, TUser.class, TModule.class), Arrays.asList(l.get(0).getClass(), l.get(1).getClass(), l.get(2).getClass()));
		assertEquals('O', ((TUser) l.get(1)).map);

		TDocument d = new TDocument();
		d.key = "sa.maps";
		d.content = "O,Mapnik,Map";
		Map<String, TDocument> docs = new HashMap<String, TDocument>();
		docs.put(d.key, d);
		assertEquals("O,Mapnik,Map", echo.documents(docs).get("sa.maps").content);

		TMediaFrame f = new TMediaFrame();
		f.content = new byte[] { 0, -1, 42, 127, -128 };
		assertArrayEquals(f.content, echo.media(f).content);
	}

	@Test
	void hintOnlyWhereTheClassDiffers() {
		error = null;
		JsonRpcClient.create(url, Echo.class, false).items(Arrays.asList(new TItem(), new TModule()));
		JSONArray sent = (JSONArray) ((JSONArray) lastRequest.get("params")).get(0);
		assertNull(((JSONObject) sent.get(0)).get(JsonRpcSerdes.CLASS_HINT));
		assertEquals(TModule.class.getName(), ((JSONObject) sent.get(1)).get(JsonRpcSerdes.CLASS_HINT));
	}

	@Test
	void serverErrorBecomesTheNamedException() {
		error = "{\"error\":{\"code\":-1,\"message\":\"Invalid session\",\"data\":{\"class\":\"" + TrackServiceException.class.getName()
				+ "\",\"exception\":{\"class\":\"" + TrackServiceException.class.getName() + "\",\"code\":5,\"message\":\"Invalid session\"}}}}";
		TrackWS ws = JsonRpcClient.create(url, TrackWS.class, true);
		TrackServiceException e = assertThrows(TrackServiceException.class, () -> ws.getItem(null, "1"));
		assertEquals(5, e.getCode());
		assertEquals("Invalid session", e.getMessage());
		error = "{\"error\":{\"code\":3,\"message\":\"Method not found\"}}";
		assertThrows(JsonRpcException.class, () -> ws.getItem(null, "1"));
	}

	@Test
	void loginProfilesReadBack() {
		Preferences prefs = Preferences.userNodeForPackage(LoginDialog.class);
		String saved = prefs.get("Profiles2", null);
		try {
			LoginInfo p = new LoginInfo();
			p.user = "demo";
			p.server = "@-127.0.0.1:8080";
			p.checkedItems = new java.util.HashSet<String>(Arrays.asList("120", "121"));
			LoginDialog.saveProfiles(new LoginInfo[] { p });
			LoginInfo[] back = LoginDialog.loadProfiles();
			assertEquals(1, back.length);
			assertEquals("demo@@-127.0.0.1:8080", back[0].toString());
			assertEquals(p.checkedItems, back[0].checkedItems);
		} finally {
			if (saved == null)
				prefs.remove("Profiles2");
			else
				prefs.put("Profiles2", saved);
		}
	}

	@Test
	void mapperModesNameTheClass() {
		ClassMapper mapper = new ClassMapper(new String[] { "com.fenrerix.neotrack.dto" });
		TModule m = new TModule();
		assertNull(JsonRpcSerdes.serializeObject(m, TModule.class, mapper, ClassMapper.MapMode.MINIMAL).get(JsonRpcSerdes.CLASS_HINT));
		assertEquals("TModule", JsonRpcSerdes.serializeObject(m, TModule.class, mapper, ClassMapper.MapMode.SIMPLE).get(JsonRpcSerdes.CLASS_HINT));
		JSONObject full = JsonRpcSerdes.serializeObject(m, TModule.class, mapper, ClassMapper.MapMode.FULL);
		assertEquals(TModule.class.getName(), full.get(JsonRpcSerdes.CLASS_HINT));
		JSONObject simple = JsonRpcSerdes.serializeObject(m, TItem.class, mapper, ClassMapper.MapMode.SIMPLE);
		assertEquals(TModule.class, JsonRpcSerdes.deserializeObject(TItem.class, simple, mapper).getClass());
	}
}
