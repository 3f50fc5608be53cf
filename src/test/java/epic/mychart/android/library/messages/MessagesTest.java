/*
 * Robolectric tests that sign in to a PortalServer before each test and check the message screens
 * against its stored folders. They cover message details and the read mark, reply launching
 * ComposeActivity with the subject and original id, and delete moving a message to TRASH. They
 * also cover the server error for an unknown id, the delayed notice for a message that can't be
 * answered, and the compose screen's recipient picker, empty-body check and send. A care team
 * provider's popup is checked as well: its Message button opens the same compose screen. The
 * folder and has helpers read the server's data after each action, and open waits for the
 * message's subject before any assertion.
 */
package epic.mychart.android.library.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.FeatureSession;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.google.gson.JsonArray;

import epic.mychart.android.library.R;
import epic.mychart.android.library.RecordsSession;
import epic.mychart.android.library.api.shared.WPAPIActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.utilities.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PortalServer;

/** Messages through MessageDetailActivity, its fragments, ComposeActivity and MessageService (a care team provider's Message too), against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Set by signIn before every test and released by signOut after it; folder reads its stored
     * messages.
     */
    private PortalServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        server = RecordsSession.signIn();
    }

    @After
    public void signOut() {
        RecordsSession.signOut(server);
    }

    /**
     * Walks the server's stored messages: the jdoe key, then "0", then the named folder, such as
     * INBOX, SENT or TRASH.
     */
    private JsonArray folder(String name) {
        return server.data("messages").getAsJsonObject().getAsJsonObject("jdoe").getAsJsonObject("0").getAsJsonArray(name);
    }

    /**
     * The quotes on both sides of the id make the match exact, so has(folder, "S-200") does not
     * match an entry whose ObjectID is "T-S-200".
     */
    private static boolean has(JsonArray messages, String id) {
        return messages.toString().contains("\"ObjectID\":\"" + id + "\"");
    }

    /**
     * The subject fills in only after the message loads, so the test waits for it; the assertion
     * after the wait reports the actual subject if it never matched.
     */
    private Activity open(Intent intent, String subject) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        TextView subjectText = activity.findViewById(R.id.MessageBody_Subject);
        TestSession.idleUntil(() -> subject.contentEquals(subjectText.getText()));
        assertEquals(subject, subjectText.getText().toString());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The reply control is a BottomButton wrapping a Button; clicking the first Button inside it
     * acts as a tap on reply.
     */
    private static void clickReply(Activity activity) {
        BottomButton reply = activity.findViewById(R.id.wp_message_reply);
        RecordsSession.all(reply, Button.class).get(0).performClick();
    }

    @Test
    public void messageOfTheDetailsLinkIsShownItsReplyCheckedAndItIsDeleted() throws Exception {
        Activity activity = open(WPAPIActivity.makeIntentForActivity(WPAPIActivity.MessageDetails("M-100"), app), "Your lab results");

        assertEquals("Dr. Maria Lopez (PCP)'s office", text(activity, R.id.MessageBody_Sender));
        FrameLayout body = activity.findViewById(R.id.MessageBody_BodyContainer);
        // The body container's first child is a TextView holding the message text.
        assertTrue(((TextView) body.getChildAt(0)).getText().toString().startsWith("Your cholesterol is back in range."));
        assertEquals("Also seen by John Doe", text(activity, R.id.wp_message_body_viewers_text));
        assertEquals("Show 1 attachments", text(activity, R.id.wp_message_body_attachments_text));
        // Opening the message marks the first INBOX entry as read on the server.
        assertTrue(server.data("messages").toString().contains("\"ObjectID\":\"M-100\"") && folder("INBOX").get(0).getAsJsonObject().get("Read").getAsBoolean());

        clickReply(activity);
        // peek leaves the started intent in place for the wait, and
        // getNextStartedActivityForResult then takes it.
        TestSession.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent compose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        // Reply passes the subject and the original message's id to ComposeActivity as extras.
        assertEquals("Your lab results", compose.getStringExtra("extras_subject"));
        assertEquals("M-100", compose.getStringExtra("extras_original"));

        // Deleting finishes the screen and moves the message on the server: M-100 leaves INBOX and
        // TRASH holds T-M-100.
        shadowOf(activity).clickMenuItem(R.id.MessageBodyMenu_Delete);
        TestSession.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertFalse(has(folder("INBOX"), "M-100"));
        assertTrue(has(folder("TRASH"), "T-M-100"));
    }

    @Test
    public void unknownMessageSaysTheServerAnswered() throws Exception {
        // No subject ever appears for this id, so open is not used and the test waits for the
        // error dialog instead.
        Robolectric.buildActivity(MessageDetailActivity.class, MessageDetailActivity.makeIntent(app, "M-999", false, null)).setup().get();
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Something went wrong on the server. Try again later.", message.getText().toString());
    }

    @Test
    public void messageThatCantBeAnsweredHidesReplyAndSaysWhy() throws Exception {
        Activity activity = open(MessageDetailActivity.makeIntent(app, "M-101", false, null), "Visit reminder");
        // The notice appears only after a delay, so the main looper is advanced 600 ms, past its
        // half second, before looking for it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(View.GONE, activity.findViewById(R.id.wp_message_reply).getVisibility());
        boolean shown = false;
        // The notice has no known view id, so every TextView in the window is searched for its
        // text.
        for (TextView label : RecordsSession.all(activity.getWindow().getDecorView(), TextView.class)) {
            shown |= "This is an automated message, so it can't be replied to.".contentEquals(label.getText());
        }
        assertTrue(shown);
    }

    @Test
    public void leavingAMessageThatCantBeAnsweredAtOnceShowsNoNoticeAfterwards() throws Exception {
        // The controller is kept so the test can drive the activity's lifecycle by hand after
        // leaving.
        ActivityController<MessageDetailActivity> screen = Robolectric.buildActivity(MessageDetailActivity.class, MessageDetailActivity.makeIntent(app, "M-101", false, null)).setup();
        TextView subject = screen.get().findViewById(R.id.MessageBody_Subject);
        TestSession.idleUntil(() -> "Visit reminder".contentEquals(subject.getText()));
        // The window's view tree is captured before the activity is destroyed, so it can still be
        // searched afterwards.
        View window = screen.get().getWindow().getDecorView();

        // Back before the notice's half second is up: the screen closes.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // Running the rest of the lifecycle and then passing the delay must leave no notice in
        // that view tree.
        screen.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        for (TextView label : RecordsSession.all(window, TextView.class)) {
            assertFalse("This is an automated message, so it can't be replied to.".contentEquals(label.getText()));
        }
    }

    @Test
    public void answerGoesToTheRecipientPickedAndIsSent() throws Exception {
        Activity message = open(MessageDetailActivity.makeIntent(app, "M-102", false, null), "About your question");
        clickReply(message);
        TestSession.idleUntil(() -> shadowOf(message).peekNextStartedActivityForResult() != null);
        // Robolectric records the reply's intent but does not start it, so ComposeActivity is
        // built from that intent here.
        Activity compose = Robolectric.buildActivity(ComposeActivity.class, shadowOf(message).getNextStartedActivityForResult().intent).setup().get();

        TextView to = compose.findViewById(R.id.wp_compose_to);
        assertEquals("Dr. Maria Lopez (PCP)'s office", to.getText().toString());
        to.performClick();
        // Tapping the To field opens an AlertDialog whose list holds the recipients; exactly one
        // is offered.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView recipients = picker.getListView();
        assertEquals(1, recipients.getAdapter().getCount());
        // Picking the item chooses that recipient and closes the picker.
        recipients.performItemClick(recipients.getAdapter().getView(0, null, recipients), 0, 0);
        assertFalse(picker.isShowing());
        // A reply's subject is the original subject prefixed with "RE: ".
        assertEquals("RE: About your question", ((EditText) compose.findViewById(R.id.wp_compose_subject)).getText().toString());

        // Sending with an empty body shows an alert and leaves the compose screen open.
        compose.findViewById(R.id.wp_compose_send).performClick();
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Write your message first.", alert.getText().toString());
        assertFalse(compose.isFinishing());

        ((EditText) compose.findViewById(R.id.wp_compose_body)).setText("Mornings work best, thank you.");
        compose.findViewById(R.id.wp_compose_send).performClick();
        TestSession.idleUntil(compose::isFinishing);
        // A successful send finishes the compose screen with RESULT_OK and stores the body and
        // subject in the server's SENT folder.
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        String sent = folder("SENT").toString();
        assertTrue(sent, sent.contains("\"Body\":\"Mornings work best, thank you.\"") && sent.contains("\"Subject\":\"RE: About your question\""));
    }

    @Test
    public void sentMessageIsShownToItsRecipientWithoutReplyAndDeleted() throws Exception {
        AtomicReference<Message> sent = new AtomicReference<>();
        // The loaded Message object is passed straight to makeIntent with the SENT folder below,
        // rather than an id; onMessageFailed does nothing, so a failure leaves the reference null.
        MessageService.getMessage("S-200", "", false, true, MessageService.MessageFolder.SENT, new MessageService.MessageLoadCallback() {
            @Override
            public void onMessageLoaded(Message message) {
                sent.set(message);
            }

            @Override
            public void onMessageFailed(LoadError error) {
            }
        });
        TestSession.idleUntil(() -> sent.get() != null);
        assertNotNull(sent.get());
        Activity activity = open(MessageDetailActivity.makeIntent(app, sent.get(), MessageService.MessageFolder.SENT), "Question about my medicine");

        assertEquals("Dr. Maria Lopez (PCP)'s office", text(activity, R.id.MessageBody_Sender));
        // A sent message shows no reply button.
        assertEquals(View.GONE, activity.findViewById(R.id.wp_message_reply).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.MessageBodyMenu_Delete);
        // The test waits on the server's TRASH folder rather than on the screen finishing.
        TestSession.idleUntil(() -> has(folder("TRASH"), "T-S-200"));
        assertFalse(has(folder("SENT"), "S-200"));
    }

    /** The compose screen the Message button of the provider's popup opens. */
    private static Activity message(Activity host, View provider) throws InterruptedException {
        provider.performClick();
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.brivitra.patientengagement.careteam.R.id.wp_careteam_outpatient_providerdetail_fragment_messagebutton).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ComposeActivity.class, opened).setup().get();
    }

    @Test
    public void aCareTeamProvidersMessageIsComposedToThemAndSent() throws Exception {
        // The care team fragment comes from the component API provider, and FeatureSession.host
        // places it in an activity so its views exist.
        Fragment careTeam = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class)
                .getFullscreenCareTeamFragment(SessionStore.getPatientContext(), "Care team");
        FeatureSession.HostActivity host = FeatureSession.host(careTeam);
        RecyclerView list = careTeam.requireView().findViewById(com.brivitra.patientengagement.careteam.R.id.wp_careteam_providerlist_recyclerview);
        // Provider rows are added after loading, so the wait lasts until the list has children.
        TestSession.idleUntil(() -> list.getChildCount() > 0);
        // Ana Lopez is messaged on the web (the medadvice link), Ben Okafor natively (NativeMessages): the same compose screen.
        Activity toBen = message(host, list.getChildAt(1));
        // The second row's provider is filled into the To field.
        assertEquals("Ben Okafor, MD", text(toBen, R.id.wp_compose_to));
        Activity compose = message(host, list.getChildAt(0));
        assertEquals("Ana Lopez, MD", text(compose, R.id.wp_compose_to));
        ((EditText) compose.findViewById(R.id.wp_compose_body)).setText("Can I take ibuprofen with my new medicine?");
        compose.findViewById(R.id.wp_compose_send).performClick();
        TestSession.idleUntil(compose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        String sent = folder("SENT").toString();
        // The stored message records the recipient by name and ObjectID P100, which shows the send
        // went to the provider picked from the list.
        assertTrue(sent, sent.contains("\"Body\":\"Can I take ibuprofen with my new medicine?\"") && sent.contains("\"To\":{\"Name\":\"Ana Lopez, MD\",\"ObjectID\":\"P100\"}"));
    }
}
