// Stand-in for the charting library that is not served here, written from its callers.
package c.a.a.a.i;

import android.content.Context;
import android.os.Build;

/** Utilities: SDK level and display density. */
public class i {

    private static float density = 1f;

    public static int q() {
        return Build.VERSION.SDK_INT;
    }

    public static void t(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static float getDensity() {
        return density;
    }
}
