/*
 * Installs crash reporting, registers itself for every activity's lifecycle callbacks and for the
 * screen-off broadcast, and from those events keeps an "open"/"closed" APP_STATE value in
 * PreferencesManager up to date. Started, paused and stopped counters are compared to tell when no
 * activity remains in front, and willStartActivity, set by SuperActivity, keeps an in-app
 * navigation from counting as leaving. Static helpers give access to resources and to strings
 * looked up in the language stored in preferences, with argument-free strings cached per language.
 * onCreate must run before those helpers, and SuperActivity calls initAnalytics and initAdNetworks
 * once per process.
 */
package pt.wm.classicsolitaire.classes;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.crashlytics.android.Crashlytics;
import com.walkme.wmads.WMAdManager;
import com.walkme.wmads.networks.WMAdMob;
import com.walkme.wmads.networks.WMSuperAd;
import com.walkme.wmads.utils.WMDictionary;
import com.walkme.wmanalytics.WMAnalyticsManager;
import com.walkme.wmanalytics.trackers.WMGAITracker;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Locale;

import pt.wm.classicsolitaire.CrashActivity;
import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.manager.analytics.WMFabricsTracker;
import pt.wm.classicsolitaire.classes.utils.Log;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.security.WMSecurityManager;

public class App extends Application implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate; getContext returns null before that, while getMyResources and the string
     * lookups dereference it directly.
     */
    protected static App _instance;

    /**
     * Replaced by buildResources on each uncached lookup; its configuration carries the locale of
     * the language saved in preferences.
     */
    private static Resources _localizedResources;

    /**
     * Set before doSlowInit runs from the first onActivityResumed, so later resumes skip it.
     */
    private static boolean _didSlowInit = false;
    public static boolean isRunningLowOnMemory = false;

    /**
     * Holds the last lifecycle event name, one of "Create", "Start", "Resume", "Pause", "Stop" or
     * "Destroy"; onTrimMemory checks for "Stop".
     */
    public static String stateOfLifeCycle = "";
    /**
     * These counters only grow, so pauses or stops equal to or above starts mean every started
     * activity has since been paused or stopped.
     */
    public static int _activityStarted = 0;
    public static int _activityStopped = 0;
    public static int _activityPaused = 0;

    /**
     * Set before an in-app activity change so the pause that follows is not read as leaving the
     * app; cleared again on the next start or resume.
     */
    public static boolean willStartActivity = false;
    public static boolean wasInBackground = false;

    /**
     * Maps the language string from preferences to a cache of string id to text, filled only by
     * lookups without arguments.
     */
    private final static HashMap<String, SparseArray<String>> strings = new HashMap<>();
    /**
     * SuperActivity.onCreate reads and clears this, so analytics and ad setup run for the first
     * activity only.
     */
    public static boolean firstRunSinceClose = true;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // True only at exactly TRIM_MEMORY_RUNNING_LOW; any other level, including more severe
        // ones, resets it to false.
        isRunningLowOnMemory = level == TRIM_MEMORY_RUNNING_LOW;
        // A trim while every activity is stopped means the app is in the background, so it is
        // recorded as closed.
        if(stateOfLifeCycle.equals("Stop")) {
            wasInBackground = true;
            Log.e("onTrimMemory", "App close");
            PreferencesManager.saveValue(PreferencesManager.APP_STATE, "closed");
        }
    }

    @Override
    public synchronized void onCreate() {
        super.onCreate();

        _instance = this;

        // The error activity is chosen before install so a crash opens CrashActivity.
        CustomActivityOnCrash.setErrorActivityClass(CrashActivity.class);
        CustomActivityOnCrash.install(this);

        Fabric.with(this, new Crashlytics());

        registerActivityLifecycleCallbacks(this);
        ScreenOffReceiver onScreenOff = new ScreenOffReceiver();

        // The receiver stays registered for the life of the process and marks the app closed even
        // while an activity is still started.
        registerReceiver(onScreenOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        /**
         * Security Manager
         */
        final String key = "YOUR_SECURITY_KEY";
        WMSecurityManager.setSecurityKey(key);

        // Lifecycle callbacks and activities all save through PreferencesManager, and they can
        // only fire after this setup finishes.
        PreferencesManager.doInit(_instance);
    }


    public static void doSlowInit() {
        if (_instance == null) {
            return;
        }

        _didSlowInit = true;

        MediaUtils.init();
    }

    public static void initAnalytics (Activity activity) {
        WMGAITracker gaTracker = WMGAITracker.init(activity);
        WMFabricsTracker fabricsTracker = WMFabricsTracker.init();
        WMAnalyticsManager.addTracker(gaTracker);
        WMAnalyticsManager.addTracker(fabricsTracker);
    }

    public static void initAdNetworks(Activity activity) {
        // The premium flag is copied before any network is added.
        WMAdManager.isPremium = PreferencesManager.isPremium();

        // Adds one full-screen network bound to the FullScreenDefault location, with its id read
        // from the admobId string through the localized lookup.
        WMAdManager.fullScreenNetworks.add(WMAdMob.startFullScreenNetwork(_instance,
                WMDictionary.initWithKeysAndValues(new WMSuperAd.WMAdsLocation[]{WMSuperAd.WMAdsLocation.FullScreenDefault},
                        new String[]{getMyString(R.string.admobId)})));


        WMAdManager.setMode(App.getContext(), true, false, 3000L, 30000, true);
    }


    /*
    ##################
    ## CONTEXT SHORTCUT
    ##################
     */

    public static Resources getMyResources() {
        return _instance.getResources();
    }

    public static Context getContext() {
        // Returns the base context rather than the Application object itself.
        return _instance == null ? null : _instance.getBaseContext();
    }



    /*
    ##################
    ## LOCALIZATION
    ##################
     */
    public static String getMyString(int id) {
        return getMyString(id, null);
    }

    public static String getMyString(int id, String param) {
        return getLocalizedString(id, param);
    }

    public static String getLocalizedString(String stringKey) {
        return getLocalizedString(stringKey, null);
    }

    public static String getLocalizedString(String stringKey, String arg1) {
        return getLocalizedString(stringKey, arg1, null);
    }

    /**
     * Get the string for stringKey, with args substituted
     */
    public static String getLocalizedString(String stringKey, String arg1, String arg2) {
        String myString;
        // getIdentifier resolves the key by name in this package and yields 0 when no string
        // resource has that name.
        int stringId = _instance.getResources().getIdentifier(stringKey, "string", _instance.getPackageName());
        if (stringId == 0) {
            // A missing key is reported with the short language code, and the missingString
            // resource formatted with the key is returned; arg1 and arg2 are dropped.
            WMAnalyticsManager.sendEvent("Missing String", PreferencesManager.getLanguageShort(), stringKey);
            myString = getLocalizedString(R.string.missingString, stringKey);
        } else {
            // A found key goes through the int overload, so the per-language cache applies to it
            // too.
            myString = getLocalizedString(stringId, arg1, arg2);
        }
        return myString;
    }

    public static String getLocalizedString(@StringRes int stringId) {
        return getLocalizedString(stringId, null);
    }

    public static String getLocalizedString(@StringRes int stringId, String arg1) {
        return getLocalizedString(stringId, arg1, null);
    }

    public static String getLocalizedString(@StringRes int stringId, String arg1, String arg2) {
        String myString;

        try {
            String localeString = PreferencesManager.getLanguage();

            // The first lookup in a language creates its empty cache and goes on to load; later
            // lookups without arguments return the cached text, while formatted lookups always
            // reload because the result depends on the arguments.
            if (!strings.containsKey(localeString)) {
                strings.put(localeString, new SparseArray<String>());

            } else if (arg1 == null && strings.get(localeString).get(stringId, null) != null) {
                return strings.get(localeString).get(stringId);
            }

            // The resources are rebuilt on each uncached lookup, so a language change in
            // preferences takes effect at once, and keying the cache by language keeps another
            // language's text from being returned.
            buildResources(localeString);

            if (arg1 == null) {
                myString = _localizedResources.getString(stringId);
                strings.get(localeString).put(stringId, myString);

            } else {
                // arg2 is used only when arg1 is given; for example, (id, null, "x") returns the
                // plain cached text and ignores "x".
                myString = arg2 == null ? _localizedResources.getString(stringId, arg1) : _localizedResources.getString(stringId, arg1, arg2);
            }

        } catch (Exception e) {
            // Any failure, such as an unknown id, yields an empty string rather than null.
            myString = "";
        }

        return myString;
    }

    public static int getMyDrawable(String drawableName) {
        // Returns 0 when no drawable has that name.
        return getMyResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
    }

    /**
     * Parses "lang_COUNTRY": "pt_BR" gives pt/BR, "fr" gives fr with no country, and null gives
     * en/US. A bare "es" takes the device's country when the device language is Spanish, so "es"
     * on an es_MX device becomes es/MX.
     */
    private static void buildResources(String localeString) {
        String language = "en";
        String country = "US";
        if (localeString != null) {
            String[] parts = localeString.split("_");
            language = parts[0];
            if (parts.length > 1) {
                country = parts[1];
            } else {
                country = "";
            }
            if (country.equals("") && language.equals("es") && Locale.getDefault().getLanguage().startsWith("es")) {
                country = Locale.getDefault().getCountry();
            }
        }

        Resources appResources = App.getMyResources();
        AssetManager am = appResources.getAssets();
        DisplayMetrics dm = appResources.getDisplayMetrics();
        // The configuration is copied, so the app's own Resources keep their locale.
        Configuration conf = new Configuration(appResources.getConfiguration());
        conf.locale = new Locale(language, country);
        _localizedResources = new Resources(am, dm, conf);
    }


    public static Resources getLocalizedResources() {
        try {
            buildResources(PreferencesManager.getLanguage());
            return _localizedResources;

        } catch (Exception e) {
            // Callers get null if reading the language or building the resources fails.
            return null;
        }
    }


    /**
     * LIFE CYCLE
     */


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        wasInBackground = false;
        stateOfLifeCycle = "Create";
        PreferencesManager.saveValue(PreferencesManager.APP_STATE, "open");

        // Each activity creation marks the app open and starts the background music.
        MediaUtils.playBg();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        willStartActivity = false;
        stateOfLifeCycle = "Start";
        PreferencesManager.saveValue(PreferencesManager.APP_STATE, "open");
        _activityStarted++;
        // After integer overflow it goes negative and is reset to 1 so the comparisons below stay
        // usable.
        if(_activityStarted < 0) {
            _activityStarted = 1;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        willStartActivity = false;
        stateOfLifeCycle = "Resume";
        if (!_didSlowInit) {
            _didSlowInit = true;
            doSlowInit();
        }

        PreferencesManager.saveValue(PreferencesManager.APP_STATE, "open");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        stateOfLifeCycle = "Pause";
        _activityPaused ++;
        if(_activityPaused < 0) {
            _activityPaused = 1;
        }
        // Once pauses catch up with starts and no in-app navigation is pending, nothing is in
        // front. For example, one start followed by one pause saves "closed", but a pause caused
        // by startActivity is skipped because willStartActivity is still true.
        if(_activityPaused >= _activityStarted && !willStartActivity) {
            String appState = PreferencesManager.getSavedValue(PreferencesManager.APP_STATE, "");
            if (!appState.equals("closed")) {
                PreferencesManager.saveValue(PreferencesManager.APP_STATE, "closed");
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        _activityStopped++;
        if(_activityStopped < 0) {
            _activityStopped = 1;
        }
        // Once stops catch up with starts, no activity is visible; "Stop" then lets onTrimMemory
        // mark the app closed.
        if(_activityStopped >= _activityStarted) {
            stateOfLifeCycle = "Stop";

            String appState = PreferencesManager.getSavedValue(PreferencesManager.APP_STATE, "");
            if (!appState.equals("closed")) {
                PreferencesManager.saveValue(PreferencesManager.APP_STATE, "closed");
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        wasInBackground = false;
        stateOfLifeCycle = "Destroy";
    }


    /**
     * Handles the screen-off broadcast registered in onCreate the same way as a background memory
     * trim: sets the background flag and saves "closed".
     */
    class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            wasInBackground = true;
            Log.e("onTrimMemory", "App close");
            PreferencesManager.saveValue(PreferencesManager.APP_STATE, "closed");
        }
    }
}
