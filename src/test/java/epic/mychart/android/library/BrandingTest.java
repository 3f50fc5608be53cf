/*
 * Opens the login page for organization ZNR and waits until its branding is applied. It then asks
 * the hosting application for the theme of the second phonebook entry and checks three branded
 * colours resolved against the app. The theme arrives through a listener callback, so it is kept
 * in an AtomicReference and the looper is idled until that reference is set.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.session.IPETheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Each organization's colours, loaded from its branding on the portal stand-in and resolved for the login page. */
@RunWith(RobolectricTestRunner.class)
public class BrandingTest extends PortalSignIn {
    @Test
    public void loginPageTakesTheColoursOfTheOrganizationsBranding() throws Exception {
        brandedLoginPage("ZNR", PasscodeTest.ZNR_PRIMARY);

        AtomicReference<IPETheme> theme = new AtomicReference<>();
        // Index 1 is the second phonebook entry. onThemeFailed sets nothing, so if loading fails,
        // theme.get() is still null once idleUntil gives up, and the assertions fail with a
        // NullPointerException.
        IAuthenticationComponentHostingApplication.getInstance().loadThemeForServer(phonebook().get(1), true, "en", new IAuthenticationComponentHostingApplication.IThemeListener() {
            @Override
            public void onThemeLoaded(IPETheme loaded) {
                theme.set(loaded);
            }

            @Override
            public void onThemeFailed() {
            }
        });
        idleUntil(() -> theme.get() != null);
        // Tint and bar tint are expected to resolve to the same value, and the header background
        // to a different one.
        assertEquals(0xFF2E7D32, theme.get().getBrandedColor(app, IPETheme.BrandedColor.TINT_COLOR));
        assertEquals(0xFF2E7D32, theme.get().getBrandedColor(app, IPETheme.BrandedColor.BAR_TINT_COLOR));
        assertEquals(0xFF246FB5, theme.get().getBrandedColor(app, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
    }
}
