// Stand-in for the maker's ad library (WMAdManager), which no registry serves. It shows no ad: a
// full-screen request logs the ad, tells the delegate it showed and, once the main looper runs,
// that it closed. Premium stays off unless the app or a test sets it.
package com.walkme.wmads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.walkme.wmads.interfaces.IWMFullScreenAdDelegate;
import com.walkme.wmads.networks.WMSuperAd;

import java.util.ArrayList;

public class WMAdManager {
    public static boolean isPremium = false;
    public static final ArrayList<WMSuperAd> fullScreenNetworks = new ArrayList<>();

    public static void setMode(Context context, boolean showAds, boolean testMode, long firstDelay, int interval, boolean preload) {
    }

    /**
     * True when not premium and a started network serves the location.
     */
    public static boolean shouldShowAd(Activity activity, WMSuperAd.WMAdsLocation location) {
        if (isPremium) {
            return false;
        }
        for (WMSuperAd network : fullScreenNetworks) {
            if (network.serves(location)) {
                return true;
            }
        }
        return false;
    }

    public static boolean showFullScreenAdsWithDelegate(final IWMFullScreenAdDelegate delegate, WMSuperAd.WMAdsLocation location) {
        if (!shouldShowAd(delegate.getActivity(), location)) {
            return false;
        }
        Log.i("WMAdManager", "full-screen ad shown at " + location);
        delegate.adDidShow();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.adDidHide();
            }
        });
        return true;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * No ad is ever open, so a back press is never consumed.
     */
    public static boolean onBackPressed() {
        return false;
    }
}
