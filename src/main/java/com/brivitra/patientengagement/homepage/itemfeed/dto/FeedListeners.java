/*
 * Holds the feed's sections as tracked live data. It loads when it has no value and no load is
 * running, and it reloads on the local FeedLiveModel.Feed_Invalidated broadcast or when a
 * different user is set. getFeedSections must be called first: it sets the user context, registers
 * the receiver with the application context and creates the live data. Any load asked for before
 * that finds no sections and is skipped. Person changes and removed items re-emit the same list so
 * observers redraw. The receiver is unregistered in onCleared.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The feed's view model: loads the user's feed sections when first observed and again when the
 * feed is invalidated, and keeps the person the feed is shown for.
 */
public class FeedListeners extends LiveModel {
    /**
     * Observes the sections, and is told when one item left them.
     */
    public interface FeedChangeObserver<S, I> extends Observer<S> {
        /**
         * Called after the item has already been removed, with the whole changed list of sections.
         */
        void onItemUpdated(S sections, I item);
    }

    /**
     * Null until getFeedSections is first called. The null checks in the receiver, setUserContext
     * and performItemAction keep loads and edits from running before then.
     */
    private TrackedLiveData<List<FeedSection>> feedSections;
    /**
     * Set once, from the first context passed in. The application context is what registers and
     * later unregisters the receiver.
     */
    private Context appContext;
    private UserContext userContext;
    private IPEPerson currentPerson;
    /**
     * Replaced after each successful load with the organizations the web service reports as
     * failed. A failed load leaves the previous value in place.
     */
    private List<PEOrganizationInfo> h2gOrganizations;
    private boolean h2gErrorDismissed;

    private final BroadcastReceiver invalidatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (feedSections != null) {
                loadFeed();
            }
        }
    };

    /**
     * @param person The person to show the feed for; null means the first of the persons.
     */
    public void setPersonContext(@Nullable IPEPerson person, List<IPEPerson> persons) {
        // An explicit person wins. Otherwise the first person of a non-empty list is used, and a
        // null or empty list leaves the current person null. Example: (null, [A, B]) picks A, and
        // (B, [A, B]) picks B.
        currentPerson = person != null || persons == null || persons.isEmpty() ? person : persons.get(0);
        // Setting the same list again notifies observers, so cells redraw for the new person
        // without a network load.
        if (feedSections != null && feedSections.getValue() != null) {
            feedSections.setValue(feedSections.getValue());
        }
    }

    /**
     * A different user's feed is loaded anew.
     */
    public void setUserContext(Context context, UserContext userContext) {
        // Registration happens only on the first call, so repeated calls never register the
        // receiver twice.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            LocalBroadcastManager.getInstance(appContext).registerReceiver(invalidatedReceiver, new IntentFilter("FeedLiveModel.Feed_Invalidated"));
        }
        // A null context is ignored, and the same user causes no reload. A new user reloads only
        // if a value was already loaded; otherwise the tracked live data's callback starts the
        // first load.
        if (userContext != null && (this.userContext == null || !this.userContext.isSameUser(userContext))) {
            this.userContext = userContext;
            if (feedSections != null && feedSections.getValue() != null) {
                loadFeed();
            }
        }
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public LiveData<List<FeedSection>> getFeedSections(Context context, UserContext userContext) {
        setUserContext(context, userContext);
        if (feedSections == null) {
            feedSections = new TrackedLiveData<>(() -> {
                // Loads only when nothing is loaded and no load is running, so repeated callbacks
                // start a single request.
                if (feedSections.getValue() == null && _loadingStatus != LoadingStatus.LOADING) {
                    loadFeed();
                }
            });
        }
        return feedSections;
    }

    public IPEPerson getCurrentPerson() {
        return currentPerson;
    }

    /**
     * @return The community organizations whose data the last load could not reach.
     */
    public List<PEOrganizationInfo> getH2gOrganizations() {
        return h2gOrganizations;
    }

    public boolean isH2gErrorDismissed() {
        return h2gErrorDismissed;
    }

    public void setH2gErrorDismissed(boolean h2gErrorDismissed) {
        this.h2gErrorDismissed = h2gErrorDismissed;
    }

    /**
     * Takes the item out of its section, as it has been acted on, and tells the observers.
     */
    @SuppressWarnings("unchecked")
    public void performItemAction(FeedItem item, @Nullable String action) {
        // Without loaded sections there is nothing to remove from.
        List<FeedSection> sections = feedSections == null ? null : feedSections.getValue();
        if (sections == null) {
            return;
        }
        for (FeedSection section : sections) {
            // Removal goes by the item's equals. Only the first section holding the item changes,
            // and the return right after means observers hear about it once.
            if (section.getFeedItems() != null && section.getFeedItems().remove(item)) {
                // Iterating over a copy lets an observer subscribe or unsubscribe inside the
                // callback. Cleared weak references are skipped.
                for (WeakReference<FeedChangeObserver> observer : new ArrayList<>(feedSections.getObservers())) {
                    if (observer.get() != null) {
                        observer.get().onItemUpdated(sections, item);
                    }
                }
                return;
            }
        }
    }

    private void loadFeed() {
        // With no user, no request is made and the loading status stays as it was.
        if (userContext == null) {
            return;
        }
        // The status is set before the current list is re-emitted, so observers see LOADING while
        // the old sections are still in place.
        _loadingStatus = LoadingStatus.LOADING;
        feedSections.setValue(feedSections.getValue());
        // The capabilities carry the application context and the organization's website name.
        final IWebService<SubjectsResponse> webService = FeedWebServiceProvider.getInstance().fetchSubjects(userContext,
                new ClientCapabilities(appContext, false, false, null, userContext.getOrganization().getWebsiteName(), null, false));
        webService.setCompleteListener(response -> {
            _loadingStatus = LoadingStatus.SUCCESS;
            // The cast holds because FeedWebServiceProvider.buildRequest creates a WebService.
            h2gOrganizations = ((WebService<SubjectsResponse>) webService).getFailedOrganizations();
            // A missing subjects list becomes empty, so observers never receive null after a load
            // finishes.
            feedSections.setValue(response.getSubjects() == null ? new ArrayList<>() : response.getSubjects());
        }).setErrorListener(error -> {
            _loadingStatus = LoadingStatus.FAILURE;
            // A failed load empties the feed rather than keeping the older sections.
            feedSections.setValue(new ArrayList<>());
        }).run();
    }

    @Override
    protected void onCleared() {
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(invalidatedReceiver);
        }
    }
}
