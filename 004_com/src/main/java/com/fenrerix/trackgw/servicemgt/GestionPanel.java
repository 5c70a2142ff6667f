/*
 * Swing panel that shows fleet counters, runs item exports and a raw JSON import, and edits
 * attributes of the item selected in the tree. selectNode copies the node's attributes into the
 * shared finfo dictionary and fills the widgets from it; btMAJActionPerformed writes the widgets
 * back into finfo, sends them to TrackGW.Request.Service and updates the node's cached attributes
 * and the tree model. Exports and imports run as SwingWorker tasks held in the task field, and
 * this panel listens to them so propertyChange can drive the progress bar. The folder set by
 * selectNode roots the export engines, with TrackGW.Request.Root used when nothing is selected.
 */
package com.fenrerix.trackgw.servicemgt;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.MyJLabel;
import com.fenrerix.common.Utilities;
import com.fenrerix.jsonrpc.ClassMapper;
import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.client.TrackServiceException;
import com.fenrerix.neotrack.dto.TGroup;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TPlaceholder;
import com.fenrerix.neotrack.dto.TSmartphone;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeModule;
import com.fenrerix.trackgw.export.ExportEngine;
import com.fenrerix.trackgw.export.ExportEquipments;
import com.fenrerix.trackgw.export.ExportFormat;
import com.fenrerix.trackgw.export.ExportItemsRaw;
import com.fenrerix.trackgw.table.ExportTask;
import com.fenrerix.trackgw.table.FieldInfo;
import com.fenrerix.trackgw.table.FieldListTableModel;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;
import com.fenrerix.trackgw.table.TableColumnSelectDialog;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

/**
 * Acts as a PanelModule page and as the property listener of its own background tasks. Call order
 * matters: selectNode fills node, folder and finfo, and the update and field buttons return early
 * until it has done so with a node that has an id.
 */
public class GestionPanel extends JPanel implements PanelModule, PropertyChangeListener {

    /**
     * Used by getTitle and selectNode; initComponents reads the same bundle into a local of its
     * own.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

    private static final long serialVersionUID = 1L;
    /**
     * Tree node last passed to selectNode, or null; its item and id are what btMAJ and btFields
     * update.
     */
    ArboNode node = null;
    /**
     * Group used as the export root: the selected node's item when it is a TGroup, otherwise the
     * parent node's item; cleared to null when the selection has no id.
     */
    TItem folder = null;
    /**
     * Working copy of the selected item's attributes, rebuilt on each selectNode and null when
     * there is no usable selection, which is the flag btMAJActionPerformed tests.
     */
    ConfigDictionnary finfo = null;

    /**
     * Most recently started export or import; propertyChange reads this field, so starting a new
     * task makes later events report the new task's progress.
     */
    SwingWorker<Boolean, String> task;

    /**
     * The export type choices are put in after initComponents has built the combo box; "CSV" or
     * "PDF" is the exact string stored under ua.weeklyexport.type.
     */
    public GestionPanel() {
        initComponents();
        DefaultComboBoxModel model = new DefaultComboBoxModel(new String[] { "CSV", "PDF" });
        cbWeeklyExportType.setModel(model);
    }

    @Override
    public boolean activeOnly() {
        return true;
    }

    /**
     * Shared tail of the export buttons: asks for a target file, then starts an ExportTask in the
     * background with the given engine and field list, leaving the map and table out of the
     * format. A cancelled file dialog returns before any task is created.
     */
    private void export(ExportEngine engine, List<String> list) {
        ExportFormat fmt = new ExportFormat();
        fmt.pageOrientation = 1;
        fmt.exportMap = false;
        fmt.exportTable = false;
        File file = chooseFile(engine);
        // Cancelled: nothing is exported.
        if (file == null)
            return;
        // Spins without a percentage until the task reports a progress above zero, at which point
        // propertyChange switches the bar to determinate mode.
        pBar.setIndeterminate(true);
        // The task walks from the Arbo root node while the engine itself was built on
        // getRootFolder(); the list is passed through as the columns to write.
        task = new ExportTask(file, Arbo.getArbo().getRoot(), 0, null, null, engine, list, fmt);
        task.execute();
        // Registers this panel so propertyChange receives the task's progress and state events.
        task.addPropertyChangeListener(this);
    }

