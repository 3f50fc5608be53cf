/*
 * Control runs from onCreate, which sets the subclass's layout, to onPostCreate, which calls
 * onToolbarReady once the views exist; the menu callbacks come later. The hook methods below are
 * the only levers a subclass has, and each default keeps the full behaviour: no layout, several
 * patients allowed, subtitle shown, logout allowed.
 */
package epic.mychart.android.library.customactivities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * The base of the signed-in screens with a title bar: it sets the layout of getLayoutResId,
 * colours the bar with the organization's theme, shows the current patient under the title
 * (unless the screen is for one patient or asks not to) and offers logging out, unless
 * canLogout refuses, when onMenuBlocked is called instead.
 */
public abstract class TitledMyChartActivity extends MyChartActivity {
    /**
     * Item ID of the logout entry. onOptionsItemSelected matches on it, so an item a subclass adds
     * with ID 1 would be treated as logout.
     */
    private static final int MENU_LOGOUT = 1;

    /**
     * 0 means no layout, and onCreate then skips setContentView.
     */
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * true hides the patient subtitle even when the account reaches several patients.
     */
    protected boolean isSinglePatient() {
        return false;
    }

    protected boolean shouldShowPatientTitle() {
        return true;
    }

    protected boolean canLogout() {
        return true;
    }

    /**
     * Runs instead of logout when canLogout returns false. The default does nothing, so the tap is
     * consumed with no effect.
     */
    protected void onMenuBlocked() {
    }

    /** Called once the layout and the title bar are in place. */
    protected void onToolbarReady() {
        // Either the bar or the theme may be missing, and the colour is applied only when both
        // exist.
        ActionBar actionBar = getSupportActionBar();
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (actionBar != null && theme != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR)));
        }
        PatientAccess patient = SessionStore.getCurrentPatient();
        // A subtitle appears only when more than one patient is accessible. With 2 patients, the
        // current one's nickname shows; with 1, no subtitle is set.
        if (actionBar != null && shouldShowPatientTitle() && !isSinglePatient() && patient != null && SessionStore.getPatientAccessCount() > 1) {
            actionBar.setSubtitle(patient.getNickname());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutResId is read twice, so an override should return the same value each time.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // An activity that finished during onCreate skips the bar setup.
        if (!isFinishing()) {
            onToolbarReady();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout entry is always added; canLogout is checked only when the entry is tapped.
        menu.add(Menu.NONE, MENU_LOGOUT, Menu.NONE, R.string.wp_titledmychartactivity_logout);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Other items go to the superclass. Logout is consumed here and returns true whether or
        // not logout ran.
        if (item.getItemId() != MENU_LOGOUT) {
            return super.onOptionsItemSelected(item);
        }
        if (canLogout()) {
            logout();
        } else {
            onMenuBlocked();
        }
        return true;
    }
}
