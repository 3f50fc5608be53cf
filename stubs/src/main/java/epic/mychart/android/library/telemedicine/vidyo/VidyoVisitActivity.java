package epic.mychart.android.library.telemedicine.vidyo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.telemedicine.InitVideoResponse;
import epic.mychart.android.library.telemedicine.StreamingStatusService;
import epic.mychart.android.library.telemedicine.VideoStreamStatus;

/**
 * Stand-in for the video-visit call screen, which ran on the video vendor's device and rendering
 * SDK (camera, microphone, conference) that can't be had here. It shows that the visit was
 * joined, with its key, and reports the patient's stream to the server through the SDK's
 * StreamingStatusService: streaming while shown, stopped on leaving.
 */
public class VidyoVisitActivity extends AppCompatActivity {
    private static final String KEY_APPOINTMENT = "epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity#KEY_APPOINTMENT";
    private static final String KEY_INIT_RESPONSE = "epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity#KEY_INIT_RESPONSE";

    public static Intent createIntent(Context context, Appointment appointment, InitVideoResponse initVideoResponse) {
        return new Intent(context, VidyoVisitActivity.class).putExtra(KEY_APPOINTMENT, appointment).putExtra(KEY_INIT_RESPONSE, initVideoResponse);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Appointment appointment = getIntent().getParcelableExtra(KEY_APPOINTMENT);
        InitVideoResponse response = getIntent().getParcelableExtra(KEY_INIT_RESPONSE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setId(R.id.wp_video_visit_joined_text);
        text.setText(getString(R.string.wp_video_visit_joined, appointment.getProvider().getName(), response.getVideoVisitKey()));
        layout.addView(text);
        Button leave = new Button(this);
        leave.setText(R.string.wp_video_visit_leave);
        leave.setOnClickListener(v -> finish());
        layout.addView(leave);
        setContentView(layout);
        if (savedInstanceState == null) {
            report(VideoStreamStatus.Streaming);
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            report(VideoStreamStatus.Stopped);
        }
        super.onDestroy();
    }

    private void report(VideoStreamStatus status) {
        Appointment appointment = getIntent().getParcelableExtra(KEY_APPOINTMENT);
        InitVideoResponse response = getIntent().getParcelableExtra(KEY_INIT_RESPONSE);
        startService(new Intent(this, StreamingStatusService.class)
                .putExtra("streamingstatusvalue", status.getValue())
                .putExtra("streamingstatusdat", appointment.getId())
                .putExtra("streamingstatusvideokey", response.getVideoVisitKey())
                .putExtra("streamingstatusisexternal", false)
                .putExtra("streamingstatusorgid", appointment.getOrganization().getOrganizationId()));
    }
}
