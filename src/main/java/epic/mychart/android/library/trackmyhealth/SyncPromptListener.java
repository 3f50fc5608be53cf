/*
 * Two callbacks, one for each choice the patient can make at the sync prompt.
 */
package epic.mychart.android.library.trackmyhealth;

/**
 * The patient's answer to the offer of syncing new rows from Google Fit.
 */
interface SyncPromptListener {
    void onManageConnections();

    void onDeclined();
}
