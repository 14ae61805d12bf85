// Stand-in for the maker's ad library: an ad network started for some locations.
package com.walkme.wmads.networks;

import com.walkme.wmads.utils.WMDictionary;

public class WMSuperAd {
    public enum WMAdsLocation {
        FullScreenDefault
    }

    /**
     * Location to ad unit id.
     */
    protected final WMDictionary adUnits;

    protected WMSuperAd(WMDictionary adUnits) {
        this.adUnits = adUnits;
    }

    public boolean serves(WMAdsLocation location) {
        return adUnits.containsKey(location);
    }
}
