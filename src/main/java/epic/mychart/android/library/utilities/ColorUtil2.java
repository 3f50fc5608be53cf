package epic.mychart.android.library.utilities;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character set the SDK encodes text for the server in.
 */
public final class ColorUtil2 {
    public static final Charset charset = StandardCharsets.UTF_8;

    private ColorUtil2() {
    }
}
