/*
 * Chooses where to send the user when a link arrives: a deep link URL first, then the action saved
 * in UserViewModel.storedAction. Both paths go through navigateToLinkAction, which logs an event,
 * clears the stored action and then navigates.
 */
package com.zennorel.mobile.helpers

import androidx.fragment.app.FragmentActivity
import com.zennorel.mobile.models.ActionWithParams
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.services.NavigationService
import com.zennorel.mobile.viewModels.UserViewModel

object ExitActionHelper {

    /**
     * Navigates to a deep link URL if one is present, otherwise to the stored action.
     */
    fun handleDeepLink(activity: FragmentActivity, linkUrl: String? = null) {
        // An explicit linkUrl wins over EpicService and only a null argument falls back, so an
        // empty argument skips the deep link and moves on to the stored action.
        val deepLinkingUrl = linkUrl ?: EpicService.getDeepLinkingUrl()
        val storedAction = UserViewModel.storedAction

        when {
            !deepLinkingUrl.isNullOrEmpty() -> {
                LogHelper.debug("[deeplink found: $deepLinkingUrl")
                navigateToLinkAction(activity, ActionWithParams(deepLinkingUrl), "DeepLink")
            }
            storedAction != null -> {
                // A logged-in user gets the stored action, with a missing accountId filled from
                // EpicService.epicUser. A guest gets it only if it is guest-only; otherwise it
                // stays stored untouched.
                if (UserViewModel().isLoggedIn()) {
                    storedAction.accountId = storedAction.accountId ?: EpicService.epicUser.accountId
                    navigateToLinkAction(activity, storedAction, "UniversalLink")
                } else if (storedAction.isGuestOnly) {
                    navigateToLinkAction(activity, storedAction, "UniversalLinkGuest")
                }
            }
            else -> LogHelper.debug("no deeplink found")
        }
    }

    private fun navigateToLinkAction(activity: FragmentActivity, action: ActionWithParams, from: String) {
        LogHelper.eventWithProperties(event = "exit.$action.clicked", location = "ExitActionHelper.handleDeepLink", props = hashMapOf("From" to from))
        // Cleared before navigating so that a later handleDeepLink call does not run the same
        // action again.
        UserViewModel.storedAction = null
        NavigationService.navigate(activity, action)
    }
}
