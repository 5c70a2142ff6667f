/*
 * Table model for a mission's storage modules, one row each. Rows are fetched once in the
 * constructor and ordered by the sa.mission.sequence attribute. They show the serial number plus
 * added and removal timestamps taken from module attributes, and headers are localized where the
 * bundle has a key.
 */
package com.fenrerix.trackgw.mission;

import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TMission;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.TrackGW;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class MissionHistoryTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private static final String header[] = { "S/N", "Added", "Removal" };

	private ResourceBundle bundle;

	private List<TModule> archives;

	/**
	 * Modules without a parseable sa.mission.sequence attribute sort as 0.
	 */
	private Comparator<? super TModule> itemSorter = new Comparator<TModule>() {

		int getOrder(TModule m) {
			return Utilities.parseInt(m.attributes.get("sa.mission.sequence"), 0);
		}

		public int compare(TModule m1, TModule m2) {
			return Integer.valueOf(getOrder(m1)).compareTo(getOrder(m2));
		}
	};

	/**
	 * Wraps epoch millis so the date columns compare by time; 0 means no date and renders as an
	 * empty string.
	 */
	static class NullableDate implements Comparable<NullableDate> {
		private static DateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm");
		public long millis;

		public NullableDate(long millis) {
			this.millis = millis;
		}

		public String toString() {
			if (millis == 0)
				return "";
			return format.format(new Date(millis));
		}

		@Override
		public int compareTo(NullableDate o) {
			return Long.compare(millis, o.millis);
		}
	}

	public MissionHistoryTableModel(TMission mission) {
		bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

		archives = new ArrayList<TModule>();
		List<TItem> children = TrackGW.Request.Service.getSubItems(mission.id);
		// A null result from the service leaves the table empty.
		if (children != null) {
			for (TItem child : children) {
				String type = ModuleType.getTypeForItem(child);
				// Only sub-items typed MissionStorage become rows, and they are cast to TModule.
				if ("MissionStorage".equals(type))
					archives.add((TModule) child);
			}
		}
		Collections.sort(archives, itemSorter);

	}

	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	public String getColumnName(int column) {
		String ret = header[column];// default
		// Headers are looked up as MissionEditor.<name>, e.g. MissionEditor.Added, falling back to
		// the raw header text.
		if (bundle.containsKey("MissionEditor." + header[column]))
			ret = bundle.getString("MissionEditor." + header[column]);
		return ret;
	}

	public int getColumnCount() {
		return header.length;
	}

	public int getRowCount() {
		return archives.size();
	}

	public Object getValueAt(int row, int column) {
		TModule r = archives.get(row);
		switch (column) {
		case 0:
			return r.sn;
		case 1:
			// A missing attribute parses as 0 and shows blank through NullableDate.
			return new NullableDate(Utilities.parseLong(r.attributes.get("sa.mission.created"), 0));
		case 2:
			return new NullableDate(Utilities.parseLong(r.attributes.get("sa.mission.retired"), 0));
		default:
			return null;
		}
	}
}
