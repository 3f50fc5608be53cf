package com.brivitra.patientengagement.core.ui.tutorials;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/**
 * Controller for the Tutorials package, handles all communication between PETutorial(Fragment/View) and native.
 * Controls automatically showing the current tutorial.
 */
public class PETutorialController {
    /**
     * Singleton of the PETutorialController used to manage the current tutorial state.
     */
    private static PETutorialController _instance;

    /**
     * The tutorial that is currently registered.
     */
    @Nullable
    private TutorialData _registeredTutorial;
    /**
     * The tutorial id of the tutorial that is currently "shown".
     */
    @Nullable
    private String _showingTutorialId;
    /**
     * Native hook into whether or not we need to show the tutorial.
     */
    @NonNull
    private IPETutorialHost _tutorialHost;

    private PETutorialController(@NonNull IPETutorialHost host) {
        _tutorialHost = host;
    }

    /**
     * The initializer for the host
     * Creates the singleton of the Tutorial Controller, or clears it when the host is null.
     * @param host  The host that connects tutorial system and native.
     */
    public static void init(@Nullable IPETutorialHost host) {
        // A null host drops the singleton, so every static entry point below becomes a no-op until
        // init is called again with a host.
        if (host == null) {
            _instance = null;
            return;
        }
        // Each call replaces the controller, which discards any registered tutorial and showing id
        // held by the previous one.
        _instance = new PETutorialController(host);
    }

    @Nullable
    private static PETutorialController getInstance() {
        return _instance;
    }

    /**
     * Turns a Json raw res into a {@link PETutorialUIModel}.
     * @param context           The parent context.
     * @param id                The resource id.
     * @param patientContext    The based patient context to base the Tutorial returned around.
     * @return The {@link PETutorialUIModel}.  Will return null if the {@link Context} is null.
     */
    @Nullable
    public static PETutorialUIModel loadTutorialFromJsonRes(@Nullable final Context context, @RawRes final int id, @NonNull PatientContext patientContext) {
        return loadTutorialFromJsonRes(context, id, patientContext, null);
    }

    /**
     * Turns a Json raw res into a {@link PETutorialUIModel}.
     * @param context           The parent context.
     * @param id                The resource id.
     * @param patientContext    The based patient context to base the Tutorial returned around.
     * @param replacementMap    A map of key/value pairs that will be used to replace text in the Tutorial.
     * @return The {@link PETutorialUIModel}.  Will return null if the {@link Context} is null.
     */
    @Nullable
    public static PETutorialUIModel loadTutorialFromJsonRes(@Nullable final Context context,@RawRes final int id, @NonNull PatientContext patientContext, @Nullable HashMap<String, CharSequence> replacementMap) {
        if (context == null) {
            return null;
        }
        // The raw resource stream is handed to the parser; a bad id surfaces here as a resource
        // lookup failure rather than a null return.
        return loadTutorialFromJsonStream(context, context.getResources().openRawResource(id), patientContext, replacementMap);
    }

