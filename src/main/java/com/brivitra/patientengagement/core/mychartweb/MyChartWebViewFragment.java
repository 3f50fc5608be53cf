/*
 * Hosts a WebView that shows a patient web portal inside a component host, in one of two modes:
 * session mode from MyChartWebArgs, or direct mode from DirectUrlArgs. In session mode,
 * loginAndLaunchWebsite first prepares a web session and asks a service for a direct URL. If that
 * is unavailable, fallbackToJumpToken requests a login token, retries with other token types, and
 * finally hands off to an external browser. launchUrlRequest sorts each starting URL by where it
 * leads, and the WebView clients call back into this fragment as their Client and Listener. Most
 * of those callbacks are forwarded to _manager, which may be swapped for a subclass. The close,
 * finish-later and back actions first ask the page script, through the JavaScript bridge, whether
 * it handles the action, and only then log out and close.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IComponentHostPopup;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.gms.common.util.ArrayUtils;

import java.util.List;
import java.util.Set;

/**
 * A fragment which presents to the user the MyChart website using a webview.
 * An instance of this fragment should be constructed using the `newInstance` factory method, and
 * then presented to the user.
 */
public class MyChartWebViewFragment extends Fragment implements IComponentFragment, MyChartWebViewClient.Client, MyChartJavascriptInterface.Listener, ExternalJumpDialogFragment.Listener, FileUtil.FileChooserTypeSelectionListener, WebActivityListener
{
    /**
     * Interface to define a listener for when an asynchronous action has completed.
     * @param <T> The type return value of the action.
     */
    public interface OnAsyncActionCompleteListener<T>
    {
        /**
         * Called with the script result string from runJavascript, or with null from
         * logoutOfMyChart once logout navigation has been started or skipped.
         */
        void onActionComplete(T value);
    }

    /**
     * Receives lifecycle, page and error events and decides loading and override behaviour.
     * onCreate builds it from the class and args stored in the arguments, or falls back to the
     * default manager, so by onCreateView it is never null.
     */
    MyChartWebViewFragmentManager _manager;
    private WebView _webView;
    /**
     * Created and registered in onCreate only when the manager supplies an intent filter. It is
     * unregistered and cleared in onDetach, so it exists at most once per attachment.
     */
    private BroadcastReceiver _refreshReceiver;
    private MyChartWebViewClient _webViewClient;
    private MyChartWebChromeClient _webChromeClient;
    private MyChartJavascriptInterface _javascriptInterface;
    /**
     * The single menu item for the current ButtonStyle, or null for NONE. resetButtonVisibility
     * and onCreateOptionsMenu toggle its visibility through _hideButton.
     */
    private MenuItem _button;
    private boolean _hideButton;
    /**
     * Set only when the fragment was built from DirectUrlArgs. The view is launched in direct mode
     * from these when _args is null.
     */
    private DirectUrlArgs _urlArgs;
    /**
     * When non-null, the fragment is in session mode: it logs in, exposes the JavaScript bridge
     * and keeps session locks. It is saved in instance state, so args set later through launchPage
     * also survive recreation.
     */
    private MyChartWebArgs _args;
    /**
     * The URL most recently passed to launchUrlRequest. Page-finish checks, the initial load,
     * cookie expiry and the logout URL host all read it.
     */
    private String _baseUrl;
    /**
     * A blank, non-external placeholder so getOrganization has a value before onCreate. onCreate
     * may replace it with the args' organization or a query-parameter organization, and resets it
     * to this same default if it ends up null.
     */
    private PEOrganizationInfo _organization = new PEOrganizationInfo("", "", "", 0, false);;
    private LinearLayout _organizationView;
    private View _loadingView;
    private ImageView _organizationLogo;
    private TextView _organizationName;
    /**
     * Becomes true on the first committed page and is reset before each initial load. While it is
     * false, declining or accepting an external launch closes the fragment, because nothing has
     * been shown yet.
     */
    private boolean _didLoadFirstPage;
    /**
     * Set after handing a URL to the external browser and kept in instance state. On return,
     * onCreateView skips setup and loading, and onResume closes the fragment in session mode.
     */
    private boolean _closeOnResume;
    private WebSessionManager.IWebSessionEventListener _webViewListener;
    /**
     * True only while a URL returned by the direct-URL service is loading. A login redirect seen
     * in that window triggers the jump-token fallback instead of an error. A commit of any page, a
     * finish on _baseUrl, or the fallback itself clears it.
     */
    private boolean _fallbackToJumpTokenOnFail;
    /**
     * Set once logoutAndClose starts, so site errors raised by the logout navigation do not reach
     * the manager's error handler.
     */
    private boolean _isClosing;
    private boolean _isShowingWebBlobHtmlFile = false;
    /**
     * Taken from the arguments in onCreateView and possibly cleared there. logoutAndClose reads it
     * to decide whether to invalidate the patient's alerts.
     */
    private boolean _shouldRefreshAlertsAndHomePageFeed;

    /**
     * Argument key for a generic jump link. onCreate adds its value to _args as an epichttp
     * parameter, and onCreateView compares it against the list below.
     */
    public static final String GENERIC_MO_JUMP_LINK_KEY = "KEY_GENERIC_LINK";
    /**
     * Compared by exact string match after lowercasing the link. Entries must therefore be
     * lowercase full links; a link with any extra path or query text does not match and keeps the
     * refresh on.
     */
    private static final String[] EPIC_HTTPS_THAT_SHOULD_NOT_REFRESH_HP_FEED_AND_ALERTS = new String[] { "epichttp://questionnaire/mychartquestionnaire/askfromseries",
            "epichttp://questionnaire/mychartquestionnaire/askfromcontact",
            "epichttp://questionnaire/mychartquestionnaire/askquestionnaire",
            "epichttp://medicalhistory",
            "epichttp://coveragedetails",
            "epichttp://insurance/coveragecard",
            "epichttp://insurance",
            "epichttp://app/implants",
            "epichttp://accountmanagement/sharemyrecord",
            "epichttp://continuingcare/viewlist",
            "epichttp://recordaccessed",
            "epichttp://authentication/oauth/review",
            "epichttp://app/immunization-details" };
    /**
     * Query parameter name, matched case-insensitively, whose value becomes the id of an external
     * organization.
     */
    private static final String H2G_ORGANIZATION_ID_KEY = "h2g_org_id";

    /**
     * Intent extra on the host activity that holds a list of Parameter objects read in onCreate.
     */
    public static final String QUERY_PARAMETERS = "queryparameters";
    /**
     * Used as a query parameter name, not a bundle key. When it is present, the organization is
     * forced back to the blank default, even if an organization id was also passed.
     */
    public static final String KEY_LAUNCH_H2G_FROM_LOCAL_ORG = "MyChartWebViewFragment.KEY_LAUNCH_H2G_FROM_LOCAL_ORG";
    //Private keys
    private static final String KEY_DIRECTURL_ARGS = "MyChartWebViewFragment.KEY_DIRECTURL_ARGS";
    /**
     * This key and the next are written only to saved instance state, never to the arguments.
     */
    private static final String KEY_HIDE_BUTTON = "MyChartWebViewFragment.KEY_HIDE_BUTTON";
    private static final String KEY_CLOSE_ON_RESUME = "KEY_CLOSE_ON_RESUME";

    /**
     * The global name under which the bridge object is exposed to page script.
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    /**
     * SharedPreferences file and key that remember the user's choice to always launch outside the
     * app without asking.
     */
    private static final String MYCHART_WEB_VIEW_PREFERENCES = "MyChartWebViewFragment.Preferences";
    private static final String MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH = "MyChartWebViewFragment.Preferences_Always_Launch";

    /**
     * The manager is stored as its Class plus an args Bundle, so it can be rebuilt after
     * recreation through a no-argument constructor.
     */
    public static final String KEY_MANAGER_CLASS = "MyChartWebViewFragment.KEY_MANAGER_CLASS";
    public static final String KEY_MANAGER_ARGS = "MyChartWebViewFragment.KEY_MANAGER_ARGS";
    public static final String KEY_TITLE = "MyChartWebViewFragment.KEY_TITLE";
    public static final String KEY_BUTTON_STYLE = "MyChartWebViewFragment.KEY_BUTTON_STYLE";
    public static final String KEY_WEBVIEW_ARGS = "MyChartWebViewFragment.KEY_WEBVIEW_ARGS";
    /**
     * Boolean argument, false for every direct-URL instance, that asks for the patient's alerts to
     * be invalidated when the fragment closes.
     */
    public static final String KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED = "MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED";

