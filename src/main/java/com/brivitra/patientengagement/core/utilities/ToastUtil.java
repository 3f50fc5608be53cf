/*
 * Builds Toast objects through thin wrappers over Toast.makeText: the error variants forward to
 * the matching makeText overload, and the server-error variant passes a fixed string resource.
 * Each method only creates the toast, so the caller must still call show() on the result.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;

/**
 * Utility class for wrapping Toasts.
 */
public class ToastUtil {

    @SuppressWarnings("SameParameterValue")
    public static Toast makeText(Context context, int resourceId, int duration) {
        return Toast.makeText(context, resourceId, duration);
    }

    @SuppressWarnings("SameParameterValue")
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /**
     * Deprecated: use makeText(context, resourceId, duration) instead
     */
    @Deprecated
    @SuppressWarnings("SameParameterValue")
    public static Toast makeErrorText(Context context, int resourceId, int duration) {
        // Produces exactly the same toast as makeText, with no error-specific styling.
        return makeText(context, resourceId, duration);
    }

    /**
     * Deprecated: use makeText(context, text, duration) instead
     */
    @Deprecated
    @SuppressWarnings("SameParameterValue")
    public static Toast makeErrorText(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    @SuppressWarnings("SameParameterValue")
    public static Toast makeGenericServerErrorText(Context context, int duration) {
        // Goes through the resource-ID overload, so the text is localized from
        // wp_generic_servererror.
        return makeText(context, R.string.wp_generic_servererror, duration);
    }

}