    /**
     * Turns a Json input stream into a {@link PETutorialUIModel}.
     * @param context           The parent context.
     * @param inStream          The input stream.
     * @param patientContext    The based patient context to base the Tutorial returned around.
     * @param replacementMap    A map of key/value pairs that will be used to replace text in the Tutorial.
     * @return The {@link PETutorialUIModel}, or null if nothing could be parsed.
     */
    private static PETutorialUIModel loadTutorialFromJsonStream(@Nullable final Context context, @NonNull final InputStream inStream, @NonNull PatientContext patientContext, @Nullable HashMap<String, CharSequence> replacementMap) {
        Reader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8));
        // Gson returns null for an empty stream, which is why the result is checked before use.
        PETutorialUIModel tutorialUIModel = GsonUtil.getGson().fromJson(reader, PETutorialUIModel.class);
        if (tutorialUIModel != null) {
            tutorialUIModel.setPatientContext(patientContext);
            List<PETutorialStepUIModel> steps = tutorialUIModel.getTutorialSteps();
            //noinspection Convert2streamapi
            if (replacementMap != null) {
                // The same map instance is set on every step, so later changes to it are seen by
                // all steps.
                for (PETutorialStepUIModel step : steps) {
                    step.setReplacementMap(replacementMap);
                }
            }
        }
        return tutorialUIModel;
    }

    /**
     * Shows the tutorial that is registered with the Controller.
     */
    public static void showCurrentTutorial() {
        if (getInstance() == null) {
            return;
        }
        startTutorial();
    }

    /**
     * Registers a tutorial with the Controller, the register also order the tutorial
     * to show itself if conditions are correct.
     * @param tutorialModel     The tutorial to show.
     * @param source            The calling fragment.
     */
    public static void registerTutorial(@Nullable PETutorialUIModel tutorialModel, @NonNull Fragment source) {
        PETutorialController instance = getInstance();
        if (instance == null) {
            return;
        }
        // Only the on-screen tutorial is exited here, and with didComplete false, so replacing it
        // never records a completion with the host.
        if (instance.isTutorialLaunched()) {
            TutorialData _registeredTutorial = instance._registeredTutorial;
            exitTutorial(_registeredTutorial != null ? _registeredTutorial.getModel() : null, false);
        }
        // The new registration overwrites the old one even when the model is null; startTutorial
        // then returns early for a null model, but availability still reports true.
        instance._registeredTutorial = new TutorialData(tutorialModel, source);
        // Not forced, so this only shows when the host allows automatic tutorials and the id is
        // not already completed.
        instance.startTutorial(instance._registeredTutorial, false);
        refreshTutorialAvailability();
    }

    /**
     * Removes the registered tutorial from the Controller, this allows for cleaning up the {@link TutorialData} object (and its owner).
     * @param tutorial  The tutorial to remove.  Used to ensure we're removing the correct tutorial.
     */
    public static void unregisterTutorial(@Nullable final PETutorialUIModel tutorial) {
        PETutorialController instance = getInstance();
        if (instance == null) {
            return;
        }
        if (tutorial == null || instance._registeredTutorial == null) {
            return;
        }
        // Only the matching id is removed, so a late unregister from an old screen cannot drop a
        // newer registration. A registered null model never matches.
        PETutorialUIModel registeredModel = instance._registeredTutorial.getModel();
        if (registeredModel != null && tutorial.getId().equals(registeredModel.getId())) {
            exitTutorial(instance._registeredTutorial.getModel(), false);
            instance._registeredTutorial = null;
        }
        // Called even when the ids differ, so the host is told the current state either way.
        refreshTutorialAvailability();
    }

    /**
     * Is this a valid tutorial step.
     * The step is valid when it has text and either its view is visible with a non-empty
     * size or the step does not need its view highlighted.
     * @param step  The step to check.
     * @param activity  The activity that has the view.
     * @param patientContext    The patient context that may come with the step.
     * @return Whether or not the step should be used.
     */
    static boolean isValidStep(@Nullable PETutorialStepUIModel step, @NonNull AppCompatActivity activity, @NonNull PatientContext patientContext) {
        if (step == null) {
            return false;
        }

        // getDrawingRect gives local bounds, so a visible view of zero width or height yields an
        // empty rect and is treated as not highlightable.
        View viewToHighlight = activity.findViewById(step.getViewId(activity));
        Rect _highlightViewRect = new Rect();
        if (viewToHighlight != null && viewToHighlight.getVisibility() == View.VISIBLE) {
           viewToHighlight.getDrawingRect(_highlightViewRect);
        }
        // With a non-empty rect the step is usable; with an empty rect (missing, hidden or
        // zero-sized view) it is usable only if it does not ask for a highlight.
        boolean canBeHighlighted = (_highlightViewRect.width() > 0 && _highlightViewRect.height() > 0) ? viewToHighlight != null : !step.shouldHighlightView(activity);


        // A step is kept only when its text has non-whitespace content and the highlight rule
        // above passes.
        return !(StringUtils.isNullOrWhiteSpace(step.getTutorialText(activity, patientContext)) || !canBeHighlighted);
    }

    /**
     * Refresh the state of the Tutorial on whether or not the tutorial is available (has a registered tutorial) do so.
     */
    public static void refreshTutorialAvailability() {
        PETutorialController instance = getInstance();
        if (instance == null) {
            return;
        }
        // Availability tracks registration, not whether a tutorial is currently on screen.
        instance._tutorialHost.tutorialIsAvailable(instance._registeredTutorial != null);
    }

    /**
     * Marks the {@link PETutorialFragment} as actually being shown.
     * @param id    The tutorial id.
     */
    static void startShowingTutorialId(@Nullable String id) {
        PETutorialController instance = getInstance();
        if (instance == null || id == null) {
            return;
        }
        instance._showingTutorialId = id;
    }

    /**
     * Marks the {@link PETutorialFragment} as "no longer shown".
     * @param id    The tutorial id.
     */
    static void stopShowingTutorialId(@Nullable String id) {
        PETutorialController instance = getInstance();
        if (instance == null || id == null) {
            return;
        }
        // Only clears the id it was given, so a fragment stopping after a newer tutorial started
        // does not wipe the newer id.
        if (instance._showingTutorialId != null && instance._showingTutorialId.equals(id)) {
            instance._showingTutorialId = null;
        }
    }

    /**
     * Remove/Dismiss the showing tutorial.
     */
    public static void stopShowingCurrentTutorial() {
        PETutorialController instance = getInstance();
        if (instance == null) {
            return;
        }
        if (instance._registeredTutorial != null && instance.isTutorialLaunched()) {
            Fragment source = instance._registeredTutorial.getSource();
            if (source == null) {
                return;
            }
            FragmentManager manager = source.getFragmentManager();
            if (manager != null) {
                // The fragment is found by the tag it was shown with, which is the tutorial id
                // stored in _showingTutorialId.
                Fragment currentFragment = manager.findFragmentByTag(instance._showingTutorialId);
                if (currentFragment instanceof PETutorialFragment) {
                    ((PETutorialFragment) currentFragment).dismiss();
                    // Clearing here as well as in the fragment's onStop keeps isTutorialLaunched
                    // false right away, before the fragment stops.
                    instance._showingTutorialId = null;
                }
            }
        }
    }

    /**
     * Handles exiting a tutorial.
     * When a launched tutorial was exited by completing it, the host marks it as completed.
     * @param tutorialModel      The tutorial that is exited. Usually it's the registered tutorial.
     * @param didComplete   Did we exit the tutorial by completing?
     */
    static void exitTutorial(@Nullable PETutorialUIModel tutorialModel, boolean didComplete) {
        PETutorialController instance = getInstance();
        // The host is told of completion only when a tutorial is on screen and it was completed;
        // all other exits do nothing with the host.
        if (instance == null || tutorialModel == null || !instance.isTutorialLaunched() || !didComplete) {
            return;
        }
        instance._tutorialHost.didCompleteTutorial(tutorialModel.getId());
    }

    /**
     * Starts the the tutorial.
     * If the source of the registered tutorial is gone
     * we automatically unregister the data.
     */
    private static void startTutorial() {
        PETutorialController instance = getInstance();
        if (instance == null || instance._registeredTutorial == null) {
            return;
        }
        // The source is held weakly, so a collected fragment means its screen is gone and the
        // registration is dropped instead of shown.
        if (instance._registeredTutorial.getSource() == null) {
            unregisterTutorial(instance._registeredTutorial.getModel());
        } else {
            // Forced, so an explicit show skips the completed and automatic checks.
            instance.startTutorial(instance._registeredTutorial, true);
        }
    }

    /**
     * A wrapper but should be global across all tutorials. This allows the native
     * code to handle which tutorials need/don't need replacements instead of the TUI.
     * @return A map of the replacements in text to values.
     */
    @Nullable
    static HashMap<String, CharSequence> getGlobalReplacementMap() {
        PETutorialController instance = getInstance();
        if (instance == null || instance._tutorialHost == null) {
            return null;
        }
        return instance._tutorialHost.getGlobalReplacementMap();
    }

    /**
     * Wrapper method, do we have a tutorial that's on screen/currently shown.
     * @return Whether or not we have something on screen.
     */
    private boolean isTutorialLaunched() {
        // Whitespace-only ids count as not launched, the same as null.
        return !StringUtils.isNullOrWhiteSpace(_showingTutorialId);
    }

    /**
     * Wrapper method, should tutorials be automatically opened.
     * @return  Whether or not the native code allows for tutorials to be opened.
     */
    private boolean showTutorialsAutomatically() {
        return _tutorialHost.getShowTutorialsAutomatically();
    }

    /**
     * Do we have any tutorial data that we can use?
     * Checks through all of the tutorial data in UI model.
     * @param tutorialModel The model, used to get the steps and determine if we have tutorial text
     * @return Does the current tutorial have at least one usable step.
     */
    private boolean hasTutorialToDisplay(@Nullable PETutorialUIModel tutorialModel, @Nullable View view) {
        if (tutorialModel != null) {
            List<PETutorialStepUIModel> steps = tutorialModel.getTutorialSteps();
            // Steps can only be checked when the source view is a ViewGroup attached to an
            // AppCompatActivity; otherwise nothing is displayable.
            if (view instanceof ViewGroup && view.getContext() instanceof AppCompatActivity) {
                for (int i = 0; i < steps.size(); i++) {
                    if (isValidStep(steps.get(i), (AppCompatActivity) view.getContext(), tutorialModel.getPatientContext())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Start the actual tutorial.
     * We open the dialog (so that we can layout the tutorial)
     * @param tutorialData  The model to use.
     */
    private void startTutorial(@Nullable final TutorialData tutorialData, final boolean isForced) {
        if (tutorialData == null) {
            return;
        }
        PETutorialUIModel tutorialModel = tutorialData.getModel();
        // Returning when the id is already showing stops the same tutorial from being stacked
        // twice.
        if (tutorialModel == null
            || StringUtils.isEqual(_showingTutorialId, tutorialModel.getId())
        ) {
            return;
        }
        if (!isForced && !doesTutorialOpenByDefault(tutorialModel)) {
            return;
        }

        // Posting to the main looper defers the fragment transaction until after the current pass,
        // so the source fragment's views exist and are laid out when steps are checked.
        new Handler(Looper.getMainLooper())
            .post(new Runnable() {
                @Override public void run() {
                    continueStartingTutorial(tutorialData, isForced);
                }
            });
    }

    private void continueStartingTutorial(@NonNull final TutorialData tutorialData, final boolean isForced) {
        PETutorialUIModel tutorialModel = tutorialData.getModel();
        Fragment source = tutorialData.getSource();
        // The source may have been collected or detached between posting and running.
        if (tutorialModel == null || source == null) {
            return;
        }
        FragmentManager manager = source.getFragmentManager();
        if (manager == null) {
            return;
        }
        View sourceView = source.getView();
        if (hasTutorialToDisplay(tutorialModel, sourceView)) {
            // The id is set before show so a second start arriving first sees it as already
            // showing; the fragment sets it again in onStart.
            _showingTutorialId = tutorialModel.getId();
            PETutorialFragment tutorialFragment = PETutorialFragment.newInstance(tutorialModel, isForced);
            FragmentTransaction transaction = manager.beginTransaction();
            // Adding to the back stack lets the back button close the tutorial.
            transaction.addToBackStack(null);
            // The tutorial id is the fragment tag, which stopShowingCurrentTutorial uses to find
            // this dialog.
            tutorialFragment.show(transaction, tutorialModel.getId());
        }
    }

    private boolean doesTutorialOpenByDefault(@NonNull PETutorialUIModel tutorialModel) {
        return !_tutorialHost.isTutorialCompleted(tutorialModel.getId())
            && showTutorialsAutomatically();
    }

    /**
     * A tuple like class for the tutorial data.
     */
    private static class TutorialData {
        /**
         * The tutorial to show.
         */
        private final PETutorialUIModel _model;
        /**
         * The source that is calling this tutorial.
         */
        private final WeakReference<Fragment> _source;

        /**
         * Constructor for the Tutorial data
         * @param model     The tutorial model
         * @param source    The tutorial source.
         */
        TutorialData(@Nullable PETutorialUIModel model, @NonNull Fragment source) {
            _model = model;
            // A weak reference keeps the singleton from holding a finished fragment and its
            // activity in memory.
            _source = new WeakReference<>(source);
        }

        /**
         * Gets the Tutorial model used by this class.
         * @return The current model
         */
        @Nullable
        public PETutorialUIModel getModel() {
            return _model;
        }

        /**
         * Gets the Tutorial source.
         * @return the source
         */
        @Nullable
        public Fragment getSource() {
            return _source.get();
        }
    }

}