    /**
     * An enum defining which style button the fragment should show.
     */
    public enum ButtonStyle
    {
        /**
         * The int values are what is stored under KEY_BUTTON_STYLE, and fromValue reverses them.
         */
        NONE(0),
        CLOSE(1),
        FINISH_LATER(2);

        private int _value;
        ButtonStyle(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Maps a stored int back to its style, for example 2 to FINISH_LATER. Any other value
         * yields null.
         */
        private static ButtonStyle fromValue(int value)
        {
            ButtonStyle result;
            switch (value)
            {
                case 0:
                    result = ButtonStyle.NONE;
                    break;

                case 1:
                    result = ButtonStyle.CLOSE;
                    break;

                case 2:
                    result = ButtonStyle.FINISH_LATER;
                    break;

                default:
                    result = null;
                    break;
            }

            return result;
        }
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @param webViewLaunchArgs  The web view launch args.
     * @return The instance.
     */
    public static MyChartWebViewFragment newInstance(MyChartWebArgs webViewLaunchArgs)
    {
        // Session-mode default: no override manager, no title and no menu button.
        return newInstance(webViewLaunchArgs, null, null, ButtonStyle.NONE);
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @param webViewLaunchArgs  The web view launch args.
     * @param overrideManager    (Optional) A custom manager to register with the fragment.
     * @param title              (Optional) The title to use in the support action bar.
     * @param buttonStyle        (Optional) The style button to show to the user.
     * @return The instance
     */
    public static MyChartWebViewFragment newInstance(MyChartWebArgs webViewLaunchArgs, MyChartWebViewFragmentManager overrideManager, String title, ButtonStyle buttonStyle)
    {
        // Same as the full overload with alert refresh turned off.
        return newInstance(webViewLaunchArgs, overrideManager, title, buttonStyle, false);
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @param webViewLaunchArgs The web view launch args.
     * @param overrideManager   (Optional) A custom manager to register with the fragment.
     * @param title             (Optional) The title to use in the support action bar.
     * @param buttonStyle       (Optional) The style button to show to the user.
     * @param shouldRefreshAlertsAndHomePageFeed Whether alerts should be invalidated when the fragment closes.
     * @return The instance
     */
    public static MyChartWebViewFragment newInstance(MyChartWebArgs webViewLaunchArgs, MyChartWebViewFragmentManager overrideManager, String title, ButtonStyle buttonStyle, boolean shouldRefreshAlertsAndHomePageFeed)
    {
        MyChartWebViewFragment result = new MyChartWebViewFragment();
        Bundle args = new Bundle();
        // Launch args go in as a Parcelable so onCreate can restore them from the arguments after
        // recreation.
        args.putParcelable(KEY_WEBVIEW_ARGS, webViewLaunchArgs);
        args = initializeBaseProperties(args, overrideManager, title, buttonStyle, shouldRefreshAlertsAndHomePageFeed);
        result.setArguments(args);

        return result;
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @param directUrlArgs  The web view launch args.
     * @return The instance.
     */
    public static MyChartWebViewFragment newInstance(DirectUrlArgs directUrlArgs)
    {
        // Direct-URL default shows the close button, because direct mode has no page-driven way to
        // leave.
        return newInstance(directUrlArgs, null, null, ButtonStyle.CLOSE);
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @param directUrlArgs      The web view launch args.
     * @param overrideManager    (Optional) A custom manager to register with the fragment.
     * @param title              (Optional) The title to use in the support action bar.
     * @param buttonStyle        (Optional) The style button to show to the user.
     * @return The instance
     */
    public static MyChartWebViewFragment newInstance(DirectUrlArgs directUrlArgs, MyChartWebViewFragmentManager overrideManager, String title, ButtonStyle buttonStyle)
    {
        MyChartWebViewFragment result = new MyChartWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_DIRECTURL_ARGS, directUrlArgs);
        // The alert-refresh flag is always false in direct mode.
        args = initializeBaseProperties(args, overrideManager, title, buttonStyle, false);
        result.setArguments(args);

        return result;
    }

    /**
     * Adds the shared keys to args and returns the same bundle. Title may be null; buttonStyle
     * must not be, since its int value is read. The manager's args are taken at creation time, so
     * later changes to the instance are not stored.
     */
    private static Bundle initializeBaseProperties(Bundle args, MyChartWebViewFragmentManager overrideManager, String title, ButtonStyle buttonStyle, boolean shouldRefreshAlertsAndHomePageFeed)
    {
        if (overrideManager != null)
        {
            args.putSerializable(KEY_MANAGER_CLASS, overrideManager.getClass());
            args.putBundle(KEY_MANAGER_ARGS, overrideManager.getArgs());
        }
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_BUTTON_STYLE, buttonStyle.getValue());
        args.putBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, shouldRefreshAlertsAndHomePageFeed);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On recreation, launch args, button visibility and the close-on-resume flag come from
        // saved state, while the manager and direct args are read from the arguments again below.
        // When _args is restored this way, the organization is not re-read from it; only the query
        // parameters further down can change it.
        if (savedInstanceState != null)
        {
            _args = savedInstanceState.getParcelable(KEY_WEBVIEW_ARGS);
            _hideButton = savedInstanceState.getBoolean(KEY_HIDE_BUTTON);
            _closeOnResume = savedInstanceState.getBoolean(KEY_CLOSE_ON_RESUME, false);
            _shouldRefreshAlertsAndHomePageFeed = savedInstanceState.getBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, false);
        }
        else
        {
            // On a fresh start the button begins visible; onCreateOptionsMenu then applies the
            // style's own rule.
            _hideButton = false;
        }

        if (getArguments() != null)
        {
            if (getArguments().containsKey(KEY_MANAGER_CLASS))
            {
                // Reflection requires the manager class to have an accessible no-argument
                // constructor. If construction throws, the stack trace is printed, _manager stays
                // null and the default manager is used below.
                Class<?> managerType = (Class<?>)getArguments().getSerializable(KEY_MANAGER_CLASS);
                if (managerType != null)
                {
                    try
                    {
                        _manager = (MyChartWebViewFragmentManager)managerType.newInstance();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // The stored args are applied only when a manager was actually built.
                    if (_manager != null && getArguments().containsKey(KEY_MANAGER_ARGS))
                    {
                        _manager.setArgs(getArguments().getBundle(KEY_MANAGER_ARGS));
                    }
                }
            }
            // Arguments are consulted only when saved state gave no args, so launch args set later
            // by launchPage and saved are not overwritten by the original ones.
            if (_args == null)
            {
                _args = getArguments().getParcelable(KEY_WEBVIEW_ARGS);
                if (_args != null)
                {
                    _organization = _args.getOrganization();
                }
            }
            // Direct-URL args are always taken from the arguments; they are not kept in saved
            // state.
            _urlArgs = getArguments().getParcelable(KEY_DIRECTURL_ARGS);
        }

        Boolean launchH2GFromLocalOrg = false;

        // Check the activity's query parameters; if the h2g org key is there, then we launch h2g for that organization.
        if (getActivity() != null && getActivity().getIntent() != null &&
            getActivity().getIntent().hasExtra(QUERY_PARAMETERS))
        {
            // Parameters are applied in list order, so a later organization id replaces an earlier
            // one. Each match creates an external organization that carries only its id.
            List<Parameter> queryParamsList = getActivity().getIntent().getParcelableArrayListExtra(QUERY_PARAMETERS);
            if (queryParamsList != null)
            {
                for (Parameter param : queryParamsList)
                {
                    if (param.getName().equalsIgnoreCase(H2G_ORGANIZATION_ID_KEY))
                    {
                        String organizationId = param.getValue();
                        _organization = new PEOrganizationInfo(organizationId, "", "", 0, true);
                    }
                    if (param.getName().equalsIgnoreCase(KEY_LAUNCH_H2G_FROM_LOCAL_ORG))
                    {
                        launchH2GFromLocalOrg = true;
                    }
                }
            }
        }

        //If launching h2g from local mychart, then we want the organization to be null
        if (launchH2GFromLocalOrg)
        {
            // The local-org flag overrides any organization id found above, and the null is then
            // normalised just below.
            _organization = null;
        }

        //If _organization is null, then we set it to default values
        if (_organization == null)
        {
            // From here on _organization is non-null for the rest of onCreate's flow.
            _organization = new PEOrganizationInfo("", "", "", 0, false);
        }

        // handle case when coming from a generic MO jump link
        if (_args != null && getArguments() != null && getArguments().containsKey(GENERIC_MO_JUMP_LINK_KEY))
        {
            // The generic link travels to the site as an extra launch parameter named epichttp.
            _args.addParameter(new Parameter("epichttp", getArguments().getString(GENERIC_MO_JUMP_LINK_KEY)));
        }

        if (_manager == null)
        {
            // Default manager used when no override was stored or it could not be built.
            _manager = new MyChartWebViewFragmentManager();
        }

        // Setup refresh receiver
        IntentFilter refreshIntentFilter = _manager.getRefreshIntentFilter();
        // The receiver is registered only once per attachment and only with a context. Any
        // matching local broadcast reloads the page.
        if (refreshIntentFilter != null && getContext() != null)
        {
            if (_refreshReceiver == null)
            {
                _refreshReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        _webView.reload();
                    }
                };
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(_refreshReceiver, refreshIntentFilter);
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context != null)
        {
            // Debuggable builds turn on remote inspection of WebView contents. This is a
            // process-wide static setting, not one tied to this view.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wp_mychart_webview_fragment, container, false);

        _webView = view.findViewById(R.id.wp_mychart_webview);
        _loadingView = view.findViewById(R.id.wp_mychart_loading);
        //setting the onTouchListener on loading view since it stops the user from navigating by tapping the screen
        _loadingView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                //returning true so that this intercepts touch events being passed to the underlying view
                return true;
            }
        });
        _organizationView = view.findViewById(R.id.wp_mychart_orgInfoView);
        _organizationLogo = view.findViewById(R.id.wp_mychart_orgIcon);
        _organizationName = view.findViewById(R.id.wp_mychart_orgName);

