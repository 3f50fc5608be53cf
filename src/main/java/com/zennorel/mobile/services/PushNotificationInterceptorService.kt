package com.zennorel.mobile.services

import com.google.firebase.messaging.RemoteMessage
import com.zennorel.mobile.helpers.LogHelper
import epic.mychart.android.library.api.pushnotifications.WPAPIFirebaseMessagingService

class PushNotificationInterceptorService: WPAPIFirebaseMessagingService() {
    override fun onNewToken(token: String) {
        LogHelper.eventWithProperties("onNewToken", "PushNotificationInterceptorService", hashMapOf("token" to token))
        // The super call must stay so the Epic library still receives and registers the refreshed
        // token. The token is only logged here.
        super.onNewToken(token)
    }

    /**
     * The library handles the notification first, so a failure while logging cannot stop delivery.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Call the super class to handle the notification
        super.onMessageReceived(remoteMessage)

        // Log the size of the payload of the intercepted push notification, not its contents
        try {
            // A message without a "payload" key is logged with a length of zero.
            val msg = remoteMessage.data["payload"] ?: ""
            LogHelper.eventWithProperties("onMessageReceived", "PushNotificationInterceptorService", hashMapOf("payloadLength" to msg.length.toString()))
        } catch (ex: Exception) {
            LogHelper.error(ex)
        }
    }

}
