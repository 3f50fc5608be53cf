/*
 * Screen base that keeps a handle to the action bar container so a subclass can hide it.
 */
package epic.mychart.android.library.customactivities;

import android.view.View;

/**
 * The base of the screens of a signed-in user that may hide their title bar (appBarLayout).
 */
public abstract class PostLoginMyChartActivity extends TitledMyChartActivity {
    protected View appBarLayout;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Looked up again whenever the content changes; it is null when the layout has no such
        // container.
        appBarLayout = findViewById(androidx.appcompat.R.id.action_bar_container);
    }
}
