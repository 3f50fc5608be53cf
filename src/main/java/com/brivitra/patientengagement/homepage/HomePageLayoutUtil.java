package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.UiUtil;

public class HomePageLayoutUtil {
    /**
     * Both values stay at zero until the update methods run; with an aspect ratio of zero,
     * isPortrait reports landscape.
     */
    private static float aspectRatio;
    private static int statusBarTopInset;

    private static int pickByOrientation(final float portraitResult, final float landscapeResult)
    {
        // The float results are truncated, so for example 56.7 becomes 56.
        return isPortrait() ? (int) portraitResult : (int) landscapeResult;
    }

    /**
     * @param context The current context.
     * @return The default proxy stack spacing in pixels.
     */
    public static int getProxyStackSpacing(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_default_proxy_stack_spacing);
    }

    public static void updateAspectRatio(final DisplayMetrics displayMetrics) {
        // This is height divided by width, so a 1080x1920 display gives about 1.78, which counts
        // as portrait. A width of zero gives infinity rather than an exception, because the
        // division is done in floats.
        aspectRatio = ((float)displayMetrics.heightPixels / displayMetrics.widthPixels);
    }

    /*
     * Stores the top system window inset (the status bar height), used to adjust the header layout.
     * */
    public static void updateStatusBarInset(final WindowInsets insets) {
        statusBarTopInset = insets.getSystemWindowInsetTop();
    }

    /**
     * A square display, with a ratio of exactly 1.0, counts as portrait.
     */
    public static boolean isPortrait() { return aspectRatio >= 1.0f; }

    private static int getActionBarHeight(final Context context) {
        int actionBarHeight = 0;
        final TypedValue tv = new TypedValue();
        // Returns 0 when the theme does not define actionBarSize.
        if ( context.getTheme().resolveAttribute(android.R.attr.actionBarSize,tv,true) ) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data,
                    context.getResources().getDisplayMetrics()
            );
        }
        return actionBarHeight;
    }

    public static int getCollapsedHeaderHeight(final Context context) {
        // The collapsed height is the header height minus 56dp in portrait or 20dp in landscape.
        // In portrait with no inset this is 140dp - 56dp = 84dp.
        return (int) (getHeaderHeight(context) - UiUtil.convertDPtoPX(context, pickByOrientation(56.0f, 20.0f)));
    }

    public static int getHeaderHeight(final Context context) {
        return (int) UiUtil.convertDPtoPX(context, pickByOrientation(140.0f, 95.0f)) + getTopInsetAdjustment(context);
    }

    public static int getHeaderBackgroundOverflowWidth(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_header_background_image_overflow_width);
    }

    public static int getPatientImageCollapsedRightMargin(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_header_patient_image_collapsed_right_margin);
    }

    public static int getPatientImageEndOffset(final Context context) {
        // In landscape the offset uses the quicklink menu size rather than the image size; that
        // float is truncated to int.
        return pickByOrientation(getPatientImageExpandedSize(context), getQuicklinkMenuExpandedSize(context));
    }

    public static int getPatientImageExpandedSize(final Context context) {
        return (int) UiUtil.convertDPtoPX(context, 136.0f);
    }

    /**
     * @param context The current context.
     * @return The small patient image size in pixels.
     */
    public static int getPatientImageSmallSize(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_header_patient_image_small);
    }

    public static int getProxySelectionPaddingTop(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_proxy_selection_padding_top);
    }

    public static int getPatientImageCollapsedSize(final Context context) {
        return (int) UiUtil.convertDPtoPX(context, 108.0f);
    }

    public static int getGeneralMargin(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    public static float getQuicklinkMenuExpandedSize(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_expanded);
    }

    public static float getQuicklinkMenuSmallSize(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small);
    }

    /**
     * Gets the amount of pixels to adjust the top layout component by, based on the height of the status bar.
     * When there is a status bar inset, the height of the action bar is subtracted from it.
     * @param context Current application context
     * @return Pixels to adjust layout component upwards
     */
    public static int getTopInsetAdjustment(@NonNull final Context context) {
        // A status bar inset smaller than the action bar height gives a negative adjustment. For
        // example, an inset of 63 with an action bar of 147 gives -84 px, which shrinks the
        // header.
        return statusBarTopInset > 0 ? statusBarTopInset - getActionBarHeight(context) : 0;
    }

    public static int getDefaultMargin(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }
}
