/*
 * A menu entry parsed by Gson that also serves as a FeedAction, so the home page can show and
 * launch it the same way as its other actions.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.homepage.ImageDataSourceFactory;
import com.brivitra.patientengagement.homepage.navigation.FeedAction;
import com.google.gson.annotations.SerializedName;

/**
 * An entry of the home page menu sent by the server, opened through its launch URI.
 */
public class MenuItem implements FeedAction {
    @SerializedName("DisplayText")
    private String displayText;

    @SerializedName("ID")
    private String id;

    @SerializedName("Synonyms")
    private String[] synonyms;

    @SerializedName("LaunchURI")
    private String launchUri;

    @SerializedName("IconKey")
    private String iconKey;

    @Override
    public CharSequence getDisplayText() {
        return displayText;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String[] getSynonyms() {
        // Never null: an absent "Synonyms" key gives an empty array.
        return synonyms == null ? new String[0] : synonyms;
    }

    @Override
    public String getLaunchUri() {
        return launchUri;
    }

    @Override
    public IImageDataSource getIcon(Context context) {
        // Builds a new image source from the icon key on every call; nothing is cached here.
        return ImageDataSourceFactory.createImageDataSource(context, iconKey);
    }
}
