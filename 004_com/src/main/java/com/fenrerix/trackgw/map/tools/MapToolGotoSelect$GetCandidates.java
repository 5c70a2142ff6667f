package com.fenrerix.trackgw.map.tools;

import com.fenrerix.locservice.dto.LocationInfo;
import com.fenrerix.trackgw.TrackGW;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.SwingWorker;

/**
 * Runs one geocoding query in the background, then fills the candidate list in done on the event
 * thread.
 */
class MapToolGotoSelect$GetCandidates extends SwingWorker<List<LocationInfo>, Integer> { 
	private MapToolGotoSelect dialog;

	MapToolGotoSelect$GetCandidates(MapToolGotoSelect mapToolGotoSelect) {
		this.dialog  = mapToolGotoSelect;
	}
	
	@Override
	protected void done() { 
		List<LocationInfo> res;
		
		try { 
			// The list is emptied before get, so a failed or cancelled query leaves it empty.
			dialog.lsCandidates.clearSelection();
			((DefaultListModel<LocationInfo>)dialog.lsCandidates.getModel()).removeAllElements();
			
			res = this.get();
			for (LocationInfo cand : res) {
				((DefaultListModel<LocationInfo>)dialog.lsCandidates.getModel()).addElement(cand);
			}
		} catch (Exception exc) { 
			// Failures, including cancellation, end here with no message.
			return; 
		}
	}

	@Override
	protected List<LocationInfo> doInBackground() throws Exception {
		LocationInfo query = new LocationInfo();
		
		// startPoint must be set by then.
		query.lat = dialog.startPoint[0];
		query.lon = dialog.startPoint[1]; 
		query.city = dialog.txCity.getText();
		// The street is sent only in step two, when its field is visible.
		if (dialog.txStreet.isVisible()) {
			query.street = dialog.txStreet.getText();
		}
		
		return TrackGW.Request.Service.getGeocodedCandidates(query);
	}
}
