package com.fenrerix.trackgw.servicemgt;

import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TUsageGrid;
import com.fenrerix.trackgw.TrackGW;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Fetches module names and monthly usage in the background. done() installs the result on the
 * event thread.
 */
public class StatisticsPanel$StatisticsWorker extends SwingWorker<TableModel, Void> {
		private Date date;
		private StatisticsPanel panel;

		public StatisticsPanel$StatisticsWorker(StatisticsPanel panel, Date date) {
			super();
			this.panel = panel;
			this.date = date;
		}
		
		/**
		 * Leaves date null, so doInBackground fails at cal.setTime and the table keeps its old
		 * model.
		 */
		public StatisticsPanel$StatisticsWorker(StatisticsPanel panel) {
			super();
			this.panel = panel;
		}
		

		@Override
		protected void done() {
			// Any failure in the background load is swallowed here, leaving the previous model
			// shown with no message.
			try {
				TableModel model = get();
				panel.table.setModel(model);
			} catch (Exception e) {
			}
			super.done();
		}

		@Override
		protected TableModel doInBackground() throws Exception {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// month key as YYYYMM
			int date=cal.get(Calendar.YEAR)*100+cal.get(Calendar.MONTH)+1;
			// Calendar.MONTH is zero-based, hence the +1: a MONTH of 11 gives YYYY12.
			Vector<String> head = new Vector<String>();
			Vector<Vector<Object>> data = new Vector<Vector<Object>>();
			head.add("Module");
			head.add("Count");
			TModule module = new TModule();
			List<TItem> items = TrackGW.Request.Service.getAllItems(TrackGW.Request.Root.id, module, false);
			Map<Long, TItem> map = new HashMap<Long, TItem>();
			for (TItem item : items) {
				map.put(item.id, item);
			}
			String mode = panel.cmMode.getSelectedItem().toString();
			// The same key as start and end requests a single month.
			List<TUsageGrid> usage = TrackGW.Request.Service.getUsageData(date, date, null, mode);
			for (TUsageGrid line : usage) {
				Vector<Object> row= new Vector<Object>();
				// A usage line whose moduleId is missing from items throws here and aborts the
				// whole load.
				row.add(map.get(line.moduleId).name);
				row.add(line.count);		
				data.add(row);
			}
			
			DefaultTableModel model = new DefaultTableModel(data,head){
				@Override
				public Class<?> getColumnClass(int column) {
					return StatisticsPanel$StatisticsWorker.this.getFieldClass(column);
				}
				
				@Override
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return false;
				}
				
				private static final long serialVersionUID = 1L;

			};
			return model;
		}
		
		/**
		 * Declaring Count as Integer makes the sorter and renderer treat it as a number. Other
		 * columns get null.
		 */
		protected Class<?> getFieldClass(int column) {
			switch (column) {
			case 0:
				return String.class;
			case 1:
				return Integer.class;
			}
			return null;

		}

	}
