/*
 * Boots the app under Robolectric the way the launcher would and records each screen it reaches.
 * The start method follows a chain of up to ten activity starts. For each one it builds the
 * activity, advances the main looper in small steps while real threads run, and answers any
 * permission request with a grant. It moves on when the activity starts the next one. Before
 * moving on, save draws the window's decor view into a PNG, and the run must end on MainActivity
 * with a two-page ViewPager.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import renveno.android.mobile.total.videomaker.slideshowcreator.ui.MainActivity;
import standin.server.StandInServer;

/**
 * Starts the app as Android does, with Robolectric as the host and the stand-in server running: launches the
 * launcher activity, grants storage permission when the app asks, lets time pass, follows each activity the app
 * starts, and saves a PNG of each screen under target/screens/. Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity is built, so it is already listening during every step of
        // the chain.
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // The screens.dir system property overrides the output folder; mkdirs creates it on a
        // fresh checkout so the PNG writes do not fail.
        File screens = new File(System.getProperty("screens.dir", "target/screens"));
        screens.mkdirs();

        // Null when the package declares no launcher activity; the loop then never runs, activity
        // stays null and the instanceof check at the end fails.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Each pass handles one activity. The chain ends when an activity starts nothing within
        // its time, when it starts an intent without an explicit component, or when ten steps have
        // run.
        for (int step = 1; intent != null && intent.getComponent() != null && step <= 10; step++) {
            // asSubclass throws ClassCastException if the named class is not an Activity, which
            // fails the run.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("started " + type.getName());
            // Cleared so that the tick loop below runs until this activity starts another.
            intent = null;
            ShadowActivity shadow = shadowOf(activity);
            // Remembers the request already granted. getLastRequestedPermission keeps returning it
            // on later ticks, and the identity check stops it being answered twice.
            ShadowActivity.PermissionsRequest answered = null;
            // up to 5 s of app time; background tasks run on real threads meanwhile
            for (int tick = 0; tick < 50 && intent == null; tick++) {
                // Each tick moves app time on by 100 ms, running due main-thread work, then sleeps
                // 20 ms of real time for worker threads; 50 ticks give 5 s of app time for about 1
                // s of sleep.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                if (request != null && request != answered) {
                    // the user allows what the app asks for
                    answered = request;
                    // Granting in the shadow application makes later permission checks pass. The
                    // results array matches the request's length, e.g. two permissions give
                    // {GRANTED, GRANTED}.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    int[] results = new int[request.requestedPermissions.length];
                    java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
                // Takes and clears the next started intent; a non-null one ends the ticks and
                // becomes the next step.
                intent = shadow.getNextStartedActivity();
            }
            // Named by step and simple class name, e.g. 2-MainActivity.png.
            save(activity, new File(screens, step + "-" + type.getSimpleName() + ".png"));
        }

        assertTrue(activity instanceof MainActivity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    private static void save(Activity activity, File file) throws Exception {
        // Runs pending main-thread work such as layout first, so the decor view has its final size
        // and content.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view still has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // With the NATIVE graphics mode set on the class, the canvas receives real rendered
        // pixels.
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality of 100 has no effect; the finally block closes the
            // stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screen saved: " + file);
    }
}
