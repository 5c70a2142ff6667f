/*
 * Builds the tree node for a tracked module from its server attribute map. Subscription end dates
 * become warning bits in flags, the checkbox is cleared when a rights check fails, and a version
 * summary string is assembled. The constructor also compares the module's boot, firmware and
 * javalib versions against a release list that is fetched once and cached in a static field, and
 * sets an update bit when a newer release applies. getTags turns flags into tags for the lazily
 * created TaggedIcon, and refresh reloads activity and attributes from the service.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.ActivityInfo;
import com.fenrerix.neotrack.dto.TGroup;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TItemInfo;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TReleases;
import com.fenrerix.neotrack.dto.TSmartphone;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.ServerFlavour;
import com.fenrerix.trackgw.TrackGW;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public class ArboNodeModule extends ArboNode implements TaggedIcon.TaggableIcon {
	private static final long serialVersionUID = 1L;

	public String	sn;
	public static final int FLAG_WARNING15 = 1;
	public static final int FLAG_WARNING30 = 2;
	public static final int FLAG_NOSERVICE = 4;
	public static final int FLAG_UPDATABLE = 8;
	public static final int FLAG_LORA15	   = 16; 
	public static final int FLAG_LORA30	   = 32;
	/**
	 * Bitmask of the FLAG_ constants above, built in the constructor; afterwards only updateFrom
	 * replaces it, and equals and getTags read it.
	 */
	public int	flags;

	@Override
	public void refresh() {
		if (item != null) {
			// activity is overwritten even when the service returns null, but item.attributes is
			// replaced only by a non-null result.
			activity = TrackGW.Request.Service.getModuleActivity(item.id);
			if (activity != null)
				item.attributes = activity.attributes;
		}
	}

	/**
	 * Created on the first getIcon call; because it is transient, it is rebuilt after
	 * deserialization.
	 */
	private transient Icon icon = null;

	/**
	 * Maintenance end date, left null when the attribute is absent or zero; releases dated on or
	 * after it are not offered as updates.
	 */
	public Date ms;
	public String verinfo = null;
	public double pcbversion;
	/**
	 * Release list shared by every instance; this class assigns it only when it is null, so the
	 * first node built loads it and later nodes reuse it.
	 */
	protected static Vector<VersionInfo> vinfo = null;

	public String moduleType;

	public ActivityInfo activity;
	
	// Firmware file extension and applicable release types (B=boot, F=firmware, J=javalib) for a module
	public static ModuleSW getExtensionForModule(TItem item) { 
		String type = item.attributes.get("sa.info.type");
		String v = item.attributes.get("sa.version.pcb");
		float pcb = 0;

		// A missing or unparsable PCB version leaves pcb at 0, which selects the plain Balise
		// extension.
		try {
			pcb = (v!=null) ? Float.parseFloat(v) : 0;
		} catch (Exception e) {
		}

		// An unknown type keeps an empty types string, so no release type can match in the
		// constructor's update check.
		ModuleSW r = new ModuleSW(null, "");
		// A null type is treated as Balise; for example a Balise with PCB "2.1" gets ("-G2",
		// "BFJ"), and one with PCB "1.5" gets ("", "BFJ").
		if (type != null && type.equals("Micro3G"))
			r = new ModuleSW("-3G",      "BF");
		else if (type != null && type.equals("BaliseNT"))
			r = new ModuleSW("-NT",      "BF");
		else if (type != null && type.equals("Calumet"))
			r = new ModuleSW("-Calumet", "BF");
		else if (type != null && type.equals("Cactus"))
			r = new ModuleSW("-Cactus",  "BF");
		else if (type != null && type.equals("Connect"))
			r = new ModuleSW("-Connect", "BF");
		else if (type == null || type.equals("Balise"))
			r = new ModuleSW( (pcb>=2) ? "-G2" : "", "BFJ");
		return r;
	}

	public ArboNodeModule(TModule m, boolean check, TItemInfo ii) {
		super(m, check, ii);
		flags= 0;
		ms = null;
		Map<String,String> map;
		Map<String,String> attr = item.attributes;
		// Fetched attributes are stored back on item, so getExtensionForModule and subclass
		// constructors can read item.attributes.
		if (attr == null) {
			map = item.attributes = TrackGW.Request.Service.getItemAttributes(id);
		} else
			map = attr;
		moduleType = map.get("sa.info.type");
		if (moduleType==null) moduleType = "Balise";
		String mstext = map.get("sa.subscription.maintenanceEnd");
		long ms = 0;

		// A non-numeric value throws NumberFormatException out of the constructor, and zero counts
		// as no date; the local ms shadows the field, hence this.ms.
		if (mstext!=null && (ms=Long.parseLong(mstext)) != 0) {
			this.ms = new Date(ms);
		}
		String sstext = map.get("sa.subscription.webEnd");
		long se = 0;

		// Warnings at 30 and 15 days before the web subscription end, no service 15 days after it
		if (sstext!=null && (se=Long.parseLong(sstext)) != 0) {
			Date now = new Date();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(se);
			// Example: with an end date of 31 March checked on 10 March, 1 March is past and sets
			// FLAG_WARNING30, while 16 March and 15 April are not, so flags is 2.
			c.add(Calendar.DAY_OF_MONTH, -30);
			if (c.getTime().before(now)) {
				flags |= FLAG_WARNING30;
			}
			// The calendar moves from its last position: -30 then +15 gives 15 days before the
			// end, and the later +30 gives 15 days after it.
			c.add(Calendar.DAY_OF_MONTH, 15);
			if (c.getTime().before(now)) {
				flags |= FLAG_WARNING15;
			}
			c.add(Calendar.DAY_OF_MONTH, 30);
			if (c.getTime().before(now)) {
				flags |= FLAG_NOSERVICE;
			}
		}
		
		String slvtext = map.get("sa.subscription.loraEnd");
		long slv = 0;

		// The LoRa end only yields the two warning bits; it has no no-service step.
		if (slvtext!=null && (slv=Long.parseLong(slvtext)) != 0) {
			Date now = new Date();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(slv);
			c.add(Calendar.DAY_OF_MONTH, -30);
			if (c.getTime().before(now)) {
				flags |= FLAG_LORA30;
			}
			c.add(Calendar.DAY_OF_MONTH, 15);
			if (c.getTime().before(now)) {
				flags |= FLAG_LORA15;
			}
		}

		// For smartphones an explicit ua.hidden attribute overrides the computed flags: any value
		// clears them, and only "1" can clear the checkbox; without it, the no-service bit
		// decides.
		if (m instanceof TSmartphone) {
			boolean cache = false;
			String uahidden = map.get("ua.hidden");
			if (uahidden!=null) {
				flags = 0;
				if (uahidden.equals("1")) cache=true;
			} else {
				cache = (flags & FLAG_NOSERVICE) != 0;
			}
			// The checkbox stays set whenever TrackGW.check("Iva") passes.
			if (cache) {
				if (!TrackGW.check("Iva"))
					checkbox = false;
			}
		} else  if ((flags & FLAG_NOSERVICE) != 0) {
			if (!TrackGW.check("Iva"))
				checkbox = false;
		}
		// Rights key: "MSv" for MissionStorage items, "Mv" otherwise, replaced under the GIC
		// flavour by "GICanom" or "GICsv" when the parent group's folderType is Anomaly or Stock.
		String checkName = "MissionStorage".equals(ModuleType.getTypeForItem(m)) ? "MSv" : "Mv";
		if (ServerFlavour.check("GIC", m)) {
			TItem g = Arbo.lookupItemById(m.parentId, true);
			if (g instanceof TGroup) {
					TGroup gr = (TGroup)g;
					if (gr != null) {
						if ("Anomaly".equals(gr.folderType))
							checkName = "GICanom";
						if ("Stock".equals(gr.folderType))
							checkName = "GICsv";
					}
			}
		}
		if (!TrackGW.check(checkName))
			checkbox = false;
		
		sn = m.sn;

		String		vfw = "";
		String		vjav = "";
		String		vboot = "";

		String verinfo;
		// Missing parts stay empty; a module with only firmware "3.4" and PCB "2" gives "F:3.4 J:
		// B: P:2".
		verinfo = "F:";
		vfw = map.get("sa.version.firmware");
		if (vfw != null) {
			verinfo += vfw;
		}
		verinfo += " J:";
		vjav = map.get("sa.version.javalib");
		if (vjav != null) {
			verinfo += vjav;
		}
		verinfo += " B:";
		vboot = map.get("sa.version.boot");
		if (vboot != null) {
			verinfo += vboot;
		}
		verinfo += " P:";
		String vpcb = map.get("sa.version.pcb");
		if (vpcb != null) {
			verinfo += vpcb;
		} else {
			vpcb = "";
		}
		
		this.verinfo = verinfo;
		ModuleSW msw = getExtensionForModule(item);
		// Defaults to 1 when the PCB attribute is missing or unparsable; getIconResource compares
		// it against 2.
		pcbversion = 1;
		if (vpcb.length()>0) {
			try {
				pcbversion = Double.parseDouble(vpcb);
			} catch (Exception e) {
			}
		}
		
		if (vinfo==null) {
			vinfo = new Vector<VersionInfo>();
			for (TReleases r : TrackGW.Request.Service.getReleases(null)) {
				vinfo.add(new VersionInfo(r.version, r.url, r.type, r.date, r.ext));
			}
		}
		// Mark the module updatable when a matching release, published before the maintenance end, is newer
		for (VersionInfo vi : vinfo) {
			if (vi.releaseDate==null)       continue;
			// A release bound to an extension applies only to modules with that extension; a
			// module with a null extension matches only releases without one.
			if (vi.ext != null) 
				if (!vi.ext.equals(msw.ext)) continue;
			if (msw.types.indexOf(vi.type)<0)continue;
			// With no maintenance end every release stays eligible.
			if (this.ms!=null) {
				if (!vi.releaseDate.before(this.ms))
					continue;
			}
			try {
			
				double ourversion = 0;
				double lastversion= 0;

				if (vi.versionNumber.length()>0) {
					lastversion = Double.parseDouble(vi.versionNumber);
				}
				switch (vi.type) {
				case 'B':
					if (vboot != null && vboot.length()>0)
						ourversion = Double.parseDouble(vboot);
					break;
				case 'J':
					if (vjav!=null && vjav.length()>0)
						ourversion = Double.parseDouble(vjav);
					break;
				case 'F':
					if (vfw!=null && vfw.length()>0)
						ourversion = Double.parseDouble(vfw);
					break;
				}
				// Zero means the module reports no version of this type, so that type cannot mark
				// it updatable.
				if (ourversion <= 0) continue;
				// Example: firmware "3.4" against an F release "3.5" sets FLAG_UPDATABLE; a parse
				// failure prints the stack trace and moves on to the next release.
				if (ourversion < lastversion)
					flags = flags | FLAG_UPDATABLE;
				
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	@Override
	public String getExtendedName() {
		// A null name gives an empty prefix, as in " (123)".
		return ((name!=null) ? name:"")+" ("+sn+")";
	}
	@Override
	public String getName() {
		// Falls back to the serial number when name is null or empty; under GIC a mission
		// reference, when present, is prefixed, so "M12" and "123" give "M12_123".
		String n = sn;
		if (name!=null && name.length()>0)
			n = name;
		if (ServerFlavour.check("GIC", item)) {
			Map<String,String> attr = item.attributes;
			if (attr != null) {
				String no = attr.get("sa.mission.reference");
				if (no != null)
					n = no + "_" + n;
			}
		}
		return n;
	}
	@Override
	public Icon getIcon() {
		if (icon==null)
			icon = new TaggedIcon(this);
		return icon;
	}
	@Override
	public String getIconResource() {
		// GeoPisteur types with a PCB version below 2, including the default of 1, use the Balise
		// image.
		if (ModuleType.isGeoPisteur(moduleType) && 	pcbversion < 2 ) return ImageLoader.getImageIconUrl("Balise.png");
		return super.getIconResource();
	}
	@Override
	public int getTags() {
		// The transfer tag needs service: flags 10 (warning30 plus updatable) gives TAG_ALERT and
		// TAG_TRANSFER, while 12 (no service plus updatable) gives only TAG_RED_ALERT.
		int tags = 0;
		if ((flags & FLAG_WARNING30)!=0) tags |= TaggedIcon.TAG_ALERT;
		if ((flags & FLAG_WARNING15)!=0) tags |= TaggedIcon.TAG_RED_ALERT;
		if ((flags & FLAG_NOSERVICE)!=0) tags |= TaggedIcon.TAG_RED_ALERT;
		if ((flags & FLAG_NOSERVICE)==0) {
			if ((flags & FLAG_UPDATABLE)!=0) {
				tags |= TaggedIcon.TAG_TRANSFER;
			}
		}
		if ((flags & FLAG_LORA30)!=0) tags |= TaggedIcon.TAG_LORA_ALERT30;
		if ((flags & FLAG_LORA15)!=0) tags |= TaggedIcon.TAG_LORA_ALERT15;

		return tags;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ArboNodeModule))
			return false;
		ArboNodeModule m = (ArboNodeModule)o;
		if (!super.equals(o))
			return false;
		// A change in warning or update bits alone makes two otherwise equal nodes differ.
		if (flags!=m.flags)
			return false;
		return true;
	}
	@Override
	public void updateFrom(ArboNode n) {
		super.updateFrom(n);
		// n must be an ArboNodeModule, or the cast throws ClassCastException; flags is the only
		// field of this class copied here.
		this.flags = ((ArboNodeModule)n).flags;
	}

	/**
	 * Extension suffix and the release type letters that apply to it, as returned by
	 * getExtensionForModule.
	 */
	public static class ModuleSW {
		public ModuleSW(String ext, String types) { this.ext = ext; this.types = types; }
		public String ext;
		public String types;
	}

	/**
	 * One entry of the cached release list; type is matched against ModuleSW.types and ext against
	 * ModuleSW.ext.
	 */
	static class VersionInfo {

		public VersionInfo(String version, String url, char type, Date date, String ext) {
			this.url = url;
			this.type = type;
			this.versionNumber = version;
			this.releaseDate = date;
			this.ext = ext;
		}
		public String versionNumber;
		public String url;
		public char type;
		public Date releaseDate;
		public String ext;
	}
}
