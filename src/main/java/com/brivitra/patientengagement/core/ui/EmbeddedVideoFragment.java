/*
 * A dialog that plays a video in a JavaScript-enabled WebView by loading a small HTML page that
 * embeds the given URL in a full-size iframe. getInstance stores the URL in the fragment
 * arguments, and onCreateView reads it back, wires the WebView clients, sizes the player and loads
 * the page. When the web content asks for full screen, the view it supplies is laid over the root
 * and the card holding the player is hidden; leaving full screen removes that view and shows the
 * card again. The application component's idle timer is stopped in onResume and restarted in
 * onPause, so the idle timeout does not run while the dialog is in the foreground.
 */
package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

public class EmbeddedVideoFragment extends DialogFragment {
    //region Fields, Constants, and Constructors

    private static final String KEY_VIDEO_URL = "Video_VideoURL";

    /**
     * Root of the inflated layout; it also hosts the full-screen view that the WebChromeClient
     * hands over.
     */
    private RelativeLayout _mainView;
    private CardView _cardView;
    private String _videoURL;

    /**
     * The URL goes into the arguments bundle rather than a field, so the framework restores it
     * when it re-creates the fragment and getArgs can read it back.
     */
    public static EmbeddedVideoFragment getInstance(String videoUrl) {
        EmbeddedVideoFragment instance = new EmbeddedVideoFragment();
        instance.setArguments(putArgs(videoUrl));
        return instance;
    }

    private static Bundle putArgs(String videoUrl) {
        Bundle args = new Bundle();
        args.putString(KEY_VIDEO_URL, videoUrl);
        return args;
    }

    //endregion

    //region Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _mainView = (RelativeLayout)inflater.inflate(R.layout.wp_embedded_video_fragment, container, false);
        // Must run before the URL is built below, because that step reads _videoURL.
        getArgs();

        _cardView = _mainView.findViewById(R.id.wp_embedded_video_container);
        final WebView playerView = _mainView.findViewById(R.id.wp_embedded_video_player);
        final BottomButton closeButton = _mainView.findViewById(R.id.wp_video_close_button);

        playerView.getSettings().setJavaScriptEnabled(true);
        playerView.setWebChromeClient(new WebChromeClient() {
            // Remembers the view from onShowCustomView so onHideCustomView can remove the same
            // view.
            private View customView;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customView = view;
                onVideoFullScreenEnabled(view);
                // Hiding the card leaves the full-screen view as the only visible content.
                _cardView.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                // A hide request that arrives before any show has nothing to remove, so it is
                // ignored.
                if(customView == null)
                {
                    return;
                }

                onVideoFullScreenDisabled(customView);
                _cardView.setVisibility(View.VISIBLE);
            }
        });

        playerView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The player and close button stay hidden while the page loads and reappear in
                // onPageFinished.
                playerView.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                playerView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }
        });

        closeButton.setStyle(BottomButton.BottomButtonStyle.POSITIVE);
        closeButton.setText(getResources().getString(R.string.wp_how_to_close));
        closeButton.setOnClickListener((view) -> dismiss());

        /* Ensure that the layout is properly sized */
        int minVideoWidth = 180;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width is 75% of the screen width, capped so that a 16:9 portrait height fits in 75% of
        // the screen height, and never below 180 px. For example, on a 1080x1920 screen, min(810,
        // 1920*0.75*9/16 = 810) gives 810, so the player is 810 wide and 1440 tall.
        int videoWidth = Math.max((int)Math.min(metrics.widthPixels * 0.75, metrics.heightPixels * 0.75 * (9/16.0)), minVideoWidth);
        ViewGroup.LayoutParams lparams = playerView.getLayoutParams();
        lparams.height = (int)(videoWidth * (16/9.0));
        lparams.width = videoWidth;
        playerView.setLayoutParams(lparams);

        /* Load the actual video using our IFrame header */
        StringBuilder sbURL = new StringBuilder();
        sbURL.append(_videoURL);
        // The separator depends on whether the URL already has a query: one without a query gets
        // "?", one with a query gets "&", so the width, height and caption arguments always follow
        // as valid query parameters.
        if(_videoURL.contains("?")) {
            sbURL.append("&");
        } else {
            sbURL.append("?");
        }
        final String videoURL = sbURL.toString();
        final String widthHeightArgs = "w=100%&h=100%";
        // Zero margin and padding on the body let the iframe fill the WebView, and allowfullscreen
        // lets the embedded player request the full-screen view handled above.
        playerView.loadData("<body style=\"margin: 0; padding: 0\"><iframe width=\"100%\" " +
                "height=\"100%\" src=\"" + videoURL + widthHeightArgs + "&cc_load_policy=1\" " +
                "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; " +
                "picture-in-picture\" allowfullscreen></iframe></body>", "text/html", "utf-8");
        // Starts the page at 300 percent zoom.
        playerView.setInitialScale(300);

        return _mainView;
    }

    //region Overrides


    @Override
    public void onResume() {
        super.onResume();
        // The component is looked up on each call; if none is registered, the idle timer is left
        // as it is.
        IApplicationComponentAPI appComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComponent != null) {
            appComponent.stopIdleTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restarts the idle timer once the dialog leaves the foreground, pairing with the stop in
        // onResume.
        IApplicationComponentAPI appComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComponent != null) {
            appComponent.startIdleTimer();
        }
    }
    //endregion

    //region Helpers
    private void getArgs() {
        Bundle args = getArguments();
        if(args != null) {
            _videoURL = args.getString(KEY_VIDEO_URL);
        }
    }

    private void onVideoFullScreenEnabled(View view) {
        Dialog dialog = getDialog();
        // The dialog or its window can be null, so the black background behind the full-screen
        // video is applied only when both exist.
        if(dialog != null && dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        // Added at full size and brought to the front so the full-screen view covers every other
        // child of the root.
        _mainView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(View.VISIBLE);
        _mainView.bringChildToFront(view);
    }

    private void onVideoFullScreenDisabled(View view) {
        // Hidden and then detached from the root so the card shown again in onHideCustomView is no
        // longer covered.
        view.setVisibility(View.GONE);
        _mainView.removeView(view);
    }
    //endregion

    //endregion
}
