package com.brivitra.patientengagement.homepage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.navigation.FeedAction;

/**
 * Class for a navigator, which when given a navigation target would redirect to the given location
 */
public interface HomePageNavigator extends HomePageActionListener {
    /**
     * Navigates to the given item on behalf of the acting person.
     */
    void navigateToItem(@NonNull Context context,
                        @Nullable IPEPerson actingPerson,
                        @NonNull FeedAction item);

    /**
     * Navigates to the given URL with the given title, without needing an item.
     */
    void navigateToUri(@NonNull Context context,
                       @Nullable IPEPerson actingPerson,
                       @NonNull String navigationUrl,
                       @NonNull String title);
}
