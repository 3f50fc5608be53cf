/*
 * Screen for entering or editing one flowsheet's readings at a single time. makeIntent packs the
 * flowsheet, the time, the existing readings and an edit flag into extras, and initializeViews
 * reads them back to build one numeric field per row, prefilled where a reading exists. save
 * checks the fields and sends only the filled values through FlowsheetService.addReadings. It
 * finishes only after the server accepts them.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entering a flowsheet's readings of a time: a field per row (filled with the readings the time
 * already holds); every value given must be a number. Saving closes the screen with RESULT_OK.
 */
public class AddFlowsheetReadingsActivity extends TitledMyChartActivity {
    /**
     * Extra keys, read back only by initializeViews in this class.
     */
    private static final String KEY_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#KEY_FLOWSHEET";
    private static final String KEY_DATE = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#KEY_DATE";
    private static final String KEY_READINGS = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#KEY_READINGS";
    private static final String KEY_DATE_USED = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#KEY_DATE_USED";

    private Flowsheet flowsheet;
    /**
     * Insertion-ordered, so fields keep the flowsheet's row order for both validation and the
     * request body.
     */
    private final Map<FlowsheetRow, EditText> fields = new LinkedHashMap<>();

    public static Intent makeIntent(Context context, Flowsheet flowsheet, Date date, HashMap<String, FlowsheetReading> existingReadings, boolean isDateUsed) {
        // The time travels as epoch milliseconds. existingReadings must be a HashMap so that it
        // goes in as a Serializable extra.
        return new Intent(context, AddFlowsheetReadingsActivity.class).putExtra(KEY_FLOWSHEET, flowsheet).putExtra(KEY_DATE, date.getTime())
                .putExtra(KEY_READINGS, existingReadings).putExtra(KEY_DATE_USED, isDateUsed);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_tmh_add_readings;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initializeViews() {
        Intent intent = getIntent();
        flowsheet = intent.getParcelableExtra(KEY_FLOWSHEET);
        // The edit flag only picks the title; saving works the same either way.
        setTitle(intent.getBooleanExtra(KEY_DATE_USED, false) ? R.string.wp_flowsheet_edit_reading : R.string.wp_flowsheet_add_reading);
        // A missing time extra falls back to 0, the epoch.
        Date date = new Date(intent.getLongExtra(KEY_DATE, 0));
        ((TextView) findViewById(R.id.wp_add_reading_date)).setText(DateUtil.formatDate(this, date, DateUtil.DateFormatType.DATETIME));
        // Existing readings are keyed by row id as text, the same form FlowsheetReading.getKey
        // produces. The map may be null.
        HashMap<String, FlowsheetReading> existing = (HashMap<String, FlowsheetReading>) intent.getSerializableExtra(KEY_READINGS);
        LinearLayout container = findViewById(R.id.wp_add_reading_fields);
        for (FlowsheetRow row : flowsheet.getRows()) {
            EditText field = new EditText(this);
            field.setHint(getString(R.string.wp_flowsheet_reading_value, row.getName(), row.getUnit()));
            field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // For row 42 the lookup key is "42". A row without a reading keeps an empty field.
            FlowsheetReading reading = existing == null ? null : existing.get(String.valueOf(row.getId()));
            if (reading != null) {
                field.setText(reading.getValue());
            }
            container.addView(field);
            fields.put(row, field);
        }
        // The time is captured here, so save sends the time shown on screen, not the time of the
        // tap.
        findViewById(R.id.wp_add_reading_save).setOnClickListener(v -> save(date));
    }

    private void save(Date date) {
        Map<FlowsheetRow, String> values = new LinkedHashMap<>();
        for (Map.Entry<FlowsheetRow, EditText> field : fields.entrySet()) {
            // Blank or whitespace-only fields are skipped, so only the filled rows are sent.
            String value = field.getValue().getText().toString().trim();
            if (value.isEmpty()) {
                continue;
            }
            // A single non-numeric value stops the whole save before any request is made, and the
            // alert names that row.
            if (!FlowsheetHelper.isNumeric(value)) {
                showAlert(getString(R.string.wp_flowsheet_reading_not_a_number, field.getKey().getName()), "", false);
                return;
            }
            values.put(field.getKey(), value);
        }
        // If no field is filled at all, an alert is shown instead of sending an empty request.
        if (values.isEmpty()) {
            showAlert(R.string.wp_flowsheet_reading_empty);
            return;
        }
        FlowsheetService.addReadings(flowsheet, date, values, new FlowsheetService.SaveListener() {
            @Override
            public void onSaved() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onSaveFailed(LoadError error) {
                // On failure the screen stays open and keeps what the user typed.
                handleLoadError(error, false);
            }
        });
    }
}
