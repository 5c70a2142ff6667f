package com.fenrerix.trackgw;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class GeofenceTest {

	private static Geofence shape(int type, double... coords) {
		Geofence g = new Geofence(type);
		g.points = new Vector<Double>(Arrays.asList(Arrays.stream(coords).boxed().toArray(Double[]::new)));
		return g;
	}

	private static void assertPoints(Vector<Double> expected, Vector<Double> actual, double tolerance) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++)
			assertEquals(expected.get(i), actual.get(i), tolerance, "coordinate " + i);
	}

	@Test
	void polygonSurvivesEncodeAndDecode() {
		Geofence g = shape(Geofence.GEO_TYPE_POLYGON, 48.80, 2.30, 48.90, 2.32, 48.86, 2.45, 48.79, 2.40);
		String code = g.getShape();
		assertEquals(Geofence.GEO_TYPE_POLYGON, Geofence.getType(code));
		Geofence back = new Geofence(code);
		assertEquals(Geofence.GEO_TYPE_POLYGON, back.getType());
		// 16-bit fractions of a box about 10 km wide
		assertPoints(g.points, back.points, 1e-4);
	}

	@Test
	void circleKeepsItsCenterAndRadius() {
		Geofence g = shape(Geofence.GEO_TYPE_CIRCLE, 45.0, 5.0, 45.0, 5.01);
		Geofence back = new Geofence(g.getShape());
		assertEquals(Geofence.GEO_TYPE_CIRCLE, back.getType());
		assertEquals(45.0, back.points.get(0), 1e-5);
		assertEquals(5.0, back.points.get(1), 1e-5);
		double latfact = Math.cos(45.0 * Math.PI / 180);
		double r = 0.01 * latfact;
		double rBack = Math.hypot(back.points.get(2) - back.points.get(0), (back.points.get(3) - back.points.get(1)) * latfact);
		assertEquals(r, rBack, 1e-5);
	}

	@Test
	void corridorKeepsItsPointsAndWidth() {
		Geofence g = shape(Geofence.GEO_TYPE_CORRIDOR, 43.60, 1.40, 43.62, 1.45, 43.65, 1.47);
		g.width = 0.002;
		Geofence back = new Geofence(g.getShape());
		assertEquals(Geofence.GEO_TYPE_CORRIDOR, back.getType());
		assertPoints(g.points, back.points, 1e-4);
		assertEquals(0.002, back.width, 1e-5);
	}

	@Test
	void tooFewPointsGiveNoShape() {
		assertEquals("", shape(Geofence.GEO_TYPE_POLYGON, 1, 2, 3, 4).getShape());
		assertEquals("", shape(Geofence.GEO_TYPE_CORRIDOR, 1, 2).getShape());
	}
}
