package com.fenrerix.trackgw.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ArboControlPane;
import com.fenrerix.trackgw.ProgressIndicator;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.TrackGWInterface;
import com.fenrerix.trackgw.TrackGWRequest;

import trackserver.TrackServer;

/**
 * A module's frames exported to an archive file and imported back, through the stand-in.
 */
class JsonArchiveTest {

	@Test
	void moduleExportedAndImportedBack() throws Exception {
		TrackServer server = new TrackServer(0);
		ArboControlPane pane = new ArboControlPane(e -> {});
		TrackGW.Action = (TrackGWInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { TrackGWInterface.class },
				(p, m, a) -> m.getName().equals("getArboControl") ? pane : null);
		TrackGW.Request = new TrackGWRequest("@-127.0.0.1:" + server.getPort(), false);
		try {
			TrackGW.Request.login("demo", "demo");
			File file = File.createTempFile("archive", ".json");
			file.deleteOnExit();
			TModule module = (TModule) TrackGW.Request.Service.getItem("120");
			int frames = TrackGW.Request.Service.getFrameCount(module.id, null, null, true);
			ProgressIndicator pi = new ProgressIndicator((java.awt.Frame) null);
			new JsonArchiveImportExport.ExportArchive(file, module).work(new ProgressIndicator.Worker<Boolean>(pi, null));
			assertTrue(Files.size(file.toPath()) > 0);
			new JsonArchiveImportExport.ImportArchive(file, TrackGW.Request.Root).work(new ProgressIndicator.Worker<Boolean>(pi, null));
			TModule imported = null;
			for (TItem it : TrackGW.Request.Service.getSubItems(TrackGW.Request.Root.id))
				if (it.name.equals("Imported " + module.name))
					imported = (TModule) it;
			assertNotNull(imported);
			assertEquals("imp:" + module.sn, imported.sn);
			assertEquals("MissionStorage", imported.attributes.get("sa.info.type"));
			assertEquals(frames, TrackGW.Request.Service.getFrameCount(imported.id, null, null, true));
			assertEquals(TrackGW.Request.Service.getFrames(module.id, null, null, 0, true, true, null).get(0).time,
					TrackGW.Request.Service.getFrames(imported.id, null, null, 0, true, true, null).get(0).time);
		} finally {
			TrackGW.Request.logout();
			server.stop();
		}
	}
}
