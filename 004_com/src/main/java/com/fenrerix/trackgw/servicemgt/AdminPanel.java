/*
 * Administration module that hosts a tab per permitted sub-panel and relays the host's node and
 * panel events to those sub-panels. The constructor adds tabs according to TrackGW.check results.
 * Node check, uncheck and update events go to every child. Node selection goes only to children
 * that are not activeOnly, or to the child whose tab is current. Selecting a tab, or selecting
 * another module, moves the current child through internalSelectPanel, which hands the last
 * selected node to the newly current activeOnly panel and takes it away from the previous one.
 */
package com.fenrerix.trackgw.servicemgt;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AdminPanel extends JPanel implements PanelModule {

    private static final long serialVersionUID = 1L;
    ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
    
    public AdminPanel() {
        // initComponents must run first because addTab uses tabs.
        initComponents();
        // Tabs are added only when TrackGW.check passes for the given code, except the logs tab,
        // which is always added; the order of the calls sets both the tab order and the order of
        // notifications.
        if (TrackGW.check("As")) addTab(new MaintenancePanel());
        addTab(new LogsPanel());
        if (TrackGW.check("Dm")) addTab(new DocumentPanel());
        if (TrackGW.check("As")) {
            addTab(new PropertyPanel(0));
            addTab(new PropertyPanel(1));
        }
        if (TrackGW.check("As") || TrackGW.check("Aa")) {
            addTab(new StatusPanel(StatusPanel.StatusPanelType.SIM));
            addTab(new StatusPanel(StatusPanel.StatusPanelType.CREDIT));
            addTab(new StatusPanel(StatusPanel.StatusPanelType.LORA));
            addTab(new StatusPanel(StatusPanel.StatusPanelType.USERS));
            addTab(new GestionPanel());
        }
        if (TrackGW.check("As")) addTab(new StatisticsPanel());
    }
    
    /**
     * Child panels in tab order; every node and panel event is forwarded through this list.
     */
    List<PanelModule> panels = new ArrayList<PanelModule>();
    
    private void addTab(PanelModule panel) {
        panels.add(panel);
        tabs.addTab(panel.getTitle(), panel.getIcon(), panel.getComponent(), null);
    }
    
    /**
     * Tab changes propagate only while this panel itself is the selected module; until then,
     * including during construction, they are ignored.
     */
    final void tabsStateChanged() {
        if (selfSelected) internalSelectPanel(getSelectedPanel());
    }
    
    /**
     * Matches the selected tab component by identity, and returns null when no tab matches.
     */
    private PanelModule getSelectedPanel() {
        for (PanelModule panel : panels) 
            if (panel.getComponent() == tabs.getSelectedComponent()) return panel;
        return null;
    }

    private void initComponents() {
        tabs = new JTabbedPane();

        // One cell that takes all extra space, so the tab pane fills the panel.
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[2];
        ((GridBagLayout)getLayout()).rowHeights = new int[2];
        ((GridBagLayout)getLayout()).columnWeights = new double[]{1.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[]{1.0, 1.0E-4};

        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                tabsStateChanged();
            }
        });
        add(tabs, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }
    
    private JTabbedPane tabs;

    
    @Override
    public String getTitle() {
        return bundle.getString("AdminPanel.Title");
    }
    
    
    @Override
    public Icon getIcon() {
        return ImageLoader.createImageIcon("table.png");
    }
    
    
    @Override
    public JComponent getComponent() {
        return this;
    }
    

    @Override
    public double getViewRatio() {
        return 0.0;
    }

    @Override
    public boolean isTableBased() {
        return false;
    }

    @Override
    public int getViewType() {
        return 0;
    }
    
    
    @Override
    public void checkNode(ArboNode node) {
        for (PanelModule panel : panels) panel.checkNode(node);
    }

    @Override
    public void uncheckNode(ArboNode node) {
        for (PanelModule panel : panels) panel.uncheckNode(node);
    }

    ArboNode currentNode = null;
    
    @Override
    public void selectNode(ArboNode node) {
        // here we try and save some database queries, only inform selected node to active panels
    	currentNode = node;
        // The node is kept in currentNode so that an activeOnly panel made current later still
        // receives it.
        for (PanelModule panel : panels) if (!panel.activeOnly() || panel == current) panel.selectNode(node);
    }

    @Override
    public void updateNode(ArboNode node) {
        for (PanelModule panel : panels) panel.updateNode(node);
    }

    @Override
    public void overrideTableFields(Vector<String> showFields, Vector<ModuleInfo> moduleInfos, boolean showModules, boolean showChannels) {
    }

    @Override
    public void tableSelect(ModuleInfo moduleInfo, RowInfo rowInfo) {
    }
    
    PanelModule current = null;
    boolean selfSelected = false;
    
    /**
     * Selecting another module makes that module current, so an activeOnly tab drops its node;
     * selecting this panel resolves the current tab and turns tab tracking on.
     */
    @Override
    public void selectPanel(PanelModule panel) {
        // self selection is handled by changed listener
        selfSelected = panel == this;
        // try and find the selected panel
        if (panel == this) panel = getSelectedPanel();
        // finally do the deed
        internalSelectPanel(panel);
    }
    
    private void internalSelectPanel(PanelModule panel) {
        // Every child hears of the selection even when current is unchanged; the node handover
        // below happens only on a change.
        for (PanelModule panel1 : panels) panel1.selectPanel(panel);
    	if (current == panel) return;
    	// the previously active panel that only works while selected loses its node
    	if (current != null && current.activeOnly()) current.selectNode(null);
    	current = panel;
    	// The newly current activeOnly panel receives the last selected node.
    	if (current != null && current.activeOnly()) current.selectNode(currentNode);
    }
    
    
	@Override
	public boolean activeOnly() {
		return false;
	}

}
