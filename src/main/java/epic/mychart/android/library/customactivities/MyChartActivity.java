/*
 * Besides the data hooks, it tracks user interaction for the idle timeout and closes screens that
 * need a user when a local logout broadcast arrives. It offers alerts and error messages that can
 * close the screen on dismiss, and routes a single pending permission request's result to one
 * callback.
 */
package epic.mychart.android.library.customactivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.ui.LoadingDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.general.LogoutController;
import epic.mychart.android.library.session.UserActivityTracker;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * The base of the SDK's screens. It runs their data hooks: restoreState (then restoreData) and
 * restoreRetainedData when created, initializeViews once the subclass set its content, then
 * loadData, or refreshData when the data is already there (loadData again if shouldRefreshData);
 * saveState (saveData) and getRetainedData keep it across a restart. Screens that need a
 * signed-in user close when there is none and when a logout finishes.
 */
public abstract class MyChartActivity extends AppCompatActivity {
    /**
     * Only permission results with this code reach the stored callback.
     */
    public static final int PERMISSION_REQUEST_CODE = 4121;
    public static final String LOGOUT_FINISH_ACTION = "epic.mychart.android.library.general.LOGOUT_FINISH_ACTIVITY";

    /**
     * At most one callback waits at a time; a new one replaces any earlier one.
     */
    private PermissionUtil.PermissionCallback permissionCallback;
    private boolean loggingOut;
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screens that need no signed-in user stay open through a logout.
            if (isAuthenticationRequired()) {
                finish();
            }
        }
    };

    protected void loadData() {
    }

    protected void initializeViews() {
    }

    protected void refreshData() {
    }

    protected boolean isDataLoaded() {
        return false;
    }

    protected boolean shouldRefreshData() {
        return false;
    }

    protected void saveState(Bundle outState) {
        // A subclass that overrides saveState without calling super skips saveData.
        saveData(outState);
    }

    protected void saveData(Bundle outState) {
    }

    /** Called on every creation, with null when there is no saved state. */
    protected void restoreState(@Nullable Bundle savedInstanceState) {
        // restoreData runs only on recreation, when there is saved state.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }
    }

    protected void restoreData(Bundle savedInstanceState) {
    }

    protected Object getRetainedData() {
        return null;
    }

    protected boolean restoreRetainedData(Object retainedData) {
        // onCreate ignores the return value.
        return false;
    }

    protected boolean isAuthenticationRequired() {
        return true;
    }

    /** A screen this one started for a result has finished. */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not stop onCreate: state is still restored and the receiver registered.
        // onPostCreate then sees isFinishing() and skips initializeViews and loading.
        if (isAuthenticationRequired() && SessionStore.getUser() == null) {
            finish();
        }
        restoreState(savedInstanceState);
        // The object the previous instance returned from getRetainedData across a configuration
        // change, or null.
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained != null) {
            restoreRetainedData(retained);
        }
        // Registered in every instance and removed in onDestroy, so each screen hears the logout
        // broadcast only while it exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter(LOGOUT_FINISH_ACTION));
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        initializeViews();
        // With data already present and shouldRefreshData false, only refreshData runs. When both
        // are true, refreshData runs and then loadData.
        if (isDataLoaded()) {
            refreshData();
            if (shouldRefreshData()) {
                loadData();
            }
        } else {
            loadData();
        }
    }

    /** A touch or key on the SDK's screens puts the idle timeout off. */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        UserActivityTracker.reset();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return getRetainedData();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    public void showAlert(int messageRes) {
        showAlert(getString(messageRes), "", false);
    }

    public void showAlert(int messageRes, int titleRes, boolean finishOnDismiss) {
        showAlert(getString(messageRes), getString(titleRes), finishOnDismiss);
    }

    /** An alert with an OK button; it closes the screen when dismissed if asked. */
    public void showAlert(String message, String title, boolean finishOnDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.wp_generic_ok, null);
        // A null or empty title leaves the dialog without a title.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (finishOnDismiss) {
            // Any dismissal closes the screen, including back and tapping outside, not just OK.
            builder.setOnDismissListener(dialog -> finish());
        }
        builder.show();
    }

    public void showError(int messageRes) {
        showAlert(messageRes);
    }

    /** A failed request: a network error when nothing came back, else a server error. */
    public void handleLoadError(LoadError error, boolean finishOnDismiss) {
        hideLoadingDialog();
        // A null error or a negative status counts as no answer. For example, status -1 gives the
        // network message with the network title, and 500 gives the server message with no title.
        boolean noAnswer = error == null || error.getStatus() < 0;
        showAlert(getString(noAnswer ? R.string.wp_generic_networkerror : R.string.wp_generic_servererror),
                noAnswer ? getString(R.string.wp_generic_networkerrortitle) : "", finishOnDismiss);
    }

    public void showLoadingDialog(String message) {
        LoadingDialog.showLoadingDialog(false, message, null, null, getSupportFragmentManager(), null);
    }

    public void hideLoadingDialog() {
        LoadingDialog.dismissLoadingDialog(getSupportFragmentManager());
    }

    /** Logs the user out, showing the login screen afterwards. */
    public void logout() {
        setLoggingOut();
        new LogoutController().logout(this, true, true, null);
    }

    /** Marks this screen as leaving for the login or a logout. */
    public void setLoggingOut() {
        loggingOut = true;
    }

    public boolean isLoggingOut() {
        return loggingOut;
    }

    public void setPermissionCallback(PermissionUtil.PermissionCallback callback) {
        permissionCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback is copied and the field cleared before it is called, so a callback may
        // store a new one and one result is never delivered twice.
        PermissionUtil.PermissionCallback callback = permissionCallback;
        if (requestCode != PERMISSION_REQUEST_CODE || callback == null) {
            return;
        }
        permissionCallback = null;
        // An empty result means the request was interrupted without an answer.
        if (grantResults.length == 0) {
            callback.onDismissed();
            return;
        }
        // The first permission not granted decides the outcome. If a rationale should be shown,
        // the result is onDenied; otherwise it is onPermanentlyDenied. With two permissions, where
        // the first is granted and the second is denied with a rationale, the result is onDenied.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    callback.onDenied();
                } else {
                    callback.onPermanentlyDenied();
                }
                return;
            }
        }
        callback.onGranted();
    }
}
