/*
 * Menu entry with a title, badge count and action, whose badge name is fixed at construction.
 */
package com.zennorel.mobile.models

import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.services.BadgeService
import com.zennorel.mobile.services.BadgeService.BadgeNames

open class MenuItem(
    var title: String,
    open var badge: Int = 0,
    val action: BaseActionEnum?) {

    val badgeKey: BadgeNames

    init {
        // A null or unmapped action gets None.
        badgeKey = BadgeService.actionToBadge[action] ?: BadgeNames.None
    }
}
