/*
 * Web view manager for answering a single questionnaire. It keeps links inside the app and, as the
 * fragment detaches, sends a local broadcast with a refresh action so registered receivers can
 * reload.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

public class QuestionnairesAnswerWebViewFragmentManager extends QuestionnairesWebViewFragmentManager{

    @Override
    public boolean allowLaunchOutsideApp() {
        return false; // Don't launch outside the app
    }

    private void sendRefreshBroadcast(MyChartWebViewFragment mWebFragment) {
        // Broadcast a refresh request for the questionnaires list
        if(mWebFragment.getContext() != null) {
            Intent i = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
            LocalBroadcastManager.getInstance(mWebFragment.getContext()).sendBroadcast(i);
        }
    }

    @Override
    public void onDetach(MyChartWebViewFragment mWebFragment) {
        // The refresh goes out before the superclass handles the detach. If the fragment has no
        // context, the broadcast is skipped.
        sendRefreshBroadcast(mWebFragment);
        super.onDetach(mWebFragment);
    }

}
