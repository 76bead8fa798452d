/*
 * Drives the home flow under Robolectric: the splash screen's storage request, MainActivity's
 * pager of saved videos and drafts, the add-photos and menu actions, the back-press confirmation,
 * and the launch counters kept in SharedPreferences. Fixture files are written under the external
 * storage root before MainActivity is built, because its pages are filled during setup. The static
 * helpers are shared with OnlineScreensTest. Each helper that acts drains the main looper
 * afterwards, so posted work has run before anything is asserted.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalrolor.adapter.PagerSlidingTabStrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.DraftGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Both storage permissions. startMain grants them so MainActivity starts without asking, while
     * emptyVideosPageAsksForStorageThenOpensThePicker builds it without this grant.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every fixture path, and every folder the app is expected to create, is resolved against this
     * root.
     */
    private final File root = Environment.getExternalStorageDirectory();

    /**
     * Runs before each test here and clears the active network, so MainActivity sees the device as
     * offline; OnlineScreensTest has no such hook.
     */
    @Before
    public void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The grant has to come before the build so the permission checks made during setup pass. The
     * looper is drained afterwards so work posted during the lifecycle has finished when the
     * resumed activity is returned.
     */
    static MainActivity startMain(Application app) {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static View page(MainActivity main, int position) {
        // Looks the page up by the tag a FragmentPagerAdapter gives its fragments, which is
        // "android:switcher:", then the pager id, a colon and the position; the lookup only finds
        // the page while fragments are tagged that way.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        // Returns the first child of the page's root. The tests cast it to a ListView when entries
        // exist, and to a TextView for the empty drafts page.
        return ((ViewGroup) page.getView()).getChildAt(0);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the most recently shown dialog, so a dialog must already be up. After the click the
     * looper is drained so the button handler's effects are visible, and the dialog is returned so
     * callers can check whether it is still showing.
     */
    static AlertDialog clickDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    // plays the user on the system's permission dialog the activity opened
    static void answerPermissions(android.app.Activity activity, boolean grant) {
        // Taking the request intent also removes it from the started-activity queue, so later
        // getNextStartedActivity calls see what the activity started after asking.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so when grant is true the
        // results are already correct. The grant also updates the application, so later permission
        // checks agree with the answer.
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Delivers the answer as the result of the request intent, carrying the requested names
        // and their results, so the activity's permission callback runs much as it would after the
        // system dialog.
        shadowOf(activity).receiveResult(dialog, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates any missing parent folders, then writes three bytes so the file exists and is not
     * empty.
     */
    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
    }

    @Test
    public void splashAsksForStorageThenOpensMain() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash has already stored the external storage root in AppState.rootPath by the end
        // of setup.
        assertEquals(root.getAbsolutePath(), AppState.rootPath);
        // Advances the clock one second so the splash's delayed permission request has been made
        // before it is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(4, shadowOf(splash).getLastRequestedPermission().requestCode);
        answerPermissions(splash, true);
        // Once storage is granted, the splash starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsTwoTabsAndSetsUpTheWorkingFolders() {
        MainActivity main = startMain(app);
        PagerSlidingTabStrip tabs = main.findViewById(R.id.tabs);
        // The tab strip's children are the tab labels in pager order: gallery first, drafts
        // second.
        assertEquals(main.getString(R.string.lbl_gallary), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(main.getString(R.string.lbl_draft), ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // Startup creates the working folders under "Video Maker": a .nomedia marker in Front
        // Cover and background.jpg in temp, and back.jpg must not be left in temp.
        assertTrue(new File(root, "Video Maker/Front Cover/.nomedia").exists());
        assertTrue(new File(root, "Video Maker/temp/background.jpg").exists());
        assertFalse(new File(root, "Video Maker/temp/back.jpg").exists());
    }

    @Test
    public void addButtonOpensThePickerForAHundredPhotos() {
        MainActivity main = startMain(app);
        main.findViewById(R.id.btnAddPhotos).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is opened with a cap of 100 photos, and MainActivity finishes rather than
        // staying under it.
        assertEquals(100, picker.getIntExtra("MAX_COUNT", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyVideosPageAsksForStorageThenOpensThePicker() {
        // Built without startMain, so storage is not granted and MainActivity asks at start; that
        // first request is denied.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissions(main, false);
        // With no videos, page 0 is a bare view; clicking it asks for storage again, and granting
        // this time opens the picker.
        page(main, 0).performClick();
        answerPermissions(main, true);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(100, picker.getIntExtra("MAX_COUNT", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void videoRowShowsNameAndDurationPlaysAndDeletes() throws Exception {
        File video = new File(root, "Videos/VideoMaker_10-20-30_01-02-2026.mp4");
        write(video);
        // The duration metadata is in milliseconds: 3723000 ms is 3723 s, which is 1 h 2 min 3 s,
        // so the row must read 01:02:03.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3723000");
        MainActivity main = startMain(app);
        ListView list = (ListView) page(main, 0);
        // A null convertView makes the adapter inflate a fresh row; position 0 is the only video
        // in the folder.
        View row = list.getAdapter().getView(0, null, list);
        // The row title is the file name without its .mp4 extension.
        assertEquals("VideoMaker_10-20-30_01-02-2026", text(row, R.id.grid_item_text));
        assertEquals("01:02:03", text(row, R.id.grid_item_duration));
        // A tap records the file in AppState.videoPath and starts VideoPlayerActivity. The delete
        // button then removes the file straight away, with no dialog in between.
        row.performClick();
        assertEquals(video.getAbsolutePath(), AppState.videoPath);
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.grid_item_delete).performClick();
        assertFalse(video.exists());
    }

    @Test
    public void homeOpensWithAVideoOfUnknownLengthAndDraftsThatIsNoFolder() throws Exception {
        // No duration metadata is registered for this file, so the row falls back to 00:00:00.
        write(new File(root, "Videos/unfinished.mp4"));
        // Drafts is created as a plain file rather than a folder. Startup must still succeed, and
        // the drafts page shows its empty-state text instead of a list.
        write(new File(root, "Video Maker/Drafts"));
        MainActivity main = startMain(app);
        ListView list = (ListView) page(main, 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("unfinished", text(row, R.id.grid_item_text));
        assertEquals("00:00:00", text(row, R.id.grid_item_duration));
        assertEquals(main.getString(R.string.draft_text_title), ((TextView) page(main, 1)).getText().toString());
    }

    @Test
    public void draftRowShowsNameAndSlidesOpensTheGridAndDeletes() throws Exception {
        // A draft is a folder whose name ends in .VM and that holds the slide images. The row
        // drops the .VM suffix and counts the two files as "Slide : 2".
        File draft = new File(root, "Video Maker/Drafts/Draft 1700.VM");
        write(new File(draft, "image_1.jpg"));
        write(new File(draft, "image_2.jpg"));
        MainActivity main = startMain(app);
        ListView list = (ListView) page(main, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Draft 1700", text(row, R.id.grid_item_text));
        assertEquals("Slide : 2", text(row, R.id.grid_item_duration));
        // Opening a draft loads its images into DraftGridAdapter's static state, marks a draft as
        // selected, stores its folder in AppState.selectedDraftPath and starts
        // DynamicGridViewActivity. Delete then removes the whole folder.
        row.performClick();
        assertEquals(DynamicGridViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DraftGridAdapter.draftSelected);
        assertEquals(2, DraftGridAdapter.draftImages.size());
        assertEquals(draft.getAbsolutePath(), AppState.selectedDraftPath);
        row.findViewById(R.id.grid_item_delete).performClick();
        assertFalse(draft.exists());
    }

    @Test
    public void menuRatesSharesAndShowsThePublisher() {
        MainActivity main = startMain(app);
        // Rate opens the store details page for this package. Share wraps a text/plain send in a
        // chooser whose text ends with the same details link. More opens a store search for the
        // publisher.
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        shadowOf(main).clickMenuItem(R.id.more);
        assertEquals("market://search?q=pub:Sample+Studio", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksBeforeLeavingForTheLauncher() {
        MainActivity main = startMain(app);
        // Back only shows a confirmation. The negative button closes it without starting anything,
        // and a second back followed by the positive button starts the launcher through a
        // home-category intent.
        main.onBackPressed();
        assertFalse(clickDialog(AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void adsCountersResetAfterFiveLaunchesOrTwoDaysUnlessOptedOut() {
        SharedPreferences ads = app.getSharedPreferences("ShowAds", Context.MODE_PRIVATE);
        // Starting from 3, the first launch counts to 4; the second reaches 5 and the launch key
        // is removed.
        ads.edit().putInt("rta_launch_times", 3).commit();
        startMain(app);
        assertEquals(4, ads.getInt("rta_launch_times", 0));
        startMain(app);
        assertFalse(ads.contains("rta_launch_times"));
        // An install date two days old is also removed on the next launch.
        ads.edit().putLong("rta_install_date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        startMain(app);
        assertFalse(ads.contains("rta_install_date"));
        // With opt-out set, a launch still counts 9 to 10, but nothing is reset.
        ads.edit().putInt("rta_launch_times", 9).putBoolean("rta_opt_out", true).commit();
        startMain(app);
        assertEquals(10, ads.getInt("rta_launch_times", 0));
    }

    @Test
    public void tenthLaunchOffersToRateTheApp() {
        // These counts live in a separate "LaunchPrompt" file. Starting from 8, launch 9 shows no
        // dialog and launch 10 shows the rate prompt, whose positive button opens the store page.
        app.getSharedPreferences("LaunchPrompt", Context.MODE_PRIVATE).edit().putInt("launches", 8).commit();
        startMain(app);
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity main = startMain(app);
        AlertDialog prompt = clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.rate_prompt_message), shadowOf(prompt).getMessage().toString());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // Clears the record of the last dialog, so the following check sees only what launch 11
        // shows, which must be nothing.
        ShadowDialog.reset();
        startMain(app);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
