/*
 * Keeps one organization theme in a static field set by applyTheme, which stores null when there
 * is no theme or the organization turns the To Do theme off. The color and resource getters take a
 * theme as a parameter rather than reading the field. Callers therefore pass getTheme() or any
 * other theme. Given null, each getter falls back to a fixed app color, or to 0 for resources.
 */
package com.brivitra.patientengagement.todo.utilities;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;

/**
 * The colors and art of the To Do screens: the organization's branded theme once applied, unless the
 * organization turns the To Do theme off; plain colors otherwise.
 */
public class ThemeColors {
    /**
     * Shared by every screen in the process until applyTheme runs again.
     */
    private static IPETheme theme;

    private ThemeColors() {
    }

    public static void applyTheme(Context context, IPETheme organizationTheme) {
        theme = organizationTheme != null && !organizationTheme.shouldTurnOffToDoTheme(context) ? organizationTheme : null;
    }

    /** The applied theme, or null for plain colors. */
    public static IPETheme getTheme() {
        return theme;
    }

    public static int getBackgroundColor(Context context, IPETheme theme) {
        return theme != null ? theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR) : ContextCompat.getColor(context, R.color.wp_White);
    }

    public static int getPrimaryColor(Context context, IPETheme theme) {
        return theme != null ? theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR) : ContextCompat.getColor(context, R.color.wp_todo_primary);
    }

    public static int getAccentColor(Context context, IPETheme theme) {
        return theme != null ? theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR) : ContextCompat.getColor(context, R.color.wp_Grey);
    }

    /** The animation over the progress header; none without a theme. */
    public static int getAnimationResource(IPETheme theme) {
        // 0 tells the caller there is no animation resource to load.
        return theme != null ? R.raw.wp_todo_progress_header : 0;
    }

    /** The image under the progress list; 0 keeps the layout's own. */
    public static int getFooterImageResource(IPETheme theme) {
        return theme != null ? R.drawable.wp_todo_progress_footer : 0;
    }
}
