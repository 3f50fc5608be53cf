package com.brabevel.core.service

import java.io.Serializable

/** What the foreground service's notification shows. */
class PointrServiceParams(val notificationTitle: String, val notificationText: String, val notificationIcon: Int) : Serializable
