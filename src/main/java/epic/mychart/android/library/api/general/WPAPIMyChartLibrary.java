package epic.mychart.android.library.api.general;

import android.app.Application;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentAPI;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.ApplicationComponentAPI;
import epic.mychart.android.library.general.MyChartRefComponentAPI;
import epic.mychart.android.library.utilities.PreferenceStore;

/**
 * The SDK's start, called by the host app from its Application: it sets up the SDK's stores and
 * registers each module's component. Calling it again (a new Application) keeps the components
 * already registered.
 */
public final class WPAPIMyChartLibrary {
    private WPAPIMyChartLibrary() {
    }

    public static void initializeMyChartLibrary(Application application) {
        PreferenceStore.init(application);
        MyChartManager.getMyChartManager().init(application);
        register(ComponentAPIKey.Application, new ApplicationComponentAPI());
        register(ComponentAPIKey.MyChartRef, new MyChartRefComponentAPI());
        register(ComponentAPIKey.Authentication, new AuthenticationComponentAPI(MyChartManager.getMyChartManager().shouldUseNewLogin(application)));
    }

    private static void register(ComponentAPIKey key, IComponentAPI component) {
        ComponentAPIProvider provider = ComponentAPIProvider.getComponentAPIProvider();
        if (provider.get(key, IComponentAPI.class) == null) {
            try {
                provider.register(key, component);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
