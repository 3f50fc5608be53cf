/*
 * Static helpers that check whether accessibility is on and send spoken announcements through
 * AccessibilityManager.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.StringRes;

public final class AccessibilityUtil{
    private AccessibilityUtil() {

    }

    /**
     * AccessibilityManager.isEnabled reports whether accessibility as a whole is on, not whether
     * one particular service is. A null context or a missing manager gives false.
     */
    public static boolean isTalkBackEnabled(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled();
    }

    public static void announceWithTalkBack(Context context, @StringRes int resourceId) {
        // The context must not be null, because getString runs before any null check.
        announceWithTalkBack(context, context.getString(resourceId));
    }

    public static void announceWithTalkBack(Context context, String message){
        // Does nothing when accessibility is off or the message is null. Otherwise it sends a
        // single TYPE_ANNOUNCEMENT event whose text is the message.
        if (isTalkBackEnabled(context) && message != null) {
            AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            e.getText().add(message);
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            am.sendAccessibilityEvent(e);
        }
    }
}
