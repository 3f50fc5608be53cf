/*
 * Fills each row of a country list from a list of country codes. Each call inflates a fresh row
 * and sets its label to the code's display name and its image to the code's flag, both looked up
 * through LocaleUtil.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.ArrayList;

/**
 * Adapter to populate the Country List
 */
public class CountryListAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * The same list passed to the ArrayAdapter superclass, so the adapter's item count and
     * getView's lookups share one order.
     */
    private final ArrayList<String> countryCodes;

    public CountryListAdapter(Context aContext, ArrayList<String> aCountryCodes) {
        super(aContext, R.layout.wp_web_server_countries, aCountryCodes);
        context = aContext;
        countryCodes = aCountryCodes;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with false applies the parent's layout params without attaching the row,
        // which the list does itself.
        View rowView = inflater.inflate(R.layout.wp_web_server_countries, parent, false);
        TextView txtCountryLabel = (TextView) rowView.findViewById(R.id.wp_countryLabel);
        ImageView imgCountryFlag = (ImageView) rowView.findViewById(R.id.wp_countryFlag);
        // The position indexes straight into the code list, so row 3 shows the fourth code.
        String currentCountryCode = countryCodes.get(position);
        txtCountryLabel.setText(LocaleUtil.getCountryDisplayName(currentCountryCode));

        imgCountryFlag.setImageResource(LocaleUtil.getCountryFlagResourceId(currentCountryCode));

        return rowView;
    }
}
