/*
 * Hosts the home page: it inflates a layout with a menu strip and a feed container, puts the feed
 * view into the container and fills the menu from the server. The feed view's live model is the
 * shared state here. It supplies the user context for the menu request and the current person
 * whose menu groups are shown. A local broadcast can reload the menu at any time between
 * onCreateView and onDestroyView. Each load stores the menus in HomePageComponentAPI's static map,
 * and showMenu then reads them back by person identifier.
 */
package com.brivitra.patientengagement.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.dto.FeedWebServiceProvider;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusResponse;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.brivitra.patientengagement.homepage.navigation.FeedAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page: the menu of the person the feed is shown for, above the user's feed. The menu is
 * loaded from the server, and again when a reload is asked for.
 */
public class HomePageFragment extends Fragment {
    /**
     * Argument keys. The person is stored only by identifier and matched back to a person from the
     * user context's list in onCreateView.
     */
    private static final String KEY_USER_CONTEXT = "HomePageFragment.KEY_USER_CONTEXT";
    private static final String KEY_PERSON_ID = "HomePageFragment.KEY_PERSON_ID";

    private FeedView feedView;
    private LinearLayout menuView;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so a reload broadcast only
     * reaches a fragment whose views exist. It refetches the menus, which in turn redraws the
     * strip.
     */
    private final BroadcastReceiver reloadMenuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMenus();
        }
    };

    /**
     * @param linkToPerson The person to open the feed for; null keeps the default person.
     */
    public static HomePageFragment newInstance(UserContext userContext, IHomePageComponentAPI.HomepageOverlayType overlayType, @Nullable IPEPerson linkToPerson) {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT, userContext);
        // A null person stores a null id, which equals no identifier in onCreateView, so the feed
        // keeps its default person.
        args.putString(KEY_PERSON_ID, linkToPerson == null ? null : linkToPerson.getIdentifier());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_hmp_fragment, container, false);
        // requireArguments throws when no arguments were set, so the fragment must be created
        // through newInstance.
        UserContext userContext = requireArguments().getParcelable(KEY_USER_CONTEXT);
        menuView = view.findViewById(R.id.wp_hmp_menu);
        // The feed must exist before loadMenus runs, because the menu request takes its user
        // context from the feed's live model.
        feedView = (FeedView) new HomePageComponentAPI().getHomePageFeed(requireContext(), this, userContext);
        String personId = requireArguments().getString(KEY_PERSON_ID);
        // Picks the person whose identifier equals the stored id. With no match, setPersonContext
        // is not called here.
        for (IPEPerson person : userContext.getPersonList()) {
            if (person.getIdentifier().equals(personId)) {
                feedView.getLiveModel().setPersonContext(person, userContext.getPersonList());
            }
        }
        ((FrameLayout) view.findViewById(R.id.wp_hmp_feed_container)).addView(feedView);
        // The action string must equal the one the reload sender broadcasts. The receiver stays
        // registered until onDestroyView.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(reloadMenuReceiver, new IntentFilter("MenuLiveModel.Reload_Menu"));
        loadMenus();
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(reloadMenuReceiver);
        super.onDestroyView();
    }

    /**
     * Fetches asynchronously. Only completion is handled here: the response replaces the static
     * menus for every person, then the strip is rebuilt.
     */
    private void loadMenus() {
        UserContext userContext = feedView.getLiveModel().getUserContext();
        FeedWebServiceProvider.buildRequest(userContext, "homepage/getmenus", MenusResponse.class)
                .setCompleteListener(response -> {
                    HomePageComponentAPI.setStaticMenus(response.getMenus());
                    showMenu();
                })
                .run();
    }

    /**
     * One button per menu entry of the feed's person, then the menu, switch organization and log
     * out entries.
     */
    private void showMenu() {
        // The response can arrive after the fragment is detached. With no context no buttons can
        // be created, so it stops.
        if (getContext() == null) {
            return;
        }
        IPEPerson person = feedView.getLiveModel().getCurrentPerson();
        List<FeedAction> actions = new ArrayList<>();
        // Menus are keyed by person identifier. A null person, or one missing from the map, yields
        // no groups, and the empty array makes the loop run zero times.
        MenuGroup[] groups = person == null ? null : HomePageComponentAPI.getStaticMenus().get(person.getIdentifier());
        for (MenuGroup group : groups == null ? new MenuGroup[0] : groups) {
            for (MenuItem item : group.getMenuItems()) {
                actions.add(item);
            }
        }
        // These three entries always follow the person's entries, so the strip is never empty.
        actions.add(HomePageMenuItems.createMenuItem(getContext()));
        actions.add(HomePageMenuItems.createSwitchOrganizationsItem(getContext()));
        actions.add(HomePageMenuItems.createLogoutItem(getContext()));
        // Clearing first keeps repeated loads from stacking duplicate buttons.
        menuView.removeAllViews();
        for (final FeedAction action : actions) {
            Button button = new Button(getContext());
            button.setText(action.getDisplayText());
            // The person is captured when the button is built, so the button keeps navigating for
            // that person until the menu is rebuilt.
            button.setOnClickListener(v -> feedView.navigateToItem(v.getContext(), person, action));
            menuView.addView(button);
        }
    }
}
