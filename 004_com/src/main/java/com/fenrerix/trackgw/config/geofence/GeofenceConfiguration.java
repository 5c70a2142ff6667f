/*
 * Links a Geofence to its icon, display name and GeoFormData. The enabled state is stored in the
 * form data, so the table's three columns all share one flag.
 */
package com.fenrerix.trackgw.config.geofence;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.trackgw.Geofence;
import com.fenrerix.trackgw.arbo.GeoIcon;

import java.util.ResourceBundle;

import javax.swing.Icon;

public class GeofenceConfiguration {
	public Geofence geofence;
	public Icon geoicon;
	public GeoFormData formdata;
	private String name;
	private ResourceBundle bundle;
	
	public GeofenceConfiguration(Geofence geofence, String name, GeoFormData formdata, boolean enable) {
		this.bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		// A null geofence stands for the world entry: it gets a globe icon, and a null name falls
		// back to the bundle's "GeoForm.World" text.
		if (geofence != null) {
			this.geofence = geofence;
			geoicon = geofence.getIcon();
			((GeoIcon)geoicon).setIconSize(40, 40);
			formdata.shape = this.geofence.getType(); 
		} else {
			geoicon = ImageLoader.createImageIcon("globe40.png");
		}
		this.name = name;
		this.formdata = formdata;
		// The constructor's enable argument replaces any enable value the form data already had.
		this.formdata.enable = enable;
	}

	public String getName() {
		if (name == null) return bundle.getString("GeoForm.World");
		else return name;
	}
	
	public void toggleEnable() {
		this.setEnabled(!formdata.enable);
	}
	
	public void setEnabled(boolean enable) {
		formdata.enable = enable;
	}
	
	public boolean isEnabled() { return formdata.enable; }
	
	public boolean isCircle() {
		// Shape type of a circular geofence
		if (this.geofence.getType() == 67) return true;
		return false;
	}
}
