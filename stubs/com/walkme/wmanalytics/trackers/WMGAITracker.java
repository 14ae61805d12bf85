// Stand-in for the maker's Google Analytics tracker: it sends nothing and writes what it receives
// to the log under the tag "WMGAITracker".
package com.walkme.wmanalytics.trackers;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class WMGAITracker extends WMSuperTracker {
    private static final String TAG = "WMGAITracker";
    private static WMGAITracker _instance;

    public static WMGAITracker init(Activity activity) {
        if (_instance == null) {
            _instance = new WMGAITracker();
        }
        return _instance;
    }

    @Override
    public void sendEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    @Override
    public void sendPageView(String activityName) {
        Log.i(TAG, "screen " + activityName);
    }

    @Override
    public void logLevelStart(String levelID, String onScreen, Map<String, String> additionalInfo) {
        Log.i(TAG, "level start " + levelID + " from " + onScreen);
    }

    @Override
    public void logLevelEnd(String levelID, int score, boolean success, boolean quit, Map<String, String> additionalInfo) {
        Log.i(TAG, "level end " + levelID + " score " + score + " success " + success + " quit " + quit);
    }
}
