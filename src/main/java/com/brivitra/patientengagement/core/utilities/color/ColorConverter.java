package com.brivitra.patientengagement.core.utilities.color;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts colors between RGB, XYZ, LUV, LCH and HUSL representations.
 */

public class ColorConverter {

    /**
     * Standard linear sRGB matrices; this one is the inverse of matrixRGBLineartoXYZ to four
     * decimals. Its rows also define the gamut bounds in getChromaBoundsForL.
     */
    private static double[][] matrixXYZtoRGBLinear = {
            {3.2406, -1.5372, -0.4986},
            {-0.9689, 1.8758, 0.0415},
            {0.0557, -0.2040, 1.0570}
    };

    private static double[][] matrixRGBLineartoXYZ = {
            {0.4124, 0.3576, 0.1805},
            {0.2126, 0.7152, 0.0722},
            {0.0193, 0.1192, 0.9505}
    };

    private static double referenceY = 1.0;
    /**
     * Chromaticity (u', v') of the reference white with Y = 1, subtracted in the LUV formulas.
     */
    private static double referenceU = 0.19783000664283;
    private static double referenceV = 0.46831999493879;

    // Used to convert between xyz and luv representations of a color
    private static double epsilon = 0.0088564516;
    /**
     * epsilon is (6/29)^3 = 216/24389 and kappa is (29/3)^3 = 24389/27. Their product is 8, the
     * lightness where the linear and cube-root parts of the L formula meet.
     */
    private static double kappa = 903.2962962;

    /**
     * @return {int} The int representation of the husl color
     */
    public static int convertHUSLColorToColor(HuslColor color) {
        // Converts HUSL to LCH, LUV, XYZ, linear RGB, then sRGB. The result is always opaque,
        // since only red, green and blue are carried through.
        return convertRGBColorToColor(convertLCHColorToRGBColor(convertHUSLColorToLCHColor(color)));
    }

    /**
     * @return {int} The int representation of the color
     */
    public static int convertHUSLpColorToColor(HuslColor color) {
        return convertRGBColorToColor(convertLCHColorToRGBColor(convertHUSLpColorToLCHColor(color)));
    }

    /**
     * @return {HuslColor} The HuslColor representation of the color
     */
    public static HuslColor convertColorToHUSLColor(int color) {
        return convertLCHColorToHUSLColor(convertRGBColorToLCHColor(convertColorToRGBColor(color)));
    }

    /**
     * @return {HuslColor} The HuslColor representation of the color
     */
    public static HuslColor convertColorToHUSLpColor(int color) {
        return convertRGBColorToLCHColor(convertColorToRGBColor(color)).convertToHUSLpColor();
    }

    /**
     * @return {int} multiplies the lightness of the HUSL respresented color by the given amount
     * and then converts back to an int color
     */
    public static int colorWithLightnessMultiplied(int color, float lightnessMultiplier) {
        HuslColor hslColor = convertColorToHUSLColor(color);
        // Moves lightness toward 100 by the given fraction of the remaining gap: lightness 40 with
        // multiplier 0.5 becomes 40 + 60 * 0.5 = 70. A multiplier of 0 keeps the lightness, 1
        // gives 100, and negatives darken. HuslColor clamps the result to 0..100, while hue and
        // saturation are kept.
        double extraBrightness = (100 - hslColor.getLightness());

        double newLightness = hslColor.getLightness() + extraBrightness * lightnessMultiplier;
        HuslColor newHuslColor = new HuslColor(hslColor.getHue(), hslColor.getSaturation(), newLightness);

        return ColorConverter.convertHUSLColorToColor(newHuslColor);
    }

    /**
     * @return {HuslColor} HUSL color object resulting from the passed LCHColor
     */
    private static HuslColor convertLCHColorToHUSLColor(LCHColor lchColor) {
        return lchColor.convertToHUSLColor();
    }

    // HUSL

