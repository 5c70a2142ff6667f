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
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Static entry points that ask for a JSON file and then run the import or export as a background
 * job in a ProgressIndicator.
 */
public class JsonArchiveImportExport {
	public static void importArchive(Component panel, TItem parent) {
		Preferences pref = Preferences.userNodeForPackage(JsonArchiveImportExport.class);
		// Import and export share the "ExportFilePath" key. It stores the chosen file's path, not
		// its folder, and falls back to a relative "tmp".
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
		
		// The operation is logged only when the server version is 737 or higher.
		if(TrackGW.Request.ServerVersion >= 737)
			TrackGW.Request.Service.logOperation(parent.id, "Import archive");
		
		// The progress window has no owner frame.
		ProgressIndicator pi = new ProgressIndicator((Frame) null);
		pi.job(new JsonArchiveImportExport$ImportArchive(importFile, parent));
	}
	
	public static void exportArchive(Component panel, TItem item) {
		if(item == null) return;
		// Only TGroup items can be exported. Anything else returns without showing a dialog.
		if(!(item instanceof TGroup)) return;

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
			// Everything from the first dot is replaced with ".json". For example, "track" becomes
			// "track.json" and "track.v2.txt" becomes "track.json". The comparison is
			// case-sensitive, so "track.JSON" is also rewritten.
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
		pi.job(new JsonArchiveImportExport$ExportArchive(exportFile, item));
	}
}
