package epic.mychart.android.library.accountsettings;

import android.content.Intent;

/**
 * The account settings screen; a screen that re-checks the password returns it in this form.
 */
public final class AccountSettingsActivity {
    public static final String PASSWORD_EXTRA = "epic.mychart.android.library.accountsettings.AccountSettingsActivity#password";

    private AccountSettingsActivity() {
    }

    public static Intent createPasswordResultIntent(String password) {
        return new Intent().putExtra(PASSWORD_EXTRA, password);
    }
}
