package trackserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;


import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.client.json.TrackWS;
import com.fenrerix.server.FileServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the tracking web service of the 004 client, which can't be had here. A loopback
 * HTTP server: GET /json/ lists the services (through the client project's own FileServer),
 * /ws/TrackWS answers JSON-RPC calls with TrackStore, /tiles/z/x/y.png draws a labelled grid.
 *
 * Start: java -cp ... trackserver.TrackServer [port]  (0 or nothing: a free port, printed).
 */
public class TrackServer {

	private final HttpServer http;
	private final ExecutorService threads = Executors.newCachedThreadPool();
	public final TrackStore store;

	public TrackServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
		store = new TrackStore(base);
		FileServer files = new FileServer(null, null, false);
		files.publishJSON("TrackWS", base, null, "/ws/TrackWS");
		http.createContext("/", files);
		http.createContext("/ws/TrackWS", this::rpc);
		http.createContext("/tiles/", this::tile);
		// getEvents holds its call, so every request gets its own thread
		http.setExecutor(threads);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		store.close();
		http.stop(0);
		threads.shutdown();
	}

	public static void main(String[] args) throws IOException {
		TrackServer s = new TrackServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Tracking stand-in on port " + s.getPort() + "; start the client with -server @-127.0.0.1:"
				+ s.getPort() + " -user demo -password demo");
	}

	private static Map<String, Method> methods = new HashMap<String, Method>();
	static {
		for (Method m : TrackWS.class.getMethods())
			methods.put(m.getName(), m);
	}

	@SuppressWarnings("unchecked")
	private void rpc(HttpExchange ex) throws IOException {
		JSONObject reply = new JSONObject();
		try {
			InputStream in = ex.getRequestBody();
			String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
			if (enc != null && enc.contains("gzip"))
				in = new GZIPInputStream(in);
			JSONObject req = (JSONObject) new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
			reply.put("id", req.get("id"));
			String name = (String) req.get("method");
			if (name == null) {
				reply.put("result", null); // connectivity check
			} else {
				Method m = methods.get(name);
				if (m == null)
					throw new NoSuchMethodException(name);
				List<Object> params = (List<Object>) req.get("params");
				Type[] types = m.getGenericParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++)
					args[i] = JsonRpcSerdes.deserializeType(types[i], params != null && i < params.size() ? params.get(i) : null, null);
				store.caller.set(ex.getRemoteAddress().getAddress().getHostAddress());
				Object result = m.invoke(store, args);
				reply.put("result", JsonRpcSerdes.serializeType(result, m.getGenericReturnType(), null, null));
			}
		} catch (Throwable e) {
			if (e instanceof InvocationTargetException)
				e = e.getCause();
			if (!(e instanceof RuntimeException) || e.getClass().getName().startsWith("java"))
				e.printStackTrace();
			JSONObject data = new JSONObject(), error = new JSONObject();
			data.put("exception", JsonRpcSerdes.serializeObject(e, Throwable.class, null, null));
			data.put("class", e.getClass().getName());
			error.put("code", -1);
			error.put("message", String.valueOf(e.getMessage()));
			error.put("data", data);
			reply.put("error", error);
		}
		byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
				gz.write(body);
			}
			body = bos.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		send(ex, "application/json; charset=UTF-8", body);
	}

	/** A 256 pixel tile with its border, the latitude and longitude of its corner and z/x/y with the map's query. */
	private void tile(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().substring("/tiles/".length()).replace(".png", "").split("/");
		int z, x, y;
		try {
			z = Integer.parseInt(p[0]);
			x = Integer.parseInt(p[1]);
			y = Integer.parseInt(p[2]);
		} catch (RuntimeException e) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		double n = Math.pow(2, z);
		double lon = x / n * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
		send(ex, "image/png", TrackStore.picture(256, 256, String.format("%.4f, %.4f", lat, lon), z + "/" + x + "/" + y + (ex.getRequestURI().getQuery() == null ? "" : " " + ex.getRequestURI().getQuery())));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
