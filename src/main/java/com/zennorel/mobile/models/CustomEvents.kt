/*
 * Event-name strings, each a dot-separated category and event. As const vals they are inlined
 * where used.
 */
package com.zennorel.mobile.models

object CustomEvents {

    const val AppExceptions = "App.Exception"
    const val LoginDetailsSuccess = "Login.DetailsSuccess"
    const val LoginDetailsFailure = "Login.DetailsFailure"
    const val ServiceConnectionError_RestAPI = "Connection.NoConfigApi"
    const val ServiceConnectionError_EpicService = "Connection.NoEpicLogin"
    const val ServiceConnectionError_ServerBusy = "Connection.ServerBusy"
}
