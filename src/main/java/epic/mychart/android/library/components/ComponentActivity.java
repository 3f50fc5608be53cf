/*
 * Chooses what to show from the launching intent's extras and adds it to a single fragment
 * container. A fragment class comes first, then a module link, then the web args. Fragments opened
 * later replace the current one and go on the back stack. Closing pops that stack, and once the
 * stack is empty the screen finishes with RESULT_OK.
 */
package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * Hosts a component's MyChart page: the web page of its arguments, or with a generic link, the
 * page that link names; or a module's screen, or a component's fragment. When the page is done
 * the screen closes with RESULT_OK.
 */
public class ComponentActivity extends TitledMyChartActivity implements IComponentHost {
    /**
     * Extra keys are prefixed with the class name so they do not clash with other extras.
     */
    private static final String KEY_WEB_ARGS = "epic.mychart.android.library.components.ComponentActivity#KEY_WEB_ARGS";
    private static final String KEY_TITLE = "epic.mychart.android.library.components.ComponentActivity#KEY_TITLE";
    private static final String KEY_MODULE_LINK = "epic.mychart.android.library.components.ComponentActivity#KEY_MODULE_LINK";
    private static final String KEY_FRAGMENT = "epic.mychart.android.library.components.ComponentActivity#KEY_FRAGMENT";
    private static final String KEY_FRAGMENT_ARGS = "epic.mychart.android.library.components.ComponentActivity#KEY_FRAGMENT_ARGS";

    public static Intent makeIntent(Context context, MyChartWebArgs webArgs, String title) {
        // The title extra is applied as the screen title in initializeViews.
        return new Intent(context, ComponentActivity.class).putExtra(KEY_WEB_ARGS, webArgs).putExtra(KEY_TITLE, title);
    }

    /** A module's screen by its link (e.g. "epichttp://labs"), from the module's component, or a page by its address. */
    public static Intent makeIntent(Context context, String moduleLink) {
        return new Intent(context, ComponentActivity.class).putExtra(KEY_MODULE_LINK, moduleLink);
    }

    /** A component's screen, by its fragment's class and arguments (e.g. the two-step opt-in's). */
    public static Intent makeIntent(Context context, Fragment fragment, String title) {
        // Only the fragment's class name and arguments travel in the intent, not the instance. The
        // fragment factory recreates it, so the class needs a public no-argument constructor.
        return new Intent(context, ComponentActivity.class).putExtra(KEY_FRAGMENT, fragment.getClass().getName())
                .putExtra(KEY_FRAGMENT_ARGS, fragment.getArguments()).putExtra(KEY_TITLE, title);
    }

    /** The page a generic link opens, e.g. "epichttp://previewtiff?dcsId=1". */
    public static void putGenericLink(Intent intent, String key, String link) {
        // The link is read only under MyChartWebViewFragment.GENERIC_MO_JUMP_LINK_KEY, and only on
        // the web-page path; any other key is never read here.
        intent.putExtra(key, link);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void initializeViews() {
        // Intents built from a module link carry no title, so the title is null then.
        setTitle(getIntent().getStringExtra(KEY_TITLE));
        findViewById(R.id.Loading_Container).setVisibility(View.GONE);
        // After a recreation the fragment manager has already restored the container's fragment;
        // adding another would stack a duplicate over it.
        if (getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container) != null) {
            return;
        }
        String fragmentClass = getIntent().getStringExtra(KEY_FRAGMENT);
        if (fragmentClass != null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
            fragment.setArguments(getIntent().getBundleExtra(KEY_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction().add(R.id.wp_general_fragment_container, fragment).commit();
            return;
        }
        String moduleLink = getIntent().getStringExtra(KEY_MODULE_LINK);
        if (moduleLink != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.wp_general_fragment_container, DeepLinkManager.moduleFragment(this, moduleLink, SessionStore.getPatientContext())).commit();
            return;
        }
        // Reached only when neither a fragment class nor a module link is present.
        MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance((MyChartWebArgs) getIntent().getParcelableExtra(KEY_WEB_ARGS));
        String link = getIntent().getStringExtra(MyChartWebViewFragment.GENERIC_MO_JUMP_LINK_KEY);
        if (link != null) {
            // Keeps whatever arguments newInstance set and adds the link to them, instead of
            // replacing them.
            Bundle args = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
            args.putString(MyChartWebViewFragment.GENERIC_MO_JUMP_LINK_KEY, link);
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.wp_general_fragment_container, fragment).commit();
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        // Replacing and pushing onto the back stack is what lets closeComponentFragment return to
        // the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.wp_general_fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) {
        // The shared elements are not passed on; this takes the same replace path.
        launchComponentFragment(fragment, navigationType);
    }

    @Override
    public void closeComponentFragment(int animationStyle) {
        // The pop fails when the stack is empty, meaning the first fragment is showing; only then
        // does the screen finish.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean canCommitFragmentTransactions() {
        // Returns false once state is saved, because committing a transaction after that throws
        // IllegalStateException.
        return !getSupportFragmentManager().isStateSaved();
    }

    @Override
    public void setComponentTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException e) {
        // Shows a generic server error and keeps the screen open.
        showAlert(R.string.wp_generic_servererror);
        return true;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e) {
        // Same message, but the screen finishes when the alert is dismissed.
        showAlert(getString(R.string.wp_generic_servererror), "", true);
        return true;
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allow) {
    }
}
