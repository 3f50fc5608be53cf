package epic.mychart.android.library.customviews

import android.app.Activity
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.brivitra.patientengagement.core.utilities.ToastUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.TitledMyChartActivity
import epic.mychart.android.library.messages.MessageViewerUtil
import epic.mychart.android.library.utilities.DeviceUtil
import epic.mychart.android.library.utilities.NotificationHelper2

/**
 * An abstract activity class designed to simplify saving downloaded media to a file chosen by the user.
 */
abstract class MediaDownloadActivity : TitledMyChartActivity() {
    /**
     * The data that is written to the chosen file.
     */
    @JvmField
    protected var fileData: ByteArray? = null

    // When request 733 returns RESULT_OK, writes the data to the returned file and notifies the user.
    protected override fun handleActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        super.handleActivityResult(requestCode, resultCode, resultIntent)

        // Other request codes and cancelled or failed results are ignored.
        if (requestCode == MessageViewerUtil.SAVE_ATTACHMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val uri = resultIntent?.data
            // Nothing is written and no message is shown when there is no returned URI or no data
            // in fileData.
            if (uri != null && fileData != null) {
                // The URI is opened in "w" mode, and fileData is passed with its descriptor to
                // DeviceUtil.writeToFile.
                DeviceUtil.writeToFile(getContentResolver().openFileDescriptor(uri, "w"), fileData)
                ToastUtil.makeText(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show()
                // This passes the app name, the success text, the fixed number 50001 and an intent
                // that views downloads.
                NotificationHelper2.showNotification(
                    this, getString(R.string.app_name),
                    getString(R.string.wp_file_download_success_message), 50001,
                    Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        }
    }

    /**
     * The rest of these overrides are no-ops or return false or null, so subclasses inherit those
     * defaults.
     */
    protected override fun loadData() {}

    protected override fun initializeViews() {}

    protected override fun isDataLoaded(): Boolean {
        return false
    }

    protected override fun shouldRefreshData(): Boolean {
        return false
    }

    protected override fun getRetainedData(): Any? {
        return null
    }

    protected override fun refreshData() {}

    protected override fun saveData(bundle: Bundle?) {}

    protected override fun restoreRetainedData(obj: Any?): Boolean {
        return false
    }

    protected override fun restoreData(bundle: Bundle?) {}
}
