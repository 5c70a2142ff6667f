package com.fenrerix.trackgw.export;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.jsonrpc.ClassMapper;
import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.trackgw.TrackGW;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.swing.Icon;

/**
 * JSON array of every item under a folder. Each item keeps its class hint, so the management
 * panel's raw import gets modules back as modules.
 */
public class ExportItemsRaw extends ExportActivity {
	private TItem rootFolder;

	public ExportItemsRaw(TItem rootFolder) {
		this.rootFolder = rootFolder;
	}

	@Override
	public int output(int maxRowsPage) {
		progress(0);
		List<TItem> items = TrackGW.Request.Service.getAllItems(rootFolder.id, new TItem(), false);
		ClassMapper mapper = new ClassMapper(new String[] { "com.fenrerix.neotrack.dto" });
		try (OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(destfile), "UTF-8")) {
			fos.append('[');
			for(int i = 0; i < items.size(); i++) {
				if(i > 0) fos.append(",\n");
				fos.append(JsonRpcSerdes.serializeObject(items.get(i), TItem.class, mapper, ClassMapper.MapMode.MINIMAL).toJSONString());
				progress((i + 1) * 100 / items.size());
			}
			fos.append(']');
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		return items.size();
	}

	@Override
	public boolean finish() {
		return true;
	}

	@Override
	public String getName() { return bundle.getString("Export.ItemsRaw.Title"); }

	@Override
	public Icon getIcon() { return ImageLoader.createImageIcon("json.png"); }

	@Override
	public String getFileExtension() { return "json"; }

	@Override
	public String getFileType() { return bundle.getString("Export.ItemsRaw.File"); }
}
