/*
 * Wraps a native engine, loaded from a shared library, as a process-wide singleton and builds Java
 * wrappers around the handles it exposes. with(...) copies bundled assets into app storage,
 * gathers device details into PointrParams and constructs the single instance. The constructor
 * creates the native object first and then asks it for each sub-component handle. start() and
 * stop() drive the native engine, connectivity monitoring and an optional foreground service with
 * a CPU wake lock. State changes go through applyState, which persists the code, toggles feature
 * availability and notifies listeners on a thread pool, and most getters return null while the
 * state is OFF.
 */
package com.brabevel.core.management;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.brabevel.AppUsageHandler;
import com.brabevel.DeviceIdProvider;
import com.brabevel.AssetCopier;
import com.brabevel.LifecycleHelper;
import com.brabevel.ConnectionChecker;
import com.brabevel.WallManager;
import com.brabevel.core.augmentedreality.ARController;
import com.brabevel.core.augmentedreality.ARControllerImpl;
import com.brabevel.core.configuration.GeofenceManagerConfiguration;
import com.brabevel.core.configuration.InteractionManagerConfiguration;
import com.brabevel.core.connectivity.PTRConnectivityCoordinator;
import com.brabevel.core.crashlogging.CrashHandler;
import com.brabevel.core.dataaccess.models.DataType;
import com.brabevel.core.db.InternalKeyValueStore;
import com.brabevel.core.feature.FeatureAvailabilityCoordinator;
import com.brabevel.core.graph.impl.GraphManagerImpl;
import com.brabevel.core.interaction.InteractionManager;
import com.brabevel.core.interaction.ble.BluetoothSanityCoordinator;
import com.brabevel.core.interaction.ble.advertiser.BleDeviceAdvertiser;
import com.brabevel.core.interaction.ble.scanner.BleDeviceScanner;
import com.brabevel.core.interaction.impl.InteractionManagerImpl;
import com.brabevel.core.management.interfaces.PointrListener;
import com.brabevel.core.management.internal.GeofenceManagerImpl;
import com.brabevel.core.management.internal.PositionManagerImpl;
import com.brabevel.core.management.models.LicenseKeyMap;
import com.brabevel.core.management.models.PointrEnvironment;
import com.brabevel.core.management.models.PointrParams;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.pathfinding.PathManager;
import com.brabevel.core.pathfinding.PathManagerImpl;
import com.brabevel.core.positioning.internal.LocationDataSupplierImpl;
import com.brabevel.core.sensor.SensorDataSupplierImpl;
import com.brabevel.core.service.PointrService;
import com.brabevel.core.service.PointrServiceParams;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.PTRAdvertiserImpl;
import com.brabevel.core.venue.VenueFacilityManager;
import com.brabevel.core.venue.VenueFacilityManagerImpl;
import com.brabevel.core.wall.impl.WallManagerImpl;
import com.brabevel.GeofenceScanner;
import com.brabevel.FusedGpsClient;
import com.brabevel.GpsTracker;
import com.brabevel.BeaconHandler;
import com.brabevel.RawNetworkMonitor;
import com.brabevel.KeyValueStore;
import com.brabevel.LocationSimulator;
import com.brabevel.GraphManager;
import com.brabevel.BleAdvertiserConfig;
import com.brabevel.BleScannerConfig;
import com.brabevel.LocationDataSupplier;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Listener registration and fan-out come from PTRAdvertiserImpl, whose listeners collection this
 * class locks for every add, remove and notify.
 */
public class Pointr extends PTRAdvertiserImpl<PointrListener> {

    static {
        // Runs once when the class is initialised, before any native method below can be called;
        // if the library cannot be loaded, initialising the class fails.
        System.loadLibrary("multiplatform");
    }
    /**
     * Android context
     */
    private final Context context;

    /**
     * Pointr C++ Pointer
     */
    private final CppSharedPtr cppPointr;

    /**
     * Assigned only by with(...), and only while it is still null, so later with(...) calls keep
     * the first instance.
     */
    static Pointr instance;
    /**
     * Created and acquired in startAsForegroundService when keeping the device awake is requested,
     * released in stopForegroundService, and null until the first acquisition.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Read in the constructor and again in start(), so it must be set before with(...) for a crash
     * handler to exist; setting it later only produces the warning in start().
     */
    public static boolean crashReportingEnabled = false;
    /**
     * Stays null when crash reporting was off at construction time.
     */
    private CrashHandler crashHandler;
    private final LifecycleHelper lifecycleHelper;

