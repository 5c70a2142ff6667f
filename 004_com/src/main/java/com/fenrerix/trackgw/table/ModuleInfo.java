package com.fenrerix.trackgw.table;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.neotrack.dto.ActivityInfo;
import com.fenrerix.neotrack.dto.TSmartphone;
import com.fenrerix.trackgw.ModuleMarkerRenderer.ModuleMarkerInfo;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeModule;

import java.awt.Color;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

/**
 * ProGuard keeps this class and its public and protected members under their own names.
 */
@Keep
@KeepPublicProtectedClassMembers
/**
 * Module and some extra information associated to a module.
 */
public class ModuleInfo implements Cloneable {
    public String mid;
    public ArboNode node;
    public String name;
    public ConfigDictionnary meta;
    public ConfigDictionnary config;
    public ConfigDictionnary state;
    public String maxst;
    public String minst;
    public String km;
    public int nbPoint;
    public double lat;
    public double lon;
    public String type;

    /**
     * Returns a duplicate of this ModuleInfo.
     * 
     * @return copy of the current value
     */
    public ModuleInfo getCopy() {
        // Object.clone is shallow, so the copy shares node and the meta, config and state
        // dictionaries with this instance. Because the class implements Cloneable, the catch
        // branch cannot be reached.
        try {
            return (ModuleInfo) this.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Initialize this ModuleInfo by doing an activity request for the specified module ID.
     *
     * @param id Module id
     */
    public ModuleInfo(String id) {
        this(null, id);
    }

    /**
     * Initialize this ModuleInfo using specified node for module ID with an activity request made on this module ID.
     *
     * @param node ArboNode for the module
     * @param moduleId Module id
     */
    public ModuleInfo(ArboNode node, String moduleId) {
        this(node, moduleId, null);
    }

    /**
     * Initialize this ModuleInfo with the activity from which module ID is extracted.
     * Use specified activity for initial state
     * @param activity Last know activity to get initial data for this ModuleInfo
     */
    public ModuleInfo(ActivityInfo activity) {
        this(null, activity.module.id, activity);
    }

    /**
     * Initialize this ModuleInfo using specified node for module ID and initial state.
     *
     * @param node ArboNode for the module
     * @param moduleId Module id
     * @param activity Activity to get initial data
     */
    public ModuleInfo(ArboNode node, String moduleId, ActivityInfo activity) {
        // When no moduleId is given, node must be non-null to supply one.
        if (moduleId == null) {
            moduleId = node.id;
        }
        meta = new ConfigDictionnary();
        config = new ConfigDictionnary();
        state = new ConfigDictionnary();

        // The activity comes from the argument first, then the node's cached activity, then a
        // service request.
        if (activity == null) {
            activity = (node instanceof ArboNodeModule) ? ((ArboNodeModule) node).activity
                    : TrackGW.Request.Service.getModuleActivity(moduleId);
        }

        if (activity.attributes != null) {
            meta.putAll(activity.attributes);
        }
        if (activity.config != null && activity.config.content != null) {
            config.putAll(activity.config.content);
        }
        // lastFrame data fills state first, so the LastKnown keys below are added on top of it.
        if (activity.lastFrame != null) {
            state.putAll(activity.lastFrame.data);
        }
        // Only a valid frame sets lat and lon. Otherwise both stay 0.0.
        if (activity.validFrame != null) {
            state.put("LastKnown.Latitude", activity.validFrame.data.get("GpsLatitude"));
            state.put("LastKnown.Longitude", activity.validFrame.data.get("GpsLongitude"));
            lat = state.getDouble("LastKnown.Latitude");
            lon = state.getDouble("LastKnown.Longitude");
        }

        mid = moduleId;
        name = activity.module.name;
        nbPoint = activity.frameCount;
        // The node is looked up with lookupById using 1, then 7 if the first lookup finds nothing.
        // It can still end up null.
        if (node == null) {
            node = ((ArboNode) Arbo.getArbo().model.getRoot()).lookupById(1, moduleId);
            if (node == null) {
                node = ((ArboNode) Arbo.getArbo().model.getRoot()).lookupById(7, moduleId);
            }
        }
        this.node = node;

        // Smartphones use uid as their serial, or "-" when it is missing. Other modules fall back
        // to a fixed placeholder string.
        if (activity.module instanceof TSmartphone) {
            TSmartphone sip = (TSmartphone) activity.module;
            meta.setString("Module.SN", sip.uid != null ? sip.uid : "-");
        } else {
            meta.setString("Module.SN", activity.module.sn != null ? activity.module.sn : "0000000000000000");
        }

        // Detect module type
        if (this.node instanceof ArboNodeModule) {
            type = ((ArboNodeModule) this.node).moduleType;
        }

        // Type precedence: the node's moduleType, then the sa.info.type attribute, then SmartPhone
        // or SimCard for smartphones, and Balise for everything else.
        if (type == null) {
            type = activity.attributes != null ? activity.attributes.get("sa.info.type") : null;
            if (type == null) {
                if (activity.module instanceof TSmartphone) {
                    // for Smartphone, default type as Smartphone
                    type = "SmartPhone";

                    // For SimCard type, that is Smartphone on Iridium Network,
                    // use SN to detect
                    TSmartphone sphone = (TSmartphone) activity.module;
                    if (sphone.uid != null && sphone.uid.startsWith("imsi:")) {
                        type = "SimCard";
                    }
                } else {
                    type = "Balise";
                }

            }
        }
        meta.setString("Module.Name", activity.module.name != null ? activity.module.name : "");
        meta.setString("Group.Name", activity.group.name);

        if (activity.module.currentConfigurationId != null) {
            meta.setString("Module.Curconf", activity.module.currentConfigurationId);
        }

        if (activity.module.pendingConfigurationId != null) {
            meta.setString("Module.Newconf", activity.module.pendingConfigurationId);
        }
    }

    /**
     * Returns module name or serial number if name is empty or null (serial number is between <>).
     *
     * @return name or serial number
     */
    public String getNameOrSN() {
        // Example: an empty name with serial 1234 gives "<1234>".
        String n = this.meta.getString("Module.Name");
        if (n == null || n.length() == 0) {
            n = "<" + this.meta.getString("Module.SN") + ">";
        }
        return n;
    }

    /**
     * Generate marker informations for this module.
     *
     * @return Object containing marker informations
     */
    public ModuleMarkerInfo getModuleMarkerInfo() {
        ModuleMarkerInfo i = new ModuleMarkerInfo();
        i.label = getNameOrSN();
        i.speed = this.state.getInteger("GpsSpeed", 0);
        // An ArboNodeModule node supplies the type here; any other node falls back to this.type.
        i.type = (this.node instanceof ArboNodeModule) ? ((ArboNodeModule) this.node).moduleType : this.type;
        i.iconType = (this.node != null) ? ModuleType.getIconTypeForItem(this.node.item) : i.type;
        // Missing values default to a speed of 0 and an action of -1.
        i.action = this.state.getInteger("SysAction", -1);

        // Modifying map icon color only for Iridium Extreme products
        if (ModuleType.isIridiumExtreme(i.type)) {
            int ccnumber = this.state.getInteger("IridiumExtreme.CCMode", 0);

            // The config entry CC.<mode> is a '|'-separated list. Its fifth field, at index 4, is
            // decoded as a colour only when there are at least 7 fields.
            String d = this.config.getString("CC." + ccnumber);
            if (d != null) {
                String de[] = d.split("\\|");
                if (de.length >= 7) {
                    try {
                        // A colour that fails to parse leaves col at its initial value.
                        i.col = Color.decode(de[4]);
                    } catch (Exception e) {
                    }
                }
            }

        }
        return i;
    }
}
