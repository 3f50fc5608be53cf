/*
 * Wraps a WebView, created on first use, that shows instruction HTML inline, sized to its content.
 * loadHtml creates the WebView if needed, prepares the HTML for the current layout direction and
 * loads it as encoded data.
 */
package com.brivitra.patientengagement.happeningsoon.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.HtmlUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;

/**
 * View containing a WebView that displays HTML instructions.
 */
public class InstructionsHtmlView extends LinearLayout {
    WebView webView;

    public InstructionsHtmlView(Context context) {
        super(context);
    }

    private void initWebView() {
        // Built on the first loadHtml rather than in the constructor, and kept in the field so
        // later loads reuse it.
        WebView webView = new WebView(getContext());
        addView(webView);
        this.webView = webView;
        // Width matches the parent and height follows the loaded content.
        webView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops link taps from navigating the WebView away from the
                // instructions.
                return true;
            }
        });
    }

    public void loadHtml(String html, EncounterContext encounterContext) {
        if (null == webView) {
            initWebView();
        }

        // Right-to-left is detected only when resources are available; otherwise the HTML is
        // prepared as left-to-right.
        boolean isRtl = getResources() != null && getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The prepared HTML replaces the string as passed in before it is loaded below.
        html = HtmlUtil.prepareHtmlForInlineWebView(getContext(), html, isRtl);
        webView.loadData(WebUtil.safeEncode(html), "text/html", null);
    }
}
