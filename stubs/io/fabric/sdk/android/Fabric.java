// Stand-in for Fabric's kit loader (not the real SDK): logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;
import java.util.Arrays;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.d("Fabric", "with " + Arrays.toString(kits));
    }
}
