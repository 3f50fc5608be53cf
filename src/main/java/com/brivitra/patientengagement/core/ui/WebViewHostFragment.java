/*
 * Displays a WebUrl in a WebView inside a component host. newInstance stores the WebUrl in the
 * fragment arguments, onCreate reads it back, onCreateView inflates the layout and attaches a
 * scroll watcher, and onViewCreated configures the settings and loads the page. The host is looked
 * up each time it is needed, with a parent fragment taking precedence over the activity, and the
 * WebView reference is cleared on detach.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Fragment for hosting an instance of WebView in a component.
 */
public class WebViewHostFragment extends Fragment {

    private static final String KEY_WEB_URL = "WebViewHostFragment.KEY_WEB_URL";

    private WebView _webView;
    private WebUrl _url;

    /**
     * Keeping the URL in the arguments lets it survive the fragment being recreated by the system,
     * because onCreate reads it from the arguments rather than from a field.
     */
    public static WebViewHostFragment newInstance(WebUrl url){
        WebViewHostFragment f = new WebViewHostFragment();
        Bundle b = new Bundle();
        b.putParcelable(KEY_WEB_URL, url);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            _url = getArguments().getParcelable(KEY_WEB_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_simple_webview_host_fragment, container, false);
        _webView = view.findViewById(R.id.wp_simplewebviewhost_webview);
        WebViewClient client = new WebViewClient();
        // Setting a plain WebViewClient makes link navigation load inside this WebView instead of
        // being handed to another app.
        _webView.setWebViewClient(client);

        Bundle args = getArguments();
        if (args != null) {
            // The title is applied only when a host is found and the title read from the arguments
            // is not blank.
            IComponentHost host = getComponentHost();
            String title = args.getString(null);
            if (host != null && !StringUtils.isNullOrWhiteSpace(title)) {
                host.setComponentTitle(title);
            }
        }

        // Collapse the toolbar (so that web content has as much room as possible) once the
        // web content is scrolled away from the top
        _webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver viewTreeObserver = _webView.getViewTreeObserver();
                // The listener removes itself on the first layout pass, so exactly one scroll
                // listener is added for each view creation.
                viewTreeObserver.removeOnGlobalLayoutListener(this);
                viewTreeObserver.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (getComponentHost() == null) {
                            //This is not the current fragment
                            return;
                        }
                        // Only moving away from the top collapses the toolbar, via
                        // setToolBarExpanded(false); scrolling back to 0 sends nothing from here.
                        boolean isScrolledToTop = _webView.getScrollY() == 0;
                        if (!isScrolledToTop) {
                            getComponentHost().setToolBarExpanded(isScrolledToTop);
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Enable Javascript
        WebSettings webSettings = _webView.getSettings();
        // These settings are applied before loadUrl, so the first page load already uses them.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // In compatibility mode the WebView decides per resource type whether plain HTTP content
        // may load inside an HTTPS page.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Every resource is fetched from the network and the cache is never read.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //Load URL
        _webView.loadUrl(_url.getUrl());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //Set the webview to null to avoid a leak.
        _webView = null;
    }

    /**
     * Returns the nearest host, checking the parent fragment first and then the activity, or null
     * when neither implements IComponentHost; the scroll handler treats null as meaning this
     * fragment is not current.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost) getActivity();
        } else {
            return null;
        }
    }
}
