package com.brivitra.patientengagement.core.ui.tutorials;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment representing the Tutorial pager and dialog.
 */
public class PETutorialFragment extends DialogFragment {
    /**
     * Identifier for the {@link PETutorialUIModel} that is the source of truth for the tutorial.
     */
    private static final String TUTORIAL_MODEL_BUNDLE_ID = ".ui.tutorials.PETutorialFragment._tutorialModel";
    private static final String TUTORIAL_FORCED_BUNDLE_ID = ".ui.tutorials.PETutorialFragment._isForced";

    /* UI */
    /**
     * Tutorial next button, allows for the tutorial to move to the next step.
     */
    private ImageView _nextButton;
    /**
     * Tutorial back button, allows for the tutorial to move to the "previous" (technically n - 1) step.
     */
    private ImageView _backButton;
    /**
     * Tutorial finish button, is swapped in for the next button on the last step of the tutorial.
     */
    private Button _finishButton;
    /**
     * Tutorial more help button, moves the tutorial forward.
     */
    private TextView _tellMeMoreButton;
    /**
     * Tutorial picture, might not be shown on some steps.
     */
    private ImageView _displayIcon;
    /**
     * Tutorial text view, displays the text digest about the tutorial.
     */
    private TextView _tutorialTextView;

    /**
     * View in the activity that the current step highlights.
     */
    private View _highlightView;
    /**
     * The complete "grayout" of the view, shown when no view is highlighted.
     */
    private View _fullscreenGrayout;
    /**
     * The top guideline that represents information about where the "grayout" box starts.
     */
    private Guideline _topGuideline;
    /**
     * The bottom guideline that represents information about where the "grayout" box ends.
     */
    private Guideline _bottomGuideline;
    /**
     * The right guideline that represents information about where the "grayout" box ends.
     */
    private Guideline _rightGuideline;
    /**
     * The left guideline that represents information about where the "grayout" box starts.
     */
    private Guideline _leftGuideline;

    /**
     * Progress bar, used to show the user where they are currently in the tutorial.
     */
    private PETutorialProgressBar _progressBar;

    /**
     * Currently showing tutorial position.
     */
    private int _currentTutorialPosition;

    /* Highlight "box" (used for positioning the tutorial) offsets. */
    private int _highlightLeftOff;
    private int _highlightTopOff;
    private int _highlightRightOff;
    private int _highlightBottomOff;

    /**
     * Current step that's being shown.
     * @see #getDisplayIcon()
     * @see #getTutorialText()
     */
    private PETutorialStepUIModel _currentTutorialStep;

    private PETutorialUIModel _tutorialModel;

    private PETutorialUIModel _modelWithValidSteps;

    private boolean _isForced;

