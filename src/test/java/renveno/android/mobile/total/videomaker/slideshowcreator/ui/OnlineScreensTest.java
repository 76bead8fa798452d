/*
 * Covers screens that talk to the server StandInServer.ensureStarted brings up: MainActivity's
 * update check and help menu, ApplicationsActivity's grid of promoted apps, and
 * VideoPlayerActivity's share and delete buttons. Fetches finish off the main thread, so waitFor
 * polls a condition while draining the main looper, letting background results post back before
 * assertions. Together the tests expect the server to advertise version code 2 and two promoted
 * apps. It reuses HomeScreenTest's helpers but not its offline hook, so the network stays
 * connected except where a test clears it.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // Called before every test, so the server is up whichever test runs first.
        StandInServer.ensureStarted();
        PhotoPickerTest.freshFileProvider();
    }

    /**
     * Polls for up to 20 seconds. Each round drains the main looper so results posted from
     * background threads are delivered, then sleeps 20 ms; once the deadline passes the test fails
     * with "timed out".
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The installed versionCode is set before startMain, because the update check compares it with
     * the fetched one. After latestVersionCode becomes positive, a 200 ms sleep and another drain
     * give any follow-up work time to post and run.
     */
    private MainActivity mainAfterUpdateCheck(int installedVersion) throws InterruptedException {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = installedVersion;
        final MainActivity main = HomeScreenTest.startMain(app);
        waitFor(() -> main.latestVersionCode > 0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void updateCheckOffersTheStorePageOfTheNewerVersion() throws Exception {
        // An installed version of 1 is below the server's, so a dialog appears, and its positive
        // button opens this package's store page.
        MainActivity main = mainAfterUpdateCheck(1);
        HomeScreenTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateCheckStaysQuietForAnEqualOrHigherInstalledVersion() throws Exception {
        // Both 2 and 3 stay silent while 1 prompts, so the comparison offers an update only when
        // the server's version is strictly higher.
        mainAfterUpdateCheck(2);
        assertNull(ShadowDialog.getLatestDialog());
        mainAfterUpdateCheck(3);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpFetchesThePromotedAppsAndOpensTheirGrid() throws Exception {
        final MainActivity main = HomeScreenTest.startMain(app);
        shadowOf(main).clickMenuItem(R.id.help);
        // Peeking waits for the fetch to end without taking the intent off the queue, so the next
        // line can still read it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ApplicationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, MainActivity.adImageUrls.size());
    }

    @Test
    public void moreAppsGridShowsTheServersAppsAndOpensTheirStorePages() throws Exception {
        ApplicationsActivity apps = Robolectric.buildActivity(ApplicationsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The wait toast is shown while the fetch is running. The grid reaches two items once it
        // finishes, and tapping the first item opens that app's web store page.
        assertEquals(apps.getString(R.string.toast_refresh_wait), ShadowToast.getTextOfLatestToast());
        final GridView grid = apps.findViewById(R.id.gridViewApplications);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.musicplayer",
                shadowOf(apps).getNextStartedActivity().getDataString());
        // The action bar's home button leads back to MainActivity.
        shadowOf(apps).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsGridIsToldOfTheFetchedAppsBeforeItsAdapterShowsThem() {
        // The static lists are emptied so the grid starts with nothing. The executor override
        // stores the fetch instead of running it, so the test can run its background step
        // synchronously on this thread.
        ApplicationsActivity.imageUrls.clear();
        ApplicationsActivity.storeUrls.clear();
        List<Runnable> fetches = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ApplicationsActivity apps = Robolectric.buildActivity(ApplicationsActivity.class).setup().get();
        GridView grid = apps.findViewById(R.id.gridViewApplications);
        fetches.get(0).run();
        // Right after the background step, the grid's cached count must still match the adapter's,
        // so the lists the adapter reads must not grow before the grid is told. Only the drain
        // that follows delivers the result and shows two items.
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getCount());
    }

    @Test
    public void moreAppsOfflineAsksToCheckTheConnection() {
        // With no active network, ApplicationsActivity shows the check-internet toast instead of
        // fetching.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ApplicationsActivity apps = Robolectric.buildActivity(ApplicationsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(apps.getString(R.string.toast_check_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerSharesTheVideoAsAContentUriAndDeletesIt() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Videos/clip.mp4");
        video.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(video);
        // The video's text content lets the read through the content URI be checked against its
        // first byte, 'c'.
        out.write("clip".getBytes());
        out.close();
        AppState.videoPath = video.getAbsolutePath();
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.share";
        target.activityInfo.name = "com.example.share.SendActivity";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        // Registers exactly one activity that handles a video/mp4 send, and installs its package
        // with versionName 2.3 so its row in the share list reads "Version 2.3".
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4"), target);
        PackageInfo shareApp = new PackageInfo();
        shareApp.packageName = "com.example.share";
        shareApp.versionName = "2.3";
        shareApp.applicationInfo = target.activityInfo.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(shareApp);

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        player.findViewById(R.id.btn_share).performClick();
        // The share button shows a dialog whose whole view is the list of share targets.
        ListView targets = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        View row = targets.getAdapter().getView(0, null, targets);
        assertEquals("Version 2.3", HomeScreenTest.text(row, R.id.tv_app_package_name));
        // Picking row 0 sends an explicit intent to that activity. Its stream is a content URI
        // under the package name plus ".fileprovider", and the URI can be read back through the
        // content resolver.
        targets.performItemClick(row, 0, 0);
        Intent sent = shadowOf(player).getNextStartedActivity();
        assertEquals("com.example.share.SendActivity", sent.getComponent().getClassName());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        InputStream in = player.getContentResolver().openInputStream(stream);
        assertEquals('c', in.read());
        in.close();

        // Delete asks first; after the positive button the file is gone, the player finishes and
        // MainActivity is started.
        player.findViewById(R.id.imageDelete).performClick();
        HomeScreenTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(!video.exists() && player.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
