package com.fenrerix.trackgw.table;

import com.fenrerix.common.Utilities;
import com.fenrerix.trackgw.TrackGW;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class FieldInfo
{
    public String		  name;
    public String		  shortName;
    public String		  tip;
    public int			  width;
    public String		  type;
    public String		  category;
    public String		  perm;
    /**
     * Hashtable rejects null keys and values, so every registered name must be non-null.
     */
    private static Hashtable<String, FieldInfo> fieldsByName    = new Hashtable<>();
    /**
     * Registration order; addField appends without checking, so a re-added name appears twice here
     * while the map keeps only the latest definition.
     */
    static Vector<String>	  fieldNames	= new Vector<>();
    /**
     * Declared before the static block because static initializers run in textual order and the
     * constructor reads bundle, so it must already be set.
     */
    private static ResourceBundle bundle	= ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
    public static Comparator<FieldInfo> moduleFieldsSorter;

    static {
	// Entries with five parts set perm; entries with four parts default to "U".
	String[] defaultColumns = {
		"F|Module.Number|S|30",
		"F|Frame.Mark|S|50",
		"F|Frame.Id|S|60",
		"F|PointCount|I|50",
		"F|DistanceKm|R|70",
		"F|Frame.HasSound|I|30",
		"F|SysTime|D|130",
		"F|Frame.Timestamp|D|130",
		"F|SysAction|I|30",
		"F|GpsLatitude|R|70",
		"F|GpsLongitude|R|70",
		"F|GpsLatitude.DMS|S|80",
		"F|GpsLongitude.DMS|S|80",
		"F|Gps.UTM|S|100",
		"F|GpsAltitude|I|40",
		"F|GpsHdop|R|40",
		"F|GpsRadius|R|50",
		"F|GpsSv|I|30",
		"F|GpsUs|I|30",
		"F|GpsSpeed|I|40",
		"F|GpsHeading|I|40",
		"F|GpsTtf|I|40",
		"F|GpsZone|S|100", 
		"F|SysStatus|I|60",
		"F|GsmQuality|S|30",
		"F|GsmCsq|I|30",
		"F|BatteryVoltage|R|50",
		"F|ExternalVoltage|R|50",
		"F|AnaVoltage|R|50",
		"F|BatteryLevel|R|50",
		"F|CfgTime|D|110",
		"F|GsmMccName|S|100",
		"F|GsmMncName|S|100",
		"F|GsmMcc|I|50",
		"F|GsmMnc|I|40",
		"F|GsmLac|I|40",
		"F|GsmCi|I|50",
		"F|GsmTa|I|30",
		"F|BootReason|I|120",
		"F|StreetAddress|S|300",
		"F|StepDistance|R|30",
		"F|DeltaTime|I|50",
		"I|Module.Name|S|150",
		"F|GsmEventCode|I|30",
		"F|AggregateAction|I|30",
		"F|GsmLastFailed|D|100",
		"F|GsmLastFailedCode|I|40",
		"F|Temperature|R|50",
		"F|GsmNetwork|I|60",
		"F|GsmLatitude|R|70",
		"F|GsmLongitude|R|70",
		"F|GsmRadius|R|50",
		"F|DebugInfo1|S|80",
		"F|DebugInfo2|S|80",
		"F|DebugInfo3|S|80",
		"F|DebugInfo4|S|80",
		"F|Source|S|80",
		"F|IridiumExtreme.CCMode|S|50",
		"F|IridiumExtreme.CCColor|C|50",
		"F|IridiumExtreme.CCName|S|100",
		"F|Radio.RSSI|R|50",
		"F|Sigfox.SNR|R|50",
		"F|Sigfox.SeqNumber|I|60",
		"F|Sigfox.Station|S|60",
		"F|Sigfox.Latitude|R|70",
		"F|Sigfox.Longitude|R|70",
		"F|Lora.SNR|R|50",
		"F|Lora.SF|I|40",
		"F|Lora.Count|I|50",
		"F|Lora.Gateway|S|60",
		"F|Lora.Latitude|R|70",
		"F|Lora.Longitude|R|70",
		"F|Lora.Radius|R|50",
		"F|Attachment.Count|I|30",
		"F|Attachment.Types|S|30",
		"F|ConfigSeq|I|30",
		"F|Sdr.FifoCount|I|30",
		"F|StopMove.State|I|20",
		"F|StopMove.Start|U|110",
		"F|StopMove.End|U|110",
		"F|StopMove.Duration|I|40",
		"F|StopMove.StopDuration|I|40",
		"F|StopMove.MoveDuration|I|40",
		"F|Addr.Number|S|30",
		"F|Addr.Street|S|110",
		"F|Addr.Suburb|S|80",
		"F|Addr.Zipcode|S|60",
		"F|Addr.City|S|100",
		"F|Addr.Region|S|100",
		"F|Addr.Country|S|80",
		"F|StopMove.Event.Duration|I|40",
		"F|StopMove.Event.StopDuration|I|40",
		"F|StopMove.Event.MoveDuration|I|40",
		"F|Scan.Ble|S|60",

		"I|Module.Valid|I|30",
		"I|Module.SN|S|100",
		"I|LastValid.SysTime|D|130",
		"I|Attr.sa.version.firmware|S|60",
		"I|Attr.sa.version.javalib|S|60",
		"I|Attr.sa.version.boot|S|60",
		"I|Attr.sa.version.ble|S|60",
		"I|Attr.sa.version.lora|S|60",
		"I|Attr.sa.version.gsm|S|60",
		"I|Attr.sa.version.gps|S|60",
		"I|Attr.sa.version.pcb|S|60",
		"I|Attr.sa.version.wifi|S|60",
		"I|Attr.sa.version.copro|S|60",
		"I|Module.Path|S|200",
		"I|Attr.sa.subscription.maintenanceEnd|U|110",
		"I|Attr.sa.subscription.agpsEnd|U|110",
		"I|Attr.sa.subscription.webEnd|U|110",
		"I|Attr.ua.comments|S|200",
		"I|Attr.sa.info.customer|S|150",
		"I|SimAttr.sa.subscription.maintenanceEnd|U|110",
		"I|Sim.PhoneNumber|S|80",
		"I|Sim.Imsi|S|110",
		"I|Sim.Ccid|S|110",
		"I|Sim.Name|S|100",
		"I|Sim.Puk|S|80",
		"I|Attr.sa.status.status|S|30",
		"I|Attr.sa.info.billNumber|S|100",
		"I|Attr.sa.info.shipDate|U|110",
		"I|Attr.sa.factory.prodDate|U|110|S",
		"I|Attr.sa.factory.recoveryTimestamp|U|110|S",
	};

	int sz = defaultColumns.length;

	for (int i = 0; i < sz; ++i) {
	    FieldInfo fi = new FieldInfo(defaultColumns[i]);
	    fieldsByName.put(fi.name, fi);
	    fieldNames.add(fi.name);
	}

	moduleFieldsSorter = new Comparator<FieldInfo>() {
	    @Override
	    public int compare(FieldInfo m1, FieldInfo m2) {
		if (m1.category.equals (m2.category))
		{
		    int i1 = fieldNames.indexOf (m1.name);
		    int i2 = fieldNames.indexOf (m2.name);
		    if (i1 < i2)
			return -1;
		    if (i1 > i2)
			return 1;
		    return 0;
		}
		
		if (m1.category.equals("I"))
		    return -1;
		
		return 1;
	    }
	};

    }

    public FieldInfo(String buf) {
	// The string needs at least four parts or indexing fails; for example, "F|GpsAltitude|I|40"
	// gives category F, type I, width 40 and perm U, with 30 passed to parseInt as its second
	// argument.
	String fields[] = buf.split("\\|");
	init(fields[0], fields[1], fields[2], Utilities.parseInt(fields[3], 30), fields.length > 4 ? fields[4] : "U");
    }

    private void init(String category, String name, String type, int width, String perm) {
	this.category = category;
	this.name = name;
	this.type = type;
	this.width = width;
	this.perm = perm;

	try {
	    // Keys are "TableColum.S." or "TableColum.T." plus the name, and a missing key leaves the
	    // name itself as the label or tip.
	    shortName = bundle.getString("TableColum.S." + this.name);
	}
	catch (MissingResourceException e) {
	    shortName = this.name;
	}

	try {
	    tip = bundle.getString("TableColum.T." + this.name);
	}
	catch (MissingResourceException e) {
	    tip = this.name;
	}
    }

    public FieldInfo(String name, String type, int width) {
	init("F", name, type, width, "U");
    }

    /**
     * Runtime fields are always category F with perm U, so get returns them to every user; a
     * non-null shortName or tip overrides the bundle text.
     */
    public static void addField(String name, String type, int width, String shortName, String tip) {
	fieldNames.add(name);
	FieldInfo fi = new FieldInfo(name, type, width);
	if (shortName != null)
	    fi.shortName = shortName;
	if (tip != null)
	    fi.tip = tip;
	fieldsByName.put(name, fi);
    }

    /**
     * Returns fields in registration order and omits any name that get refuses for the current
     * user.
     */
    public static Vector<FieldInfo> getAllFields() {
	Vector<FieldInfo> fields = new Vector<FieldInfo>();
	for (String s : fieldNames) {
	    FieldInfo fi;
	    if ((fi = get(s)) != null)
		fields.add(fi);
	}
	return fields;
    }

    /**
     * Unlike getAllFields, lists every registered name without the permission check.
     */
    public static String[] getAllColumnNames() {
	String names[] = new String[fieldNames.size()];
	fieldNames.copyInto(names);
	return names;
    }

    public boolean isIntColumn() {
	return type.equals("I");
    }

    /**
     * Returns null for unknown names. Perm U is open to all, and passing the As check grants every
     * field; without it, S is hidden. Passing the Aa check grants the rest; without it, A is
     * hidden and any other code is still returned.
     */
    public static FieldInfo get(String name)
    {
	FieldInfo fi;
	if ((fi = fieldsByName.get(name)) == null)
	    return null;

	if ("U".equals(fi.perm))
	    return fi;
	
	if (TrackGW.check("As"))
	    return fi;

	if ("S".equals(fi.perm))
	    return null;
	
	if (TrackGW.check("Aa"))
	    return fi;

	if ("A".equals(fi.perm))
	    return null;

	return fi;
    }
}
