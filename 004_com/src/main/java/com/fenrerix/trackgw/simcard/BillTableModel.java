/*
 * Swing table model listing credit usage records, newest first, in six columns: time, operation
 * label, notes, volume, cost and either SIM card or pack name. update() swaps in a new sorted list
 * and clears two name caches that getValueAt fills lazily by fetching items through
 * TrackGW.Request.Service. The nested renderers paint alternate row colours, with DateRenderer and
 * CreditRenderer formatting the Date and Credit column classes that getColumnClass reports. Labels
 * for columns, operations and data units come from the shared resource bundle.
 */
package com.fenrerix.trackgw.simcard;

import com.fenrerix.neotrack.dto.TCredit;
import com.fenrerix.neotrack.dto.TCreditUsage;
import com.fenrerix.neotrack.dto.TSimCard;
import com.fenrerix.trackgw.TrackGW;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class BillTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] header = { "Date", "Operation", "Notes", "Volume",
			"Cost", "Sim" };

	/**
	 * Starts empty, so getValueAt is not reached before update() sets the caches; after update it
	 * is the caller's list itself, sorted in place.
	 */
	private List<TCreditUsage> usage = new Vector<TCreditUsage>();
	ResourceBundle bundle = ResourceBundle
			.getBundle("com.fenrerix.trackgw.lang.default");

	/**
	 * True puts the SIM card name in column 5, false the pack name.
	 */
	boolean showSim; // show sim or pack

	private Map<String, TSimCard> simMap = null;
	private Map<String, TCredit> packMap = null;
	/**
	 * Maps an operation code to its label; codes 0 to 13 whose key is missing in the bundle are
	 * simply left out.
	 */
	private Map<Integer, String> operations = new HashMap<Integer, String>();

	public BillTableModel(boolean showSim) {

		this.showSim = showSim;

		for (int i = 0; i < 14; i++) {
			if (bundle.containsKey("BillTable.Op." + i))
				operations.put(i, bundle.getString("BillTable.Op." + i));
		}
	}

	/**
	 * These classes pick the renderers that CreditPanel registers: Date for column 0, Credit for
	 * column 4.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return Date.class;
		case 4:
			return Credit.class;
		default:
			return String.class;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int columnIndex) {
		// The last column becomes "Pack" when SIM names are not shown, and the bundle key is then
		// "BillTable.Pack".
		boolean pack = columnIndex == 5 & !showSim;
		String name = header[columnIndex];
		if (pack) {
			name = "Pack";
		}
		if (bundle.containsKey("BillTable." + name))
			name = bundle.getString("BillTable." + name);

		return name;
	}

	@Override
	public int getRowCount() {
		return usage.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String s;
		TCreditUsage u = usage.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return u.time;
		case 1:
			// An unmapped code falls back to the label of code 0, then to "Unknown".
			s = operations.get(u.operation);
			if (s == null)
				s = operations.get(0);
			if (s == null)
				s = "Unknown";
			return s;
		case 2:
			if (u.notes == null)
				return "";
			return u.notes;
		case 3:
			int v = u.volume;
			s = String.valueOf(v);
			// Only for these operation codes is the volume shown as a data size; other rows show
			// the raw number.
			if (u.operation == 1 || u.operation == 2 || u.operation == 7
					|| u.operation == 8 || u.operation == 9) {
				s = dataVolumeToString(v);
			}
			return s;
		case 4:
			return new Credit(u.unitCost, u.flags);
		case 5:
			TSimCard card;
			if (!showSim) {
				// A null creditId yields "" with no lookup; a failed lookup is retried at the next
				// repaint because nothing is cached.
				TCredit pack = packMap.get(u.creditId);
				if (pack == null && u.creditId != null) {
					try {
						pack = (TCredit) TrackGW.Request.Service.getItem(u.creditId);
						packMap.put(u.creditId, pack);
					} catch (Exception e) {
					}
				}
				if (pack != null) {
					return pack.name;
				} else {
					return "";
				}
			}
			// The same cache-or-fetch pattern as for packs, with "N/A" when no card is found.
			card = simMap.get(u.simId);
			if (card == null) {
				try {
					card = (TSimCard) TrackGW.Request.Service.getItem(u.simId);
					simMap.put(u.simId, card);
				} catch (Exception e) {
				}
			}
			if (card != null) {
				return card.name;
			} else {
				return "N/A";
			}
		}
		return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

	}

	public void update(List<TCreditUsage> list) {

		if (list == null)
			list = new ArrayList<TCreditUsage>();

		// Sorts descending by time, so each row needs a non-null time.
		Collections.sort(list, new Comparator<TCreditUsage>() {

			@Override
			public int compare(TCreditUsage o1, TCreditUsage o2) {
				return o2.time.compareTo(o1.time);
			}
		});

		this.usage = list;

		// Fresh caches per update, so names are fetched again for every new data set.
		simMap = new HashMap<String, TSimCard>();
		packMap = new HashMap<String, TCredit>();

		fireTableDataChanged();
	}

	public static class DateRenderer extends ObjectRenderer {

		/**
		 * Static, so one formatter is shared by every DateRenderer.
		 */
		static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
		private static final long serialVersionUID = 1L;

		@Override
		protected void showValue(Object value) {
			setText(value == null ? "N/A" : sdf.format((java.util.Date) value));
		}

	}

	/**
	 * Keeps the cost in hundredths together with display flags; compareTo uses only the value, so
	 * sorting by this column orders by amount and ignores flags.
	 */
	static class Credit implements Comparable<Credit> {
		public int value;
		public int flags;

		public Credit(int _v, int _f) {
			value = _v;
			flags = _f;
		}

		@Override
		public int compareTo(Credit o) {
			if (o.value > value)
				return -1;
			if (o.value < value)
				return 1;

			return 0;
		}

		@Override
		public String toString() {
			// For example a value of 1234 prints as "12.34" followed by the currency sign.
			return String.format("%.2f \u20ac", 0.01 * value);
		}

	}

	public static class ObjectRenderer extends JLabel implements
			TableCellRenderer {
		private static final long serialVersionUID = 1L;
		static Color EvenRows = new Color(255, 255, 255);
		static Color OddRows = new Color(240, 240, 255);

		static Color SelRows = new Color(0xc0, 0xff, 0x30);

		/**
		 * Selected rows take SelRows; other rows alternate by view row parity. setOpaque(true) is
		 * needed because a JLabel does not paint its background otherwise.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			setBackground((isSelected ? SelRows
					: (row & 1) == 1 ? OddRows : EvenRows));
			setOpaque(true);
			showValue(value);
			return this;
		}

		protected void showValue(Object value) {
			setText(value == null ? "" : value.toString());
		}

	}

	public static class CreditRenderer extends ObjectRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * A null value shows 0.00. Flag 4 takes precedence over 2, and 2 over 1; the HTML wrapping
		 * lets the JLabel show the styled text.
		 */
		protected void showValue(Object value) {

			int v = value == null ? 0 : ((Credit) value).value;
			int flags = value == null ? 0 : ((Credit) value).flags;
			String s = String.format("%.2f \u20ac", 0.01 * v);

			if ((flags & 4) != 0) {
				s = "<html><i><font color=\"#008000\">" + s + "</font></i></html>";
			} else
				if ((flags & 2) != 0) {
					s = "<html><b><font color=\"#0000ff\">" + s + "</font></b></html>";
				} else if ((flags & 1) != 0) {
					s = "<html><font color=\"#808080\">" + s + "</font></html>";
				}
			setText(s);
		}
	}

	/**
	 * Divides by 1000 at most twice: 999 gives "999.00 " plus the unit, 1500 gives "1.50 k" plus
	 * the unit, and 1500000 gives "1.50 M" plus the unit.
	 */
	public String dataVolumeToString(int value) {
		double v = value;
		String prefix = "";
		String units = bundle.getString("BillTable.Unit.Data");
		if (v >= 1000) {
			v = v / 1000.0;
			prefix = "k";
		}
		if (v >= 1000) {
			v = v / 1000.0;
			prefix = "M";
		}
		return String.format("%.2f", v) + " " + prefix + units;
	}

	/**
	 * Expects a model index; with a row sorter, callers must convert from the view index first.
	 */
	public TCreditUsage getRow(int row) {
		return usage.get(row);
	}
}
