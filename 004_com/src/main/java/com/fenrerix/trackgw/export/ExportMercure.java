/*
 * Specializes the CSV export with a fixed column list, GMT dates, no BOM or separator line, and
 * zero speed on the rows the parent treats as stops.
 */
package com.fenrerix.trackgw.export;

import com.fenrerix.common.ImageLoader;

import java.util.List;

import javax.swing.Icon;

public class ExportMercure extends ExportTableCsv {
	
	private static String[] fieldNames= {
		"Module.Name",
		"SysTime",
		"SysAction",
		"GpsLatitude",
		"GpsLongitude",
		"GpsSpeed",
		"GpsHeading",
		"GpsUs",
		"DistanceKm",
		"GsmMcc",
		"GsmMnc",
		"GsmLac",
		"GsmCi",
		"GsmNetwork",
		"StreetAddress",
		"Addr.Number",
		"Addr.Street",
		"Addr.Suburb",
		"Addr.Zipcode",
		"Addr.City",
		"Addr.Region",
		"Addr.Country",
		"StopMove.Event.StopDuration",
		"GpsRadius",
		"GsmLatitude",
		"GsmLongitude",
		"GsmRadius"
	};	

	@Override
	public void filterFields(List<String> fields) {
		// Replaces the caller's list contents with fieldNames; setSephdr only has an effect if
		// this runs before the parent's initialize, which reads it.
		fields.clear();
		for(String field: fieldNames) {
			fields.add(field);
		}
		useGMT();
		setSephdr(false);
		setNullifyStopSpeed(true);
	}

	@Override
	public String getName() { return bundle.getString("Export.Mercure.Title"); }

	@Override
	public Icon getIcon() {	return ImageLoader.createImageIcon("mercure20.png"); }
	
	@Override
	public boolean canChooseColumns() {	return false; }

}
