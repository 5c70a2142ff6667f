package com.fenrerix.trackgw.transfer;

import com.fenrerix.common.CrashReporter;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.client.NotifierHandler.NotifierListener;
import com.fenrerix.neotrack.dto.TTransfer;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.TrackGW;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Tabella dei trasferimenti file di un modulo
 */
public class TransferTable extends JTable implements NotifierListener, ActionListener {

	private static final long serialVersionUID = 1L;
	String mid;
	private MyTableModel tableModel;			// model tutto i dati di una tabella
	private ListSelectionModel mySelectionModel;	// il selection model
	Vector<TTransfer> transfersList = new Vector<TTransfer>(); // lista dei trasferimenti del modulo
	ResourceBundle rsc = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	public TransferTable() {

		tableModel = new MyTableModel(this);
		setModel(tableModel);
		//cambio la dimensione larghezza delle colonne opportunamente
		for (int i=0; i<7; i++) {
			TableColumn column = this.getColumnModel().getColumn(i);
			if ((i==0)||(i==5)||(i==2)) column.setMaxWidth(100);
			if (i==1) column.setPreferredWidth(150);
			if ((i==3)) column.setPreferredWidth(500);  			
			if ((i==4)) column.setPreferredWidth(500);  			
		}

		// Column 7 is removed before column 6 so that index 6 still points at the id column. The
		// model keeps both columns; only the view hides them.
		removeColumn(this.getColumnModel().getColumn(7)); //nasconde colonne hidden
		removeColumn(this.getColumnModel().getColumn(6)); 			//nasconde colonne hidden

		setRowHeight((int)(30f*MyLAF.fscale));

		setShowGrid(true);

		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS); // colonne auto-ridimensiobantisi

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellSelectionEnabled(true); //nela classica modalità
		mySelectionModel  = this.getSelectionModel();
		TableSelectionHandler tableSelectionHandler = new TableSelectionHandler(this);

		mySelectionModel.addListSelectionListener((ListSelectionListener) tableSelectionHandler);
		this.getColumnModel().getSelectionModel().addListSelectionListener(tableSelectionHandler);

		setSelectionModel(mySelectionModel);

		setFillsViewportHeight(false);
		
		// introduco il gestore notifiche 
		//
		setDefaultRenderer(ProgressInfo.class, new ProgressRenderer());
		
		// Notifications are received only if a request connection already exists when the table is
		// built.
		if (TrackGW.Request!=null)  TrackGW.Request.getNotifier().addListener(this);


	}
	
	/**
	 * set modulo che contiene i trasferimenti
	 * @param module
	 */
	public void setModule(String module) {
		mid = module;
		tableModel.createTable();
		
	}
	
	/*
	 * nessuna azione gestita
	 */
	public void actionPerformed(ActionEvent e) {  //added ActionListener

	}
	/**
	 * ritorna il table model  dei dati
	 */
	public MyTableModel getTableModel() {
		return tableModel;
	}
	
	/**
	 * notifica arrivata da evento file transfer
	 */
	@Override
	public void notificationServiceEvent(String module, String action, String[] message) {
		if (module.equals(mid)==false) return;
		if (action.equals("transfer")==false) return;
		// The message must carry the id, the status and the progress, in that order.
		if (message.length<3) return;
		
		// l'identificativo del transfer e'  il primo elemento 
		String transfer = message[0];  
		// cerca il row e se esiste
		int row= tableModel.getRowCount();
		String tr;
		// The search runs from the last row back. If the id is not found, row ends at -1.
		while(--row>=0) {
			// The lookup goes through the model, so index 6 is the id column even though the view
			// hides it.
			tr = (String)tableModel.getValueAt(row, 6);
			if (tr.equals(transfer)) break;
		}
		if (row<0) return;
		// setta nuovi status
		char sts = 0;
		if (message[1]!=null && message[1].length()>0) {
			sts = message[1].charAt(0);
		}
		// A progress value that cannot be parsed becomes 0.
		ProgressInfo info = new ProgressInfo(this, sts, Utilities.parseInt(message[2], 0));
		tableModel.updateProgress(row, info);
	}

	
