package com.fenrerix.trackgw.table;

import com.fenrerix.trackgw.TrackGW;

import java.util.Date;
import java.util.Vector;

import javax.swing.SwingWorker;

/**
 * Deletes or undeletes frames of one module off the event thread. Mode 1 sends the listed ids, 2
 * passes null ids, 3 one frame id, 4 a date range; other modes send no frame request.
 */
public class ModuleTable$DeleteTrame extends SwingWorker<Void, Void> {

	private String frameId;
	private String moduleId;
	private Vector<String> frameIds;
	private int mode;
	private boolean undelete;
	private Date dateRange[];
	private Date mediaRange[];
	private boolean hasMedia;
	private ModuleTable owner;

	public ModuleTable$DeleteTrame(ModuleTable owner, boolean undelete, String frameId, String moduleId, Vector frameIds, int mode, Date range[], boolean hasMedia, Date mediaRange[]) {
		this.owner = owner;

		this.undelete = undelete;
		this.frameId = frameId;
		this.moduleId = moduleId;
		this.frameIds = frameIds;
		this.mode = mode;
		this.dateRange = range;
		this.hasMedia = hasMedia;
		this.mediaRange = mediaRange;
	}

	@Override
	protected Void doInBackground() throws Exception {
		setProgress(0);

		String fids[];
		int offs, len;
		
        // delete/undelete frames according to the mode
		switch(mode) {
		case 1:
			// selected frames, sent in blocks of at most 1000
			offs = 0;
			// An empty id list sends no request.
			len = frameIds.size();

			// Example: 2500 ids go as blocks of 1000, 1000 and 500, reporting progress 40, 80 and
			// 100.
			while(offs < len) {
				int bsize = len - offs;
				
				if (bsize > 1000)
					bsize = 1000;
				
				fids = new String[bsize];
				
				for (int i = 0; i < bsize; i++)
					fids[i] = frameIds.get(offs++);
	
				if (undelete) 	
					TrackGW.Request.Service.undeleteFrames(moduleId, fids);
				else
					TrackGW.Request.Service.deleteFrames(moduleId, fids);
				setProgress(offs * 100 / len);
			}
			break;

		case 2:
			if (undelete) 	
				TrackGW.Request.Service.undeleteFrames(moduleId, null);
			else
				TrackGW.Request.Service.deleteFrames(moduleId, null);
			break;
		case 3:
			if (undelete) 	
				TrackGW.Request.Service.undeleteFrames(moduleId, new String[] { frameId });
			else
				TrackGW.Request.Service.deleteFrames(moduleId, new String[] { frameId });
			break;
		case 4:
			// dateRange must hold at least two dates, start then end.
			Date a = dateRange[0];
			Date b = dateRange[1];
			if (undelete) 	
				TrackGW.Request.Service.undeleteFramesRange(moduleId, a, b, true);
			else
				TrackGW.Request.Service.deleteFramesRange(moduleId, a, b, true);
			break;
		default:
			break;
		}

		// Media is deleted after the frames in every mode, whenever hasMedia is set.
		if(hasMedia)
			owner.mediaPanel.deleteRange(mediaRange);
		
		setProgress(100);
		return null;
	}

	@Override
	public void done() {
		// Runs on the event thread after the work ends, then reloads the table and the pie.
		owner.setCursor(null);
		owner.addToLayer(owner.progressBar);		
		owner.repaint();

		owner.model.asyncUpdateTable(true);
		owner.updatePie();
		if(hasMedia)
			owner.mediaPanel.refresh();
	}
}
