/*
 * Shared by users and patients: identity, display names, colour and photo. The update methods
 * change the colour index, nickname and photo on the object itself.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Someone whose record can be shown: the signed-in user or one of the patients they can access.
 */
public interface IPEPerson {
    String getIdentifier();

    String getNickname();

    String getNickname(Context context, boolean b);

    String getFullname();

    int getColor(Context context);

    Bitmap getPhoto(Context context);

    /**
     * Photo lookups take a Context; this overload adds a flag for the case where no photo is
     * available.
     */
    Bitmap getPhoto(Context context, boolean retrieveWithInitialsIfPhotoNotAvailable);

    void updateColorIndex(int i);

    void updateNickname(String s);

    void updatePhoto(Bitmap bitmap);
}
