package com.fenrerix.trackgw.config;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TModule;

import java.util.Map;

/**
 * Feature level of a module, compared with the Config.JREVER_* thresholds, read from the module
 * attributes (ModuleInfo.meta holds the same attributes).
 */
public class ConfigUtils {

	/**
	 * The digits of sa.version.javalib as a number: "3.89" and "389" both give 389. A module
	 * without that attribute gives 0.
	 */
	public static int getEquivalentJRE(ConfigDictionnary meta) {
		return getEquivalentJRE((Map<String, String>) meta);
	}

	public static int getEquivalentJRE(TModule m) {
		return getEquivalentJRE(m.attributes);
	}

	private static int getEquivalentJRE(Map<String, String> attributes) {
		String v = attributes == null ? null : attributes.get("sa.version.javalib");
		if (v == null)
			return 0;
		return Utilities.parseInt(v.replaceAll("[^0-9]", ""), 0);
	}

	/** PCB version, 1 when missing or unreadable. */
	public static double getPcb(TModule m) {
		return Utilities.parseDouble(m.attributes == null ? null : m.attributes.get("sa.version.pcb"), 1);
	}
}
