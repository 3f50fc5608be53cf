/*
 * Hosts the settings fragment as the activity's content. It first updates the locale when no user
 * is signed in. It then tints the action bar and status bar with the current organization's theme,
 * or with the default theme when the organization has none.
 */
package epic.mychart.android.library.preferences;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.general.MyChartTheme;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ColorUtil3;

public class PreferencesFragmentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is updated only before sign-in; an authenticated session skips this call.
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED) {
            LocaleUtil.updateLocale(this, true);
        }

        // The organization's theme is preferred, and the default singleton theme is the fallback
        // so the color lookups below always have a theme.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            theme = MyChartTheme.getInstance();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int barColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
            ColorDrawable colorDrawable = new ColorDrawable(barColor);
            actionBar.setBackgroundDrawable(colorDrawable);
        }

        // The status bar is tinted even when there is no action bar.
        int color = theme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
        ColorUtil3.setStatusBarColor(this, color);

        // Replace runs on every create, so after recreation a fragment restored by super.onCreate
        // is swapped for a new instance.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new PreferencesFragment())
                .commit();
    }
}
