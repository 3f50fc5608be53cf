/*
 * Hosts the portal page fragment for one result in the activity's content root, using the args and
 * title that the detail intent packed as extras.
 */
package com.brivitra.patientengagement.testresults.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

/**
 * Shows one test result's page from the portal, titled with the result's name.
 */
public class TestResultDetailActivity extends AppCompatActivity {
    public static final String EXTRA_WEB_ARGS = "com.brivitra.patientengagement.testresults.ui.TestResultDetailActivity.EXTRA_WEB_ARGS";
    public static final String EXTRA_TITLE = "com.brivitra.patientengagement.testresults.ui.TestResultDetailActivity.EXTRA_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is reapplied on every creation, because it comes from the intent rather than
        // from saved state.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, and adding another would stack a second page on top.
        if (savedInstanceState == null) {
            MyChartWebArgs args = getIntent().getParcelableExtra(EXTRA_WEB_ARGS);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MyChartWebViewFragment.newInstance(args, null, title, MyChartWebViewFragment.ButtonStyle.NONE))
                    .commit();
        }
    }
}
