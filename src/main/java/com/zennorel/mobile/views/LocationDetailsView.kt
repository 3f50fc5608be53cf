/*
 * Shows one location's name, address, phone, wait time and weekly hours in a vertical LinearLayout
 * built from its own layout file. setLocation fills every field and hides the wait-time and hours
 * sections when the data has nothing to show. It also wires the taps: the hours block switches
 * between its collapsed and expanded forms, the phone number opens a dialer, and the directions
 * button opens navigation. Each open/close pair goes through formatHours, which yields a closed,
 * open-24-hours or 12-hour range string. getHourString picks today's pair from the current
 * calendar day.
 */
package com.zennorel.mobile.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zennorel.mobile.R
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.models.Hours
import com.zennorel.mobile.models.Location
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LocationDetailsView : LinearLayout {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(constructorContext: Context)
    {
        // Kept for the dial and directions handlers, which start activities from this context;
        // every constructor runs init, so the lateinit field is set before setLocation can use it.
        _context = constructorContext
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is why the plain findViewById calls below find them.
        LayoutInflater.from(getContext())
            .inflate(R.layout.location_details_view, this, true)
        orientation = LinearLayout.VERTICAL
    }

    fun setLocation(location: Location) {
        findViewById<TextView>(R.id.name).text = location.name
        findViewById<TextView>(R.id.address).text = location.address
        findViewById<TextView>(R.id.phone).text = location.telephone
        // A negative wait marks it as unknown and hides the row: -1 hides it, while 15 shows the
        // wait_time string formatted with 15.
        val waitTimeMins = location.waitTimeMinutes.toInt()
        if (waitTimeMins < 0) {
            findViewById<LinearLayout>(R.id.wait_time_layout).visibility = View.GONE
        }
        else {
            findViewById<LinearLayout>(R.id.wait_time_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.wait_time).text = resources.getString(
                R.string.wait_time, waitTimeMins)
        }
        // Null hours hide the whole section; otherwise today's row and the seven weekday rows are
        // all filled.
        if (location.hours == null) {
            findViewById<LinearLayout>(R.id.hours_layout).visibility = View.GONE
        }
        else {
            findViewById<LinearLayout>(R.id.hours_layout).visibility = View.VISIBLE
            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); on a Tuesday getHourString returns
            // tueOpen here and tueClose on the next call, so today's row repeats the Tuesday row.
            val openHours = getHourString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), true,
                location.hours!!)
            val closeHours = getHourString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK),false,
                location.hours!!)
            findViewById<TextView>(R.id.hours_today).text = formatHours(openHours, closeHours)
            findViewById<TextView>(R.id.mon_hours).text = formatHours(location.hours!!.monOpen,
                location.hours!!.monClose)
            findViewById<TextView>(R.id.tue_hours).text = formatHours(location.hours!!.tueOpen,
                location.hours!!.tueClose)
            findViewById<TextView>(R.id.wed_hours).text = formatHours(location.hours!!.wedOpen,
                location.hours!!.wedClose)
            findViewById<TextView>(R.id.thu_hours).text = formatHours(location.hours!!.thuOpen,
                location.hours!!.thuClose)
            findViewById<TextView>(R.id.fri_hours).text = formatHours(location.hours!!.friOpen,
                location.hours!!.friClose)
            findViewById<TextView>(R.id.sat_hours).text = formatHours(location.hours!!.satOpen,
                location.hours!!.satClose)
            findViewById<TextView>(R.id.sun_hours).text = formatHours(location.hours!!.sunOpen,
                location.hours!!.sunClose)
        }
        // setOnClickListener replaces any earlier listener, so calling setLocation again does not
        // stack handlers; each tap hides the layout that was tapped and shows the other one.
        findViewById<LinearLayout>(R.id.expanded_hours_layout).setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View?) {
                findViewById<LinearLayout>(R.id.collapsed_hours_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.expanded_hours_layout).visibility = View.GONE
            }
        })
        findViewById<LinearLayout>(R.id.collapsed_hours_layout).setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View?) {
                findViewById<LinearLayout>(R.id.collapsed_hours_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.expanded_hours_layout).visibility = View.VISIBLE
            }
        })
        findViewById<TextView>(R.id.phone).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                // ACTION_DIAL only fills in the number in a dialer and does not place the call.
                val dialIntent = Intent(Intent.ACTION_DIAL)
                dialIntent.data = Uri.parse("tel:" + location.telephone)
                // With no app able to handle the intent, resolveActivity returns null and the tap
                // does nothing, instead of startActivity throwing.
                if (dialIntent.resolveActivity(_context.packageManager) != null) {
                    _context.startActivity(dialIntent)
                }
            }
        })
        findViewById<ImageView>(R.id.directions_button).setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View?) {
                // The address is appended to the navigation URI as it is; setPackage limits the
                // intent to the maps app, so if that app is missing the resolveActivity check
                // below drops the tap.
                val gmmIntentUri = Uri.parse("google.navigation:q=" + location.address)
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                if (mapIntent.resolveActivity(_context.packageManager) != null) {
                    _context.startActivity(mapIntent)
                }
            }
        })
    }

    /**
     * A null or empty start means closed, and a start of exactly "00:00" means open 24 hours
     * whatever the end is. Otherwise both ends are converted, so "09:00" and "17:30" give "09:00
     * AM" and "05:30 PM" in open_hours. Any exception, such as an end time that does not parse, is
     * logged and replaced by call_for_hours.
     */
    private fun formatHours(startTime: String?, endTime: String?): String {
        return try {
            if (TextUtils.isEmpty(startTime)) {
                resources.getString(R.string.closed_today)
            } else if ("00:00" == startTime) {
                resources.getString(R.string.open_24_hours)
            } else {
                resources.getString(
                    R.string.open_hours, updateTime(startTime)
                    , updateTime(endTime)
                )
            }
        } catch (e: Exception) {
            LogHelper.error(e)
            resources.getString(R.string.call_for_hours)
        }
    }

    // Converts a 24-hour "HH:mm" time into 12-hour "hh:mm a" form
    @Throws(ParseException::class)
    private fun updateTime(time: String?): String {
        // Locale.US keeps the AM/PM markers in English; for example "13:05" parses and formats as
        // "01:05 PM".
        val _24HourDf = SimpleDateFormat("HH:mm", Locale.US)
        val _12HourDf = SimpleDateFormat("hh:mm a", Locale.US)
        return _12HourDf.format(_24HourDf.parse(time))
    }

    /**
     * The else branch is taken only for a value outside Calendar's day constants; its "" then
     * reads as closed in formatHours.
     */
    private fun getHourString(dayOfWeek: Int, forOpen: Boolean, fromHours: Hours): String? {
        return when (dayOfWeek) {
            Calendar.SUNDAY -> if (forOpen) fromHours.sunOpen else fromHours.sunClose
            Calendar.MONDAY -> if (forOpen) fromHours.monOpen else fromHours.monClose
            Calendar.TUESDAY -> if (forOpen) fromHours.tueOpen else fromHours.tueClose
            Calendar.WEDNESDAY -> if (forOpen) fromHours.wedOpen else fromHours.wedClose
            Calendar.THURSDAY -> if (forOpen) fromHours.thuOpen else fromHours.thuClose
            Calendar.FRIDAY -> if (forOpen) fromHours.friOpen else fromHours.friClose
            Calendar.SATURDAY -> if (forOpen) fromHours.satOpen else fromHours.satClose
            else -> ""
        }
    }

    private lateinit var _context: Context
}
