/*
 * Shows the user's organizations as pages of a ViewPager2 held by PagerFragment, and refills the
 * adapter from OrganizationLoginListModel whenever the loaded logins change. If the load succeeds
 * with no organizations, it opens the host's organization selection once. A selection that comes
 * back is saved as the most recent, loaded and scrolled to. Login progress arrives as local
 * broadcasts from LoginHelper: a start shows the loading dialog, an error dismisses it and may
 * show an alert, and success ends the activity with RESULT_OK.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLoginListModel;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationPagerAdapter;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;

import java.util.List;

/**
 * The login page: one page per organization the user chose (OrgFragment), and a last page to
 * add one from the phonebook. It shows the progress and errors of the login workflow and ends
 * with RESULT_OK once a login succeeded.
 */
public class LoginActivity extends AppCompatActivity {
    /** The organization id in the result of the organization selection. */
    public static final String EXTRA_ORG_ID = "LoginActivity.OrgId";
    /**
     * Request code that links onActivityResult to the launch made in showOrganizationSelection.
     */
    private static final int REQUEST_ORG_SELECTION = 1001;

    private OrganizationLoginListModel viewModel;
    private PagerFragment pagerFragment;
    /**
     * True once the selection screen has been launched. It is saved in onSaveInstanceState, so a
     * rotation after an empty load doesn't launch the selection a second time.
     */
    private boolean selectionStarted;

    /**
     * Registered in onCreate and unregistered in onDestroy, so login events are handled for the
     * whole life of the activity, including while it is stopped.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginEvent(intent);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the state written by onSaveInstanceState; false on a fresh start.
        selectionStarted = savedInstanceState != null && savedInstanceState.getBoolean("LoginActivity.SelectionStarted");
        FrameLayout root = new FrameLayout(this);
        // The container is built in code, and the generated id is what the fragment transaction
        // needs in order to attach the pager fragment.
        root.setId(View.generateViewId());
        setContentView(root);
        // On recreation the fragment manager restores the pager fragment itself, so adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            // commitNow, not commit, so the fragment is already in the manager when the next line
            // looks it up.
            getSupportFragmentManager().beginTransaction().add(root.getId(), new PagerFragment()).commitNow();
        }
        // Takes the manager's first fragment as the pager fragment, which holds as long as nothing
        // else was added before it.
        pagerFragment = (PagerFragment) getSupportFragmentManager().getFragments().get(0);
        viewModel = ViewModelProviders.of(this).get(OrganizationLoginListModel.class);
        // Every change to the loaded logins repopulates the pager through showOrganizations.
        viewModel.loadOrganizationLogins(this).observe(this, logins -> showOrganizations());
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter(LoginHelper.loginEventAction));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("LoginActivity.SelectionStarted", selectionStarted);
    }

    /**
     * Pushes the view model's sorted logins into the adapter, then opens the selection only when
     * all three hold: the list is empty, loading ended in SUCCESS, and no selection was started.
     * An empty list that is still loading, or one seen after the user returned from the selection,
     * just updates the pager.
     */
    private void showOrganizations() {
        List<OrganizationLogin> logins = viewModel.getSortedLogins(this);
        pagerFragment.adapter.setItems(logins);
        if (logins.isEmpty() && viewModel.getLoadingStatus() == LiveModel.LoadingStatus.SUCCESS && !selectionStarted) {
            showOrganizationSelection();
        }
    }

    /** Lets the user pick an organization of the phonebook, unless the host hides the choice. */
    public void showOrganizationSelection() {
        IAuthenticationComponentHostingApplication host = IAuthenticationComponentHostingApplication.getInstance();
        // Nothing happens when there is no host or the host hides the choice. The flag is set
        // before the launch so showOrganizations won't start a second selection.
        if (host != null && !host.shouldHideOrgSelection(this)) {
            selectionStarted = true;
            startActivityForResult(host.getOrgSelectionIntent(this), REQUEST_ORG_SELECTION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled selections, other request codes and results without data are ignored.
        if (requestCode == REQUEST_ORG_SELECTION && resultCode == RESULT_OK && data != null) {
            String orgId = data.getStringExtra(EXTRA_ORG_ID);
            // Moves the chosen id to the front of the stored list of chosen organizations.
            OrganizationLoginHelper.saveOrgInPreferences(this, orgId);
            // If the model has no login for the chosen id, nothing is loaded, but the pager is
            // still refreshed and moved.
            OrganizationLogin login = viewModel.findLogin(orgId);
            if (login != null) {
                // Loads the organization's login data for the current UI language, passing the
                // view model along.
                login.load(this, LocaleUtil.getLanguageLocale().getLanguage(), viewModel);
            }
            showOrganizations();
            // Jumps without animation to the chosen organization's page, using the adapter's index
            // for that id.
            pagerFragment.pager.setCurrentItem(pagerFragment.adapter.indexOfOrganization(orgId), false);
        }
    }

    private void onLoginEvent(Intent intent) {
        switch (LoginHelper.getLoginEventCode(intent)) {
            case START_LOGIN:
                // The loading dialog stays up until an error or success event dismisses it.
                LoadingDialog.showLoadingIndicator(getSupportFragmentManager(), null);
                break;
            case LOGIN_ERROR:
                LoadingDialog.dismissLoadingIndicator(getSupportFragmentManager());
                LoginHelper.LoginResultCode code = LoginHelper.getLoginResultCode(intent);
                // The login is null when the event's org id isn't in the model, and it is passed
                // on as is.
                OrganizationLogin login = viewModel.findLogin(LoginHelper.getOrgIdFromIntent(intent));
                String message = code.getErrorMessage(this, login);
                // A null message means the error code has nothing to show, so only the loading
                // dialog is dismissed.
                if (message != null) {
                    AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(this, (IPETheme) null, code.getErrorTitle(this, login), message, true);
                    alert.addOKButton(this, null);
                    alert.show(getSupportFragmentManager(), null);
                }
                break;
            case LOGIN_SUCCESS:
                LoadingDialog.dismissLoadingIndicator(getSupportFragmentManager());
                // RESULT_OK tells the caller the login succeeded. Finishing also leads to
                // onDestroy, which unregisters the receiver.
                setResult(RESULT_OK);
                finish();
                break;
            // Other event codes are ignored.
            default:
                break;
        }
    }

    /** Holds the pager, whose pages are child fragments of this one. */
    public static class PagerFragment extends Fragment {
        /**
         * Package-private so the enclosing activity can fill the adapter and move the pager. Both
         * stay null until onCreateView has run.
         */
        OrganizationPagerAdapter adapter;
        ViewPager2 pager;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            IAuthenticationComponentHostingApplication host = IAuthenticationComponentHostingApplication.getInstance();
            // The flag given to the adapter uses the same host check as showOrganizationSelection.
            adapter = new OrganizationPagerAdapter(this, host != null && !host.shouldHideOrgSelection(getContext()));
            pager = new ViewPager2(inflater.getContext());
            pager.setAdapter(adapter);
            return pager;
        }
    }
}