    /**
     * Equipment CSV export: opens a column picker with a default column set already ticked and
     * exports only if the dialog ends with its save flag set. Closing without saving just disposes
     * the dialog.
     */
    final void wd_treeexpActionPerformed(ActionEvent e) {

        ExportEquipments engine = new ExportEquipments(getRootFolder());
        // Default column keys; "Attr." entries name item attributes, such as the firmware version
        // and subscription end dates.
        String[] baseFields = { "Module.Name", "Module.SN", "LastValid.SysTime", "Attr.sa.version.firmware", "Attr.sa.version.javalib", "Attr.sa.version.boot", "Module.Path", "Attr.sa.subscription.maintenanceEnd", "Attr.sa.subscription.agpsEnd", "Attr.sa.subscription.webEnd", "Attr.sa.status.status", "Attr.sa.info.billNumber" };

        FieldListTableModel model = new FieldListTableModel();
        // Sorted with the module field sorter before the defaults are enabled, so the dialog lists
        // fields in that order.
        model.sort(FieldInfo.moduleFieldsSorter);
        model.setEnabledFields(baseFields);

        // The dialog has no owner window; its save flag is read right after setVisible returns.
        TableColumnSelectDialog dialog = new TableColumnSelectDialog((Dialog) null);
        dialog.setModel(model);
        dialog.setVisible(true);

        if (dialog.save) {
            // The enabled fields are copied in the order the model returns them, and that order
            // becomes the export column order.
            List<String> list = new ArrayList<String>(model.getEnabledFields().length);
            for (String name : model.getEnabledFields()) {
                list.add(name);
            }
            export(engine, list);
        }
        // Disposed on both the save and the cancel path.
        dialog.dispose();
    }

