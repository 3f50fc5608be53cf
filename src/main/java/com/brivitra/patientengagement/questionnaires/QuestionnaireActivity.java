/*
 * Hosts a MyChartWebViewFragment for a questionnaire in the window's content area, with a
 * questionnaire-specific web view manager and a finish-later button. The title and web arguments
 * come from the extras of the launching intent.
 */
package com.brivitra.patientengagement.questionnaires;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

/**
 * A questionnaire assigned to the patient, on its portal page. It closes with RESULT_OK, so the
 * screen that opened it reloads what the answers changed.
 */
public class QuestionnaireActivity extends AppCompatActivity {
    static final String EXTRA_WEB_ARGS = "com.brivitra.patientengagement.questionnaires.QuestionnaireActivity.EXTRA_WEB_ARGS";
    static final String EXTRA_TITLE = "com.brivitra.patientengagement.questionnaires.QuestionnaireActivity.EXTRA_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        // Set before anything else, so every way this activity closes returns RESULT_OK.
        setResult(RESULT_OK);
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            MyChartWebArgs args = getIntent().getParcelableExtra(EXTRA_WEB_ARGS);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MyChartWebViewFragment.newInstance(args, new QuestionnairesAnswerWebViewFragmentManager(), title, MyChartWebViewFragment.ButtonStyle.FINISH_LATER))
                    .commit();
        }
    }
}
