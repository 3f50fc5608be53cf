/*
 * Holds a file-private lateinit GoogleMap property and nothing else.
 */
package com.zennorel.mobile.activities

import com.google.android.gms.maps.GoogleMap

private lateinit var googleMap: GoogleMap
