/*
 * Stateless helpers for screen colours and sizes: parsing colour strings with a black fallback,
 * setting the status bar, sharing out the screen width among items, and reading the theme's list
 * row height.
 */
package epic.mychart.android.library.utilities;

import android.util.TypedValue;
import android.content.Context;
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
            // A missing '#' is added first, so 'FF0000' and '#FF0000' give the same red; text that
            // still fails to parse gives black.
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * The width of each of count items in a row across the screen: the screen shared out evenly
     * when each share is wider than the item, else the item's own width (partly shown at the end
     * when peeking is asked for).
     */
    public static float getItemWidth(int screenWidth, float itemWidth, int count, boolean peekLast) {
        // For example, 1080 px over 3 items gives 360 per share, which is wider than a 300 item,
        // so the result is 360; over 4 items the share is 270, so the result is 300, or 270 when
        // peeking.
        if (count > 0 && screenWidth / (float) count > itemWidth) {
            return screenWidth / (float) count;
        }
        return peekLast ? itemWidth * 0.9f : itemWidth;
    }

    /** The platform's height of a list row, in pixels. */
    public static int getDefaultRowHeight(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true);
        // The attribute is a dimension, so it is converted to pixels with the display metrics and
        // then truncated to an int.
        return (int) value.getDimension(context.getResources().getDisplayMetrics());
    }
}
