package com.fenrerix.jsonrpc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class ISO8601DateParserTest {

	// 2024-03-05T10:20:30.456Z
	private static final long T = 1709634030456L;

	@Test
	void writesUtcWithNumericOffsetAndReadsItBack() throws Exception {
		String s = ISO8601DateParser.toString(new Date(T));
		assertEquals("2024-03-05T10:20:30.456+00:00", s);
		assertEquals(T, ISO8601DateParser.parse(s).getTime());
	}

	@Test
	void readsZuluAndOffsetForms() throws Exception {
		assertEquals(T, ISO8601DateParser.parse("2024-03-05T10:20:30.456Z").getTime());
		assertEquals(T, ISO8601DateParser.parse("2024-03-05T12:20:30.456+02:00").getTime());
		assertEquals(T, ISO8601DateParser.parse("2024-03-05T05:20:30.456-05:00").getTime());
	}

	@Test
	void rejectsTextThatIsNoDate() {
		assertThrows(java.text.ParseException.class, () -> ISO8601DateParser.parse("yesterday at noon"));
	}
}
