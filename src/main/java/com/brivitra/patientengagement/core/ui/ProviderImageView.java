/*
 * Builds a circular drawable showing the name's initial and passes it as both placeholder
 * arguments of ImageLoaderImageView.setImage. It also passes a function that wraps a loaded image
 * in a circular drawable with the same letter, colour and border, so the loaded photo matches the
 * placeholder's shape.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A provider's photo in a circle; while it loads, or where there is none, the first letter of the
 * provider's name on a coloured circle.
 */
public class ProviderImageView extends ImageLoaderImageView {
    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProviderImage(IProviderImageDataSource provider, String name, PatientContext patientContext) {
        // The default is a grey circle with no border.
        setProviderImage(provider, name, patientContext, Color.GRAY, 0);
    }

    public void setProviderImage(IProviderImageDataSource provider, String name, PatientContext patientContext, int backgroundColor, int borderWidth) {
        // Takes the first non-blank character, upper-cased: " provider" gives 'P'. A null or blank
        // name gives a space, so no letter is drawn.
        char letter = StringUtils.isNullOrWhiteSpace(name) ? ' ' : Character.toUpperCase(name.trim().charAt(0));
        // Built with no bitmap, so only the letter on the background colour is available to draw.
        CircularBitmapDrawable initials = new CircularBitmapDrawable(getContext(), null, letter, backgroundColor, borderWidth);
        setImage(provider, patientContext, initials, initials,
                image -> new CircularBitmapDrawable(getContext(), image.getBitmap(), letter, backgroundColor, borderWidth), false);
    }
}
