/*
 * A Swing panel that lists, creates, edits, deletes and previews keyed text documents kept by
 * TrackGW.Request.Service. Selecting a key in the left list fetches that document into the editor
 * and sets the publish toggle from its attributes. New and Update both send a TDocument through
 * addDocument: New takes a typed key, while Update takes the selected key and adds the published
 * flag. Delete looks the document up by key to get the id it removes by. The key list is reloaded
 * after create and delete, but not after update.
 */
package com.fenrerix.trackgw.servicemgt;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TDocument;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The tree and table callbacks of PanelModule are empty here, so node and table events never
 * change what this panel shows.
 */
public class DocumentPanel extends JPanel implements PanelModule {

	private static final long serialVersionUID = 1L;

	private JScrollPane scrollPane1;
	private JList<String> keys;
	private JScrollPane scrollPane2;
	private JTextPane doc;
	private JButton btNew;
	private JButton btUpdate;
	private JButton btDelete;
	private JButton btView;
	private JToggleButton btPublish;

	/**
	 * Read by getTitle; initComponents loads its own local copy of the same bundle.
	 */
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	/**
	 * Keys from the last refreshList call; btNewActionPerformed checks new names against it, so it
	 * is only as current as that call.
	 */
	List<String> doclist;

	/**
	 * Creates the panel and loads the document keys.
	 */
	public DocumentPanel() {
		initComponents();
		// Must follow initComponents, because refreshList sets the model on keys, which is null
		// until then.
		refreshList();
	}

	/** {@inheritDoc} */
	@Override
	public boolean activeOnly() {
		return true;
	}

	/**
	 * Builds a fresh model instead of editing the old one; JList.setModel clears the selection, so
	 * keysValueChanged then sees a null key and leaves the editor text as it was.
	 */
	private void refreshList() {
		DefaultListModel<String> dlm = new DefaultListModel<>();
		doclist = TrackGW.Request.Service.getDocumentKeys();

		for (String elem : doclist) {
			dlm.addElement(elem);
		}
		keys.setModel(dlm);
	}

	final void btNewActionPerformed(ActionEvent evt) {
		// Cancel returns null, and an empty or already listed name aborts without a message; if
		// doclist holds "faq", typing "faq" does nothing, so New never overwrites and Update is
		// the way to change a document.
		String docname = JOptionPane.showInputDialog("Document name ?");
		if (docname == null || docname.length() == 0 || doclist.contains(docname))
			return;

		TDocument d = new TDocument();
		// No "published" entry is sent for a new document, unlike Update.
		d.attributes = new HashMap<>();
		d.key = docname;
		// The body is whatever the editor holds, so creating a document while another is shown
		// copies that text into it.
		d.content = doc.getText();
		TrackGW.Request.Service.addDocument(d);

		refreshList();
	}

	/**
	 * Reuses addDocument with the selected key and no id; the key list is not reloaded because no
	 * key changes.
	 */
	final void btUpdateActionPerformed(ActionEvent evt) {
		String key = keys.getSelectedValue();
		if (key != null) {
			TDocument d = new TDocument();
			d.attributes = new HashMap<>();
			// Encoded as "1" or "0" so that keysValueChanged can read it back by parsing it and
			// comparing with 0.
			d.attributes.put("published", btPublish.isSelected() ? "1" : "0");
			d.key = key;
			d.content = doc.getText();
			TrackGW.Request.Service.addDocument(d);
		}
	}

	/**
	 * Removal goes by id, so the document is fetched by key first; the list is reloaded even when
	 * that lookup returns null.
	 */
	final void btDeleteActionPerformed(ActionEvent evt) {
		String key = keys.getSelectedValue();
		if (key != null) {
			TDocument d = TrackGW.Request.Service.getDocument(key);
			if (d != null) {
				TrackGW.Request.Service.removeDocument(d.id);
			}
			refreshList();
		}
	}

	/**
	 * Also runs when the selection is cleared; a null key or a failed lookup leaves the editor
	 * unchanged.
	 */
	final void keysValueChanged(ListSelectionEvent evt) {
		String key = keys.getSelectedValue();
		TDocument d;
		// The assignment inside the condition runs the lookup only once a key is known.
		if (key != null && (d = TrackGW.Request.Service.getDocument(key)) != null) {
			doc.setText(d.content);
			// With no attribute map the toggle keeps its state from the previous document.
			if (d.attributes != null) {
				btPublish.setSelected(Utilities.parseInt(d.attributes.get("published"), 0) != 0);
			}
		}
	}

