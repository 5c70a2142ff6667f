/*
 * Module node for a smartphone, named from its uid instead of a serial number; a uid starting with
 * "imsi:" marks it as a SIM card and changes the default type from "SmartPhone" to "SimCard".
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.neotrack.dto.TItemInfo;
import com.fenrerix.neotrack.dto.TSmartphone;

public class ArboNodeSmartphone extends ArboNodeModule {
	private static final long serialVersionUID = 1L;

	public ArboNodeSmartphone(TSmartphone t, boolean check, TItemInfo ii) {
		super(t, check, ii);
		String u = ((TSmartphone)item).uid;
		// Replaces the "Balise" default set by the superclass and relies on that constructor
		// having filled item.attributes.
		moduleType = item.attributes.get("sa.info.type");
		if (moduleType==null) moduleType = "SmartPhone";
		
		if (u!=null && u.startsWith("imsi:")) {
			isSimCard = true;
			moduleType = item.attributes.get("sa.info.type");
			if (moduleType==null) moduleType = "SimCard";
		}
	}
	public boolean isSimCard;
	@Override
	public String getExtendedName() {
		return ((name!=null) ? name:"")+" ("+((TSmartphone)item).uid+")";
	}
	@Override
	public String getName() {
		// Unlike the module version, no GIC mission prefix is added.
		String n = ((TSmartphone)item).uid;
		if (name!=null && name.length()>0)
			n = name;
		return n;
	}
}
