/*
 * Detail row for a single questionnaire that extends the shared detail item view and forwards taps
 * to a QuestionnaireDetailViewModel when one is set.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailViewModel;

public class QuestionnaireDetailView extends FutureDetailItemView
{
    private QuestionnaireDetailViewModel viewModel;
    public QuestionnaireDetailView(Context context)
    {
        super(context);
    }

    @Override
    protected void onItemClicked()
    {
        // The base click handling runs first, then the questionnaire model, if one was stored.
        super.onItemClicked();
        if (viewModel != null)
        {
            viewModel.onClicked();
        }
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel)
    {
        // Every model reaches the base class, but only a questionnaire model is kept for clicks.
        super.setViewModel(viewModel);
        if (viewModel instanceof QuestionnaireDetailViewModel)
        {
            this.viewModel = (QuestionnaireDetailViewModel)viewModel;
        }
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