    /**
     * Configuration Manager
     * Provides access to the configurable parameters of the SDK.
     */
    private final ConfigurationManager configurationManager;

    /**
     * App State Manager
     * <p>
     * This class provides the access to app state information to the users of the SDK.
     */
    final AppStateManager appStateManager;

    /**
     * Map Manager
     */
    private final MapManager mapManager;

    /**
     * Location Sharing Manager
     * <p>
     * This class provides access to the location sharing capabilities of the SDK.
     */
    private final LocationSharingManager locationSharingManager;

    /**
     * Poi Manager
     */
    private final PoiManager poiManager;

    /**
     * Geofence Manager
     */
    private final GeofenceManager geofenceManager;

    /**
     * User Manager
     */
    private final UserManager userManager;

    /**
     * Data Manager
     */
    private final DataManager dataManager;

    /**
     * Path Manager
     */
    private final PathManager pathManager;

    /**
     * Position Manager
     */
    private final PositionManager positionManager;

    /**
     * VenueFacility Manager
     */
    private final VenueFacilityManager venueFacilityManager;

    /**
     * Wall Manager
     */
    private final WallManager wallManager;

    /**
     * Graph Manager
     */
    private final GraphManager graphManager;

    private final ARController arController;
    private final GpsTracker gpsTracker;
    private final LocationDataSupplier locationDataSupplier;
    private final SensorDataSupplierImpl sensorDataSupplier;
    private final PTRConnectivityCoordinator connectivityCoordinator;
    /**
     * Backed by the native internal storage; it records the state code and the foreground-service
     * flags.
     */
    private final KeyValueStore keyValueStore;
    private final FeatureAvailabilityCoordinator featureAvailabilityCoordinator;
    private final InteractionManager interactionManager;
    /**
     * Unused
     */
    private final CppSharedPtr unusedCppHandle = null;
    /**
     * Starts as OFF and changes only through applyState; the manager getters compare it against
     * OFF.
     */
    private State state;

    /**
     * Public and assigned last in the constructor, combining the configuration, the concrete
     * location supplier and the sensor supplier.
     */
    public final LocationSimulator locationStreamHub;

    /**
     * Cached pool on which each listener callback runs, so onStateUpdated never executes on the
     * thread that changed the state.
     */
    private final Executor notifyExecutor;

