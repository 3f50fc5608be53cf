/*
 * Hosts the MyChart Now banner fragment and serves as the component host its features call back
 * into. Each onStart checks access, then reuses the cached fragment or fetches one, hiding the
 * loading text and attaching it to the mychart_now container if not yet attached. Launched
 * components replace the banner on the back stack, and closing pops the stack or, when it is
 * empty, finishes the activity.
 */
package com.zennorel.mobile.activities

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.zennorel.mobile.R
import epic.mychart.android.library.api.general.WPAccessResult
import epic.mychart.android.library.api.mychartnow.WPAPIMyChartNow

/**
 * An Activity that loads a fragment with limited MyChart functionality, in the context of the Now banner.
 */
class MyChartNowActivity : UCHActivity(), IComponentHost {
    /**
     * Kept across onStart calls so returning to the activity reuses the same fragment rather than
     * fetching a new one.
     */
    private var mMyChartNowFragment : Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the content view.
        setContentView(R.layout.mychart_now)
    }

    override fun onStart() {
        super.onStart()

        val loadingTextView : TextView = findViewById(R.id.mychart_now_loading)

        // Check if MyChart Now is enabled.
        val accessResult : WPAccessResult = WPAPIMyChartNow.accessResultForMyChartNow()
        // On any result but allowed, the loading view stays visible showing the reason, and no
        // fragment is requested.
        if (accessResult != WPAccessResult.ACCESS_ALLOWED) {
            loadingTextView.setText(R.string.mychart_now_not_enabled)
            return
        }

        val nowFragment : Fragment? = mMyChartNowFragment
        if (nowFragment != null) {
            loadingTextView.visibility = View.GONE
            // Check if the fragment has already been added
            if (!nowFragment.isAdded) {
                // onStart runs again when the activity comes back from the background while the
                // fragment is still attached, so adding it twice is skipped.
                supportFragmentManager.beginTransaction().add(R.id.mychart_now, nowFragment).commit()
            }
        } else {
            // Get the MyChart Now banner.
            val myChartNowFragment = WPAPIMyChartNow.getMyChartNowFragment()
            // Stored before the null check, so a missing banner is cached as null and the next
            // onStart asks again.
            mMyChartNowFragment = myChartNowFragment
            if (myChartNowFragment == null) {
                loadingTextView.setText(R.string.mychart_now_no_data)
                return
            }

            loadingTextView.visibility = View.GONE
            // Check if the fragment has already been added
            if (!myChartNowFragment.isAdded) {
                supportFragmentManager.beginTransaction().add(R.id.mychart_now, myChartNowFragment).commit()
            }
        }
    }

    // The banner's features open their components' screens in its place; back returns to it.
    override fun launchComponentFragment(fragment: Fragment, navigationType: NavigationType) {
        supportFragmentManager.beginTransaction().replace(R.id.mychart_now, fragment).addToBackStack(null).commit()
    }

    override fun launchComponentFragment(fragment: Fragment, navigationType: NavigationType, sharedElements: Array<Pair<View, String>>?) {
        launchComponentFragment(fragment, navigationType)
    }

    override fun closeComponentFragment(animationStyle: Int) {
        // popBackStackImmediate returns false when the back stack is empty, meaning the banner
        // itself is showing, so closing it ends the activity.
        if (!supportFragmentManager.popBackStackImmediate()) {
            finish()
        }
    }

    override fun setComponentTitle(title: String?) {
        setTitle(title)
    }

    override fun handleWebServiceTaskFailed(e: WebServiceFailedException?): Boolean = false

    override fun handleWebServiceTaskFailedAndClose(e: WebServiceFailedException?): Boolean {
        // Handled like a normal close: pops back to the banner, or finishes when nothing is
        // stacked.
        closeComponentFragment(0)
        return true
    }

    override fun setAllowPopUpInterruptions(allow: Boolean) { }
}
