package org.zennorel.pointr.map

import androidx.fragment.app.FragmentActivity

// Holds the controller and activity used by the selected-poi observer, which opens the poi's level
// or highlights the poi on the current level.
internal class SetupViewModelObserver(val controller: UCHMapController, val activity: FragmentActivity)
