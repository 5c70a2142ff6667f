/*
 * Holds the settings of one geofence row as public fields, which the geofence form reads and
 * overwrites. The full constructor loads them from a ConfigDictionnary, and extractConfig later
 * writes them back. When id is 0 the row is the world entry, so both directions use the global
 * keys; otherwise they use the per-geofence "Geo.*.id" keys. The module type and the jre value
 * decide which keys are written, and some keys are also gated on which keys are read. Values that
 * are stored in a different form are converted on the way in and converted back on the way out.
 */
package com.fenrerix.trackgw.config.geofence;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.trackgw.ModuleType;

public class GeoFormData {

	/**
	 * Only jre and moduleType are set here; every other field keeps its Java default (false, 0 or
	 * null), including isWorld.
	 */
	public GeoFormData(int jre, String moduleType){
		this.jre = jre;
		this.moduleType = moduleType;
	}
		
	public GeoFormData(ConfigDictionnary cfg, int id, int jre, String moduleType){
		this.jre = jre;
		this.moduleType = moduleType;
		
		// isWorld decides, for most settings below and in extractConfig, between a global key and
		// a per-geofence key.
		isWorld = (id == 0);
		discFreq = cfg.getInteger("Geo."+id+".RpFreq", 0);
		// The stored value is shifted down by 2 and clamped at 0, and extractConfig adds the 2
		// back: a stored 5 gives 3 and is written back as 5, while a stored 1 gives 0 and is
		// written back as 2.
		if (discFreq < 2) discFreq = 0;
		else discFreq-=2;
		
		nolora = (cfg.getInteger("Geo.NoLora."+id, 0) != 0);
		hibernate = (cfg.getInteger("Geo.Hibernate."+id, 0) != 0);
		
		fixPeriod = cfg.getInteger((isWorld) ? "FixPeriod" : "Geo.TrackPeriod."+id, 30);
		// The delay is kept in units of 60 by integer division: a stored 300 gives 5 and is
		// written back as 300, while a stored 90 gives 1 and comes back as 60.
		activationDelay = cfg.getInteger((isWorld) ? "GsmActivationDelay" : "Geo.GsmActivationDelay."+id, 0)/60;
		speedThr = cfg.getInteger((isWorld) ? "GsmActivationSpeed" : "Geo.GsmActivationSpeed."+id, 0);
		speedThr2 = cfg.getInteger((isWorld) ? "GsmDeactivationSpeed" : "Geo.GsmDeactivationSpeed."+id, 0);
		
		gsmType = cfg.getInteger((isWorld) ? "GsmActivationType" : "Geo.GsmActivationType."+id, 0);			
		tssel = cfg.getInteger((isWorld) ? "GsmDisable" : "Geo.GsmDisable."+id) != 0;
		// Bits 0x01, 0x02, 0x04 and 0x10 of the same flag word feed four booleans; for example
		// 0x15 sets entryalsel, mvtalsel and extdevsel.
		entryalsel = (cfg.getInteger((isWorld) ? "AlertFlags" : "Geo.AlertFlags."+id) & 0x01) != 0;
		exitalsel = (cfg.getInteger((isWorld) ? "AlertFlags" : "Geo.AlertFlags."+id) & 0x02) != 0;
		mvtalsel = (cfg.getInteger((isWorld) ? "AlertFlags" : "Geo.AlertFlags."+id) & 0x04) != 0;
		extdevsel = (cfg.getInteger((isWorld) ? "AlertFlags" : "Geo.AlertFlags."+id) & 0x10) != 0;
		ignorePeri = cfg.getInteger("Geo.IgnorePeriscope."+id) != 0;

		if (ModuleType.isMicro3GSat(moduleType)) {
			iridiumMode = cfg.getInteger("Iridium."+id+".Mode", 2);
			iridiumPeriod = cfg.getInteger("Iridium."+id+".Period", 300); 
		}		
	}
	
