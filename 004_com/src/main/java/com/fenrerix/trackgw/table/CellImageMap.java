package com.fenrerix.trackgw.table;

import com.fenrerix.trackgw.TrackGW;

import java.awt.Color;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Describes one table cell by a type and an integer value. It turns that pair into icons, display
 * text, a tooltip and an optional background colour for a Swing panel, or into plain text through
 * toString.
 */
public class CellImageMap implements Comparable<CellImageMap> 
{
	public enum ImageMapType { NONE, ACTION, STATUS, RSSI, BTS, ATTACHMENTS, GSMEVENT, AGACTION  
	}

	/**
	 * Holds what getMapIcons produced. icons is always set by getMapIcons, while tip, text and bg
	 * stay null unless a branch sets them.
	 */
	public static class MappedContent {
		
		public Vector<ImageIcon> icons;
		public String tip, text;
		public Color bg;
	}

	private ImageMapType type;
	/**
	 * The meaning depends on type: an action or event code, a status bitmask, a signal level, or a
	 * BTS value.
	 */
	private int value;
	private RowInfo info;
	private static ImageIcon actionIcons[];
	private static ImageIcon statusIcons[];
	private static ImageIcon rssiIcons[];
	private static ImageIcon btsIcons[];
	private static ImageIcon attachmentIcons[];
	private static ImageIcon gsmEventIcons[];
	/**
	 * Indices 0 to 19 are action codes. Index 20 is used for code 255 and index 21 for any other
	 * code from 20 up.
	 */
	private String actionNames[] = new String [] { "Poweron", "Movement", "Halt", "Periscope", "Alarmclock", "Poweroff", "Battery", "I/O", "Configuration", "Pulse", "GSMBusy", "Alert", "Event", "Bluetooth", "Join", "Orientation", "Sound", "SoundStill", "SoundOff", "Starting", "Jolly", "Unknown" }; 	
	/**
	 * Entry i names bit i of a status value. The 29 entries line up position by position with the
	 * status icon list built in the static block.
	 */
	private String statusNames[] = new String [] { "Plug", "In charge", "Sms", "Relay", "Half battery", "Empty battery", "Ext. battery", "Charger error", "Jaming", "Gsm disabled", "Sms failure",  "Charger deactivated", "Emergency", "Case opened", "Tamper", "Input active", "Snatched", "Highway", "Gps jamming", "Alarm", "Live", "Timed off", "Beacon", "Ghost", "Charge boost", "IPS", "Lora Disabled", "BLE Unload", "Ext. Disabled" }; 	
	private String text;

	
	static {
		String[] names;
		// Loaded once when the class loads. The last entry serves as the fallback icon and the
		// second to last as the icon for code 255, so both must stay at the end.
		names = new String[] {"swon", "accel", "halte", "peri", "reveil", "swoff", "batt", "io", "conf", "pulse", "voice", "acalert", "acevent", "bluetooth", "icsCellEnter", "acorient", "acsound", "acsoundstill", "acsoundoff", "acstart", "jolly", "unknow" };
		actionIcons = new ImageIcon[names.length];
		for (int i = 0; i < names.length; ++i) {
			if (names[i] != null) 
				actionIcons[i] = com.fenrerix.common.ImageLoader.createImageIcon(names[i]+".png");
			else 
				actionIcons[i] = null;
		}
		
		// Indexed by GSM event code 0 to 10. A null entry leaves that code with no icon of its
		// own.
		names = new String[] { "unknow", "icsCellEnter", null, null, null, null, null, "icsCellDetach" , null, null, "icsCellLeave" };
		 gsmEventIcons = new ImageIcon[names.length] ;
		 for (int i = 0; i < names.length; ++i) {
				if (names[i] != null) gsmEventIcons[i] = com.fenrerix.common.ImageLoader.createImageIcon(names[i]+".png");
				else gsmEventIcons[i] = null;
			}
		 


		// Null entries still name a bit in statusNames, so that bit shows in the text but adds no
		// icon.
		names = new String[] { "prise","charge","sms","relai","battHalf","battEmpty","pile","prisefault","jaming", "gsm_deact", "smsfail",null,"emergency","caseopen","tamper","pulse","snatched","highway", "gpsjam", null, "sts_gyro" , "sts_timedoff",  "sts_beacon" , "ghost", "chgboost", "ips", "lora_deact", "ble_unload", "prise_dis" };
		statusIcons = new ImageIcon[names.length];
		for (int i = 0; i < names.length; ++i) {
			if (names[i] != null) statusIcons[i] = com.fenrerix.common.ImageLoader.createImageIcon(names[i]+".png");
			else statusIcons[i] = null;
		}

		
		names = new String[] {"rssi1","rssi2","rssi3","rssi4","rssi5"};
		rssiIcons = new ImageIcon[names.length];
		for (int i = 0; i < names.length; ++i) {
			if (names[i] != null) rssiIcons[i] = com.fenrerix.common.ImageLoader.createImageIcon(names[i]+".png");
			else rssiIcons[i] = null;
		}
		names = new String[] {"Bts","BtsGreen","locked","BtsYellow"};
		btsIcons = new ImageIcon[names.length];
		for (int i = 0; i < names.length; ++i) {
			if (names[i] != null) btsIcons[i] = com.fenrerix.common.ImageLoader.createImageIcon(names[i]+".png");
			else btsIcons[i] = null;
		}

		names = new String[] {"att_photo","att_audio","att_text"};
		attachmentIcons = new ImageIcon[names.length];
		for (int i = 0; i < names.length; ++i) {
			if (names[i] != null) attachmentIcons[i] = com.fenrerix.common.ImageLoader.createImageIcon(names[i]+".png");
			else attachmentIcons[i] = null;
		}
	}
	
