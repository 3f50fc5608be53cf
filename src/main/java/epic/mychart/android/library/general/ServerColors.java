/*
 * Reads the tint and background colours once, from the server's theme, when the object is built.
 * It derives two values from them: a hex colour string from the tint, and a light or dark app
 * theme from how bright the background is.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The colours of a server's pages: its tint as a colour string, and the light or dark app theme
 * that suits its background.
 */
public class ServerColors {
    public enum ColorTheme {
        LIGHT(R.style.MyChartTheme_Light),
        DARK(R.style.MyChartTheme_Dark);

        private final int themeResource;

        ColorTheme(int themeResource) {
            this.themeResource = themeResource;
        }

        public int getThemeResource() {
            return themeResource;
        }
    }

    private final int tint;
    private final int background;

    public ServerColors(Context context, WebServer server) {
        IPETheme theme = server.getTheme();
        tint = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
        background = theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
    }

    /** "#RRGGBB" */
    public String getThemeColor() {
        // Masking drops the alpha byte and %06X pads with zeros; for example, 0xFF0000FF gives
        // "#0000FF".
        return String.format("#%06X", tint & 0xFFFFFF);
    }

    public ColorTheme getColorTheme() {
        float[] hsv = new float[3];
        Color.colorToHSV(background, hsv);
        // Uses the HSV value, which is brightness; for example, 0xFF333333 has value 0.2, which
        // gives DARK.
        return hsv[2] < 0.5f ? ColorTheme.DARK : ColorTheme.LIGHT;
    }
}