    /**
     * Order matters: the native object comes first because every wrapper is built from a handle it
     * returns, and the configuration and app state managers precede everything that reads
     * configuration or app state.
     */
    private Pointr(Context context, PointrParams pointrParams) {
        this.notifyExecutor = Executors.newCachedThreadPool();
        this.state = State.OFF;
        // Keeping only the application context stops the singleton from holding on to an activity
        // passed in by the caller.
        this.context = context.getApplicationContext();

        // Every get...0 call below reads a sub-component handle from this one.
        this.cppPointr = createCppPointrObject0(pointrParams);
        if (crashReportingEnabled) {
            this.crashHandler = new CrashHandler(this.context);
        } else {
            Plog.v("CrashHandler is disabled.");
        }

        this.lifecycleHelper = new LifecycleHelper(this.context);
        this.configurationManager = new ConfigurationManagerImpl(getCppConfigurationManager0(this.cppPointr));
        // buildGeofenceScanner reads this manager's app state, so it must exist before the beacon
        // handler is created.
        this.appStateManager = new AppStateManagerImpl(getAppStateCppManager0(this.cppPointr), this.context);

        // creates the mapManager
        this.mapManager = new MapManagerImpl(getCppMapManager0(this.cppPointr));
        this.locationSharingManager = new LocationSharingManagerImpl(getCppLocationSharingManager0(this.cppPointr));
        this.poiManager = new PoiManagerImpl(getCppPoiManager0(this.cppPointr));

        // Also takes the configuration manager, which is one reason that manager is built earlier.
        this.geofenceManager = new GeofenceManagerImpl(getCppGeofenceManager0(this.cppPointr), this.context, configurationManager);
        this.userManager = new UserManagerImpl(getCppUserManager0(this.cppPointr), this.context);
        this.dataManager = new DataManagerImpl(getCppDataManager0(this.cppPointr));
        this.pathManager = new PathManagerImpl(getCppPathManager0(this.cppPointr));
        this.positionManager = new PositionManagerImpl(getCppPositionManager0(this.cppPointr));
        this.venueFacilityManager = new VenueFacilityManagerImpl(getCppVenueFacilityManager0(this.cppPointr));
        this.wallManager = new WallManagerImpl(getCppWallManager0(this.cppPointr));
        this.graphManager = new GraphManagerImpl(getCppGraphManager0(this.cppPointr));
        this.arController = new ARControllerImpl(getCppARController0(this.cppPointr));

        this.keyValueStore = new InternalKeyValueStore(getCppInternalDataStorage0(this.cppPointr));
        // The key value store must already exist here; this coordinator is started and stopped
        // from applyState when the state reaches RUNNING or OFF, not during construction.
        this.featureAvailabilityCoordinator = new FeatureAvailabilityCoordinator(getFeatureAvailabilityCoordinator0(this.cppPointr), this.context, this.keyValueStore, this.lifecycleHelper);

        // This tracker is shared with the location data supplier below rather than created
        // separately for it.
        this.gpsTracker =
                new GpsTracker(this.configurationManager, this.appStateManager, new FusedGpsClient(this.context), this.featureAvailabilityCoordinator);

        // inject dependencies
        final BeaconHandler beaconHandler = new BeaconHandler(this.context, buildGeofenceScanner(), appStateManager, this.featureAvailabilityCoordinator);
        // The beacon handler, built with a geofence scanner chosen by the current app state, is
        // shared by this supplier and the BLE scanner below; the configuration manager fills two
        // separate parameters.
        this.locationDataSupplier = new LocationDataSupplierImpl(getCppLocationDataSupplier0(this.cppPointr),
                this.context,
                this.configurationManager,
                this.configurationManager,
                this.appStateManager,
                gpsTracker,
                beaconHandler);

        this.sensorDataSupplier = new SensorDataSupplierImpl(getCppSensorDataSupplier0(this.cppPointr), this.context);
        // Pairs the native network coordinator with a platform network monitor; it is started in
        // start() and stopped in stop().
        this.connectivityCoordinator = new PTRConnectivityCoordinator(getCppNetworkCoordinator0(this.cppPointr), new RawNetworkMonitor(this.context));
        // Scanner and advertiser settings are read from the global interaction manager
        // configuration as it stands at construction time.
        BleDeviceScanner bleScanner = new BleDeviceScanner(this.context,
                beaconHandler,
                buildScannerConfig());
        BleDeviceAdvertiser bleAdvertiser = new BleDeviceAdvertiser(this.context,
                buildAdvertiserConfig());
        InteractionManagerConfiguration interactionManagerConfiguration =this.configurationManager.getGlobalConfiguration().getInteractionManagerConfiguration();
        // The sanity coordinator gets the same interaction configuration and is handed, with the
        // scanner, advertiser and user manager, to the interaction manager.
        BluetoothSanityCoordinator btCoordinator = new BluetoothSanityCoordinator(interactionManagerConfiguration);
        this.interactionManager = new InteractionManagerImpl(getCppInteractionManager0(this.cppPointr), this.context,
                this.configurationManager,
                this.userManager,
                this.featureAvailabilityCoordinator,
                btCoordinator,
                bleScanner,
                bleAdvertiser);

        // The cast holds because locationDataSupplier was assigned a LocationDataSupplierImpl
        // above; assigning another implementation there would make this line throw
        // ClassCastException.
        this.locationStreamHub = new
        LocationSimulator(this.configurationManager, (LocationDataSupplierImpl) this.locationDataSupplier, this.sensorDataSupplier);
    }

    public Pointr.State getState() {
        return this.state;
    }

    /**
     * Does nothing when the state is unchanged, so a repeated state neither persists nor notifies.
     * Otherwise it stores the state, queues listener callbacks, writes the numeric code under
     * POINTR_STATE, and starts feature availability on RUNNING or stops it on OFF. For example,
     * CONFIGURING to VALIDATING only notifies and persists 2.
     */
    private void applyState(Pointr.State state) {
        if (this.state != state) {
            this.state = state;
            this.notifyListeners();
            this.keyValueStore.putInt("POINTR_STATE", state.getVal());
            if (this.state == Pointr.State.RUNNING) {
                this.startFeatureAvailability();
            } else if (this.state == Pointr.State.OFF) {
                this.stopFeatureAvailability();
            }

        }
    }

