/*
 * Checks the home page built from its component API for a signed-in user. It covers the order of
 * the menu and feed sections for the user and a proxy, the header and empty state of a proxy with
 * no item list, and the deep link an item's action hands on. showHomePage signs in by user name,
 * adds the home page fragment to a fresh host activity and waits for the feed to settle;
 * HomeFeedRulesTest reuses it.
 */
package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.PortalSession;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubs.server.PortalServer;

/** The home page from its component API, with the feed and menus of the stand-in's user alex. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomePageTest {
    /**
     * A new server per test, so data changed by one test is not seen by another.
     */
    private PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the fragment's root view once loading has settled. The caller must already have the
     * server running.
     */
    static View showHomePage(PortalServer server, String userName) throws Exception {
        UserContext user = PortalSession.signIn(server.url(), userName);
        // The home page API is looked up in the registry, and NONE asks for no overlay.
        Fragment fragment = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class)
                .getHomePageFragment(user, IHomePageComponentAPI.HomepageOverlayType.NONE, null);
        Robolectric.buildActivity(PortalSession.HostActivity.class).setup().get()
                .getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The feed view is the first child of the feed container, and its model tells when loading
        // has failed.
        FeedView feed = (FeedView) ((ViewGroup) fragment.requireView().findViewById(R.id.wp_hmp_feed_container)).getChildAt(0);
        // Waits until the feed has failed to load, or until both the log-out entry and the
        // explore-more section are on screen. && binds tighter than ||, so either outcome ends the
        // wait.
        TestSession.idleUntil(() -> feed.getLiveModel().getLoadingStatus() == LiveModel.LoadingStatus.FAILURE
                || PortalSession.find(fragment.requireView(), "Log Out") != null && PortalSession.find(fragment.requireView(), "Explore more") != null);
        return fragment.requireView();
    }

    @Test
    public void showsTheFeedSectionsOfTheUserAndTheProxyUnderTheMenu() throws Exception {
        List<String> texts = PortalSession.texts(showHomePage(server, "alex"));

        List<String> expected = Arrays.asList("Messages", "Test Results", "Menu", "Log Out", "Alex", "3 items", "New message from Dr. Lee",
                "Visit with Dr. Lee", "An earlier time is open", "Sam", "1 item", "Sam's flu shot is due", "Explore more", "Share your record");
        // All texts are checked as present first, so indexOf below never returns -1.
        assertTrue(texts.toString(), texts.containsAll(expected));
        // Each text must come after the one before it; indexOf takes the first occurrence.
        for (int i = 1; i < expected.size(); i++) {
            assertTrue(expected.get(i), texts.indexOf(expected.get(i - 1)) < texts.indexOf(expected.get(i)));
        }
    }

    @Test
    public void aProxyWithoutAnItemListGetsTheirHeaderAboveTheEmptyFeed() throws Exception {
        // Removes the item list of the second subject, the proxy.
        server.data("homepage").getAsJsonObject().getAsJsonObject("alex").getAsJsonArray("Subjects").get(1).getAsJsonObject().remove("FeedItems");
        List<String> texts = PortalSession.texts(showHomePage(server, "alex"));

        int sam = texts.indexOf("Sam");
        // The proxy's header, a count of zero, the empty-state line and the explore-more title
        // must follow one another directly.
        assertEquals(texts.toString(), Arrays.asList("Sam", "0 items", "You're all caught up.", "Explore more"), texts.subList(sam, sam + 4));
    }

    @Test
    public void anItemsActionHandsItsDeepLinkOnForItsPerson() throws Exception {
        View homePage = showHomePage(server, "alex");

        // Taps the item's action by its label.
        PortalSession.find(homePage, "Schedule").performClick();

        // The link is kept together with the id of the person the item belongs to.
        assertEquals("A200", PortalSession.keptLink("wprid"));
        assertEquals("epichttp://scheduling?type=flu", PortalSession.keptLink("url"));
    }
}
