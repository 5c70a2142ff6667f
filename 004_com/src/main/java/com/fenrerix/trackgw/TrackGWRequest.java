/*
 * Manages one client session with a tracking web service: it probes the server for service URLs,
 * signs in (optionally trading the credentials for a ticket from an authentication service), then
 * builds a JSON-RPC proxy for the service. Callers use Service, a dynamic proxy whose calls all
 * pass through ConnexionWatcher, which adds the current session as the first argument, logs timing
 * and reconnects when the connection is lost. Once connected, a one-minute timer refreshes session
 * info and a notifier thread polls for events, handing them to the Swing event thread. The watcher
 * writes its results into this object's public fields. login must run before Service is used, and
 * preloadDocuments must run after it.
 */
package com.fenrerix.trackgw;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.CrashReporter;
import com.fenrerix.common.Utilities;
import com.fenrerix.authsvc.client.AuthSvc;
import com.fenrerix.authsvc.client.AuthSvcClient;
import com.fenrerix.authsvc.client.AuthSvcLoginResult;
import com.fenrerix.jsonrpc.JsonRpcClient;
import com.fenrerix.jsonrpc.JsonRpcException;
import com.fenrerix.locservice.dto.LocationInfo;
import com.fenrerix.locservice.dto.LocationLayer;
import com.fenrerix.neotrack.client.NotifierHandler;
import com.fenrerix.neotrack.client.TrackService;
import com.fenrerix.neotrack.client.TrackServiceException;
import com.fenrerix.neotrack.client.json.TrackWS;
import com.fenrerix.neotrack.client.json.WsLoginResult;
import com.fenrerix.neotrack.client.json.WsSession;
import com.fenrerix.neotrack.dto.LoginResult;
import com.fenrerix.neotrack.dto.TDocument;
import com.fenrerix.neotrack.dto.TEvent;
import com.fenrerix.neotrack.dto.TGroup;
import com.fenrerix.neotrack.dto.TUser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

/**
 * Encapsulates a TrackWS request coupled with a login session and notification
 * handler for 'active' connection monitoring.
 * 
 */
@Keep
@KeepPublicProtectedClassMembers
public class TrackGWRequest {
	/**
	 * Debug flag for RPC call statistics
	 */
	public final static boolean showRPCStats = true;
	/**
	 * Server version threshold for the log operation support
	 */
	public final static int SERVER_VERSION_LOGOP = 737;
	/**
	 * Server version from which 'getDocuments' is used to fetch several
	 * documents at once
	 */
	public final static int SERVER_VERSION_FIELDS_DOCS_DELRNG = 925;
	/**
	 * Object used to receive server-side notifications
	 */
	protected NotifierHandler pcNotifier;
	public Date newsdate;
	/**
	 * Last login date, for the currently logged in user
	 */
	public Date previousLogin;

	/**
	 * Accessor to internal pcNotifier
	 * 
	 * @return The notifier
	 */
	public NotifierHandler getNotifier() {
		return pcNotifier;
	}

	/**
	 * Current session TrackWS
	 */
	public TrackService Service;
	/**
	 * Current logged in user
	 */
	public TUser User;
	/**
	 * Current root group
	 */
	public TGroup Root;
	/**
	 * Static TrackWS data, from user {@link com.fenrerix.neotrack.dto.TUser}
	 */
	public Map<String, String> UserData;
	/**
	 * Server information, retrieved from TrackWs.getServerInfo()
	 */
	public ConfigDictionnary ServerInfo = new ConfigDictionnary();
	/**
	 * Session information, retrieved from TrackWs.getSessionInfo()
	 */
	public ConfigDictionnary SessionInfos = new ConfigDictionnary();
	/**
	 * Server layers available list
	 */
	public Map<String, LocationLayer> MapLayerInfo = new HashMap<String, LocationLayer>();

	/**
	 * Created by login; stays null before the first login, in which case logout only clears the
	 * fields.
	 */
	private ConnexionWatcher connexionWatcher;
	/**
	 * Server as used by the user
	 */
	public String Server = "";
	/**
	 * Chosen alternate server (if one of the servers in the cluster is reached
	 * and not the 'primary' one) or server's account of "itself", depending on
	 * what property is used.
	 */
	public String ActualServer = "";
	/**
	 * Whether to force insecure connections over "http"
	 */
	public boolean Insecure = false;
	/**
	 * Current server version
	 */
	public int ServerVersion = 0;

