/*
 * Connects the controller's view model to the map: new appointments go to the drawable supplier
 * and every map drawable is redrawn, a new amenity refilters the POIs on the current level, and a
 * new selected POI goes to PoiChangeObserver wrapping SetupViewModelObserver. Each subscription is
 * tied to the given lifecycle owner and is silently skipped while the controller has no view
 * model.
 */
package org.zennorel.pointr.map

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.brabevel.core.dataaccess.models.poi.Poi
import org.zennorel.data.Amenity
import org.zennorel.data.WayfindingAppointment

internal class SetupViewModelRunnable(private val activity: FragmentActivity, private val controller: UCHMapController, private val owner: LifecycleOwner) :
    Runnable {
    override fun run() {
        this.controller.viewModel?.appointments?.observe(this.owner,
            object : Observer<Array<WayfindingAppointment>> {
                override fun onChanged(appointments: Array<WayfindingAppointment>) {
                    // hand the appointments to the drawable supplier and redraw the pins
                    controller.drawableSupplier?.let {
                        // viewForMapDrawable looks up appointment times in this array, so it is
                        // set before the redraw is requested.
                        it.setAppointments(appointments)
                        controller.mapWidget.mapFragment?.refreshAllMapDrawables()
                    }
                }

            })
        this.controller.viewModel?.selectedAmenity?.observe(this.owner,
            object : Observer<Amenity?> {
                override fun onChanged(amenity: Amenity?) {
                    // A null amenity means no filter, so every POI on the level is shown except
                    // staff restrooms and conference rooms.
                    controller.updatePoisOnMap(amenity)
                }
            })

        this.controller.viewModel?.selectedPoi?.observe(this.owner,
            PoiChangeObserver<Poi>(SetupViewModelObserver(controller, activity)))
    }

}