        Bundle args = getArguments();
        if (args != null)
        {
            // Re-read from the arguments on each view creation, replacing any value restored from
            // saved state.
            _shouldRefreshAlertsAndHomePageFeed = args.getBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED);

            if (_shouldRefreshAlertsAndHomePageFeed)
            {
                if (shouldEpicHttpNotRefreshAlertsAndFeed(args))
                {
                    _shouldRefreshAlertsAndHomePageFeed = false;
                }
            }

            // A null title is ignored by updateActivityTitleBar, which leaves the host's current
            // title in place.
            updateActivityTitleBar(args.getString(KEY_TITLE));
        }

        // The options menu is requested only when a button style is stored, so NONE instances add
        // no menu items.
        if (getButtonStyle() != ButtonStyle.NONE)
        {
            setHasOptionsMenu(true);
        }

        // When coming back from the external browser, nothing is set up or loaded, because
        // onResume is about to close the fragment.
        if (!_closeOnResume)
        {
            // This must run before either launch, because launchUrlRequest does nothing without
            // the web view client it creates.
            webViewOneTimeSetup();

            // Session args take precedence; direct args are used only when there are no session
            // args.
            if (_args != null)
            {
                // launch the web view
                loginAndLaunchWebsite();
            }
            else if (_urlArgs != null)
            {
                // launch the url request
                launchUrlRequest(_urlArgs.getDirectUrl(), _urlArgs.getAllowedHosts(), false, null);
            }
        }

        // The manager is told about the view after the load has been started.
        _manager.onCreateView(this);