    /**
     * Maps a numeric code through State.valueOf before applying it, so 4 becomes RUNNING and -1
     * becomes FAILED_VALIDATION.
     */
    private void setState(int state) {
        this.applyState(State.valueOf(state));
    }

    /**
     * Uses the beacon UUID, the Android advertising service UUID and the device-id characteristic
     * UUID, plus the advertise duration, silence duration and sanity cycle threshold, read from
     * the global configuration.
     */
    private BleAdvertiserConfig buildAdvertiserConfig() {
        final InteractionManagerConfiguration imc = this.configurationManager.getGlobalConfiguration().getInteractionManagerConfiguration();
        return new BleAdvertiserConfig(imc.getBluetoothServiceUuidBeacon(),
                imc.getBluetoothServiceUuidServiceAdvertisingAndroid(),
                imc.getBluetoothServiceUuidCharDeviceId(),
                imc.getDeviceAdvertiseDurationAndroid(),
                imc.getDeviceAdvertiseSilenceDurationAndroid(),
                imc.getDeviceAdvertiseSanityCycleThresholdAndroid());
    }

    /**
     * Differs from the advertiser config: it takes the iOS advertising service UUID instead of the
     * Android one, adds the RSSI-at-one-metre characteristic, and carries the GATT read and
     * discovery failure counts alongside the scan timings.
     */
    private BleScannerConfig buildScannerConfig() {
        final InteractionManagerConfiguration imc = this.configurationManager.getGlobalConfiguration().getInteractionManagerConfiguration();
        return new BleScannerConfig(imc.getBluetoothServiceUuidBeacon(),
                imc.getBluetoothServiceUuidServiceAdvertisingIos(),
                imc.getBluetoothServiceUuidCharDeviceId(),
                imc.getBluetoothServiceUuidCharRssiAtOneMeter(),
                imc.getDeviceScannerScanDurationAndroid(),
                imc.getDeviceScannerSilenceDurationAndroid(),
                imc.getDeviceScannerSanityCycleThresholdAndroid(),
                imc.getGattConnectionReadFailureCount(),
                imc.getGattDiscoveryFailureCount()
        );
    }

    /**
     * Picks the foreground or background scan and between-scan periods from the geofence
     * configuration based on the app state at construction; the boolean passed to create mirrors
     * that choice.
     */
    private GeofenceScanner buildGeofenceScanner() {
        final GeofenceManagerConfiguration gfc = configurationManager.getGlobalConfiguration().getGeofenceManagerConfiguration();
        // app state 2 is the foreground state
        final boolean isForegroundEnabled = appStateManager.getAppState() == 2;
        AppUsageHandler lowRunningAppsHandler = new AppUsageHandler(context);
        if (isForegroundEnabled) {
            return GeofenceScanner.create(context, gfc.getScanPeriodForeground(), gfc.getBetweenScanPeriodForeground(), true, lowRunningAppsHandler);
        } else {
            return GeofenceScanner.create(context, gfc.getScanPeriodBackground(), gfc.getBetweenScanPeriodBackground(), false, lowRunningAppsHandler);
        }
    }


    /**
     * Retrieves the active instance of Pointr
     * If Pointr.with(..) hasn't been called @null is returned.
     *
     * @return Pointr if Pointr.with(..) is invoked, null otherwise.
     */
    public static Pointr getPointr() {
        return Pointr.instance;
    }

