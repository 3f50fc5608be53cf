/*
 * Web-view fragment manager that sends a local broadcast announcing updated contact preferences
 * each time a web-view fragment detaches, then runs the base detach handling. When the fragment
 * has no context, no broadcast is sent. LocalBroadcastManager delivers the intent only to
 * receivers registered within this app.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

public class ContactPreferencesWebViewManager extends MyChartWebViewFragmentManager {
    @Override
    public void onDetach(MyChartWebViewFragment fragment){
        Context context = fragment.getContext();
        if (context != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("epic.mychart.android.library.accountsettings.AccountSettingsActivity#contactPreferencesUpdated");
            localBroadcastManager.sendBroadcast(intent);
        }
        super.onDetach(fragment);
    }
}
