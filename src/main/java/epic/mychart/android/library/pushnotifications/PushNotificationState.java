package epic.mychart.android.library.pushnotifications;

import epic.mychart.android.library.utilities.StringUtils2;

/**
 * Singleton representing and managing the state of Push Notifications
 *
 */
public final class PushNotificationState {
    /**
     * Empty when no org change is waiting; set when a push came from another org.
     */
    private String pendingOrgId;
    private boolean asyncPending;
    private boolean linkFlag;
    private boolean launchFlag;
    //region singleton
    private static PushNotificationState instance;
    private PushNotificationState() {
        pendingOrgId = "";
        asyncPending = false;
        linkFlag = false;
        launchFlag = false;
    }

    /**
     * Retrieve the singleton for Push Notification state
     * @return single instance of the Push Notification State
     */
    public static PushNotificationState getInstance() {
        // Not synchronized; assumes all calls come from one thread.
        if (instance == null) {
            instance = new PushNotificationState();
        }
        return instance;
    }
    //endregion

    /**
     * consumes/gets the launchFlag
     * @param doConsume Determine whether to consume or not (to keep the current value instead)
     * @return The launch flag value, if doConsume is set to true, launch flag is set to false
     */
    public boolean consumeLaunchFlag(boolean doConsume) {
        // With doConsume false this only reads the flag; with true it returns it and resets it, so
        // only one caller sees true.
        if (!doConsume) {
            return this.launchFlag;
        }

        boolean returnVal = this.launchFlag;
        this.launchFlag = false;
        return returnVal;
    }

    public void setLaunchFlag(boolean mode) {
        this.launchFlag = mode;
    }

    /**
     * @return Whether an asynchronous notification is pending
     */
    public boolean isAsyncPending() {
        return this.asyncPending;
    }

    /**
     * Update Org ID from the notification data store.
     */
    public void updateOrgIdFromSession() {
        this.pendingOrgId = NotificationDataStore.getInstance().getOrgId();
    }

    /**
     * @return The pending org ID
     */
    public String getPendingOrgId() {
        return this.pendingOrgId;
    }


    /**
     * @param value Set the asyncPending flag
     */
    public void setAsyncPending(final boolean value) {
        this.asyncPending = value;
    }

    /**
     * Checks whether the incoming push org id matches the current org id. If so, clears the pending org id and
     * optionally marks an asynchronous notification as pending. If not, sets the link flag and stores the org id.
     *
     * @param notifyAsyncIfLoggedIn whether to mark an asynchronous notification as pending when the org matches
     */
    public void checkOrgAndUpdate(boolean notifyAsyncIfLoggedIn) {
        // An empty org id leaves every flag and the pending org unchanged.
        if (!StringUtils2.isEmpty(NotificationDataStore.getInstance().getOrgId())) {
            if (!DeepLinkPushHelper.isOrgMatch(NotificationDataStore.getInstance().getOrgId())) {
                // An org mismatch sets the link flag and keeps the push org as pending.
                this.linkFlag = true;
                updateOrgIdFromSession(); //sets the notification's orgId as the pending one
            } else {
                clearOrgId();
                if (notifyAsyncIfLoggedIn) {
                    this.asyncPending = true;
                }
            }
        }
    }

    /**
     * Clear org ID string
     */
    public void clearOrgId() {
        this.pendingOrgId = "";
    }

    /**
     * consumes/gets the linkFlag
     *
     * @param doConsume Determine whether to consume or not (to keep the current value instead)
     * @return the link flag value, if doConsume is set to true, link flag is set to false
     */
    public boolean consumeLinkFlag(boolean doConsume) {
        if (!doConsume) {
            return this.linkFlag;
        }

        boolean returnValue = this.linkFlag;
        this.linkFlag = false;
        return returnValue;
    }

    /**
     * Stores the notification data
     *
     * @param from        The string identifying sender of the notification
     * @param wprdId      The wprId string
     * @param oid         The oid string
     */
    void storeNotificationData(String from, String wprdId, String oid) {
        NotificationDataStore.getInstance().setWprId(wprdId);
        // The org id is kept only for pushes from "PushNotifications"; other sources clear it, so
        // later org checks do nothing.
        if (from != null && from.equals("PushNotifications")) {
            NotificationDataStore.getInstance().setOrgId(oid);
        } else {
            NotificationDataStore.getInstance().clearOrgId();
        }
        // Keeps the pending org the same as the stored org, which may now be empty.
        updateOrgIdFromSession();
    }
}
