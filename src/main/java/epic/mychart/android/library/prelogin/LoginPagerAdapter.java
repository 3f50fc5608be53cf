package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.LayoutUtil;

import java.util.ArrayList;

/**
 * Pages one view per web server, and keeps each live item view in itemViews keyed by its position
 * until destroyItem removes it.
 */
public class LoginPagerAdapter extends PagerAdapter {
    private final ArrayList<WebServer> webServers;
    private final SparseArray<View> itemViews;
    private final LoginViewHandler viewHandler;
    private final LayoutInflater inflater;
    private final LoginActivity loginActivity;

    public LoginPagerAdapter(LoginActivity loginActivity, ArrayList<WebServer> webServers) {
        this.loginActivity = loginActivity;
        this.webServers = webServers;
        this.inflater = (LayoutInflater) loginActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewHandler = new LoginViewHandler(loginActivity);
        this.itemViews = new SparseArray<>();
    }

    /**
     * Returns whether the given index is in range and has an instantiated item view
     * @param position The index of the item in question
     * @return Whether the given index is in range and has an instantiated item view
     */
    private boolean isValidPosition(int position) {
        // A position is valid only if it is in range and its view is currently instantiated. Pages
        // the pager has destroyed fail this check.
        return position >= 0 && itemViews.indexOfKey(position) > -1 && position < webServers.size();
    }

    /**
     * Sets the item at the given index to be active or not
     * @param position The index of the item in the pager
     * @param isActive True to set the item active, false otherwise
     */
    public void setItemActive(int position, boolean isActive) {
        // These setters do not check the position. An uninstantiated position passes a null view
        // on to the handler.
        View itemView = itemViews.get(position);
        viewHandler.setAccessibilityImportance(itemView, isActive);
    }

    public void setItemVisible(int position, boolean isVisible) {
        View itemView = itemViews.get(position);
        viewHandler.setRememberUsernameVisibility(itemView, isVisible);
    }

    public void setItemFocused(int position, boolean isFocused) {
        View itemView = itemViews.get(position);
        viewHandler.setCredentialsEnabled(itemView, isFocused);
    }


    @Override
    public String getPageTitle(int position) {
        return webServers.get(position).getName();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        viewHandler.removeUsernameWatcher(view);
        // The entry is removed so isValidPosition reports this page as gone and later calls do not
        // reach the detached view.
        itemViews.remove(position);
    }

    /**
     * Returns whether the item at the given position is eligible to be logged into
     * @param position The index of the item in question
     * @return Whether the item at the given position can be logged into
     */
    public boolean isItemEligible(int position) {
        if (isValidPosition(position)) {
            View view = itemViews.get(position);
            return viewHandler.handleBackPressed(view, webServers.get(position));
        }
        return false;
    }

    /**
     * Refresh login bubble
     * @param position Position of login bubble to refresh
     */
    public void refreshItem(int position) {
        View view = itemViews.get(position);
        viewHandler.updateOrientationLayout(view);
    }

    @Override
    public int getCount() {
        if (webServers != null) {
            return webServers.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Updates the login item and neighbors in the pager adapter
     * @param animated Whether to animate the update
     * @param currentItem The index of the item to update
     */
    public void updateItemAndNeighbors(boolean animated, int currentItem) {
        // Out-of-range indexes are ignored. A missing current view skips its neighbours as well.
        if (currentItem < 0 || currentItem >= webServers.size()) {
            return;
        }

        // Update the current item
        View view = itemViews.get(currentItem);
        if (view != null) {
            viewHandler.scrollToCredentials(view, webServers.get(currentItem), animated);

            // Update the item on the left
            if (currentItem > 0) {
                view = itemViews.get(currentItem - 1);
                if (view != null)
                    viewHandler.scrollToCredentials(view, webServers.get(currentItem - 1), animated);
            }

            // Update the item on the right
            if (currentItem < webServers.size() - 1) {
                view = itemViews.get(currentItem + 1);
                if (view != null)
                    viewHandler.scrollToCredentials(view, webServers.get(currentItem + 1), animated);
            }
        }
    }

    /**
     * Handle the login item being clicked
     * @param position The index of the clicked item in the pager adapter
     */
    public void handleItemClick(int position) {
        // Find the active view and web server
        if (isValidPosition(position)) {
            View view = itemViews.get(position);
            WebServer webServer = webServers.get(position);
            // Without a network connection, an alert is shown and neither selecting nor showing a
            // server happens. Selecting takes precedence over showing.
            if (!LayoutUtil.isNetworkAvailable(loginActivity)) {
                // Show an error if there is no network connection
                loginActivity.showAlert(
                        loginActivity.getString(R.string.wp_generic_networkerror),
                        loginActivity.getString(R.string.wp_generic_networkerrortitle),
                        false
                );
                return;
            } else if (canSelectServer(position)) {
                activateItem(position);
            } else if (canShowServer(position)) {
                viewHandler.goBackWebView(view, webServer);
            }
        }
    }

    /**
     * Sets the item at the specified position to be the active one.
     * @param position The index of the item to activate
     */
    public void activateItem(int position) {
        if (isValidPosition(position)) {
            View view = itemViews.get(position);
            viewHandler.animateBackToLogin(view);
        }
    }

    public void deactivateItem(int position) {
        if (isValidPosition(position)) {
            View view = itemViews.get(position);
            viewHandler.clearPassword(view);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final WebServer webServer = webServers.get(position);

        View itemView = inflater.inflate(R.layout.wp_login_item, container, false);

        viewHandler.bindLoginView(itemView, webServer, position);

        container.addView(itemView);
        itemViews.put(position, itemView);

        // Every instantiation re-checks the onboarding condition, so showOnboarding may be called
        // once per created page until the view is marked shown.
        if (!SwitchOrganizationOnboardingView.didShowOnboarding() && !MyChartManager.isBrandedApp()) {
            loginActivity.showOnboarding();
        }

        return itemView;
    }

    /**
     * Resets all pager items back to the default background and deactivates the item at the given position
     * @param position The position of the current pager item
     */
    public void resetBackgrounds(int position) {
        // Only instantiated views are reset. Pages created later are inflated from the layout.
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.valueAt(i);
            ImageView background = view.findViewById(R.id.wp_Loginitem_Background_ImageView);
            background.setImageResource(R.drawable.branding_login_background);
        }

        deactivateItem(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so views are
        // rebuilt whenever webServers changes.
        return POSITION_NONE;
    }

    /**
     * Fills the pager item view with data from the given web server
     * @param position The index of the pager item
     * @param server The web server containing the data to fill the view with
     */
    public void bindServer(int position, WebServer server) {
        View view = itemViews.get(position);
        viewHandler.setRememberUsername(view, server);
    }

    /**
     * Returns whether the web server at the given position can be shown
     * @param position The index of the item in the pager adapter
     * @return Whether the web server at the given position can be shown
     */
    public boolean canShowServer(int position) {
        if (isValidPosition(position)) {
            return viewHandler.canGoBackInWebView(itemViews.get(position), webServers.get(position));
        } else {
            return false;
        }
    }

    /**
     * Returns whether the user is eligible to select the web server and log in
     * @param position The index of the item in the pager adapter
     * @return Whether the web server at the given position is eligible to be selected
     */
    public boolean canSelectServer(int position) {
        if (isValidPosition(position)) {
            return viewHandler.isWebViewHidden(itemViews.get(position), webServers.get(position));
        } else {
            return false;
        }
    }
}
