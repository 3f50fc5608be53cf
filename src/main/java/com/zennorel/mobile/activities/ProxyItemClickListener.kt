/*
 * Reads the IWPPerson stored under PATIENT at the clicked position, makes it the current person
 * through UserViewModel, then dismisses the popup. The people list must be in the same order as
 * the popup's rows.
 */
package com.zennorel.mobile.activities

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.ListPopupWindow
import com.zennorel.mobile.viewModels.UserViewModel
import epic.mychart.android.library.api.shared.IWPPerson

/** Switches to the person picked in the proxy picker and closes it. */
class ProxyItemClickListener(
    private val popup: ListPopupWindow,
    private val people: List<HashMap<String, Any>>,
    private val activity: MainActivity
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        UserViewModel.setCurrentPerson(people[position]["PATIENT"] as IWPPerson, activity)
        popup.dismiss()
    }
}
