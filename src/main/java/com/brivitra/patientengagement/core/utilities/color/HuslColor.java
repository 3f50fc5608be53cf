/*
 * Holds a HUSL color whose constructor clamps hue to 0–360 and saturation and lightness to 0–100
 * through private setters, so the values cannot change after construction.
 */
package com.brivitra.patientengagement.core.utilities.color;

public class HuslColor {
    private double _hue;
    private double _saturation;
    private double _lightness;

    public HuslColor(double h, double s, double l) {
        setHue(h);
        setSaturation(s);
        setLightness(l);
    }

    public double getHue() {
        return _hue;
    }

    public double getSaturation() {
        return _saturation;
    }

    public double getLightness() {
        return _lightness;
    }

    /**
     * Out-of-range hues are clamped, not wrapped: 370 becomes 360 and -10 becomes 0.
     */
    private void setHue(double h) {
        _hue = Math.min(Math.max(h, 0d), 360.0d);
    }

    private void setSaturation(double s) {
        _saturation = Math.min(Math.max(s, 0.0d), 100.0d);
    }

    private void setLightness(double l) {
        _lightness = Math.min(Math.max(l, 0.0d), 100.0d);
    }
}
