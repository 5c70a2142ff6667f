package com.fenrerix.trackgw.export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrerix.jsonrpc.ClassMapper;
import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.dto.TDataFrame;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The raw frame exports driven as ExportTask drives them: initialize, pages of frames, finish.
 */
class ExportFramesTest {

	@TempDir
	Path dir;

	static TDataFrame frame(long time, String key, String value) {
		TDataFrame f = new TDataFrame();
		f.moduleId = "m1";
		f.time = new Date(time);
		f.coordinates = new double[] { 2.35, 48.85 };
		f.data = new HashMap<String, String>();
		f.data.put(key, value);
		return f;
	}

	static void export(ExportFrames engine, File file, List<List<TDataFrame>> pages) {
		assertTrue(engine.initialize(file, new ExportFormat(), "m1"));
		for (List<TDataFrame> page : pages)
			engine.output(page);
		assertTrue(engine.finish());
	}

	@Test
	void jsonFramesReadBackAsTheImportReadsThem() throws Exception {
		File file = dir.resolve("m1.ntg").toFile();
		export(new ExportFramesJson(), file, List.of(List.of(frame(1000, "GpsSpeed", "12")), List.of(frame(2000, "Note", "a,\"b\" é"))));
		JSONArray arr;
		try (FileReader r = new FileReader(file)) {
			arr = (JSONArray) new JSONParser().parse(r);
		}
		// as ImportArchive reads a bare frame list
		ClassMapper mapper = new ClassMapper(new String[] { "com.fenrerix.neotrack.dto", "com.fenrerix.trackgw.export" });
		List<TDataFrame> back = new ArrayList<TDataFrame>();
		for (Object o : arr)
			back.add((TDataFrame) JsonRpcSerdes.deserializeObject(TDataFrame.class, (JSONObject) o, mapper));
		assertEquals(2, back.size());
		assertEquals(new Date(2000), back.get(1).time);
		assertEquals("a,\"b\" é", back.get(1).data.get("Note"));
		assertEquals("m1", back.get(0).moduleId);
		assertArrayEquals(new double[] { 2.35, 48.85 }, back.get(0).coordinates);
	}

	@Test
	void cactusFramesAreCsvLinesUnderTheFirstFramesKeys() throws Exception {
		File file = dir.resolve("m1.csv").toFile();
		export(new ExportFramesCactus(), file, List.of(List.of(frame(0, "Raw", "01,02")), List.of(frame(3600000, "Raw", "03"))));
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(List.of("time,Raw", "01/01/70 00:00:00,01:02", "01/01/70 01:00:00,03"), lines);
		assertTrue(new ExportFramesCactus().isAvailable("Cactus"));
		assertFalse(new ExportFramesCactus().isAvailable(null));
	}
}
