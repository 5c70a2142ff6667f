package com.sun.jna.z.a.f.a.a.a.a.a;

import com.sun.jna.z.a.f.a.a.a.a.NumberType;
import com.sun.jna.z.a.f.a.a.a.a.NumberSetting;

/** A number setting kept between min and max on a multiple of step from min. */
public class SliderSetting extends NumberSetting {
    public final double min, max, step;
    public final NumberType type;
    private volatile double value;

    public SliderSetting(String name, double value, double min, double max, double step) {
        this(name, value, min, max, step, NumberType.DECIMAL);
    }

    public SliderSetting(String name, double value, double min, double max, double step, NumberType type) {
        super(name);
        this.min = min;
        this.max = max;
        this.step = step;
        this.type = type;
        setValue(value);
    }

    @Override
    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        double snapped = step > 0 ? min + Math.round((value - min) / step) * step : value;
        snapped = Math.max(min, Math.min(max, snapped));
        this.value = type == NumberType.INTEGER ? Math.round(snapped) : snapped;
    }
}