	public CellImageMap(RowInfo info, ImageMapType type, int value, String text) {
		this.type = type;
		this.value = value;
		this.text = text;
		this.info = info;
	}

	@Override
	public String toString() {
		String result = "";
		if (type == ImageMapType.ACTION) {
			// Masking keeps the code in 0 to 255. For example, 300 & 0xff is 44, which falls into
			// the Unknown branch below.
			int i = value & 0xff;
			if (i < 0) i = actionNames.length-1;
			if (i > 19) {
				i = (i == 255) ? 20 : 21;
			}
			// When the check fails and the row has a reboot error, any action code is shown as
			// index 3.
			if (!TrackGW.check("As") && info.rebootError) 
				i = 3;
			result = actionNames[i];
		}
		else if (type == ImageMapType.STATUS) {
			// Joins the names of every set bit, lowest bit first. For example, value 5 (bits 0 and
			// 2) gives "Plug, Sms".
			for (int i = 0; i < statusNames.length; ++i) {
				int b = 1<<i;
				if ((value & b) != 0) {
					if (result.length() > 0) result += ", ";
					result += statusNames[i];
				}
			}
		}
		else if (type == ImageMapType.RSSI) {
			int n = getValue();
			// One asterisk per level, so a value of zero or less gives an empty string.
			while (n > 0) {
				result += "*";
			    --n;
			}
		} else result = (text != null? text : "");
		return result;
	}
	
	public static MappedContent getMapIcons(ImageMapType type, int value, String text, RowInfo info) {
		MappedContent result = new MappedContent();
		Vector<ImageIcon> icons = new Vector<ImageIcon>();
		if (type == ImageMapType.ACTION || type == ImageMapType.AGACTION || type == ImageMapType.GSMEVENT) {
			// Starts with the unknown icon, which remains for negative values and for codes not
			// matched below.
			ImageIcon icon = actionIcons[actionIcons.length-1];
			if (value >= 0) {
				// GSM events are looked up in gsmEventIcons at an offset of 100
				if (type == ImageMapType.GSMEVENT) value += 100;
				// A GSM event reaches 255 only if its code was 155.
				if (value == 255) icon = actionIcons[actionIcons.length-2];
				else {
					// Codes 0 to 19 index actionIcons directly.
					if (value <= actionIcons.length-3) {
						
						if (!TrackGW.check("As") && info != null && info.rebootError) 
							value = 3;
						
						icon = actionIcons[value];
						if (value == 1) result.bg = new Color(955408);
						if (value == 19) result.bg = new Color(7273851);
						if (value == 2) result.bg = new Color(0xff0000);
					}
					else if (value >= 100 && value < 100+gsmEventIcons.length)
							icon = gsmEventIcons[value-100];
					
				}
			}
			icons.add(icon);
		}
		if (type == ImageMapType.STATUS) {
			// Adds one icon per set bit, in bit order, skipping slots that have no icon.
			for (int i = 0; i < statusIcons.length; ++i) {
				int b = 1<<i;
				if ((value & b) != 0) {
					if (statusIcons[i] != null) icons.add(statusIcons[i]);
				}			
			}
		}
		
		if (type == ImageMapType.RSSI) {
			// Levels 1 to 5 map to rssi1 to rssi5. For example, 7 becomes 6 and is clamped to
			// rssi5, while 0 or less adds nothing.
			int actual = value-1;
			if (actual > 4) actual = 4; 
			if (actual >=0) {
				icons.add(rssiIcons[actual]);
			}
		}
		
		if (type == ImageMapType.BTS) {
			// Value 0 with a known nonzero btsId shows a station icon, with the id as tooltip.
			// Sigfox takes precedence, then a negative id selects the plain icon, otherwise the
			// green one.
			if (value == 0 && info != null && info.loc.btsId != 0) {
				int x = (info.loc.sigfoxStation > 0) ? 3 : (info.loc.btsId < 0 ? 0 : 1);
				ImageIcon icon = btsIcons[x];
				icons.add(icon);
				result.tip = "" + info.loc.btsId;
			} else {
				if (value == -100) icons.add(btsIcons[2]);
				else result.text = (value/100f)+"";
			}
		}

		if (type == ImageMapType.ATTACHMENTS) {
			// text must be non-null here. Each MIME type found adds its own icon, so one cell can
			// show several.
			if (text.contains("image/png") || text.contains("image/jpeg")) icons.add(attachmentIcons[0]);
			if (text.contains("audio/ogg")) icons.add(attachmentIcons[1]);
			if (text.contains("text/plain")) icons.add(attachmentIcons[2]);
		}
		
		result.icons = icons;
		
		return result;
	}
	
	
	
	public void render(JPanel panel) {
		// Clearing first keeps icons and tooltip from an earlier render out of a reused panel.
		panel.removeAll();
		panel.setToolTipText(null);

		MappedContent mc = getMapIcons(this.type, this.value, this.text, info);
		for (ImageIcon icon : mc.icons) {
			JLabel iconLabel = new JLabel(icon);
			panel.add(iconLabel);
		}
		if (mc.text != null) {
			JLabel textLabel = new JLabel(mc.text);
			panel.add(textLabel);
		}
		if (mc.tip != null) {
			panel.setToolTipText(mc.tip);
		}

		// The background is only set when one was chosen. Otherwise the panel keeps its current
		// background.
		if (mc.bg != null) {
			panel.setBackground(mc.bg);
		}
	}
	
	@Override
	public int compareTo(CellImageMap m) {
		int result = 0;
		if (this.value > m.value) result = 1;
		if (this.value < m.value) result = -1;
		return result;
	}

	public ImageMapType getMaptype() {
		return type;
	}
	
	public int getValue() {
		return value;
	}
}
