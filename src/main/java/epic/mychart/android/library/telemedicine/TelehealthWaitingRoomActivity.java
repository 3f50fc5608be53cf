/*
 * Runs the waiting room for a video visit: it shows a web page for the appointment, polls until
 * the provider connects, then starts the video visit and hands off either to an external launcher
 * or to the in-app video screen. onCreate loads the page and requests a video init. onStart polls
 * provider status every 3 seconds until a reply says connected; onProviderConnected then shows an
 * overlay and joins 3 seconds later. joinWhenReady decides whether an init reply leads to joining
 * or only to a streaming status report, and joined keeps onDestroy from cancelling a visit that
 * was handed off.
 */
package epic.mychart.android.library.telemedicine;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.session.UserActivityTracker;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibleLinkLoader;
import epic.mychart.android.library.springboard.ExtensibleLinkParameter;
import epic.mychart.android.library.springboard.GetExtensibleLinkResponse;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.NotificationHelper2;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to manage the waiting room for telehealth video visits.
 */
public class TelehealthWaitingRoomActivity extends TitledMyChartActivity {

    /**
     * Null until an init request succeeds. Its video visit key is used to report streaming status,
     * to cancel the visit and to start the in-app video screen.
     */
    private InitVideoResponse initVideoResponse;
    private Appointment appointment;
    /**
     * Set once the provider connects or the page link fails; after that, an init reply and onStart
     * both lead to joinVisit instead of polling.
     */
    private boolean joinWhenReady = false;
    /**
     * Set just before leaving for the video screen; onDestroy then skips cancelling the visit.
     */
    private boolean joined = false;
    private CustomAsyncTask<String> providerStatusTask;
    private CustomAsyncTask<String> initVideoTask;
    private Timer providerStatusTimer;
    private Timer joinTimer;
    private AsyncTask extensibleLinkTask;

    private final WPAPIIdleTimer.IWPOnIdleTimeoutListener idleTimeoutListener = new WPAPIIdleTimer.IWPOnIdleTimeoutListener() {
        @Override
        public void onIdleTimeout() {
            // On idle timeout the notification is cleared and, if an init reply is held, the visit
            // is cancelled on the server.
            cancelVideoCallNotification();

            // cancel any attempt to join
            cancelVideoVisit();
        }

        @Override
        public void onIdleTimeoutComplete() {
        }
    };

    /**
     * The base-class data hooks are empty and nothing is saved or retained, so a recreated
     * activity starts over from the appointment in its Intent.
     */
    @Override
    protected boolean shouldRefreshData() { return false; }

    @Override
    protected boolean isDataLoaded()
    {
        return false;
    }

    @Override
    protected void initializeViews()
    {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected boolean restoreRetainedData(Object obj) { return false; }

    @Override
    protected Object getRetainedData() { return null; }

    @Override
    protected void loadData() {}

    @Override
    protected void restoreState(Bundle savedInstanceState) {}

    @Override
    protected void saveState(Bundle savedInstanceState) {}

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_apt_wait_room;
    }

    private void loadWebView(String url) {
        WebView myWebView = (WebView) findViewById(R.id.WP_WaitRoom_WebView);
        // Setting a WebViewClient keeps link navigation inside this WebView rather than opening a
        // browser; JavaScript is enabled for the page.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(url);
    }

    static public Intent createIntent(Context context, Appointment appointment) {
        Intent intent = new Intent(context, TelehealthWaitingRoomActivity.class);
        intent.putExtra("appointment", appointment);
        // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing waiting room in the task are
        // cleared when this Intent starts it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the appointment
        this.appointment = (Appointment) this.getIntent().getExtras().getParcelable("appointment");

        // Paired with the removal in onDestroy, which happens on every destroy.
        UserActivityTracker.addIdleTimeoutListener(idleTimeoutListener);

        // Both requests start at once; if the link request fails, its callback moves straight to
        // joining.
        fetchExtensibleLink();
        requestVideoInit();
    }

