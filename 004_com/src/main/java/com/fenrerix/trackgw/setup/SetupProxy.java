/*
 * Picks and installs the JVM-wide proxy settings and a proxy login prompt. It first prints two JDK
 * authentication system properties and sends the proxy library's log messages to standard output.
 * LocalProxySearchStartegy is asked first, using saved user preferences or the "proxy"/"pac" keys
 * of the given properties. When it yields no selector, the library search over Java, browser, OS
 * and environment settings is used, and the result becomes the default ProxySelector. An
 * Authenticator then answers proxy login requests through an AuthProxy dialog owned by
 * MainApplet.frame.
 */
package com.fenrerix.trackgw.setup;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.ProxySearch.Strategy;
import com.github.markusbernhardt.proxy.ProxySearchStrategy;
import com.github.markusbernhardt.proxy.selector.misc.BufferedProxySelector;
import com.github.markusbernhardt.proxy.util.Logger;
import com.github.markusbernhardt.proxy.util.ProxyException;
import com.github.markusbernhardt.proxy.util.ProxyUtil;
import com.fenrerix.trackgw.MainApplet;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.prefs.Preferences;

/**
 * Proxy setup class
 * 
 */
public class SetupProxy {

	/**
	 * Proxy strategy read from local settings, and queried before the library strategies; a null
	 * selector from it means "fall back to the search".
	 */
	public static class LocalProxySearchStartegy implements
			ProxySearchStrategy {

		private int type; // 0-none, 1-proxy, 2-pac
		private String address;

		/**
		 * Preferences are read first and the properties then override them; "pac" is checked after
		 * "proxy", so with both keys set the type ends as 2 with the pac address.
		 */
		public LocalProxySearchStartegy(Properties clazzProperty) {
			Preferences prefs = Preferences.userNodeForPackage(SetupProxy.class);
			type = prefs.getInt("proxyType", 0);
			address = prefs.get("proxyAddress", "");
			if (clazzProperty.containsKey("proxy")) {
				address = clazzProperty.getProperty("proxy");
				type =1;
			}
			if (clazzProperty.containsKey("pac")) {
				address = clazzProperty.getProperty("pac");
				type = 2;
			}
		}

		/**
		 * Type 0, or any value other than 1 or 2 stored in preferences, gives null.
		 */
		public ProxySelector getProxySelector() throws ProxyException {
			switch (type) {
			case 1:
				return ProxyUtil.parseProxySettings(address);
			case 2:
				return ProxyUtil.buildPacSelectorForUrl(address);
			default:
				return null;
			}
		}

		public String getName() {
			return "local";
		}

	}

	/**
	 * Must run before any proxied connection, since it replaces the process-wide ProxySelector and
	 * Authenticator defaults.
	 */
	public static void setupProxy(Properties clazzProperty) {

		// Only prints these properties; their values are not changed here.
		String http = System.getProperty("jdk.http.auth.tunneling.disabledSchemes");
		System.out.println("+Prop-Tunneling:" + http);

		http = System.getProperty("jdk.http.auth.proxying.disabledSchemes");
		System.out.println("+Prop-Proxying:" + http);

		// attach logger to proxy subsystem
		Logger.setBackend(new Logger.LogBackEnd() {
			@Override
			public void log(Class<?> clazz, Logger.LogLevel level, String msg,
					Object... args) {
				// The class and level are ignored: every message is formatted with its arguments
				// and printed.
				System.out.println(MessageFormat.format(msg, args));
			}
		});

		// Create a proxy search with an optional plugin
		ProxySearch proxySearch;
		proxySearch = new ProxySearch();
		proxySearch.addStrategy(Strategy.JAVA);
		proxySearch.addStrategy(Strategy.BROWSER);
		proxySearch.addStrategy(Strategy.OS_DEFAULT);
		proxySearch.addStrategy(Strategy.ENV_VAR);

		// Create the new proxy selector: the library takes only its own strategies, so the local
		// one is asked first here.
		ProxySelector proxySelector = null;
		// A failure building the local selector is printed and leaves proxySelector null, so the
		// search result is used instead.
		try {
			proxySelector = new LocalProxySearchStartegy(clazzProperty).getProxySelector();
		} catch (ProxyException e) {
			e.printStackTrace();
		}
		if (proxySelector == null)
			proxySelector = proxySearch.getProxySelector();

		// Install it
		ProxySelector.setDefault(proxySelector);

		// PAC cache of 20 entries kept for 10 * 60 * 1000 = 600000 ms, keyed by host.
		proxySearch.setPacCacheSettings(20, 10 * 60 * 1000L,
				BufferedProxySelector.CacheScope.CACHE_SCOPE_HOST);

		// Set popup handling
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// Only proxy requests get the dialog; server requests use the base Authenticator
				// behaviour.
				if (getRequestorType() == RequestorType.PROXY) {
					System.out.println("PROXY: prompting:"
							+ getRequestingPrompt());
					AuthProxy p = new AuthProxy(MainApplet.frame);
					p.setPrompt(getRequestingPrompt());
					p.setVisible(true);
					// A null user after the dialog returns counts as cancel, and returning null
					// supplies no credentials.
					if (p.user != null) {
						System.out.println("PROXY: authenticating");
						return new PasswordAuthentication(p.user, p.pass);
					}
					System.out.println("PROXY: canceling auth");
					return null;
				} else {
					return super.getPasswordAuthentication();
				}
			}
		});
	}
}
