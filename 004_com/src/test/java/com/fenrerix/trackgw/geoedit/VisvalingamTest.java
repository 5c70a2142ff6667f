package com.fenrerix.trackgw.geoedit;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class VisvalingamTest {

	private static Vector<Double> poly(double... latlon) {
		Vector<Double> v = new Vector<Double>();
		for (double d : latlon)
			v.add(d);
		return v;
	}

	@Test
	void dropsTheSmallestTrianglesAndKeepsBothEnds() {
		// A square ring (first point repeated at the end) with a small bump on one side.
		Vector<Double> v = poly(0, 0, 0, 0.5, 0.01, 1.5, 0, 2, 2, 2, 2, 0, 0, 0);
		List<int[]> progress = new ArrayList<int[]>();
		Visvalingam.reducePoly(v, 5, (count, total) -> progress.add(new int[] { count, total }));
		// The bump and the point beside it on the same side go; the corners stay.
		assertEquals(Arrays.asList(0.0, 0.0, 0.0, 2.0, 2.0, 2.0, 2.0, 0.0, 0.0, 0.0), v);
		assertEquals(2, progress.size());
		assertArrayEquals(new int[] { 2, 2 }, progress.get(1));
	}

	@Test
	void removesCollinearPointsEvenBelowTheTargetCount() {
		Vector<Double> v = poly(0, 0, 0, 1, 0, 2, 0, 3, 1, 3);
		Visvalingam.reducePoly(v, 5, (count, total) -> { });
		assertEquals(Arrays.asList(0.0, 0.0, 0.0, 3.0, 1.0, 3.0), v);
	}
}
