/*
 * Runs a two-step geocoding search in a modal dialog. Typing a city starts a SwingWorker that
 * queries the location service around the start position and refills the candidate list; picking a
 * city reveals the street field, and further typing searches city and street together. Picking a
 * street closes the dialog with that candidate, while Go returns the last picked candidate and
 * Cancel returns null. setStartPos must be called before the user types, because each worker reads
 * startPoint, and only the most recent worker is kept, the previous one being cancelled.
 */
package com.fenrerix.trackgw.map.tools;

import com.fenrerix.locservice.dto.LocationInfo;
import com.fenrerix.trackgw.MyLAF;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import com.fenrerix.trackgw.TrackGW;
import java.util.List;
import javax.swing.SwingWorker;

public class MapToolGotoSelect extends JDialog { 
	private static final long serialVersionUID = 1L;
	/**
	 * Text of the last search started for each field, so key releases that leave the text
	 * unchanged, such as arrow keys, start no new search.
	 */
	private String lastCityString;
	private String lastStreetString;
	/**
	 * Latitude then longitude of the search center; a null array makes each worker throw, and its
	 * done() then leaves the list empty.
	 */
	double[] startPoint;
	private MapToolGotoSelect.GetCandidates gcandidates = null; 

	public MapToolGotoSelect(Frame owner) {
		super(owner);
		initComponents();
		MyLAF.updateSize(this);
	}

	public MapToolGotoSelect(Dialog owner) {
		super(owner);
		initComponents();
		MyLAF.updateSize(this);
	}
 
	private void lsCandidatesValueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			LocationInfo candidate = (LocationInfo)lsCandidates.getSelectedValue();
					
