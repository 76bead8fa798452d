/*
 * Holds at most one full wake lock, which turns the screen on when acquired and keeps it on
 * briefly after release.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.util;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockHelper {

    private static PowerManager.WakeLock wakeLock;

    public static void releaseWakeLock() {
        if (wakeLock != null)
            wakeLock.release();
        wakeLock = null;
    }

    public static void acquireWakeLock(Context context) {
        // Releasing any earlier lock first keeps a repeated acquire from leaving the old one held.
        if (wakeLock != null)
            wakeLock.release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "WakeLock");

        wakeLock.acquire();
    }
}
