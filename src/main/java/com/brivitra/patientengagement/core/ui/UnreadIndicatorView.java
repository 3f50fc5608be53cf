/*
 * Declares the result kinds an unread mark can stand for; the view itself only passes its context
 * and attributes to View and adds no drawing of its own.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mark beside an unread item; its style tells what kind of item it is.
 */
public class UnreadIndicatorView extends View {
    public enum UnreadIndicatorStyle {
        LAB_RESULT,
        IMAGING_RESULT,
        PROCEDURE_RESULT,
        OTHER_RESULT
    }

    public UnreadIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
