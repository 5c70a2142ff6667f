package com.fenrerix.trackgw.export;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.table.FieldInfo;
import com.fenrerix.trackgw.table.ModuleTableModel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

/**
 * CSV of every module under a folder, one line per module with the picked columns (Module.*,
 * LastValid.*, Attr.key), which the server resolves for its table.
 */
public class ExportEquipments extends ExportActivity {
	private TItem rootFolder;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

	public ExportEquipments(TItem rootFolder) {
		this.rootFolder = rootFolder;
	}

	@Override
	public int output(int maxRowsPage) {
		progress(0);
		List<TItem> modules = TrackGW.Request.Service.getAllItems(rootFolder.id, new TModule(), false);
		String[] ids = new String[modules.size()];
		for(int i = 0; i < ids.length; i++)
			ids[i] = modules.get(i).id;
		String[] cols = fields.toArray(new String[fields.size()]);
		String[][] rows = ids.length == 0 ? new String[0][] : TrackGW.Request.Service.getTable(ids, cols, null, null, 1, true, false, null);
		progress(50);
		try (OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(destfile), "UTF-8")) {
			// Byte order mark and separator line, as in the table's CSV export
			fos.append((char)0xfeff);
			fos.append("sep=,\r\n");
			fos.append(String.join(",", cols)).append("\r\n");
			for(int r = 0; r < rows.length; r++) {
				for(int c = 0; c < rows[r].length; c++) {
					if(c > 0) fos.append(",");
					String v = rows[r][c];
					// Dates as the table's CSV writes them: "D" fields count seconds since 2000, "U" fields milliseconds
					FieldInfo fi = v == null || !v.matches("-?\\d+") ? null : FieldInfo.get(cols[c]);
					if(fi != null && (fi.type.equals("D") || fi.type.equals("U")))
						v = dateFormat.format(new Date(fi.type.equals("D") ? Long.parseLong(v) * 1000 + ModuleTableModel.SystemToUnix : Long.parseLong(v)));
					// Fields are not quoted, so commas become colons
					if(v != null) fos.append(v.replace(',', ':'));
				}
				fos.append("\r\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		progress(100);
		return rows.length;
	}

	@Override
	public boolean finish() {
		return true;
	}

	@Override
	public String getName() { return bundle.getString("Export.Equipments.Title"); }

	@Override
	public Icon getIcon() { return ImageLoader.createImageIcon("table.png"); }

	@Override
	public String getFileExtension() { return "csv"; }

	@Override
	public String getFileType() { return bundle.getString("Export.Csv.File"); }
}