    /**
     * Creates a new instance of the Tutorial Fragment.
     * @param tutorialUIModel   The tutorial source to show.
     * @param isForced          Is the tutorial forced to show.
     * @return  The new instance of the Tutorial fragment.
     */
    @NonNull
    public static PETutorialFragment newInstance(@NonNull PETutorialUIModel tutorialUIModel, boolean isForced) {
        PETutorialFragment fragment = new PETutorialFragment();
        Bundle args = new Bundle();
        args.putParcelable(TUTORIAL_MODEL_BUNDLE_ID, tutorialUIModel);
        args.putBoolean(TUTORIAL_FORCED_BUNDLE_ID, isForced);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gets Rect representing a view's location relative to the whole page.
     *
     * @param view The view to get the rect of.
     * @return The view in the form of a rect.
     */
    private static Rect getViewRect(@NonNull View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        Rect offsetViewBounds = new Rect();
        view.getWindowVisibleDisplayFrame(offsetViewBounds);

        // Subtracts the top of the visible frame, such as the status bar, so the rect matches the
        // full-screen dialog's coordinates; for example a view at screen y 300 under a 72 px bar
        // gives top 228.
        loc[1] -= offsetViewBounds.top;

        return new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _tutorialModel = getArguments().getParcelable(TUTORIAL_MODEL_BUNDLE_ID);
            _isForced = getArguments().getBoolean(TUTORIAL_FORCED_BUNDLE_ID, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.wp_tutorial_fragment, container, false);
    }

    @Override
    public void onStop() {
        // Clears the controller's showing id only if it still names this tutorial, so the tutorial
        // can be started again after this dialog goes away.
        PETutorialController.stopShowingTutorialId(_tutorialModel.getId());
        super.onStop();
    }

    private void exitTutorialMode() {
        dismiss();
        // Reported as completed on both close and finish; the controller ignores it unless the
        // tutorial is marked showing.
        PETutorialController.exitTutorial(_tutorialModel, true);
    }

    /**
     * Gets the drawable resource for the display icon.
     * Note this relies on the code calling this automatically checking to see if the resource is defined.
     * @return The drawable resource for the icon.
     */
    private @DrawableRes
    int getDisplayIcon() {
        return _currentTutorialStep != null ? _currentTutorialStep.getDisplayIcon(getContext()) : 0;
    }

    /**
     * Gets the text for the tutorial to display.
     * @return The tutorial text.
     */
    private @Nullable
    CharSequence getTutorialText() {
        return _currentTutorialStep != null ? _currentTutorialStep.getTutorialText(getContext(), _tutorialModel.getPatientContext()) : null;
    }

    /**
     * Does the current tutorial step have a display icon that's defined
     * @return  Whether or not the display icon is defined
     */
    private boolean hasDisplayIcon() {
        // A zero resource id means the step has no icon.
        return _currentTutorialStep != null && getDisplayIcon() != 0;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        /* Util UI */
        _progressBar = (PETutorialProgressBar) v.findViewById(R.id.tutorial_progress);

        /* Tutorial UI*/
        _nextButton = (ImageView) v.findViewById(R.id.tutorialNextButton);
        _backButton = (ImageView) v.findViewById(R.id.tutorialBackButton);
        _finishButton = (Button) v.findViewById(R.id.tutorialFinishButton);
        _displayIcon = (ImageView) v.findViewById(R.id.tutorialDisplayIcon);
        _tutorialTextView = (TextView) v.findViewById(R.id.tutorialText);

        _leftGuideline = (Guideline) v.findViewById(R.id.tutorial_grayout_rectangle_left_guideline);
        _topGuideline = (Guideline) v.findViewById(R.id.tutorial_grayout_rectangle_top_guideline);
        _rightGuideline = (Guideline) v.findViewById(R.id.tutorial_grayout_rectangle_right_guideline);
        _bottomGuideline = (Guideline) v.findViewById(R.id.tutorial_grayout_rectangle_bottom_guideline);
        _fullscreenGrayout = v.findViewById(R.id.tutorial_grayout_fullscreen);

        _tellMeMoreButton = (TextView) v.findViewById(R.id.tutorialMoreHelpButton);

        ImageView closeButton = (ImageView) v.findViewById(R.id.tutorialCloseButton);

        View.OnClickListener onTellMeMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClick();
            }
        };
        // Next and tell me more share one listener, so tell me more advances by one step.
        _nextButton.setOnClickListener(onTellMeMoreClickListener);
        _tellMeMoreButton.setOnClickListener(onTellMeMoreClickListener);

