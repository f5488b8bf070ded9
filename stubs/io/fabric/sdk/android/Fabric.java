// Stand-in for Fabric's io.fabric.sdk.android.Fabric (no registry serves it here): with() keeps the
// kits it is given and logs them; nothing is started or sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            Log.d("Fabric", "Initialized with " + Arrays.toString(kits));
        }
        return singleton;
    }
}
