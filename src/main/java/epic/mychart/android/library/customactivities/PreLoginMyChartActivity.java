/*
 * Screens that stay open without a signed-in user and through a logout broadcast, with two extra
 * hooks and an error helper that closes the screen.
 */
package epic.mychart.android.library.customactivities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import epic.mychart.android.library.customobjects.LoadError;

/**
 * The base of the screens shown before or during a login: they need no signed-in user. They get
 * their intent's extras in handleArguments, and their saved state again in onPostCreateState.
 */
public abstract class PreLoginMyChartActivity extends MyChartActivity {
    protected void handleArguments(Bundle args) {
    }

    protected void onPostCreateState(Bundle savedInstanceState) {
    }

    @Override
    protected boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Never passes null, and runs after the base onCreate has restored state but before
        // initializeViews.
        handleArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the base onPostCreate, so after initializeViews and the first loadData or
        // refreshData.
        onPostCreateState(savedInstanceState);
    }

    /** The servers could not be loaded. */
    public void showServerError(LoadError error) {
        // Closes the screen once the error alert is dismissed.
        handleLoadError(error, true);
    }
}
