/*
 * Parses a Base64 BLE scan packet into devices and shows them as one line of text in a striped
 * table cell. BleScan decodes the packet into BleScanDevice records, sorts them by signal strength
 * and joins their toString output. The renderer only casts the cell value to BleScan and sets its
 * text.
 */
package com.fenrerix.trackgw.table;

import com.fenrerix.common.Base64;
import com.fenrerix.common.DataStructure;
import com.fenrerix.common.DataStructureLE;
import com.fenrerix.common.Utilities;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BleScanRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	Color EvenRows = new Color(255, 255, 255);
	Color OddRows = new Color(240, 240, 255);
	Color SelRows = new Color(192, 255, 48);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		String r = (( BleScan) value).toString();
		// Selection takes precedence over striping, and odd rows use OddRows.
		Color b = isSelected ? SelRows : ((row & 1) == 1) ? OddRows : EvenRows;
		setBackground(b);
		setOpaque(true);
		setText(r);
		return this;
	}

	public static class BleScan {

		@Override
		public String toString() {
			String s="";
			for(BleScanDevice l:devices) {
				s+=l.toString()+" ";
			}
			return s;
		}
		
		private List<BleScanDevice> devices = new ArrayList<>();

		private static Set<String> reversedKeys=new HashSet<>();
		static {
			reversedKeys.add("2a01");
		}
		
		public BleScan(String packet) {
			byte[] data;
			try {
				// Undecodable input becomes an empty array, which gives a scan with no devices.
				data=Base64.decode(packet);
			} catch (Exception e) {
				data=new byte[0];
			}
			
			DataStructure ds = new DataStructureLE(data,0);
			int len = data.length;
			int i = 0;
			// each record: 8-byte header (rssi at offset 1, mac in reverse order at offsets 2..7), then type/value properties
			while (i + 7 < len) {
				byte rssi = ds.getByte(i + 1);
				String mac = 
						String.format("%02X:%02X:%02X:%02X:%02X:%02X",ds.getUByte(i + 7),ds.getUByte(i + 6),ds.getUByte(i + 5),ds.getUByte(i + 4),ds.getUByte(i + 3),ds.getUByte(i + 2));
				i += 8;
				BleScanDevice e = new BleScanDevice();
				e.mac = mac;
				e.rssi = rssi;
				while (i < len) {
					short w = ds.getUByte(i);
					i++;
					// A type id that would run past the end stops parsing of the whole packet.
					if ((w == 2 || w == 16) && i + w > len) {
						i = len;
						break;
					}
					String type;
					// Only widths 2 and 16 are type ids. Width 2 gives the unsigned short in hex
					// without leading zeros, so 0x2a00 becomes "2a00", shown as Name; width 16
					// gives 16 bytes of hex. Any other byte ends this device's properties, and the
					// next 8-byte header starts after it.
					if (w == 2) {
						type=Integer.toHexString(ds.getUShort(i));
					} else if (w == 16) {
						type=Utilities.from_hex(data,i,16);
					} else {
						break;
					}
					i += w;
					if (i < len) {
						short n = ds.getUByte(i++);
						// A value length that runs past the end is clamped to the bytes left.
						n = (short) Math.min(n, len - i);
					
						String value;
						if (reversedKeys.contains(type))				
							value=Utilities.from_hex_reverse(data,i,n);
						else
							value=ds.getString(i, n);
						i += n;
						e.props.put(type, value);
					}
				}
				devices.add(e);
			}
			// Sorts by ascending rssi, so -80 dBm comes before -40 dBm.
			devices.sort(new Comparator<BleScanDevice>() {
				@Override
				public int compare(BleScanDevice o1, BleScanDevice o2) {
					return Integer.compare(o1.rssi, o2.rssi);
				}
			});
		}

		public static class BleScanDevice {
			public String mac;
			public int rssi;
			public Map<String, String> props = new HashMap<>();
			
			private static Map<String, String> names = new HashMap<>();
			static {
				names.put("2a00", "Name");
				names.put("2a24", "Model");
			}
			
			@Override
			public String toString() {
				String s="";
				for(Map.Entry<String,String> l:props.entrySet()) {
					String key=l.getKey();
					String name;
					if((name=names.get(key))!=null)
						key=name;
					s+=","+key+":"+l.getValue();
				}
		        // Gives for example "AA:BB:CC:DD:EE:FF(-60dBm,Name:x)", with the properties in
		        // HashMap iteration order.
		        return mac+"("+rssi+"dBm"+s+")";
			}
		}
	}

}
