/*
 * Extends the base pin with an optional appointment. When one is set, the label shows the
 * appointment time and the icon uses APPOINTMENT_TYPE instead of the POI type, and assigning it
 * refreshes both. The pin returns an empty label hit rect when no label view exists for the
 * location, and ignores icon visibility calls while skipVisibilityChanges is true.
 */
package org.zennorel.pointr.ui

import android.content.Context
import android.graphics.Rect

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.map.ui.MapDrawableState
import com.brabevel.core.map.ui.PoiView

import org.zennorel.data.WayfindingAppointment
import org.zennorel.utils.toAppointmentTime
import org.zennorel.utils.ZennoRelDataMapper

class UCHPinView(context: Context, poi: Poi, state: MapDrawableState? = null) : UCHBasePinView(context, poi, state) {

    var appointment: WayfindingAppointment? = null
        set(value) {
            field = value

            updateIcon()
            updateLabel()
        }

    override fun updateLabel() {
        // Falls back to the POI name when there is no appointment or its time is null.
        val label = appointment?.time?.toAppointmentTime() ?: poi.getName()
        setLabelText(label)
    }

    override fun getCorrectIcon(): Int {
        val type = if (appointment == null) poi.type else APPOINTMENT_TYPE
        return ZennoRelDataMapper.typeToIconString(type, state == MapDrawableState.HIGHLIGHTED)
    }

    override fun getLabelHitRect(location: PoiView.LabelLocation?): Rect = if (location != null && getLabelView(location) != null) {
        super.getLabelHitRect(location)
    } else {
        Rect()
    }

    override fun setIconVisible() {
        if(skipVisibilityChanges) return
        super.setIconVisible()
    }

    override fun setIconInvisible() {
        if(skipVisibilityChanges) return
        super.setIconInvisible()
    }
}
