/*
 * Obtains and caches a JSON-RPC proxy for one service, reached either through a fixed URL or
 * through the addresses a host name resolves to. getWebService and execute both go through
 * getWebServiceInternal. It reuses the cached proxy for up to an hour while the proxy reports no
 * request failure and the optional task succeeds. Otherwise it probes candidate hosts and builds a
 * new proxy, returning null when none is reachable or the task fails on every host.
 */
package com.fenrerix.server;

import com.fenrerix.jsonrpc.JsonRpcCipher;
import com.fenrerix.jsonrpc.JsonRpcClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// this is not thread safe
public class WebServiceClient<T> {
	private static Logger log = LoggerFactory
			.getLogger(WebServiceClient.class);

	private Class<T> serviceClass;

	private String host;
	private String serviceName;
	protected String authName;

	private URL url;

	private T service;
	private long expiresAt;

	public int version;
	
	private boolean logRequests = false;
	
	public void setLogRequests(boolean requests) {
		logRequests = requests;
	}

	// services listed here are not resolved through DNS
	private static Set<String> noDnsServices = new HashSet<String>();

	public static void addNoDnsService(String serviceName) {
		noDnsServices.add(serviceName);
	}

	public interface ServiceTask<T> {
		public boolean execute(T service);
	}

	public WebServiceClient(Class<T> serviceClass, String host,
			String serviceName, String authName) {
		this.serviceClass = serviceClass;
		this.host = host;
		this.serviceName = serviceName;
		this.authName = authName;
	}

	public WebServiceClient(Class<T> serviceClass, URL url, String authName) {
		this.serviceClass = serviceClass;
		this.url = url;
		this.authName = authName;
	}

	public T getWebService() {
		return getWebServiceInternal(null);
	}

	public boolean execute(ServiceTask<T> task) {
		return getWebServiceInternal(task) != null;
	}

	protected T getWebServiceInternal(ServiceTask<T> task) {

		long now = System.currentTimeMillis();

		if (service != null && expiresAt > now) {

			if (!JsonRpcClient.serviceRequestFailure(service)) {
				// If the task fails on the cached proxy, control falls through to a fresh search
				// instead of returning null.
				if (task == null || task.execute(service))
					return service;
			}
		}
		service = null;

		String prefix = "";
		Vector<String> hosts = null;

		if (host != null) {
			prefix = "http://";
			String[] arr = host.split(":");

			// host may carry its own scheme
			if (arr.length >= 2 && arr[1].startsWith("//")) {
				// arr[0] is the scheme
				prefix = arr[0] + "://";
				arr[0] = arr[1].substring(2);
				if (arr.length > 2)
					arr[1] = arr[2];
				else
					arr[1] = null;
			}

			hosts = new Vector<String>();
			boolean useRaw = false;

			if (!noDnsServices.contains(serviceName)) {
				try {

					for (InetAddress addr : InetAddress.getAllByName(arr[0])) {

						if (addr instanceof Inet4Address) {

							// Each IPv4 address is replaced by its canonical name, and the port is
							// kept when one was given.
							String name = addr.getCanonicalHostName();

							if (arr.length > 1 && arr[1] != null)
								name += ":" + arr[1];

							hosts.addElement(name);
						}
					}

					// A single address leaves nothing to spread requests over, so the name as
					// configured is used instead.
					if (hosts.size() == 1) {
						hosts.clear();
						useRaw = true;
					}

				} catch (UnknownHostException e) {
					log.warn("Can't resolve " + serviceName
							+ ", using raw url", e);
					useRaw = true;
				}
			} else {
				log.info("Not resolving " + serviceName
						+ ", as it is marked as non resolvable");
				useRaw = true;
			}

			if (useRaw) {
				String str = arr[0];

				if (arr.length > 1 && arr[1] != null)
					str += ":" + arr[1];

				hosts.addElement(str);
			}

			if (hosts.size() == 0) {
				expiresAt = now + 60000L;
				return null;
			}
		}

		// Starting at a random host and wrapping around spreads clients over the cluster while
		// still trying each host once; with a fixed URL hosts is null and the loop runs once.
		int clusterIndex = hosts == null ? 0 : (int) Math.floor(Math.random()
				* hosts.size());

		int index = clusterIndex;

		boolean taskFailure = false;

		do {
			String surl = hosts == null ? url.toString() : (prefix
					+ hosts.elementAt(index) + "/ws/" + serviceName);

			if (JsonRpcClient.checkService(surl, 500)) {

				service = JsonRpcClient.create(surl, serviceClass, false, 500,
						300000, logRequests );

				if (authName != null && !authName.isEmpty()) {
					JsonRpcClient.setAuth(service,
							new JsonRpcCipher.JsonRpcCipherClient() {
								@Override
								public JsonRpcCipher.CipherCredentials getCipherCredentials() {
									return JsonRpcCipher
											.genDefaultCredentials(authName);
								}
							});
				}

				expiresAt = now + 3600000L;
				version = -1;

				if (task == null || task.execute(service))
					return service;

				// The next host is still tried, and the final log line tells a failing task apart
				// from a service that could not be reached.
				taskFailure = true; // ws reacable but task failed, continue
			}

			if (++index == (hosts == null ? 1 : hosts.size()))
				index = 0;

		} while (index != clusterIndex);

		if (taskFailure)
			log.error("Task failed on {} for [{}]", serviceName, (hosts == null ? url : host));
		else
			log.error("No reachable {} for [{}]", serviceName, (hosts == null ? url : host));

		expiresAt = now + 60000L;
		service = null;
		return null;
	}
}
