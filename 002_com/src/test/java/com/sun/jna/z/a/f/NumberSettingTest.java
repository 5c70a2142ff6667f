package com.sun.jna.z.a.f;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jna.z.a.f.a.a.a.a.a.i;
import com.sun.jna.z.a.f.a.a.a.a.b;

import org.junit.jupiter.api.Test;

/** A number setting keeps its value within range and on its step. */
class NumberSettingTest {
    @Test
    void valueStaysWithinRange() {
        i delay = new i("delay", 250.0, 100.0, 200.0, 1.0, b.INTEGER);
        assertEquals(200.0, delay.a_3());
        delay.a(-3.0);
        assertEquals(100.0, delay.a_3());
    }

    @Test
    void valueSnapsToStepCountedFromMin() {
        i range = new i("range", 3.4, 0.5, 6.0, 0.5);
        assertEquals(3.5, range.a_3(), 1e-9);
        range.a(1.2);
        assertEquals(1.0, range.a_3(), 1e-9);
        i offset = new i("offset", 7.0, 1.0, 20.0, 3.0, b.INTEGER);
        assertEquals(7.0, offset.a_3());
        offset.a(8.0);
        assertEquals(7.0, offset.a_3());
    }
}
