/*
 * Serializable settings for a web action, filled either field by field after the empty constructor
 * or through one of two convenience constructors. One sets the start URL, title and display flags;
 * the other also sets the URL filter type, filter list and exit action.
 */
package com.zennorel.mobile.models

import com.zennorel.mobile.enums.AllowPopups
import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.UrlFilterType
import java.io.Serializable

class WebActionProperties : Serializable {
    var title: String? = null
    var isUrlForMode = false
    var allowBack = false
    /**
     * Defaults to an empty string rather than null, so an instance made with the no-argument
     * constructor has a non-null start URL.
     */
    var startUrl: String? = ""
    var aesTokenEnabled = false
    /**
     * exitAction, urlFilterType and urlFilterList stay null unless the filter constructor is used
     * or they are assigned directly.
     */
    var exitAction: BaseActionEnum? = null
    var urlFilterType: UrlFilterType? = null
    var urlFilterList: List<String>? = null
    var addCloseButton: Boolean = true
    var allowPopups: AllowPopups = AllowPopups.External
    /**
     * No constructor sets this, so it stays null unless assigned after construction.
     */
    var fileChooserMimeTypes: Array<String>? = null

    constructor() {}
    /**
     * Leaves the filter fields and exitAction null. The default values of the optional parameters
     * match the field defaults, so omitting them gives the same state as the empty constructor
     * would.
     */
    constructor(
        startURL: String,
        title: String?,
        allowBack: Boolean = false,
        aesTokenEnabled: Boolean = false,
        addCloseButton: Boolean = true,
        allowPopups: AllowPopups = AllowPopups.External
    ) {
        this.startUrl = startURL
        this.title = title
        this.allowBack = allowBack
        this.aesTokenEnabled = aesTokenEnabled
        this.addCloseButton = addCloseButton
        this.allowPopups = allowPopups
    }

    constructor(
        startUrl: String,
        title: String?,
        urlFilterType: UrlFilterType,
        urlFilterList: List<String>?,
        exitAction: BaseActionEnum,
        allowBack: Boolean = false,
        aesTokenEnabled: Boolean = false,
        addCloseButton: Boolean = true,
        allowPopups: AllowPopups = AllowPopups.External
    ) {
        this.startUrl = startUrl
        this.title = title
        this.urlFilterType = urlFilterType
        this.urlFilterList = urlFilterList
        this.exitAction = exitAction
        this.allowBack = allowBack
        this.aesTokenEnabled = aesTokenEnabled
        this.addCloseButton = addCloseButton
        this.allowPopups = allowPopups
    }
}
