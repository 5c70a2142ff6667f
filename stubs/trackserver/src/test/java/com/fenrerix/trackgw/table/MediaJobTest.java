package com.fenrerix.trackgw.table;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.TMediaFrame;
import com.fenrerix.neotrack.dto.TMediaRange;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.media.JMediaChannel;

/** An audio module's recordings show as ranges on the media timeline once the module is ticked. */
class MediaJobTest {

	@Test
	void tickedAudioModuleShowsItsRanges() throws Exception {
		start();
		TModule rec = new TModule();
		rec.name = "Recorder";
		rec.sn = "GEO-0001";
		rec.parentId = "101";
		rec.attributes = new HashMap<String, String>();
		rec.attributes.put("sa.info.type", "Geodio1");
		String id = server.store.newItem(session, rec).id;

		JMediaChannel channel = field(ModuleTable.getInstance().mediaPanel, "channel");
		long center = edt(() -> channel.getCenterTime());
		for (int i = 0; i < 3; i++) {
			TMediaFrame f = new TMediaFrame();
			f.moduleId = id;
			f.time = new Date(center - 20000 + i * 2000);
			f.beginOfStream = i == 0;
			f.content = new byte[10];
			server.store.addMedia(f);
		}

		ArboNode node = open(ModuleTable.class, id);
		edt(() -> Arbo.getArbo().checkNode(node));
		List<TMediaRange> ranges = waitFor("ranges", () -> {
			List<TMediaRange> r = field(channel, "ranges");
			return r == null || r.isEmpty() ? null : r;
		});
		int frames = 0;
		for (TMediaRange r : ranges)
			frames += r.count;
		assertEquals(3, frames);
		edt(() -> Arbo.getArbo().uncheckNode(node));
	}
}