	/**
	 * Shows the current editor text, including edits not yet saved.
	 */
	final void btViewActionPerformed(ActionEvent evt) {
		TrackGW.Action.PopUp(doc.getText());
	}

	/**
	 * A JToggleButton has already flipped when its listener runs, so the update sends the new
	 * state at once; with no selected key the toggle changes on screen but nothing is saved.
	 */
	final void btPublishActionPerformed(ActionEvent evt) {
		btUpdateActionPerformed(evt);
	}

	private void initComponents() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		scrollPane1 = new JScrollPane();
		keys = new JList<>();
		scrollPane2 = new JScrollPane();
		doc = new JTextPane();
		btNew = new JButton();
		btUpdate = new JButton();
		btDelete = new JButton();
		btView = new JButton();
		btPublish = new JToggleButton();

		// ======== this ========
		setLayout(new GridBagLayout());
		((GridBagLayout) getLayout()).columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		((GridBagLayout) getLayout()).rowHeights = new int[] { 0, 0, 0 };
		((GridBagLayout) getLayout()).columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 1.0E-4 };
		((GridBagLayout) getLayout()).rowWeights = new double[] { 1.0, 0.0, 1.0E-4 };

		// ======== scrollPane1 ========
		{

			// ---- keys ----
			keys.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					keysValueChanged(e);
				}
			});
			scrollPane1.setViewportView(keys);
		}
		// The key list fills column 0 across both rows, beside the editor and the button row.
		add(scrollPane1, new GridBagConstraints(0, 0, 1, 2, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

		// ======== scrollPane2 ========
		{

			// ---- doc ----
			scrollPane2.setViewportView(doc);
		}
		// The editor spans columns 1 to 6 of the top row, above all the buttons.
		add(scrollPane2, new GridBagConstraints(1, 0, 6, 1, 4.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

		// ---- btNew ----
		btNew.setText(bundle.getString("DocumentPanel.btNew.text"));
		btNew.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/smladd.png")));
		btNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btNewActionPerformed(e);
			}
		});
		add(btNew, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 5), 0, 0));

		// ---- btUpdate ----
		btUpdate.setText(bundle.getString("DocumentPanel.btUpdate.text"));
		btUpdate.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/smledit.png")));
		btUpdate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btUpdateActionPerformed(e);
			}
		});
		add(btUpdate, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 5), 0, 0));

		// ---- btDelete ----
		btDelete.setText(bundle.getString("DocumentPanel.btDelete.text"));
		btDelete.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/smldel.png")));
		btDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btDeleteActionPerformed(e);
			}
		});
		add(btDelete, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 5), 0, 0));

		// ---- btView ----
		btView.setText(bundle.getString("DocumentPanel.btView.text"));
		btView.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/vu.png")));
		btView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btViewActionPerformed(e);
			}
		});
		// Column 4 holds no button, leaving a gap between Delete and View.
		add(btView, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 5), 0, 0));

		// ---- btPublish ----
		btPublish.setText(bundle.getString("DocumentPanel.btPublish.text"));
		btPublish.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/arrow.png")));
		btPublish.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btPublishActionPerformed(e);
			}
		});
		add(btPublish, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/** {@inheritDoc} */
	@Override
	public Icon getIcon() {
		return ImageLoader.createImageIcon("table.png");
	}

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return bundle.getString("DocumentPanel.Title");
	}

	/** {@inheritDoc} */
	@Override
	public JComponent getComponent() {
		return this;
	}

	/** {@inheritDoc} */
	@Override
	public double getViewRatio() {
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isTableBased() {
		// The panel does not present a table, in line with its empty table callbacks.
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public int getViewType() {
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	public void checkNode(ArboNode node) {
	};

	/** {@inheritDoc} */
	@Override
	public void uncheckNode(ArboNode node) {
	};

	/** {@inheritDoc} */
	@Override
	public void selectNode(ArboNode node) {
	};

	/** {@inheritDoc} */
	@Override
	public void updateNode(ArboNode node) {
	};

	/** {@inheritDoc} */
	@Override
	public void overrideTableFields(Vector<String> fields, Vector<ModuleInfo> mis, boolean drawdash,
			boolean localize) {
	};

	/** {@inheritDoc} */
	@Override
	public void tableSelect(ModuleInfo mi, RowInfo row) {
	};

	/** {@inheritDoc} */
	@Override
	public void selectPanel(PanelModule panel) {
	};
}
