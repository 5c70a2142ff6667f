package com.sun.jna.z.a.e.a.a.a.a.a;

import com.sun.jna.z.a.e.a.a.a.a.NumberSetting;
import com.sun.jna.z.a.e.a.a.a.a.NumberType;

/**
 * A number setting with a range and a step; its value always lies in the range on a step from the minimum,
 * and is whole when it counts in INTEGER.
 */
public class SliderSetting extends NumberSetting {
    private final double min;
    private final double max;
    private final double step;
    private final NumberType type;
    private volatile double value;

    public SliderSetting(String name, double value, double min, double max, double step) {
        this(name, value, min, max, step, NumberType.INTEGER);
    }

    public SliderSetting(String name, double value, double min, double max, double step, NumberType type) {
        super(name);
        this.min = min;
        this.max = max;
        this.step = step;
        this.type = type;
        this.set(value);
    }

    @Override
    public double getValue() {
        return this.value;
    }

    /**
     * Sets the value, moved onto the nearest step and into the range.
     */
    public void set(double value) {
        double v = this.step > 0 ? this.min + Math.round((value - this.min) / this.step) * this.step : value;
        if (this.type == NumberType.INTEGER) {
            v = Math.round(v);
        }
        this.value = Math.max(this.min, Math.min(this.max, v));
    }
}
