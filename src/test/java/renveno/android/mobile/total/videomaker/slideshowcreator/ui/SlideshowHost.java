/*
 * Prepares the host and the app for Robolectric tests of the slideshow screens. startApp starts
 * the local server, creates the Android paths the app writes to or runs, links /mnt/sdcard to the
 * test's external storage, grants storage permissions, and launches MainActivity until its
 * first-run files exist. renderedPhotos then writes the slides and fills AppState as the image
 * grid would. waitFor is the single loop that advances the main looper while giving background
 * threads real time. started and follow use it to find the next activity the app launches and to
 * open it.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import standin.server.StandInServer;

/** What the device and the user give the slideshow screens: Android's folders, the app's start, the grid's frames. */
class SlideshowHost {
    /**
     * The app's package. Its data folder under /data/data is where MainActivity's ffmpeg file must
     * become executable.
     */
    static final String PKG = "renveno.android.mobile.total.videomaker.slideshowcreator";

    /** Android's part (the app's data folder, /system/bin/chmod, /mnt/sdcard), then the app's start with storage granted. */
    static File startApp() throws Exception {
        StandInServer.ensureStarted();
        new File("/data/data/" + PKG).mkdirs();
        new File("/system/bin").mkdirs();
        // Created once and kept: a symlink to the host's chmod, so a call to /system/bin/chmod
        // runs a real command.
        if (!new File("/system/bin/chmod").exists()) {
            Files.createSymbolicLink(Paths.get("/system/bin/chmod"), Paths.get("/bin/chmod"));
        }
        File root = Environment.getExternalStorageDirectory();
        linkSdcard(root.toPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drops MainActivity's own launches, so that started() later sees only what the tested
        // screen starts.
        shadowOf(app).clearNextStartedActivities();
        // MainActivity's background work counts as done once background.jpg exists and the ffmpeg
        // file in the data folder is executable.
        waitFor(() -> new File(root, "Video Maker/temp/background.jpg").isFile()
                && new File("/data/data/" + PKG + "/ffmpeg").canExecute());
        return root;
    }

    /** /mnt/sdcard (ThemeSelectFragment names it) links to this test's storage; the host's own entry is set aside meanwhile. */
    static void linkSdcard(Path root) throws Exception {
        Path sdcard = Paths.get("/mnt/sdcard"), aside = Paths.get("/mnt/sdcard.host");
        // The property lasts as long as the JVM. The host's /mnt/sdcard is therefore moved aside,
        // and the restoring shutdown hook registered, only once, however many tests call this.
        if (System.getProperty("sdcard.linked") == null) {
            System.setProperty("sdcard.linked", "yes");
            Files.createDirectories(aside.getParent());
            // (a stale link is dropped below; an aside left by a killed run is the host's entry)
            if (Files.exists(sdcard) && !Files.exists(aside, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                Files.move(sdcard, aside);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                // At exit the link is removed and the set-aside entry renamed back. If nothing was
                // set aside, renameTo just returns false.
                if (Files.isSymbolicLink(sdcard)) {
                    sdcard.toFile().delete();
                }
                aside.toFile().renameTo(sdcard.toFile());
            }));
        }
        // Every call re-points the link, because each test gets its own external storage root.
        if (Files.isSymbolicLink(sdcard)) {
            Files.delete(sdcard);
        }
        Files.createSymbolicLink(sdcard, root);
    }

    /** The grid's rendered photos, one solid colour each, as it hands them to the slideshow. */
    static void renderedPhotos(int... colours) throws Exception {
        File images = new File(Environment.getExternalStorageDirectory(), "Video Maker/Images");
        images.mkdirs();
        AppState.slidePaths.clear();
        AppState.selectedImages.clear();
        // Photos are numbered from 1 (image_1 … image_n) at 320×480. slidePaths and selectedImages
        // get the same paths in the same order, and imageCount gets the number of colours.
        for (int i = 1; i <= colours.length; i++) {
            File frame = new File(images, "image_" + i + ".jpg");
            save(solid(colours[i - 1], 320, 480), frame, Bitmap.CompressFormat.JPEG);
            AppState.slidePaths.add(frame.getPath());
            AppState.selectedImages.add(frame.getPath());
        }
        AppState.imageCount = colours.length;
    }

    static Bitmap solid(int colour, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    static void save(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, 95, out);
        out.close();
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each pass, so a condition already true returns at once. Each
        // pass moves the main looper's clock 100 ms and sleeps 50 ms of real time for background
        // threads, and the loop fails after 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The next activity of that type the app starts (others it starts are passed over). */
    static Intent started(Class<?> type) throws Exception {
        // A one-element array, because the lambda can change a local only through it.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Takes started activities off the queue, discarding each one of another type, until
            // one matches. Launches after the match stay queued for the next call.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = next.getComponent().getClassName().equals(type.getName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next activity of that type the app starts, launched as Android would. */
    static <T extends Activity> T follow(Class<T> type) throws Exception {
        // Builds the activity with the found intent and runs it through create, start and resume.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }
}
