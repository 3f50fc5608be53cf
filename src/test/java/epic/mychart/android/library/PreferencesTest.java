/*
 * Drives the settings activity under Robolectric. It first waits for the option rows to render and
 * checks their labels. It then toggles options by their visible text and reads each effect back
 * from the MyChartManager singleton and the window flags. Finally it opens the about dialog and
 * compares its message. All steps share one activity and one root view, so each click acts on the
 * state the previous click left.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivitra.patientengagement.happeningsoon.ComponentHostActivity;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** The SDK's settings screen and its about dialog. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends PortalSignIn {
    @Test
    public void settingsChangeTheirOptionsAndAboutShowsTheVersion() throws Exception {
        Activity settings = Robolectric.buildActivity(PreferencesFragmentActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        // The rows can appear after setup returns, so the test idles until the About row can be
        // found before collecting texts. Without this wait, containsAll could run on a partly
        // built list.
        idleUntil(() -> ComponentHostActivity.find(root, "About") != null);
        List<String> texts = ComponentHostActivity.texts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("Allow screenshots", "Language", "Organization login page", "Tips", "About")));

        // The first click turns screenshots off, which must both clear the manager's flag and set
        // FLAG_SECURE on this very window. The second click brings the flag back, which shows that
        // the row toggles the setting rather than only setting it.
        ComponentHostActivity.click(root, "Allow screenshots");
        assertFalse(MyChartManager.getMyChartManager().isScreenshotEnabledInternal());
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        ComponentHostActivity.click(root, "Allow screenshots");
        assertTrue(MyChartManager.getMyChartManager().isScreenshotEnabledInternal());
        ComponentHostActivity.click(root, "Organization login page");
        // This is checked right after a single click, with app from the base class passed as the
        // context.
        assertFalse(MyChartManager.getMyChartManager().shouldUseNewLogin(app));

        ComponentHostActivity.click(root, "About");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The year is taken from Calendar at run time, so the expected text tracks the clock. The
        // version part is compared literally.
        assertEquals("Version 5.3.542\n© " + Calendar.getInstance().get(Calendar.YEAR), message.getText().toString());
    }
}