        // The first layout pass removes this listener and installs a scroll listener instead. From
        // then on any downward scroll collapses the host toolbar. This code never expands it
        // again.
        _webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                ViewTreeObserver observer = _webView.getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(this);
                observer.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
                {
                    @Override
                    public void onScrollChanged()
                    {
                        if (getComponentHost() == null)
                        {
                            return;
                        }

                        int scrollY = _webView.getScrollY();
                        if (scrollY > 0)
                        {
                            getComponentHost().setToolBarExpanded(false);
                        }
                    }
                });
            }
        });

        return view;
    }

    /**
     * Returns true only when the arguments carry a generic link whose lowercased form equals one
     * of the listed links.
     */
    private boolean shouldEpicHttpNotRefreshAlertsAndFeed(Bundle args)
    {
        if (!args.containsKey(GENERIC_MO_JUMP_LINK_KEY))
        {
            return false;
        }
        String genericLink = getArguments().getString(GENERIC_MO_JUMP_LINK_KEY);
        return ArrayUtils.contains(EPIC_HTTPS_THAT_SHOULD_NOT_REFRESH_HP_FEED_AND_ALERTS, genericLink.toLowerCase());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resumes WebView timers and script that onPause suspended.
        if (_webView != null)
        {
            _webView.onResume();
        }

        _manager.onResume(this);

        // Closing on resume happens only in session mode. It invalidates the home feed first, so
        // the host's next screen shows fresh data after the browser hand-off.
        if (_closeOnResume)
        {
            if (_args != null)
            {
                IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (homePageComponentAPI != null)
                {
                    homePageComponentAPI.notifyFeedInvalidated(getContext());
                }

                if (getComponentHost() != null)
                {
                    getComponentHost().closeComponentFragment(getId());
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        ButtonStyle buttonStyle = getButtonStyle();

        switch (buttonStyle)
        {
            case CLOSE:
                // A menu item is inflated only when the menu does not already hold it, which
                // avoids duplicates when the menu is rebuilt.
                if (menu.findItem(R.id.wp_mychartweb_close) == null)
                {
                    inflater.inflate(R.menu.wp_mychart_close, menu);
                }

                _button = menu.findItem(R.id.wp_mychartweb_close);
                _hideButton = false;
                break;

            case FINISH_LATER:
                if (menu.findItem(R.id.wp_mychartweb_finishlater) == null)
                {
                    inflater.inflate(R.menu.wp_mychart_finishlater, menu);
                }

                _button = menu.findItem(R.id.wp_mychartweb_finishlater);
                // Finish-later starts hidden until resetButtonVisibility learns from the page that
                // a continue-later control exists.
                _hideButton = true;
                break;

            default:
                _button = null;
                break;
        }

        if (_button != null)
        {
            // Applies the visibility that was just chosen, or the restored one after recreation.
            _button.setVisible(!_hideButton);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Menu items are tinted with the current organization's theme after inflation.
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Finish later tries the page's continue-later action; close logs out and closes without
        // asking the page first.
        if (item.getItemId() == R.id.wp_mychartweb_finishlater)
        {
            saveAndClose();
            return true;
        }
        else if (item.getItemId() == R.id.wp_mychartweb_close)
        {
            logoutAndClose();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        _manager.onPause(this);

        if (_webView != null)
        {
            // When the activity is finishing, loading a blank page stops page activity for good;
            // otherwise the WebView is only paused so onResume can continue it.
            if (getActivity() != null && getActivity().isFinishing())
            {
                _webView.loadUrl("about:blank");
            }
            else
            {
                _webView.onPause();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Launch args and flags are saved here; the direct-URL args and manager already live in
        // the arguments.
        outState.putParcelable(KEY_WEBVIEW_ARGS, _args);
        outState.putBoolean(KEY_HIDE_BUTTON, _hideButton);
        outState.putBoolean(KEY_CLOSE_ON_RESUME, _closeOnResume);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // In session mode, the jump-token lock taken in loginAndLaunchWebsite is released. Without
        // direct-URL support, cookies outside the allow list are expired; with it, the session
        // setup is kept for reuse.
        if (_args != null)
        {
            WebSessionManager.endJumpTokenLaunchLock();
            if (_args != null && !WebSessionManager.isDirectUrlSupported(_args.getUserContext()))
            {
                // remove all cookies in the WebView's CookieManager that aren't in our allow list
                clearCookies();
            }
            else if (_args != null)
            {
                WebSessionManager.maintainCurrentSessionSetup(getContext(), _args.getUserContext(), _args.getPatientContext());
            }
        }

        // The manager is notified before the client timer and receiver are torn down.
        _manager.onDetach(this);

        if (_webViewClient != null)
        {
            // Stops the client's timer so it cannot fire timeout callbacks after detach.
            _webViewClient.stopTimer();
            _webViewClient = null;
        }

        if (_refreshReceiver != null && getContext() != null)
        {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_refreshReceiver);
            _refreshReceiver = null;
        }

        // Later calls such as reload, stopLoading and runJavascript check for null and become
        // no-ops.
        _webView = null;
    }

    @Override
    public void onRetainedConfigurationChange()
    {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results for file chooser requests are forwarded only in session mode, where a
        // user context exists.
        if (_args != null)
        {
            FileUtil.onRequestPermissionsResultForFragment(requestCode, permissions, grantResults, this, _args.getUserContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (_webChromeClient == null)
        {
            return;
        }

        // Request codes are FileChooserType values, as started in onUserChoseType. Any unknown
        // code or non-OK result cancels the pending upload so the page's file callback is still
        // answered.
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type != null && resultCode == Activity.RESULT_OK)
        {
            _webChromeClient.onFileReceived(type, data);
        }
        else
        {
            _webChromeClient.cancelUpload();
        }
    }

    @Override
    public boolean handleBackNavigation()
    {
        // Back is always reported as handled; tryGoBack decides asynchronously whether to navigate
        // or close.
        tryGoBack();
        return true;
    }

    @Override
    public boolean canClose()
    {
        // Returns true at once, although the close happens later or not at all if the page's own
        // cancel action runs instead.
        cancelAndClose();
        return true;
    }

    @Override
    public void shouldWarnBeforeUnload(final IComponentFragment.OnBeforeUnloadCallback callback)
    {
        // evaluateJavascript returns a JSON-encoded result, so a true boolean arrives as the
        // string true. Any other result, including null, continues without a warning.
        runJavascript("WP.Events.showBeforeUnloadMessage()", new OnAsyncActionCompleteListener<String>()
        {
            @Override
            public void onActionComplete(String finalResult)
            {
                if (finalResult.equals("true"))
                {
                    callback.showWarning();
                }
                else
                {
                    callback.continueWithoutWarning();
                }
            }
        });
    }

    // region Web View Client Client Methods

    @Override
    public boolean shouldOverrideUrlLoadingInMyChart(Uri url, boolean isMyChartWebUrl)
    {
        // The manager decides whether an allowed navigation is replaced by custom handling.
        return _manager.shouldOverrideAllowedPageLoad(this, url, isMyChartWebUrl);
    }

    @Override
    public void onPageStarted(String url)
    {
        _manager.onPageStarted(this, url);
    }

    @Override
    public void onPageFinished(String url)
    {
        // Special handling for jump into mychart fall backs.
        if (_fallbackToJumpTokenOnFail)
        {
            // The fallback window ends once the base URL itself finishes, compared
            // case-insensitively. Finishing any other URL leaves it open until a page commits.
            if (url.equalsIgnoreCase(_baseUrl))
            {
                // The base page finished loading, so no fallback is needed.
                _fallbackToJumpTokenOnFail = false;
            }
        }

        // Direct mode has no app-supplied title, so the page's own title is shown.
        if (_args == null)
        {
            if (getComponentHost() != null)
            {
                getComponentHost().setComponentTitle(_webView.getTitle());
            }
        }

        _manager.onPageFinished(this);
    }

    @Override
    public void onPageCommitVisible(String url)
    {
        // The first visible page commit ends the fallback window, so a later login redirect
        // becomes an ordinary error.
        _didLoadFirstPage = true;

        _fallbackToJumpTokenOnFail = false;
    }

    @Override
    public void onMyChartError()
    {
        // Errors are swallowed once closing has started, because the logout navigation may produce
        // them.
        if (!_isClosing)
        {
            _manager.onMyChartError(this);
        }
    }

    @Override
    public void onHttpError()
    {
        _manager.onHttpError(this);
    }

    @Override
    public void onTimeout()
    {
        // A timeout goes to the same error handler even while closing.
        _manager.onMyChartError(this);
    }

    @Override
    public void launchEpicHttpInMyChart(Uri link)
    {
        _manager.onEpicHttpRequest(this, link);
    }

    @Override
    public void launchAllowedPdf(Uri link)
    {
        IComponentHost host = getComponentHost();
        if (host != null)
        {
            // Allowed PDFs open in the app's PDF viewer as a new workflow, and only when a host is
            // available.
            PdfFragment fragment = PdfFragment.newInstance(link, null, true);

            host.launchComponentFragment(fragment, NavigationType.NEW_WORKFLOW);
        }
    }

    @Override
    public void launchInExternalBrowser(Uri link)
    {
        // Disallowed sites open in the browser only after the user confirms in the external-jump
        // dialog.
        checkExternalAppActionWithUser(ExternalJumpDialogFragment.Action.LAUNCH_APP, link, null);
    }

    @Override
    public void launchInExternalApp(Uri link)
    {
        // External app links and disallowed PDFs launch without a confirmation dialog.
        launchUriInExternalApp(link);
    }

    @Override
    public void downloadFile(final FileDownloadArgs downloadArgs)
    {
        // Downloads also go through the confirmation dialog and start in onYesClicked.
        checkExternalAppActionWithUser(ExternalJumpDialogFragment.Action.DOWNLOAD_FILE, null, downloadArgs);
    }

    @Override
    public void onMyChartLoginRedirect()
    {
        // A redirect to login during a direct-URL load means the session was not accepted, so the
        // jump-token path is tried instead.
        if (_fallbackToJumpTokenOnFail)
        {
            // The direct URL launch was redirected to login - fallback
            fallbackToJumpToken();
        }
        else
        {
            // Otherwise, error out.
            _manager.onMyChartError(this);
        }
    }

    @Override
    public boolean isShowingWebBlobHtmlFile()
    {
        return _isShowingWebBlobHtmlFile;
    }

    @Override
    public void setIsShowingWebBlobHtmlFile(boolean isShowingWebBlobHtmlFile)
    {
        _isShowingWebBlobHtmlFile = isShowingWebBlobHtmlFile;
    }

    // endregion

    // region Javascript Interface Listener Methods
    @Override
    public void onJavascriptRequestsClose()
    {
        // Script-requested close skips the page cancel check and goes straight to logout.
        logoutAndClose();
    }

    @Override
    public void resetIdleTimer()
    {
        // Page activity resets the app's idle timer when the application component is registered.
        IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api != null)
        {
            api.resetIdleTimer();
        }
    }

    @Override
    public void setWebViewTitle(final String newTitle)
    {
        // The title change is posted to the UI thread. A blank title restores the title stored in
        // the arguments, which setActivityTitle keeps current.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!StringUtils.isNullOrWhiteSpace(newTitle))
                {
                    updateActivityTitleBar(newTitle);
                }
                else
                {
                    Bundle args = getArguments();
                    if (args != null)
                    {
                        updateActivityTitleBar(args.getString(KEY_TITLE));
                    }
                }
            }
        });
    }


    @Override
    public void disableCloseButton()
    {
        // Only popup hosts support toggling the close button; other hosts ignore the request.
        if (getComponentHost() instanceof IComponentHostPopup)
        {
            ((IComponentHostPopup)getComponentHost()).disableCloseButton();
        }
    }

    @Override
    public void reenableCloseButton()
    {
        if (getComponentHost() instanceof IComponentHostPopup)
        {
            ((IComponentHostPopup)getComponentHost()).reenableCloseButton();
        }
    }
    // endregion

    // region External App dialog listener implementation

    @Override
    public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri link, FileDownloadArgs downloadArgs)
    {
        switch (action)
        {
            // After launching, the fragment closes if no page was ever shown, because the external
            // link was the launch target itself.
            case LAUNCH_APP:
                launchUriInExternalApp(link);
                // If this is the very first page, close this fragment
                if (!_didLoadFirstPage)
                {
                    if (getComponentHost() != null)
                    {
                        getComponentHost().closeComponentFragment(getId());
                    }
                }
                break;
            case DOWNLOAD_FILE:
                // The download starts only after the user agreed in the dialog.
                doFileDownload(downloadArgs);
                break;
        }
    }

    @Override
    public void onNoClicked(Uri link)
    {
        // If this is the very first page, close this fragment
        if (!_didLoadFirstPage)
        {
            if (getComponentHost() != null)
            {
                getComponentHost().closeComponentFragment(getId());
            }
        }
    }

    // endregion

    // region FileChooserTypeSelectionListener methods


    @Override
    public void onUserChoseType(FileChooserType chosenType)
    {
        // Without a chrome client there is no pending upload to serve.
        if (_webChromeClient == null)
        {
            return;
        }

        Intent intent = _webChromeClient.getUploadIntent(chosenType);

        if (intent != null)
        {
            try
            {
                // The chosen type's value is the request code, so onActivityResult can map the
                // result back to its type. Start failures are caught and ignored.
                startActivityForResult(intent, chosenType.getValue());
            }
            catch (Exception e)
            {

            }
        }

    }

    @Override
    public void onUserCanceledTypeSelection()
    {
        // Tells the chrome client to end the pending upload when the user backs out of type
        // selection.
        if (_webChromeClient != null)
        {
            _webChromeClient.cancelUpload();
        }
    }

    // endregion
    
    @Override
    public void onActivity()
    {
        // Forwards user activity to the JavaScript bridge.
        if (_javascriptInterface != null)
        {
            _javascriptInterface.setActivity();
        }
    }

    /**
     * Tells the web view fragment to launch a specific page.
     *
     * @param args The args for the new page to launch.
     */
    public void launchPage(MyChartWebArgs args)
    {
        // Switches the fragment into session mode with new args. The view must already exist,
        // because the bridge attaches to _webView. The bridge is added once, then the organization
        // header is refreshed and login starts again.
        _args = args;
        if (getContext() != null)
        {
            if (_javascriptInterface == null)
            {
                _javascriptInterface = new MyChartJavascriptInterface(getActivity(), _webView, this);
                _webView.addJavascriptInterface(_javascriptInterface, JAVASCRIPT_INTERFACE_NAME);
            }
        }

        // Setups H2G view
        setupH2GView();

        loginAndLaunchWebsite();
    }

    public MyChartWebArgs getArgs()
    {
        return _args;
    }

    public MyChartWebViewFragmentManager getManager()
    {
        return _manager;
    }

    /**
     * Returns the organization that this fragment will be launching to.
     * @return The organization
     */
    public PEOrganizationInfo getOrganization()
    {
        return _organization;
    }

    /**
     * Replaces the manager used by this fragment and stores it in the fragment's arguments.
     */
    public void setOverrideManager(MyChartWebViewFragmentManager overrideManager)
    {
        if (getArguments() != null)
        {
            getArguments().putSerializable(KEY_MANAGER_CLASS, overrideManager.getClass());
            getArguments().putBundle(KEY_MANAGER_ARGS, overrideManager.getArgs());
        }
        _manager = overrideManager;
    }

    public Set<String> getAllowedHosts()
    {
        // Null until webViewOneTimeSetup has created the client, and again after detach.
        return _webViewClient == null ? null : _webViewClient.getAllowedHosts();
    }

    public WebView getWebView()
    {
        return _webView;
    }

    /**
     * Does nothing, and never calls the listener, when the view is gone. Results arrive on the
     * WebView's callback.
     */
    public void runJavascript(String javascript, final OnAsyncActionCompleteListener<String> listener)
    {
        if (_webView != null)
        {
            _webView.evaluateJavascript(javascript, new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String s)
                {
                    if (listener != null)
                    {
                        listener.onActionComplete(s);
                    }
                }
            });
        }
    }

    public void reload()
    {
        if (_webView != null)
        {
            _webView.reload();
        }
    }

    public void stopLoading()
    {
        if (_webView != null)
        {
            _webView.stopLoading();
        }
    }

    /**
     * The title is written to the arguments as well, so a blank page title later falls back to it.
     */
    public void setActivityTitle(String title)
    {
        if (getArguments() != null)
        {
            getArguments().putString(KEY_TITLE, title);
        }
        updateActivityTitleBar(title);
    }

    public void updateActivityTitleBar(String title)
    {
        // A null title or missing host leaves the current title untouched.
        IComponentHost host = getComponentHost();
        if (host != null && title != null)
        {
            host.setComponentTitle(title);
        }
    }

    @Override
    public void logoutAndClose()
    {
        // Without an activity there is no UI thread to post to, so the fragment is not closed.
        if (getActivity() == null)
        {
            return;
        }

        _isClosing = true;

        //Invalidate the patient's alerts if requested.
        if (_shouldRefreshAlertsAndHomePageFeed)
        {
            // Alert invalidation happens before logout, and only when the flag survived
            // onCreateView.
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRefComponentAPI != null)
            {
                myChartRefComponentAPI.invalidateAlertsForPatient(getActivity());
            }
        }

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The fragment closes only after logout reports completion, which may wait for the
                // page script to return the logout path.
                logoutOfMyChart(new OnAsyncActionCompleteListener<Void>()
                {
                    @Override
                    public void onActionComplete(Void value)
                    {
                        if (getComponentHost() != null)
                        {
                            getComponentHost().closeComponentFragment(getId());
                        }
                    }
                });
            }
        });
    }

    /**
     * The manager decides when to call these; both do nothing before the view is inflated.
     */
    void showLoadingView()
    {
        if (_loadingView != null)
        {
            _loadingView.setVisibility(View.VISIBLE);
        }
    }

    void hideLoadingView()
    {
        if (_loadingView != null)
        {
            _loadingView.setVisibility(View.GONE);
        }
    }

    // region Private methods

    private void webViewOneTimeSetup()
    {
        // Needs both the activity and the inflated view; without them no clients are installed,
        // and later launches find no web view client.
        if (getActivity() == null || _webView == null)
        {
            return;
        }

        // Set up our subclassed WebView Client and Chrome Client
        _webChromeClient = new MyChartWebChromeClient(this);
        // The chrome client serves file uploads; the view client classifies navigation and also
        // receives download requests.
        _webView.setWebChromeClient(_webChromeClient);

        _webViewClient = new MyChartWebViewClient(this);
        _webView.setWebViewClient(_webViewClient);
        _webView.setDownloadListener(_webViewClient);

        // configuring web view we build
        WebSettings settings = _webView.getSettings();
        // Script is required for the bridge calls and for evaluateJavascript.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        // mixed content is handled in compatibility mode
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Do not load from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The bridge is exposed only in session mode; direct-mode pages get no native interface.
        if (_args != null)
        {
            if (getContext() != null)
            {
                if (_javascriptInterface == null)
                {
                    _javascriptInterface = new MyChartJavascriptInterface(getActivity(), _webView, this);
                    _webView.addJavascriptInterface(_javascriptInterface, JAVASCRIPT_INTERFACE_NAME);
                }
            }
        }

        if (_urlArgs != null)
        {
            // In direct mode the allowed hosts and optional site host come from the args before
            // any load.
            _webViewClient.setAllowedHosts(_urlArgs.getAllowedHosts());
            if (_urlArgs.getMyChartHost() != null)
            {
                _webViewClient.setMyChartHost(_urlArgs.getMyChartHost());
            }
        }

        // Setups H2G view
        setupH2GView();
    }

    private void setupH2GView()
    {
        // Setups H2G view
        if (getOrganization() == null || !getOrganization().isExternal() || getContext() == null || _args == null)
        {
            _organizationView.setVisibility(View.GONE);
            return;
        }

        _organizationView.setVisibility(View.VISIBLE);

        _organizationName.setText(getOrganization().getOrganizationName());

        // The logo fills in asynchronously; if loading fails, the image view is left as it is.
        ImageLoader.loadImage(getContext(), getOrganization(), new IImageLoaderListener()
        {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource source)
            {
                _organizationLogo.setImageDrawable(image);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource source)
            {
            }
        });
    }

    private void loginAndLaunchWebsite()
    {
        // Only session mode logs in; direct mode is launched by launchUrlRequest instead.
        if (_args == null || getContext() == null)
        {
            return;
        }

        _manager.showLoadingView(this);

        // When offline, an error dialog is shown. Both its OK button and its dismissal close the
        // fragment. If showing fails, for example because the window is gone, the dialog is
        // cancelled.
        if (!WebUtil.hasInternetConnection(getContext()))
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.wp_generic_networkerrortitle)
                    .setMessage(R.string.wp_generic_networkerror)
                    .setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (getComponentHost() != null)
                            {
                                getComponentHost().closeComponentFragment(getId());
                            }
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            if (getComponentHost() != null)
                            {
                                getComponentHost().closeComponentFragment(getId());
                            }
                        }
                    });
            final AlertDialog dialog = builder.create();
            try
            {
                dialog.show();
            }
            catch (Exception e)
            {
                dialog.cancel();
            }

            return;
        }

        // The lock taken here is released in onDetach, and session preparation must happen before
        // the listener is registered.
        WebSessionManager.startJumpTokenLaunchLock();
        WebSessionManager.onPrepareForWebSessionUse(getActivity(), _args.getUserContext(), _args.getPatientContext());
        // Login to this page
        _webViewListener = new WebSessionManager.IWebSessionEventListener()
        {
            @Override
            public void onComplete(boolean isSessionSetup)
            {
                // The direct-URL service is tried only when the session is set up and the user,
                // patient and organization allow direct URLs; every other case uses a jump token.
                if (isSessionSetup && WebSessionManager.canUseDirectUrl(_args.getUserContext(),
                        _args.getPatientContext(), getOrganization().isExternal()))
                {
                    IWebService<GetMyChartUrlResponse> service = WebSessionWebServiceAPIHelper.requestMyChartUrl(_args);
                    if (service != null)
                    {
                        service.setCompleteListener(new OnWebServiceCompleteListener<GetMyChartUrlResponse>()
                        {
                            @Override
                            public void onWebServiceComplete(GetMyChartUrlResponse returnValue)
                            {
                                _manager.hideLoadingView(MyChartWebViewFragment.this);
                                // A usable URL that should stay in the app loads with the fallback
                                // window open. Otherwise the jump-token path runs, with the
                                // pinch-to-zoom token type selected when the response asked to
                                // launch outside.
                                if (!StringUtils.isNullOrWhiteSpace(
                                        returnValue.getRedirectURL()) && !returnValue.shouldLaunchOutsideApp())
                                {
                                    _fallbackToJumpTokenOnFail = true;
                                    // No SSO post here, so the empty post data is never used.
                                    launchUrlRequest(returnValue.getRedirectURL(), returnValue.getAllowedHosts(), false, "");
                                }
                                else
                                {
                                    fallbackToJumpToken(returnValue.shouldLaunchOutsideApp());
                                }
                            }
                        }).setErrorListener(new OnWebServiceErrorListener()
                        {
                            @Override
                            public void onWebServiceError(WebServiceFailedException e)
                            {
                                // Any service error falls back to the jump token rather than
                                // failing.
                                fallbackToJumpToken();
                            }
                        }).run();
                    }
                    else
                    {
                        // A null service, when no request could be built, also falls back.
                        fallbackToJumpToken();
                    }
                }
                else
                {
                    fallbackToJumpToken();
                }
            }
        };
        WebSessionManager.prepareForWebViewLaunch(_webViewListener);
    }

    private void fallbackToJumpToken()
    {
        // The first attempt uses neither special token type.
        fallbackToJumpToken(false, false);
    }

    private void fallbackToJumpToken(boolean usePinchToZoomTokenType)
    {
        // This overload is used after the direct-URL service asked to launch outside, so the retry
        // starts with the pinch-to-zoom type.
        fallbackToJumpToken(false, usePinchToZoomTokenType);
    }

    private void fallbackToJumpToken(final boolean useH2GMYChartFullSiteAccessToken, final boolean usePinchToZoomTokenType)
    {
        // The manager is notified before the args check, so it hears about every fallback.
        _manager.onFallbackToJumpToken(this);
        if (_args == null)
        {
            return;
        }

        _manager.showLoadingView(MyChartWebViewFragment.this);

        // From here on a login redirect is an error, not a reason to fall back again.
        _fallbackToJumpTokenOnFail = false;
        IWebService<GetLoginTokenResponse> jumpWebService = WebSessionWebServiceAPIHelper.getLoginToken(_args, getOrganization(), useH2GMYChartFullSiteAccessToken, usePinchToZoomTokenType);
        if (jumpWebService != null)
        {
            jumpWebService.setCompleteListener(new OnWebServiceCompleteListener<GetLoginTokenResponse>()
            {
                @Override
                public void onWebServiceComplete(GetLoginTokenResponse returnValue)
                {
                    // A response arriving after detach is dropped.
                    if (getContext() == null)
                    {
                        return;
                    }

                    // Retry order when responses keep asking to launch outside and the manager
                    // allows it. An external organization moves from (false, false) to (true,
                    // false); with that token a further response goes to the browser prompt. A
                    // local organization moves to (false, true), then to the browser. An SSO post
                    // is never handed outside; it shows a toast and closes.
                    if (returnValue.shouldLaunchOutsideApp() && _manager.allowLaunchOutsideApp())
                    {
                        if (getOrganization() != null && getOrganization().isExternal() && !useH2GMYChartFullSiteAccessToken)
                        {
                            fallbackToJumpToken(true, false);
                        }
                        else
                        {
                            _manager.hideLoadingView(MyChartWebViewFragment.this);
                            if (returnValue.isSSOPost())
                            {
                                // An SSO post cannot be launched outside the app.
                                ToastUtil.makeErrorText(getContext(), R.string.wp_webview_not_supported, Toast.LENGTH_SHORT).show();
                                if (getComponentHost() != null)
                                {
                                    getComponentHost().closeComponentFragment(getId());
                                }
                            }
                            else
                            {
                                if (getActivity() != null)
                                {
                                    // If this is the second time we go through this case, do a final fallback to the browser
                                    if (useH2GMYChartFullSiteAccessToken || usePinchToZoomTokenType)
                                    {
                                        launchToExternalBrowser(returnValue.getRedirectURL());
                                    }

                                    // Otherwise, retry with the pinch-to-zoom token type.
                                    else
                                    {
                                        fallbackToJumpToken(false, true);
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // A response that may stay in the app is loaded in the WebView, posted
                        // when it is an SSO post.
                        _manager.hideLoadingView(MyChartWebViewFragment.this);
                        launchUrlRequest(returnValue.getRedirectURL(), returnValue.getAllowedHosts(),
                                returnValue.isSSOPost(), returnValue.getUriEncodedSsoPostData());
                    }

                }
            }).setErrorListener(new OnWebServiceErrorListener()
            {
                @Override
                public void onWebServiceError(WebServiceFailedException e)
                {
                    // Token request failures hide the loading view and report a site error, unless
                    // closing has already started.
                    _manager.hideLoadingView(MyChartWebViewFragment.this);
                    onMyChartError();
                }
            }).run();
        }
    }

    private void launchUrlRequest(String directUrl, List<String> allowedHosts, boolean isSsoPost, String ssoPostParameters)
    {
        // A blank URL is treated as a site error.
        if (StringUtils.isNullOrWhiteSpace(directUrl))
        {
            onMyChartError();
            return;
        }

        // The base URL is recorded before classification, so cookie clearing and logout use this
        // host even if the URL is later handed elsewhere.
        _baseUrl = directUrl;
        Uri uriToLoad = Uri.parse(directUrl);

        if (_webViewClient != null && uriToLoad != null)
        {
            // The site host is replaced only in session mode; direct mode keeps the host from its
            // args.
            if (uriToLoad.getHost() != null && _args != null)
            {
                _webViewClient.setMyChartHost(uriToLoad.getHost());
            }

            // A null list keeps the hosts already set on the client.
            if (allowedHosts != null)
            {
                _webViewClient.setAllowedHosts(allowedHosts);
            }

            // Determine which action to perform
            switch (_webViewClient.whereIsThisTakingMe(uriToLoad))
            {
                case MyChartWebsite:
                    tryLoadInitialPage(uriToLoad, true, isSsoPost, ssoPostParameters);
                    break;
                case EpicHttp:
                    launchEpicHttpInMyChart(uriToLoad);
                    break;
                case OtherAllowedWebsite:
                    tryLoadInitialPage(uriToLoad, false, isSsoPost, ssoPostParameters);
                    break;
                case DisallowedWebsite:
                    launchInExternalBrowser(uriToLoad);
                    break;
                case AllowedPdf:
                    launchAllowedPdf(uriToLoad);
                    break;
                case DisallowedPdf:
                case ExternalApp:
                    launchInExternalApp(uriToLoad);
                    break;
                case Error:
                    onMyChartError();
                    break;
                case LoginRedirect:
                    onMyChartLoginRedirect();
                    break;
            }
        }
    }

    private void tryLoadInitialPage(final Uri uriToLoad, final boolean isMyChartWebsite, final boolean isSsoPost, final String ssoPostParameters)
    {
        // The manager may take over the load; only when it declines is the page actually loaded.
        if (!_manager.shouldOverrideAllowedPageLoad(this, uriToLoad, isMyChartWebsite))
        {
            // There isn't any custom action happening instead, try actually loading the content
            _didLoadFirstPage = false;
            if (_args == null)
            {
                // No session setup or loading view is needed for a direct url.
                _webView.loadUrl(_baseUrl);
            }
            else
            {
                _manager.showLoadingView(this);
                // Grant access to this url
                WebSessionManager.prepareForWebViewLaunch(new WebSessionManager.IWebSessionEventListener()
                {
                    @Override
                    public void onComplete(boolean isSessionSetup)
                    {
                        // Session mode grants access first, then either posts the SSO data or
                        // loads with the stored HTTP header fields.
                        _manager.hideLoadingView(MyChartWebViewFragment.this);
                        if (isSsoPost)
                        {
                            // The post body is the encoded parameter string converted with the
                            // platform default charset.
                            _webView.postUrl(_baseUrl, ssoPostParameters.getBytes());
                        }
                        else
                        {
                            _webView.loadUrl(_baseUrl, HttpHeaderFieldsManager.getInstance().getAllHttpHeaderFields());
                        }
                    }
                });
            }
        }
    }

    // expire all cookies for the base url that aren't in the allow list
    private void clearCookies()
    {
        // Cookies are expired only for the scheme and host of the base URL; nothing is done before
        // any URL was launched.
        if (StringUtils.isNullOrWhiteSpace(_baseUrl))
        {
            return;
        }

        Uri baseUri = Uri.parse(_baseUrl);
        String baseUrlRoot = baseUri.getScheme() + "://" + baseUri.getHost();

        if (StringUtils.isNullOrWhiteSpace(baseUrlRoot))
        {
            return;
        }

        // Only the allow list survives. For example, with cookies a=1; b=2 and an allow list of
        // {a}, only b is overwritten with an already-expired copy.
        Set<String> cookiesInAllowList = CookieAllowListManager.getInstance().getCookiesInAllowList();
        CookieManager cookieManager = CookieManager.getInstance();

        String allCookies = cookieManager.getCookie(baseUrlRoot);

        if (!StringUtils.isNullOrWhiteSpace(allCookies))
        {
            // Remove any cookies not on our allow list.
            String[] cookieList = allCookies.split(";");
            for (String cookie : cookieList)
            {
                String[] nameValue = cookie.split("=");
                // Entries without an equals sign, or with an empty value, split into a single part
                // and are skipped.
                if (nameValue.length > 1)
                {
                    String name = nameValue[0].trim();
                    if (!cookiesInAllowList.contains(name))
                    {
                        // Overwrite the cookie with one that has already expired.
                        cookieManager.setCookie(baseUrlRoot, name + "=; expires=Wed, 30 Dec 2015 23:59:59 GMT;");
                    }
                }
            }

            // Flushes the changes so they are written to storage.
            cookieManager.flush();
        }
    }

    private void logoutOfMyChart(final OnAsyncActionCompleteListener<Void> listener)
    {
        // With direct-URL support there is no page logout to run; the shared session is kept, and
        // onDetach maintains it.
        if (_args != null && WebSessionManager.isDirectUrlSupported(_args.getUserContext()))
        {
            listener.onActionComplete(null);
        }
        else if (_javascriptInterface != null && getActivity() != null && _args != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    _javascriptInterface.getLogoutPath(new ValueCallback<String>()
                    {
                        @Override
                        public void onReceiveValue(String logoutUrlPath)
                        {
                            // Navigate to the logout path to log out of MyChart.
                            if (!StringUtils.isNullOrWhiteSpace(logoutUrlPath) && !StringUtils.isNullOrWhiteSpace(_baseUrl))
                            {
                                Uri baseUri = Uri.parse(_baseUrl);
                                String hostnameWithScheme = baseUri.getScheme() + "://" + baseUri.getHost();
                                _webView.loadUrl(hostnameWithScheme + logoutUrlPath);
                            }

                            listener.onActionComplete(null);
                        }
                    });
                }
            });
        }
        else
        {
            // Without a bridge, activity or args, logout is skipped and completion is reported at
            // once.
            listener.onActionComplete(null);
        }
    }

    private void checkExternalAppActionWithUser(final ExternalJumpDialogFragment.Action action, final Uri link, final FileDownloadArgs downloadArgs)
    {
        // Without a fragment manager the dialog cannot be shown, so the action is dropped.
        if (getFragmentManager() == null)
        {
            return;
        }

        ExternalJumpDialogFragment fragment = ExternalJumpDialogFragment.newInstance(action, link, downloadArgs);
        // This fragment is the dialog's target and implements its listener through onYesClicked
        // and onNoClicked.
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Launches a Uri in an external app.
     * @param uri The Uri to launch in an external app.
     */
    private void launchUriInExternalApp(Uri uri)
    {
        // A null URI or missing activity does nothing.
        if (uri == null || getActivity() == null)
        {
            return;
        }

        // launch in a new task
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);

        // open in a new task and grant read/write access to the uri
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try
        {
            getActivity().startActivity(browserIntent);
        }
        catch (Exception e)
        {
            // When no app can handle the URI, a toast says so instead.
            if (getActivity() != null)
            {
                Toast.makeText(getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void doFileDownload(final FileDownloadArgs downloadArgs)
    {
        MyChartWebArgs args = getArgs();
        // Downloads need session args, because the request is built with the user context.
        if (args == null || getContext() == null)
        {
            return;
        }

        DownloadManager.Request request = downloadArgs.getDownloadRequest(getContext(), args.getUserContext());
        DownloadManager manager = (DownloadManager)getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null)
        {
            // The request is queued with the system download service and a toast confirms it;
            // nothing happens if the service is unavailable.
            manager.enqueue(request);
            Toast.makeText(getActivity(), getString(R.string.wp_core_mychartweb_download_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called after page loads to sync the menu button with the page. For finish-later, the button
     * is shown only when the page reports a continue-later control.
     */
    void resetButtonVisibility()
    {
        if (_button == null)
        {
            return;
        }

        ButtonStyle buttonStyle = getButtonStyle();
        if (buttonStyle == ButtonStyle.FINISH_LATER)
        {
            // Check if there are buttons in the javascript to do continue later.
            _javascriptInterface.checkIfContinueLaterExists(new ValueCallback<Boolean>()
            {
                @Override
                public void onReceiveValue(Boolean value)
                {
                    _hideButton = !value;
                    _button.setVisible(!_hideButton);
                }
            });
        }
        else if (buttonStyle == ButtonStyle.CLOSE)
        {
            _hideButton = false;
            _button.setVisible(true);
        }
    }

    private void tryGoBack()
    {
        // Without a bridge, as in direct mode, back uses WebView history and closes the fragment
        // when there is none.
        if (_javascriptInterface == null)
        {
            if (_webView.canGoBack())
            {
                _webView.goBack();
            }
            else
            {
                if (getComponentHost() != null)
                {
                    getComponentHost().closeComponentFragment(getId());
                }
            }

            return;
        }

        // The page is asked in fixed order: mobile back, legacy mobile back, open popup, previous
        // step, cancel. The first that exists handles back. If none do, WebView history is used,
        // and with no history the fragment logs out and closes.
        _javascriptInterface.checkIfMobileBackImplemented(new ValueCallback<Boolean>()
        {
            @Override
            public void onReceiveValue(Boolean implemented)
            {
                if (implemented)
                {
                    _javascriptInterface.tryCallMobileBack();
                }
                else
                {
                    _javascriptInterface.checkIfLegacyMobileBackImplemented(new ValueCallback<Boolean>()
                    {
                        @Override
                        public void onReceiveValue(Boolean legacyImplemented)
                        {
                            if (legacyImplemented)
                            {
                                _javascriptInterface.tryCallLegacyMobileBack();
                            }
                            else
                            {
                                _javascriptInterface.checkIfPopupExists(new ValueCallback<Boolean>()
                                {
                                    @Override
                                    public void onReceiveValue(Boolean popupExists)
                                    {
                                        if (popupExists)
                                        {
                                            _javascriptInterface.closePopup();
                                        }
                                        else
                                        {
                                            _javascriptInterface.checkIfPreviousStepExists(new ValueCallback<Boolean>()
                                            {
                                                @Override
                                                public void onReceiveValue(Boolean previousStepExists)
                                                {
                                                    if (previousStepExists)
                                                    {
                                                        _javascriptInterface.goToPreviousStep();
                                                    }
                                                    else
                                                    {
                                                        _javascriptInterface.checkIfCancelExists(new ValueCallback<Boolean>()
                                                        {
                                                            @Override
                                                            public void onReceiveValue(Boolean cancelExists)
                                                            {
                                                                if (cancelExists)
                                                                {
                                                                    _javascriptInterface.cancelWorkflow();
                                                                }
                                                                else
                                                                {
                                                                    if (_webView.canGoBack())
                                                                    {
                                                                        _webView.goBack();
                                                                    }
                                                                    else
                                                                    {
                                                                        logoutAndClose();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /* Finish Later button workflow
     *   - Check if there is a continue later button on the web page
     *      - If so, run its click handler, else continue
     *   - If logged in, log out.
     */
    private void saveAndClose()
    {
        // In direct mode finish later just closes, since there is no page workflow to save.
        if (_args == null)
        {
            if (getComponentHost() != null)
            {
                getComponentHost().closeComponentFragment(getId());
            }
            return;
        }

        // A page continue-later action takes over the save; otherwise the fragment logs out and
        // closes.
        _javascriptInterface.checkIfContinueLaterExists(new ValueCallback<Boolean>()
        {
            @Override
            public void onReceiveValue(Boolean continueLaterExists)
            {
                if (continueLaterExists)
                {
                    _javascriptInterface.continueLater();
                }
                else
                {
                    logoutAndClose();
                }
            }
        });
    }

    /* Close (x) button workflow
     *   - Check if there is a close button on the web page.
     *      - If so, run its click handler, else continue
     *   - If logged in, log out.
     */
    private void cancelAndClose()
    {
        // Without a JavaScript bridge (direct-URL mode) the fragment simply closes.
        if (_javascriptInterface == null)
        {
            if (getComponentHost() != null)
            {
                getComponentHost().closeComponentFragment(getId());
            }
            return;
        }

        // A page cancel action handles closing itself; without one the fragment logs out and
        // closes.
        _javascriptInterface.checkIfCancelExists(new ValueCallback<Boolean>()
        {
            @Override
            public void onReceiveValue(Boolean cancelExists)
            {
                if (cancelExists)
                {
                    _javascriptInterface.cancelWorkflow();
                }
                else
                {
                    logoutAndClose();
                }
            }
        });
    }

    // endregion

    // region Helpers

    private IComponentHost getComponentHost()
    {
        // A parent fragment that is a host is preferred over the activity; if neither is, callers
        // skip their host actions.
        if (getParentFragment() instanceof IComponentHost)
        {
            return (IComponentHost)getParentFragment();
        }
        else if (getActivity() instanceof IComponentHost)
        {
            return (IComponentHost)getActivity();
        }

        return null;
    }

    private ButtonStyle getButtonStyle()
    {
        ButtonStyle result;
        // With no arguments, or no stored style, the style is NONE, because a missing int key
        // reads as 0.
        if (getArguments() == null)
        {
            result = ButtonStyle.NONE;
        }
        else
        {
            result = ButtonStyle.fromValue(getArguments().getInt(KEY_BUTTON_STYLE));
        }

        return result;
    }

    // endregion

    private void launchToExternalBrowser(final String redirectURL)
    {
        // Yes opens the browser and sets _closeOnResume, so the dismissal that follows leaves the
        // fragment open until onResume closes it. No closes at once, and so does a plain
        // dismissal. When no dialog is shown, only the yes path runs.
        promptUserWithLaunchOutsideAlert(
                getContext(),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        launchBrowserWithAuditAndCloseOnResume(redirectURL);
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (getComponentHost() != null)
                        {
                            getComponentHost().closeComponentFragment(getId());
                        }
                    }
                },
                new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (getComponentHost() != null && !_closeOnResume)
                        {
                            getComponentHost().closeComponentFragment(getId());
                        }
                    }
                }
        );
    }

    /**
     * Prompts the user with a dialog asking whether or not they want to launch outside the app.
     *
     * If the user has selected the "Always Yes" option, subsequent calls to this method will
     * not prompt and simply call the onYes listener.
     *
     * If the user has not enabled TalkBack, this method will simply call the onYes listener.
     *
     * @param context The context from which to present the dialog. If null, no action is taken.
     * @param onYesListener The listener to call if the user chooses "Yes," "Always Yes," or if TalkBack is not enabled.
     * @param onNoListener The listener to call if the user chooses "No."
     * @param dismissListener The listener to call if the user dismisses the alert.
     */
    public static void promptUserWithLaunchOutsideAlert(final Context context, final DialogInterface.OnClickListener onYesListener, final DialogInterface.OnClickListener onNoListener, final DialogInterface.OnDismissListener dismissListener)
    {
        if (context == null)
        {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(MYCHART_WEB_VIEW_PREFERENCES, Context.MODE_PRIVATE);
        // The dialog appears only when TalkBack is on and the user has not chosen always; in every
        // other case yes runs immediately.
        if ((preferences.contains(MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH) && preferences.getBoolean(MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH, false)) || !AccessibilityUtil.isTalkBackEnabled(context))
        {
            // Without a dialog, the yes listener receives a null dialog and button 0.
            onYesListener.onClick(null, 0);
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.wp_mychart_feature_to_browser_title)
                    .setMessage(R.string.wp_mychart_feature_to_browser_message)
                    .setPositiveButton(R.string.wp_mychart_feature_to_browser_yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            onYesListener.onClick(dialog, which);
                        }
                    })
                    .setNeutralButton(R.string.wp_mychart_feature_to_browser_yes_always, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The always choice is stored before continuing as yes, so later calls
                            // skip the dialog.
                            if (context == null)
                            {
                                return;
                            }

                            //set preferences
                            SharedPreferences.Editor editor = context.getSharedPreferences(MYCHART_WEB_VIEW_PREFERENCES, Context.MODE_PRIVATE).edit();
                            editor.putBoolean(MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH, true);
                            // commit writes the preference before the browser launch goes ahead.
                            editor.commit();

                            onYesListener.onClick(dialog, which);
                        }
                    })
                    .setNegativeButton(R.string.wp_mychart_feature_to_browser_no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            onNoListener.onClick(dialog, which);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            // Fires after any button closes the dialog as well as on other
                            // dismissals, so the dismiss listener must allow for a choice already
                            // having been made.
                            dismissListener.onDismiss(dialog);
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void launchBrowserWithAuditAndCloseOnResume(String redirectURL)
    {
        //Audit Entry
        IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // An audit entry is written only when the application component exists and has a current
        // patient context.
        if(appComponentAPI != null)
        {
            if(appComponentAPI.getCurrentPatientContext() != null)
            {
                AuditUtil.writeEntryToE1M(AuditUtil.createEntry(AuditUtil.E1MEntryType.ACTIVITY_OPENED_IN_BROWSER));
            }
        }

        // launch in a new browser
        WebUtil.launchBrowser(getActivity(), redirectURL);
        // Set after launching, so the dismiss listener skips its close and onResume closes the
        // fragment when the user returns.
        _closeOnResume = true;
    }
}
