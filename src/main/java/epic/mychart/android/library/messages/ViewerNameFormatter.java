/*
 * Turns message recipients and viewers into display strings. formatNames accepts any Provider
 * list, so recipients and viewers share one join.
 */
package epic.mychart.android.library.messages;

import android.content.Context;

import epic.mychart.android.library.utilities.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of a message's people as read on screen.
 */
public final class ViewerNameFormatter {
    private ViewerNameFormatter() {
    }

    public static String format(MessageRecipient recipient) {
        // A null recipient gives an empty string, so a row shows blank instead of failing.
        return recipient == null ? "" : recipient.getDisplayName();
    }

    /** The names joined with the list separator. */
    public static String formatNames(Context context, List<? extends Provider> people) {
        List<String> names = new ArrayList<>();
        for (Provider person : people) {
            // Names are added in list order, so the joined text follows the order of the given
            // list.
            names.add(person.getName());
        }
        return StringUtils2.joinList(context, names);
    }
}
