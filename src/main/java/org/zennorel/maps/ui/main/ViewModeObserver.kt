/*
 * LiveData observer that hands each new view mode to a ViewModeRunnable on the UI thread; nothing
 * runs if the fragment has no activity.
 */
package org.zennorel.maps.ui.main

import androidx.lifecycle.Observer

internal class ViewModeObserver(internal val fragment: UCHMapsFragment) : Observer<UCHMapsViewModel.ViewMode> {
    override fun onChanged(viewMode: UCHMapsViewModel.ViewMode) {
        fragment.activity?.runOnUiThread(ViewModeRunnable(this, viewMode))
    }
}
