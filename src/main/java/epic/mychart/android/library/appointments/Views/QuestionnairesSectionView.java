/*
 * Vertical section that rebuilds its children from a bound list of questionnaire view models. It
 * creates one QuestionnaireDetailView per entry, with a thin separator between neighbours.
 * setViewModel accepts only a QuestionnairesSectionViewModel, and each change of the list clears
 * the section and adds all rows again.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentsObserver;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnairesSectionViewModel;

import java.util.ArrayList;

public class QuestionnairesSectionView extends LinearLayout implements SectionView
{
    public QuestionnairesSectionView(Context context)
    {
        super(context);
        initView();
    }

    private void initView()
    {
        // Rows and separators stack from top to bottom.
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void setViewModel(UpcomingAppointmentsObserver upcomingAppointmentsObserver)
    {
        if (!(upcomingAppointmentsObserver instanceof QuestionnairesSectionViewModel))
        {
            // Other observer types and null leave the current rows and bindings untouched.
            return;
        }

        QuestionnairesSectionViewModel sectionViewModel = (QuestionnairesSectionViewModel)upcomingAppointmentsObserver;
        // The list binding uses this view as the observer, the key cleared here first.
        PEBindingManager.removeBindingsFromObserver(this);
        sectionViewModel.questionnaires.bindAndFire(this, new IPEChangeEventListener<QuestionnairesSectionView, ArrayList<QuestionnaireDetailViewModel>>()
        {
            @Override
            public void onChange(QuestionnairesSectionView view, ArrayList<QuestionnaireDetailViewModel> oldValue, ArrayList<QuestionnaireDetailViewModel> newValue)
            {
                // Clearing first makes each change a full rebuild, so a shorter list leaves no
                // stale rows; a null or empty list leaves the section empty.
                removeAllViews();
                if (newValue != null && newValue.size() != 0)
                {
                    // i counts rows added so far; for example, three questionnaires yield row,
                    // separator, row, separator, row, five children in all.
                    int i = 0;
                    for (QuestionnaireDetailViewModel questionnaireDetailViewModel : newValue)
                    {
                        // Inflate a separator subview to go before every item after the first one.
                        if (i != 0)
                        {
                            View separator = View.inflate(view.getContext(), R.layout.wp_thin_separator, null);
                            // The separator spans the full width; its height is the separator
                            // dimension resource rounded to whole pixels.
                            view.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(view.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                        }
                        // Each row is created in code with only a context, then given its model
                        // before it is added.
                        QuestionnaireDetailView questionnaireView = new QuestionnaireDetailView(QuestionnairesSectionView.this.getContext());

                        questionnaireView.setViewModel(questionnaireDetailViewModel);
                        view.addView(questionnaireView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        i++;
                    }
                }
            }
        });
    }

    public QuestionnairesSectionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public QuestionnairesSectionView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }
}
