package com.cylavel.base.external.jna;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.jna.Memory;

class JnaUtilTest {

	@Test
	void stringRoundTripsThroughNativeMemory() {
		Memory m = JnaUtil.copyStringToMemory("h\u00e9llo", "UTF-8");
		assertEquals("h\u00e9llo", JnaUtil.convertZeroTerminatedPointerToString(m, "UTF-8"));
		byte[] utf8 = "h\u00e9llo".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(utf8, JnaUtil.copyZeroTerminatedPointerToByteArray(m, false));
		byte[] terminated = JnaUtil.copyZeroTerminatedPointerToByteArray(m, true);
		assertEquals(utf8.length + 1, terminated.length);
		assertEquals(0, terminated[utf8.length]);
	}

	@Test
	void nullStringUnknownCodepageAndNullPointer() {
		Memory empty = JnaUtil.copyStringToMemory(null, "UTF-8");
		assertEquals(1, empty.size());
		assertEquals("", JnaUtil.convertZeroTerminatedPointerToString(empty, "UTF-8"));
		assertNull(JnaUtil.copyStringToMemory("abc", "NOPE"));
		assertEquals(0, JnaUtil.copyZeroTerminatedPointerToByteArray(null, true).length);
	}
}