    /** @return {LCHColor} LCH color object resulting from the passed husl color  */
    private static LCHColor convertHUSLColorToLCHColor(HuslColor husl) {
        double h = husl.getHue();
        double s = husl.getSaturation();
        double l = husl.getLightness();

        double c;

        // At the extremes every hue has zero chroma, so chroma is forced to 0 and lightness
        // snapped. Otherwise saturation is a percentage of the largest in-gamut chroma: s = 50
        // with a maximum of 80 gives c = 40.
        if (l > 99.9999999) {
            c = 0;
            l = 100;
        } else if (l < 0.00000001) {
            c = 0;
            l = 0;
        } else {
            c = maxChromaForLH(l, h) / 100 * s;
        }

        return new LCHColor(l, c, h);
    }

    /** @return {LCHColor} LCH color object resulting from the passed husl pastel color  */
    private static LCHColor convertHUSLpColorToLCHColor(HuslColor husl) {
        LCHColor lchColor = convertHUSLColorToLCHColor(husl);
        // Saturation scales the pastel maximum instead, which depends only on lightness, not hue.
        double s = maxSafeChromaForL(lchColor.L) / 100 * husl.getSaturation();
        return new LCHColor(husl.getLightness(), s, husl.getHue());
    }

    // LCH

    /** @return {RGBColor} RGB color object resulting from the passed lch color  */
    private static RGBColor convertLCHColorToRGBColor(LCHColor lchColor) {
        return convertXYZColorToRGBColor(convertLUVColorToXYZColor(convertLCHColorToLUVColor(lchColor)));
    }

    /** @return {LCHColor} LCH color object resulting from the passed rgb color  */
    private static LCHColor convertRGBColorToLCHColor(RGBColor rgbColor) {
        return convertLUVColorToLCHColor(convertXYZColorToLUVColor(convertRGBColorToXYZColor(rgbColor)));
    }

    // Utility functions

    private static double round(double value, int precision) {
        // Rounds to the given number of decimals: round(0.12345, 3) = 0.123.
        double scale = Math.pow(10, precision);
        return Math.round(value * scale) / scale;
    }

    private static double fromLinearToStandard(double c) {
        // sRGB transfer curve. The 0.0031308 break here and the 0.04045 break below are the same
        // point, since 12.92 * 0.0031308 = 0.04045.
        if (c <= 0.0031308) {
            return 12.92 * c;
        }

        return 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
    }

    private static double fromStandardToLinear(double c) {
        if (c > 0.04045) {
            return Math.pow((c + 0.055) / 1.055, 2.4);
        }

        return c / 12.92;
    }

