package com.fenrerix.swing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.junit.jupiter.api.Test;

/** Zoom and pan of the SDR plot never leave the waveform. */
class JSdrViewTest {

	MouseWheelEvent wheel(JSdrView v, int x, int rotation) {
		return new MouseWheelEvent(v.plot, MouseEvent.MOUSE_WHEEL, 0, 0, x, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation);
	}

	@Test
	void zoomAroundThePointerAndPanWithinBounds() {
		JSdrView v = new JSdrView();
		v.plot.setSize(1000, 100);
		// zooming out at full view stays at full view
		v.plot.dispatchEvent(wheel(v, 500, 3));
		assertEquals(1.0, v.plot.globalTransform.getScaleX());
		assertEquals(0.0, v.plot.globalTransform.getTranslateX());

		// zoom in around the middle: the middle stays put
		v.plot.dispatchEvent(wheel(v, 500, -1));
		assertEquals(1.25, v.plot.globalTransform.getScaleX(), 1e-9);
		assertEquals(0.5, 0.5 * v.zoom + v.offset, 1e-9);

		// a long drag to the right stops at the waveform's start
		v.plot.dispatchEvent(new MouseEvent(v.plot, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 10, 1, false));
		v.plot.dispatchEvent(new MouseEvent(v.plot, MouseEvent.MOUSE_DRAGGED, 0, 0, 900, 10, 1, false));
		assertEquals(0.0, v.plot.globalTransform.getTranslateX());
		// and to the left at its end
		v.plot.dispatchEvent(new MouseEvent(v.plot, MouseEvent.MOUSE_PRESSED, 0, 0, 900, 10, 1, false));
		v.plot.dispatchEvent(new MouseEvent(v.plot, MouseEvent.MOUSE_DRAGGED, 0, 0, 0, 10, 1, false));
		assertEquals(1 - 1.25, v.plot.globalTransform.getTranslateX(), 1e-9);
	}
}
