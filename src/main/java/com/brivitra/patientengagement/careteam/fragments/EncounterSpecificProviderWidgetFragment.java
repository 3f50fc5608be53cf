/*
 * Shows the care team members for one encounter as a single row, with as many members as fit the
 * row's width, plus a "see all" link and loading and error views. onCreate reads the encounter
 * context and title from the arguments. onCreateView sizes the row from a measured sample item and
 * adds a layout listener that turns the row width into columnCount. onViewCreated starts observing
 * the activity-scoped CareTeamViewModel, whose results reach onChanged or onFailure. showProviders
 * rebuilds the row whenever data arrives or the column count changes, so columnCount and
 * providerData are the state that ties these paths together.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.model.CareTeamList;
import com.brivitra.patientengagement.careteam.model.CareTeamListItem;
import com.brivitra.patientengagement.careteam.model.CareTeamMemberDetails;
import com.brivitra.patientengagement.careteam.model.CareTeamScheduledMember;
import com.brivitra.patientengagement.careteam.model.CareTeamViewModel;
import com.brivitra.patientengagement.careteam.model.LegacyProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * Fragment that displays the care team for a given encounter.
 */

public class EncounterSpecificProviderWidgetFragment extends Fragment implements Observer<CareTeamList>, CareTeamViewModel.FailureCallback {

    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment.KEY_ACTIVITY_TITLE";

    private EncounterContext encounterContext;
    private LinearLayout providerContainer;
    /**
     * Number of members that fit across the row; it stays 0 until the first layout pass that
     * changes the width, and showProviders draws nothing while it is 0.
     */
    private int columnCount;
    /**
     * Kept so the layout listener can redraw from the latest value when the column count changes,
     * without fetching again.
     */
    private LiveData<CareTeamList> providerData;
    private String activityTitle;

    private View seeAllView;
    private View loadingView;
    private View errorView;

    /**
     * Both values go into the arguments, and onCreate reads them back only when both keys are
     * present.
     */
    public static EncounterSpecificProviderWidgetFragment newInstance(EncounterContext context, String activityTitle) {
        EncounterSpecificProviderWidgetFragment fragment = new EncounterSpecificProviderWidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, context);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    private IComponentHost getComponentHost() {
        IComponentHost componentHost = null;
        if (getParentFragment() instanceof IComponentHost) {
            componentHost = (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            componentHost = (IComponentHost) getContext();
        }
        return componentHost;
    }

    /**
     * Builds at most columnCount item views, so with columnCount 3 and five members only the first
     * three show; each list item is cast to CareTeamScheduledMember, so the list must hold only
     * that type.
     */
    private void showProviders(ArrayList<CareTeamListItem> visibleMembers) {
        if (providerContainer != null && columnCount != 0) {
            final ArrayList<View> itemViews = new ArrayList<>();
            for (int i = 0; i < columnCount && i < visibleMembers.size(); i++) {
                final CareTeamScheduledMember member = (CareTeamScheduledMember) visibleMembers.get(i);
                View itemView = LayoutInflater.from(providerContainer.getContext()).inflate(R.layout.wp_careteam_widget_encounter_provider_item, providerContainer, false);
                ProviderImageView itemImage = itemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_image);
                int backgroundColor = member.getAccentColor(itemImage.getContext());
                itemImage.setProviderImage(member, member.getName(), encounterContext, backgroundColor, Math.round(2));

                ImageView itemIcon = itemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon);
                // INVISIBLE rather than GONE keeps the icon's space in the item layout whether or
                // not the member is featured.
                itemIcon.setVisibility(View.INVISIBLE);
                if (member.isFeatured()) {
                    Bitmap pinColor = BitmapFactory.decodeResource(itemIcon.getResources(), R.drawable.wp_careteam_featured_provider_pin);
                    // The featured pin uses the same accent color that the member's provider image
                    // got above.
                    itemIcon.setImageDrawable(new CircularBitmapDrawable(itemIcon.getContext(), pinColor, ' ', backgroundColor, itemIcon.getResources().getColor(R.color.wp_White), 2));
                    itemIcon.setVisibility(View.VISIBLE);
                }

                TextView itemName = itemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_name);
                itemName.setText(member.getName());

                TextView itemRelationship = itemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_role);
                itemRelationship.setText(member.getRolesText(itemRelationship.getContext()));

                // The member is captured per item; encounterContext and the host are checked again
                // at click time, and nothing opens if either is missing.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (encounterContext != null && getComponentHost() != null) {
                            ProviderBioFragment fragment;
                            // Legacy providers pass full details built from the member object;
                            // other members pass only their ID, name and featured flag, so the bio
                            // screen loads the rest itself.
                            if (member instanceof LegacyProvider) {
                                CareTeamMemberDetails memberDetails = new CareTeamMemberDetails((LegacyProvider) member);
                                fragment = ProviderBioFragment.newInstance(encounterContext, memberDetails, member.isFeatured());
                            } else {
                                fragment = ProviderBioFragment.newInstance(encounterContext, member.getProviderID(), member.getName(), member.isFeatured());
                            }

