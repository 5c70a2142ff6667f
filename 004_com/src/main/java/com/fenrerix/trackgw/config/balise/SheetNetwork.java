/*
 * Swing configuration sheet that edits a tracker module's cellular settings: phone number, SIM
 * PIN, APN credentials, primary and secondary server, and access technology. The constructor
 * builds the form and fills a server whitelist and server descriptions from a global document
 * fetched through TrackGW.Request. isApplicable stores the current module and the allowed access
 * technologies, and parseConfig relies on both to fill the server and network combos.
 * extractConfig writes the widgets back into a ConfigDictionnary. validate checks the APN and the
 * server, pinging servers not on the whitelist and asking for a typed confirmation code.
 */
package com.fenrerix.trackgw.config.balise;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TDocument;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.config.ConfigSheet;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Implements ConfigSheet so the host can ask whether the sheet applies, load and save its values,
 * and validate them before use.
 */
public class SheetNetwork extends JPanel implements ConfigSheet {
    private static final long serialVersionUID = 1L;

    /** Icon for sheet. */
    protected Icon sheetIcon = ImageLoader.createImageIcon("netBtn.png");

    /** Sheet title (read from locale file). */
    protected String title;

    // Locale bundle
    ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

    // Whitelisted servers (known to accept terminals)
    List<String> srvWhitelist = new ArrayList<>();
    
    // Server descriptions (used as a guideline)
    List<ServerInfo> srvDescs = new ArrayList<>();
    
    /**
     * Builds the widgets first, because the PIN formatter and everything that follows need netPIN
     * to exist. The "0000" pattern pads numbers to four digits, so a value of 12 displays as 0012.
     */
    public SheetNetwork() {
        initComponents();
        DecimalFormat df = new DecimalFormat("0000");
        DefaultFormatterFactory dff = new DefaultFormatterFactory(new NumberFormatter(df));
        netPIN.setFormatterFactory(dff);
        // Fetch whitelist
        TDocument doc = null;
        // The assignment inside the condition fetches the document once. When Request, the
        // document or its content is missing, parsing is skipped and only the two fixed hosts end
        // up whitelisted.
        if (TrackGW.Request != null && (doc = TrackGW.Request.getGlobalDocument("sa.tracker.servers")) != null
                && doc.content != null) {
            // Each line has the form address[,name[,path...]]. Every line whitelists its address,
            // but only lines with a name become ServerInfo entries. For example, "host.a, Main,
            // p1, p2" whitelists host.a and adds ServerInfo(host.a, "Main", [p1, p2]).
            String[] lines = doc.content.split("\n");
            for (String line : lines) {
                String[] items = line.split(",");
                String addr = items[0].trim();
                srvWhitelist.add(addr);
                if (items.length > 1) {
                    String name = items[1].trim();
                    String[] paths = null;
                    if (items.length > 2) {
                        paths = new String[items.length - 2];
                        // Copies the trimmed items from index 2 onward; a line with exactly two
                        // items leaves paths null, which ServerInfo.isAllowed treats as
                        // unrestricted.
                        for (int i = 0; i < paths.length; i++) paths[i] = items[i + 2].trim();
                    }
                    srvDescs.add(new ServerInfo(addr, name, paths));
                }
            }
        }
        // These two hosts are appended on every construction, whether or not the document was
        // found.
        srvWhitelist.add("map.tracker.example");
        srvWhitelist.add("www.tracker.example");
    }

    /**
     * Called from the focus listener; moving the caret to the start lets typing begin at the first
     * position of the formatted PIN field.
     */
    final void netPINFocusGained() {
        netPIN.setCaretPosition(0);
    }

