/*
 * Creates the fixed home page menu entries as FeedAction objects. Each one is an anonymous class
 * that returns a constant id and launch URI and an empty synonym list. The menu, logout and
 * switch-organization entries read their display text from string resources through the captured
 * context on every getDisplayText call, rather than storing it once. The appointment monitoring
 * entry needs no context, returns fixed English text and has no icon.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.homepage.navigation.FeedAction;

public class HomePageMenuItems {
    /**
     * Captures the given context, which must stay usable for as long as the returned action is
     * asked for its text.
     */
    public static FeedAction createMenuItem(final Context context) {
        return new FeedAction() {
            @Override
            public CharSequence getDisplayText() {
                // Looked up on each call, so the text follows the resources of the captured
                // context at that moment.
                return context.getResources().getString(R.string.wp_home_menu);
            }

            @Override
            public String getId() {
                // Ids are constant strings that identify the entry. The launch URI, not the id,
                // carries the navigation target.
                return "more_menu_id";
            }

            @Override
            public String[] getSynonyms() {
                // A new empty array is created on each call, so callers can never share or change
                // one.
                return new String[0];
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://menu";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                // Uses the context passed to getIcon, which shadows the captured one, so the icon
                // is resolved against the caller's context.
                return new LocalImageDataSource(context, R.drawable.action_menu);
            }

        };
    }

    /**
     * Follows the same pattern as the menu item, with the logout text, id, URI and sign-out icon.
     */
    public static FeedAction createLogoutItem(final Context context) {
        return new FeedAction() {
            @Override
            public CharSequence getDisplayText() {
                return context.getResources().getString(R.string.wp_home_header_logout);
            }

            @Override
            public String getId() {
                return "logout";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://logout";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return new LocalImageDataSource(context, R.drawable.action_signout);
            }
        };
    }

    /**
     * Follows the same pattern, with the switch-organization text, id, URI and icon.
     */
    public static FeedAction createSwitchOrganizationsItem(final Context context){
        return new FeedAction() {
            @Override
            public CharSequence getDisplayText() {
                return context.getResources().getString(R.string.wp_switch_organizations_feature);
            }

            @Override
            public String getId() {
                return "switchorg";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://switchorg";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return new LocalImageDataSource(context, R.drawable.menu_switchorganizations);
            }
        };
    }

    // Test item that launches the internal appointment monitoring page
    public static FeedAction createAppointmentMonitoringItem(){
        // Unlike the other factories, this one takes no context because its text is a literal.
        return new FeedAction() {
            @Override
            public CharSequence getDisplayText() {
                return "Test Appointment Monitoring";
            }

            @Override
            public String getId() {
                return "internal_appointment_monitoring";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://internal_appointment_monitoring";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                // Returns no icon, so consumers must allow a null image source.
                return null;
            }
        };

    }
}
