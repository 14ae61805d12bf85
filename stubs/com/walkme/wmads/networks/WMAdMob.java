// Stand-in for the maker's ad library: the AdMob network, which loads nothing here.
package com.walkme.wmads.networks;

import android.content.Context;

import com.walkme.wmads.utils.WMDictionary;

public class WMAdMob extends WMSuperAd {
    private WMAdMob(WMDictionary adUnits) {
        super(adUnits);
    }

    public static WMAdMob startFullScreenNetwork(Context context, WMDictionary adUnits) {
        return new WMAdMob(adUnits);
    }
}
