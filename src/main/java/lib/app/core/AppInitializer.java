/*
 * Sets AppState.rootPath to the external storage directory. It must run before any code reads that
 * field, which stays null until then.
 */
package lib.app.core;

import android.content.Context;
import android.os.Environment;

import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;

/**
 * App-wide set-up done once at start: the storage root every screen's working folders live under.
 */
public class AppInitializer {

    public static void init(Context context) {
        AppState.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
