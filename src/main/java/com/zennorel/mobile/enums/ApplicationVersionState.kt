package com.zennorel.mobile.enums

enum class ApplicationVersionState {
    Valid, // we are at or above the last warning version
    WarningShown, // we've told the user this version is old
    /**
     * Once the user is warned, WarningShown replaces this so the warning is not repeated.
     */
    ShowWarning, // the user's version is old, but we've not told them yet
    Invalid, // their version is invalid
    NotConnected, // we're not able to contact the server
    RESTError,
    ServerBusy
}