    /**
     * Lays out a scrolling panel1 holding two titled panels. panel2 has APN, user, password, both
     * servers and the network combo in rows 0 to 5; panel3 has the phone number and PIN. It also
     * reads the sheet title returned by getTitle.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
        scrollPane1 = new JScrollPane();
        panel1 = new JPanel();
        panel2 = new JPanel();
        label1 = new JLabel();
        netAPN = new JTextField();
        label2 = new JLabel();
        netUser = new JTextField();
        label3 = new JLabel();
        netPass = new JTextField();
        label4 = new JLabel();
        netServer1 = new JComboBox();
        label5 = new JLabel();
        netServer2 = new JTextField();
        label8 = new JLabel();
        cbNetworks = new JComboBox();
        panel3 = new JPanel();
        label6 = new JLabel();
        netNumber = new JTextField();
        label7 = new JLabel();
        netPIN = new JFormattedTextField();

        // ======== this ========
        setLayout(new BorderLayout());

        // ======== panel1 ========
        {
            // Column 0 has weight 1.0 so both titled panels stretch to full width. The trailing
            // near-zero row weight collects any leftover height below them.
            panel1.setLayout(new GridBagLayout());
            ((GridBagLayout)panel1.getLayout()).columnWidths = new int[] {0, 0};
            ((GridBagLayout)panel1.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
            ((GridBagLayout)panel1.getLayout()).columnWeights = new double[] {1.0, 1.0E-4};
            ((GridBagLayout)panel1.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};

            // ======== panel2 ========
            {
                panel2.setBorder(new TitledBorder(null, bundle.getString("SheetNetwork.label8.text"), TitledBorder.CENTER, TitledBorder.TOP));
                panel2.setLayout(new GridBagLayout());
                ((GridBagLayout)panel2.getLayout()).columnWidths = new int[] {0, 0, 0};
                ((GridBagLayout)panel2.getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0};
                ((GridBagLayout)panel2.getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0E-4};
                ((GridBagLayout)panel2.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4};

                // ---- label1 ----
                label1.setText(bundle.getString("SheetNetwork.label1.text"));
                panel2.add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                // ---- netAPN ----
                netAPN.setColumns(30);
                netAPN.setToolTipText(bundle.getString("SheetNetwork.netAPN.toolTipText"));
                panel2.add(netAPN, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                // ---- label2 ----
                label2.setText(bundle.getString("SheetNetwork.label2.text"));
                panel2.add(label2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                // ---- netUser ----
                netUser.setColumns(20);
                panel2.add(netUser, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                // ---- label3 ----
                label3.setText(bundle.getString("SheetNetwork.label3.text"));
                panel2.add(label3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                // ---- netPass ----
                netPass.setColumns(30);
                panel2.add(netPass, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                // ---- label4 ----
                label4.setText(bundle.getString("SheetNetwork.label4.text"));
                panel2.add(label4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                // ---- netServer1 ----
                netServer1.setToolTipText(bundle.getString("SheetNetwork.netServer1.toolTipText"));
                // Editable so the user can type a host that is not among the described servers;
                // extractConfig and validate therefore read the editor text before the selection.
                netServer1.setEditable(true);
                panel2.add(netServer1, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                // ---- label5 ----
                label5.setText(bundle.getString("SheetNetwork.label5.text"));
                panel2.add(label5, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                // ---- netServer2 ----
                netServer2.setColumns(30);
                netServer2.setToolTipText(bundle.getString("SheetNetwork.netServer2.toolTipText"));
                panel2.add(netServer2, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                // ---- label8 ----
                label8.setText(bundle.getString("SheetNetwork.label8.text_2"));
                panel2.add(label8, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 5), 0, 0));
                // cbNetworks gets no model here; parseConfig replaces it with one filtered by the
                // allowed access technologies.
                panel2.add(cbNetworks, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            panel1.add(panel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 0), 0, 0));

            // ======== panel3 ========
            {
                panel3.setBorder(new TitledBorder(null, bundle.getString("SheetNetwork.label9.text"), TitledBorder.CENTER, TitledBorder.TOP));
                panel3.setLayout(new GridBagLayout());
                ((GridBagLayout)panel3.getLayout()).columnWidths = new int[] {0, 0, 0};
                ((GridBagLayout)panel3.getLayout()).rowHeights = new int[] {0, 0, 0};
                ((GridBagLayout)panel3.getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0E-4};
                ((GridBagLayout)panel3.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};

                // ---- label6 ----
                label6.setText(bundle.getString("SheetNetwork.label6.text"));
                panel3.add(label6, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                // ---- netNumber ----
                netNumber.setToolTipText(bundle.getString("SheetNetwork.netNumber.toolTipText"));
                netNumber.setColumns(30);
                panel3.add(netNumber, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                // ---- label7 ----
                label7.setText(bundle.getString("SheetNetwork.label7.text"));
                panel3.add(label7, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 5), 0, 0));

                // ---- netPIN ----
                netPIN.setColumns(4);
                netPIN.setToolTipText(bundle.getString("SheetNetwork.netPIN.toolTipText"));
                // Routes focus gain to netPINFocusGained.
                netPIN.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        netPINFocusGained();
                    }
                });
                panel3.add(netPIN, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            panel1.add(panel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 0), 0, 0));
        }
        scrollPane1.setViewportView(panel1);
        add(scrollPane1, BorderLayout.CENTER);
        title = bundle.getString("SheetNetwork.Title");
        // JFormDesigner - End of component initialization //GEN-END:initComponents
    }

    /**
     * Copies the widget values into cfg under the Gsm, Gprs and Server keys.
     */
    @Override
    public void extractConfig(ConfigDictionnary cfg) {
        cfg.setNEString("Gsm.PhoneNumber", netNumber.getText());
        String pin = netPIN.getText();
        // Only the first character is checked: "abcd" becomes an empty PIN, while "1a" is kept.
        if (pin != null && pin.length() > 0) {
            char p0 = pin.charAt(0);
            if (!Character.isDigit(p0)) pin = "";
        }
        cfg.setNEString("Gsm.SimPin", pin);
        cfg.setNEString("Gprs.Apn", netAPN.getText());
        cfg.setNEString("Gprs.User", netUser.getText());
        cfg.setNEString("Gprs.Pass", netPass.getText());
        // The editor item is preferred so that typed text wins over the selection. A ServerInfo
        // contributes its host, and any other object its toString, so picking "Main (host.a)"
        // stores host.a.
        Object svr = netServer1.getEditor().getItem();
        if (svr == null) svr = netServer1.getSelectedItem();
        String svrstr = (svr instanceof ServerInfo) ? ((ServerInfo)svr).host : svr.toString();
        cfg.setNEString("Server.1", svrstr);
        cfg.setNEString("Server.2", netServer2.getText());
        // Gsm.Mode gets the act code of the selected AcT, or 0 when nothing is selected.
        int act = 0;
        if (cbNetworks.getSelectedIndex() >= 0) {
            act = ((AcT)cbNetworks.getSelectedItem()).act;
        }
        cfg.setNZInteger("Gsm.Mode", act);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public Icon getIcon() {
        return sheetIcon;
    }

    @Override
    public Icon getDisabledIcon() {
        // No separate disabled icon is provided.
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Depends only on TrackGW.check("Cn"); cfg is not consulted.
     */
    @Override
    public boolean isAllowed(ConfigDictionnary cfg) {
        return TrackGW.check("Cn");
    }

    /**
     * Fills the widgets from cfg. It uses curModule and allowedActs, so it depends on the state
     * left by the last isApplicable call.
     */
    @Override
    public void parseConfig(ConfigDictionnary cfg, ConfigDictionnary oldcfg, ConfigDictionnary battcfg) {
        netNumber.setText(cfg.getString("Gsm.PhoneNumber"));
        String pin = cfg.getString("Gsm.SimPin");
        // Applies the same first-character rule as extractConfig before showing the PIN.
        if (pin != null && pin.length() > 0) {
            char p0 = pin.charAt(0);
            if (!Character.isDigit(p0)) pin = "";
        }
        netPIN.setText(pin);
        netAPN.setText(cfg.getString("Gprs.Apn"));
        netUser.setText(cfg.getString("Gprs.User"));
        netPass.setText(cfg.getString("Gprs.Pass"));
        // Rebuilds the server list on every load, keeping only descriptions whose paths match the
        // current module.
        netServer1.removeAllItems();
        for (ServerInfo si : srvDescs) {
            if (si.isAllowed(curModule)) netServer1.addItem(si);
        }
        netServer1.setSelectedIndex(-1);
        // The loop does not stop at a match, so when several entries share the stored host, the
        // last one is selected.
        for (int i = 0; i < netServer1.getItemCount(); i++) {
            ServerInfo si = (ServerInfo)netServer1.getItemAt(i); 
            if (si.host.equals(cfg.getString("Server.1"))) netServer1.setSelectedIndex(i);
        }
        // When no described server matches, the stored text is set as the selected item so a
        // custom host still appears in the editable combo.
        if (netServer1.getSelectedIndex() < 0) netServer1.setSelectedItem(cfg.getString("Server.1"));
        netServer2.setText(cfg.getString("Server.2"));
        // bestAct, computed by isApplicable, is passed as the fallback value for Gsm.Mode.
        int act = cfg.getInteger("Gsm.Mode", bestAct);
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // The model keeps actlist order and includes only allowed codes. For allowedActs {1,2,3}
        // it holds 2G, 3G and 2G+3G.
        for (AcT test : actlist) {
            if (allowedActs.contains(test.act)) model.addElement(test);
        }
        cbNetworks.setModel(model);
        // Defaults to the last entry, normally the broadest mode. If the stored code is missing
        // from the model, that default stays; with allowedActs {1,2,3} and a stored 4, index 2
        // (2G+3G) is selected. An empty model gives -1, which clears the selection.
        int defAct = cbNetworks.getModel().getSize() - 1;
        for (int i = 0; i < cbNetworks.getModel().getSize(); i++) {
            if (((AcT)cbNetworks.getModel().getElementAt(i)).act == act) defAct = i;
        }
        cbNetworks.setSelectedIndex(defAct);
    }

    /**
     * The order of this array fixes the order shown in cbNetworks; codes 3 and 7 are the combined
     * modes named by their labels.
     */
    static AcT[] actlist = {
        new AcT(1, "2G"), 
        new AcT(2, "3G"), 
        new AcT(3, "2G+3G"),    
        new AcT(4, "4G"),
        new AcT(7, "2G+3G+4G")
    };
    
    // JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
    private JScrollPane scrollPane1;
    private JPanel panel1;
    private JPanel panel2;
    private JLabel label1;
    private JTextField netAPN;
    private JLabel label2;
    private JTextField netUser;
    private JLabel label3;
    private JTextField netPass;
    private JLabel label4;
    private JComboBox netServer1;
    private JLabel label5;
    private JTextField netServer2;
    private JLabel label8;
    private JComboBox cbNetworks;
    private JPanel panel3;
    private JLabel label6;
    private JTextField netNumber;
    private JLabel label7;
    private JFormattedTextField netPIN;
    // JFormDesigner - End of variables declaration //GEN-END:variables

    
    private TModule curModule;
    /**
     * Widest access technology code for the current module; used as the default Gsm.Mode.
     */
    private int bestAct;
    
    /**
     * Check whether this sheet applies to the module and set up the supported access technologies
     */
    @Override
    public boolean isApplicable(TModule modInfo, boolean isDirect) {
        // The excluded type returns before any widget or field changes; every other type updates
        // the widgets, curModule and allowedActs, even when the method later returns false.
        String modType = ModuleType.getTypeForItem(modInfo);
        String typeIcon = ModuleType.getIconTypeForItem(modInfo);
        boolean isIr = ModuleType.isIridiumExtreme(modType);
        // Exception for Balora2
        if ("Balora2".equals(modType)) return false;
        // Activate + deactivate options depending on module type
        netPIN.setVisible(isDirect && !isIr);
        // PIN, APN credentials and network mode are shown only when isDirect is true and the type
        // is not flagged by isIridiumExtreme. The second server field is always hidden.
        netAPN.setVisible(isDirect && !isIr);
        netUser.setVisible(isDirect && !isIr);
        netPass.setVisible(isDirect && !isIr);
        netServer1.setVisible(!isIr);
        netServer2.setVisible(false);
        cbNetworks.setVisible(isDirect && !isIr);
        curModule = modInfo;

        // Collect supported access technologies
        allowedActs.clear();
        // Code 1 is always allowed at first.
        allowedActs.add(1);
        // This local shadows the field and is copied into it after the list is complete. Traces: a
        // 3G-only type gives {1,2,3} with best 3, and a 4G type with an icon type ending in ".4"
        // gives {1,3,4,7} with best 7.
        int bestAct = 1;
        if (ModuleType.isMicro3G(modType)) {
            allowedActs.add(2);
            bestAct = 3;
        }
        boolean is4G = modType.equals("Connect") || modType.equals("Micro3G+") || modType.equals("GeoV5") || modType.equals("GeoV5L") || modType.equals("GeoV5Start") || modType.equals("Geodio1");
        // Types in the 4G group qualify through the ".4" icon suffix, except the two named here,
        // which qualify regardless of icon.
        if (is4G && (typeIcon.endsWith(".4") || modType.equals("Geodio1") || modType.equals("GeoV5Start"))) {
            bestAct = 7;
            allowedActs.add(3);
            allowedActs.add(4);
        }
        // For this type the list is cleared, so the only remaining choice is bestAct, which is 7
        // because the type passes the 4G test above.
        if ("GeoV5Start".equals(modType)) {
            allowedActs.clear();
        }
        // Also supports fallback
        allowedActs.add(bestAct);
        // Save max
        this.bestAct = bestAct;
        
        // Applicability is decided by module family alone, after all the state changes above.
        if (ModuleType.isGeoPisteur(modType) || ModuleType.isMicro3G(modType) || isIr || "Connect".equals(modType)) {
            return true;
        }
        
        return false;
    }

    @Override
    public JPanel getPanel() {
        return this;
    }

    /**
     * Returns false to block use of the configuration; the result depends on the visible widgets
     * set by isApplicable.
     */
    @Override
    public boolean validate(boolean showMsg, TModule modInfo) {
        String str = null;
        // Warn if empty APN
        if (netAPN.isVisible()) {
            str = netAPN.getText();
            if (str == null || str.length() == 0) {
                str = bundle.getString("SheetNetwork.ApnAlert");
                if (showMsg) {
                    TrackGW.Action.Error("GeoPisteur", str);
                }
                return false;
            }
        }
        // Check user admission of server, warn accordingly with random confirm to avoid reflexive validation
        if (!netServer1.isVisible()) return true;
        Object svrObj = netServer1.getEditor().getItem();
        if (svrObj == null) svrObj = netServer1.getSelectedItem();
        String svr = (svrObj instanceof ServerInfo) ? ((ServerInfo)svrObj).host : svrObj.toString();
        String type = ModuleType.getTypeForItem(modInfo);
        // This host is rejected for that module family regardless of case, and the error is shown
        // even when showMsg is false.
        if (ModuleType.isGeoPisteur(type) && svr.equalsIgnoreCase("legacy.partner.example")) {
            str = String.format(bundle.getString("SheetNetwork.SrvIncompatAlert"), svr);
            TrackGW.Action.Error("GeoPisteur", str);
            return false;
        }
        // Whitelisted servers are accepted
        boolean isKnown = srvWhitelist.contains(svr);
        if (!isKnown) {
            try {
                // Unknown hosts are pinged up to twice. The protocol object is closed in the
                // finally block whatever the ping result, and any exception is printed, leaving
                // the host unknown.
                GeoPisteurProtocol gpTest = new GeoPisteurProtocol(svr);
                try {
                    // Try twice
                    isKnown = gpTest.ping();
                    if (!isKnown) isKnown = gpTest.ping();
                } finally {
                    gpTest.close();
                }
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
        }
        // For a host still unknown, a random eight-digit code is embedded in the alert. When
        // showMsg is true, StrongConfirm must succeed; when it is false, the method returns true
        // without asking.
        if (!isKnown) {
            String confirm = "";
            // Each pass maps a random number in [0,1) to one digit: 0.73 gives floor(7.3) = 7, so
            // '0' + 7 yields '7'.
            for (int i = 0; i < 8; i++) confirm += (char)('0' + (int)Math.floor(Math.random() * 10));
            str = String.format(bundle.getString("SheetNetwork.SrvAlert"), svr, confirm);
            // Require typed confirmation when messages are shown
            if (showMsg && !TrackGW.Action.StrongConfirm("GeoPisteur", str, confirm)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Pairs a Gsm.Mode code with its display label; toString returns the label so the combo shows
     * 2G, 3G and so on.
     */
    static class AcT {
        public AcT(int a, String l) {
            act = a;
            label = l;
        }
        public int act;
        public String label;
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * One described server: host, description, and an optional list of ancestor paths that limits
     * which modules can pick it. toString shows "desc (host)", for example "Main (host.a)".
     */
    static class ServerInfo {
        public String host;
        public String desc;
        public String[] paths;
        public ServerInfo(String host, String de, String[] paths) {
            this.host = host;
            desc = de;
            this.paths = paths;
        }
        @Override
        public String toString() {
            return desc + " (" + host + ")";
        }
        public boolean isAllowed(TModule t) {
            // A null paths array means every module may use the server. Otherwise a single equal
            // pair between the module's ancestors and paths is enough.
            if (paths == null) return true;
            for (String p : t.ancestors) {
                for (String q : paths) {
                    if (q.equals(p)) return true;
                }
            }
            return false;
        }
    }

    /**
     * Act codes filled by isApplicable and used to filter actlist; being a set, adding bestAct
     * when it is already present changes nothing.
     */
    private Set<Integer> allowedActs = new HashSet<Integer>();

}
