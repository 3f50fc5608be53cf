package epic.mychart.android.library.messages;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

/**
 * InputFilter that limits input to a maximum length and displays a toast notification when the
 * limit is reached.
 */
public class MaxLengthToastFilter extends InputFilter.LengthFilter {
    /**
     * One toast is built and reused, so repeated overflowing edits re-show it rather than stack
     * new ones.
     */
    private Toast toast;
    private final int maxLength;

    /**
     * Create a new LengthFilter with the specified maximum length.
     *
     * @param context   The context used to create the toast.
     * @param max       The maximum length.
     * @param message   The string to display when the max length is reached.
     */
    public MaxLengthToastFilter(Context context, int max, String message) {
        super(max);
        maxLength = max;

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Check if hitting max length and display toast notification
        int addedLength = end - start;
        int removedLength = dend - dstart;
        int charDiff = addedLength - removedLength;
        int targetLength = dest.length() + charDiff;
        if (toast != null && addedLength != 0 && targetLength > maxLength) {
            toast.show();
        }

        // Run default filter
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
