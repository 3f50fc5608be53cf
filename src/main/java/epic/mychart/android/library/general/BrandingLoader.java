/*
 * Fetches a server's branding over the network and hands the result to callbacks. loadTheme wraps
 * loadBranding and adapts the loaded configuration into a theme object. loadBranding runs the
 * blocking fetchBranding on a background task and reports on the main thread, treating a null or
 * unconfigured result as failure. fetchBranding takes one of two paths: it either reads an assets
 * document whose JSON names the settings path, or it builds that path from the locale and retries
 * once with en-US. Both paths reuse one WebRequest, and fetchBrandingUrl resets its load error
 * before each load.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.utilities.WebRequest;

import java.net.MalformedURLException;
import java.net.URL;

public class BrandingLoader
{
    public interface BrandingCallback
    {
        void onBrandingLoaded(MyChartBrandingConfiguration configuration);
        void onBrandingFailed();
    }

    /**
     * The URL comes from the phonebook entry. Either a null configuration or a failure ends in
     * onThemeFailed, so the listener receives exactly one of its two calls.
     */
    public static void loadTheme(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, boolean useFallbackBranding, String locale, final IAuthenticationComponentHostingApplication.IThemeListener themeListener) {
        String url = phonebookEntry.getWebsiteBrandingUrl();
        loadBranding(url, useFallbackBranding, locale, new BrandingCallback() {
            @Override
            public void onBrandingLoaded(MyChartBrandingConfiguration configuration) {
                if (configuration == null) {
                    themeListener.onThemeFailed();
                } else {
                    // The theme forwards colors and the background image URL to the loaded
                    // configuration, and it never turns the to-do theme off.
                    themeListener.onThemeLoaded(new IPETheme() {
                        @Override
                        public int getBrandedColor(Context context, BrandedColor org) {
                            return configuration.getBrandedColor(context, org);
                        }

                        @Override
                        public String getBackgroundImageUrl() {
                            return configuration.getBackgroundImageUrl();
                        }

                        @Override
                        public boolean shouldTurnOffToDoTheme(Context context) {
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onBrandingFailed() {
                themeListener.onThemeFailed();
            }
        });
    }

    /**
     * execute() passes no params. The task reads the captured final arguments, and onPostExecute
     * delivers the result on the main thread, as AsyncTask does.
     */
    public static void loadBranding(final String url, final boolean useFallbackUrl, final String locale, final BrandingCallback callback)
    {
        new AsyncTask<String, String, MyChartBrandingConfiguration>()
        {
            @Override
            protected MyChartBrandingConfiguration doInBackground(String... params)
            {
                MyChartBrandingConfiguration config = fetchBranding(url, useFallbackUrl, locale);
                // A configuration that exists but reports isConfigured() as false is turned into
                // null, so the callback sees it as a failure.
                if(config != null && config.isConfigured()) {
                    return config;
                }
                return null;
            }

            @Override
            protected void onPostExecute(MyChartBrandingConfiguration theme)
            {
                super.onPostExecute(theme);
                if (theme == null)
                {
                    callback.onBrandingFailed();
                }
                else
                {
                    callback.onBrandingLoaded(theme);
                }
            }
        }.execute();
    }

    /**
     * This performs network I/O synchronously, so it must run off the main thread, as loadBranding
     * arranges. Every path returns a configuration, built with null settings and data when nothing
     * usable came back.
     */
    public static MyChartBrandingConfiguration fetchBranding(String url, boolean useFallbackUrl, String locale) {
        WebRequest request = new WebRequest("POST");
        MyChartBrandingConfiguration brand = null;

        MyChartBrandingConfiguration.BrandingAssets settings;
        String data;
        if (useFallbackUrl) {
            String loadAssetsUrl = MyChartBrandingConfiguration.BrandingAssets.getLoadAssetsUrl(url, locale);
            // The assets request is a POST with an empty body. Its outcome is read from the
            // request's load error object, which holds both the success flag and the body.
            request.send(loadAssetsUrl, "", null);
            LoadError error = request.getLoadError();
            data = error.getBody();
            // The body is parsed only after a successful request with a non-blank body. Any other
            // outcome goes to the default branding below.
            if (error.isSuccess() && !StringUtils.isNullOrWhiteSpace(data)) {
                Gson gson = GsonUtil.getGson();
                try {
                    settings = gson.fromJson(data, MyChartBrandingConfiguration.BrandingAssets.class);
                    // The settings path comes from the parsed assets document. A null result from
                    // the second fetch is still passed to the constructor together with the parsed
                    // settings.
                    data = fetchBrandingUrl(url, settings.getBrandingSettingsUrl(), request);
                    brand = new MyChartBrandingConfiguration(url, locale, settings, data);
                } catch (JsonSyntaxException | JsonIOException e) {
                    // unreadable response: fall back to the default branding
                    brand = new MyChartBrandingConfiguration(url, locale, null, null);
                }
            } else {
                // no branding response: fall back to the default branding
                brand = new MyChartBrandingConfiguration(url, locale, null, null);
            }
        } else {
            settings = new MyChartBrandingConfiguration.BrandingAssets(locale);
            data = fetchBrandingUrl(url, settings.getBrandingSettingsUrl(), request);
            // Example: with locale "fr-FR" and a blank result, settings are rebuilt for "en-US"
            // and fetched again. Overwriting locale makes the configuration record en-US. When the
            // locale is already en-US, there is no retry.
            if(StringUtils.isNullOrWhiteSpace(data) && !StringUtils.isEqual("en-US", locale)) {
                locale = "en-US";
                settings = new MyChartBrandingConfiguration.BrandingAssets(locale);
                data = fetchBrandingUrl(url, settings.getBrandingSettingsUrl(), request);
            }
            brand = new MyChartBrandingConfiguration(url, locale, settings, data);
        }

        return brand;
    }

    /**
     * The load URL is baseUrl followed directly by url. The method returns the body only on
     * success with non-blank text, and null otherwise.
     */
    private static String fetchBrandingUrl(String baseUrl, String url, WebRequest request)
    {
        // The request is shared across calls, so the reset makes the status and body read below
        // belong to this load and not to an earlier one.
        request.getLoadError().reset();

        URL loadUrl = null;
        try {
            loadUrl = new URL(baseUrl + url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // A malformed URL skips the load. The result then depends only on the state the reset left
        // in the load error.
        if(loadUrl != null) {
            request.load(loadUrl, true);
        }
        LoadError error = request.getLoadError();
        String data = error.getBody();
        if(error.isSuccess() && !StringUtils.isNullOrWhiteSpace(data)) {
            return data;
        } else {
            return null;
        }
    }

}
