package com.brivitra.patientengagement.core.utilities;

import android.content.Intent;
import android.net.Uri;

public final class IntentUtil
{
    private IntentUtil()
    {
        // do nothing
    }

    /**
     * Gets an intent for the default web browser to navigate to the given URL
     *
     * @param urlString The URL to open
     */
    public static Intent getBrowserIntent(String urlString)
    {
        // Null or whitespace input returns null instead of an Intent, so callers must check.
        if (StringUtils.isNullOrWhiteSpace(urlString))
        {
            return null;
        }

        return getHttpGetIntent(Uri.parse(urlString));
    }

    /**
     * Returns an Intent to go to a URI on the web (for things like http and https addresses)
     */
    private static Intent getHttpGetIntent(Uri uri)
    {
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
