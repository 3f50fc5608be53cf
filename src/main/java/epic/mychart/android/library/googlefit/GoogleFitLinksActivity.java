/*
 * Hosts the fragment that manages fitness-service connections in a single container. createIntent
 * packs the link info, three per-row maps and a sign-in flag into extras, and onCreate reads them
 * back. The load, refresh, retain and save hooks do nothing because the fragment does the work. A
 * back press goes to the fragment only while the user is signed in and the fragment asks for it.
 */
package epic.mychart.android.library.googlefit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

import java.util.HashMap;

public class GoogleFitLinksActivity extends TitledMyChartActivity
{
    /**
     * The keys carry the class name as a prefix so they do not collide with other extras.
     */
    private static final String KEY_GOOGLE_FIT_INFO = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#KEY_GOOGLE_FIT_INFO";
    private static final String KEY_GOOGLE_FIT_ROW_NAME = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#KEY_GOOGLE_FIT_ROW_NAME";
    private static final String KEY_GOOGLE_FIT_DECIMALS = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#KEY_GOOGLE_FIT_DECIMALS";
    private static final String KEY_GOOGLE_FIT_WEIGHT_UNIT = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#KEY_GOOGLE_FIT_WEIGHT_UNIT";
    private static final String KEY_GOOGLE_FIT_TRY_SIGN_IN = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#KEY_GOOGLE_FIT_TRY_SIGN_IN";

    private GoogleFitInfo googleFitInfo;
    private HashMap<Integer, String> rowNames;
    private HashMap<Integer, Integer> decimals;
    private HashMap<Integer, String> weightUnits;
    private GoogleFitLinksFragment fragment;
    private boolean trySignIn;
    private GoogleFitHelper backPressHandler;

    /**
     * The extras are added only when googleFitInfo is non-null. Otherwise onCreate reads null maps
     * and a false sign-in flag.
     */
    public static Intent createIntent(Context context, GoogleFitInfo googleFitInfo, HashMap<Integer, String> rowNames, HashMap<Integer, Integer> decimals, HashMap<Integer, String> weightUnits, boolean trySignIn)
    {
        Intent intent = new Intent(context, GoogleFitLinksActivity.class);

        if(googleFitInfo != null)
        {
            // The info travels as a Parcelable and the HashMaps as Serializable extras.
            intent.putExtra(KEY_GOOGLE_FIT_INFO, googleFitInfo);
            intent.putExtra(KEY_GOOGLE_FIT_ROW_NAME, rowNames);
            intent.putExtra(KEY_GOOGLE_FIT_DECIMALS, decimals);
            intent.putExtra(KEY_GOOGLE_FIT_WEIGHT_UNIT, weightUnits);
            intent.putExtra(KEY_GOOGLE_FIT_TRY_SIGN_IN, trySignIn);
        }

        return intent;
    }

    @Override
    protected void loadData()
    {

    }

    @Override
    protected void refreshData()
    {

    }

    /**
     * Reporting no data and no need to refresh leaves every data handling to the fragment.
     */
    @Override
    protected boolean isDataLoaded()
    {
        return false;
    }

    @Override
    protected boolean shouldRefreshData()
    {
        return false;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected Object getRetainedData()
    {
        return null;
    }

    @Override
    protected boolean restoreRetainedData(Object o)
    {
        return false;
    }

    @Override
    protected void initializeViews()
    {
        setTitle(R.string.wp_manage_connections_title);

        FragmentManager manager = this.getSupportFragmentManager();
        // An existing fragment in the container, for example after the activity is recreated, is
        // reused so a second one is not created.
        fragment = (GoogleFitLinksFragment) manager.findFragmentById(R.id.wp_general_fragment_container);
        if(fragment == null)
        {
            fragment = GoogleFitLinksFragment.newInstance(googleFitInfo, rowNames, decimals, weightUnits, trySignIn);
        }

        // The fragment is added only when it is not attached yet, so the container never holds two
        // copies.
        if(!fragment.isAdded()){
            manager.beginTransaction().add(R.id.wp_general_fragment_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        // A new helper is created on each press, so the sign-in state is checked at that moment.
        backPressHandler = new GoogleFitHelper(this);
        // All four checks must pass for the fragment to handle the press. If any fails, the
        // default back behavior runs.
        if(fragment != null && fragment.isAdded() && backPressHandler.isSignedIn() && fragment.shouldHandleBackPressed())
        {
            fragment.handleBackPressed(true);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState)
    {

    }

    @Override
    protected void restoreData(Bundle savedInstanceState)
    {

    }

    /**
     * The extras are read after super.onCreate. If the base class calls initializeViews inside
     * super.onCreate, those fields are still null at that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.googleFitInfo = intent.getParcelableExtra(KEY_GOOGLE_FIT_INFO);
        // These are unchecked casts. createIntent stores HashMaps as Serializable extras, so they
        // come back as HashMaps.
        this.rowNames = (HashMap<Integer, String>)intent.getSerializableExtra(KEY_GOOGLE_FIT_ROW_NAME);
        this.decimals = (HashMap<Integer, Integer>)intent.getSerializableExtra(KEY_GOOGLE_FIT_DECIMALS);
        this.weightUnits = (HashMap<Integer, String>)intent.getSerializableExtra(KEY_GOOGLE_FIT_WEIGHT_UNIT);
        this.trySignIn = intent.getBooleanExtra(KEY_GOOGLE_FIT_TRY_SIGN_IN, false);
    }

}
