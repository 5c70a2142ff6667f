package com.sun.jna.z.a.f;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jna.z.a.f.a.a.a.a.a.SliderSetting;
import com.sun.jna.z.a.f.a.a.a.a.NumberType;

import org.junit.jupiter.api.Test;

/** A number setting keeps its value within range and on its step. */
class NumberSettingTest {
    @Test
    void valueStaysWithinRange() {
        SliderSetting delay = new SliderSetting("delay", 250.0, 100.0, 200.0, 1.0, NumberType.INTEGER);
        assertEquals(200.0, delay.getValue());
        delay.setValue(-3.0);
        assertEquals(100.0, delay.getValue());
    }

    @Test
    void valueSnapsToStepCountedFromMin() {
        SliderSetting range = new SliderSetting("range", 3.4, 0.5, 6.0, 0.5);
        assertEquals(3.5, range.getValue(), 1e-9);
        range.setValue(1.2);
        assertEquals(1.0, range.getValue(), 1e-9);
        SliderSetting offset = new SliderSetting("offset", 7.0, 1.0, 20.0, 3.0, NumberType.INTEGER);
        assertEquals(7.0, offset.getValue());
        offset.setValue(8.0);
        assertEquals(7.0, offset.getValue());
    }
}