	/**
	 * Make a new request with specified properties
	 * 
	 * @param server
	 *            Server name, as entered by user
	 * @param insecure
	 *            Whether to force usage of "http"
	 */
	public TrackGWRequest(String server, boolean insecure) {
		Server = server;
		Insecure = insecure;
	}

	/**
	 * @return The "https" root URL for <code>Server</code>, or null if it
	 *         cannot be built
	 */
	public URL getBaseURL() {
		try {
			String prefix = "https://";
			return new URL(prefix + Server + "/");
		} catch (MalformedURLException e) {
			CrashReporter.reportCrash(e);
		}
		return null;
	}

	/**
	 * Reads a probe map listing service URLs from the given URL
	 * 
	 * @param url
	 * @return
	 */

	public static Map<String, URL> probeUrl(URL url, String namespace,
			boolean insecure, boolean next) throws Exception {
		// Parses one of two formats: with a namespace, every line starting with "http" is stored
		// under that namespace key, so the last such line wins; without one, each line must be
		// "key URL".
		try {
			System.out.println("Probing "+url.toExternalForm());
			// When MainApplet.jso is set, no network access happens and null is returned, so
			// probeCluster moves on to its next candidate.
			if (MainApplet.jso == null) {
				URLConnection conn = url.openConnection();
				conn.setUseCaches(false);
				Map<String, URL> map = new HashMap<String, URL>();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0) {
						if (namespace != null) {
							if (line.startsWith("http"))
								map.put(namespace, ensureSecurity(new URL(line),
										insecure));
						} else {
							String[] toks;
							if ((toks = line.split(" ")).length != 2)
								continue;
							if (!toks[1].startsWith("http"))
								continue;
							URL conjustion = ensureSecurity(new URL(toks[1]),
									insecure);
							map.put(toks[0], conjustion);
						}
					}
				}
				} finally {
					// The reader is closed even if a line holds a malformed URL and the loop
					// throws.
					reader.close();
				}
				System.out.println("PROBEMAP:" + map.toString());
				return map;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			if (next)
				throw e;
			else {
				return null;
			}
		}
	}

	private static URL ensureSecurity(URL url, boolean insecure) {
		if (!insecure) {
			try {
				return new URL(url.toString().replaceFirst(
						"^" + url.getProtocol(), "https"));
			} catch (MalformedURLException e) {
				return null;
			}
		}
		return url;
	}

	/**
	 * Probe a cluster-based deployment server for appropriate HTTP services
	 * 
	 * @param host
	 *            Host name
	 * @param path
	 *            Relative path (from JSON RPC root) to common "probe map" that
	 *            lists available services
	 * @param insecure
	 *            Force insecure connections over "http"
	 * @return Map with the URLs extracted and their identifiers being the key.
	 * @throws Exception
	 *             Connection failure and probe file failure
	 */
	public static Map<String, URL> probeCluster(String host, String path,
			boolean insecure) throws Exception {
		// linsecure starts from the caller's flag but can be forced on by the "@-" host prefix
		// handled below.
		URL url;
		Map<String, URL> map;
		boolean linsecure = insecure;
		List<String> hosts = new ArrayList<String>();

		// A leading "@" means the name is used as given, without DNS expansion; "@-srv" also
		// forces insecure mode and leaves "srv".
		if (host.startsWith("@")) {
			host = host.substring(1);
			if (host.startsWith("-")) {
				host = host.substring(1);
				linsecure = true;
			}
			hosts.add(host);
		} else {
			InetAddress[] addresses = null;
			try {
				addresses = InetAddress.getAllByName(host);
			} catch (Exception e) {
			}
			if (addresses == null || addresses.length == 0) {
				InetAddress address;
				try {
					if ((address = InetAddress.getByName(host)) != null) {
						addresses = new InetAddress[] { address };
					}
				} catch (Exception e) {
				}
			}
			// Only a name resolving to several addresses adds the canonical name of each one; a
			// single address leaves just the original host.
			if (addresses != null && addresses.length > 1) {
				for (InetAddress address : addresses)
					hosts.add(address.getCanonicalHostName());
			}
		}
		// The original host is always appended last, so it is tried after any cluster members.
		hosts.add(host);

		// For each candidate, the root /json/ map (key-value format) is tried first, then the
		// path-specific file (namespace format). Secure mode uses https with a "?secure" query,
		// and insecure mode uses plain http without it.
		for (String host2 : hosts) {
			if (!linsecure) {
				url = new URL("https://" + host2 + "/json/?secure");
				map = probeUrl(url, null, linsecure, false);
				if (map != null)
					return map;
			} else {
				url = new URL("http://" + host2 + "/json/"
						+ (linsecure ? "" : "?secure"));
				map = probeUrl(url, null, linsecure, false);
				if (map != null)
					return map;
			}
			if (!linsecure) {
				url = new URL("https://" + host2 + "/json/" + path + "?secure");
				map = probeUrl(url, path, linsecure, false);
				if (map != null)
					return map;
			}
			// Only this last attempt, and only for the candidate named exactly like the original
			// host, lets its exception reach the caller; all other failures just yield null.
			url = new URL("http://" + host2 + "/json/" + path
					+ (linsecure ? "" : "?secure"));
			map = probeUrl(url, path, linsecure, host2.equals(host));
			if (map != null)
				return map;
		}
		return null;
	}

	/**
	 * host works as an out-parameter: host[0] receives the canonical name of the URL's host, or
	 * the raw host name if the lookup fails. A null array is left alone.
	 */
	static void getInetAddress(String[] host, URL url) {
		if (host != null) {
			try {
				host[0] = InetAddress.getByName(url.getHost())
						.getCanonicalHostName();
			} catch (Exception ex) {
				ex.printStackTrace();
				host[0] = url.getHost();
			}
		}
	}

	/**
	 * Resolve locations list
	 * 
	 * @param name
	 *            Not used
	 * @param list
	 *            Locations to resolve
	 * @param flags
	 *            Resolution flags passed to the server
	 * @return true for success, false for failure
	 */
	public boolean requestLocationInfo(String name, List<LocationInfo> list,
			int flags) {
		// Replaces the list's contents in place with the server's answer. An empty list returns
		// false without calling the server, and a null result or an exception returns false with
		// the list unchanged.
		List<LocationInfo> retList;
		if (list.size() > 0) {
			try {
				if ((retList = Service.resolveLocations(list, flags)) == null)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			list.clear();
			list.addAll(retList);
			return true;
		}
		return false;
	}

	/**
	 * Log out
	 */
	public void logout() {
		// A full watcher logout cancels the keep-alive timer, ends the server session and stops
		// the notifier before the cached user state is dropped.
		if (connexionWatcher != null) {
			connexionWatcher.logout(true);
		}
		Service = null;
		User = null;
		UserData = null;
		Root = null;
	}

	/**
	 * Log in with the given username and password
	 * 
	 * @return Login result, which is also kept inside as Service, User, UserData
	 *         and Root fields
	 */
	public LoginResult login(String username, String password) {
		// A new watcher per login holds the credentials for later reconnects. Service is built
		// before connect, so if connect fails, the first call through it finds ws null and tries
		// to reconnect.
		connexionWatcher = new ConnexionWatcher(this, username, password);

		Service = (TrackService) Proxy.newProxyInstance(this.getClass()
				.getClassLoader(), new Class[] { TrackService.class },
				connexionWatcher);
		return connexionWatcher.connect();
	}

	/**
	 * Pushes both dictionaries to the control after a connect, on each keep-alive tick and on each
	 * missionCount event.
	 */
	public void serverInfoUpdated() {
		TrackGW.Action.getArboControl().serverInfoUpdated(ServerInfo, SessionInfos);

	}

	/**
	 * Encapsulates JSON RPC connection and watches it, reconnecting when lost
	 */
	static class ConnexionWatcher implements NotifierHandler.NotifierConnexionWatcher,
			InvocationHandler {

		private String username;
		private String password;
		/**
		 * Non-null only after a successful TrackWS login; connect uses it to decide whether to
		 * start a notifier.
		 */
		private String sessionId;
		TrackWS ws;
		WsSession session;
		/**
		 * Created on the first successful connect and kept across partial logouts;
		 * notificationServiceLost treats its presence as a sign that a login is still wanted.
		 */
		public Timer keepAlive;
		/**
		 * Counts reconnect attempts in a row; connect resets it to 0 when a user is returned.
		 */
		private int retryCount;
		TrackGWRequest request;

		public ConnexionWatcher(TrackGWRequest Request, String username, String password) {
			request = Request;
			this.keepAlive = null;
			this.username = username;
			this.password = password;
		}

		/**
		 * Always marks the server offline and drops the session references. Only a full logout
		 * cancels the timer, logs out on the server and stops the notifier, so reconnect uses the
		 * partial form to keep them.
		 */
		public void logout(boolean full) {
			TrackGW.Action.getArboControl().setServerStatus(false);
			if (full) {
				if (keepAlive != null) {
					this.keepAlive.cancel();
					keepAlive = null;
				}
				if (ws != null && session != null) {
					ws.logout(session);
				}
				if (request.pcNotifier != null) {
					request.pcNotifier.disconnect();
					request.pcNotifier = null;
				}
			}
			sessionId = null;
			ws = null;
			session = null;
		}

		/**
		 * Failures come back in the LoginResult rather than as exceptions: any exception becomes
		 * failureCode -1, which reconnect treats differently from a positive code set by the
		 * server.
		 */
		public LoginResult connect() {
			NotifierHandler oldNotifier;
			LoginResult lr = new LoginResult();
			try {
				String[] host = new String[1];
				lr = connectWs(host, request.Insecure);
				request.User = lr.user;
				request.Root = lr.root;
				request.previousLogin = lr.previousLogin;

				if (lr.user != null) {
					retryCount = 0;
					// Grab all the server info
					request.ActualServer = request.ServerInfo.getString("publicIp", host[0]);
					request.SessionInfos.clear();
					try {
						Map<String, String> sessionInfo = ws.getSessionInfo(session);
						request.SessionInfos.putAll(sessionInfo);
					} catch (Exception e) {

					}
					request.serverInfoUpdated();
					if (ws != null) {
						request.UserData = lr.user.attributes;
					}
					// The timer is made only once, first firing after 1 s and then every 60 s.
					// Each tick copies ws and session under the watcher's lock, because reconnect
					// swaps them while holding the same lock. Any failure, or a missing ws,
					// triggers reconnect.
					if (keepAlive == null) {
						keepAlive = new Timer();
						keepAlive.schedule(new TimerTask() {
							@Override
							public void run() {
								try {
									TrackWS ws;
									WsSession session;
									synchronized (ConnexionWatcher.this) {
										ws = ConnexionWatcher.this.ws;
										session = ConnexionWatcher.this.session;
									}
									if (ws != null) {
										try {
											Map<String, String> sessionInfo = ws
													.getSessionInfo(session);
											request.SessionInfos.putAll(sessionInfo);
										} catch (Throwable ex) {
											reconnect();
										}
										request.serverInfoUpdated();
									} else {
										reconnect();
									}
								} catch (Exception e) {
									reconnect();
								}
							}
						}, 1000, 60000);
					}
					TrackGW.Action.getArboControl().setServerStatus(true);
				}

				// A new notifier is built on every connect that yields a session and a root. The
				// old notifier's listeners move to it so that registrations survive reconnects,
				// and this watcher is removed from the old notifier before that notifier is
				// disconnected.
				if (sessionId != null && request.Root != null) {
					oldNotifier = request.pcNotifier;
					request.pcNotifier = new WsNotifier(this);
					if (oldNotifier != null) {
						oldNotifier.removeConnexionWatcher(this);
						oldNotifier.transferListenersTo(request.pcNotifier);
						oldNotifier.disconnect();
					}
					request.pcNotifier.addConnexionWatcher(this);
				}

			} catch (Exception e) {
				lr = new LoginResult();
				e.printStackTrace();
				lr.failureCode = -1;
				lr.failureReason = "Failed to connect with server: "
						+ e.toString();
			}
			return lr;
		}

		/**
		 * Probes with the "TrackWS" namespace. If the map has an "AuthService" entry, the
		 * credentials are exchanged for a ticket and ticket key; otherwise the username and
		 * password are sent to TrackWS as the ticket and key. A non-zero auth failure code is
		 * returned as the login result.
		 */
		private LoginResult connectWs(String host[], boolean insecure)
				throws Exception {
			URL authServiceURL, trackWSURL;
			Map<String, URL> probeMap;

			if ((probeMap = probeCluster(request.Server, "TrackWS", insecure)) == null) {
				return null;
			}

			authServiceURL = probeMap.get("AuthService");
			trackWSURL = probeMap.get("TrackWS");

			String ticket, ticketKey;
			ticket = this.username;
			ticketKey = this.password;
			if (authServiceURL != null) {
				AuthSvc authService;
				AuthSvcClient authClient;
				AuthSvcLoginResult authResult;
				authClient = new AuthSvcClient(authServiceURL);
				if ((authService = authClient.getAuthService()) == null) {
					return null;
				}
				if ((authResult = authService.login(username, password,
						"neotrack",
						TrackGW.Lang, "web", TrackGW.Version
								+ "/"
								+ System.getProperty("os.name")
								+ "/"
								+ System.getProperty("os.version")
								+ "/"
								+ System.getProperty("java.version"))).failureCode != 0) {
					LoginResult result = new LoginResult();
					result.failureCode = authResult.failureCode;
					result.failureReason = authResult.failureReason;
					return result;
				}
				ticket = authResult.ticket;
				ticketKey = authResult.ticketKey;
			}

			// Fills host[0] for connect before the RPC client is built.
			getInetAddress(host, trackWSURL);
			JsonRpcNeo rpcClient = new JsonRpcNeo(
					trackWSURL.toString());
			rpcClient.setSupportGzip(true);
			rpcClient.setTimeout(0);
			ws = (TrackWS) Proxy.newProxyInstance(TrackWS.class
					.getClassLoader(), new Class[] { TrackWS.class }, rpcClient);

			// If getServerInfo fails, ServerInfo stays empty, so ServerVersion parses to 0 and
			// version-gated features such as batched document loading are off.
			request.ServerInfo.clear();
			try {
				Map<String, String> sinfo = ws.getServerInfo();
				request.ServerInfo.putAll(sinfo);
			} catch (Exception e) {
				e.printStackTrace();
			}

			ServerFlavour.setup(request.ServerInfo.get("serverFlavour"));

			request.ServerVersion = Utilities.parseInt(request.ServerInfo
					.get("version"), 0);

			// An unset language falls back to the JVM default language, such as "fr", before the
			// TrackWS login.
			if (TrackGW.Lang == null || TrackGW.Lang.equals("")) {
				TrackGW.Lang = Locale.getDefault().getLanguage();
			}

			WsLoginResult wsResult = ws.login(ticket, ticketKey,
					TrackGW.Lang, /* lang */
					"web", /* client */
					TrackGW.Version
							+ "/"
							+ System.getProperty("os.name")
							+ "/"
							+ System.getProperty("os.version")
							+ "/"
							+ System.getProperty("java.version"));
			// Both the session and its id are replaced on every connect; the proxied calls and the
			// notifier always read the current values.
			session = wsResult.session;
			sessionId = session.sessionid;

			// Layers are keyed by their code; a failure leaves the map empty rather than failing
			// the login.
			request.MapLayerInfo.clear();
			try {
				LocationLayer[] layers = ws.getAvailableLayers(session);
				for (LocationLayer l : layers)
					request.MapLayerInfo.put(l.code, l);
			} catch (Exception ex) {
			}

			return wsResult.result;
		}

		/**
		 * Maps a TrackService call onto the TrackWS method with the same name and an extra leading
		 * WsSession parameter. For example, getDocument("x") becomes TrackWS.getDocument(session,
		 * "x"). resolveLocations is the one name that is renamed. Reflection wraps the method's
		 * exceptions in InvocationTargetException, which invoke unwraps.
		 */
		private Object realInvoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			TrackWS ws;
			WsSession session;
			synchronized (this) {
				ws = this.ws;
				session = this.session;
			}
			if (ws != null) {
				Object args2[] = new Object[((args != null ? args.length : 0)
						+ +1)];
				if (args != null) {
					System.arraycopy(args, 0, args2, 1, args.length);
				}
				args2[0] = session;
				Class cls[];
				Class ocls[] = method.getParameterTypes();
				cls = new Class[((ocls != null ? ocls.length : 0) + 1)];
				if (ocls != null) {
					System.arraycopy(ocls, 0, cls, 1, ocls.length);
				}
				cls[0] = WsSession.class;
				String name = method.getName();
				if (name.equals("resolveLocations")) {
					name = "resolveLocationsWithFlags";
				}
				return TrackWS.class.getMethod(name, cls).invoke(ws, args2);
			}
			throw new RuntimeException("Not connected");
		}

		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object ret;
			boolean reconnectRetry = false;
			if (ws == null) {
				if (!reconnect())
					return null;
			}
			try {
				TrackGW.Action.getArboControl().startServerRequest();
				long start = System.currentTimeMillis();
				StackTraceElement[] stack = Thread.currentThread()
						.getStackTrace();
				// Locate the frame that issued the call
				int callerIndex;
				// Finds the first frame named like the proxied method (the proxy's own frame) and
				// logs the frame after it as the caller. For example, with [getStackTrace, invoke,
				// proxy getUser, Caller.foo], Caller.foo is logged; if no frame matches, frame 0
				// is used.
				for (callerIndex = 0; callerIndex < stack.length
						&& !stack[callerIndex].getMethodName().equals(method.getName()); callerIndex++) {
				}
				if (++callerIndex == stack.length)
					callerIndex = 0;
				ret = realInvoke(proxy, method, args);
				System.out.println("RPC Call:" + method.getName() + " @ "
						+ stack[callerIndex].toString() + " Lasted: "
						+ (System.currentTimeMillis() - start) + " "
						+ (SwingUtilities.isEventDispatchThread() ? "GUI"
								: Thread.currentThread().getName()));
				return ret;
			} catch (InvocationTargetException ite) {
				Throwable cause = ite.getCause();
				if (cause instanceof UndeclaredThrowableException) {
					cause = cause.getCause();
				}

				if (cause instanceof ConnectException) {
					reconnectRetry = true;
				} else if (cause instanceof TrackServiceException) {
					if (((TrackServiceException) cause).code == 5) {
						reconnectRetry = true;
					}
				}
				if (reconnectRetry) {
					if (!reconnect())
						return null;
					try {
						ret = realInvoke(proxy, method, args);
						return ret;
					} catch (Exception e) {
					}
				}
				throw cause;
			} finally {
				// Runs whenever the try block was entered, so every startServerRequest is matched;
				// the early return on a failed reconnect before the try block calls neither.
				TrackGW.Action.getArboControl().endServerRequest();
			}
		}

		/**
		 * Synchronized, so the timer, the notifier and calling threads never reconnect at the same
		 * time. A positive failure code, or a failure after 30 attempts, ends in a full logout
		 * that stops the timer. A negative code returns false but keeps the timer, so a later tick
		 * tries again.
		 */
		final synchronized boolean reconnect() {
			retryCount++;
			System.out.println("Reconnect, try #" + retryCount);
			logout(false);
			LoginResult lr;
			if ((lr = connect()).failureCode > 0 || retryCount > 30) {
				logout(true);
				return false;
			}
			if (lr.failureCode != 0)
				return false;
			retryCount = 0;
			return true;
		}

		/**
		 * Does nothing if the current session still checks as valid, because a call may already
		 * have reconnected. After a full logout keepAlive is null, so a lost notifier then causes
		 * no reconnect.
		 */
		public synchronized void notificationServiceLost() {
			try {
				// a call that met the lost session may have reconnected already
				if (ws != null && ws.checkSession(session))
					return;
			} catch (Exception e) {
			}
			if (keepAlive != null) {
				reconnect();
			}
		}

		/**
		 * Runs its polling thread from construction as a daemon, reports itself connected while
		 * that thread is alive, and disconnect only interrupts it.
		 */
		static class WsNotifier extends NotifierHandler implements Runnable {
			private Thread thread = new Thread(this);
			private ConnexionWatcher watcher;

			@Override
			public boolean isConnected() {
				return thread.isAlive();
			}

			public WsNotifier(ConnexionWatcher Watcher) {
				watcher = Watcher;
				thread.setName("Notifier");
				thread.setDaemon(true);
				thread.start();
			}

			@Override
			public void disconnect() {
				thread.interrupt();
			}

			@Override
			protected void dispatch(Dispatcher d) {
				try {
					// invokeAndWait blocks the poller until the Swing thread has handled the
					// event, so events are delivered one at a time and in order; on interrupt the
					// flag is set again so the loop ends.
					SwingUtilities.invokeAndWait(d);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void run() {
				System.out.println("EVTFETCHER: Started");
				List<TEvent> events;
				// Polls until interrupted. A failed getEvents ends the loop only if checkSession
				// does not confirm the session; if the watcher has dropped ws, both calls throw
				// and the loss is reported.
				DispatchLoop: while (!thread.isInterrupted()) {
					events = null;
					try {
						events = watcher.ws.getEvents(watcher.session, null);
					} catch (Throwable ex) {
						boolean lost = false;
						try {
							lost = watcher.ws.checkSession(watcher.session);
						} catch (Throwable ex2) {
						}
						if (!lost) {
							connexionLost();
							System.out.println("EVTFETCHER: Conn lost");
							break DispatchLoop;
						}
					}
					if (events != null) {
						for (TEvent e : events) {
							dispatch(new Dispatcher(this, e.source, e.event,
									e.arguments));
							// A missionCount event also refreshes session info and pushes it to
							// the control; failures of that refresh are ignored.
							if ("missionCount".equals(e.event)) {
								try {
									watcher.request.SessionInfos
											.putAll(watcher.ws
													.getSessionInfo(watcher.session));
									watcher.request.serverInfoUpdated();
								} catch (Throwable ex) {
								}
							}
						}
					}
				}
				System.out.println("EVTFETCHER: Ended");
			}
		}
	}

	/**
	 * Turns off URL caching for each RPC connection. When MainApplet.jso is set, requests go
	 * through MainApplet.jsoRequest as a JSON POST whose UTF-8 reply is parsed here, and any
	 * failure is wrapped in a JsonRpcException that keeps the cause.
	 */
	static class JsonRpcNeo extends JsonRpcClient {

		@Override
		protected void setupConnection(URLConnection conn) {
			super.setupConnection(conn);
			conn.setUseCaches(false);
		}

		public JsonRpcNeo(String url) {
			super(url);
		}

		@SuppressWarnings("unchecked")
		protected JSONObject doRequest(JSONObject arguments)
				throws JsonRpcException {
			if (MainApplet.jso == null)
				return super.doRequest(arguments);
			else {
				try {
					byte[] data = MainApplet.jsoRequest(serviceUrl, "POST",
							"application/json", arguments.toJSONString());
					JSONParser parser = new JSONParser();
					return (JSONObject) parser.parse(new String(data, "UTF-8"));
				} catch (Exception e) {
					JsonRpcException e2 = new JsonRpcException(
							"Request failure");
					e2.initCause(e);
					throw e2;
				}
			}
		}
	}

	public static class TableColumnInfo {
		public String name;
		public int width;
	}
	
	/**
	 * Stays null until preloadDocuments has run.
	 */
	private Map<String,TDocument> documents;

	/**
	 * Should be called after a Service is assigned in TrackGW.Request.Service.
	 * It requests a set of common documents from the server that can later be
	 * retrieved with getGlobalDocument(). Documents not listed here are not
	 * prefetched; asking for them returns null with a warning.
	 */
	public void preloadDocuments() {
		// Asks for a fixed set of names plus English and current-language variants; TrackGW.Lang
		// is lowercased, so "FR" gives "sa.news.fr". The version and Service come from
		// TrackGW.Request, not from this object.
		documentNames.clear();
		String lang = TrackGW.Lang.toLowerCase();
		documentNames.add("sa.maps");
		documentNames.add("sa.tracker.servers");
		documentNames.add("sa.gsm.mcclist");
		documentNames.add("sa.gsm.mnclist");
		documentNames.add("sa.announce.en");
		documentNames.add("sa.news.en");
		documentNames.add("sa.download.en");
		documentNames.add("sa.credits.en");
		documentNames.add("sa.announce."+lang);
		documentNames.add("sa.news."+lang);
		documentNames.add("sa.download."+lang);
		documentNames.add("sa.credits."+lang);		
		// From version 925, one getDocuments call returns the whole set; older servers get one
		// request per name.
		if (TrackGW.Request.ServerVersion >= SERVER_VERSION_FIELDS_DOCS_DELRNG) {
			// Newer servers return all requested documents in one call
			documents=TrackGW.Request.Service.getDocuments(documentNames);
		} else {
			// Older servers: fetch one by one, skipping documents not found
			documents=new HashMap<String,TDocument>();
			TDocument d;
			for (String docName : documentNames) {
				if ((d = TrackGW.Request.Service.getDocument(docName)) != null) {
					documents.put(docName, d);
				}
			}
		}
	}
	/**
	 * A listed name that the server did not return gives null without a warning; if
	 * preloadDocuments never ran, the list is empty and every name gives the warning.
	 */
	public TDocument getGlobalDocument(String name) {
		if(documentNames.contains(name)) {
			return documents.get(name);
		} else {
			System.err.println("WARNING: Document '"+name+"' wasn't prefetched");
			return null;
		}
	}	
	/**
	 * Java runs field initializers before the constructor body whatever their position, so this
	 * list exists before preloadDocuments can be called.
	 */
	private List<String> documentNames=new ArrayList<String>();
	
}