    /**
     * Initializes the SDK with the provided params.
     *
     * @param context        Android Context
     * @param licenseKeys    License keys to connect to the backend.
     *                       Check LicenseKeyMap for further details.
     * @param environment    Environment. For dev, qa, int and pre environments use separate license keys.
     * @param defaultLogLevel Logging level
     */
    public static void with(Context context, LicenseKeyMap licenseKeys, PointrEnvironment environment,
                            Plog.LogLevel defaultLogLevel) {
        // The log level is updated on every call, even when an instance already exists and
        // everything after the check is skipped.
        Plog.v("Updating log level to = [" + defaultLogLevel + "]");
        Plog.setLogLevel(defaultLogLevel);
        if (Pointr.instance != null) {
            Plog.w("A pointr instance is already present. Invoking Pointr.with(...) won't have any effect");
            return;
        }

        // The files directory is both the base directory passed to native code and the place where
        // certsFilePath below expects the certificate bundle.
        final String baseDir = context.getFilesDir().getAbsolutePath();

        // The default content archive and one archive for each separate environment are copied
        // before the native object is built, on every call that gets past the instance check.
        AssetCopier.copyAsset(context, "PointrContent.zip");

        AssetCopier.copyAsset(context, "PointrContent-dev.zip");
        AssetCopier.copyAsset(context, "PointrContent-qa.zip");
        AssetCopier.copyAsset(context, "PointrContent-int.zip");
        AssetCopier.copyAsset(context, "PointrContent-pre.zip");

        AssetCopier.copyAsset(context, "cacert.pem");

        final String sdkVersion = getSdkVersion();
        final String certsFilePath = baseDir + "/cacert.pem";

        // The OS version is the API level as text, the manufacturer goes into modelName and the
        // model into deviceModel, matching the PointrParams argument order below.
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        String modelName = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        String szPlatform = "Android";

        Map<PointrEnvironment, String> licenseKeyMap = licenseKeys.getLicenseKeyMap();
        String deviceId = DeviceIdProvider.getDeviceId(context);
        PointrParams pointrParams = new PointrParams(certsFilePath, environment, baseDir, sdkVersion, deviceModel,
                szPlatform, osVersion, modelName, deviceId, licenseKeyMap);

        // Construction runs synchronously, including native setup and every manager, and the
        // instance is published only after the constructor returns.
        Pointr.instance = new Pointr(context, pointrParams);
    }

    /**
     * Returns (Unknown) if the version name is empty.
     * @return Version name of the SDK
     */
    private static String getSdkVersion() {
        return TextUtils.isEmpty("6.3.4") ? "(Unknown)" : "6.3.4";
    }

    /**
     * Only logs; this build has no recorder, and stopRecorder likewise only logs.
     */
    public void startRecorder() {
        Plog.v("Will not start recorder. It is not enabled with this SDK");
    }

    public void stopRecorder() {
        Plog.v("Will not stop recorder. It is not enabled with this SDK");
    }

    /**
     * Starts SDK functionality.
     */
    public synchronized void start() {
        // Registers the crash handler only when reporting is enabled, then starts the native
        // engine, starts connectivity monitoring and pushes any proxy to native code. It does not
        // set the state field itself; that happens only in applyState.
        Plog.v("Starting Pointr");
        if (crashReportingEnabled) {
            if (this.crashHandler != null) {
                this.crashHandler.register();
            } else {
                Plog.w("CrashHandler is null. Crashes are not going to be reported.");
            }
        }
        startCppPointr0(this.cppPointr);
        connectivityCoordinator.start();
        // applyNetworkProxy is called only here, so a proxy change is picked up only on the next
        // start().
        this.applyNetworkProxy();
    }

