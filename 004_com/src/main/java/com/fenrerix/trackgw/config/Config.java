/*
 * Edits the configuration of the module selected in the tree through pluggable sheets, each shown
 * as a tab on the right of a tabbed pane. The constructor registers this panel as the ConfigSheets
 * manager and fills the shared static sheet list. Selecting a module node loads its config, meta
 * and state dictionaries from ModuleTable, rebuilds the tabs from the sheets that are allowed and
 * applicable, and lets each sheet parse the dictionaries. Save, Load and Submit are icon-only tabs
 * that stateChanged recognises by their icon; Save and Submit go through getConfig, which
 * validates and merges every applicable sheet and then runs globalCheck. A radio pair switches
 * between simple and advanced mode, stores the choice in user data and rebuilds the tabs.
 */
package com.fenrerix.trackgw.config;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.CrashReporter;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TConfiguration;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeModule;
import com.fenrerix.trackgw.config.audio.SheetConfigAudio;
import com.fenrerix.trackgw.config.balise.SheetBeta;
import com.fenrerix.trackgw.config.balise.SheetGeneral;
import com.fenrerix.trackgw.config.balise.SheetNetwork;
import com.fenrerix.trackgw.config.balise.SheetSimplified;
import com.fenrerix.trackgw.config.balise.SheetSms;
import com.fenrerix.trackgw.config.balise.SheetTracking;
import com.fenrerix.trackgw.config.balora.SheetTrackingBalora;
import com.fenrerix.trackgw.config.cactus.SheetConfigCactus;
import com.fenrerix.trackgw.config.calumet.SheetConfigCalumet;
import com.fenrerix.trackgw.config.geofence.GeofenceConfiguration;
import com.fenrerix.trackgw.config.geofence.SheetGeofence;
import com.fenrerix.trackgw.config.ie.SheetColorCodes;
import com.fenrerix.trackgw.config.picomicro.SheetTrackingPico;
import com.fenrerix.trackgw.config.sdr.SheetConfigSdr;
import com.fenrerix.trackgw.config.stickfox.SheetTrackingStickfox;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.ModuleTable;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Config extends JPanel implements PanelModule, ConfigSheets.ConfigSheetManager, ActionListener, PropertyChangeListener, ChangeListener {
    public DefaultListModel listModel;

    /**
     * Static, so every instance shares it. selectNode sets it, even to null, and parseConfig,
     * getConfig and the tab actions read it.
     */
    public static ArboNode node;
    private static final long serialVersionUID = 1L;

    public static final int JREVER_GSMDELAYS = 301;
    public static final int JREVER_PERZONENOPERISCOPE = 330;
    public static final int JREVER_PERZONE_HIBERNATE = 330;
    public static final int JREVER_SPEED_THR = 358;
    public static final int JREVER_HWMODE_MVTDET = 380;
    public static final int JREVER_LIVEMODE = 381;
    public static final int JREVER_PERZONE_ONENTER = 382;
    public static final int JREVER_TIMEDOFF = 383;
    public static final int JREVER_BEACON = 384;
    public static final int JREVER_EXTSPEEDACTIVATION = 385;
    public static final int JREVER_ACRESET = 386;
    public static final int JREVER_EXTPWRDIS = 387;
    public static final int JREVER_ANAMESSAGE = 388;
    public static final int JREVER_BLESCAN = 389;

    private static Config instance;

    /**
     * Filled together by updateConfig from ModuleTable.getModuleConfig. configTable holds the
     * values the sheets parse and is replaced wholesale when a file is loaded. configMeta drives
     * sheet permission, pending-configuration detection and the subscription date. configState is
     * only passed on to the sheets.
     */
    private ConfigDictionnary configTable;
    private ConfigDictionnary configMeta;
    private ConfigDictionnary configState;

    /**
     * The constructor overwrites this default from the user data.
     */
    private boolean advancedConfig = true;

    private JTabbedPane tabbedPane;

    private static JScrollPane sp;

    private JProgressBar progressBarPost;

    private Calendar mDate;

    private JPanel cancelPanel;
    private JLabel warn;
    private JButton cancelBtn;
    private ImageIcon iconCancel;
    private ImageIcon iconSend;
    private ImageIcon iconSave;
    private ImageIcon iconLoad;
    /**
     * si is the tab selected after every updateConfig; sg backs getGeofences.
     */
    private SheetInfo si;
    private SheetGeofence sg;

    ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

    private JPanel topPanel;

    private JRadioButton cfgSimple;

    private JRadioButton cfgAdvanced;

    private ButtonGroup cfgModeGroup;

    /**
     * Creates the panel lazily. If the constructor throws, the error is reported and null is
     * returned, and instance stays null so the next call tries again.
     */
    public static Config getInstance() {
        if (instance == null) {
            try {
                instance = new Config();
            } catch (Exception e) {
                CrashReporter.reportCrash(e);
                e.printStackTrace();
                return null;
            }
        }
        return instance;
    }

    @Override
    public boolean activeOnly() {
        return false;
    }

    public Config() {
        super(new BorderLayout());

        iconCancel = ImageLoader.createImageIcon("cancelConf.png");
        iconSend = ImageLoader.createImageIcon("sendConf.png");
        iconSave = ImageLoader.createImageIcon("saveConf.png");
        iconLoad = ImageLoader.createImageIcon("loadConf.png");

        // ConfigSheets.sheets is static, so it is cleared before refilling; otherwise a second
        // construction would append duplicate sheets. The order of the adds below is the tab order
        // and the order of parsing, validation and extraction.
        ConfigSheets.sheetManager = this;
        ConfigSheets.sheets.clear();

        // Any non-zero stored value selects advanced mode; 0 is the fallback argument passed to
        // parseInt.
        advancedConfig = Utilities.parseInt(TrackGW.Request.UserData.get("ua.advancedConfig"), 0) != 0;

        si = new SheetInfo();
        ConfigSheets.sheets.add(si);
        ConfigSheets.sheets.add(new SheetGeneral());
        ConfigSheets.sheets.add(new SheetNetwork());
        ConfigSheets.sheets.add(new SheetTracking());
        ConfigSheets.sheets.add(new SheetSimplified());
        ConfigSheets.sheets.add(new SheetTrackingPico());
        ConfigSheets.sheets.add(new SheetTrackingStickfox());
        ConfigSheets.sheets.add(new SheetTrackingBalora());
        ConfigSheets.sheets.add(new SheetConfigSdr());
        ConfigSheets.sheets.add(new SheetConfigCalumet());
        ConfigSheets.sheets.add(new SheetConfigCactus());
        ConfigSheets.sheets.add(new SheetColorCodes());
        ConfigSheets.sheets.add(new SheetConfigAudio());

        sg = new SheetGeofence();
        ConfigSheets.sheets.add(sg);
        ConfigSheets.sheets.add(new SheetSms());

        ConfigSheets.sheets.add(new SheetBeta());

        // Receives the list only after every built-in sheet is in place.
        TrackGW.Action.injectConfigSheets(ConfigSheets.sheets);

        tabbedPane = new JTabbedPane();
        // Scroll layout and right placement keep the many icon tabs in a single column. This panel
        // listens so that stateChanged can treat the action tabs as buttons.
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setTabPlacement(JTabbedPane.RIGHT);
        tabbedPane.addChangeListener(this);
        add(tabbedPane);

        /* selection de mode de configuration */
        JPanel p = new JPanel();
        cfgModeGroup = new ButtonGroup();
        p.add(new JLabel(bundle.getString("Config.CfgMode")), BorderLayout.WEST);
        cfgSimple = new JRadioButton(bundle.getString("Config.CfgSimple"));
        cfgAdvanced = new JRadioButton(bundle.getString("Config.CfgAdvanced"));
        cfgSimple.addActionListener(this);
        cfgAdvanced.addActionListener(this);
        cfgModeGroup.add(cfgSimple);
        cfgModeGroup.add(cfgAdvanced);
        p.add(cfgSimple);
        p.add(cfgAdvanced);
        // setSelected fires no ActionEvent, so restoring the saved mode here does not reach
        // setConfigMode.
        cfgAdvanced.setSelected(advancedConfig);
        cfgSimple.setSelected(!advancedConfig);

        cancelPanel = new JPanel();
        cancelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        cancelBtn = new JButton();
        cancelBtn.setIcon(iconCancel);
        cancelBtn.setToolTipText(bundle.getString("Config.Cancel"));
        cancelBtn.addActionListener(this);
        warn = new JLabel(bundle.getString("Config.InProgress"));
        warn.setForeground(Color.RED);
        cancelPanel.add(warn);
        cancelPanel.add(cancelBtn);

        // Hidden until updateConfig finds a pending configuration in the meta dictionary.
        cancelPanel.setVisible(false);

        topPanel = new JPanel(new BorderLayout());
        topPanel.add(p, BorderLayout.WEST);
        topPanel.add(cancelPanel, BorderLayout.EAST);

        add(topPanel, BorderLayout.NORTH);

        SwingUtilities.updateComponentTreeUI(tabbedPane);
    }

    public Vector<GeofenceConfiguration> getGeofences() {
        return sg.getGeofences();
    }

    /**
     * Builds the tabs in this order: the sheets that are allowed and applicable, a disabled
     * spacer, then Save, Load and a second spacer in advanced mode only, then Submit unless bit 4
     * of the flags is set. The action tabs have no component, so stateChanged locates them with
     * indexOfTab(icon). For example, 5 sheets in advanced mode with flags 0 give 5+1+2+1+1 = 10
     * tabs.
     */
    protected void setupTabs(final ArboNodeModule nm) {
        // Removing the tabs can fire stateChanged with a selected index of -1, which stateChanged
        // ignores.
        tabbedPane.removeAll();

        for (ConfigSheet sheet : ConfigSheets.sheets) {
            ConfigSheet item;
            // A sheet becomes a tab only when both checks pass. parseConfig and getConfig test
            // isApplicable alone.
            if ((item = sheet).isAllowed(configMeta)) {
                if (item.isApplicable((TModule) nm.item, advancedConfig)) {
                    tabbedPane.addTab("", item.getIcon(), item.getComponent(), item.getTitle());
                    Icon disabledIcon;
                    if ((disabledIcon = item.getDisabledIcon()) != null) {
                        // The disabled icon is shown once setSheetState disables the tab.
                        tabbedPane.setDisabledIconAt(tabbedPane.indexOfComponent(item.getComponent()), disabledIcon);
                    }
                }
            }
        }

        /* separate GEOM */
        tabbedPane.addTab("", null);
        // The empty tab's header is replaced by a 30-pixel strut, and the tab is disabled so it
        // cannot be selected.
        Component hs = Box.createVerticalStrut(30);
        int idx = tabbedPane.getTabCount() - 1;
        tabbedPane.setTabComponentAt(idx, hs);
        tabbedPane.setEnabledAt(idx, false);

        if (advancedConfig) {
            tabbedPane.addTab("", iconSave, null, bundle.getString("Config.Save"));
            tabbedPane.addTab("", iconLoad, null, bundle.getString("Config.Load"));

            /* separate GEOM */
            tabbedPane.addTab("", null);
            hs = Box.createVerticalStrut(30);
            idx = tabbedPane.getTabCount() - 1;
            tabbedPane.setTabComponentAt(idx, hs);
            tabbedPane.setEnabledAt(idx, false);
        }

        // no submit tab when flag 4 is set on the module
        if ((nm.flags & 4) == 0) {
            tabbedPane.addTab("", iconSend, null, bundle.getString("Config.Submit"));
        }
    }

    /**
     * Builds a horizontal box holding a 6-pixel strut followed by a label with the icon.
     */
    public JComponent makeButtonTab(ImageIcon icon) {
        JLabel item = new JLabel(icon);
        item.getInsets(new Insets(20, 0, 20, 0));
        Box boxTab = Box.createHorizontalBox();
        boxTab.add(Box.createHorizontalStrut(6));
        boxTab.add(item);
        return boxTab;
    }

    /**
     * Hides the editor for null, non-module and MissionStorage nodes. Otherwise it reloads only
     * when TrackGW.check("Cm") passes. Submit, cancel and a mode change all call this to rebuild
     * the tabs.
     */
    public void selectNode(ArboNode n) {
        node = n;
        if ((node == null) || !(node.item instanceof TModule) || "MissionStorage".equals(ModuleType.getTypeForItem(node.item))) {
            hideConfig();
            this.repaint();
            return;
        }
        if (TrackGW.check("Cm"))
            updateConfig(n, this);
    }

    /**
     * Returns silently for null or non-module nodes, and when ModuleTable has no info for the
     * node. The previous tabs and dictionaries then stay as they were.
     */
    public void updateConfig(ArboNode n, Config c) {
        if (n == null)
            return;
        if (!(n instanceof ArboNodeModule))
            return;
        System.out.println("Update config:" + n.id);
        ArboNodeModule nm = (ArboNodeModule) n;
        ModuleInfo mi;
        if ((mi = ModuleTable.getModuleConfig(n)) == null)
            return;
        configTable = mi.config;
        configMeta = mi.meta;
        configState = mi.state;

        // A Module.Newconf entry in meta marks a pending configuration, so the cancel controls are
        // shown.
        if (configMeta.get("Module.Newconf") != null)
            cancelPanel.setVisible(true);
        else
            cancelPanel.setVisible(false);

        setupTabs(nm);

        tabbedPane.setVisible(true);
        // Requires si to be one of the tabs; JTabbedPane throws IllegalArgumentException for a
        // component it does not hold.
        tabbedPane.setSelectedComponent(si);
        // Runs after setupTabs so that every applicable sheet fills its fields from the
        // dictionaries just loaded.
        this.parseConfig();

        tabbedPane.repaint();
    }

    public void parseConfig() {
        if (node instanceof ArboNodeModule) {
            for (ConfigSheet sheet : ConfigSheets.sheets) {
                ConfigSheet item;
                if ((item = sheet).isApplicable((TModule) node.item, advancedConfig)) {
                    item.parseConfig(configTable, configMeta, configState);
                }
            }
        }
    }

    /**
     * The "Iva" check overrides the date test. Otherwise the subscription end date in meta must
     * not be past. Date.equals matches only the same millisecond, so in practice the end must lie
     * after now. A missing date gives false.
     */
    public boolean isFull() {
        if (TrackGW.check("Iva"))
            return true;
        Date d = configMeta.getDate("sa.subscription.fullEnd");
        if (d == null)
            return false;
        Date today = new Date();
        return d.after(today) || d.equals(today);
    }

    public void hideConfig() {
        tabbedPane.setVisible(false);
        cancelPanel.setVisible(false);
    }

    /**
     * Applies one 24-hour step to bring an hour into 0..23: -3 gives 21 and 27 gives 3. Values
     * below -24 or above 47 stay out of range: -30 gives -6 and 50 gives 26.
     */
    public int checkHour(int h) {
        if (h < 0)
            h += 24;
        else if (h >= 24) {
            h -= 24;
            if (h < 0)
                h = -h;
        }
        return h;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
            progressBarPost.setValue(progress);
        }
    }

    /**
     * A sheet tab needs no handling here. An action tab runs its action and then moves the
     * selection away so the tab can be clicked again. In simple mode indexOfTab returns -1 for
     * Save and Load, and i is never -1 past the early return, so those branches cannot match.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        ConfigDictionnary cd;
        final JTabbedPane pane = (JTabbedPane) e.getSource();
        int i = pane.getSelectedIndex();
        if (i == -1)
            return;
        // Submit: getConfig validates with alerts, and null means the user must fix something, so
        // the selection returns to tab 0. Otherwise a copy of the values is posted for the node's
        // id.
        if (i == tabbedPane.indexOfTab(iconSend)) {
            if ((cd = getConfig(true, true)) == null) {
                this.tabbedPane.setSelectedIndex(0);
                return;
            }

            HashMap<String, String> sc = new HashMap<String, String>();
            sc.putAll(cd);

            TConfiguration tpc = TrackGW.Request.Service.postConfiguration(node.id, sc);

            // Any exception is swallowed here, including the one raised when tpc is null, so
            // pendingConfigurationId then keeps its old value.
            try {
                ((TModule) node.item).pendingConfigurationId = tpc.id;
            } catch (Exception e1) {
            }

            String nname;
            // When the server returns a Name in the posted content, the tree label is updated to
            // match.
            if (tpc != null && (nname = tpc.content.get("Name")) != null) {
                node.name = nname;
                Arbo.getArbo().model.nodeChanged(node);
                Arbo.getArbo().updateNode(node);
            }

            String msg = bundle.getString("Config.SentAlert");
            TrackGW.Action.Alert("GeoPisteur", msg);
            // Reloads the node, which rebuilds the tabs and also moves the selection off Submit.
            selectNode(node);
            return;
        }

        // Load: reads the whole file with the default charset, parses it into a new dictionary,
        // copies its Name into meta as Module.Name, replaces configTable and re-parses the sheets.
        // Nothing is sent until Submit. Any failure is reported and shown as a format error.
        if (i == tabbedPane.indexOfTab(iconLoad)) {
            JFileChooser fc = new JFileChooser();
            FileNameExtensionFilter filter = new FileNameExtensionFilter("config file", "cfg");
            fc.setFileFilter(filter);
            int v = fc.showOpenDialog(this);
            if (v == JFileChooser.APPROVE_OPTION) {
                try {
                    File fn = fc.getSelectedFile();
                    FileInputStream fis = new FileInputStream(fn);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder eb = new StringBuilder();
                    int t;
                    while ((t = in.read()) != -1) {
                        eb.append((char) t);
                    }
                    in.close();
                    fis.close();

                    cd = new ConfigDictionnary();
                    cd.parse(eb.toString());

                    /* keep name */
                    configMeta.setString("Module.Name", cd.getString("Name"));

                    /* transfert! 4 réel! */
                    configTable = cd;

                    this.parseConfig();

                } catch (Exception k) {
                    k.printStackTrace();
                    CrashReporter.reportCrash(k);
                    TrackGW.Action.Alert("GeoPisteur", "Incorrect file format");
                }
            }
            // Runs whatever the dialog or read outcome, so the Load tab does not stay selected.
            this.tabbedPane.setSelectedIndex(0);
        }

        if (i == tabbedPane.indexOfTab(iconSave)) {
            JFileChooser fc = new JFileChooser();
            FileNameExtensionFilter filter = new FileNameExtensionFilter("config file", "cfg");
            fc.setFileFilter(filter);
            int v = fc.showSaveDialog(this);
            if (v == JFileChooser.APPROVE_OPTION) {
                // Saving runs the same validation as Submit, so an invalid form is never written.
                if ((cd = getConfig(true, true)) == null) {
                    this.tabbedPane.setSelectedIndex(0);
                    return;
                }
                Date now = new Date();
                mDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                mDate.set(2000, 0, 1, 0, 0, 0);
                Date cfgOrig = mDate.getTime();
                // CfgTime is the number of seconds from the instant set in mDate, in GMT, to now;
                // saving one day after that instant stores 86400.
                cd.setLong("CfgTime", (now.getTime() - cfgOrig.getTime()) / 1000);

                File f = fc.getSelectedFile();
                String n = f.getName();
                // Forces the .cfg extension using the first dot: "track" becomes "track.cfg", and
                // "a.b.cfg" has extension ".b.cfg", so it becomes "a.cfg".
                if (n.indexOf('.') == -1) {
                    n += ".cfg";
                    f = new File(f.getParentFile(), n);
                } else {
                    String extention = n.substring(n.indexOf('.'));
                    if (!extention.equals(".cfg")) {
                        n = n.substring(0, n.indexOf('.')) + ".cfg";
                        f = new File(f.getParentFile(), n);
                    }
                }

                try {
                    // A write failure is reported and shown to the user. The writer is closed
                    // even when write throws.
                    FileWriter fw = new FileWriter(f);
                    try {
                        fw.write(cd.save());
                    } finally {
                        fw.close();
                    }
                } catch (IOException e1) {
                    CrashReporter.reportCrash(e1);
                    e1.printStackTrace();
                    TrackGW.Action.Alert("GeoPisteur", "Configuration could not be saved");
                }
            }
            this.tabbedPane.setSelectedIndex(0);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancel asks the service to drop the pending configuration and clears
        // pendingConfigurationId locally. nodeChanged then refreshes the tree row.
        if (e.getSource() == cancelBtn) {
            try {
                // The confirmation alert and the refresh run only when the cancel request succeeds.
                TrackGW.Request.Service.cancelConfiguration(node.id);
                try {
                    ((TModule) node.item).pendingConfigurationId = null;
                } catch (Exception e1) {
                }
            } catch (Exception e1) {
                CrashReporter.reportCrash(e1);
                e1.printStackTrace();
                TrackGW.Action.Alert("GeoPisteur", "Configuration could not be canceled");
                return;
            }
            Arbo.getArbo().model.nodeChanged(node);
            String msg = bundle.getString("Config.Canceled");
            TrackGW.Action.Alert("GeoPisteur", msg);
            selectNode(node);
            return;
        } else if (e.getSource() == cfgAdvanced) {
            // The ButtonGroup has already updated both buttons, so either radio passes the state
            // of cfgAdvanced.
            setConfigMode(cfgAdvanced.isSelected());
        } else if (e.getSource() == cfgSimple) {
            setConfigMode(cfgAdvanced.isSelected());
        }
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it rebuilds the tabs for the new mode
     * first, then stores the preference in user data and pushes it to the service.
     */
    private void setConfigMode(boolean mode) {
        if (mode != advancedConfig) {
            advancedConfig = mode;
            selectNode(node);
            TrackGW.Request.UserData.put("ua.advancedConfig", advancedConfig ? "1" : "0");
            TrackGW.Request.Service.updateItemAttributes(TrackGW.Request.User.id, TrackGW.Request.UserData);
        }
    }

    /**
     * Directories pass. A file passes only if the text after its last dot is "txt", in any case:
     * "notes.TXT" passes. A dot at the start or at the end yields no extension, so ".txt" and
     * "notes." fail.
     */
    public boolean acceptedExtension(File f) {
        if (f.isDirectory())
            return true;

        String extension = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 && i < s.length() - 1)
            extension = s.substring(i + 1).toLowerCase();

        if (extension != null) {
            if (extension.equals("txt"))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Walks the component tree depth-first and commits the pending text of each formatted field.
     * The JFormattedTextField test must come first because such a field is also a Container.
     * Fields with invalid text or a null value are skipped and keep their last committed value.
     */
    public void recursiveCommitFormatted(Component c) {
        if (c instanceof JFormattedTextField) {
            try {
                if (!((JFormattedTextField) c).isEditValid())
                    return;
                if (((JFormattedTextField) c).getValue() == null)
                    return;
                ((JFormattedTextField) c).commitEdit();
            } catch (ParseException e) {
                System.out.println(c.getName());
                e.printStackTrace();
            }
        } else if (c instanceof Container) {
            Container k = (Container) c;
            for (int i = 0; i < k.getComponentCount(); i++)
                recursiveCommitFormatted(k.getComponent(i));
        }
    }

    /**
     * Returns null when no module is selected or a check fails. printChk turns on per-sheet
     * validation, alertOnCheckErrors is passed to each validate call, and globalCheck runs only
     * when both are true. Sheets are validated and extracted one at a time in list order, so a
     * failure stops the loop and discards what was already extracted.
     */
    public ConfigDictionnary getConfig(boolean printChk, boolean alertOnCheckErrors) {
        if (!(node instanceof ArboNodeModule))
            return null;

        ConfigDictionnary config = new ConfigDictionnary();

        /* recursive commit formatted */
        /* check and extract values */

        for (ConfigSheet sheet : ConfigSheets.sheets) {
            ConfigSheet item;
            if ((item = sheet).isApplicable((TModule) node.item, advancedConfig)) {
                if (printChk) {
                    if (!item.validate(alertOnCheckErrors, (TModule) node.item))
                        return null;
                }
                // Commits the typed text first so that extractConfig reads the values the user
                // sees.
                recursiveCommitFormatted(item.getPanel());
                item.extractConfig(config);
            }
        }

        if (printChk && alertOnCheckErrors) {
            if(!globalCheck(config))
                return null;
        }
        return config;
    }

    /**
     * Separates warnings from fatal errors. Continuous GPS only warns, and the user may confirm
     * and go on. Any of the active recipients 1 to 10 that starts with "sms:", or has neither '@'
     * nor ':', counts as SMS; while SMS is forbidden such a recipient is fatal. For example,
     * "12345" is fatal, while "tel:x" and "a@b" are not.
     */
    private boolean globalCheck(ConfigDictionnary config) {
        boolean alertError = false;
        StringBuilder sb = new StringBuilder();

        if (config.getInteger("Gps.Continuous") > 0) {
            sb.append(bundle.getString("ConfigCheck.GpsContinuous"));
        }

        if (config.getInteger("Sms.Forbid") > 0) {
            boolean ok = true;
            for (int j = 0; j < 10; j++) {
                if (config.getInteger("Sms.Recipient.Active." + (j + 1)) != 0) {
                    String s = config.getString("Sms.Recipient." + (j + 1));
                    // SMS recipients are not allowed when SMS is forbidden
                    if (s.startsWith("sms:") || (s.indexOf('@') < 0 && s.indexOf(':') < 0)) {
                        ok = false;
                    }
                }
            }
            if (!ok) {
                alertError = true;
                sb.append(bundle.getString("ConfigCheck.SmsForbidden"));
            }
        }

        // A fatal alert also lists any warnings gathered before it, and returns false without a
        // confirmation.
        if (sb.length() > 0) {
            if (alertError) {
                String msg = bundle.getString("ConfigCheck.Header") + sb.toString() + bundle.getString("ConfigCheck.TrailerFatal");
                TrackGW.Action.Alert("GeoPisteur", msg);
                return false;
            } else {
                String msg = bundle.getString("ConfigCheck.Header") + sb.toString() + bundle.getString("ConfigCheck.Trailer");
                if (!TrackGW.Action.Confirm("GeoPisteur", msg)) {
                    return false;
                }
            }
        }

        return true;
    }

    public static JScrollPane getPane() {
        return sp;
    }

    /**
     * Returns the dictionary as loaded or read from a file, not the current edits; getConfig
     * builds those.
     */
    public ConfigDictionnary getConfigTable() {
        return configTable;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public Icon getIcon() {
        return ImageLoader.createImageIcon("conf.png");
    }

    @Override
    public double getViewRatio() {
        return 0;
    }

    @Override
    public boolean isTableBased() {
        return false;
    }

    @Override
    public void tableSelect(ModuleInfo mi, RowInfo ri) {
    }

    @Override
    public String getTitle() {
        return bundle.getString("ConfigPanel.Title");
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void checkNode(final ArboNode n) {
    }

    @Override
    public void uncheckNode(final ArboNode n) {

    }

    @Override
    public void updateNode(ArboNode n) {
    }

    @Override
    public void overrideTableFields(Vector<String> mappings, Vector<ModuleInfo> tables, boolean filter, boolean fulltext) {
    }

    @Override
    public void selectPanel(PanelModule other) {
    }

    /**
     * The sheet must currently be a tab: indexOfComponent returns -1 otherwise, and setEnabledAt
     * rejects that index.
     */
    @Override
    public void setSheetState(ConfigSheet sheet, boolean state) {
        tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(sheet.getComponent()), state);
    }
}
