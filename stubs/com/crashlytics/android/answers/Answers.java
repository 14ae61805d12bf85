// Stand-in for Fabric's Answers, which no registry here serves: each event is written to the
// device log under the tag "Answers" and sent nowhere.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers _instance = new Answers();

    public static Answers getInstance() {
        return _instance;
    }

    private void log(AnswersEvent<?> event) {
        Log.i("Answers", event.toString());
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public void logPurchase(PurchaseEvent event) {
        log(event);
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logInvite(InviteEvent event) {
        log(event);
    }

    public void logShare(ShareEvent event) {
        log(event);
    }

    public void logLevelStart(LevelStartEvent event) {
        log(event);
    }

    public void logLevelEnd(LevelEndEvent event) {
        log(event);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }
}
