package com.brabevel

import android.content.Context

/** Handed to the geofence scanner. */
class AppUsageHandler(private val context: Context)
