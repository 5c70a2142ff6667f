package com.fenrerix.common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Base64Test {

	@Test
	void encodesKnownVectorsAndDecodesThemBack() {
		String[][] vectors = { { "", "" }, { "M", "TQ==" }, { "Ma", "TWE=" }, { "Man", "TWFu" },
				{ "Many hands", "TWFueSBoYW5kcw==" } };
		for (String[] v : vectors) {
			byte[] raw = v[0].getBytes(StandardCharsets.US_ASCII);
			assertEquals(v[1], Base64.encode(raw), v[0]);
			assertArrayEquals(raw, Base64.decode(v[1]), v[1]);
		}
	}

	@Test
	void roundTripsEveryByteValueAndEveryPaddingLength() {
		for (int len = 0; len < 300; len++) {
			byte[] raw = new byte[len];
			for (int i = 0; i < len; i++)
				raw[i] = (byte) (i * 37 + len);
			String enc = Base64.encode(raw);
			assertEquals(0, enc.length() % 4);
			assertArrayEquals(raw, Base64.decode(enc), "length " + len);
		}
	}

	@Test
	void rejectsInputThatIsNotAMultipleOfFour() {
		assertThrows(IllegalArgumentException.class, () -> Base64.decode("TWF"));
	}
}