                            getComponentHost().launchComponentFragment(fragment, NavigationType.INFORMATION_POPOVER);
                        }
                    }
                });

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
                animation.setDuration(400);
                // Items appear in a stagger: item i starts after i*50 ms and runs 400 ms, so the
                // third item (i=2) starts at 100 ms.
                animation.setStartOffset(i * 50);
                itemView.setAnimation(animation);

                itemViews.add(itemView);
            }

            // The swap is posted instead of being done directly, which moves the child changes out
            // of the current call; that call may be the container's own onLayoutChange. It removes
            // the old children before adding the new ones, so repeated calls from onChanged and
            // from the layout listener replace the row instead of appending to it.
            providerContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (providerContainer.getChildCount() > 0) {
                        providerContainer.removeAllViews();
                    }
                    for (View view : itemViews) {
                        providerContainer.addView(view);
                    }
                }
            });

            if (seeAllView != null) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
                animation.setDuration(400);
                // The see-all link starts just after the last item, for example at 150 ms when
                // three items were built.
                animation.setStartOffset(itemViews.size() * 50);
                seeAllView.setAnimation(animation);
            }
        }
    }

    /**
     * Resets the widget to its loading state, then asks the view model, which is scoped to the
     * activity, for the encounter's team, passing this fragment as the failure callback. A value
     * that is already cached is rendered right away. LiveData may deliver the same value again
     * once observing starts; showProviders replaces the row, so a repeat does no harm. Nothing
     * happens unless the activity, context and encounter context are all present.
     */
    private void observeProviders() {
        if (getActivity() != null && getContext() != null && encounterContext != null) {
            if (seeAllView != null) {
                seeAllView.setVisibility(View.GONE);
            }

            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }

            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }

            providerData = ViewModelProviders.of(getActivity()).get(CareTeamViewModel.class).getEncounterTeam(getContext(), encounterContext, this);
            if (providerData.getValue() != null) {
                onChanged(providerData.getValue());
            }
            providerData.observe(this, this);
        }
    }

    @Override
    public void onChanged(CareTeamList careTeamList) {
        // A null list is reported as an unknown web service error, so the widget shows its error
        // state instead of an empty row.
        if (careTeamList == null) {
            onFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
            return;
        }

        // The see-all link shows before the providers are drawn, and the loading view is hidden
        // last.
        if (seeAllView != null) {
            seeAllView.setVisibility(View.VISIBLE);
        }
        showProviders(careTeamList.getVisibleMembers());

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(WebServiceFailedException e) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (getComponentHost() == null || !getComponentHost().handleWebServiceTaskFailed(e)) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be present; otherwise encounterContext stays null, so observeProviders
        // does nothing and both click handlers ignore clicks.
        if (getArguments() != null
                && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)
                && getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.wp_careteam_widget_encounter_fragment, container, false);
        providerContainer = contentView.findViewById(R.id.wp_careteam_widget_encounter_linearlayout);
        seeAllView = contentView.findViewById(R.id.wp_careteam_widget_encounter_seeall_view);
        loadingView = contentView.findViewById(R.id.wp_careteam_widget_encounter_loadingview);
        errorView = contentView.findViewById(R.id.wp_careteam_widget_encounter_errortext);

        // The row height is one measured item plus margin: margin is twice the half margin, and
        // the height adds ceil(2*margin). For example, with a 120 px item and an 8 px half margin,
        // margin is 16 and the height is 152.
        if (providerContainer != null) {
            View sampleProviderView = LayoutInflater.from(providerContainer.getContext()).inflate(R.layout.wp_careteam_widget_encounter_provider_item, providerContainer, false);
            sampleProviderView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int itemHeight = sampleProviderView.getMeasuredHeight();
            final double margin = getResources().getDimension(R.dimen.wp_general_margin_half) * 2;
            ViewGroup.LayoutParams containerParams = providerContainer.getLayoutParams();
            containerParams.height = itemHeight + (int) Math.ceil(2 * margin);
            providerContainer.setLayoutParams(containerParams);
            providerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int newWidth = right - left;
                    int oldWidth = oldRight - oldLeft;
                    //It is possible here that we could re-layout the widget with the same general
                    //width and that's rather excessive to just try and re-set everything.  So
                    //lets be smart about it, and only go to the trouble if the width changed.
                    if (newWidth != oldWidth) {
                        int oldColumnCount = columnCount;
                        // Each item is treated as a square with the item's height as its side,
                        // plus one margin. For example, width 1000, item 120 and margin 16 give
                        // (1000-16)/(120+16)=7.2, so 7 columns; the result is never below 1.
                        columnCount = Math.max(1, (int) ((newWidth - margin) / (itemHeight + margin)));
                        // The row is redrawn only when the count actually changes and data is
                        // already loaded; otherwise the next onChanged draws it.
                        if (oldColumnCount != columnCount) {
                            if (providerData != null) {
                                CareTeamList data = providerData.getValue();
                                if (data != null) {
                                    showProviders(data.getVisibleMembers());
                                }
                            }
                        }
                    }
                }
            });
        }

        if (seeAllView != null) {
            // The branded tint is applied to the see-all icon and label only when the encounter
            // has an organization; otherwise they keep the colors from the layout.
            if (encounterContext != null && encounterContext.getOrganization() != null) {
                int brandedTextColor = encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                ImageView seeAllIcon = contentView.findViewById(R.id.wp_careteam_widget_encounter_seeall_icon);
                seeAllIcon.setColorFilter(brandedTextColor);

                TextView seeAllLabel = contentView.findViewById(R.id.wp_careteam_widget_encounter_seeall_label);
                seeAllLabel.setTextColor(brandedTextColor);
            }

            // The full provider list opens as a new workflow and is given the activity title
            // passed to newInstance.
            seeAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (encounterContext != null && getComponentHost() != null) {
                        ProviderListFragment fragment = ProviderListFragment.newInstance(encounterContext, true, activityTitle);
                        getComponentHost().launchComponentFragment(fragment, NavigationType.NEW_WORKFLOW);
                    }
                }
            });
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observation starts only once the view exists, because observeProviders and its callbacks
        // change the views found in onCreateView.
        observeProviders();
    }
}
