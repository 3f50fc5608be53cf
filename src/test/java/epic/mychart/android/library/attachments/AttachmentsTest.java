package epic.mychart.android.library.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.TestSession;

import epic.mychart.android.library.RecordsSession;
import epic.mychart.android.library.api.shared.WPAPIActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.PortalServer;

/** A document center attachment and a TIFF, each opened from its link, fetched from the portal stand-in and saved. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
    private PortalServer server;

    @Before
    public void signIn() throws Exception {
        server = RecordsSession.signIn();
    }

    @After
    public void signOut() {
        RecordsSession.signOut(server);
    }

    private static Activity open(Class<? extends Activity> type, String link) {
        return Robolectric.buildActivity(type, WPAPIActivity.makeIntentForActivity(link, RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void anAttachmentWithNoViewerIsSavedWhereTheUserChooses() throws Exception {
        // the link's "+" reads back as a space, which the launcher turns back
        Activity activity = open(AttachmentLauncherActivity.class, "epichttp://attachment?dcsId=DCS+7001");
        TestSession.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent save = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        assertEquals("discharge-summary.txt", save.getStringExtra(Intent.EXTRA_TITLE));

        File chosen = new File(activity.getCacheDir(), "chosen.txt");
        shadowOf(activity).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertEquals("Discharged in good condition. Follow up with Dr. Lopez in two weeks.", new String(Files.readAllBytes(chosen.toPath()), StandardCharsets.UTF_8));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTiffIsDownloadedWhenChosenAndALinkWithoutADocumentClosesAtOnce() throws Exception {
        Dialog shown = ShadowDialog.getLatestDialog();
        Activity blank = open(TiffLauncherActivity.class, "epichttp://tiff?dcsId=");
        assertTrue(blank.isFinishing());
        assertSame(shown, ShadowDialog.getLatestDialog());

        Activity activity = open(TiffLauncherActivity.class, "epichttp://tiff?dcsId=DCS-7002");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.idleUntil(activity::isFinishing);
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "scanned-referral.tif");
        assertEquals("II*\u0000 referral scan", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aMissingDocumentNamesTheWebsiteToViewItOn() throws Exception {
        open(AttachmentLauncherActivity.class, "epichttp://attachment?dcsId=DCS-0000");
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The document could not be loaded. View it on the ZennoRel MyChart website.", message.getText().toString());
    }
}
