package com.fenrerix.trackgw.export;

import com.fenrerix.jsonrpc.ClassMapper;
import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.client.TrackServiceException;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.neotrack.dto.TGroup;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ProgressIndicator$Job;
import com.fenrerix.trackgw.ProgressIndicator$Worker;
import com.fenrerix.trackgw.TrackGW;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reads an archive or a bare frame list, recreates its groups and modules under parent, and
 * uploads their frames.
 */
class JsonArchiveImportExport$ImportArchive implements ProgressIndicator$Job<Boolean> {
	private File file;
	private TItem parent;
	
	public JsonArchiveImportExport$ImportArchive(File file, TItem parent) {
		this.file = file;
		this.parent = parent;
	}
	
	@Override
	public Boolean work(ProgressIndicator$Worker<Boolean> worker) {

		FileReader fr = null;

		try {
			fr = new FileReader(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		JsonArchive archive = new JsonArchive();
		
		worker.progress("Reading file");
		worker.progress(-1);
		
		try {
			ClassMapper mapper = new ClassMapper(new String[] 
					{
						"com.fenrerix.neotrack.dto",
						"com.fenrerix.trackgw.export",
					});
			
			JSONParser jsp = new JSONParser();
			
			Object o = jsp.parse(fr);
			fr.close();
			
			// A top-level array is treated as frames of one synthetic module. Its id is the first
			// frame's moduleId, and its sn and name are the file name. An empty array makes
			// ff.get(0) throw.
			if(o instanceof JSONArray) {
				JSONArray arr = (JSONArray) o;
				// here we import a plain list of frames
				archive = new JsonArchive();
				List<TDataFrame> ff = new ArrayList<TDataFrame>();
				for(Object element : arr) {
					TDataFrame f = (TDataFrame) JsonRpcSerdes.deserializeObject(TDataFrame.class, (JSONObject) element, mapper);
					ff.add(f);
				}
				archive.items = new ArrayList<TItem>();
				TModule module = new TModule();
				archive.items.add(module);
				TDataFrame f = ff.get(0);
				// An empty map is needed because the item loop below puts a type attribute into
				// it.
				module.attributes = new HashMap<String, String>();
				module.id = f.moduleId;
				module.sn = file.getName();
				module.name = file.getName();
				archive.frames = new HashMap<String, List<TDataFrame>>();
				archive.frames.put(module.id, ff);
			} else {
				// here we import formal archive
				JSONObject obj = (JSONObject) o;
				archive = (JsonArchive) JsonRpcSerdes.deserializeObject(JsonArchive.class, obj, mapper);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// After an IO or parse error the archive stays empty, with null items and frames, so
		// nothing is created.
		if(archive == null) return false;
		
		worker.progress(0);
		worker.progress("Creating items");
		
		// Maps archive ids to new server ids. A parent must come before its children in items, or
		// the child falls back to the import parent.
		Map<String, String> updtIds = new HashMap<String, String>();
		List<String> modIds = new ArrayList<String>();
		
		int counter = 0;
		
		if(archive.items != null)
			for(TItem it : archive.items) {
				if((it instanceof TGroup) || ((it instanceof TModule))) {
					String id = it.id;

					if(it instanceof TModule) {
						// Imported modules become MissionStorage, and their sn is prefixed, e.g.
						// "1234" becomes "imp:1234".
						it.attributes.put("sa.info.type", "MissionStorage");
						((TModule) it).sn = "imp:"+((TModule) it).sn;
						modIds.add(id);
					}
					
					// The server assigns a new id. The old id is kept in the local id for mapping.
					it.id = null;
					it.ancestors = null;
					it.parentId = updtIds.get(it.parentId);
					if(it.parentId == null) it.parentId = parent.id;
					it.name = "Imported " + (it.name != null ? it.name : "");
					try {
						it = TrackGW.Request.Service.newItem(it);
						updtIds.put(id, it.id);
					} catch (TrackServiceException e) {
						e.printStackTrace();
						// TODO Error message
						return false;
					}
				}

				counter++;
				worker.progress(counter*100/archive.items.size());
			}

		int count = 0, lost = 0;
		
		if(archive.frames != null)
		for(String m : modIds) {
			List<TDataFrame> ff = archive.frames.get(m);
			if(ff != null) count += ff.size();
		}

		worker.progress("Recovering frames");
		worker.progress(0);
		
		for(String m : modIds) {
			List<TDataFrame> ff = archive.frames.get(m);
			m = updtIds.get(m);
			if(ff == null || m == null) continue;
			// upload in batches of at most 1000 frames
			while(true) {
				int limit = Math.min(ff.size(), 1000);
				try {
					TrackGW.Request.Service.importFrames(m, ff.subList(0, limit).toArray(new TDataFrame[limit]));
				} catch (TrackServiceException e) {
					// TODO Error message
					return false;
				}
				// Clearing the sublist drops the frames just sent. For example, 2500 frames go as
				// 1000, 1000 and 500. 2000 frames end with an empty third call.
				ff.subList(0, limit).clear();
				lost += limit;
				worker.progress(count > 0 ? lost*100/count : 100);
				if(limit < 1000) break;
			}
		}
		
		return null;
	}

	@Override
	public void done(Boolean res) {
	}
}
