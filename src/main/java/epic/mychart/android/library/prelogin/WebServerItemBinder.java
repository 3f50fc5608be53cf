/*
 * Puts a server's display name and brand name into the two text views found by id in a list row;
 * the row's layout must contain both views.
 */
package epic.mychart.android.library.prelogin;

import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * Fills a row of the organization list with a server's name and brand.
 */
class WebServerItemBinder {
    void bind(int position, View view, WebServer server) {
        ((TextView) view.findViewById(R.id.wp_web_server_name)).setText(server.getName());
        ((TextView) view.findViewById(R.id.wp_web_server_brand)).setText(server.getMyChartBrandName());
    }
}