    /**
     * Starts the SDK as a foreground service.
     * @param pointrServiceParams configuration parameters for foreground service.
     * @param shouldKeepDeviceAwake Whether or not to keep device awake.
     */
    public synchronized void startAsForegroundService(PointrServiceParams pointrServiceParams, boolean shouldKeepDeviceAwake) {
        // start() runs first, re-entering this same monitor, so the engine is started before the
        // service intent is sent.
        start();
        final Intent startForeground = PointrService.createStartIntent(context, pointrServiceParams);
        // From API 26, a service started while the app may be in the background must use
        // startForegroundService and then promote itself to the foreground; older versions use
        // plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(startForeground);
        } else {
            context.startService(startForeground);
        }
        // Both flags are persisted; POINTR_KEEP_CPU_ON records the request even when an existing
        // lock is reused.
        keyValueStore.putBoolean("POINTR_STARTED_AS_SERVICE", true);
        keyValueStore.putBoolean("POINTR_KEEP_CPU_ON", shouldKeepDeviceAwake);
        if (shouldKeepDeviceAwake) {
            // A lock still held from an earlier call is kept rather than acquired again, so
            // repeated calls do not stack acquisitions.
            if (wakeLock != null && wakeLock.isHeld()) {
                Plog.v("Wakelock is previously acquired and not released. Won't acquire again");
            } else {
                Plog.v("Acquiring CPU wakelock to keep CPU on");
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Pointr::PointrServiceWakelock");
                // Acquired without a timeout, so this partial lock keeps the CPU on until
                // stopForegroundService releases it.
                wakeLock.acquire();
            }
        } else {
            Plog.v("Not acquiring a CPU wakelock for Pointr services");
        }
    }

    /**
     * Stops the foreground service.
     */
    public synchronized void stopForegroundService() {
        // The stop intent is sent and the flag cleared whether or not the service was started; the
        // wake lock is released only if it is currently held.
        context.startService(PointrService.createStopIntent(context));
        keyValueStore.putBoolean("POINTR_STARTED_AS_SERVICE", false);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        } else {
            Plog.v("Wakelock is not previously acquired. Won't release wakelock");
        }
    }

    /**
     * Stops SDK functionality.
     */
    public synchronized void stop() {
        Plog.v("Stopping Pointr");
        // Stops the lifecycle helper and the foreground service before the native engine, then
        // connectivity; like start(), it leaves the state field to applyState.
        lifecycleHelper.stop();
        this.stopForegroundService();
        this.stopCppPointr0(this.cppPointr);
        this.connectivityCoordinator.stop();
    }

    /**
     * Provides a MapManager to access the data related to the venue content.
     *
     * @return A reference to MapManager instance.
     */
    public MapManager getMapManager() {
        // Each manager getter returns null while the state is OFF, so callers must null-check
        // until the state leaves OFF; every other state, including the two failure states, returns
        // the manager.
        if (this.state == State.OFF) {
            Plog.w("Cannot access Map Manager - Pointr is not started.");
            return null;
        }
        return this.mapManager;
    }

    /**
     * Provides access to Location Sharing Manager object.
     */
    public LocationSharingManager getLocationSharingManager() {
        if (this.state == State.OFF) {
            Plog.w("Cannot access Location Sharing Manager - Pointr is not started.");
            return null;
        }
        return this.locationSharingManager;
    }

    /**
     * Provides access to Poi Manager object.
     */
    public PoiManager getPoiManager() {
        if (this.state == State.OFF) {
            Plog.w("Cannot access Poi Manager - Pointr is not started.");
            return null;
        }
        return poiManager;
    }

    /**
     * Provides access to Geofence Manager object.
     */
    public GeofenceManager getGeofenceManager() {
        if (this.state == State.OFF) {
            Plog.w("Cannot access Geofence Manager - Pointr is not started.");
            return null;
        }
        return geofenceManager;
    }

    /**
     * Provides access to User Manager object.
     */
    public UserManager getUserManager() {
        if(this.state == State.OFF) {
            Plog.w("Cannot access User Manager - Pointr is not started.");
            return null;
        }
        return this.userManager;
    }



    /**
     * Provides access to Data Manager object.
     *
     * @return Data Access class.
     */
    public DataManager getDataManager() {
        if (this.state == State.OFF) {
            Plog.w("Cannot access Data Manager - Pointr is not started.");
            return null;
        }
        return this.dataManager;
    }

    /**
     * Provides access to Path Manager object.
     *
     * @return Pathfinding class.
     */
    public PathManager getPathManager() {
        if (this.state == State.OFF) {
            Plog.w("Cannot access Path Manager - Pointr is not started.");
            return null;
        }
        return this.pathManager;
    }

    /**
     * Provides access to position manager
     *
     * @return Position Manager class.
     */
    public synchronized PositionManager getPositionManager() {
        // Unlike most getters this one is synchronized, so it waits while start(), stop() or the
        // service methods hold the monitor; the venue facility and AR getters behave the same.
        if (this.state == State.OFF) {
            Plog.w("Cannot access Position Manager - Pointr is not started.");
            return null;
        }
        return positionManager;
    }

    /**
     * Provides access to Venue Facility Manager object.
     *
     * @return Facility Manager class.
     */
    public synchronized VenueFacilityManager getVenueFacilityManager() {
        if (this.state == State.OFF) {
            Plog.w("Cannot access Venue Facility Manager - Pointr is not started.");
            return null;
        }
        return venueFacilityManager;
    }

    /**
     * Provides access to Configuration Manager object.
     *
     * @return Configuration Manager class.
     */
    public ConfigurationManager getConfigurationManager() {
        // Configuration is withheld while OFF too, even though the object was built in the
        // constructor and is used internally from then on.
        if (this.state == State.OFF) {
            Plog.w("Cannot access ConfigurationManager - Pointr is not started.");
            return null;
        }
        return configurationManager;
    }

    /**
     * Provides access to FeatureAvailabilityCoordinator object.
     *
     * @return FeatureAvailabilityCoordinator class.
     */
    public FeatureAvailabilityCoordinator getFeatureAvailabilityCoordinator() {
        if (this.state == State.OFF) {
            Plog.w("Cannot access FeatureAvailabilityCoordinator - Pointr is not started.");
            return null;
        }
        return featureAvailabilityCoordinator;
    }

    /**
     * Provides access to Wall Manager object.
     */
    public WallManager getWallManager() {
        if (this.state == State.OFF) {
            Plog.w("Cannot access WallManager - Pointr is not started.");
            return null;
        }
        return this.wallManager;
    }

    /**
     * Provides access to Graph Manager object.
     *
     * @return Graph Manager class.
     */
    public GraphManager getGraphManager() {
        if (this.state == State.OFF) {
            Plog.w("Cannot access GraphManager - Pointr is not started.");
            return null;
        }
        return graphManager;
    }

    public InteractionManager getInteractionManager() {
        if (this.state == State.OFF) {
            Plog.w("Cannot access InteractionManager - Pointr is not started.");
            return null;
        }

        return interactionManager;
    }

    /**
     * Provides access to ARController object.
     */
    public synchronized ARController getArController() {
        if (this.state == State.OFF) {
            Plog.w("Cannot access ARController - Pointr is not started.");
            return null;
        }
        return arController;
    }
    /**
     * Provides access to the key value store.
     */
    public KeyValueStore getKeyValueStore() {
        // The only component getter without the OFF check, so the store is reachable as soon as
        // the instance exists.
        return keyValueStore;
    }

    /**
     * Converts both sets to int arrays for native code, data types by enum ordinal and floors by
     * unboxing, both in set iteration order. Floors {1, 3} with data types of ordinals 0 and 2
     * pass [1, 3] and [0, 2]. Reordering DataType changes what native code receives, and the state
     * is not checked.
     */
    public boolean waitUntil(Set<Integer> floors, Set<DataType> dataTypes, double durationInSeconds) {
        final int[] floorsArray = new int[floors.size()];
        final int[] dataTypesArray = new int[dataTypes.size()];

        int idx = 0;
        for (DataType dataType: dataTypes) {
            dataTypesArray[idx++] = dataType.ordinal();
        }

        idx = 0;
        for (Integer floor: floors) {
            // Unboxing a null element in floors throws NullPointerException here.
            floorsArray[idx++] = floor;
        }

        return this.waitUntil0(this.cppPointr, floorsArray, dataTypesArray,durationInSeconds);
    }

    @Override
    public void addListener(PointrListener listener) {
        // Adding and removing lock the inherited listeners collection, the same lock
        // notifyListeners holds while advertise walks it.
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void removeListener(PointrListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Notifies registered listeners about a state change
     */
    private void notifyListeners() {
        synchronized (this.listeners) {
            // Holding the lock keeps add and remove from changing the collection during the walk;
            // each listener is only queued here, so no callback runs under the lock.
            this.advertise(this::notifyListener);
        }
    }

    /**
     * Notifies the given listener on the notify executor
     */
    private void notifyListener(PointrListener listener) {
        Plog.v("Notifying " + listener.getClass().getSimpleName());
        // Each listener gets its own task, so a slow listener does not delay the others, and the
        // order in which listeners are called is not fixed.
        notifyExecutor.execute(() -> dispatchStateUpdate(listener));
    }

    /**
     * Dispatches state update into PointrListener::onStateUpdated
     *
     * @param listener Listener that the dispatch operation will target
     */
    private void dispatchStateUpdate(PointrListener listener) {
        // Reads the state field when the task runs, not a value captured at notify time, so after
        // two quick changes a listener can receive the later state.
        listener.onStateUpdated(this.state);
        Plog.v("Done notifying" + listener.getClass().getSimpleName());
    }

    private void startFeatureAvailability() {
        featureAvailabilityCoordinator.start();
    }

    private void stopFeatureAvailability() {
        featureAvailabilityCoordinator.stop();
    }

    private void applyNetworkProxy() {
        String proxyUrl = ConnectionChecker.getProxyUrl(this.context);
        // A null proxy URL skips the native call, leaving whatever proxy native code already has.
        if (proxyUrl != null) {
            this.setNetworkProxy0(this.cppPointr, proxyUrl);
        } else {
            Plog.v("Proxy url is not available. Can't set the proxy");
        }
    }

    /**
     * Creates the native engine from the gathered parameters; the get...0 methods below each
     * return a handle to one of its sub-components, and the rest start, stop, set the proxy on, or
     * wait on that engine.
     */
    private native CppSharedPtr createCppPointrObject0(PointrParams pointrParams);

    private native CppSharedPtr getFeatureAvailabilityCoordinator0(CppSharedPtr cppPointr);

    private native CppSharedPtr getCppConfigurationManager0(CppSharedPtr cppPointr);

    private native CppSharedPtr getAppStateCppManager0(CppSharedPtr cppPointr);

    private native CppSharedPtr getCppGeofenceManager0(CppSharedPtr cppPointr);

    private native CppSharedPtr getCppUserManager0(CppSharedPtr pointrPointer);

    private native CppSharedPtr getCppDataManager0(CppSharedPtr pointrPointer);

    private native CppSharedPtr getCppPathManager0(CppSharedPtr pointrPointer);

    private native CppSharedPtr getCppPositionManager0(CppSharedPtr pointrPointer);

    private native CppSharedPtr getCppVenueFacilityManager0(CppSharedPtr pointrPointer);

    private native CppSharedPtr getCppInteractionManager0(CppSharedPtr cppPointr);

    private native CppSharedPtr getCppWallManager0(CppSharedPtr cppPointr);

    private native CppSharedPtr getCppLocationSharingManager0(CppSharedPtr cppPointr);

    private native CppSharedPtr getCppPoiManager0(CppSharedPtr cppPointr);

    private native CppSharedPtr getCppMapManager0(CppSharedPtr pointrPointer);

    private native CppSharedPtr getCppGraphManager0(CppSharedPtr pointrPointer);

    private native CppSharedPtr getCppARController0(CppSharedPtr pointrPointer);

    private native CppSharedPtr getCppSensorDataSupplier0(CppSharedPtr cppPointr);

    private native CppSharedPtr getCppLocationDataSupplier0(CppSharedPtr cppPointr);

    private native CppSharedPtr getCppNetworkCoordinator0(CppSharedPtr cppPointr);

    private native CppSharedPtr getCppInternalDataStorage0(CppSharedPtr cppPointr);

    private native void startCppPointr0(CppSharedPtr cppPointr);

    private native void stopCppPointr0(CppSharedPtr cppPointr);

    private native void setNetworkProxy0(CppSharedPtr cppPointr, String proxyUrl);

    /**
     * @param cppPointr native Pointr pointer
     * @param floors floor ids
     * @param requiredInformation DataType ordinals
     * @param durationInSeconds duration in seconds
     */
    private native boolean waitUntil0(CppSharedPtr cppPointr, int[] floors, int[] requiredInformation, double durationInSeconds);

    /**
     * Progress states use codes 0 to 4 from OFF to RUNNING and the two failure states use negative
     * codes; these are the values applyState persists and setState decodes.
     */
    public enum State {
        OFF(0), CONFIGURING(1), VALIDATING(2), REGISTERING(3), RUNNING(4), FAILED_VALIDATION(-1), FAILED_REGISTRATION(-2);


        private final int code;
        /**
         * Declared before the static block, so it already exists when the block fills it, and the
         * enum constants are created earlier still, so values() is complete there.
         */
        private static Map<Integer, State> valuesByCode = new ArrayMap<>();

        static {
            for (State state : values()) {
                valuesByCode.put(state.code, state);
            }
        }

        State(int code) {
            this.code = code;
        }

        public int getVal() {
            return code;
        }

        public static State valueOf(int code) {
            // A code with no constant, such as 5, yields null rather than throwing.
            return valuesByCode.get(code);
        }

        @Override
        public String toString() {
            // Display names for logs and listeners; every constant has its own case.
            switch (this) {
                case OFF:
                    return "Off";
                case CONFIGURING:
                    return "Configuring";
                case VALIDATING:
                    return "Validating";
                case REGISTERING:
                    return "Registering";
                case RUNNING:
                    return "Running";
                case FAILED_VALIDATION:
                    return "Failed Validation";
                case FAILED_REGISTRATION:
                    return "Failed Registration";
                default:
                    return "Unknown";
            }
        }
    }

}
