/*
 * Provides the views the map shows for its drawables: POIs become custom pins that carry the
 * matching appointment time, portal highlights get a fixed-size icon, path end markers get no
 * view, and other drawables, the user pin among them, use the default supplier. The controller
 * feeds it appointments and the selected POI. It reports through Listener when the first POI pin
 * is built, when the selected POI's pin is first laid out, and each time the user pin view is
 * requested.
 */
package org.zennorel.pointr.map

import android.content.Context
import android.view.View
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.map.ui.LineMapDrawable
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.map.ui.MapDrawableState
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.ui.PortalHighlightDrawable
import com.brabevel.core.map.ui.PortalHighlightView
import com.brabevel.core.map.widget.drawable.DefaultMapDrawableViewSupplier
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.qozix.tileview.paths.BasicPathView
import org.zennorel.data.WayfindingAppointment
import org.zennorel.maps.ui.main.DESTINATION_TYPE
import org.zennorel.pointr.ui.UCHBasePinView
import org.zennorel.pointr.ui.UCHPinView
import org.zennorel.utils.getImageForPortal
import org.zennorel.utils.toAppointmentTime

/**
 * extraData key under which a POI's formatted appointment time is stored.
 */
const val APPOINTMENT_TIME = "appointmentTime"
/**
 * Compared case-sensitively against the whole drawable identifier to spot the user pin.
 */
const val userPinDrawableKey = "userPinDrawableKey"
/**
 * Any identifier containing this text gets no view.
 */
const val PATH_END_FLAG_ICON = "destinationMarkerKey"

class UCHMapDrawableViewSupplier (private val context: Context, mapFragment: PTRMapFragment): DefaultMapDrawableViewSupplier(context, mapFragment) {

    /**
     * One-shot flag so onFirstPinDrawnToMap fires only for the first POI pin this supplier builds.
     */
    private var initialPinAdded: Boolean = true

    var listener: Listener? = null

    private var appointments: Array<WayfindingAppointment> = emptyArray<WayfindingAppointment>()

    private var selectedAmenity: String? = null

    private var selectedPoi: Poi? = null

    @Synchronized
    fun setAppointments(appointments: Array<WayfindingAppointment>) {
        this.appointments = appointments
    }

    @Synchronized
    fun setSelectedAmenity(amenity: String?) {
        this.selectedAmenity = amenity
    }

    @Synchronized
    fun setSelectedPoi(poi: Poi?) {
        this.selectedPoi = poi
    }

    override fun viewForMapDrawable(drawable: MapDrawable, state: MapDrawableState?): View? {
        // A null identifier fails this check and is handled below.
        if (drawable.identifier?.contains(PATH_END_FLAG_ICON) == true) {
            return null
        }

        var pinToReturn: View? = null
        if (drawable is Poi) {
            if (this.initialPinAdded) {
                this.initialPinAdded = false
                this.listener?.onFirstPinDrawnToMap()
            }
            // attach the time of the matching appointment to the poi
            var appointment: WayfindingAppointment? = appointments.firstOrNull {
                // Matched by POI id; when several appointments share an id, the first wins.
                it.poi == drawable.id
            }
            if (appointment != null) {
                val currentExtraData = drawable.extraData
                // Written into the drawable's own extraData, so the time stays on the POI after
                // this call.
                currentExtraData[APPOINTMENT_TIME] = appointment.time.toAppointmentTime()
            }

            // Only DESTINATION_TYPE POIs get the appointment pin, with a null appointment when
            // none matches.
            val pin: UCHBasePinView =
                if (drawable.type == DESTINATION_TYPE) {
                    UCHPinView(context, drawable, state).apply {
                        this.appointment = appointment
                    }
                } else {
                    UCHBasePinView(context, drawable, state)
                }

            // Only the selected POI in a state other than HIGHLIGHTED gets a listener; it removes
            // itself on its first layout and calls onPinAddedToMap, where the controller
            // highlights the pin.
            if (drawable == selectedPoi && state !== MapDrawableState.HIGHLIGHTED) {
                pin.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
                    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        view.removeOnLayoutChangeListener(this)
                        listener?.onPinAddedToMap(pin, drawable)
                    }
                })
            }
            pinToReturn = pin

        } else if (drawable is PortalHighlightDrawable) {
            PortalHighlightView(context).apply {
                setIconViewImage(drawable.getImageForPortal())
                setIconDimensions(80,80)
                setAnchorPoints(-0.5F, 0.5F) // override default
            }.also { pinToReturn = it }
        } else {
            // Reported each time a view for the user pin is requested, not only the first time.
            if (drawable.identifier.equals(userPinDrawableKey, ignoreCase = false)) {
                this.listener?.onUserPinWillAppear()
            }

            pinToReturn = super.viewForMapDrawable(drawable, state)
        }

        return pinToReturn
    }

    override fun lineViewForMapDrawable(
        drawable: LineMapDrawable,
        mapDrawableState: MapDrawableState?
    ): BasicPathView.CustomDrawablePath? {
        return super.lineViewForMapDrawable(drawable, mapDrawableState)
    }

    interface Listener {
        fun onFirstPinDrawnToMap()

        fun onPinAddedToMap(pin: PoiView, poi: Poi)

        fun onUserPinWillAppear()
    }
}
