/*
 * Sets up the SDK when the host app's Application starts. initializeMyChartLibrary replaces the
 * static instance, initializes PreferenceStore and MyChartManager with the application, then
 * registers one component per ComponentAPIKey with the process-wide ComponentAPIProvider. The
 * Authentication component is built after MyChartManager.init, using its shouldUseNewLogin answer.
 */
package epic.mychart.android.library.api.general;

import android.app.Activity;
import android.app.Application;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.careteam.CareTeamComponentAPI;
import com.brivitra.patientengagement.education.EducationComponentAPI;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.medications.MedicationsComponentAPI;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.problemlist.ProblemListComponentAPI;
import com.brivitra.patientengagement.questionnaires.QuestionnairesComponentAPI;
import com.brivitra.patientengagement.requests.RequestsComponentAPI;
import com.brivitra.patientengagement.testresults.TestResultDetailComponentAPI;
import com.brivitra.patientengagement.testresults.TestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentAPI;

import epic.mychart.android.library.appointments.AppointmentComponentAPI;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.ApplicationComponentAPI;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartRefComponentAPI;
import epic.mychart.android.library.messages.MessagesComponentAPI;
import epic.mychart.android.library.session.UserActivityTracker;
import epic.mychart.android.library.utilities.PreferenceStore;

/**
 * The SDK's start, called by the host app from its Application: it sets up the SDK's stores and
 * registers each module's component. Calling it again (a new Application) keeps the components
 * already registered.
 */
public final class WPAPIMyChartLibrary {
    /**
     * Each initializeMyChartLibrary call sets this to a new instance, so getMyChartLibrary returns
     * the latest one.
     */
    private static WPAPIMyChartLibrary sLibrary;

    private WPAPIMyChartLibrary() {
    }

    /** The SDK once started, else null. */
    public static WPAPIMyChartLibrary getMyChartLibrary() {
        return sLibrary;
    }

    /** The app's screen shown after the idle timer logged the user out, in place of the SDK's login. */
    public void setIdleTimeoutActivityClass(Class<? extends Activity> activityClass) {
        // The class is handed to UserActivityTracker's static setter, so the choice does not
        // depend on which instance made it.
        UserActivityTracker.setTimeoutActivityClass(activityClass);
    }

    public static void initializeMyChartLibrary(Application application) {
        // Assigned before any other step, so if a later step throws, getMyChartLibrary still
        // returns this instance.
        sLibrary = new WPAPIMyChartLibrary();
        // PreferenceStore is initialized before MyChartManager and before any component is
        // created.
        PreferenceStore.init(application);
        MyChartManager.getMyChartManager().init(application);
        register(ComponentAPIKey.Application, new ApplicationComponentAPI());
        register(ComponentAPIKey.MyChartRef, new MyChartRefComponentAPI());
        // shouldUseNewLogin is read once here; a later call with a different answer keeps the
        // first Authentication component, because register skips a key that is already taken.
        register(ComponentAPIKey.Authentication, new AuthenticationComponentAPI(MyChartManager.getMyChartManager().shouldUseNewLogin(application)));
        register(ComponentAPIKey.DeepLinkManager, new DeepLinkManager());
        register(ComponentAPIKey.HomePage, new HomePageComponentAPI());
        register(ComponentAPIKey.MyChartNow, new MyChartNowComponentAPI());
        register(ComponentAPIKey.Questionnaires, new QuestionnairesComponentAPI());
        register(ComponentAPIKey.ProblemList, new ProblemListComponentAPI());
        register(ComponentAPIKey.Requests, new RequestsComponentAPI());
        register(ComponentAPIKey.CareTeam, new CareTeamComponentAPI());
        register(ComponentAPIKey.Education, new EducationComponentAPI());
        register(ComponentAPIKey.TestResults, new TestResultsComponentAPI());
        register(ComponentAPIKey.TestResultDetail, new TestResultDetailComponentAPI());
        register(ComponentAPIKey.Medications, new MedicationsComponentAPI());
        register(ComponentAPIKey.HappeningSoon, new HappeningSoonComponentAPI());
        // This key gets a second, separate QuestionnairesComponentAPI, whereas the two message
        // keys below share one object.
        register(ComponentAPIKey.QuestionnairesBridging, new QuestionnairesComponentAPI());
        // One MessagesComponentAPI object serves both Messages and NativeMessages, so any state it
        // holds is shared by both keys.
        MessagesComponentAPI messages = new MessagesComponentAPI();
        register(ComponentAPIKey.Messages, messages);
        register(ComponentAPIKey.NativeMessages, messages);
        register(ComponentAPIKey.Appointment, new AppointmentComponentAPI());
    }

    private static void register(ComponentAPIKey key, IComponentAPI component) {
        ComponentAPIProvider provider = ComponentAPIProvider.getComponentAPIProvider();
        // A key that already has a component keeps it and the new one is discarded; a second
        // initialize therefore registers nothing new.
        if (provider.get(key, IComponentAPI.class) == null) {
            try {
                provider.register(key, component);
            } catch (Exception e) {
                // Any failure in register is rethrown unchecked, which stops initialization and
                // leaves the keys after it unregistered.
                throw new IllegalStateException(e);
            }
        }
    }
}
