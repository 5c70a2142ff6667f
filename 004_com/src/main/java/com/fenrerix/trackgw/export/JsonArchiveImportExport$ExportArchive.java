package com.fenrerix.trackgw.export;

import com.fenrerix.jsonrpc.ClassMapper;
import com.fenrerix.jsonrpc.ClassMapper$MapMode;
import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.dto.TConfiguration;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TMission;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.ProgressIndicator$Job;
import com.fenrerix.trackgw.ProgressIndicator$Worker;
import com.fenrerix.trackgw.TrackGW;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gathers the item, its frames and the configurations those frames use into one JsonArchive, then
 * writes it as JSON.
 */
class JsonArchiveImportExport$ExportArchive implements ProgressIndicator$Job<Boolean> {
	private File file;
	private TItem item;
	
	public JsonArchiveImportExport$ExportArchive(File file, TItem item) {
		this.file = file;
		this.item = item;
	}
	
	@Override
	public Boolean work(ProgressIndicator$Worker<Boolean> worker) {
		// The target file is created or truncated before any data is fetched.
		FileWriter data = null;
		try {
			data = new FileWriter(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		worker.progress(-1);
		worker.progress("Collecting items");

		JsonArchive archive = new JsonArchive();
		archive.items = new ArrayList<TItem>();
		archive.confs = new ArrayList<TConfiguration>();
		archive.frames = new HashMap<String, List<TDataFrame>>();
		
		// A TModule is exported alone. A TMission is exported with its direct children of type
		// MissionStorage. Other item types give an empty archive.
		if(item instanceof TModule) {
			archive.items.add(item);
		} else if(item instanceof TMission) {
			archive.items.add(item);
			List<TItem> children = TrackGW.Request.Service.getSubItems(item.id);
			for(TItem ch : children) {
				String type = ModuleType.getTypeForItem(ch);
				if(type.equals("MissionStorage"))
					archive.items.add(ch);
			}
		}
		
		worker.progress("Analyzing");
		
		// The total is used only to compute the percentage. When it is zero, progress shows 100.
		int count = 0;
		int frames = 0;
		for(TItem it : archive.items) {
			if(it instanceof TModule) {
				TModule mod = (TModule) it;
				count += TrackGW.Request.Service.getFrameCount(mod.id, null, null, true);
			}
		}

		worker.progress("Collecting frames");
		worker.progress(0);
		
		// The set removes duplicate configuration ids. It collects the module's current
		// configuration and every configuration referenced by a frame.
		Set<String> confIds = new HashSet<String>();
		for(TItem it : archive.items) {
			if(it instanceof TModule) {
				TModule mod = (TModule) it;
				confIds.add(mod.currentConfigurationId);
				Date time = null;
				List<TDataFrame> fr = new ArrayList<TDataFrame>();
				archive.frames.put(it.id, fr);
				// fetch frames in pages of 1000, resuming just after the last frame time
				while(true) {
					List<TDataFrame> ff = TrackGW.Request.Service.getFrames(mod.id, time, null, 1000, true, true, null);
					fr.addAll(ff);
					for(TDataFrame f : ff) {
						confIds.add(f.configId);
					}
					int fs = ff.size();
					frames += fs;
					worker.progress(count > 0 ? frames*100/count : 100);
					
					// A page shorter than 1000 ends the loop. A module with exactly 1000 frames
					// costs one extra, empty request.
					if(fs < 1000) break;
					
					// The next page starts 1 ms after the last frame's time, so the last frame of
					// each page is taken as the latest.
					time = new Date(ff.get(fs - 1).time.getTime() + 1);
				}
			}
		}

		worker.progress("Collecting configurations");
		worker.progress(0);

		int confCount = 0;
		for(String id : confIds) {
			TConfiguration conf = TrackGW.Request.Service.getConfiguration(id);
			archive.confs.add(conf);
			confCount++;
			worker.progress(confCount * 100 / confIds.size());
		}
		
		worker.progress("Writing file");
		worker.progress(-1);
	
		try {
			// Import uses the same package list, so the file can be read back.
			ClassMapper mapper = new ClassMapper(new String[] 
				{
					"com.fenrerix.neotrack.dto",
					"com.fenrerix.trackgw.export",
				});
			data.append(JsonRpcSerdes.serializeObject(archive, archive.getClass(), mapper, ClassMapper$MapMode.MINIMAL).toJSONString());
			data.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Returns null after writing and false only when the file cannot be opened. done ignores
		// the result either way.
		return null;
	}

	@Override
	public void done(Boolean res) {
	}
}
