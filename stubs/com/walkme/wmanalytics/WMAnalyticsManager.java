// Stand-in for the maker's analytics library, which no registry serves: it hands every call on to
// each tracker added.
package com.walkme.wmanalytics;

import android.app.Activity;

import com.walkme.wmanalytics.trackers.WMSuperTracker;

import java.util.ArrayList;
import java.util.Map;

public class WMAnalyticsManager {
    private static final ArrayList<WMSuperTracker> _trackers = new ArrayList<>();

    public static void addTracker(WMSuperTracker tracker) {
        if (tracker != null && !_trackers.contains(tracker)) {
            _trackers.add(tracker);
        }
    }

    public static void sendEvent(String category, String action) {
        sendEvent(category, action, null);
    }

    public static void sendEvent(String category, String action, String label) {
        for (WMSuperTracker tracker : _trackers) {
            tracker.sendEvent(category, action, label);
        }
    }

    public static void logScreen(String screenName) {
        for (WMSuperTracker tracker : _trackers) {
            tracker.setScreenName(screenName);
            tracker.sendPageView(screenName);
        }
    }

    public static void logLevelStart(String levelID, String onScreen, Map<String, String> additionalInfo) {
        for (WMSuperTracker tracker : _trackers) {
            tracker.logLevelStart(levelID, onScreen, additionalInfo);
        }
    }

    public static void logLevelEnd(String levelID, int score, boolean success, boolean quit, Map<String, String> additionalInfo) {
        for (WMSuperTracker tracker : _trackers) {
            tracker.logLevelEnd(levelID, score, success, quit, additionalInfo);
        }
    }

    public static void onStart(Activity activity) {
        for (WMSuperTracker tracker : _trackers) {
            tracker.onStart(activity);
        }
    }

    public static void onStop(Activity activity) {
        for (WMSuperTracker tracker : _trackers) {
            tracker.onStop(activity);
        }
    }
}
