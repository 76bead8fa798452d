/*
 * Drives the cloud album screens against StandInServer. FacebookAlbumActivity and
 * InstagramPhotoActivity open from picker cells 1 and 2, and GooglePhotoActivity is reached
 * through CloudbaseLoginActivity. setUp resets the static lists these screens share, serverData
 * can point the server at a temporary folder through the standin.data property, and tearDown
 * removes that property again. started waits for the next started intent, consumes it and checks
 * its class. toggleFirstAndDone picks the first cell, presses Done and starts
 * DynamicGridViewActivity with the handed intent, after which AppState.paths holds the picks.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renveno.android.mobile.total.videomaker.slideshowcreator.ui.PhotoPickerTest.cell;
import static renveno.android.mobile.total.videomaker.slideshowcreator.ui.PhotoPickerTest.openPicker;
import static renveno.android.mobile.total.videomaker.slideshowcreator.ui.PhotoPickerTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrolor.external.activity.CloudbaseLoginActivity;
import com.dalrolor.facebook.FacebookAlbumActivity;
import com.dalrolor.facebook.PhotoStore;
import com.dalrolor.google.GooglePhotoActivity;
import com.dalrolor.instagram.InstagramPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import hayan.photopicker.fragment.PhotoPickerFragment;
import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import standin.server.StandInServer;

/** Facebook, Instagram and Google albums against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CloudPickerTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test, since every screen here loads its albums from the server.
        StandInServer.ensureStarted();
        // as at the app's start
        AppState.paths = new ArrayList<>();
        AppState.sharedPaths = new ArrayList<>();
        PhotoPickerActivity.selectedPaths = new ArrayList<>();
        DynamicGridViewActivity.imagesPrepared = false;
        // PhotoStore's selections are cleared in place rather than replaced; like the lists above
        // they are static and would otherwise carry picks over from an earlier test.
        PhotoStore.selectedUrls.clear();
        PhotoStore.selectedPhotos.clear();
        // no device photos: openPicker waits for none
        PhotoPickerTest.FakeMediaStore.ROWS.clear();
    }

    @After
    public void tearDown() {
        // Removes the data folder setting, so the next test's server answers from its default
        // data.
        System.clearProperty("standin.data");
    }

    /** The stand-in server answers from a new data folder holding these files (and folders, ending in /). */
    static File serverData(String... files) throws Exception {
        // A fresh temporary folder per call, so one test's files never mix with another's.
        File data = Files.createTempDirectory("standin").toFile();
        for (String name : files) {
            File file = new File(data, name);
            file.getParentFile().mkdirs();
            // Names ending in / become empty folders and others become empty files; e.g.
            // "files/facebook/Empty/" makes a folder Empty with nothing in it. Parent folders are
            // made first.
            if (name.endsWith("/")) file.mkdir(); else file.createNewFile();
        }
        // Set only after the files exist. The folder is returned so a test can delete entries
        // while the server is using it.
        System.setProperty("standin.data", data.getPath());
        return data;
    }

    static Intent started(Activity activity, Class<?> expected) throws Exception {
        // peek leaves the intent in place so the condition can be polled; the get that follows
        // removes it, so a later call sees the next start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void toggleFirstAndDone(Activity activity, String label) throws Exception {
        GridView grid = activity.findViewById(R.id.gridView1);
        // Cells appear only after the album's photos have loaded.
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.toggleButton1).performClick();
        TextView done = activity.findViewById(R.id.btn_get_selected);
        // The Done label carries the pick count, e.g. "DONE" becomes "DONE(1)".
        assertEquals(label + "(1)", done.getText().toString());
        done.performClick();
        assertTrue(activity.isFinishing());
        // The grid is started with the intent the album screen handed over, so it receives the
        // picks as it would in the app.
        Robolectric.buildActivity(DynamicGridViewActivity.class, started(activity, DynamicGridViewActivity.class)).setup();
    }

    @Test
    public void facebookSignsInAndPagesAnAlbumToTheLastPage() throws Exception {
        // With no device photos, cell 1 is the one that starts FacebookAlbumActivity.
        PhotoPickerActivity picker = openPicker(100);
        cell(picker, 1, R.id.iv_photo).performClick();
        started(picker, FacebookAlbumActivity.class);
        // Signing in fills PhotoPickerFragment's static album names and counts before the album
        // screen is built; the default data has Family with 2 photos and Holidays with 20.
        assertEquals(Arrays.asList("Family", "Holidays"), PhotoPickerFragment.albumNames);
        assertEquals(Arrays.asList("2", "20"), PhotoPickerFragment.albumCounts);

        FacebookAlbumActivity activity = Robolectric.buildActivity(FacebookAlbumActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView1);
        // The screen opens on the first album, Family, with its 2 photos.
        waitFor(() -> FacebookAlbumActivity.photoUrls.size() == 2 && grid.getAdapter() != null);
        // (int, boolean): Robolectric's setSelection(int) also calls the listener itself, a second request
        ((Spinner) activity.findViewById(R.id.spinnerFbAlbums)).setSelection(1, false);
        // the first page of 18; a tall grid already shows its bottom and may have the next page too
        waitFor(() -> FacebookAlbumActivity.photoUrls.size() >= 18 && grid.getAdapter().getCount() >= 18);
        // scrolled to the bottom: the next (last) page
        grid.setSelection(17);
        // Holidays holds 20 photos: the 18 of the first page and 2 on the last, ending with
        // photo20.
        waitFor(() -> FacebookAlbumActivity.photoUrls.size() == 20 && grid.getAdapter().getCount() == 20);
        assertEquals("https://graph.example/files/facebook/Holidays/photo20.jpg", FacebookAlbumActivity.photoUrls.get(19));
        // The bottom is reached again after the last page, and the count must stay 20, so a load
        // past the end adds nothing.
        grid.setSelection(19);
        // Each pass sleeps 5 ms and calls waitFor once, giving any further page request time to
        // land before the count is checked.
        for (int i = 0; i < 20; i++) { Thread.sleep(5); waitFor(() -> true); }
        assertEquals(20, FacebookAlbumActivity.photoUrls.size());

        // Back to the top, so the first cell, photo01, is the one picked.
        grid.setSelection(0);
        toggleFirstAndDone(activity, activity.getString(R.string.lbl_done));
        assertEquals(Arrays.asList("https://graph.example/files/facebook/Holidays/photo01.jpg"), AppState.paths);
    }

    @Test
    public void facebookShowsAnEmptyAlbumAsAnEmptyGrid() throws Exception {
        // An empty album folder sits beside one holding a single photo; the assertions require the
        // screen to open on the empty one.
        serverData("files/facebook/Empty/", "files/facebook/Family/photo01.jpg");
        PhotoPickerActivity picker = openPicker(100);
        cell(picker, 1, R.id.iv_photo).performClick();
        started(picker, FacebookAlbumActivity.class);
        FacebookAlbumActivity activity = Robolectric.buildActivity(FacebookAlbumActivity.class).setup().get();
        // The progress bar going away marks the end of the load.
        waitFor(() -> activity.findViewById(R.id.fbprogressBar1).getVisibility() == View.GONE);
        GridView grid = activity.findViewById(R.id.gridView1);
        // An empty album still shows the grid, with no items, rather than hiding it.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void instagramSignsInAndHandsPicksToTheGrid() throws Exception {
        PhotoPickerActivity picker = openPicker(100);
        cell(picker, 2, R.id.iv_photo).performClick();
        started(picker, InstagramPhotoActivity.class);

        InstagramPhotoActivity activity = Robolectric.buildActivity(InstagramPhotoActivity.class).setup().get();
        // The default Instagram data holds three photos.
        waitFor(() -> ((GridView) activity.findViewById(R.id.gridView1)).getCount() == 3);
        toggleFirstAndDone(activity, activity.getString(R.string.lbl_done));
        assertEquals(Arrays.asList("https://instagram.example/files/instagram/insta01.jpg"), AppState.paths);
    }

    @Test
    public void picksReachTheGridAfterAnEarlierRoundAndAnEditedAddedPhotoKeepsItsPlace() throws Exception {
        // Registers FakeMediaStore under the media authority, so the picker lists the two PNGs
        // inserted below.
        Robolectric.setupContentProvider(PhotoPickerTest.FakeMediaStore.class, "media");
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        String a = dcim + "/a.png", b = dcim + "/b.png";
        for (String path : new String[] {a, b}) {
            FileOutputStream out = new FileOutputStream(path);
            // Each is a blank 40 by 30 PNG, enough for the picker and editor to decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            PhotoPickerTest.insert(path, "DCIM", "image/png");
        }
        // the picker from home, then the grid's "add pictures"
        HomeScreenTest.startMain(RuntimeEnvironment.getApplication());
        PhotoPickerActivity picker = openPicker(100);
        // Device photos come after the cloud cells; the final order a, b shows that cell 3 is a
        // and cell 4 is b.
        cell(picker, 3, R.id.v_selected).performClick();
        shadowOf(picker).clickMenuItem(R.id.done);
        DynamicGridViewActivity grid = Robolectric.buildActivity(DynamicGridViewActivity.class, started(picker, DynamicGridViewActivity.class)).setup().get();
        grid.findViewById(R.id.iv_addpic).performClick();
        // The second round starts from the grid's add button, and its pick must be appended after
        // a rather than replace it.
        picker = Robolectric.buildActivity(PhotoPickerActivity.class, started(grid, PhotoPickerActivity.class)).setup().get();
        cell(picker, 4, R.id.v_selected).performClick();
        shadowOf(picker).clickMenuItem(R.id.done);
        grid = Robolectric.buildActivity(DynamicGridViewActivity.class, started(picker, DynamicGridViewActivity.class)).setup().get();
        assertEquals(Arrays.asList(a, b), AppState.paths);

        // the added photo edited: its copy takes its place
        grid.openPhotoEdit(1);
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, started(grid, PhotoEditActivity.class)).setup().get();
        // Done is pressed only after the editor's 20 thumbnails are built.
        waitFor(() -> editor.thumbnailAdapter.getItemCount() == 20);
        editor.findViewById(R.id.btnDone).performClick();
        grid = Robolectric.buildActivity(DynamicGridViewActivity.class, started(editor, DynamicGridViewActivity.class)).setup().get();
        assertEquals(2, grid.gridItems.size());
        assertEquals(a, AppState.paths.get(0));
        // The edited copy under Video Maker/editor takes b's place at position 1, a keeps position
        // 0, and the grid still has two items.
        assertTrue(AppState.paths.get(1).contains("/Video Maker/editor/IMG_"));

        // home, then Instagram's Done
        HomeScreenTest.startMain(RuntimeEnvironment.getApplication());
        // That test's own assertion needs AppState.paths to hold only the Instagram pick, so going
        // home must leave nothing of the earlier rounds.
        instagramSignsInAndHandsPicksToTheGrid();
    }

    @Test
    public void googleAlbumsSignInLoadAFeedAndHandPicksToTheGrid() throws Exception {
        // The login screen starts GooglePhotoActivity itself, after filling PhotoPickerFragment's
        // Google album lists from the default data.
        CloudbaseLoginActivity login = Robolectric.buildActivity(CloudbaseLoginActivity.class).setup().get();
        started(login, GooglePhotoActivity.class);
        assertEquals(Arrays.asList("Garden", "Trip"), PhotoPickerFragment.googleAlbumNames);
        assertEquals(Arrays.asList("2", "3"), PhotoPickerFragment.googleAlbumCounts);

        GooglePhotoActivity activity = Robolectric.buildActivity(GooglePhotoActivity.class).setup().get();
        // Garden, the first album, has 2 photos; selecting index 1 then loads Trip's 3.
        waitFor(() -> ((GridView) activity.findViewById(R.id.gridView1)).getCount() == 2);
        ((Spinner) activity.findViewById(R.id.spinnerFbAlbums)).setSelection(1, false);
        waitFor(() -> ((GridView) activity.findViewById(R.id.gridView1)).getCount() == 3);
        // This screen's Done label is the literal DONE, not the lbl_done string.
        toggleFirstAndDone(activity, "DONE");
        assertEquals(Arrays.asList("https://photos.example/files/google/Trip/trip01.jpg"), AppState.paths);
    }

    @Test
    public void googlePhotoNamesKeepTheirLettersAndAnAlbumThatFailsToLoadShowsNoOtherAlbumsPhotos() throws Exception {
        // One photo name holds a non-ASCII letter, and Trip holds one photo.
        File data = serverData("files/google/Garden/café.jpg", "files/google/Trip/trip01.jpg");
        CloudbaseLoginActivity login = Robolectric.buildActivity(CloudbaseLoginActivity.class).setup().get();
        started(login, GooglePhotoActivity.class);
        GooglePhotoActivity activity = Robolectric.buildActivity(GooglePhotoActivity.class).setup().get();
        waitFor(() -> ((GridView) activity.findViewById(R.id.gridView1)).getCount() == 1);
        // The URL keeps é as written, with no escaping.
        assertEquals(Arrays.asList("https://photos.example/files/google/Garden/café.jpg"), GooglePhotoActivity.loadedPhotos);
        // the album is gone from the server by the time it is opened
        new File(data, "files/google/Trip/trip01.jpg").delete();
        // The file goes first because File.delete removes a folder only when it is empty.
        new File(data, "files/google/Trip").delete();
        ((Spinner) activity.findViewById(R.id.spinnerFbAlbums)).setSelection(1, false);
        waitFor(() -> activity.getString(R.string.toast_try_again).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed load the try-again toast shows and the loaded list is emptied, so
        // Garden's photo is not left in view.
        assertTrue(GooglePhotoActivity.loadedPhotos.isEmpty());
    }
}
