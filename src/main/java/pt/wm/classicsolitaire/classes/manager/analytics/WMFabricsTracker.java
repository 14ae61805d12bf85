/*
 * Forwards the app's analytics calls to Crashlytics and Answers through a single shared tracker
 * returned by init(). The event methods build the matching typed Answers event, copy any
 * additionalInfo entries onto it as custom attributes, and submit it. Log out has no typed event,
 * so it goes through the generic custom-event path. Page views and errors also go to the
 * Crashlytics log. The generic event, screen-name and lifecycle hooks do nothing.
 */
package pt.wm.classicsolitaire.classes.manager.analytics;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.walkme.wmanalytics.trackers.WMSuperTracker;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class WMFabricsTracker extends WMSuperTracker {

    /**
     * Shared instance, created on the first init() call and reused for all later calls.
     */
    private static WMFabricsTracker _instance = null;

    /**
     * Builds the tracker on the first call and returns that same object on every later call.
     */
    public static WMFabricsTracker init() {
        if (_instance == null) {
            _instance = new WMFabricsTracker();
        }
        return _instance;
    }

    /**
     * Category/action/label events are dropped by this tracker.
     */
    @Override
    public void sendEvent(String category, String action, String label) {
    }

    @Override
    public void setScreenName(String screenName) {
    }

    /**
     * Writes the activity name to the Crashlytics log, which goes with a crash report, and logs it
     * to Answers as a content view of type "Activity".
     */
    @Override
    public void sendPageView(String activityName) {
        Crashlytics.log(activityName);
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(activityName)
                .putContentType("Activity")
        );
    }

    /**
     * Activity lifecycle callbacks need no work here.
     */
    @Override
    public void onStart(Activity act) {
    }

    @Override
    public void onStop(Activity act) {
    }

    /* Fabrics */
    @Override
    public void logPurchaseWithPrice(float price, String currency, boolean success, String itemName, String type, String itemID, Map<String, String> additionalInfo) {
        // Currency.getInstance throws for a null or unknown ISO 4217 code, so nothing is logged in
        // that case. The price keeps the digits the float prints, e.g. 0.99f stays 0.99.
        PurchaseEvent purchaseEvent = new PurchaseEvent()
                .putCurrency(Currency.getInstance(currency))
                .putItemId(itemID)
                .putItemName(itemName)
                .putItemPrice(new BigDecimal(Float.toString(price)))
                .putItemType(type)
                .putSuccess(success);
        // additionalInfo is optional: null adds no custom attributes, and otherwise its entries
        // are added after the fixed purchase fields.
        if (additionalInfo != null) {
            for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                purchaseEvent.putCustomAttribute(entry.getKey(), entry.getValue());
            }
        }
        Answers.getInstance().logPurchase(purchaseEvent);
    }

    /* Fabrics */
    @Override
    public void logLogInWithMethod(String method, boolean success, Map<String, String> additionalInfo) {
        // Method and success map onto the built-in login fields. Caller entries are added as
        // custom attributes afterwards.
        LoginEvent loginEvent = new LoginEvent()
                .putMethod(method)
                .putSuccess(success);
        if (additionalInfo != null) {
            for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                loginEvent.putCustomAttribute(entry.getKey(), entry.getValue());
            }
        }
        Answers.getInstance().logLogin(loginEvent);
    }

    /* Fabrics */
    @Override
    public void logLogOutWithMethod(String method, boolean success, Map<String, String> additionalInfo) {
        // A new map is filled, so the caller's map is never modified. "success" is put first, so a
        // caller key "success" overwrites it: success=true with {"success":"no"} sends "no".
        Map<String, String> myAdditionalInfo = new HashMap<>();
        myAdditionalInfo.put("success", success ? "true" : "false");
        if (additionalInfo != null) {
            for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                myAdditionalInfo.put(entry.getKey(), entry.getValue());
            }
        }
        // Sent as a custom event named "Log Out", using the same path as any other custom event.
        logCustomEventWithName("Log Out", myAdditionalInfo);
    }

    /* Fabrics */
    @Override
    public void logInviteWithMethod(String method, Map<String, String> additionalInfo) {
        // Only the method is a built-in invite field. Everything else travels as custom
        // attributes.
        InviteEvent inviteEvent = new InviteEvent()
                .putMethod(method);
        if (additionalInfo != null) {
            for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                inviteEvent.putCustomAttribute(entry.getKey(), entry.getValue());
            }
        }
        Answers.getInstance().logInvite(inviteEvent);
    }

    /* Fabrics */
    @Override
    public void logShareWithMethod(String method, String contentName, String contentType, String contentID, Map<String, String> additionalInfo) {
        // The content name, type and id fill the share event's built-in content fields.
        ShareEvent shareEvent = new ShareEvent()
                .putMethod(method)
                .putContentId(contentID)
                .putContentName(contentName)
                .putContentType(contentType);
        if (additionalInfo != null) {
            for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                shareEvent.putCustomAttribute(entry.getKey(), entry.getValue());
            }
        }
        Answers.getInstance().logShare(shareEvent);
    }

    /* Fabrics */
    @Override
    public void logLevelStart(String levelID, String onScreen, Map<String, String> additionalInfo) {
        LevelStartEvent levelStartEvent = new LevelStartEvent()
                .putLevelName(levelID);
        // The screen the level was started from has no built-in field, so it is stored as the
        // custom attribute "From" before the caller's entries.
        levelStartEvent.putCustomAttribute("From", onScreen);
        if (additionalInfo != null) {
            for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                levelStartEvent.putCustomAttribute(entry.getKey(), entry.getValue());
            }
        }
        Answers.getInstance().logLevelStart(levelStartEvent);
    }

    /* Fabrics */
    @Override
    public void logLevelEnd(String levelID, int score, boolean success, boolean quit, Map<String, String> additionalInfo) {
        LevelEndEvent levelEndEvent = new LevelEndEvent()
                .putLevelName(levelID)
                .putScore(score)
                .putSuccess(success);
        // Score and success are built-in fields, but quitting is not, so it is sent as the string
        // attribute "Quit" with the value "true" or "false".
        levelEndEvent.putCustomAttribute("Quit", quit ? "true" : "false");
        if (additionalInfo != null) {
            for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                levelEndEvent.putCustomAttribute(entry.getKey(), entry.getValue());
            }
        }
        Answers.getInstance().logLevelEnd(levelEndEvent);
    }

    /* Fabrics */
    @Override
    public void logError(String text, Object owner) {
        // Writes only to the Crashlytics log, with no Answers event. owner must be non-null,
        // because its simple class name is read.
        Crashlytics.log("Error: " + text + " Screen: " + owner.getClass().getSimpleName());
    }

    @Override
    public void logCustomEventWithName(String eventName, Map<String, String> additionalInfo) {
        // The event name is given to the constructor. Entries from additionalInfo become its
        // attributes, and null means an event with no attributes.
        CustomEvent customEvent = new CustomEvent(eventName);
        if (additionalInfo != null) {
            for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                customEvent.putCustomAttribute(entry.getKey(), entry.getValue());
            }
        }
        Answers.getInstance().logCustom(customEvent);
    }
}
