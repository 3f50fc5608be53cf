/*
 * Gives SDK fragments one path for activity results and two ways to show errors. Results arriving
 * through onActivityResult are forwarded to onPostLoginActivityResult, which subclasses override.
 * Failed requests use the host activity's handleLoadError when the host extends the SDK's activity
 * base class, and otherwise a generic OK alert.
 */
package epic.mychart.android.library.fragments;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;

/**
 * The base of the SDK's fragments: their alerts, failed requests, and the results of the screens
 * they start (onPostLoginActivityResult).
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Empty by default, so a subclass that ignores results need not override it.
     */
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the superclass, which receives the result first.
        onPostLoginActivityResult(requestCode, resultCode, data);
    }

    /** An alert with an OK button; it closes the screen when dismissed if asked. */
    public void displayOkAlertForFragment(String message, String title, boolean finishOnDismiss) {
        final FragmentActivity activity = getActivity();
        // A detached fragment shows nothing and cannot finish a screen.
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.wp_generic_ok, null);
        if (finishOnDismiss) {
            // The captured activity is finished on any dismissal, whether by the button or by a
            // back press.
            builder.setOnDismissListener(dialog -> activity.finish());
        }
        builder.show();
    }

    /** A request failed: the screen's own error alert. */
    public void onWebServiceTaskFailed(LoadError error, boolean finishOnDismiss) {
        // A host of any other type gets a generic server error with an empty title.
        if (getActivity() instanceof MyChartActivity) {
            ((MyChartActivity) getActivity()).handleLoadError(error, finishOnDismiss);
        } else {
            displayOkAlertForFragment(getString(R.string.wp_generic_servererror), "", finishOnDismiss);
        }
    }
}
