// Stand-in for Fabric, which no registry here serves: it keeps the kits it is started with and
// sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric _instance;
    private final List<Object> _kits;

    private Fabric(List<Object> kits) {
        _kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        // Each call replaces the instance, unlike Fabric, which keeps the first one.
        _instance = new Fabric(Arrays.asList(kits));
        Log.i("Fabric", "started with " + _instance._kits.size() + " kit(s)");
        return _instance;
    }
}
