/*
 * Holds the UTF-8 charset constant and reads colour resources; the Context overload hands off to
 * the Resources one, which resolves the colour with a null theme.
 */
package epic.mychart.android.library.utilities;

import android.content.res.Resources;
import android.content.Context;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character set the SDK encodes text for the server in.
 */
public final class ColorUtil2 {
    public static final Charset charset = StandardCharsets.UTF_8;

    private ColorUtil2() {
    }

    public static int getColor(Context context, int colorRes) {
        return getColor(context.getResources(), colorRes);
    }

    public static int getColor(Resources resources, int colorRes) {
        return resources.getColor(colorRes, null);
    }
}
