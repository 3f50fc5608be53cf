/*
 * Shows one of two lists, never mixed: while searchResults is non-empty every row is a search
 * result, and otherwise every row is an appointment. Because getItemViewType, getItemCount and
 * onBindViewHolder all test the same emptiness, the view type chosen in onCreateViewHolder always
 * matches the cast done at bind time. Row clicks go to listener, if one is set.
 */
package org.zennorel.maps.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.dataaccess.models.poi.Poi
import org.zennorel.data.WayfindingAppointment
import org.zennorel.maps.R
import org.zennorel.utils.information
import org.zennorel.utils.toAppointmentTime

private const val TYPE_APPOINTMENT = 1

private const val TYPE_SEARCH_RESULT = 2

class SearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: Listener? = null

    /**
     * A non-empty searchResults takes precedence over appointments for the whole list.
     */
    private var searchResults: Array<Poi> = emptyArray()
    private var appointments: Array<WayfindingAppointment> = emptyArray()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_APPOINTMENT) {
            AppointmentViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.uch_search_appointment_item,
                    parent,
                    false
                )
            )
        } else {
            SearchItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.uch_search_destination_item,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * For example, with 3 appointments and 5 results the count is 5; after clear() it falls back
     * to 3.
     */
    override fun getItemCount(): Int {
        return if (searchResults.isEmpty()) {
            appointments.size
        } else {
            searchResults.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_APPOINTMENT) {
            (holder as AppointmentViewHolder).bind(appointments[position])
        } else {
            (holder as SearchItemViewHolder).bind(searchResults[position])
        }
    }

    /**
     * The type depends on the list's state rather than on position, so all rows share one type at
     * any moment.
     */
    override fun getItemViewType(position: Int): Int {
        return if (searchResults.isEmpty()) TYPE_APPOINTMENT else TYPE_SEARCH_RESULT
    }

    fun setAppointments(appointments: Array<WayfindingAppointment>) {
        this.appointments = appointments
        notifyDataSetChanged()
    }

    /**
     * A full notifyDataSetChanged is needed because moving between empty and non-empty results
     * changes the type and source of every row.
     */
    fun setSearchResults(searchResults: Array<Poi>) {
        this.searchResults = searchResults
        notifyDataSetChanged()
    }

    /**
     * Only the results are emptied; appointments stay, so the list reverts to showing them.
     */
    fun clear() {
        setSearchResults(emptyArray())
    }

    inner class SearchItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(poi: Poi) {
            itemView.findViewById<TextView>(R.id.title).text = poi.description
            itemView.findViewById<TextView>(R.id.subtitle).text = poi.information()

            itemView.setOnClickListener {
                // With no listener set, the click is ignored.
                listener?.onSearchResultSelected(poi)
            }
        }
    }

    inner class AppointmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(appointment: WayfindingAppointment) {
            itemView.findViewById<TextView>(R.id.title).text = appointment.departmentName
            // A null time gives an empty subtitle, since TextView treats null text as empty.
            itemView.findViewById<TextView>(R.id.subtitle).text =
                appointment.time?.toAppointmentTime()

            itemView.setOnClickListener {
                listener?.onAppointmentSelected(appointment)
            }
        }
    }

    interface Listener {
        fun onSearchResultSelected(poi: Poi)
        fun onAppointmentSelected(appointment: WayfindingAppointment)
    }
}