    private static double dotProduct(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; ++i) {
            sum += a[i] * b[i];
        }
        return sum;
    }

    private static double maxChromaForLH(double l, double h) {
        double hrad = h / 360 * Math.PI * 2;
        double minLength = Double.MAX_VALUE;
        // Casts a ray from the origin at hue h through the six bounds. The nearest forward
        // crossing is where a channel first leaves 0..1. Lines behind the ray give negative
        // lengths and are skipped. If none qualifies, the result is Double.MAX_VALUE.
        for (double[] line : getChromaBoundsForL(l)) {
            double length = lengthOfRayUntilIntersect(hrad, line);
            if (length >= 0) {
                minLength = Math.min(minLength, length);
            }
        }
        return minLength;
    }

    /** @return  the maximum chroma used for pastel
     * colors at the given lightness */
    private static double maxSafeChromaForL(double l) {
        double m2 = Double.MAX_VALUE;
        List<double[]> bounds = getChromaBoundsForL(l);
        int iterations = 2;
        int iteration;

        // Only the first two bounds, the red channel's, are used. For each, the perpendicular
        // through the origin meets the line at its closest point, and the smaller of the two
        // distances is returned.
        for (iteration = 0; iteration < iterations; iteration++)
        {
            double m1 = bounds.get(iteration)[0];
            double b1 = bounds.get(iteration)[1];

            double m0 = -1.0 / m1;
            double b0 = 0.0;

            double x = intersectLineLine(new double[]{m1, b1}, new double[]{m0, b0});
            double y = b1 + x * m1;

            double d = distanceFromPole(new double[]{x, y});
            m2 = Math.min(m2, d);
        }

        return m2;
    }

    /**
     * Returns the lines bounding the chroma at the given lightness, as {slope, intercept} pairs,
     * two for each RGB channel.
     */
    private static List<double[]> getChromaBoundsForL(double l) {

        List<double[]> boundsList = new ArrayList<>();

        // 1560896 is 116^3, so sub1 is ((l + 16) / 116)^3, the Y for this lightness. Below epsilon
        // the linear form l / kappa applies, matching calculateYfromL.
        double sub1 = Math.pow(l + 16, 3) / 1560896;
        double sub2 = sub1 > epsilon ? sub1 : l / kappa;

        for (int iteration = 0; iteration < 3; iteration++) {
            double m1 = matrixXYZtoRGBLinear[iteration][0];
            double m2 = matrixXYZtoRGBLinear[iteration][1];
            double m3 = matrixXYZtoRGBLinear[iteration][2];

            // iteration2 is the channel limit, 0 then 1. The list order is red 0, red 1, green 0,
            // green 1, blue 0, blue 1.
            for (int iteration2 = 0; iteration2 < 2; iteration2++) {
                double top1 = (284517 * m1 - 94839 * m3) * sub2;
                double top2 = (838422 * m3 + 769860 * m2 + 731718 * m1) * l * sub2 - 769860 * iteration2 * l;
                double bottom = (632260 * m3 - 126452 * m2) * sub2 + 126452 * iteration2;

                // Each bound is stored as {slope, intercept} in the (u, v) plane.
                boundsList.add(new double[]{ top1 / bottom, top2 / bottom });
            }
        }

        return boundsList;
    }

    private static double lengthOfRayUntilIntersect(double theta, double[] line) {
        /*
         * m1 = slope
         * b1 = intercept
         *
         *         b1
         *-----------------------
         * sin (t) - m1 * cos(t)
         *
         */
        double b1 = line[1];
        double m1 = line[0];

        // Derived from r sin t = m1 r cos t + b1 for the point (r cos t, r sin t) on the line. A
        // negative result means the line lies behind the ray.
        double len = b1 / (Math.sin(theta) - m1 * Math.cos(theta));

        return len;
    }

    private static double distanceFromPole(double[] point) {
        return Math.sqrt(Math.pow(point[0], 2) + Math.pow(point[1], 2));
    }

    private static double intersectLineLine(double[] lineA, double[] lineB) {
        // Returns only the x of the crossing. Parallel lines divide by zero.
        return (lineA[1] - lineB[1]) / (lineB[0] - lineA[0]);
    }

    private static int convertRGBColorToColor(RGBColor rgbColor) {
        return rgbColor.toColor();
    }

    private static RGBColor convertColorToRGBColor(int color) {
        return new RGBColor(color);
    }

    /**
     * @return {RGBColor} RGB color object resulting from the passed XYZ color
     */
    private static RGBColor convertXYZColorToRGBColor(XYZColor xyzColor) {
        return xyzColor.convertToRGBColor();
    }

    /**
     * @return {XYZColor} XYZ color object resulting from the passed rgb color
     */
    private static XYZColor convertRGBColorToXYZColor(RGBColor rgbColor) {
        return rgbColor.convertToXYZColor();
    }

    /**
     * @return {LUVColor} LUV color object resulting from the passed XYZ color
     */
    private static LUVColor convertXYZColorToLUVColor(XYZColor xyzColor) {
        return xyzColor.convertToLUVColor();
    }

    /**
     * @return {LCHColor} LCH color object resulting from the passed LUV color
     */
    private static LCHColor convertLUVColorToLCHColor(LUVColor luvColor) {
        return luvColor.convertToLCHColor();
    }

    /**
     * @return {LUVColor} LUV color object resulting from the passed LCH color
     */
    private static LUVColor convertLCHColorToLUVColor(LCHColor lchColor) {
        return lchColor.convertToLUVColor();
    }

    /**
     * @return {XYZColor} XYZ color object resulting from the passed LUV color
     */
    private static XYZColor convertLUVColorToXYZColor(LUVColor luvColor) {
        return luvColor.convertToXYZColor();
    }

    /** Holds, operates on, and contains convert methods for an RGB color object  */
    private static class RGBColor {

        private double red;
        private double green;
        private double blue;

        private RGBColor(double red, double green, double blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        private RGBColor(int color) {
            int r, g, b;
            r = Color.red(color);
            g = Color.green(color);
            b = Color.blue(color);

            this.red = RGBColor.convertRGBChannelToDouble(r);
            this.green = RGBColor.convertRGBChannelToDouble(g);
            this.blue = RGBColor.convertRGBChannelToDouble(b);
        }

        private int toColor() {
            int r = convertRGBChannelToInt(this.red);
            int g = convertRGBChannelToInt(this.green);
            int b = convertRGBChannelToInt(this.blue);

            return Color.rgb(r, g, b);
        }

        /** @return {XYZColor} XYZ color object resulting from the rgb color object */
        private XYZColor convertToXYZColor() {
            double[] rgb = {this.red, this.green, this.blue};
            double[] lrgb = new double[3];

            for (int i = 0; i < 3; ++i) {
                double c = rgb[i];
                double l = fromStandardToLinear(c);
                lrgb[i] = l;
            }
            double x = dotProduct(matrixRGBLineartoXYZ[0], lrgb);
            double y = dotProduct(matrixRGBLineartoXYZ[1], lrgb);
            double z = dotProduct(matrixRGBLineartoXYZ[2], lrgb);

            return new XYZColor(x, y, z);
        }

        private static int convertRGBChannelToInt(double rgbChannel) {
            // Rounds to three decimals before scaling, so tiny float error does not tip a channel:
            // 0.50049 becomes 0.5, then 127.5 rounds to 128.
            return (int) Math.round(round(rgbChannel, 3) * 255);
        }

        private static double convertRGBChannelToDouble(int rgbChannel) {
            return (rgbChannel / 255.0);
        }
    }

    /** Holds, operates on, and contains convert methods for an XYZ color object  */
    private static class XYZColor {

        private double X;
        private double Y;
        private double Z;

        private XYZColor(double x, double y, double z) {
            this.X = x;
            this.Y = y;
            this.Z = z;
        }

        private double[] toVector() {
            return new double[]{this.X, this.Y, this.Z};
        }

        /** @return {RGBColor} RGB color object resulting from the xyz color object */
        private RGBColor convertToRGBColor() {
            double rgbl[] = {
                    dotProduct(matrixXYZtoRGBLinear[0], toVector()),
                    dotProduct(matrixXYZtoRGBLinear[1], toVector()),
                    dotProduct(matrixXYZtoRGBLinear[2], toVector())
            };

            double r = fromLinearToStandard(rgbl[0]);
            double g = fromLinearToStandard(rgbl[1]);
            double b = fromLinearToStandard(rgbl[2]);

            return new RGBColor(r, g, b);
        }

        /** @return {LUVColor} LUV color object resulting from the xyz color object */
        private LUVColor convertToLUVColor() {
            /*XYZ to LUV*/
            double x = this.X;
            double y = this.Y;
            double z = this.Z;

            // For black the denominator is 0 and u, v become NaN. The L == 0 return below discards
            // them.
            double u = 4 * x / (x + 15 * y + 3 * z);
            double v = 9 * y / (x + 15 * y + 3 * z);
            double l = calculateLfromY(y);
            if (l == 0)
                return new LUVColor(0, 0, 0);
            u = 13 * l * (u - referenceU);
            v = 13 * l * (v - referenceV);

            return new LUVColor(l, u, v);
        }

        /** @return {double} L in LUV color calculated from the given value: y*/
        private static double calculateLfromY(double y) {
            // Linear below epsilon, cube root above: Y = 1 gives 116 - 16 = 100.
            return y <= epsilon ? y / referenceY * kappa : 116 * Math.pow(y / referenceY, 1.0 / 3.0) - 16;
        }
    }

    /** Holds, operates on, and contains convert methods for an LUV color object  */
    private static class LUVColor {

        private double L;
        private double U;
        private double V;

        private LUVColor(double l, double u, double v) {
            this.L = l;
            this.U = u;
            this.V = v;
        }

        /** @return {XYZColor} XYZ color object resulting from the luv color object */
        private XYZColor convertToXYZColor() {
            double y, x, z, varU, varV;
            // Black is handled separately because the formulas below divide by 13 * L.
            if (this.L == 0) {
                x = y = z = 0;
                return new XYZColor(x, y, z);
            }

            varU = this.U / (13 * this.L) + referenceU;
            varV = this.V / (13 * this.L) + referenceV;

            y = calculateYfromL(this.L);
            x = 0 - (9 * y * varU) / ((varU - 4) * varV - varU * varV);
            z = (9 * y - (15 * varV * y) - (varV * x)) / (3 * varV);

            return new XYZColor(x, y, z);
        }

        /** @return {double} Y in XYZ color calculated from the given value: l  */
        private static double calculateYfromL(double l) {
            // L <= 8 is the same break as Y <= epsilon, since epsilon * kappa = 8.
            return l <= 8 ? referenceY * l / kappa : referenceY * Math.pow((l + 16) / 116, 3);
        }

        /** @return {LCHColor} LCH color object resulting from the luv color object */
        private LCHColor convertToLCHColor() {
            /* LUV to LCH        */
            double u = this.U, v = this.V;
            double c = Math.sqrt((u * u) + (v * v));

            double h = 0.0d;

            // Near-gray colors keep hue 0. atan2 results are shifted from -180..180 into 0..360.
            if (c >= 0.00000001) {
                h = Math.atan2(this.V, this.U) * 180.0d / Math.PI;
                if (h < 0.0d) {
                    h += 360.0d;
                }
            }

            return new LCHColor(this.L, c, h);
        }

    }

    /**
     * Holds, operates on, and contains convert methods for an LCH color object
     */
    private static class LCHColor {

        private double L;
        private double C;
        private double H;

        private LCHColor(double l, double c, double h) {
            this.L = l;
            this.C = c;
            this.H = h;
        }

        /** @return {LUVColor} LUV color object resulting from the lch color object */
        private LUVColor convertToLUVColor() {
            double h = this.H, c = this.C, l = this.L;
            // Hue is stored in degrees and converted to radians here.
            double u = c * Math.cos(h / 360.0d * 2.0d * Math.PI);
            double v = c * Math.sin(h / 360.0d * 2.0d * Math.PI);

            return new LUVColor(l, u, v);
        }

        /** @return {HuslColor} HUSL color object resulting from the lch color object */
        private HuslColor convertToHUSLColor() {
            double h, s, l;

            h = this.H;
            l = this.L;

            // Extremes get saturation 0, mirroring convertHUSLColorToLCHColor. Otherwise
            // saturation is chroma as a percentage of the maximum for this lightness and hue.
            if (this.L > 99.9999999) {
                s = 0;
                l = 100;
            } else if (this.L < 0.00000001) {
                s = 0;
                l = 0;
            } else {
                s = maxChromaForLH(this.L, this.H);
                s = this.C / s * 100;
            }

            return new HuslColor(h, s, l);
        }

        /** @return {HuslColor} HUSL Pastel color object resulting from the lch color object */
        private HuslColor convertToHUSLpColor() {
            HuslColor husl = convertToHUSLColor();
            double s = maxSafeChromaForL(husl.getLightness());
            // Colors with more chroma than the pastel maximum give more than 100 here, and
            // HuslColor clamps that to 100.
            s = husl.getSaturation() == 0 ? 0 : this.C / s * 100;

            return new HuslColor(husl.getHue(), s, husl.getLightness());
        }
    }

}