    @Override
    protected void onDestroy() {
        cancelTimers();
        cancelAsyncTasks();

        UserActivityTracker.removeIdleTimeoutListener(idleTimeoutListener);

        // Only a real finish cancels anything; a destroy that is not a finish, such as one for a
        // configuration change, leaves the visit and the notification alone. Unless joined, the
        // held video visit is cancelled on the server.
        if (isFinishing()) {
            cancelVideoCallNotification();
            if (!joined) {
                cancelVideoVisit();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unless we are canceling ourselves, set a reminder notification, if appropriate, at app close
        if (!this.isFinishing()) {
            NotificationHelper2.setReminderNotification(this, appointment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cancelVideoCallNotification();
    }

    @Override
    protected void onStart() {
        // onStart resumes where the flow was, because onStop cancelled the timers and the poll
        // task: it joins if the provider had connected, and otherwise polls again.
        if (joinWhenReady) {
            joinVisit();
        } else {
            pollProviderStatus();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        cancelTimers();

        if (providerStatusTask != null) {
            providerStatusTask.cancel(true);
        }

        super.onStop();
    }


    private void handleProviderStatus(GetProviderStatusResponse response) {
        // Each reply that says not connected schedules exactly one further poll, so polls run one
        // after another, 3 seconds apart, not in parallel.
        if (response.getProviderConnected()) {
            onProviderConnected();
        } else {
            scheduleProviderStatusPoll();
        }
    }

    private void onProviderConnected() {
        // Cancel any existing video visit before joining.
        cancelVideoVisit();

        // For an in-app visit, any held init reply or pending init request is dropped, so the
        // scheduled join asks for a fresh key. This comes after cancelVideoVisit, which still
        // needs the old key. For an external visit the held reply is kept.
        if (appointment.getExternalVideoVisitId().equals("")) {
            if (initVideoResponse == null) {
                if (initVideoTask != null) {
                    initVideoTask.cancel(true);
                }
                else{
                    initVideoResponse = null;
                }
            }
            else{
                initVideoResponse = null;
            }
        }

        joinWhenReady = true;
        showWaitingOverlay();
        // scheduleJoin fires after 3 seconds; with joinWhenReady already set, the init reply it
        // triggers calls joinVisit.
        scheduleJoin();

        if(appointment.getExternalVideoVisitId().equals("")){
            //Suggest to the garbage collector that it may be a time to clean up unnecessary memory.
            System.gc();
        }
    }

    private void joinVisit() {
        // No video key yet; request one.
        if (initVideoResponse == null) {
            // joinWhenReady is set on every path that reaches here, so the init reply calls
            // joinVisit again, which then proceeds.
            requestVideoInit();
        }
        else{
            // Mark as joined so the visit is not cancelled in onDestroy.
            joined = true;

            // External video visit: hand off to TelemedicineUtil
            if(!appointment.getExternalVideoVisitId().equals("")){
                cancelVideoVisit();
                TelemedicineUtil.launchExternalVideoVisit(appointment, this);
            }
            else{
                // Launch the new video screen
                startActivity(VidyoVisitActivity.createIntent(this, appointment, initVideoResponse));
            }

            finish();
        }
    }

    private void scheduleProviderStatusPoll() {
        // cancelTimers cancels and nulls the timer, and a cancelled Timer cannot take new tasks,
        // so a fresh one is created here when needed.
        if (providerStatusTimer == null) {
            providerStatusTimer = new Timer();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread, not on the UI
                // thread.
                pollProviderStatus();
            }
        };
        providerStatusTimer.schedule(task, 3000);
    }

    private void pollProviderStatus() {
        providerStatusTask = TelemedicineUtil.getProviderStatus(appointment, new TelemedicineUtil.ProviderStatusListener() {
                    @Override
                    public void onSuccess(GetProviderStatusResponse response) {
                        handleProviderStatus(response);
                    }

                    @Override
                    public void onFailure(LoadError error) {
                        handleLoadError(error, true);
                    }
                }
        );
    }

    private void requestVideoInit() {

        // The task is kept so onProviderConnected and cancelAsyncTasks can cancel it. A success
        // stores the reply, then either joins or, while still waiting, reports streaming status.
        initVideoTask = TelemedicineUtil.initVideoVisit(appointment, new TelemedicineUtil.InitVideoListener() {
            // handle video visit initialization
            @Override
            public void onSuccess(InitVideoResponse response) {
                initVideoResponse = response;

                if (joinWhenReady) {
                    joinVisit();
                } else {
                    sendStreamingStatus();
                }
            }

            // handle failure to initiate video visit
            @Override
            public void onFailure(LoadError error) {
                handleLoadError(error, true);
            }
        });
    }

    private void fetchExtensibleLink() {
        String appointmentId = appointment.getAppointmentId();
        List<ExtensibleLinkParameter> appointmentDetails = TelemedicineUtil.getExtensibleLinkParameters(appointment);
        extensibleLinkTask = ExtensibleLinkLoader.getExtensibleLink(this, SessionStore.getCurrentPatient(), CustomFeature.create(appointmentId, false), appointmentDetails, new ExtensibleLinkLoader.OnExtensibleLinkListener() {

            @Override
            public void onFailGetExtensibleLink(LoadError error) {
                joinWhenReady = true;
                joinVisit();
            }

            @Override
            public void onGetExtensibleLink(GetExtensibleLinkResponse response) {
                String url = response.getUrl();

                loadWebView(url);
            }
        }, appointment.getOrganization());
    }

    private void sendStreamingStatus() {
        if (initVideoResponse == null) {
            return;
        }

        // Reports streaming status with the key from the latest init reply; a success needs no
        // action.
        TelemedicineUtil.sendStreamingStatus(appointment, initVideoResponse.getVideoVisitKey(), new TelemedicineUtil.StreamingStatusListener() {
                    @Override
                    public void onFailure(LoadError error) {
                        handleLoadError(error, true);
                    }

                    @Override
                    public void onSuccess(String response) {
                    }
                }
        );
    }

    private void scheduleJoin() {
        // Each call creates a new Timer. The 3-second task then requests a new init for an in-app
        // visit, or joins directly for an external one.
        joinTimer = new Timer();
        TimerTask joinTask = new TimerTask() {
            @Override
            public void run() {
                if (appointment.getExternalVideoVisitId().equals("")) {
                    requestVideoInit();
                } else {
                    joinVisit();
                }
            }
        };
        joinTimer.schedule(joinTask, 3000);
    }

    private void showWaitingOverlay() {
        FrameLayout overlay = (FrameLayout) findViewById(R.id.WP_WaitRoom_Overlay);
        overlay.setVisibility(View.VISIBLE);
        TextView text = (TextView) findViewById(R.id.WP_WaitRoom_Overlay_Text);
        text.setText(getString(R.string.wp_appointment_wait_room_provider_connecting, appointment.getProvider().getName()));
    }

    private void cancelVideoVisit() {
        if (initVideoResponse != null) {
            // The null listener means the result of the cancel request is not handled.
            TelemedicineUtil.cancelVideoVisit(appointment, initVideoResponse.getVideoVisitKey(), (TelemedicineUtil.CancelVideoVisitListener) null);
        }
    }

    private void cancelAsyncTasks() {
        if (initVideoTask != null) {
            initVideoTask.cancel(true);
            initVideoTask = null;
        }
        if (extensibleLinkTask != null) {
            extensibleLinkTask.cancel(true);
            extensibleLinkTask = null;
        }
        if (providerStatusTask != null) {
            providerStatusTask.cancel(true);
            providerStatusTask = null;
        }
    }

    private void cancelTimers() {
        if (providerStatusTimer != null) {
            providerStatusTimer.cancel();
            // purge drops the cancelled tasks from the timer's queue; the field is nulled so a
            // later schedule builds a new Timer.
            providerStatusTimer.purge();
            providerStatusTimer = null;
        }
        if (joinTimer != null) {
            joinTimer.cancel();
            joinTimer.purge();
            joinTimer = null;
        }
    }

    private void cancelVideoCallNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, and then there is nothing to cancel.
        if (notificationManager != null) {
            notificationManager.cancel(R.id.wp_VideoCallNotification);
        }
    }
}
