package com.sun.jna.z.a.f.a.a.a.a.a;

import com.sun.jna.z.a.f.a.a.a.a.b;
import com.sun.jna.z.a.f.a.a.a.a.t;

/** A number setting kept between min and max on a multiple of step from min. */
public class i extends t {
    public final double min, max, step;
    public final b type;
    private volatile double value;

    public i(String name, double value, double min, double max, double step) {
        this(name, value, min, max, step, b.DECIMAL);
    }

    public i(String name, double value, double min, double max, double step, b type) {
        super(name);
        this.min = min;
        this.max = max;
        this.step = step;
        this.type = type;
        a(value);
    }

    @Override
    public double a_3() {
        return value;
    }

    public void a(double value) {
        double snapped = step > 0 ? min + Math.round((value - min) / step) * step : value;
        snapped = Math.max(min, Math.min(max, snapped));
        this.value = type == b.INTEGER ? Math.round(snapped) : snapped;
    }
}
