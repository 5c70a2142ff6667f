/*
 * Maps the IPv4 addresses of configured hosts to the identifier given after each host, resolving
 * them through DNS at construction and again on the first check made after an hour.
 */
package com.fenrerix.server;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class HostChecker {

	private String hostList;
	private long expiresAt;
	private Logger logger;

	private Map<String, String> allowedIps = new HashMap<>();

	public HostChecker(String hostList, Logger logger) {
		this.hostList = hostList;
		this.logger = logger;
		populateAllowedIPs();
	}

	private void populateAllowedIPs() {

		allowedIps.clear();

		expiresAt = System.currentTimeMillis() + 3600000L;

		try {
			for (String s : hostList.split(",")) {
				if (s.isEmpty())
					continue;

				// hostlist has the <domain>|<ID>

				int n = s.indexOf('|');
				// Entries without '|', or that start with it, are skipped; a resolution failure
				// stops parsing of the remaining entries but keeps the ones already added.
				if (n > 0) {
					for (InetAddress addr : InetAddress.getAllByName(s
							.substring(0, n))) {

						if (addr instanceof Inet4Address) {

							allowedIps.put(addr.getHostAddress(),
									s.substring(n + 1));
						}
					}
				}
			}
		} catch (Exception t) {
			logger.error("Failed to parse allowed hosts", t);
		}

		logger.info("Allowed IPs:{}", allowedIps.toString());
	}

	public String check(String hs) {
		// An empty map is never refreshed, so a list that yielded no addresses stays empty.
		if (System.currentTimeMillis() > expiresAt && allowedIps.size() > 0) {
			populateAllowedIPs();
		}

		return allowedIps.get(hs);
	}

}
