package com.sun.jna.z.a.e.a.a.a.a.a;

import com.sun.jna.z.a.e.a.a.a.a.b;
import com.sun.jna.z.a.e.a.a.a.a.t;

/**
 * A number setting with a range and a step; its value always lies in the range on a step from the minimum,
 * and is whole when it counts in INTEGER.
 */
public class i extends t {
    private final double min;
    private final double max;
    private final double step;
    private final b type;
    private volatile double value;

    public i(String name, double value, double min, double max, double step) {
        this(name, value, min, max, step, b.INTEGER);
    }

    public i(String name, double value, double min, double max, double step, b type) {
        super(name);
        this.min = min;
        this.max = max;
        this.step = step;
        this.type = type;
        this.set(value);
    }

    @Override
    public double a_3() {
        return this.value;
    }

    /**
     * Sets the value, moved onto the nearest step and into the range.
     */
    public void set(double value) {
        double v = this.step > 0 ? this.min + Math.round((value - this.min) / this.step) * this.step : value;
        if (this.type == b.INTEGER) {
            v = Math.round(v);
        }
        this.value = Math.max(this.min, Math.min(this.max, v));
    }
}