// class MyTableModel (internal class) 
/**
 * clsse gestore dati tabella
 */
	static class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private Vector<Vector> data = new Vector<Vector>();

		private  ImageIcon delIcon = ImageLoader.createImageIcon("iconSupp.png"); //icona del elimina da tabella
		private  ImageIcon commitIcon = ImageLoader.createImageIcon("Transfer.png");	//icona del transfer file
		private String[] columnNames = {"Delete", "Issued", "Mode", "Description", "Progress", "Re-Commit", "", ""};
		final TransferTable table;
		public MyTableModel(TransferTable table) {
			super();
			this.table = table;
		}

		// legge i trasferimenti del modulo dal server e ricrea le righe
		public void createTable() {
			try {
				List<TTransfer> transfers = null;
				transfers = TrackGW.Request.Service.getTransferHistory(table.mid);
				// The list is cleared only after the server call returns. If the call throws, the
				// previous transfers are rebuilt below.
				table.transfersList.removeAllElements();
				if (transfers!=null) {
					for (TTransfer t:transfers) { //crea array parametri
						table.transfersList.addElement(t);
					}
				}
			} catch (Exception e) {
				CrashReporter.reportCrash(e);
				e.printStackTrace();
			}
			// remove all rows
			while (getRowCount()>0) removeRow(0);
			
			Vector<Object> vect;
			for(int i=0; i<table.transfersList.size(); i++) {
				vect = new Vector<Object>();
				TTransfer t = table.transfersList.elementAt(i);
				vect.add(delIcon);
				vect.add(t.DBtimestamp);
				vect.add(t.direction);
				String des;
				if ((des=t.description).length()==0) des = t.file + " ["+t.url+"]";
				vect.add(des);
				vect.add(new ProgressInfo(table, t.status, t.progress));
				vect.add(commitIcon);
				vect.add(t.id);
				vect.add(t.file);
				data.add(vect);
			}
			fireTableDataChanged();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.size();
		}

		public String getColumnName(int col) {
			// Hidden columns 6 and 7 get an empty header and have no resource key.
			if (col<6) return table.rsc.getString("TransferTable."+columnNames[col]);
			else return "";
		}

		public Class getColumnClass(int c) {
			// The class of column 4 read here is ProgressInfo, which makes the table pick
			// ProgressRenderer for that column.
			Vector<?> vect = (Vector<?>)data.elementAt(0); //the class from the *first* row
			return vect.elementAt(c).getClass();
		}

		public boolean isCellEditable(int row, int col) { //nessuna cella editabile
			return false;
		} 

		public Object getValueAt(int row, int col) {
			return ((Vector<?>)data.elementAt(row)).elementAt(col);
		}
		
		public Object getValueAtRow(int row) {
			return data.elementAt(row);
		}

		public void removeRow(int row) {
			data.remove(row);
			fireTableDataChanged();
		}
		
		/*
		 * aggiorna la tabella chiede dati trasferimenti a server e la ricrea da data
		 */
		public void update() {
			data.removeAllElements();
			fireTableDataChanged();
			createTable();
		}
		
		public void updateProgress(int row, ProgressInfo info) {
			// Only the progress cell in column 4 is replaced and repainted.
			data.get(row).set(4, info);
			this.fireTableCellUpdated(row, 4);
		}
		
	}// endclass MyTableModel
	
	/**
	 * informazioni per il campo progress 
	 *
	 */
	static class ProgressInfo {
		private char status;
		private int progress;
		private TransferTable table;
		
		
		/**
		 * setta i dati con cui riempire l'oggetto progress
		 * @param table 
		 * @param status
		 * @param progress
		 */
		public ProgressInfo(TransferTable table, char status, int progress) {
			this.table = table;
			this.status = status;
			this.progress = progress;
		}
		
		/**
		 * setta progress bar opportuna
		 * @param bar
		 */
		public void setupProgressBar(JProgressBar bar) {
			String t = table.rsc.containsKey("TransferTable.Sts."+status) ? table.rsc.getString("TransferTable.Sts."+status) : "";
			// R, E, D and unknown statuses show a full bar of 100. C shows 0, and only P shows the
			// real progress.
			int v = 100;
            switch (status) {
            case 'P': v = progress; break; //in progress
            case 'C': v = 0; break;
            case 'R': break;
            case 'E': break;
            case 'D': break;
            default: t = "Status:"+status; break;
            }
			bar.setString(t);
			bar.setValue(v);
		}
		
		/**
		 * se il progress è in uno stato di vita
		 * @return
		 */
		public boolean isAlive() {
			// Only C and P count as live. Every other status, including 0, does not.
			if ((status == 'C') || (status == 'P')) return true;
			return false;
		}
	}
	
	/**
	 * renderer grafico per la cella progresso
	 *
	 */
	static class ProgressRenderer extends JProgressBar implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		public ProgressRenderer() {
			super();
			setStringPainted(true);
			setMinimum(0);
			setMaximum(100);
		}
		
		public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
			// This renderer is registered only for ProgressInfo cells, so the cast matches the
			// column class.
			ProgressInfo info = (ProgressInfo)value;
			info.setupProgressBar(this);
			return this;
		}


	}
	
	
	
	/*
	 * class selection table
	 */
	static class TableSelectionHandler implements ListSelectionListener { //the inner listener
		public String action;
		private int row, column;
		private TransferTable table;

		TableSelectionHandler(TransferTable table) { 	
			this.table = table;
		}

		public void valueChanged(ListSelectionEvent event) {
			if (event.getValueIsAdjusting()) {
				return;
			}

			// This is a view column index. It equals the model index for columns 0 to 5 because
			// both hidden columns sit at the end.
			column = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
			if (column==-1) return;
			row = table.getSelectionModel().getLeadSelectionIndex();
			if (row==-1) return;
			MyTableModel model = (MyTableModel) table.getModel();

			// Model column 6 holds the transfer id. It is hidden in the view but still readable
			// through the model.
			String fileId = (String)model.getValueAt(row, 6);

			if (column==0) {
				actionTable("remove", fileId); //to abort the transfer...
				// The row is dropped locally after the abort is sent, without reloading from the
				// server.
				model.removeRow(row);
			}

			if (column==5) {
					actionTable("reset", fileId); //to reset  transfetr ...
					// After a reset the whole table is reloaded, so every row shows the state
					// stored on the server.
					model.update();
				
			}
		}
		
		public void actionTable(String action,  String fileId) {
			if (action.equals("remove")) TrackGW.Request.Service.abortTransfer(table.mid, fileId);
			if (action.equals("reset")) {
				TTransfer transfer = TrackGW.Request.Service.getTransfer(table.mid, fileId);
				// A reset restarts the transfer as in progress, with zero progress and zero tries.
				transfer.progress=0;
				transfer.status = 'P';
				transfer.tries = 0;
				TrackGW.Request.Service.updateTransfer(table.mid, transfer);
			} 
		}
	
	}// endclass TableSelectionHandler

}
