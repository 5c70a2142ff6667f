/*
 * Writes the table's located rows as a KML document. initialize opens the file and the outer and
 * Positions folders. Each output call appends one placemark per located row and collects track
 * coordinates in kmlPoints. finish closes Positions, adds the track when the table is not
 * filtered, writes the zone polygons from the module config and closes the writer. Calls must come
 * in that order, because kmlPoints is filled only by output and read only by finish.
 */
package com.fenrerix.trackgw.export;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.trackgw.Geofence;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.ModuleTable;
import com.fenrerix.trackgw.table.RowInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.Icon;

public class ExportKml extends ExportEngine {
	
	private FileWriter fos;
	private ModuleTable moduleTable;
	/**
	 * Accumulates LineString elements across output calls, one for each chunk that had a located
	 * row; finish wraps them all in a single MultiGeometry.
	 */
	private String kmlPoints= "";
	/**
	 * Color bodies; each writer prepends a two-digit alpha, "7f" or "ff", to form a KML color
	 * value.
	 */
	private String colors[] = { "4040ff", "ff4040", "2080ff", "40ffff", "ffffff", "ff40ff", "ffff40",  "808080" };
	private SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
	
	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eFormat) {
		try {
			fos = new FileWriter(destfile);
			moduleTable= (ModuleTable)modtable;
			fos.append("<kml xmlns='http://www.opengis.net/kml/2.2'><Folder><name></name><Folder><name>Positions</name>");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public int output(int maxRowsPage) {
		try {
			writeKmlPoints(maxRowsPage);
			return maxRowsPage;
		} catch (IOException e) {
			e.printStackTrace();
		}			
		return 0;
	}
	
	@Override
	public boolean finish() {
		// The writer is closed whether or not the last writes succeed.
		try (FileWriter writer = fos) {
			fos.append("</Folder>");
			// The track is written only for an unfiltered table, although output collects
			// kmlPoints either way.
			if(!moduleTable.isFiltered()) {
				fos.append(
					"<Placemark><name>Trajet</name><visibility>1</visibility><open>0</open><Style>" +
					"<LineStyle><color>7f"+colors[0]+"</color><width>8</width></LineStyle>" +
					"</Style><MultiGeometry>");
				fos.append(kmlPoints);
				fos.append("</MultiGeometry></Placemark>");
			}
			fos.append("<Folder><name>Zones</name>");
			writeKmlShapes();
			fos.append("</Folder></Folder></kml>");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void writeKmlShapes() {
		ModuleInfo mdesc=moduleTable.getModel().getModuleInfo(1);
		int zmax= mdesc.config.getInteger("Geo.Count");
		int k=0;
		String color= colors[k % colors.length];
		// Walks zone indexes from Geo.Count down to 1, so zones appear in reverse index order; a
		// count of zero or less writes no zones.
		for(; zmax > 0; zmax--) {
			String zname= mdesc.config.getString("Geo.Def."+zmax);
			// An empty Geo.Def entry skips that index; otherwise the entry names another config
			// key whose value builds the Geofence.
			if(zname.length() > 0) {
				Geofence geo= new Geofence(mdesc.config.getString(zname));					
				try {
					fos.append("<Placemark>"
						+"\n<name>"+xmlEscape(mdesc.config.getString("Geo.Name."+zmax))+"</name>"
								+"\n<visibility>1</visibility>"
								+"\n<Style>"
								+"\n<LineStyle><color>ff"+color+"</color><width>4</width></LineStyle>"
								+"\n<PolyStyle><color>7f00ff00</color></PolyStyle>"
								+"\n</Style>"
								+"\n<MultiGeometry><Polygon><outerBoundaryIs><LinearRing>"
								+"\n<coordinates>"
								+"\n");
					Double[] outline= geo.getOutline();
					// The outline is read as flat value pairs, written in stored order with
					// altitude 0; an odd length would throw on the last index.
					for(int c=0; c<outline.length; c+=2) {
						fos.append(outline[c]+","+outline[c+1]+",0 ");
					}
					// The center point is written with this array's two elements swapped: element
					// 1, then element 0.
					Double[] cc= geo.getCLatLon();
					fos.append(
					"</coordinates>\n"
							+"</LinearRing></outerBoundaryIs></Polygon>"
							+"\n<Point><coordinates>"+cc[1]+","+cc[0]+"</coordinates></Point>"
							+"</MultiGeometry></Placemark>"
							+"\n"
					);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}			
	}

	/**
	 * Maps view rows 0 to maxRowsPerPage-1 to model rows and skips any row whose latitude or
	 * longitude is exactly 0. Each other row becomes an icon placemark with a description block,
	 * and its position is added to this chunk's LineString.
	 */
	private void writeKmlPoints(int maxRowsPerPage) throws IOException {
		boolean hasPoint=false;
		for(int i = 0; i < maxRowsPerPage; i++) {
			RowInfo row= moduleTable.getModel().getRowInfo(moduleTable.getTable().convertRowIndexToModel(i));
			if(row.loc.lat != 0 && row.loc.lon != 0) {
				// Adds half a turn and wraps, for example 350 gives 530 % 360 = 170 and 90 gives
				// 270; this value is used for both the icon heading and the Cap line.
				int hdg= (int)((row.hdg + 180) % 360);
				fos.append(
					"<Placemark>"
					+ "<Style>"
					+ "<IconStyle>"
					+ "<heading>"+hdg+"</heading>"
					+ "<scale>0.5</scale>"
					+ "<Icon>"
					+ "<href>http://maps.google.com/mapfiles/kml/pal5/icon6.png</href>"
				    + "<x>192</x>"
				    + "<y>224</y>"
				    + "<w>32</w>"
				    + "<h>32</h>"
					+ "</Icon>"
					+ "</IconStyle>"
					+ "</Style>"
					+ "<name></name>"
					+ "<description>Date:"+(row.date == null ? "" : df.format(row.date))+"\n"+
					  "Position:"+row.loc.lon+","+row.loc.lat+","+row.alt+"\n"+"Cap:"+hdg+" Vitesse:"+row.speed+" km/h\n"+
					  "TTF:"+row.ttf+" HDOP:"+row.dop+" SV:"+row.sv+" US:"+row.su+"\n"+
					  "BAT:"+row.vbatt+" DC:"+row.vdc+" CSQ:"+row.csq+" ACTION:"+row.as+"\n"+
					  "ZONE:"+xmlEscape(row.area)+" STATUS:"+row.status+"\n"+
					"</description>" + 
					"<Point><coordinates>"+row.loc.lon+","+row.loc.lat+","+row.alt+"</coordinates></Point>"
					+"</Placemark>");
				// The first located row of a chunk opens a new LineString, so each output call
				// produces its own track segment.
				if(!hasPoint) {
					kmlPoints += "<LineString><extrude>0</extrude><tessellate>1</tessellate><coordinates>";
				}
				kmlPoints += row.loc.lon+","+row.loc.lat+"\n";
				hasPoint= true;
			}								
		}
		// only close a LineString that was opened in this chunk
		if(hasPoint) {
			kmlPoints += "</coordinates></LineString>";
		}
	}

	/**
	 * Replaces & first so that the entities added next are not escaped again, and null becomes
	 * "null". For example, a<b&c becomes a&lt;b&amp;c.
	 */
	private static String xmlEscape(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public String getName() { return bundle.getString("Export.Kml.Title"); }

	@Override
	public Icon getIcon() {	return ImageLoader.createImageIcon("google.png"); }
	
	@Override
	public String getFileExtension() {	return "kml"; }

	@Override
	public String getFileType() { return bundle.getString("Export.Kml.File"); }

	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eformat, List<String> fields) {
		return initialize(modtable, destfile, eformat);
	}
	
}
