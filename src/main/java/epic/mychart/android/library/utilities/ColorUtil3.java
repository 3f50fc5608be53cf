package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.graphics.Color;

/**
 * Colour helpers for the SDK's screens.
 */
public final class ColorUtil3 {
    private ColorUtil3() {
    }

    /** The colour of a "#RRGGBB"/"#AARRGGBB" string (the "#" may be left out), or black. */
    public static int parseColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return Color.BLACK;
        }
        String value = color.trim();
        try {
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
