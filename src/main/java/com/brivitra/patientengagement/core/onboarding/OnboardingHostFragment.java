/*
 * Fragment that hosts the onboarding pager view as a full-screen component. It reads the user
 * context from its arguments, takes its IComponentHost from the attaching context, hides the
 * activity's action bar and collapses the host toolbar. It then hands the view its page fragments,
 * the user context, itself as listener and the child fragment manager. On dismissal it sets an OK
 * result on the activity saying whether an action was taken and asks the host to close it; back
 * presses go to the view.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

public class OnboardingHostFragment extends Fragment implements IOnboardingListener, IComponentFragment {

    public static final String KEY_USER_CONTEXT = "ONBOARDING.KEY_USER_CONTEXT";
    /**
     * Boolean extra in the activity result telling whether the user took an action before
     * onboarding was dismissed.
     */
    public static final String ONBOARDING_ACTION_COMPLETE_INTENT_KEY = "ONBOARDING_ACTION_COMPLETE";

    protected UserContext _userContext;
    protected IComponentHost _componentHost;
    protected OnboardingView _onboardingView;
    /**
     * Listeners the view notifies besides this fragment; the target fragment is added here when it
     * implements IOnboardingListener.
     */
    protected List<IOnboardingListener> _additionalListeners = new ArrayList<>();

    /**
     * The user context travels as a parcelable argument so it survives fragment recreation and is
     * read back in onCreate.
     */
    public static OnboardingHostFragment newInstance(UserContext userContext) {
        OnboardingHostFragment onboardingHostFragment = new OnboardingHostFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT,userContext);
        onboardingHostFragment.setArguments(args);
        return onboardingHostFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the attaching activity must implement IComponentHost, because onCreateView
        // and onboardingDismissed call _componentHost directly.
        if(context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null && getArguments().containsKey(KEY_USER_CONTEXT)) {
            _userContext = getArguments().getParcelable(KEY_USER_CONTEXT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _onboardingView = (OnboardingView)inflater.inflate(R.layout.wp_core_onboarding_activity, container, false);

        if(getContext() instanceof AppCompatActivity && getContext() != null) {
            AppCompatActivity activity = (AppCompatActivity) getContext();
            if(activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().hide();
            }
        }

        //inform the host we are fullscreen
        _componentHost.setToolBarExpanded(false);
        return _onboardingView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getTargetFragment() != null && getTargetFragment() instanceof IOnboardingListener) {
            _additionalListeners.add((IOnboardingListener)getTargetFragment());
        }

        // Pages are supplied before setUpView, and the extra listeners are attached only after it.
        addFragmentsToViewPager(_onboardingView);
        _onboardingView.setUpView(_userContext, this, getChildFragmentManager());

        for(IOnboardingListener listener : _additionalListeners) {
            _onboardingView.addAdditionalListener(listener);
        }
    }

    /**
     * The base version installs an empty page list; subclasses override this to supply their page
     * fragments.
     */
    protected void addFragmentsToViewPager(OnboardingView onboardingView){
        onboardingView.setAdapterFragmentList(new ArrayList<Fragment>());
    }

    /**
     * Page fragments fall back to this when they have no listener of their own; it is null until
     * onCreateView has run.
     */
    public IOnboardingPageFragmentListener getOnboardingPageListener() {
        return _onboardingView;
    }

    @Override
    public void onboardingDismissed(boolean actionTaken) {
        Intent data = new Intent();
        data.putExtra(ONBOARDING_ACTION_COMPLETE_INTENT_KEY,actionTaken);
        // Expects the fragment to be attached, since getActivity() supplies the activity whose
        // result is set; for example, a dismissal after an action puts true under
        // ONBOARDING_ACTION_COMPLETE.
        getActivity().setResult(Activity.RESULT_OK,data);
        _componentHost.closeComponentFragment(getId());
    }

    @Override
    public boolean handleBackNavigation(){
        // Returns whatever the view reports about consuming the back press.
        return _onboardingView.handleBackButton();
    }

    @Override
    public void onRetainedConfigurationChange() {
        // no op
    }

}
