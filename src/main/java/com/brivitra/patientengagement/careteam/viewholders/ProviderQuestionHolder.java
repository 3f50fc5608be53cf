/*
 * Shows one question-and-answer pair from a provider biography, with the pair's first string as
 * the question and the second as the answer.
 */
package com.brivitra.patientengagement.careteam.viewholders;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;

public class ProviderQuestionHolder extends RecyclerView.ViewHolder {

    private final TextView questionText;
    private final TextView answerText;

    public ProviderQuestionHolder(View itemView) {
        super(itemView);

        questionText = (TextView) itemView.findViewById(R.id.wp_careteam_providerbio_question_question);
        answerText = (TextView) itemView.findViewById(R.id.wp_careteam_providerbio_question_answer);
    }

    /**
     * Fields are set directly from the pair; a null field shows empty text.
     */
    public void bind(Pair<String, String> question) {
        questionText.setText(question.first);
        answerText.setText(question.second);
    }
}
