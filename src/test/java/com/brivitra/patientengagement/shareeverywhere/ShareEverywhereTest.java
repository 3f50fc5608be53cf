/*
 * Drives the share code screen against PortalServer: tap the request button, type a name into the
 * dialog, confirm, then compare the code the server stored with the one shown and watch its
 * countdown. Both tests build the patient-level context by calling getContext with the encounter
 * context's organization, user and patient. The second test holds the network work in a list,
 * finishes it while the activity is paused, and checks after resume that the code appears and the
 * loading dialog is gone. The main looper is advanced by hand with idle and idleFor, which is also
 * how the countdown clock is moved.
 */
package com.brivitra.patientengagement.shareeverywhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.FeatureSession;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.PortalServer;

/** A share code requested for a name, shown counting down, and dismissed, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareEverywhereTest {
    private PortalServer server;

    @Before
    public void start() throws Exception {
        server = PortalServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void codeIsRequestedForANameShownCountingDownAndDismissed() throws Exception {
        EncounterContext session = FeatureSession.signIn(server.url());
        Fragment fragment = ShareEverywhereFragment.getInstance(ContextProvider.get().getContext(session.getOrganization(), session.getUser(), session.getPatient()));
        FeatureSession.host(fragment);
        ViewGroup requestButton = fragment.requireView().findViewById(R.id.wp_share_everywhere_request_token_button);
        // The click listener is on the button group's first child, not the group itself, so that
        // child is clicked here and checked for being enabled at the end.
        requestButton.getChildAt(0).performClick();
        // idle runs the queued main-thread work so the name dialog is showing before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = alert.findViewById(R.id.wp_share_everywhere_alert_edittext);
        // A name of only spaces leaves the positive button disabled, so the name is checked after
        // trimming, not just for being empty.
        name.setText("   ");
        assertFalse(alert.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        name.setText("Jordan Smith");
        assertTrue(alert.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        alert.getButton(Dialog.BUTTON_POSITIVE).performClick();

        // The token fragment is added to the child fragment manager once the share exists, so its
        // presence marks the end of the request.
        TestSession.idleUntil(() -> fragment.getChildFragmentManager().findFragmentById(R.id.wp_share_everywhere_token_fragment_container) != null);
        // The server's stored shares for patient 0 hold the new share with the typed name and its
        // generated code. That code is what the screen must show.
        JsonObject share = server.data("share_everywhere").getAsJsonObject().getAsJsonObject("0").getAsJsonArray("shares").get(0).getAsJsonObject();
        assertEquals("Jordan Smith", share.get("AccessorName").getAsString());
        Fragment token = fragment.getChildFragmentManager().findFragmentById(R.id.wp_share_everywhere_token_fragment_container);
        assertEquals(share.get("ShareEverywhereToken").getAsString(), text(token, R.id.wp_share_everywhere_share_token));
        // Right after display the countdown reads 10:00 or a second or so less, so the pattern
        // accepts 10:00 or anything from 9:00 to 9:59.
        assertTrue(text(token, R.id.wp_share_everywhere_share_token_expiration).matches("Expires in (10:00|9:[0-5]\\d)"));
        // Starting from 10:00, 61 seconds later the display reads 8:59; from 9:59 it reads 8:58.
        // Both fall in the 8:xx range the pattern accepts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(text(token, R.id.wp_share_everywhere_share_token_expiration).matches("Expires in 8:[0-5]\\d"));

        token.requireView().findViewById(R.id.wp_share_everywhere_dismiss_token_button).performClick();
        // One second of looper time lets the dismissal's queued work run before the test checks
        // that the container is empty and the request button is usable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(fragment.getChildFragmentManager().findFragmentById(R.id.wp_share_everywhere_token_fragment_container));
        assertTrue(requestButton.getChildAt(0).isEnabled());
    }

    @Test
    public void aCodeThatArrivesWhileTheScreenIsLeftIsShownOnReturn() throws Exception {
        EncounterContext session = FeatureSession.signIn(server.url());
        Fragment fragment = ShareEverywhereFragment.getInstance(ContextProvider.get().getContext(session.getOrganization(), session.getUser(), session.getPatient()));
        // The controller is kept so the test can pause and resume the host around the request.
        ActivityController<FeatureSession.HostActivity> controller = Robolectric.buildActivity(FeatureSession.HostActivity.class).setup();
        controller.get().show(fragment);
        ViewGroup requestButton = fragment.requireView().findViewById(R.id.wp_share_everywhere_request_token_button);
        requestButton.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) alert.findViewById(R.id.wp_share_everywhere_alert_edittext)).setText("Jordan Smith");
        // The request waits here until the user has left the screen.
        List<Runnable> requests = new ArrayList<>();
        // overrideExecutor hands each AsyncTask's background work to this list instead of running
        // it, so nothing reaches the server until the test calls run.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        alert.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Pausing first, then running the held request and idling, delivers the result while the
        // screen is not resumed.
        controller.pause();
        requests.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // After resume, the fragment must show the stored code, and the loading dialog opened by
        // the confirm must be closed.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(LoadingDialog.isShowing(controller.get().getSupportFragmentManager()));
        Fragment token = fragment.getChildFragmentManager().findFragmentById(R.id.wp_share_everywhere_token_fragment_container);
        assertNotNull(token);
        String code = server.data("share_everywhere").getAsJsonObject().getAsJsonObject("0").getAsJsonArray("shares").get(0).getAsJsonObject().get("ShareEverywhereToken").getAsString();
        assertEquals(code, text(token, R.id.wp_share_everywhere_share_token));
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }
}
