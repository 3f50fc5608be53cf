/*
 * A SimpleAdapter that binds each row as usual, then sets the row's text to bold or normal. The
 * people list must line up index by index with the adapter's data. Each entry must hold an
 * IWPPerson under PATIENT.
 */
package com.zennorel.mobile.activities

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.SimpleAdapter
import android.widget.TextView
import com.zennorel.mobile.R
import epic.mychart.android.library.api.shared.IWPPerson

/** The proxy picker's rows: each person's name, the current person's in bold. */
class ProxyAdapter(
    private val people: List<HashMap<String, Any>>,
    context: Context,
    data: List<Map<String, *>>,
    resource: Int,
    from: Array<String>,
    to: IntArray,
    private val activity: MainActivity
) : SimpleAdapter(context, data, resource, from, to) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val person = people[position]["PATIENT"] as IWPPerson
        val current = person.accountId == activity.userViewModel.currentEpicPerson?.accountId
        // NORMAL is set explicitly because rows are recycled; without it, a reused bold row would
        // stay bold for another person.
        view.findViewById<TextView>(R.id.proxy_text).setTypeface(null, if (current) Typeface.BOLD else Typeface.NORMAL)
        return view
    }
}
