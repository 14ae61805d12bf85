// Stand-in for the maker's analytics library: the base of every tracker, which ignores each call
// until a tracker overrides it.
package com.walkme.wmanalytics.trackers;

import android.app.Activity;

import java.util.Map;

public class WMSuperTracker {
    public void sendEvent(String category, String action, String label) {
    }

    public void setScreenName(String screenName) {
    }

    public void sendPageView(String activityName) {
    }

    public void onStart(Activity act) {
    }

    public void onStop(Activity act) {
    }

    public void logPurchaseWithPrice(float price, String currency, boolean success, String itemName, String type, String itemID, Map<String, String> additionalInfo) {
    }

    public void logLogInWithMethod(String method, boolean success, Map<String, String> additionalInfo) {
    }

    public void logLogOutWithMethod(String method, boolean success, Map<String, String> additionalInfo) {
    }

    public void logInviteWithMethod(String method, Map<String, String> additionalInfo) {
    }

    public void logShareWithMethod(String method, String contentName, String contentType, String contentID, Map<String, String> additionalInfo) {
    }

    public void logLevelStart(String levelID, String onScreen, Map<String, String> additionalInfo) {
    }

    public void logLevelEnd(String levelID, int score, boolean success, boolean quit, Map<String, String> additionalInfo) {
    }

    public void logError(String text, Object owner) {
    }

    public void logCustomEventWithName(String eventName, Map<String, String> additionalInfo) {
    }
}
