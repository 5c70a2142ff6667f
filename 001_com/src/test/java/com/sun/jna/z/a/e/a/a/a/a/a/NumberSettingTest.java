package com.sun.jna.z.a.e.a.a.a.a.a;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.sun.jna.z.a.e.a.a.a.a.NumberType;

class NumberSettingTest {
    @Test
    void valueStaysInRangeOnAStep() {
        SliderSetting delay = new SliderSetting("delay", 500.0, 100.0, 1000.0, 1.0, NumberType.INTEGER);
        assertEquals(500.0, delay.getValue());
        delay.set(1200.0);
        assertEquals(1000.0, delay.getValue());
        delay.set(-5.0);
        assertEquals(100.0, delay.getValue());

        SliderSetting half = new SliderSetting("half", 0.0, 0.0, 10.0, 0.5, NumberType.DECIMAL);
        half.set(3.3);
        assertEquals(3.5, half.getValue());
        half.set(3.2);
        assertEquals(3.0, half.getValue());
        SliderSetting fromTen = new SliderSetting("odd", 0.0, 10.0, 40.0, 15.0, NumberType.DECIMAL);
        fromTen.set(30.0);
        assertEquals(25.0, fromTen.getValue());
    }

    @Test
    void integerSettingsKeepWholeValues() {
        SliderSetting whole = new SliderSetting("whole", 0.0, 0.0, 10.0, 0.25);
        whole.set(2.75);
        assertEquals(3.0, whole.getValue());
        SliderSetting decimal = new SliderSetting("decimal", 0.0, 0.0, 10.0, 0.25, NumberType.DECIMAL);
        decimal.set(2.75);
        assertEquals(2.75, decimal.getValue());
    }
}
