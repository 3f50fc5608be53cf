/*
 * Opens MyChartWebViewFragment with DirectUrlArgs in a Robolectric activity and checks that its
 * WebView last loaded exactly the given URL. It also checks that asking a direct-URL page whether
 * it can close makes its component host close. Port 9 on loopback is only an address here, since
 * Robolectric's WebView records the URL without fetching it.
 */
package com.brivitra.patientengagement.core.mychartweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.PortalSession;
import com.brivitra.patientengagement.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyChartWebViewFragmentTest {
    @Test
    public void directUrlIsLoadedInTheWebView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String url = "http://127.0.0.1:9/mychart/inside.asp?mode=messages";
        // The second argument is a list holding only the URL's host.
        MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(new DirectUrlArgs(url, new ArrayList<>(Collections.singletonList("127.0.0.1"))));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs what the fragment posted to the main looper while being added, so the load has
        // happened before the check.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = fragment.requireView().findViewById(R.id.wp_mychart_webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void directUrlPageClosesWhenTheHostAsksToClose() {
        // HostActivity is an IComponentHost, unlike the plain FragmentActivity in the first test,
        // so the fragment has a host it can close.
        PortalSession.HostActivity host = Robolectric.buildActivity(PortalSession.HostActivity.class).setup().get();
        MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(new DirectUrlArgs("http://127.0.0.1:9/mychart/inside.asp?mode=messages", new ArrayList<>(Collections.singletonList("127.0.0.1"))));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The return value isn't checked; only the host's closed flag is.
        fragment.canClose();
        assertTrue(host.closed);
    }
}
