package com.sun.jna.z.a.e.a.a.a.a.a;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.sun.jna.z.a.e.a.a.a.a.b;

class NumberSettingTest {
    @Test
    void valueStaysInRangeOnAStep() {
        i delay = new i("delay", 500.0, 100.0, 1000.0, 1.0, b.INTEGER);
        assertEquals(500.0, delay.a_3());
        delay.set(1200.0);
        assertEquals(1000.0, delay.a_3());
        delay.set(-5.0);
        assertEquals(100.0, delay.a_3());

        i half = new i("half", 0.0, 0.0, 10.0, 0.5, b.DECIMAL);
        half.set(3.3);
        assertEquals(3.5, half.a_3());
        half.set(3.2);
        assertEquals(3.0, half.a_3());
        i fromTen = new i("odd", 0.0, 10.0, 40.0, 15.0, b.DECIMAL);
        fromTen.set(30.0);
        assertEquals(25.0, fromTen.a_3());
    }

    @Test
    void integerSettingsKeepWholeValues() {
        i whole = new i("whole", 0.0, 0.0, 10.0, 0.25);
        whole.set(2.75);
        assertEquals(3.0, whole.a_3());
        i decimal = new i("decimal", 0.0, 0.0, 10.0, 0.25, b.DECIMAL);
        decimal.set(2.75);
        assertEquals(2.75, decimal.a_3());
    }
}
