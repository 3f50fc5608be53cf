/*
 * The contract MenuItem fulfils: display text, id, synonyms, launch URI, and an icon source built
 * for a given Android Context.
 */
package com.brivitra.patientengagement.homepage.navigation;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;

/**
 * Something on the home page a person can launch: a menu entry or a feed action, opened through
 * its launch URI.
 */
public interface FeedAction {
    CharSequence getDisplayText();

    String getId();

    String[] getSynonyms();

    String getLaunchUri();

    IImageDataSource getIcon(Context context);
}