	public void extractConfig(ConfigDictionnary cfg, int id, boolean advanced){
		boolean isLite;			
		// Outside advanced mode these fields are reset on this object before writing, so the
		// form's values for them are lost.
		if (!advanced) {
			this.nolora = false;
			this.extdevsel = false;
			this.gsmType = 0;
			this.ignorePeri = false;
			this.tssel = false;
			this.hibernate = false;
		}
			
		// Lite modules skip GsmDisable, FixPeriod and the whole activation and speed block.
		isLite = ModuleType.isPicobal(moduleType) || ModuleType.isStickFox(moduleType);

		if (!isLite) {
			cfg.setNZInteger((isWorld) ? "GsmDisable" : "Geo.GsmDisable."+id, (tssel) ? 1 : 0);
			cfg.setInteger((isWorld) ? "FixPeriod" : "Geo.TrackPeriod."+id, fixPeriod);					
		}
		
		// The mask is rebuilt from the four booleans, so other bits are not written back: a stored
		// 0x1F is saved as 0x17.
		int alerts=0;
		if (entryalsel) alerts = 1;
		if (exitalsel) alerts |= 2;
		if (mvtalsel) alerts |= 4;
		if (extdevsel) alerts |= 16;
		cfg.setNZInteger((isWorld) ? "AlertFlags" : "Geo.AlertFlags."+id, alerts);
		
			if (!isLite) {
			cfg.setNZInteger((isWorld) ? "GsmActivationType" : "Geo.GsmActivationType."+id, gsmType);
			// A delay of 0 leaves the existing key untouched instead of writing 0.
			if (activationDelay != 0)
				cfg.setLong((isWorld) ? "GsmActivationDelay" : "Geo.GsmActivationDelay."+ id, activationDelay*60L);

			if (jre >= 330) cfg.setNZInteger("Geo.IgnorePeriscope."+id, (ignorePeri)?1:0);
			if (jre >= 330) cfg.setNZInteger("Geo.Hibernate."+id, (hibernate)?1:0);
			if (jre >= 358) cfg.setLong((isWorld) ? "GsmActivationSpeed" : "Geo.GsmActivationSpeed."+id, speedThr);
			if (jre >= 385) {
				if (speedThr > 0) {
					// When an activation speed is set, the second threshold is forced into the
					// range 1 to speedThr: 0 becomes 1, and with speedThr 50 a value of 80 becomes
					// 50.
					if (speedThr2 <= 0) speedThr2 = 1;
					if (speedThr2 > speedThr) speedThr2 = speedThr;
				}
				cfg.setLong((isWorld) ? "GsmDeactivationSpeed" : "Geo.GsmDeactivationSpeed."+id, speedThr2);
			}
		}


		if (ModuleType.isMicro3GSat(moduleType)) {
			cfg.setNZInteger("Iridium."+id+".Mode", iridiumMode);
			cfg.setInteger("Iridium."+id+".Period", iridiumPeriod);
		}

		// Only this module type writes RpFreq back, undoing the shift applied by the constructor.
		if (ModuleType.isIridiumExtreme(moduleType))
			cfg.setInteger("Geo."+id+".RpFreq", discFreq+2);

		if ("GeoV5".equals(moduleType)) {
			cfg.setNZInteger("Geo.NoLora."+id, (nolora)?1:0);
		}
	}
	
	// Publics accessors for default values	
	public boolean tssel;
	public boolean entryalsel;
	public boolean exitalsel;
	public boolean mvtalsel;
	public boolean extdevsel;
	public boolean isWorld;	
	public boolean enable;
	public boolean ignorePeri;
	public int fixPeriod;
	public int activationDelay;
	public int gsmType;
	public int jre;
	public int iridiumMode, iridiumPeriod;
	public String moduleType;
	public boolean hibernate;
	public int discFreq;
	public int speedThr;
	public int shape;
	public boolean nolora;
	public int speedThr2;
}
