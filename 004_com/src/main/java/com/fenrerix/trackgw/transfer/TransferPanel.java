/*
 * Lets the user schedule file transfers to tracked modules and points a TransferTable at the
 * selected one. The direction combo switches between a firmware block (release type, version and
 * notes) and a generic block (file, URL, reload flag), and actionPerformed routes every control
 * event to the matching step. Tree callbacks record the selected module in mid and mtype and the
 * ticked nodes in modules. refresh runs only while selectPanel has marked this panel shown; it
 * fetches the module's releases into the releases cache and rebuilds the version list newest
 * first. Commit sends one TTransfer built by scheduleXfer to the selected module, while the
 * all-modules button first narrows the ticked modules to those offering the same release and asks
 * StrongConfirm with a random code.
 */
package com.fenrerix.trackgw.transfer;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TReleases;
import com.fenrerix.neotrack.dto.TTransfer;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeModule;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Plugs into the module tree through the PanelModule callbacks and handles every button and combo
 * event itself in actionPerformed.
 */
public class TransferPanel extends JPanel implements PanelModule, ActionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Id of the selected module node: an empty string when a non-module node is selected, and null
	 * before any selectNode call. refresh and the commit button use it.
	 */
	private String mid;
	
	/**
	 * Assigned at the end of initComponents. getTitle reads it, and so does XferDirItem, since the
	 * field is package-visible, to label the direction choices.
	 */
	ResourceBundle rsc;
	
	/**
	 * Tree nodes ticked via checkNode. Vector.add keeps duplicates, so a node ticked twice still
	 * has one copy after one uncheckNode. Only the XferAll path reads it.
	 */
	private Vector<ArboNode> modules=new Vector<ArboNode>();
	/**
	 * Releases of the selected module, fetched in refresh; while it is null the version list stays
	 * empty. Changing the type filters this cache without a new fetch.
	 */
	List<TReleases> releases=null;

	/**
	 * Module type of the selected node. It is never null after selectNode, which turns null into
	 * an empty string; scheduleXfer checks it before a generic transfer.
	 */
	private String mtype;
    
    /**
     * Creates new form TransferPanel
     */
    public TransferPanel() {
        // initComponents must come first: it creates the combos filled below and sets rsc, which
        // the direction items need for their labels.
        initComponents();
        XferDir.removeAllItems();
        // Only mode 'F' is treated specially elsewhere (type and version pickers, release check);
        // scheduleXfer sends any other mode as its own direction char.
        XferDir.addItem(new XferDirItem(this,'F'));
        XferDir.addItem(new XferDirItem(this,'D'));
        XferDir.addItem(new XferDirItem(this,'U'));
        XferDir.addItem(new XferDirItem(this,'R'));
        XferDir.addActionListener(this);
        // Starts with the layout that actionPerformed gives mode 'F', the item selected just
        // below.
        FOpts.setVisible(false);
        MOpts.setVisible(true);
        XferDir.setSelectedIndex(0);
        XferType.removeAllItems();
        // The type char is matched against TReleases.type in fillInVersions. The second string
        // becomes TTransfer.file, and the third is both the combo label and the description
        // prefix.
        XferType.addItem(new XferTypeItem('F',"*Firmware*","Firmware"));
        XferType.addItem(new XferTypeItem('B',"*BootLoader*","Boot"));
        XferType.addItem(new XferTypeItem('J',"JavaLib.jar","Java Library"));
        XferType.addItem(new XferTypeItem('L',"*BLE*","Bluetooth"));
        XferType.addItem(new XferTypeItem('I',"*Lora*","LoRa"));
        XferType.addItem(new XferTypeItem('W',"*Wifi*","WiFi"));
        XferType.addItem(new XferTypeItem('C',"*Copro*","Coprocessor"));
        // This listener is added after the items, so filling the type combo here runs no handler;
        // versions first appear when refresh runs.
        XferType.addActionListener(this);
        XferCommit.addActionListener(this);
        XferVersion.addActionListener(this);
        XferAll.addActionListener(this);
    }

	public boolean activeOnly() { return true; }

    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
    	java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

        label1 = new JLabel();
        XferDir = new JComboBox<>();
        MOpts = new JPanel();
        label2 = new JLabel();
        XferType = new JComboBox<>();
        relNotes = new JLabel();
        label3 = new JLabel();
        XferVersion = new JComboBox<>();
        FOpts = new JPanel();
        label4 = new JLabel();
        XferFile = new JTextField();
        label5 = new JLabel();
        XferUrl = new JTextField();
        label6 = new JLabel();
        XferReload = new JCheckBox();
        panel1 = new JPanel();
        XferCommit = new JButton();
        XferAll = new JButton();
        panel3 = new JPanel();
        scrollPane1 = new JScrollPane();
        table = new TransferTable();

        //======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0};
        ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4};

        //---- label1 ----
        label1.setText(bundle.getString("TransferPanel.label1.text"));
        add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 5, 5), 0, 0));

        //---- XferDir ----
        XferDir.setToolTipText(bundle.getString("TransferPanel.XferDir.toolTipText"));
        add(XferDir, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 5, 5), 0, 0));

        //======== MOpts ========
        {
            MOpts.setBorder(new EmptyBorder(0, 10, 0, 0));
            MOpts.setLayout(new GridBagLayout());
            ((GridBagLayout)MOpts.getLayout()).columnWidths = new int[] {0, 0, 0, 0};
            ((GridBagLayout)MOpts.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
            ((GridBagLayout)MOpts.getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0, 1.0E-4};
            ((GridBagLayout)MOpts.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};

            //---- label2 ----
            label2.setText(bundle.getString("TransferPanel.label2.text"));
            MOpts.add(label2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 5), 0, 0));
            MOpts.add(XferType, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 5), 0, 0));

            //---- relNotes ----
            relNotes.setText(bundle.getString("TransferPanel.relNotes.text"));
            // The release notes span all three rows of column 2, the only column with weight,
            // beside the type and version pickers.
            MOpts.add(relNotes, new GridBagConstraints(2, 0, 1, 3, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

            //---- label3 ----
            label3.setText(bundle.getString("TransferPanel.label3.text"));
            MOpts.add(label3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 5), 0, 0));
            MOpts.add(XferVersion, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 5), 0, 0));
        }
        // MOpts and FOpts sit in rows 1 and 2 and are never visible together, so the row of the
        // hidden block collapses.
        add(MOpts, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 5, 0), 0, 0));

        //======== FOpts ========
        {
            FOpts.setBorder(new EmptyBorder(0, 10, 0, 0));
            FOpts.setLayout(new GridBagLayout());
            ((GridBagLayout)FOpts.getLayout()).columnWidths = new int[] {0, 0, 0, 0};
            ((GridBagLayout)FOpts.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
            ((GridBagLayout)FOpts.getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0, 1.0E-4};
            ((GridBagLayout)FOpts.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};

            //---- label4 ----
            label4.setText(bundle.getString("TransferPanel.label4.text"));
            FOpts.add(label4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 5), 0, 0));

            //---- XferFile ----
            XferFile.setColumns(20);
            XferFile.setToolTipText(bundle.getString("TransferPanel.XferFile.toolTipText"));
            FOpts.add(XferFile, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 5), 0, 0));

            //---- label5 ----
            label5.setText(bundle.getString("TransferPanel.label5.text"));
            FOpts.add(label5, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 5), 0, 0));

            //---- XferUrl ----
            XferUrl.setToolTipText(bundle.getString("TransferPanel.XferUrl.toolTipText"));
            FOpts.add(XferUrl, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 5), 0, 0));

            //---- label6 ----
            label6.setText(bundle.getString("TransferPanel.label6.text"));
            FOpts.add(label6, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 5), 0, 0));

            //---- XferReload ----
            XferReload.setToolTipText(bundle.getString("TransferPanel.XferReload.toolTipText"));
            FOpts.add(XferReload, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 5), 0, 0));
        }
        add(FOpts, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 5, 0), 0, 0));

        //======== panel1 ========
        {
            panel1.setLayout(new FlowLayout(FlowLayout.LEFT));

            //---- XferCommit ----
            XferCommit.setText(bundle.getString("TransferPanel.XferCommit.text"));
            panel1.add(XferCommit);

            //---- XferAll ----
            XferAll.setText(bundle.getString("TransferPanel.XferAll.text"));
            panel1.add(XferAll);
        }
        add(panel1, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 5, 0), 0, 0));

        //======== panel3 ========
        {
            panel3.setBorder(new TitledBorder(null, bundle.getString("TransferPanel.panel3.border"), TitledBorder.LEADING, TitledBorder.TOP));
            panel3.setLayout(new BorderLayout());

            //======== scrollPane1 ========
            {
                scrollPane1.setViewportView(table);
            }
            panel3.add(scrollPane1, BorderLayout.CENTER);
        }
        // Row 4 is the only row with weight, so extra height goes to the transfer table.
        add(panel3, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        rsc=bundle;
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel label1;
    private JComboBox XferDir;
    private JPanel MOpts;
    private JLabel label2;
    private JComboBox XferType;
    private JLabel relNotes;
    private JLabel label3;
    private JComboBox XferVersion;
    private JPanel FOpts;
    private JLabel label4;
    private JTextField XferFile;
    private JLabel label5;
    private JTextField XferUrl;
    private JLabel label6;
    private JCheckBox XferReload;
    private JPanel panel1;
    private JButton XferCommit;
    private JButton XferAll;
    private JPanel panel3;
    private JScrollPane scrollPane1;
    private TransferTable table;
    // End of variables declaration//GEN-END:variables
	
	public String getTitle() {
		return rsc.getString("TransferPanel.Title");
	}

	public JComponent getComponent() { return this; }

	public Icon getIcon() { return ImageLoader.createImageIcon("Transfer.png"); }

	public int getViewType() { return 1; }

	public void checkNode(ArboNode n) { modules.add(n); }

	/**
	 * A module node sets mid and mtype; any other node sets both to empty strings. refresh then
	 * reloads, but only while this panel is shown.
	 */
	public void selectNode(ArboNode n) {
		if (n instanceof ArboNodeModule) {
			mid=n.id;
			mtype=((ArboNodeModule)n).moduleType;
			if (mtype==null) mtype="";
			} else {
			mid="";
			mtype="";
			}
		refresh();
		}

	public void uncheckNode(ArboNode n) { modules.removeElement(n); }

	public void updateNode(ArboNode n) {}

	public double getViewRatio() { return 0; }

	/**
	 * This panel shows its own TransferTable, so the shared table hooks around it are left empty.
	 */
	public boolean isTableBased() { return false; }

	public void overrideTableFields(Vector<String> cols, Vector<ModuleInfo> all, boolean doubleView, boolean show_root) { }

	public void tableSelect(ModuleInfo mi, RowInfo ri) { }

	private boolean isShown;

	/**
	 * isShown is true only when this panel is the one selected. Each switch to it refetches
	 * releases, and while another panel is selected refresh does nothing.
	 */
	public void selectPanel(PanelModule m) {
		isShown=(m==this);
		refresh();
		}
		
	
/* data functions */
	
	public void actionPerformed(ActionEvent e) {
		XferDirItem mi;
		// One listener serves all controls; the branches test the event source by identity, and
		// each source matches only one branch.
		Object o=e.getSource();
		if (o==XferDir) {
			mi=(XferDirItem)XferDir.getSelectedItem();
			if (mi!=null) {
				// Mode 'F' shows the type and version pickers; every other mode shows the file,
				// URL and reload fields.
				if (mi.Mode=='F') {
					FOpts.setVisible(false);
					MOpts.setVisible(true);
				} else {
					FOpts.setVisible(true);
					MOpts.setVisible(false);
					}
				}
			}
		
		if (o==XferType)
			fillInVersions();
		
		if (o==XferVersion)
			fillReleaseNotes();
		
		// Sends only to the selected module, then calls table.setModule(mid) again.
		if (o==XferCommit) {
			scheduleXfer(new String[] { mid } );
			table.setModule(mid);
			}
		
		if (o==XferAll) {
			// Returns null outside mode 'F', when no version is selected, or when the user
			// declines. If the user confirms but no module matches, the array is empty and nothing
			// is sent.
			String[] to_send=checkTickedConsistency();
			if (to_send!=null&&to_send.length>0) scheduleXfer(to_send);
			table.setModule(mid);
			}
		}

	/**
	 * Keeps the ticked module nodes whose own release list holds the selected release with the
	 * same version and md5. For example, key "2.10:x" drops a module that offers only "2.10:y".
	 * Non-module nodes are skipped but still counted in the total shown in the alert.
	 */
	private String[] checkTickedConsistency() {
		XferDirItem mi=(XferDirItem)XferDir.getSelectedItem();
		if (mi.Mode!='F') return null;
		XferVersionItem vi=(XferVersionItem)XferVersion.getSelectedItem();
		if (vi==null) return null;
		String full=vi.release.version+":"+vi.release.md5;
		Vector<String> tr=new Vector<String>();

		for (ArboNode n:modules) {
			ArboNodeModule nm=null;
			if (n instanceof ArboNodeModule) {
				nm=(ArboNodeModule)n;
				// One service request per ticked module, so ticking many modules means as many
				// fetches before the dialog opens.
				List<TReleases> rs=TrackGW.Request.Service.getReleases(nm.id);
				boolean found=false;
				for (TReleases r:rs) {
					String id=r.version+":"+r.md5;
					// The non-short-circuit | keeps scanning after a match; the result is still
					// true if any release matches.
					found=found|full.equals(id);
					}
				if (found) tr.add(nm.id);
				}
			}
		// Builds an eight-character code: each char is '0' plus floor(random*10), always a digit
		// from 0 to 9.
		String s = "";
		for (int i=0; i<8; i++) 
			s=s+((char)('0'+Math.floor(Math.random()*10)));
		
		// MultiAlert gets the matched count, the ticked count and the code, for example 3, 5 and
		// the digits. StrongConfirm receives the same code as its third argument.
		String m=String.format(rsc.getString("TransferPanel.MultiAlert"),tr.size(),modules.size(),s);
		// A declined confirmation returns null, so XferAll schedules nothing.
		if (!TrackGW.Action.StrongConfirm("GeoPisteur", m, s)) { return null; }
		return tr.toArray(new String[tr.size()]);
		}

	/**
	 * Builds one TTransfer from the current controls and passes that same instance to newTransfer
	 * for each id in mids. Nothing is sent when x ends up null.
	 */
	private void scheduleXfer(String[] mids) {
		TTransfer x;
		XferDirItem mi=(XferDirItem)XferDir.getSelectedItem();
		x=new TTransfer();
		if (mi.Mode=='F') {
			/* firmware upgrade - 1 type selected + 1 version selected */
			XferTypeItem ti=(XferTypeItem)XferType.getSelectedItem();
			XferVersionItem vi=(XferVersionItem)XferVersion.getSelectedItem();
			// With no version selected, for example when the module has no release of this type,
			// nothing is sent.
			if (vi==null) x=null;
			else {
				// Firmware mode always uses direction 'D' and flags 1 and ignores the reload
				// checkbox. The type's file name and the release url, md5 and packed file id come
				// from the picks.
				x.direction='D';
				// For example, type Firmware with version 2.10 gives "Firmware v2.10".
				x.description=ti.Title+" v"+vi.release.version;
				x.file=ti.RemoteFile;
				x.flags=1;
				x.url=vi.release.url;
				x.md5=vi.release.md5;
				x.fileId=vi.getFileId();
				}
		} else {
			/* generic file exchange */
			if (ModuleType.isMicro3G(mtype)) x=null;
			else {
				// Reached only when mtype is not Micro3G. mtype belongs to the selected node, and
				// that node is the only target here because XferAll returns null outside mode 'F'.
				x.direction=mi.Mode;
				x.description="";
				x.file=XferFile.getText();
				// The reload checkbox maps to flags 1 or 0.
				x.flags=XferReload.isSelected()?1:0;
				x.url=XferUrl.getText();
				}
			}
		if (x!=null) { for (String s:mids) TrackGW.Request.Service.newTransfer(s, x); }
		}

	/**
	 * Wraps the selected version's description in html and turns each newline into <br /> so the
	 * label renders several lines. With no selection the label is cleared, and a null description
	 * is set as it is.
	 */
	private void fillReleaseNotes() {
		XferVersionItem v = (XferVersionItem)XferVersion.getSelectedItem();
		if (v != null) {
			String desc = v.getDescription();
			if (desc != null) {
				desc = "<html>" + desc.replaceAll("\n", "<br />") + "</html>";
				}
			relNotes.setText(desc);
			}
		else relNotes.setText("");
		}
	
	/**
	 * Keeps the cached releases whose type equals the selected type char, sorts them and rebuilds
	 * the version combo; when releases is null the combo ends up empty.
	 */
	public void fillInVersions() {
		XferTypeItem mi=(XferTypeItem)XferType.getSelectedItem();
		if (mi!=null) {
			List<TReleases> rv = new ArrayList<TReleases>();
			if (releases!=null) for (TReleases r:releases) if (r.type==mi.Type) rv.add(r);
			// Descending order, comparing dot-separated parts numerically, so "2.10" comes before
			// "2.9". A part that is not a number ranks above any number (so it is listed first) and
			// such parts compare as text.
			Collections.sort(rv,new Comparator<TReleases> () {
				public int compare(TReleases arg0, TReleases arg1) {
					// Passing arg1 first reverses the ascending order of compareVersions.
					return compareVersions(arg1.version, arg0.version);
					}
				});
			// After clearing, the default combo model selects the first item added, so the highest
			// version is preselected and fillReleaseNotes below shows its notes.
			XferVersion.removeAllItems();
			for (TReleases r:rv)
				XferVersion.addItem(new XferVersionItem(r));
			fillReleaseNotes();
			}
		}

	/**
	 * Ascending compare, part by part. A missing part counts as "0", so "2" equals "2.0", and null
	 * counts as having no parts. Trace "2.10" against "2.9": 2 equals 2, then 10 > 9 returns 1.
	 * For "2.b" against "2.3" only 3 parses, so c=1 and text outranks numbers. Parts beyond the
	 * long range fail to parse and compare as text.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa=a==null?new String[0]:a.trim().split("\\.");
		String[] pb=b==null?new String[0]:b.trim().split("\\.");
		for (int i=0; i<Math.max(pa.length,pb.length); i++) {
			String sa=i<pa.length?pa[i].trim():"0";
			String sb=i<pb.length?pb[i].trim():"0";
			Long na=null, nb=null;
			try { na=Long.valueOf(sa); } catch (NumberFormatException e) { }
			try { nb=Long.valueOf(sb); } catch (NumberFormatException e) { }
			int c;
			if (na!=null&&nb!=null) c=Long.compare(na, nb);
			else if (na!=null) c=-1;
			else if (nb!=null) c=1;
			else c=sa.compareTo(sb);
			// The first unequal part decides, so trailing zero parts never change the result.
			if (c!=0) return c;
			}
		return 0;
		}

	/**
	 * Does nothing while hidden. Otherwise it fetches the releases for mid, rebuilds the versions
	 * and notes, and points the table at mid.
	 */
	private void refresh() {
		if (!isShown) return;
		releases=TrackGW.Request.Service.getReleases(mid);
		fillInVersions();
		table.setModule(mid);
		}

	}