    /**
     * Shows a save dialog filtered on the engine's file type and forces the engine's extension
     * onto the chosen name. With extension csv, "report" becomes "report.csv" and "report.txt"
     * becomes "report.csv"; the extension is read from the first dot, so "a.b.csv" becomes
     * "a.csv". Returns null when the dialog is not approved.
     */
    private File chooseFile(ExportEngine engine) {
        // get the latest export file path
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        // Starts from the last path stored under the package's user preferences, or from a
        // relative "tmp" path the first time.
        final JFileChooser fc = new JFileChooser(prefs.get("ExportFilePath", new File("tmp").getPath()));

        final String ext = engine.getFileExtension();

        FileNameExtensionFilter filter = new FileNameExtensionFilter(engine.getFileType(), ext);
        fc.setFileFilter(filter);
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            // save the export path
            prefs.put("ExportFilePath", fc.getSelectedFile().getPath());
            File file = fc.getSelectedFile();
            String filename = file.getName();
            if (filename.indexOf('.') == -1) {
                filename += "." + ext;
                file = new File(file.getParentFile(), filename);
            } else {
                String fileext = filename.substring(filename.indexOf('.'));
                if (!fileext.equals("." + ext)) {
                    String filebase = filename.substring(0, filename.indexOf('.'));
                    filename = filebase + "." + ext;
                    file = new File(file.getParentFile(), filename);
                }
            }
            return file;
        }
        // Null tells export to stop without starting a task.
        return null;
    }

    /**
     * Saves the panel's edits for the selected node. It returns early when nothing is selected or
     * the selected node has no id.
     */
    final void btMAJActionPerformed(ActionEvent e) {
        if (node == null || finfo == null)
            return;
        // Comments are saved for every item type, groups included.
        finfo.put("ua.comments", fdObserv.getText());

        // Relay, weekly export and alert keys are written only for modules; for any other item
        // only the comments and the attributes already loaded into finfo are sent.
        if (node.item instanceof TModule) {
            // hypervisor relay
            finfo.setInteger("aa.tags.fwdHyperviseur", cbFwdHyper.isSelected() ? 1 : 0);

            // ETS relay
            finfo.setInteger("aa.tags.fwdEts", cbFwdEts.isSelected() ? 1 : 0);
            // Text fields are stored as typed, empty strings included, whether or not the matching
            // checkbox is ticked.
            finfo.setString("aa.fwdEts.id", tfFwdEtsId.getText());

            // JSON relay
            finfo.setInteger("sa.tags.fwdJson", cbFwdJson.isSelected() ? 1 : 0);
            finfo.setString("sa.fwdJson.server", tfFwdJson.getText());

            // GIFT relay
            finfo.setInteger("aa.tags.fwdGift", cbFwdGift.isSelected() ? 1 : 0);
            finfo.setString("aa.fwdGift.server", tfFwdGift.getText());

            // Weekly export
            finfo.setString("ua.weeklyexport.dest", tfWeeklyExport.getText());
            // Stores the combo's current choice, "CSV" or "PDF".
            finfo.setString("ua.weeklyexport.type", cbWeeklyExportType.getSelectedItem().toString());

            // Alerts
            if (TrackGW.check("Aa")) {
                // Bit mask of the three checkboxes: 0x0001 view, 0x0002 battery, 0x0004 low
                // battery. Ticking the first and third gives 1 | 4 = 5, stored as "5".
                int alerts = 0;
                if (cbalView.isSelected()) {
                    alerts = 0x0001;
                }
                if (cbalBat.isSelected()) {
                    alerts |= 0x0002;
                }
                if (cbalBLow.isSelected()) {
                    alerts |= 0x0004;
                }
                // Stored as a decimal string; selectNode reads it back with Utilities.parseInt and
                // tests the same bits.
                finfo.setString("aa.adminAlerts", Integer.toString(alerts));
            }
        }
        // The whole of finfo is sent, not only the keys changed here, so every attribute loaded in
        // selectNode is written back too.
        HashMap<String, String> attr = new HashMap<String, String>();
        attr.putAll(finfo);
        TrackGW.Request.Service.updateItemAttributes(node.id, attr);
        // Creates the cache map if absent so the local copy matches what was just sent.
        if (node.item.attributes == null)
            node.item.attributes = new HashMap<String, String>();
        node.item.attributes.putAll(finfo);
        // Tells the tree model the node changed so its display reflects the new attributes.
        Arbo.getArbo().model.nodeChanged(node);
    }

    /**
     * Raw export of items under the current root folder; it passes an empty field list and needs
     * no column dialog.
     */
    final void wd_rawexpActionPerformed() {
        ExportItemsRaw engine = new ExportItemsRaw(getRootFolder());
        List<String> list = new ArrayList<String>();
        export(engine, list);
    }

    /**
     * Falls back to the request's root item when no node with an id has been selected.
     */
    private TItem getRootFolder() {
        if (folder != null) {
            return folder;
        }
        return TrackGW.Request.Root;
    }

    /**
     * Reads a JSON array from a chosen file, turns it into TItem objects and hands them to an
     * ImportTask, which matches modules by serial number. The raw export engine is created only to
     * supply the file type and extension for the filter.
     */
    final void wd_rawimpActionPerformed() {
        // get the latest export file path
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());

        // Opens in the same directory memory that the exports use.
        final JFileChooser fc = new JFileChooser(prefs.get("ExportFilePath", new File("tmp").getPath()));

        ExportItemsRaw engine = new ExportItemsRaw(getRootFolder());

        final String ext = engine.getFileExtension();

        FileNameExtensionFilter filter = new FileNameExtensionFilter(engine.getFileType(), ext);
        fc.setFileFilter(filter);
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // save the export path
            prefs.put("ExportFilePath", fc.getSelectedFile().getPath());
            File file = fc.getSelectedFile();
            // Starts as an empty list, so if reading or parsing fails the list stays empty and the
            // import task finishes at once with progress 100.
            List<TItem> items = new ArrayList<TItem>();
            try {
                FileReader reader = new FileReader(file);
                final JSONParser parser = new JSONParser();
                JSONArray jarray;
                try {
                    // The reader is closed in the finally block whether or not the parse throws.
                    jarray = (JSONArray) parser.parse(reader);
                } finally {
                    reader.close();
                }
                // Maps JSON objects onto classes of the dto package for deserializeType.
                ClassMapper mapper = new ClassMapper(new String[] { "com.fenrerix.neotrack.dto" });
                // The element type List<TItem> is taken from Gen.items by reflection, because a
                // class literal cannot carry the type argument the deserializer needs.
                items = (List<TItem>) JsonRpcSerdes.deserializeType(Gen.class.getField("items").getGenericType(), jarray, mapper);
            } catch (Exception e) {
                // Errors are only printed; the method then continues with whatever list items
                // holds.
                e.printStackTrace();
            }
            // A null list would come only from deserializeType returning null; in that case no
            // task starts and the bar is not touched.
            if (items != null) {
                pBar.setIndeterminate(true);
                task = new ImportTask(items);
                task.execute();
                task.addPropertyChangeListener(this);
            }
        }

    }

    /**
     * Builds the column list for a module type. A comma-separated fields value wins when it has at
     * least one non-empty entry: ",A,,B" gives [A, B], while "," or "" falls back to the defaults
     * below. export adds frame, altitude, configuration and cell columns and switches GsmQuality
     * to GsmCsq. tmodule must not be null, since it is dereferenced by equals.
     */
    protected Collection<? extends String> getFieldList(String tmodule, boolean export, String fields) {
        Vector<String> list = new Vector<String>();

        if (fields != null) {
            for (String s : fields.split(",")) {
                if (s.length() > 0)
                    list.add(s);
            }
            // Only an override with at least one real name short-circuits; otherwise the default
            // list is built from an empty vector.
            if (list.size() > 0) {
                return list;
            }
        }

        if (export) {
            list.add("Frame.Id");
        }
        list.add("SysTime");
        if (export) {
            list.add("Frame.Timestamp");
        }

        // Colour columns are added only for types that ModuleType reports as Iridium Extreme.
        if (ModuleType.isIridiumExtreme(tmodule)) {
            list.add("IridiumExtreme.CCColor");
            list.add("IridiumExtreme.CCName");
        }

        // SimCard and PicoBal get AggregateAction; every other type gets SysAction.
        if (tmodule.equals("SimCard") || tmodule.equals("PicoBal")) {
            list.add("AggregateAction");
        } else {
            list.add("SysAction");
        }

        // Balise drops the coordinates only from the display list; exports always carry them.
        if (export || !tmodule.equals("Balise")) {
            list.add("GpsLatitude");
            list.add("GpsLongitude");
        }
        // Four exclusive branches: SmartPhone, SimCard, PicoBal, then the full GPS, GSM and power
        // set for any other type.
        if (tmodule.equals("SmartPhone")) {
            list.add("GpsSpeed");
            list.add("Attachment.Count");
        } else

        if (tmodule.equals("SimCard")) {
            list.add("GpsRadius");
        } else if (tmodule.equals("PicoBal")) {
            list.add("GpsRadius");
            list.add(export ? "GsmCsq" : "GsmQuality");
            list.add("BatteryVoltage");
            list.add("ExternalVoltage");
        } else {
            if (export) {
                list.add("GpsAltitude");
            }
            list.add("GpsHdop");
            list.add("GpsSv");
            list.add("GpsUs");
            list.add("GpsSpeed");
            list.add("GpsHeading");
            list.add("GpsTtf");
            list.add("GpsZone");
            list.add("SysStatus");
            list.add(export ? "GsmCsq" : "GsmQuality");
            list.add("BatteryVoltage");
            list.add("ExternalVoltage");
            list.add("AnaVoltage");
            // Micro3G adds temperature in both modes and the GSM network only when exporting.
            if (tmodule.equals("Micro3G")) {
                list.add("Temperature");
                if (export)
                    list.add("GsmNetwork");
            }
        }
        // Export-only columns that come after the type-specific block.
        if (export) {
            list.add("CfgTime");
        }
        if (export) {
            list.add("GsmMcc");
            list.add("GsmMnc");
            list.add("GsmLac");
            list.add("GsmCi");
            list.add("GsmTa");
            list.add("BootReason");
        }
        // Source is added in both modes for these two types, always as the last column.
        if (tmodule.equals("Micro3GSat") || tmodule.equals("PicoBal")) {
            list.add("Source");
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    final void btFieldsActionPerformed() {
        FieldListTableModel model = new FieldListTableModel();

        if (node == null)
            return;
        if (node.item.attributes == null)
            node.item.attributes = new HashMap<String, String>();
        // May be null when no custom list was ever saved.
        String fields = node.item.attributes.get("ua.weeklyexport.fields");

        // Display mode (export false) supplies the preselected columns when no override is stored.
        Collection<? extends String> vFieldList = getFieldList(((ArboNodeModule) node).moduleType, false, fields);
        model.setEnabledFields(vFieldList.toArray(new String[vFieldList.size()]));

        TableColumnSelectDialog dialog = new TableColumnSelectDialog((Dialog) null);
        dialog.setModel(model);
        dialog.setVisible(true);

        // Normalised so the comparison below has a string to work with when nothing is saved or
        // changed.
        if (fields == null)
            fields = "";

        // Save rebuilds the value as a comma-joined list, e.g. enabled [SysTime, GpsSpeed] gives
        // "SysTime,GpsSpeed".
        if (dialog.save) {
            fields = "";
            for (String name : model.getEnabledFields()) {
                if (fields.length() > 0)
                    fields += ",";
                fields += name;
            }
        }

        // Checked after save, so reset wins and stores an empty string, which getFieldList treats
        // as "use the defaults".
        if (dialog.reset) {
            fields = "";
        }

        dialog.dispose();
        // The update is sent only on a change; because "" never equals null, a node with no stored
        // value gets an empty string written even when the dialog is cancelled.
        if (!fields.equals(node.item.attributes.get("ua.weeklyexport.fields"))) {
            HashMap<String, String> attr = new HashMap<String, String>();
            attr.put("ua.weeklyexport.fields", fields);
            TrackGW.Request.Service.updateItemAttributes(node.id, attr);
            node.item.attributes.putAll(attr);
            Arbo.getArbo().model.nodeChanged(node);
        }

    }

    /**
     * Builds the panel as one GridBag column of six rows: fleet counters, export, alerts,
     * forwarding, comment and the update button. The last weight of each layout array, 1.0E-4, is
     * for the filler cell after the used rows or columns.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY //
        // GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
        panel5 = new JPanel();
        label7 = new JLabel();
        lbModCount = new JLabel();
        label8 = new JLabel();
        lbLentCount = new JLabel();
        label9 = new JLabel();
        lbPhoneCount = new JLabel();
        panel1 = new JPanel();
        label1 = new JLabel();
        lbFolder = new JLabel();
        pBar = new JProgressBar();
        pnWeeklyExport = new JPanel();
        label4 = new JLabel();
        tfWeeklyExport = new JTextField();
        cbWeeklyExportType = new JComboBox();
        btFields = new JButton();
        panel2 = new JPanel();
        wd_treeexp = new JButton();
        wd_rawexp = new JButton();
        wd_rawimp = new JButton();
        pnAlerts = new JPanel();
        cbalView = new JCheckBox();
        cbalBat = new JCheckBox();
        cbalBLow = new JCheckBox();
        panel4 = new JPanel();
        cbFwdHyper = new JCheckBox();
        cbFwdEts = new JCheckBox();
        tfFwdEtsId = new JTextField();
        cbFwdJson = new JCheckBox();
        tfFwdJson = new JTextField();
        cbFwdGift = new JCheckBox();
        tfFwdGift = new JTextField();
        commentPanel = new JPanel();
        label6 = new JLabel();
        lbDBId = new MyJLabel();
        commentLbl = new JLabel();
        scrollPane1 = new JScrollPane();
        fdObserv = new JTextArea();
        panel3 = new JPanel();
        btMAJ = new JButton();

        // ======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout) getLayout()).columnWidths = new int[] { 0, 0, 0 };
        ((GridBagLayout) getLayout()).rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0 };
        ((GridBagLayout) getLayout()).columnWeights = new double[] { 0.0, 1.0, 1.0E-4 };
        ((GridBagLayout) getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4 };

        // ======== panel5 ========
        {
            // Fleet counters; the value labels show "-" until selectPanel fills them.
            panel5.setBorder(new TitledBorder(null, bundle.getString("GestionPanel.FleetPanel"), TitledBorder.LEADING, TitledBorder.TOP));
            panel5.setLayout(new GridBagLayout());
            ((GridBagLayout) panel5.getLayout()).columnWidths = new int[] { 0, 0, 0 };
            ((GridBagLayout) panel5.getLayout()).rowHeights = new int[] { 0, 0, 0, 0 };
            ((GridBagLayout) panel5.getLayout()).columnWeights = new double[] { 0.0, 0.0, 1.0E-4 };
            ((GridBagLayout) panel5.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0E-4 };

            // ---- label7 ----
            label7.setText(bundle.getString("GestionPanel.balCount"));
            panel5.add(label7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

            // ---- lbModCount ----
            lbModCount.setText("-");
            panel5.add(lbModCount, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            // ---- label8 ----
            label8.setText(bundle.getString("GestionPanel.LentCount"));
            panel5.add(label8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

            // ---- lbLentCount ----
            lbLentCount.setText("-");
            panel5.add(lbLentCount, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            // ---- label9 ----
            label9.setText(bundle.getString("GestionPanel.label9.text"));
            panel5.add(label9, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

            // ---- lbPhoneCount ----
            lbPhoneCount.setText(bundle.getString("GestionPanel.lbPhoneCount.text"));
            panel5.add(lbPhoneCount, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        add(panel5, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

        // ======== panel1 ========
        {
            // Export area: folder label on row 0, progress bar on row 1, export buttons on row 2
            // and the weekly export line on row 3.
            panel1.setBorder(new TitledBorder(null, "Export", TitledBorder.LEADING, TitledBorder.TOP));
            panel1.setLayout(new GridBagLayout());
            ((GridBagLayout) panel1.getLayout()).columnWidths = new int[] { 0, 0, 0 };
            ((GridBagLayout) panel1.getLayout()).rowHeights = new int[] { 0, 0, 0, 0, 0 };
            ((GridBagLayout) panel1.getLayout()).columnWeights = new double[] { 0.0, 0.0, 1.0E-4 };
            ((GridBagLayout) panel1.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0E-4 };

            // ---- label1 ----
            label1.setText(bundle.getString("GestionPanel.ExportArbo"));
            panel1.add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

            // ---- lbFolder ----
            lbFolder.setText("-");
            panel1.add(lbFolder, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            // ---- pBar ----
            pBar.setStringPainted(true);
            // Spans both columns; painting the string shows the percentage set by propertyChange.
            panel1.add(pBar, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            // ======== pnWeeklyExport ========
            {
                // The second column has a minimum width of 145 and the only growing weight, so the
                // destination field takes spare width.
                pnWeeklyExport.setLayout(new GridBagLayout());
                ((GridBagLayout) pnWeeklyExport.getLayout()).columnWidths = new int[] { 0, 145, 0, 0, 0 };
                ((GridBagLayout) pnWeeklyExport.getLayout()).rowHeights = new int[] { 0, 0 };
                ((GridBagLayout) pnWeeklyExport.getLayout()).columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0, 1.0E-4 };
                ((GridBagLayout) pnWeeklyExport.getLayout()).rowWeights = new double[] { 0.0, 1.0E-4 };

                // ---- label4 ----
                label4.setText(bundle.getString("GestionPanel.label4.text"));
                pnWeeklyExport.add(label4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                pnWeeklyExport.add(tfWeeklyExport, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                pnWeeklyExport.add(cbWeeklyExportType, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

                // ---- btFields ----
                btFields.setText(bundle.getString("GestionPanel.btFields.text"));
                // The icon is loaded from the classpath resource path given here.
                btFields.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/smledit.png")));
                btFields.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        btFieldsActionPerformed();
                    }
                });
                pnWeeklyExport.add(btFields, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            }
            panel1.add(pnWeeklyExport, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // ======== panel2 ========
            {
                panel2.setLayout(new FlowLayout(FlowLayout.LEFT));

                // ---- wd_treeexp ----
                wd_treeexp.setText("CSV Export");
                // Each button forwards to its handler method; only the tree export and update
                // buttons pass the event on.
                wd_treeexp.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        wd_treeexpActionPerformed(e);
                    }
                });
                panel2.add(wd_treeexp);

                // ---- wd_rawexp ----
                wd_rawexp.setText(bundle.getString("GestionPanel.wd_rawexp.text"));
                wd_rawexp.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        wd_rawexpActionPerformed();
                    }
                });
                panel2.add(wd_rawexp);

                // ---- wd_rawimp ----
                wd_rawimp.setText(bundle.getString("GestionPanel.wd_rawimp.text"));
                wd_rawimp.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        wd_rawimpActionPerformed();
                    }
                });
                panel2.add(wd_rawimp);
            }
            panel1.add(panel2, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
        }
        add(panel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

        // ======== pnAlerts ========
        {
            // Alert checkboxes whose states form the aa.adminAlerts bit mask; shown only for
            // modules that pass the "Aa" check.
            pnAlerts.setBorder(new TitledBorder(null, bundle.getString("GestionPanel.pnAlerts.border"), TitledBorder.LEADING, TitledBorder.TOP));
            pnAlerts.setLayout(new GridBagLayout());
            ((GridBagLayout) pnAlerts.getLayout()).columnWidths = new int[] { 0, 0 };
            ((GridBagLayout) pnAlerts.getLayout()).rowHeights = new int[] { 0, 0, 0, 0 };
            ((GridBagLayout) pnAlerts.getLayout()).columnWeights = new double[] { 0.0, 1.0E-4 };
            ((GridBagLayout) pnAlerts.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0E-4 };

            // ---- cbalView ----
            cbalView.setText(bundle.getString("GestionPanel.cbalView.text"));
            pnAlerts.add(cbalView, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            // ---- cbalBat ----
            cbalBat.setText(bundle.getString("GestionPanel.cbalBat.text"));
            pnAlerts.add(cbalBat, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            // ---- cbalBLow ----
            cbalBLow.setText(bundle.getString("GestionPanel.cbalBLow.text"));
            pnAlerts.add(cbalBLow, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        add(pnAlerts, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

        // ======== panel4 ========
        {
            // Forwarding options; each checkbox except the first has its text field in the second
            // column.
            panel4.setBorder(new TitledBorder(null, bundle.getString("GestionPanel.ForwardingPanel"), TitledBorder.LEADING, TitledBorder.TOP));
            panel4.setLayout(new GridBagLayout());
            ((GridBagLayout) panel4.getLayout()).columnWidths = new int[] { 0, 0, 0 };
            ((GridBagLayout) panel4.getLayout()).rowHeights = new int[] { 0, 0, 0, 0, 0 };
            ((GridBagLayout) panel4.getLayout()).columnWeights = new double[] { 0.0, 1.0, 1.0E-4 };
            ((GridBagLayout) panel4.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0E-4 };

            // ---- cbFwdHyper ----
            cbFwdHyper.setText("Relai hyperviseur");
            // Spans both columns because the hypervisor relay has no text field.
            panel4.add(cbFwdHyper, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            // ---- cbFwdEts ----
            cbFwdEts.setText("Relai ETS : Identifiant");
            panel4.add(cbFwdEts, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
            panel4.add(tfFwdEtsId, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            // ---- cbFwdJson ----
            cbFwdJson.setText("Relai JSON/POST : Serveur");
            panel4.add(cbFwdJson, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
            panel4.add(tfFwdJson, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            // ---- cbFwdGift ----
            cbFwdGift.setText("Relai GIFT : Serveur");
            panel4.add(cbFwdGift, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
            panel4.add(tfFwdGift, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        add(panel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

        // ======== commentPanel ========
        {
            // Item id and free-text comment; the comment label is rewritten with the item name on
            // selection.
            commentPanel.setBorder(new TitledBorder(null, bundle.getString("GestionPanel.GenericPanel"), TitledBorder.LEADING, TitledBorder.TOP));
            commentPanel.setLayout(new GridBagLayout());
            ((GridBagLayout) commentPanel.getLayout()).columnWidths = new int[] { 0, 0, 0 };
            ((GridBagLayout) commentPanel.getLayout()).rowHeights = new int[] { 0, 0, 0, 0 };
            ((GridBagLayout) commentPanel.getLayout()).columnWeights = new double[] { 1.0, 1.0, 1.0E-4 };
            ((GridBagLayout) commentPanel.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0E-4 };

            // ---- label6 ----
            label6.setText("DBID:");
            commentPanel.add(label6, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

            // ---- lbDBId ----
            lbDBId.setText("-");
            commentPanel.add(lbDBId, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // ---- commentLbl ----
            commentLbl.setText(bundle.getString("GestionPanel.Comment"));
            commentLbl.setHorizontalAlignment(SwingConstants.LEFT);
            commentPanel.add(commentLbl, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

            // ======== scrollPane1 ========
            {

                // ---- fdObserv ----
                fdObserv.setRows(5);
                fdObserv.setLineWrap(true);
                scrollPane1.setViewportView(fdObserv);
            }
            commentPanel.add(scrollPane1, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        add(commentPanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

        // ======== panel3 ========
        {
            // Equal weights on columns 0 and 2 keep the button in column 1 centred.
            panel3.setLayout(new GridBagLayout());
            ((GridBagLayout) panel3.getLayout()).columnWidths = new int[] { 0, 0, 0, 0 };
            ((GridBagLayout) panel3.getLayout()).rowHeights = new int[] { 0, 0 };
            ((GridBagLayout) panel3.getLayout()).columnWeights = new double[] { 1.0, 0.0, 1.0, 1.0E-4 };
            ((GridBagLayout) panel3.getLayout()).rowWeights = new double[] { 0.0, 1.0E-4 };

            // ---- btMAJ ----
            btMAJ.setText(bundle.getString("GestionPanel.btMAJ.text"));
            btMAJ.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btMAJActionPerformed(e);
                }
            });
            panel3.add(btMAJ, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        }
        add(panel3, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        // JFormDesigner - End of component initialization //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
    private JPanel panel5;
    private JLabel label7;
    /**
     * Shows the TModule count minus the TSmartphone count.
     */
    private JLabel lbModCount;
    private JLabel label8;
    private JLabel lbLentCount;
    private JLabel label9;
    private JLabel lbPhoneCount;
    private JPanel panel1;
    private JLabel label1;
    private JLabel lbFolder;
    /**
     * Progress bar shared by the export and import tasks.
     */
    private JProgressBar pBar;
    private JPanel pnWeeklyExport;
    private JLabel label4;
    /**
     * Destination stored under ua.weeklyexport.dest.
     */
    private JTextField tfWeeklyExport;
    private JComboBox cbWeeklyExportType;
    private JButton btFields;
    private JPanel panel2;
    private JButton wd_treeexp;
    private JButton wd_rawexp;
    private JButton wd_rawimp;
    private JPanel pnAlerts;
    private JCheckBox cbalView;
    private JCheckBox cbalBat;
    private JCheckBox cbalBLow;
    private JPanel panel4;
    private JCheckBox cbFwdHyper;
    private JCheckBox cbFwdEts;
    private JTextField tfFwdEtsId;
    private JCheckBox cbFwdJson;
    private JTextField tfFwdJson;
    private JCheckBox cbFwdGift;
    private JTextField tfFwdGift;
    private JPanel commentPanel;
    private JLabel label6;
    /**
     * Shows the selected node's id.
     */
    private MyJLabel lbDBId;
    private JLabel commentLbl;
    private JScrollPane scrollPane1;
    /**
     * Comment text stored under ua.comments.
     */
    private JTextArea fdObserv;
    private JPanel panel3;
    private JButton btMAJ;
    // JFormDesigner - End of variables declaration //GEN-END:variables

    @Override
    public Icon getIcon() {
        return ImageLoader.createImageIcon("Balise.png");
    }

    @Override
    public String getTitle() {
        return bundle.getString("GestionPanel.title");
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public double getViewRatio() {
        return 0;
    }

    public boolean isTableBased() {
        return false;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * Tree check events are ignored; the panel reacts only to selection through selectNode.
     */
    public void checkNode(ArboNode node) {
    }

    public void uncheckNode(ArboNode node) {
    }

    /**
     * Loads the chosen node into the panel: a null node or one without id disables the comment
     * area and clears folder and finfo, so updates return early and exports use the root.
     * Otherwise finfo is rebuilt from the item's attributes and every widget is set from it, with
     * module-only widgets hidden for other items.
     */
    @Override
    public void selectNode(ArboNode node) {
        this.node = node;
        if (this.node == null || this.node.id == null) {
            fdObserv.setEnabled(false);
            cbFwdHyper.setVisible(false);
            pnAlerts.setVisible(false);
            lbFolder.setText("-");
            folder = null;
            finfo = null;
            return;
        }

        lbDBId.setText(this.node.id);

        // A group roots exports itself; any other item uses its parent node's item.
        if (this.node.item instanceof TGroup) {
            folder = (TGroup) this.node.item;
        } else {
            folder = ((ArboNode) this.node.getParent()).item;
        }
        lbFolder.setText(folder.name);

        try {
            // A fresh dictionary per selection, so values edited for an earlier node are not
            // carried over.
            finfo = new ConfigDictionnary();
            Map<String, String> attrmap = this.node.item.attributes;
            if (attrmap != null) {
                finfo.putAll(attrmap);
            }

            // Visibility depends on the item being a module; the JSON relay also needs
            // TrackGW.check("As") and the alert panel TrackGW.check("Aa").
            cbFwdHyper.setVisible(this.node.item instanceof TModule);
            cbFwdEts.setVisible(this.node.item instanceof TModule);
            tfFwdEtsId.setVisible(this.node.item instanceof TModule);
            cbFwdJson.setVisible(this.node.item instanceof TModule && TrackGW.check("As"));
            tfFwdJson.setVisible(this.node.item instanceof TModule && TrackGW.check("As"));
            cbFwdGift.setVisible(this.node.item instanceof TModule);
            tfFwdGift.setVisible(this.node.item instanceof TModule);
            pnAlerts.setVisible(this.node.item instanceof TModule && TrackGW.check("Aa"));

            // Missing or unparsable values give 0, which clears all three boxes; a stored "5"
            // ticks the first and third.
            int adminAlerts = Utilities.parseInt(this.node.item.attributes.get("aa.adminAlerts"), 0);
            cbalView.setSelected((adminAlerts & 0x0001) > 0);
            cbalBat.setSelected((adminAlerts & 0x0002) > 0);
            cbalBLow.setSelected((adminAlerts & 0x0004) > 0);

            // hypervisor forwarding
            cbFwdHyper.setSelected(finfo.getInteger("aa.tags.fwdHyperviseur", 0) > 0);

            // ets forwarding
            cbFwdEts.setSelected(finfo.getInteger("aa.tags.fwdEts", 0) > 0);
            tfFwdEtsId.setText(finfo.getString("aa.fwdEts.id"));

            // json forwarding
            cbFwdJson.setSelected(finfo.getInteger("sa.tags.fwdJson", 0) > 0);
            tfFwdJson.setText(finfo.getString("sa.fwdJson.server"));

            // gift forwarding
            cbFwdGift.setSelected(finfo.getInteger("aa.tags.fwdGift", 0) > 0);
            tfFwdGift.setText(finfo.getString("aa.fwdGift.server"));

            // The weekly export line is shown only for modules, like the relay widgets.
            pnWeeklyExport.setVisible(this.node.item instanceof TModule);
            tfWeeklyExport.setText(finfo.getString("ua.weeklyexport.dest"));
            // The stored type string selects the matching combo entry.
            cbWeeklyExportType.setSelectedItem(finfo.getString("ua.weeklyexport.type"));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // The label quotes the selected item's name.
        commentLbl.setText(bundle.getString("GestionPanel.Comment") + " \"" + this.node.item.name + " \"");
        this.fdObserv.setEnabled(true);
        this.fdObserv.setText(finfo.getString("ua.comments"));
    }

    public void updateNode(ArboNode node) {
    }

    public void overrideTableFields(Vector<String> fields, Vector<ModuleInfo> modules, boolean autoFields, boolean update) {
    }

    public void tableSelect(ModuleInfo smod, RowInfo srow) {
    };

    /**
     * When this panel becomes the active one, refreshes the counters from the service for the
     * user's parent item. With 12 modules and 3 smartphones the module label shows 9 and the phone
     * label 3.
     */
    @Override
    public void selectPanel(PanelModule module) {
        if (module == this) {
            // update counters
            int count = TrackGW.Request.Service.countItems(TrackGW.Request.User.parentId, new TModule());
            int pcount = TrackGW.Request.Service.countItems(TrackGW.Request.User.parentId, new TSmartphone());
            lbModCount.setText(Integer.toString(count - pcount));
            lbPhoneCount.setText(Integer.toString(pcount));

            // Placeholder items are shown in the lent counter.
            int pch = TrackGW.Request.Service.countItems(TrackGW.Request.User.parentId, new TPlaceholder());
            lbLentCount.setText(Integer.toString(pch));

        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A finished export sets the bar to 100 and shows an alert; imports end without one.
        if (task instanceof ExportTask && ((ExportTask) task).done) {
            pBar.setValue(100);
            TrackGW.Action.Alert("Asset Tracker", "Export termine");
        }
        // The bar stays in spinning mode until the first progress above zero arrives.
        if (task.getProgress() > 0) {
            pBar.setIndeterminate(false);
        }
        // Reflects the current task's progress on every event, state changes included.
        pBar.setValue(task.getProgress());
    }

    // Holder whose field carries the generic list type used to deserialize imported items
    private class Gen {
        /**
         * Read by name through getField, so it must stay public and keep this name and its generic
         * type.
         */
        public List<TItem> items;
    }

    /**
     * Background import of deserialized items, reporting progress through setProgress. Each module
     * is matched by serial number: no match creates it under the request root, exactly one match
     * reuses it, more than one is skipped. The module's attributes are then sent to the matched or
     * created item; items that are not modules are only counted.
     */
    static class ImportTask extends SwingWorker<Boolean, String> {
        private List<TItem> items;

        public ImportTask(List<TItem> items) {
            super();
            this.items = items;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            // With an empty list the loop body never runs, so count is never used as a divisor and
            // progress jumps to 100.
            int count = items.size();
            int i = 0;
            for (TItem item : items) {
                // Progress before each item: with 4 items it reports 0, 25, 50 and 75, then 100
                // after the loop.
                setProgress(i * 100 / count);
                if (item instanceof TModule) {
                    TModule module = (TModule) item;
                    List<TItem> equips = TrackGW.Request.Service.findItemsCriteria("sn", module.sn);
                    TModule dbmod = null;
                    if (equips.isEmpty()) {
                        // create the module
                        try {
                            // Ancestors and the SIM id are cleared and the parent set to the root
                            // id, so the new module is created directly under the root.
                            module.ancestors = null;
                            module.parentId = TrackGW.Request.Root.id;
                            module.simId = null;
                            dbmod = (TModule) TrackGW.Request.Service.newItem(module);
                        } catch (TrackServiceException e) {
                            e.printStackTrace();
                        }
                    } else if (equips.size() == 1) {
                        dbmod = (TModule) equips.get(0);
                    }
                    if (dbmod != null) {
                        // update attributes
                        TrackGW.Request.Service.updateItemAttributes(dbmod.id, module.attributes);
                    }

                }
                i++;
            }
            setProgress(100);
            return true;
        };

        @Override
        public void done() {
            try {
                get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

}
