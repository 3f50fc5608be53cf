/*
 * Sends XML requests to the visit services and turns the replies into model objects, which it
 * delivers to listeners. Every call goes through post, which runs a CustomAsyncTask for the
 * current user. List replies are walked by parseLists, and single-visit replies are read into one
 * Appointment by postForAppointment. Parse failures and empty replies are reported as a LoadError
 * with code 200 and the reply text. A static list holds wait list entries between screens, and
 * updateWaitListEntries replaces it whole.
 */
package epic.mychart.android.library.appointments.Services;

import android.util.Xml;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The patient's visits on the server (legacy XML services under Appointments/): the upcoming and
 * past visits with the wait list, one visit with all its details, paying its copay and
 * e-checking in to it. The wait list last shown is kept here.
 */
public final class AppointmentService {
    public enum AppointmentCancellationType {
        CANCEL, REQUEST_CANCELLATION
    }

    /** The visits of the appointments list. */
    public static class AppointmentLists {
        public final List<Appointment> upcoming = new ArrayList<>();
        public final List<Appointment> past = new ArrayList<>();
        public final List<WaitListEntry> waitList = new ArrayList<>();
        /**
         * False unless the reply has a MorePast tag whose text parses as true.
         */
        public boolean morePast;
    }

    public interface AppointmentsListener {
        void onAppointmentsLoaded(AppointmentLists lists);

        void onAppointmentsFailed(LoadError error);
    }

    public interface AppointmentListener {
        void onAppointmentLoaded(Appointment appointment);

        void onAppointmentFailed(LoadError error);
    }

    /**
     * Shared by every caller; empty until updateWaitListEntries is first called.
     */
    private static final List<WaitListEntry> sWaitListEntries = new ArrayList<>();

    private AppointmentService() {
    }

    /**
     * Replaces the contents rather than the list object, so references already taken from
     * getWaitListEntries see the new entries.
     */
    public static void updateWaitListEntries(List<WaitListEntry> entries) {
        sWaitListEntries.clear();
        sWaitListEntries.addAll(entries);
    }

    /**
     * Returns the stored list itself, not a copy, so a change made through it changes what every
     * other caller sees.
     */
    public static List<WaitListEntry> getWaitListEntries() {
        return sWaitListEntries;
    }

    /**
     * The user index is read when the request starts, not when its reply arrives.
     */
    private static void post(String path, String body, AsyncCallback<String> callback) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(callback);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);
        task.executeLegacy(path, body, SessionStore.getCurrentUserIndex());
    }

    public static void getAppointments(final AppointmentsListener listener) {
        post("Appointments/GetAppointments", "<GetAppointmentsRequest/>", new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                try {
                    // onAppointmentsLoaded runs inside the try, so an exception thrown by the
                    // listener itself is also reported through onAppointmentsFailed.
                    listener.onAppointmentsLoaded(parseLists(xml));
                } catch (Exception e) {
                    // A reply that arrived but could not be parsed is reported with code 200, the
                    // raw XML and the exception.
                    listener.onAppointmentsFailed(new LoadError(200, xml, e));
                }
            }

            @Override
            public void onError(LoadError error) {
                listener.onAppointmentsFailed(error);
            }
        });
    }

    private static AppointmentLists parseLists(String xml) throws Exception {
        AppointmentLists lists = new AppointmentLists();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Says which list Appointment tags go into. It stays on the last Upcoming or Past tag
        // seen, and Appointment tags that come before either are skipped.
        List<Appointment> section = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("Upcoming")) {
                section = lists.upcoming;
            } else if (tag.equalsIgnoreCase("Past")) {
                section = lists.past;
            } else if (tag.equalsIgnoreCase("Appointment") && section != null) {
                Appointment appointment = new Appointment();
                appointment.parseXml(parser, tag);
                section.add(appointment);
            } else if (tag.equalsIgnoreCase("WaitListEntry")) {
                WaitListEntry entry = new WaitListEntry();
                entry.parseXml(parser, tag);
                lists.waitList.add(entry);
            } else if (tag.equalsIgnoreCase("MorePast")) {
                lists.morePast = Boolean.parseBoolean(parser.nextText());
            }
        }
        return lists;
    }

    /** The visit with all its details: copay, e-check-in, questionnaires, instructions. */
    public static void getAppointmentDetails(String csn, AppointmentListener listener) {
        postForAppointment("Appointments/GetAppointmentDetails", csn, listener);
    }

    /** Pays the visit's copay; the visit comes back as it is after the payment. */
    public static void payCopay(Appointment appointment, AppointmentListener listener) {
        // getAppointmentDetails takes the CSN directly, while payCopay and eCheckIn take it from
        // the visit's getId.
        postForAppointment("Appointments/PayCopay", appointment.getId(), listener);
    }

    /** E-checks in to the visit; the visit comes back checked in. */
    public static void eCheckIn(Appointment appointment, AppointmentListener listener) {
        postForAppointment("Appointments/ECheckIn", appointment.getId(), listener);
    }

    private static void postForAppointment(String path, String csn, final AppointmentListener listener) {
        // The CSN is the only field sent; the same request body serves details, copay and
        // e-check-in.
        post(path, "<AppointmentRequest>" + XmlParseUtil.element("CSN", csn) + "</AppointmentRequest>", new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                Appointment appointment = XmlParseUtil.parse(xml, "Appointment", Appointment.class);
                // A successful reply with no readable Appointment still counts as a failure, with
                // code 200 and no exception.
                if (appointment == null) {
                    listener.onAppointmentFailed(new LoadError(200, xml, null));
                } else {
                    listener.onAppointmentLoaded(appointment);
                }
            }

            @Override
            public void onError(LoadError error) {
                listener.onAppointmentFailed(error);
            }
        });
    }
}
