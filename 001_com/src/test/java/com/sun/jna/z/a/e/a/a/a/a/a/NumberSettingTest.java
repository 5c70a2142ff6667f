package com.sun.jna.z.a.e.a.a.a.a.a;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.sun.jna.z.a.e.a.a.a.a.NumberType;

class NumberSettingTest {
    @Test
    void valueStaysInRangeOnAStep() {
        RangedNumberSetting delay = new RangedNumberSetting("delay", 500.0, 100.0, 1000.0, 1.0, NumberType.INTEGER);
        assertEquals(500.0, delay.getValue());
        delay.set(1200.0);
        assertEquals(1000.0, delay.getValue());
        delay.set(-5.0);
        assertEquals(100.0, delay.getValue());

        RangedNumberSetting half = new RangedNumberSetting("half", 0.0, 0.0, 10.0, 0.5, NumberType.DECIMAL);
        half.set(3.3);
        assertEquals(3.5, half.getValue());
        half.set(3.2);
        assertEquals(3.0, half.getValue());
        RangedNumberSetting fromTen = new RangedNumberSetting("odd", 0.0, 10.0, 40.0, 15.0, NumberType.DECIMAL);
        fromTen.set(30.0);
        assertEquals(25.0, fromTen.getValue());
    }

    @Test
    void integerSettingsKeepWholeValues() {
        RangedNumberSetting whole = new RangedNumberSetting("whole", 0.0, 0.0, 10.0, 0.25);
        whole.set(2.75);
        assertEquals(3.0, whole.getValue());
        RangedNumberSetting decimal = new RangedNumberSetting("decimal", 0.0, 0.0, 10.0, 0.25, NumberType.DECIMAL);
        decimal.set(2.75);
        assertEquals(2.75, decimal.getValue());
    }
}