			// Clearing the selection below fires another event whose selected value is null, and
			// this check turns it into a no-op.
			if (candidate != null) {   
				selection = candidate;
				goButton.setEnabled(true);
				// In the street stage a pick ends the dialog; in the city stage it only records
				// the city, enables Go and moves on to streets.
				if (txStreet.isVisible())  {
					setVisible(false);
				} else {
					// city chosen: switch to street search within it
					lsCandidates.clearSelection();
					((DefaultListModel<?>)lsCandidates.getModel()).removeAllElements();
					// setText fires no key event, so no search starts until the user types in a
					// field again.
					txCity.setText(candidate.city);
					txStreet.setVisible(true);
					lbStreet.setVisible(true);  
				}
			}
		}
	}
 	
	final void txSearchKeyReleased(KeyEvent evt) {
		String _lastCityString = txCity.getText();
		
		if (_lastCityString.equals(lastCityString)) return;
		lastCityString = _lastCityString;
		
		goButton.setEnabled(false); 
		
		txStreet.setText("");
		// Resetting to null makes the first street typed after a city change search even if it
		// matches the old street text.
		lastStreetString = null;
		txStreet.setVisible(false);
		lbStreet.setVisible(false);
		
		// cancel(true) interrupts the old lookup; its done() still runs, but get() throws and the
		// catch keeps stale results out of the list.
		if (gcandidates != null) gcandidates.cancel(true);
		gcandidates = new MapToolGotoSelect.GetCandidates(this);
		gcandidates.execute();
	}
	
	private void cancelButtonActionPerformed(ActionEvent e) {
		// Clearing selection is what tells the caller nothing was chosen.
		selection = null;
		setVisible(false);
	}
	
	
	final void txStreetKeyReleased() {
		String _lastStreetString = txStreet.getText();
		
		if (_lastStreetString.equals(lastStreetString)) return;
		lastStreetString = _lastStreetString;
		
		goButton.setEnabled(false);		
		 
		if (gcandidates != null) gcandidates.cancel(true);
		gcandidates = new MapToolGotoSelect.GetCandidates(this);	
		gcandidates.execute();
	}

	private void go() {
		// selection already holds the last picked candidate, so Go pressed in the street stage
		// returns the city candidate.
		setVisible(false);
	}
  
    private void initComponents() {
    	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

    	dialogPane = new JPanel();
        contentPanel = new JPanel();
        lbCity = new JLabel();
        txCity = new JTextField();
        lbStreet = new JLabel();
        txStreet = new JTextField();
        lsCandidates = new JList();
        buttonBar = new JPanel();
        goButton = new JButton();
        cancelButton = new JButton();

        //======== this ========
        setTitle(bundle.getString("MapToolGoto.Select"));
        // Application modality makes setVisible(true) block its caller until the dialog hides,
        // which MapToolGoto relies on before reading getSelection.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setResizable(false);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                contentPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)contentPanel.getLayout()).columnWidths = new int[] {0, 0, 0};
                ((GridBagLayout)contentPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
                ((GridBagLayout)contentPanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};
                ((GridBagLayout)contentPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0, 1.0E-4};

                //---- lbCity ----
                lbCity.setText(bundle.getString("MapToolGotoSelect.lbCity.text"));
                contentPanel.add(lbCity, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                //---- txCity ----
                txCity.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent e) {
                        // Every key release lands here, including keys that do not edit; the
                        // lastCityString check filters those.
                        txSearchKeyReleased(e);
                    }
                });
                contentPanel.add(txCity, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- lbStreet ----
                lbStreet.setText(bundle.getString("MapToolGotoSelect.lbStreet.text"));
                contentPanel.add(lbStreet, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                //---- txStreet ----
                txStreet.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent e) {
                        txStreetKeyReleased();
                    }
                });
                contentPanel.add(txStreet, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- lsCandidates ----
                lsCandidates.addListSelectionListener(e -> lsCandidatesValueChanged(e));
                // The candidate list spans both columns and sits in the row with weight 1.0, so it
                // absorbs extra height.
                contentPanel.add(lsCandidates, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
                // Spare width goes to the empty column 0 (weight 1.0), pushing both buttons to the
                // right.
                buttonBar.setLayout(new GridBagLayout());
                ((GridBagLayout)buttonBar.getLayout()).columnWidths = new int[] {0, 85, 80};
                ((GridBagLayout)buttonBar.getLayout()).columnWeights = new double[] {1.0, 0.0, 0.0};

                //---- goButton ----
                goButton.setText(bundle.getString("MapToolGotoSelect.goButton.text"));
                goButton.addActionListener(e -> go());
                buttonBar.add(goButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 5), 0, 0));

                //---- cancelButton ----
                cancelButton.setText(bundle.getString("MapToolGotoSelect.cancelButton.text"));
                cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
                buttonBar.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        setSize(400, 300);
        setLocationRelativeTo(getOwner());

        // The selection handler and the worker cast the model to DefaultListModel, so it must stay
        // this type.
        DefaultListModel<LocationInfo> lm = new DefaultListModel<LocationInfo>();
        lsCandidates.setModel(lm); 
        lsCandidates.setCellRenderer(new LocationInfoCellRenderer());
        // Starts in the city stage: street row hidden and Go disabled until something is picked.
        txStreet.setVisible(false);
        lbStreet.setVisible(false);
        goButton.setEnabled(false);
    }

    /**
     * Last candidate picked, city or street; null before any pick or after Cancel.
     */
    private LocationInfo selection;
	public LocationInfo getSelection() {
		return selection;
	}  	
	
	public void setStartPos(double[] startPoint) {
		this.startPoint = startPoint;
		
	}
 
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JLabel lbCity;
    JTextField txCity;
    private JLabel lbStreet;
    JTextField txStreet;
    JList lsCandidates;
    private JPanel buttonBar;
    private JButton goButton;
    private JButton cancelButton;

	/**
	 * doInBackground builds the query and calls the service off the event thread; done() runs on
	 * the event thread, clears the list and adds each result in order.
	 */
	static class GetCandidates extends SwingWorker<List<LocationInfo>, Integer> { 
		private MapToolGotoSelect dialog;

		GetCandidates(MapToolGotoSelect mapToolGotoSelect) {
			this.dialog  = mapToolGotoSelect;
		}

		@Override
		protected void done() { 
			List<LocationInfo> res;

			try { 
				dialog.lsCandidates.clearSelection();
				((DefaultListModel<LocationInfo>)dialog.lsCandidates.getModel()).removeAllElements();

				// get() does not block here, since done() runs after the work finishes; a failed,
				// cancelled or null result throws and the catch leaves the list empty.
				res = this.get();
				for (LocationInfo cand : res) {
					((DefaultListModel<LocationInfo>)dialog.lsCandidates.getModel()).addElement(cand);
				}
			} catch (Exception exc) { 
				return; 
			}
		}

		@Override
		protected List<LocationInfo> doInBackground() throws Exception {
			LocationInfo query = new LocationInfo();

			query.lat = dialog.startPoint[0];
			query.lon = dialog.startPoint[1]; 
			query.city = dialog.txCity.getText();
			// The street is only sent once the street row is visible, that is after a city has
			// been picked.
			if (dialog.txStreet.isVisible()) {
				query.street = dialog.txStreet.getText();
			}

			return TrackGW.Request.Service.getGeocodedCandidates(query);
		}
	}
}
