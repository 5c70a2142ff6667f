/*
 * Exports a module, or a mission with its storage modules, to a JSON archive file, and imports
 * such an archive or a bare JSON array of frames under a chosen parent item. Each public entry
 * method asks for a file with a Swing chooser, remembers the chosen path under a shared preference
 * key, may log the operation with the server, and hands a job to a ProgressIndicator. The jobs do
 * the server work. Export gathers items, pages through frames and fetches every referenced
 * configuration before serializing one JsonArchive. Import parses the file, recreates groups and
 * modules with fresh ids, then uploads frames in batches. A job's work returns null on success and
 * false on failure, and done shows an error dialog only for false.
 */
package com.fenrerix.trackgw.export;

import com.fenrerix.neotrack.dto.TGroup;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.trackgw.ProgressIndicator;
import com.fenrerix.trackgw.TrackGW;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import com.fenrerix.jsonrpc.ClassMapper;
import com.fenrerix.jsonrpc.ClassMapper.MapMode;
import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.dto.TConfiguration;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.neotrack.dto.TMission;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.fenrerix.neotrack.client.TrackServiceException;
import java.io.FileReader;
import java.util.Map;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonArchiveImportExport {
	/**
	 * The chooser starts at the path saved under ExportFilePath, the same key export uses, so each
	 * dialog opens where the previous one left off. Cancelling leaves importFile null and returns
	 * with nothing logged or started.
	 */
	public static void importArchive(Component panel, TItem parent) {
		Preferences pref = Preferences.userNodeForPackage(JsonArchiveImportExport.class);
		String lastFolder = pref.get("ExportFilePath", new File("tmp").getPath());
		JFileChooser fileChooser = new JFileChooser(lastFolder);
		FileNameExtensionFilter filter = new FileNameExtensionFilter("JSON file", "json");
		fileChooser.setFileFilter(filter);
		
		File importFile = null;
		int result = fileChooser.showOpenDialog(panel);
		if(result == JFileChooser.APPROVE_OPTION) {
			pref.put("ExportFilePath", fileChooser.getSelectedFile().getPath());
			importFile = fileChooser.getSelectedFile();
		}
	
		if(importFile == null) return;
		
		// The operation is logged on the server only when the reported server version reaches this
		// threshold. Older servers get no logging call.
		if(TrackGW.Request.ServerVersion >= 737)
			TrackGW.Request.Service.logOperation(parent.id, "Import archive");
		
		ProgressIndicator pi = new ProgressIndicator((Frame) null);
		pi.job(new JsonArchiveImportExport.ImportArchive(importFile, parent));
	}
	
	public static void exportArchive(Component panel, TItem item) {
		if(item == null) return;
		// Only modules and missions can be exported. Anything else returns without showing a dialog.
		if(!(item instanceof TModule) && !(item instanceof TMission)) return;

		Preferences pref = Preferences.userNodeForPackage(JsonArchiveImportExport.class);
		String lastFolder = pref.get("ExportFilePath", new File("tmp").getPath());
		JFileChooser fileChooser = new JFileChooser(lastFolder);
		String extension = "json";
		FileNameExtensionFilter filter = new FileNameExtensionFilter("JSON file", extension);
		fileChooser.setFileFilter(filter);
		
		File exportFile = null;
		int result = fileChooser.showSaveDialog(panel);
		if(result == JFileChooser.APPROVE_OPTION) {
			pref.put("ExportFilePath", fileChooser.getSelectedFile().getPath());
			exportFile = fileChooser.getSelectedFile();
			String name = exportFile.getName();
			// Forces the json extension, judged from the first dot in the name: "log" becomes
			// "log.json", "a.json" is kept, and "data.backup.txt" becomes "data.json" because
			// everything from the first dot on is replaced.
			if(name.indexOf('.') == -1) {
				name += "." + extension;
				exportFile = new File(exportFile.getParentFile(), name);
			} else if(!name.substring(name.indexOf('.')).equals("." + extension)) {
				name = name.substring(0, name.indexOf('.')) + "." + extension;
				exportFile = new File(exportFile.getParentFile(), name);
			}
		}
	
		if(exportFile == null) return;
		
		if(TrackGW.Request.ServerVersion >= 737)
			TrackGW.Request.Service.logOperation(item.id, "Export archive");
		
		ProgressIndicator pi = new ProgressIndicator((Frame) null);
		pi.job(new JsonArchiveImportExport.ExportArchive(exportFile, item));
	}

	/**
	 * Builds a JsonArchive for one module or mission and writes it to the file in one pass. The
	 * writer is opened first, so a file that cannot be opened fails before any server call.
	 */
	static class ExportArchive implements ProgressIndicator.Job<Boolean> {
		private File file;
		private TItem item;

		public ExportArchive(File file, TItem item) {
			this.file = file;
			this.item = item;
		}

		@Override
		public Boolean work(ProgressIndicator.Worker<Boolean> worker) {
			FileWriter data = null;
			try {
				data = new FileWriter(file);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			try {
			worker.progress(-1);
			worker.progress("Collecting items");

			JsonArchive archive = new JsonArchive();
			archive.items = new ArrayList<TItem>();
			archive.confs = new ArrayList<TConfiguration>();
			archive.frames = new HashMap<String, List<TDataFrame>>();

			if(item instanceof TModule) {
				archive.items.add(item);
			} else if(item instanceof TMission) {
				archive.items.add(item);
				// A mission contributes only those direct sub items whose module type is
				// MissionStorage. Its other children are left out of the archive.
				List<TItem> children = TrackGW.Request.Service.getSubItems(item.id);
				for(TItem ch : children) {
					String type = ModuleType.getTypeForItem(ch);
					if(type.equals("MissionStorage"))
						archive.items.add(ch);
				}
			}

			worker.progress("Analyzing");

			// count is the total frame count over all archived modules and serves only as the
			// denominator for the frame collection percentage.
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

			// Configuration ids go into a set so each configuration is fetched once, whether it is
			// a module's current one or one referenced by its frames.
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
						// With count 5000 and frames 2500 this reports 50. A zero count reports
						// 100 instead of dividing by zero.
						worker.progress(count > 0 ? frames*100/count : 100);

						if(fs < 1000) break;

						// The next page starts one millisecond after the last frame's time, so
						// that frame is not fetched again. A full page of exactly 1000 triggers
						// one more request, which may return an empty page.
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
				// The loop body runs only when confIds has entries, so its size is never zero in
				// this division.
				worker.progress(confCount * 100 / confIds.size());
			}

			worker.progress("Writing file");
			worker.progress(-1);

			try {
				// The mapper is built from the same two packages that the import side uses, so the
				// written JSON can be deserialized back into these types.
				ClassMapper mapper = new ClassMapper(new String[] 
					{
						"com.fenrerix.neotrack.dto",
						"com.fenrerix.trackgw.export",
					});
				data.append(JsonRpcSerdes.serializeObject(archive, archive.getClass(), mapper, ClassMapper.MapMode.MINIMAL).toJSONString());
				data.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			// Returns null after writing and false when the file cannot be opened or written.
			return null;
			} finally {
				try {
					// This close runs on every path once the writer was opened, including after
					// the close in the write block.
					data.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void done(Boolean res) {
			if(Boolean.FALSE.equals(res))
				JOptionPane.showMessageDialog(null, "Export failed");
		}
	}

	/**
	 * Reads an archive file and recreates its groups, modules and frames under parent, reporting
	 * progress through the same worker calls as ExportArchive.
	 */
	static class ImportArchive implements ProgressIndicator.Job<Boolean> {
		private File file;
		private TItem parent;

		public ImportArchive(File file, TItem parent) {
			this.file = file;
			this.parent = parent;
		}

		@Override
		public Boolean work(ProgressIndicator.Worker<Boolean> worker) {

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
				// frame's moduleId, and its sn and name are the file name. An empty array stops
				// the import.
				if(o instanceof JSONArray) {
					JSONArray arr = (JSONArray) o;
					// here we import a plain list of frames
					archive = new JsonArchive();
					List<TDataFrame> ff = new ArrayList<TDataFrame>();
					for(Object element : arr) {
						// Every array element must be a JSON object that maps to a TDataFrame. All
						// frames are then filed under the first frame's moduleId, whatever their
						// own moduleId is.
						TDataFrame f = (TDataFrame) JsonRpcSerdes.deserializeObject(TDataFrame.class, (JSONObject) element, mapper);
						ff.add(f);
					}
					archive.items = new ArrayList<TItem>();
					TModule module = new TModule();
					archive.items.add(module);
					if(ff.isEmpty()) return false;
					TDataFrame f = ff.get(0);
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
				return false;
			} catch (ParseException e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// After an IO or parse error the job stops before anything is created.
			if(archive == null) return false;

			worker.progress(0);
			worker.progress("Creating items");

			// updtIds maps each archived item id to the id the server assigned on creation. modIds
			// keeps the original module ids because the frames are keyed by original id.
			Map<String, String> updtIds = new HashMap<String, String>();
			List<String> modIds = new ArrayList<String>();

			int counter = 0;

			if(archive.items != null)
				for(TItem it : archive.items) {
					// Only groups and modules are recreated. Other items are skipped but still
					// counted for progress.
					if((it instanceof TGroup) || ((it instanceof TModule))) {
						String id = it.id;

						if(it instanceof TModule) {
							// Imported modules are retyped as MissionStorage and their sn gets an
							// imp: prefix. attributes must already be a map here, and the frame
							// array path creates one.
							it.attributes.put("sa.info.type", "MissionStorage");
							((TModule) it).sn = "imp:"+((TModule) it).sn;
							modIds.add(id);
						}

						it.id = null;
						it.ancestors = null;
						// A parent is remapped only if it was created earlier in this loop, so
						// parents must come before their children in the list. An unknown or
						// absent parent falls back to the selected parent item.
						it.parentId = updtIds.get(it.parentId);
						if(it.parentId == null) it.parentId = parent.id;
						it.name = "Imported " + (it.name != null ? it.name : "");
						try {
							// newItem returns the created item, and its id is recorded for later
							// children and frame uploads. A server error ends the import and
							// leaves the items already created in place.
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

			// m is switched from the archived id to the new module id. Modules with no frames, or
			// with no created counterpart, are skipped.
			for(String m : modIds) {
				List<TDataFrame> ff = archive.frames != null ? archive.frames.get(m) : null;
				m = updtIds.get(m);
				if(ff == null || m == null) continue;
				// upload in batches of at most 1000 frames
				while(true) {
					// Each pass uploads up to the first 1000 frames and then clears them from the
					// list. 2500 frames go as 1000, 1000 and 500, and the short last batch ends
					// the loop.
					int limit = Math.min(ff.size(), 1000);
					try {
						TrackGW.Request.Service.importFrames(m, ff.subList(0, limit).toArray(new TDataFrame[limit]));
					} catch (TrackServiceException e) {
						e.printStackTrace();
						// TODO Error message
						return false;
					}
					ff.subList(0, limit).clear();
					// lost counts the frames uploaded so far and is set against count for the
					// percentage.
					lost += limit;
					worker.progress(count > 0 ? lost*100/count : 100);
					if(limit < 1000) break;
				}
			}

			return null;
		}

		@Override
		public void done(Boolean res) {
			if(Boolean.FALSE.equals(res))
				JOptionPane.showMessageDialog(null, "Import failed");
		}
	}
}
