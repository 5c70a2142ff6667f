package com.fenrerix.trackgw.export;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.jsonrpc.ClassMapper;
import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.dto.TDataFrame;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.swing.Icon;

/**
 * Writes the module's frames as one JSON array, the format the table's upload (.ntg) and the
 * archive import read back.
 */
public class ExportFramesJson extends ExportFrames {
	private Writer fos;
	private boolean first;
	private ClassMapper mapper = new ClassMapper(new String[] { "com.fenrerix.neotrack.dto" });

	@Override
	public boolean initialize(File destfile, ExportFormat eFormat, String moduleId) {
		try {
			// The platform charset, as the archive export writes and both readers read
			fos = new FileWriter(destfile);
			fos.append('[');
			first = true;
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
				if(!first) fos.append(",\n");
				first = false;
				fos.append(JsonRpcSerdes.serializeObject(f, TDataFrame.class, mapper, ClassMapper.MapMode.MINIMAL).toJSONString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean finish() {
		// The writer is closed whether or not the last writes succeed.
		try (Writer writer = fos) {
			fos.append(']');
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String getName() { return bundle.getString("Export.FramesJson.Title"); }

	@Override
	public Icon getIcon() { return ImageLoader.createImageIcon("json.png"); }

	@Override
	public String getFileExtension() { return "ntg"; }

	@Override
	public String getFileType() { return bundle.getString("Export.FramesJson.File"); }
}
