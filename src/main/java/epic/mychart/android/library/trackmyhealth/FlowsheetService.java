/*
 * Sends flowsheet requests to the server and turns the replies into model objects for the screens.
 * Every call goes through post, which runs a CustomAsyncTask for the current user, and results
 * come back through one of three listener interfaces. loadReadings parses every Reading, sorts the
 * readings by time, stores them in SessionStore, then builds per-row lists. addReadings builds an
 * XML body from the entered values and clears the flowsheet caches on success.
 */
package epic.mychart.android.library.trackmyhealth;

import android.util.Xml;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The patient's flowsheets on the server (legacy XML services under Flowsheets/): the list, a
 * flowsheet's readings (kept in the session, oldest first, with each row's last reading) and
 * adding the readings of a time.
 */
final class FlowsheetService {
    /**
     * An empty result has its own callback, separate from errors.
     */
    interface FlowsheetsListener {
        void onFlowsheetsLoaded(List<Flowsheet> flowsheets);

        void onNoFlowsheets();

        void onLoadFailed(LoadError error);
    }

    interface ReadingsListener {
        void onReadingsLoaded(List<FlowsheetRowWithReadings> rows);

        void onLoadFailed(LoadError error);
    }

    interface SaveListener {
        void onSaved();

        void onSaveFailed(LoadError error);
    }

    private FlowsheetService() {
    }

    /**
     * Every request uses the same service namespace and the user index that is current when it is
     * sent.
     */
    private static void post(String path, String body, AsyncCallback<String> callback) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(callback);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);
        task.executeLegacy(path, body, SessionStore.getCurrentUserIndex());
    }

    static void loadFlowsheets(final FlowsheetsListener listener) {
        post("Flowsheets/GetFlowsheets", "<GetFlowsheetsRequest/>", new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(xml));
                    // Moves to the root start tag, whose name is then passed as the element that
                    // ends the list.
                    parser.nextTag();
                    List<Flowsheet> flowsheets = XmlParseUtil.parseList(parser, "Flowsheet", parser.getName(), Flowsheet.class).getItems();
                    // An empty list goes to onNoFlowsheets, not to onFlowsheetsLoaded.
                    if (flowsheets.isEmpty()) {
                        listener.onNoFlowsheets();
                    } else {
                        listener.onFlowsheetsLoaded(flowsheets);
                    }
                } catch (Exception e) {
                    // A reply that arrived but failed to parse is reported as a LoadError with 200
                    // and the raw XML.
                    listener.onLoadFailed(new LoadError(200, xml, e));
                }
            }

            @Override
            public void onError(LoadError error) {
                listener.onLoadFailed(error);
            }
        });
    }

    static void loadReadings(final Flowsheet flowsheet, final ReadingsListener listener) {
        post("Flowsheets/GetReadings", "<GetReadingsRequest>" + XmlParseUtil.element("FlowsheetID", flowsheet.getId()) + "</GetReadingsRequest>", new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                try {
                    // Parsing, storing and the listener call share one try, so an exception in any
                    // of them goes to onLoadFailed.
                    listener.onReadingsLoaded(keepReadings(flowsheet, parseReadings(flowsheet, xml)));
                } catch (Exception e) {
                    listener.onLoadFailed(new LoadError(200, xml, e));
                }
            }

            @Override
            public void onError(LoadError error) {
                listener.onLoadFailed(error);
            }
        });
    }

    private static List<FlowsheetReading> parseReadings(Flowsheet flowsheet, String xml) throws Exception {
        List<FlowsheetReading> readings = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Walks the whole document and picks out Reading start tags at any depth.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || !XmlParseUtil.getElementName(parser).equalsIgnoreCase("Reading")) {
                continue;
            }
            // Child names are lowercased, so RowID and rowId both become "rowid". A repeated child
            // keeps its last text.
            Map<String, String> values = new LinkedHashMap<>();
            while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), "Reading")) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    values.put(XmlParseUtil.getElementName(parser).toLowerCase(Locale.ROOT), parser.nextText());
                }
            }
            int rowId = FlowsheetHelper.parseIntOrMinusOne(values.get("rowid"));
            Date date = DateUtil.parseDate(values.get("date"));
            // A missing IsReadOnly, or any text other than "true", gives false;
            // Boolean.parseBoolean returns false for null.
            boolean readOnly = Boolean.parseBoolean(values.get("isreadonly"));
            readings.add(flowsheet.isTwoReadings() ? new FlowsheetTwoReadings(rowId, date, values.get("value"), readOnly, Boolean.parseBoolean(values.get("dateused")))
                    : new FlowsheetReading(rowId, date, values.get("value"), readOnly));
        }
        // Sorted oldest first, and keepReadings depends on this order.
        readings.sort((first, second) -> first.getDate().compareTo(second.getDate()));
        return readings;
    }

    /** Keeps the readings in the session and gives each row its own, newest first. */
    private static List<FlowsheetRowWithReadings> keepReadings(Flowsheet flowsheet, List<FlowsheetReading> readings) {
        // The full list is stored, oldest first, before the per-row lists are built.
        SessionStore.setFlowsheetReadings(flowsheet.getId(), readings);
        Map<String, Date> lastReadings = SessionStore.getFlowsheetLastReadings(flowsheet.getId());
        Map<String, FlowsheetRowWithReadings> rowsByKey = SessionStore.getFlowsheetReadingsMap(flowsheet.getId());
        List<FlowsheetRowWithReadings> rows = new ArrayList<>();
        // Rows with no readings still get an empty entry. Readings whose row id matches no row are
        // left out of every list.
        for (FlowsheetRow row : flowsheet.getRows()) {
            FlowsheetRowWithReadings withReadings = new FlowsheetRowWithReadings(row);
            for (FlowsheetReading reading : readings) {
                if (reading.getRowId() == row.getId()) {
                    // Inserting at index 0 reverses the oldest-first input, so times t1 < t2 < t3
                    // become t3, t2, t1.
                    withReadings.getReadings().add(0, reading);
                    // Later readings overwrite earlier ones, so after the loop each key holds that
                    // row's newest time (t3 in the example above).
                    lastReadings.put(reading.getKey(), reading.getDate());
                }
            }
            // Replaces any earlier entry for this row id in the session map.
            rowsByKey.put(String.valueOf(row.getId()), withReadings);
            rows.add(withReadings);
        }
        return rows;
    }

    /** Adds the values (by row) as the readings of the time. */
    static void addReadings(Flowsheet flowsheet, Date date, Map<FlowsheetRow, String> values, final SaveListener listener) {
        // The body holds FlowsheetID and the time in server form, then one Reading element per
        // value, in the map's order.
        StringBuilder body = new StringBuilder("<AddReadingsRequest>").append(XmlParseUtil.element("FlowsheetID", flowsheet.getId()))
                .append(XmlParseUtil.element("Date", DateUtil.toServerString(date)));
        for (Map.Entry<FlowsheetRow, String> value : values.entrySet()) {
            body.append("<Reading>").append(XmlParseUtil.element("RowID", value.getKey().getId())).append(XmlParseUtil.element("Value", value.getValue())).append("</Reading>");
        }
        post("Flowsheets/AddReadings", body.append("</AddReadingsRequest>").toString(), new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                // The reply body is not read. The cached flowsheet data is dropped now that the
                // server holds new readings.
                SessionStore.clearFlowsheetCaches();
                listener.onSaved();
            }

            @Override
            public void onError(LoadError error) {
                listener.onSaveFailed(error);
            }
        });
    }
}
