/*
 * Shows the share screen: a how-to video card, branded description and disclaimer texts, and a
 * bottom button that starts a share-token request. A tap opens ShareTokenAlertFragment as a child
 * dialog. Its confirm callback runs the web service from ShareTokenServiceProvider behind a
 * loading indicator, and the result either adds a ShareEverywhereTokenFragment to a child
 * container or shows an error and re-enables the button. A result that arrives while the fragment
 * is not resumed is parked in the pending fields and applied in onResume. When the token fragment
 * is dismissed or expires, it animates out and the button fades back in, and the scroll content's
 * bottom padding follows the button's visibility.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.utilities.AnimationUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Date;

public class ShareEverywhereFragment extends Fragment implements ShareTokenAlertFragment.ShareTokenAlertListener, ShareEverywhereTokenFragment.ShareTokenCallback, Observer<VideoResponse> {
    /**
     * Argument key for the parcelled PatientContext, which getPatientContext reads back.
     */
    private static final String KEY_PATIENT_CONTEXT = "ShareEverywhereFragment_PatientContext";
    /**
     * Tag that removeShareTokenFragment uses to find the token fragment in the child fragment
     * manager.
     */
    private static final String TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN = ".shareeverywhere.ShareEverywhereFragment#" + "TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN";
    private static final String TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT = ".shareeverywhere.ShareEverywhereFragment#" + "TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT";

    /**
     * Set only when the attaching context implements IComponentHost, so it can stay null;
     * onFailedToObtainShareToken checks it for null.
     */
    private IComponentHost _componentHost;
    private VideoCardView _videoCardView;
    private NestedScrollView _scrollView;
    private LinearLayout _scrollViewContent;
    private BottomButton _requestShareTokenButton;
    /**
     * The four pending fields hold a token result that arrived while the fragment was not resumed;
     * the flag marks them as valid, and onResume clears all of them after reading.
     */
    private boolean _hasPendingShareToken;
    private String _pendingShareToken;
    private Date _pendingShareTokenExpiration;
    private String _pendingShareTokenAccessorName;

    /**
     * Stores the patient context in the arguments bundle so that it survives re-creation of the
     * fragment.
     */
    public static Fragment getInstance(PatientContext patientContext) {
        Fragment fragment = new ShareEverywhereFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost){
            _componentHost = (IComponentHost)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the organization's custom share string when one is set; an empty or
        // whitespace-only string falls back to the built-in title resource.
        String organizationName = "";
        if (getContext()!=null && ContextProvider.get().getContext()!=null && ContextProvider.get().getContext().getOrganization()!=null ) {
            organizationName = ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE);
        }
        if (getContext()!=null && StringUtils.isNullOrWhiteSpace(organizationName)){
            organizationName = getContext().getString(R.string.wp_share_everywhere_title);
        }
        getActivity().setTitle(organizationName);
   }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_sew2_fragment, container, false);

        _videoCardView = root.findViewById(R.id.wp_video_card_container);
        _videoCardView.setComponentHost(_componentHost);
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            _videoCardView.applyTheme(getPatientContext().getOrganization().getTheme());
        }

        // The view model is scoped to the activity, while the observer is bound to this fragment's
        // lifecycle; each emitted response goes to onChanged, which shows or hides the card.
        VideoResponseViewModel svm = ViewModelProviders.of(getActivity()).get(VideoResponseViewModel.class);
        LiveData<VideoResponse> videoResponseLiveData = svm.loadVideoLink(getPatientContext(), "ShareEverywhereHowToMobile");
        videoResponseLiveData.observe(this, this);

        TextView descriptionText = root.findViewById(R.id.wp_share_everywhere_description_text);
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            // The background colour and the branded description are set only when both the patient
            // context and its organization exist; otherwise the layout defaults remain.
            root.setBackgroundColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            String myChartBrandName = getPatientContext().getOrganization().getMyChartBrandName();
            descriptionText.setText(getContext().getString(R.string.wp_share_everywhere_description_text, myChartBrandName));
        }

        TextView customDisclaimerText = root.findViewById(R.id.wp_custom_disclaimer_text);
        String customText = getPatientContext().getOrganization().getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE_ADDITIONAL_TEXT);
        // A blank custom disclaimer is set to GONE, so it takes up no space in the layout.
        if (StringUtils.isNullOrWhiteSpace(customText)) {
            customDisclaimerText.setVisibility(View.GONE);
        } else {
            customDisclaimerText.setVisibility(View.VISIBLE);
            customDisclaimerText.setText(customText);
        }

        _scrollView = root.findViewById(R.id.wp_share_everywhere_scroll_view);
        _scrollViewContent = root.findViewById(R.id.wp_share_everywhere_scroll_view_content);
        _requestShareTokenButton = root.findViewById(R.id.wp_share_everywhere_request_token_button);
        _requestShareTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRequestShareTokenButton();
            }
        });

        // This is posted because the button's height is zero until layout has run; once layout is
        // done, the padding leaves room for the visible button.
        _scrollViewContent.post(new Runnable() {
            @Override
            public void run() {
                updateScrollViewContentPadding(true);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parked values are copied to locals and the fields cleared first, so the token is
        // shown only once and a later resume does not repeat it.
        if (_hasPendingShareToken) {
            _hasPendingShareToken = false;
            String token = _pendingShareToken;
            Date expiration = _pendingShareTokenExpiration;
            String accessorName = _pendingShareTokenAccessorName;
            _pendingShareToken = null;
            _pendingShareTokenExpiration = null;
            _pendingShareTokenAccessorName = null;
            // These are the same three steps, in the same order, as the resumed branch of
            // onObtainedShareToken.
            LoadingDialog.dismissLoadingIndicator(this);
            setRequestShareTokenButtonVisible(false);
            addShareTokenFragment(token, expiration, accessorName);
        }
    }

    @Override
    public void onChanged(VideoResponse ev) {
        // setupContext reports whether the response can be shown; when it returns false, the card
        // is set to GONE.
        if (_videoCardView.setupContext(ev)) {
            _videoCardView.setVisibility(View.VISIBLE);
        } else {
            _videoCardView.setVisibility(View.GONE);
        }
    }

    @Nullable
    private PatientContext getPatientContext() {
        // Returns null when the fragment was created without the arguments that getInstance sets.
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    private void addShareTokenFragment(String token, Date expiration, String accessorName) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Only an enter animation is set; the exit animation is 0 because removeShareTokenFragment
        // animates the view out itself.
        transaction.setCustomAnimations(R.anim.wp_in_bottom,0);
        ShareEverywhereTokenFragment fragment = ShareEverywhereTokenFragment.newInstance(token, expiration, accessorName, getPatientContext());
        // When newInstance returns null, the transaction stays empty and is not committed, but the
        // posted scroll below still runs.
        if (fragment != null) {
            fragment.setCallback(this);
            transaction.add(R.id.wp_share_everywhere_token_fragment_container, fragment, TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN);
        }
        if (!transaction.isEmpty()) {
            // commitNow adds the fragment synchronously, so it is in place before the posted
            // scroll measures the content.
            transaction.commitNow();
        }
        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                _scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                // The toolbar is collapsed only when the content is taller than the scroll view;
                // for example, a 900-pixel child in a 700-pixel view gives 700 - 900 = -200, which
                // is below 0.
                if(_scrollView.getChildAt(0) != null
                        && _scrollView.getMeasuredHeight() - _scrollView.getChildAt(0).getHeight() < 0)
                {
                    _componentHost.setToolBarExpanded(false);
                }
            }
        });
    }

    private void removeShareTokenFragment() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN);
        // Returns without doing anything when no token fragment has been added.
        if (fragment == null) {
            return;
        }
        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                _scrollView.fullScroll(NestedScrollView.FOCUS_UP);
            }
        });
        // The fragment's view slides out first, and the fragment is removed from the manager only
        // when the animation ends, so the removal does not cut the animation short.
        Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.wp_out_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                if (!transaction.isEmpty()) {
                    transaction.commitNow();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fragment.getView().startAnimation(anim);
    }

    private void setRequestShareTokenButtonVisible(boolean visible) {
        final Context context = getContext();

        if (visible) {
            AnimationUtil.doFadeIn(context, _requestShareTokenButton, -1L);
        } else {
            AnimationUtil.doFadeOut(context, _requestShareTokenButton, -1L);
        }

        updateScrollViewContentPadding(visible);
    }

    private void updateScrollViewContentPadding(boolean buttonVisible) {
        // leave room below the content for the request button while it is shown
        int paddingBottom = _requestShareTokenButton.getHeight() + (int)getContext().getResources().getDimension(R.dimen.wp_general_padding);
        // For example, a 120-pixel button with 16 pixels of general padding gives 136 pixels of
        // bottom padding; a hidden button gives 0.
        _scrollViewContent.setPadding(0, 0, 0, buttonVisible ? paddingBottom : 0);
    }

    private void showGenericErrorAlert() {
        ToastUtil.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    private void onClickRequestShareTokenButton() {
        // Disabled so that a second tap cannot open another alert; cancel, failure, dismissal and
        // expiry each enable it again.
        _requestShareTokenButton.setEnabled(false);

        FragmentManager fragmentManager = getChildFragmentManager();
        ShareTokenAlertFragment alert = ShareTokenAlertFragment.newInstance();
        alert.setListener(this);
        alert.show(fragmentManager, TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT);
    }

    @Override
    public void onCancelTokenRequest() {
        _requestShareTokenButton.setEnabled(true);
    }

    @Override
    public void onConfirmTokenRequest(final String accessorName) {
        // The indicator stays up until onObtainedShareToken, onResume or
        // onFailedToObtainShareToken dismisses it.
        LoadingDialog.showLoadingIndicator(this);
        ShareTokenService service = ShareTokenServiceProvider.getService();
        service.createShareTokenService(getPatientContext(), accessorName)
                .setCompleteListener(new OnWebServiceCompleteListener<ShareTokenResponse>() {
                    @Override
                    public void onWebServiceComplete(ShareTokenResponse result) {
                        // accessorName comes from the enclosing confirm call, because only the
                        // token and expiration are read from the response.
                        onObtainedShareToken(result.getToken(), result.getExpiration(), accessorName);
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException ex) {
                        onFailedToObtainShareToken(ex);
                    }
                })
                .run();
    }

    public void onObtainedShareToken(String token, Date expiration, String accessorName) {
        // When not resumed, the token is kept and shown in onResume, where the loading indicator
        // is dismissed.
        if (!isResumed()) {
            // fragment is not resumed - do not resume the user interface as well
            _pendingShareToken = token;
            _pendingShareTokenExpiration = expiration;
            _pendingShareTokenAccessorName = accessorName;
            _hasPendingShareToken = true;
            return;
        }

        LoadingDialog.dismissLoadingIndicator(this);
        setRequestShareTokenButtonVisible(false);
        addShareTokenFragment(token, expiration, accessorName);
    }

    public void onFailedToObtainShareToken(WebServiceFailedException ex) {
        LoadingDialog.dismissLoadingIndicator(this);
        // The host gets the first chance to handle the failure; the generic toast appears only
        // when there is no host or the host does not handle it.
        if (_componentHost == null || !_componentHost.handleWebServiceTaskFailed(ex)) {
            showGenericErrorAlert();
        }
        _requestShareTokenButton.setEnabled(true);
    }

    /**
     * Dismissal and expiry take the same path: the token fragment animates out, and the button
     * fades back in and is enabled again.
     */
    @Override
    public void onShareTokenDismissed(String accessorName) {
        removeShareTokenFragment();
        setRequestShareTokenButtonVisible(true);
        _requestShareTokenButton.setEnabled(true);
    }

    @Override
    public void onShareTokenExpired(String accessorName) {
        removeShareTokenFragment();
        setRequestShareTokenButtonVisible(true);
        _requestShareTokenButton.setEnabled(true);
    }
}
