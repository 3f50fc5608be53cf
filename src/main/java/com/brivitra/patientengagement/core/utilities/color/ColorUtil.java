package com.brivitra.patientengagement.core.utilities.color;

import android.content.Context;

import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ColorUtil {

    private static final double WCAG_CONTRAST_RATIO = 4.5;

    /**
     * Parse String in CSS-friendly RGBA form to actual device color
     * Expects format: "rgba(r,g,b,a)" where 0<=r,g,b<=255 and 0<=a<=1 (1 is opaque, 0 is transparent)
     * returns null if format is not followed
     *
     * @param colorString color as a String in CSS rgba form
     * @return the device color represented by the String
     */
    public static Integer parseRGBAString(String colorString) {
        try {

            if (StringUtils.isNullOrWhiteSpace(colorString))
                return null;

            if(!colorString.startsWith("rgba("))
                return null;

            int closeParen = colorString.indexOf(')');

            // Didn't find closing parentheses, fail
            if(closeParen == -1) {
                return null;
            }

            // This is the text between "rgba(" and the first ")"; anything after it is ignored.
            // Float.parseFloat trims spaces, so "rgba(1, 2, 3, 0.5)" parses.
            String channels = colorString.substring(5, closeParen);
            String[] separatedChannels = channels.split(",");

            if(separatedChannels.length != 4)
                return null;

            int[] components = new int[4];

            for(int i=0; i<components.length; i++) {
                float f = Float.parseFloat(separatedChannels[i]);

                // The 4th, alpha channel should be scaled by 255
                if(i == 3)
                    f *= 255;

                // Truncates toward zero: alpha 0.5 gives 127.5, stored as 127. A value of -0.5
                // becomes 0 and passes the range check.
                components[i] = (int)f;

                if(components[i] < 0 || components[i] > 255)
                    return null;
            }
            // Order of color channel values in this library is ARGB. Order of channel values in the colorString is RGBA.
            return argb(components[3],components[0],components[1],components[2]);

        }
        catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Get color for text to be placed on a background of a given color.
     * Returns white or black color based on which meets the WCAG 4.5 contrast ratio threshold.
     *
     * @param backgroundColor color that will be underlying text
     * @return The color for the text
     */
    public static int getContrastingTextColor(Context context, int backgroundColor){
        int whiteColor = context.getResources().getColor(R.color.wp_White);
        int blackColor = context.getResources().getColor(R.color.wp_Black);

        // ColorUtils requires an opaque background, so the alpha is set to be fully opaque.
        backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255);

        double contrastRatio = ColorUtils.calculateContrast(whiteColor, backgroundColor);
        // Only white's contrast is measured. If it is below 4.5, black is returned without
        // checking its own ratio.
        return contrastRatio < WCAG_CONTRAST_RATIO ? blackColor : whiteColor;
    }

    // This gives us the packed ARGB int value
    public static int argb(int a, int r, int g, int b){
        // Inputs must be 0..255, or their bits overlap. An alpha of 255 sets the sign bit, giving
        // the usual negative int for opaque colors.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

}
