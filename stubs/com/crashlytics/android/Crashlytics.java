// Stand-in for the Crashlytics kit of Fabric, which no registry here serves: nothing is sent, and
// each log line goes to the device log under the tag "Crashlytics".
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
