/*
 * Builds a modal dialog that lists organizations, one row each, with a logo, the organization name
 * and either a status line or a warning icon. newInstance packs the list, the title and three
 * display flags into the fragment arguments. onCreate unpacks them into fields, and
 * onCreateDialog, which the DialogFragment lifecycle calls afterwards, inflates one row per
 * organization. The dedup flag chooses between two row styles: refresh or up-to-date text, or an
 * error message with a badge whose icon and alignment depend on the link status. Logos load
 * asynchronously and are wrapped in a circular drawable when they arrive.
 */
package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment used for the community link provider dialog
 */
public class H2GDataSourceFragment extends DialogFragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back, so both sides must use the same
     * constant.
     */
    private static final String ARG_ORGINFO = "ARG_ORGINFO";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_DEDUP_DATA_SOURCE = "ARG_DEDUP_DATA_SOURCE";
    private static final String ARG_SHOULD_SHOW_UPTODATE_STRING = "ARG_SHOULD_SHOW_UPTODATE_STRING";
    private static final String ARG_SHOULD_SHOW_ORG_ERROR_TEXT = "ARG_SHOULD_SHOW_ORG_ERROR_TEXT";

    /**
     * Copies of the arguments, filled in onCreate and read while the dialog is built; they keep
     * their defaults (null, false) when no arguments were set.
     */
    private List<PEOrganizationInfo> _orgInfo;
    private String _title;
    private boolean _dedupDataSource;
    private boolean _shouldShowUpToDateString;
    private boolean _shouldShowOrgErrorText;

    public static final String ORG_INFO_POPUP = "OrganizationInfoPopup";

    /**
     * Each shorter overload chains toward the five-argument version, defaulting dedup to false and
     * both display flags to true, so newInstance(list, "Sources") becomes (list, "Sources", false,
     * true, true).
     */
    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title) {
        return newInstance(orgInfo, title, false, true);
    }

    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title , boolean dedupDataSource) {
        return newInstance(orgInfo, title, dedupDataSource, true);
    }

    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title , boolean dedupDataSource, boolean shouldShowUpToDateString) {
        return newInstance(orgInfo, title, dedupDataSource, shouldShowUpToDateString, true);
    }

    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title , boolean dedupDataSource, boolean shouldShowUpToDateString, boolean shouldShowOrgErrorText) {
        H2GDataSourceFragment fragment = new H2GDataSourceFragment();
        Bundle args = new Bundle();
        // The cast means orgInfo must actually be an ArrayList of Parcelable items; any other List
        // implementation throws ClassCastException here.
        args.putParcelableArrayList(ARG_ORGINFO, (ArrayList<PEOrganizationInfo>)orgInfo);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_DEDUP_DATA_SOURCE, dedupDataSource);
        args.putBoolean(ARG_SHOULD_SHOW_UPTODATE_STRING, shouldShowUpToDateString);
        args.putBoolean(ARG_SHOULD_SHOW_ORG_ERROR_TEXT, shouldShowOrgErrorText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflated with no parent because the view is handed to AlertDialog.Builder.setView below
        // rather than attached directly.
        View v = getActivity().getLayoutInflater().inflate(R.layout.wp_h2g_datasource_fragment, null);

        TextView titleView = ((TextView)v.findViewById(R.id.wp_community_datasource_title));
        titleView.setText(_title);

        LinearLayout orgListRoot = ((LinearLayout)v.findViewById(R.id.wp_community_datasource_listroot));
        for(PEOrganizationInfo oi : _orgInfo) {
            // Passing orgListRoot with attachToRoot false gives the row layout params from the
            // parent without adding it; addView at the end of the loop adds it once it is fully
            // set up.
            LinearLayout item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wp_h2g_datasource_item, orgListRoot, false);
            ImageView orgLogo = ((ImageView) item.findViewById(R.id.wp_community_datasource_logo));
            displayOrganizationLogo(oi, orgLogo);

            TextView orgNameText = ((TextView)item.findViewById(R.id.wp_community_datasource_name));
            String name = oi.getOrganizationName();
            Date lastRefreshDate = oi.getLastRefreshDate();
            // In dedup mode the line under the name depends on link type. Dxr links show the last
            // refresh date, or a missing-data message when the date is null. Other links show the
            // up-to-date string, or an empty string when that flag is off, so the name is still
            // followed by a newline.
            if(_dedupDataSource){
                String infoText;

                if(oi.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
                    if(lastRefreshDate != null) {
                        infoText = getString(R.string.wp_community_organization_last_refresh_date, DateUtil.getDateString(lastRefreshDate, DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR));
                    } else {
                        infoText = getString(R.string.wp_community_organization_out_of_date_missing);
                    }
                }
                else // Link is not of type Dxr
                {
                    if (_shouldShowUpToDateString) {
                        infoText = getString(R.string.wp_community_organization_up_to_date);
                    } else {
                        infoText = "";
                    }
                }
                orgNameText.setText(name + "\n" + infoText);

            } else {
                // In non-dedup mode every row shows the warning icon. Status 1000 (inactive
                // account) wraps the name in an inactive-account message with a broken-link badge.
                // Any other status gets the yellow icon, realigned to the top of the logo instead
                // of its bottom, and the generic connection-error text only when
                // _shouldShowOrgErrorText is set.
                int resourceId;
                ImageView warningIcon = (ImageView) item.findViewById(R.id.wp_community_datasource_error_indicator);
                if(oi.getLinkStatus() == CommunityLinkStatus.MissingDataDueToInactiveAccount.getValue()) {
                    name = getString(R.string.wp_community_inactive_account_error, name);
                    resourceId = R.drawable.wp_brokenlink_badge;

                } else {
                    if (_shouldShowOrgErrorText) {
                        name = getString(R.string.wp_community_generic_connection_error, name);
                    }
                    resourceId = R.drawable.yield_yellow;
                    // The cast requires the icon's parent in the item layout to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) warningIcon.getLayoutParams();
                    p.addRule(RelativeLayout.ALIGN_TOP, R.id.wp_community_datasource_logo);
                    p.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    warningIcon.setLayoutParams(p);
                }

                warningIcon.setImageResource(resourceId);
                warningIcon.setVisibility(View.VISIBLE);
                orgNameText.setText(name);
            }

            orgListRoot.addView(item);
        }

        // The only button just dismisses the dialog; no result is passed back to the caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, so the fields are filled when the rows are built; after
        // recreation the framework restores the same arguments and the same values are read again.
        Bundle args = getArguments();
        if(args != null) {
            _orgInfo = args.getParcelableArrayList(ARG_ORGINFO);
            _title = args.getString(ARG_TITLE);
            _dedupDataSource = args.getBoolean(ARG_DEDUP_DATA_SOURCE);
            _shouldShowUpToDateString = args.getBoolean(ARG_SHOULD_SHOW_UPTODATE_STRING);
            _shouldShowOrgErrorText = args.getBoolean(ARG_SHOULD_SHOW_ORG_ERROR_TEXT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private void displayOrganizationLogo(PEOrganizationInfo orgInfo, final ImageView imageView) {
        // Resolved once here and captured by the callback, which passes it twice to the circular
        // drawable.
        final int color = getContext().getResources().getColor(R.color.wp_portrait_default_background);
        // The listener fires later, once loading finishes; on failure the callback does nothing,
        // so the logo view keeps whatever the item layout gave it.
        ImageLoader.loadImage(getContext(), orgInfo, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource imageDataSource) {
                CircularBitmapDrawable circularDrawable = new CircularBitmapDrawable(getContext(), image.getBitmap(), ' ', color, color, 1);
                imageView.setImageDrawable(circularDrawable);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource imageDataSource) {
            }
        });
    }

    /**
     * Names the integer codes returned by PEOrganizationInfo.getLinkStatus; this class compares
     * against only MissingDataDueToInactiveAccount.
     */
    private enum CommunityLinkStatus {
        Blank(0),
        Success(1),
        SessionTokenRequested(2),
        SessionTokenObtained(3),
        SessionTokenFailed(4),
        TicketObtained(5),
        TicketFailed(6),
        DataRequestFailed(7),
        MissingDataDueToInactiveAccount(1000);

        private int _value;

        CommunityLinkStatus(int value) {
            _value = value;
        }

        public int getValue() { return _value; }

        /**
         * Linear search over values(); a code with no match, for example 42, yields Blank rather
         * than null.
         */
        public static CommunityLinkStatus getEnum(int value) {
            for (CommunityLinkStatus type : values()) {
                if (type._value == value) {
                    return type;
                }
            }
            return Blank;
        }
    }

}
