package com.fenrerix.trackgw.setup;

import static org.junit.jupiter.api.Assertions.*;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The proxy settings dialog of the login window: what it stores is what SetupProxy applies.
 */
class ProxySetupDialogTest {

	Preferences prefs = Preferences.userNodeForPackage(SetupProxy.class);
	int oldType;
	String oldAddress;
	ProxySelector oldSelector;

	@BeforeEach
	void keep() {
		oldType = prefs.getInt("proxyType", 0);
		oldAddress = prefs.get("proxyAddress", "");
		oldSelector = ProxySelector.getDefault();
	}

	@AfterEach
	void restore() {
		prefs.putInt("proxyType", oldType);
		prefs.put("proxyAddress", oldAddress);
		ProxySelector.setDefault(oldSelector);
		Authenticator.setDefault(null);
	}

	@Test
	void aProxyTypedInTheDialogIsStoredAndUsed() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ProxySetupDialog dlg = new ProxySetupDialog(null);
			dlg.types[1].setSelected(true);
			dlg.address.setText(" 127.0.0.1:3128 ");
			dlg.save();
			dlg.dispose();
		});
		assertEquals(1, prefs.getInt("proxyType", 0));
		assertEquals("127.0.0.1:3128", prefs.get("proxyAddress", ""));
		List<Proxy> proxies = ProxySelector.getDefault().select(new URI("http://tracking.example/json/"));
		assertEquals(Proxy.Type.HTTP, proxies.get(0).type());
		InetSocketAddress at = (InetSocketAddress) proxies.get(0).address();
		assertEquals("127.0.0.1", at.getHostString());
		assertEquals(3128, at.getPort());
	}

	@Test
	void theDialogOpensOnTheStoredChoice() throws Exception {
		prefs.putInt("proxyType", 2);
		prefs.put("proxyAddress", "http://127.0.0.1/proxy.pac");
		SwingUtilities.invokeAndWait(() -> {
			ProxySetupDialog dlg = new ProxySetupDialog(null);
			assertTrue(dlg.types[2].isSelected());
			assertEquals("http://127.0.0.1/proxy.pac", dlg.address.getText());
			dlg.dispose();
		});
	}
}
