/*
 * Started service that sends one streaming status report per start request, built from the Intent
 * extras and posted to the Telemedicine/SetStreamingStatus endpoint without a loading dialog. Each
 * start stops itself by its own start id when the request succeeds or fails.
 */
package epic.mychart.android.library.telemedicine;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * Service that reports the streaming status of a video visit to the server.
 */
public class StreamingStatusService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(final Intent fullIntent, int flags, final int startId) {
        super.onStartCommand(fullIntent, flags, startId);

        Bundle extras = fullIntent.getExtras();
        // Bundle getters return 0, null or false for missing keys, so a sender that omits an extra
        // gets those defaults in the request.
        int value = extras.getInt("streamingstatusvalue");
        String visitKey = extras.getString("streamingstatusdat");
        String videoVisitKey = extras.getString("streamingstatusvideokey");
        boolean isExternal = extras.getBoolean("streamingstatusisexternal");
        String orgId = extras.getString("streamingstatusorgid");

        // The result is not used; either way the service stops itself for this start.
        final CustomAsyncTask<String> streamingStatusAsync = new CustomAsyncTask<>(new AsyncCallback<String>() {
            @Override
            public void onError(LoadError error) {
                // stopSelf with a start id stops the service only if that id is the most recent
                // start, so an earlier request that finishes does not end a later one still in
                // flight.
                StreamingStatusService.this.stopSelf(startId);
            }

            @Override
            public void onSuccess(String response) {
                StreamingStatusService.this.stopSelf(startId);
            }
        });
        streamingStatusAsync.setShowLoadingDialog(false);
        streamingStatusAsync.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);

        // The int status is sent as text; for example 3 becomes "3".
        String requestString = TelemedicineUtil.buildStreamingStatusRequest(
                visitKey, videoVisitKey, Integer.toString(value), isExternal, orgId);

        // legacy execution path before API 11
        if (Build.VERSION.SDK_INT < 11) {
            streamingStatusAsync.executeLegacy("Telemedicine/SetStreamingStatus", requestString, SessionStore.getCurrentUserIndex());
        }
        else {
            streamingStatusAsync.executeParallel("Telemedicine/SetStreamingStatus", requestString, SessionStore.getCurrentUserIndex());
        }

        // If the process is killed before stopSelf for this start, the system restarts the service
        // and delivers this same Intent again, so the report is resent.
        return Service.START_REDELIVER_INTENT;
    }
}