        View.OnClickListener onBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        };
        _backButton.setOnClickListener(onBackClickListener);

        View.OnClickListener onExitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExitClick();
            }
        };
        closeButton.setOnClickListener(onExitClickListener);
        _finishButton.setOnClickListener(onExitClickListener);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _tutorialTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            _backButton.setColorFilter(tintColor);
            _nextButton.setColorFilter(tintColor);
            _finishButton.setBackgroundColor(tintColor);
        }

        final GestureDetector gestureDetector = new GestureDetector(getContext(), new TutorialFragmentGestureListener());
        // The root view consumes gestures so horizontal flings step through the tutorial.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }


    private void onBackClick() {
        if (_currentTutorialPosition == 0) {
            return;
        }
        // Leaving the last step brings back the next button in place of finish.
        if (_currentTutorialPosition == _modelWithValidSteps.getTutorialSteps().size() - 1) {
            _nextButton.setVisibility(View.VISIBLE);
            _finishButton.setVisibility(View.INVISIBLE);
        }
        _currentTutorialPosition--;
        displayTutorialStep();
    }

    private void onExitClick() {
        exitTutorialMode();
    }

    private void onNextClick() {
        _currentTutorialPosition++;
        // Tell me more is only offered on the first step of a non-forced tutorial and is hidden
        // once the user advances.
        _tellMeMoreButton.setVisibility(View.GONE);

        // The progress bar stays hidden on the first screen of a non-forced tutorial and appears
        // once the user moves on.
        if (_modelWithValidSteps.getTutorialSteps().size() > 1) {
            _progressBar.setVisibility(View.VISIBLE);
        }

        if (_currentTutorialPosition == _modelWithValidSteps.getTutorialSteps().size() - 1) {
            _nextButton.setVisibility(View.INVISIBLE);
            _finishButton.setVisibility(View.VISIBLE);
        } else {
            _nextButton.setVisibility(View.VISIBLE);
            _finishButton.setVisibility(View.INVISIBLE);
        }
        displayTutorialStep();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getView() != null) {
            getView().setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear));
        }
        Dialog d = getDialog();
        if (d != null && d.getWindow() != null) {
            // Below Lollipop the default window background and dim are kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                d.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // No dim, since the layout draws its own gray out around the highlighted view.
                d.getWindow().getAttributes().dimAmount = 0.0f;
            }
            d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        setCancelable(true);
        // Marks this tutorial as shown before the steps are laid out, so the controller can
        // dismiss it and will not start it again.
        PETutorialController.startShowingTutorialId(_tutorialModel.getId());
        // Steps are filtered here rather than in the controller, so they reflect the activity's
        // views at the moment the dialog starts.
        loadTutorialSteps();
        if (_modelWithValidSteps.getTutorialSteps().size() == 0) {
            dismiss();
            return;
        }
        onTutorialLaidOut();
    }

    private void onTutorialLaidOut() {
        _currentTutorialPosition = 0;
        _progressBar.setSize(_modelWithValidSteps.getTutorialSteps().size());

        bind();

        boolean isLastStep = _currentTutorialPosition == _modelWithValidSteps.getTutorialSteps().size() - 1;
        // A non-forced tutorial shows finish from the first step, so an automatic tutorial can be
        // closed in one tap; further steps are reached through tell me more.
        if (isLastStep || !_isForced) {
            _nextButton.setVisibility(View.INVISIBLE);
            _finishButton.setVisibility(View.VISIBLE);
        } else {
            _nextButton.setVisibility(View.VISIBLE);
            _finishButton.setVisibility(View.INVISIBLE);
        }

        if (_modelWithValidSteps.getTutorialSteps().size() > 1 && !_isForced) {
            _tellMeMoreButton.setVisibility(View.VISIBLE);
            _progressBar.setVisibility(View.INVISIBLE);
        }
        // A single step needs no progress bar. The controller only shows a tutorial with at least
        // one valid step, but steps are filtered again here and could end up empty.
        if (_modelWithValidSteps.getTutorialSteps().size() == 1) {
            _progressBar.setVisibility(View.INVISIBLE);
        }
        displayTutorialStep();
    }

    private void bind() {
        _tutorialTextView.setText(getTutorialText());
        if (hasDisplayIcon()) {
            _displayIcon.setVisibility(View.VISIBLE);
            _displayIcon.setImageResource(getDisplayIcon());
        } else {
            _displayIcon.setVisibility(View.GONE);
        }
    }

    private void calculateHighlightOffsets() {
        if (_highlightView != null) {
            Rect highlightRect = getViewRect(_highlightView);
            _highlightLeftOff = highlightRect.left;
            _highlightRightOff = highlightRect.right;
            _highlightTopOff = highlightRect.top;
            _highlightBottomOff = highlightRect.bottom;
        }
    }

    private void clearHighlights() {
        _highlightView = null;
        _fullscreenGrayout.setVisibility(View.GONE);
    }

    private void displayTutorialStep() {
        // Resets to the full gray out; setViewToBeHiglighted then sets the view again for the new
        // step.
        clearHighlights();
        _progressBar.setSelection(_currentTutorialPosition);

        //if tutorial is at the beginning, can't go back another step
        if (_currentTutorialPosition == 0) {
            _backButton.setVisibility(View.INVISIBLE);
        } else {
            //if we're in the middle of a tutorial, we can technically always back up a step
            _backButton.setVisibility(View.VISIBLE);
        }

        //load in the next step of the tutorial
        loadAndLayoutNextTutorialStep();
        //connect this view to the highlight system
        highlightView();

        /* Notify the accessibility system about the tutorial text */
        _tutorialTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private void highlightView() {
        if (_highlightView == null) {
            _fullscreenGrayout.setVisibility(View.VISIBLE);
            _leftGuideline.setGuidelineBegin(0);
            // The fullscreen view's size is zero until it has been laid out, so the first draw may
            // place these guidelines at zero.
            _rightGuideline.setGuidelineBegin(_fullscreenGrayout.getWidth());
            _topGuideline.setGuidelineBegin(0);
            _bottomGuideline.setGuidelineBegin(_fullscreenGrayout.getHeight());
        } else {
            _fullscreenGrayout.setVisibility(View.GONE);
            /* Say we have a highlight view on screen
             * Check to make sure each highlight view offset is defined.
             * If the highlight offset is defined, move gray out corner.
             */
            if (_highlightLeftOff >= 0) {
                _leftGuideline.setGuidelineBegin(_highlightLeftOff);
            }
            if (_highlightRightOff >= 0) {
                _rightGuideline.setGuidelineBegin(_highlightRightOff);
            }
            if (_highlightTopOff >= 0) {
                _topGuideline.setGuidelineBegin(_highlightTopOff);
            }
            if (_highlightBottomOff >= 0) {
                _bottomGuideline.setGuidelineBegin(_highlightBottomOff);
            }
        }
    }

    /**
     * Set up the next step to be shown.
     */
    private void loadAndLayoutNextTutorialStep() {
        _currentTutorialStep = _modelWithValidSteps.getTutorialSteps().get(_currentTutorialPosition);
        bind();
        if (hasDisplayIcon()) {
            _displayIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear));
        }
        setViewToBeHiglighted();
    }

    /**
     * Load in the valid steps based on their visibility and if there is instructions on the step.
     */
    private void loadTutorialSteps() {
        List<PETutorialStepUIModel> validSteps = new ArrayList<>();
        // Steps whose view id cannot be resolved throw NotFoundException; they are logged and left
        // out instead of failing the whole tutorial.
        for (int i = 0, size = _tutorialModel.getTutorialSteps().size(); i < size; i++) {
            try {
                PETutorialStepUIModel currentStep = _tutorialModel.getTutorialSteps().get(i);
                if (PETutorialController.isValidStep(currentStep, (AppCompatActivity) getActivity(), _tutorialModel.getPatientContext())) {
                    validSteps.add(currentStep);
                }
            } catch (Resources.NotFoundException ex) {
                Log.e("generateTutorialUISteps", "Invalid id provided");
            }
            //no else, we don't care about invalid steps
        }
        // Later navigation indexes this filtered list, not the original model, so positions refer
        // to valid steps only.
        _modelWithValidSteps = new PETutorialUIModel(validSteps);
    }

    /**
     * Set/Get the view to highlight for the tutorial.
     * Note: should be set before the tutorial "displays itself" so we can properly
     * position the gray out on intro to the step.
     */
    private void setViewToBeHiglighted() {
        @IdRes int viewId = _currentTutorialStep.getViewId(getContext());
        if (getActivity() != null) {
            // findViewById can return null when the view is absent, which gives the full-screen
            // gray out for this step.
            _highlightView = getActivity().findViewById(viewId);
        } else {
            _highlightView = null;
        }
        calculateHighlightOffsets();
    }

    private class TutorialFragmentGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override public boolean onDown(MotionEvent e) {
            // Returning true on down is needed for the detector to receive the rest of the gesture
            // and report flings.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only mostly horizontal flings of at least 750 dp per second count as a swipe.
            if (Math.abs(velocityX) < Math.abs(velocityY) || (Math.abs(velocityX) < UiUtil.convertDPtoPX(getContext(), 750f))) {
                return false;
            } else if (velocityX < 0) {
                if (_currentTutorialPosition < (_modelWithValidSteps.getTutorialSteps().size() - 1)) {
                    // A left swipe only advances when next is visible, so on the non-forced first
                    // screen, where finish is shown instead, swiping does not skip tell me more.
                    if (_nextButton.getVisibility() == View.VISIBLE) {
                        onNextClick();
                    }
                    return true;
                }
            } else if (velocityX > 0) {
                // A right swipe always goes back; onBackClick ignores it on the first step.
                onBackClick();
                return true;
            }
            return false;
        }
    }
}
