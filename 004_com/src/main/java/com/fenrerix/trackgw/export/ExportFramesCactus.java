package com.fenrerix.trackgw.export;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.trackgw.ModuleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.Icon;

/**
 * Raw frames of a Cactus module as CSV: the frame time (GMT), then every data value of the frame,
 * under a header of the data keys of the first frame. No caller shows a Cactus layout, so this
 * one follows the table's CSV export (commas in values become colons).
 */
public class ExportFramesCactus extends ExportFrames {
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
	private Writer fos;
	private List<String> keys;

	@Override
	public boolean initialize(File destfile, ExportFormat eFormat, String moduleId) {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		keys = null;
		try {
			fos = new OutputStreamWriter(new FileOutputStream(destfile), "UTF-8");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void output(List<TDataFrame> frames) {
		try {
			for(TDataFrame f : frames) {
				if(keys == null) {
					keys = new ArrayList<String>();
					if(f.data != null) keys.addAll(new TreeSet<String>(f.data.keySet()));
					fos.append("time");
					for(String k : keys) fos.append(",").append(k);
					fos.append("\r\n");
				}
				fos.append(f.time == null ? "" : dateFormat.format(f.time));
				for(String k : keys) {
					String v = f.data == null ? null : f.data.get(k);
					fos.append(",").append(v == null ? "" : v.replace(',', ':'));
				}
				fos.append("\r\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean finish() {
		try {
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isAvailable(String moduleType) {
		return ModuleType.MODULE_TYPE_CACTUS.equals(moduleType);
	}

	@Override
	public String getName() { return bundle.getString("Export.Cactus.Title"); }

	@Override
	public Icon getIcon() { return ImageLoader.createImageIcon("cactus.png"); }

	@Override
	public String getFileExtension() { return "csv"; }

	@Override
	public String getFileType() { return bundle.getString("Export.Cactus.File"); }
}
