/*
 * Exercises the device photo picker, its camera cell and the notification picker under Robolectric
 * against FakeMediaStore, a provider that keeps inserted rows in a static list and answers queries
 * filtered by mime type. setUp clears FileProvider's cached roots, the rows and the static pick
 * lists, so each test starts empty. Tests insert rows, open PhotoPickerActivity through an
 * ImagePickerIntent or NotificationPhotoActivity directly, tap cells in the rv_photos grid and
 * check where the picks land. Picks go to PhotoPickerActivity.selectedPaths, to
 * AppState.sharedPaths when the grid is already prepared, or to AppState.paths once the grid
 * opens. Helpers poll the main looper because photos arrive from background loading.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolor.external.activity.NotificationPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.picker.DirectoryAdapter;
import app.picker.PhotoGridAdapter;
import app.picker.model.Directory;
import app.picker.model.Photo;
import hayan.photopicker.fragment.PhotoPickerFragment;
import media.picker.intent.ImagePickerIntent;
import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;

/** The device picker, the camera, the notification picker and the picker rules, on MediaStore rows the test inserts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PhotoPickerTest {

    /** MediaStore's images table: rows inserted, rows of the asked mime types queried back. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static so the test and the provider instance Robolectric creates see the same rows;
         * setUp clears it.
         */
        static final List<ContentValues> ROWS = new ArrayList<>();
        /**
         * Volatile because the test thread reads it while a query may run on a loader thread.
         */
        static volatile int queries;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { ROWS.add(values); return uri; }
        /**
         * The selection text is ignored; args is treated as a list of allowed mime types, and null
         * args return every row. For example, args of image/jpeg and image/png drop the gif row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries++;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : ROWS) {
                if (args == null || Arrays.asList(args).contains(row.getAsString(MediaStore.Images.Media.MIME_TYPE))) {
                    Object[] values = new Object[projection.length];
                    // Columns a row never set come back as null.
                    for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                    cursor.addRow(values);
                }
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Three jpeg/png photos across two buckets plus a gif, which the picker's mime filter leaves
     * out.
     */
    static final String A = "/sdcard/DCIM/Camera/a.jpg", B = "/sdcard/DCIM/Camera/b.png", C = "/sdcard/Pictures/c.jpg", GIF = "/sdcard/Pictures/d.gif";

    /** FileProvider keeps its roots per authority in a static map: drop the roots of an earlier test's folders. */
    static void freshFileProvider() throws Exception {
        // sCache maps each authority to roots built from folders that existed earlier; clearing it
        // makes FileProvider rebuild them for this test.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        freshFileProvider();
        // Registered under the "media" authority, so MediaStore URIs resolve to FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        FakeMediaStore.ROWS.clear();
        PhotoPickerActivity.selectedPaths = new ArrayList<>();
        AppState.paths = new ArrayList<>();
        AppState.sharedPaths = new ArrayList<>();
        DynamicGridViewActivity.imagesPrepared = false;
    }

    static void insert(String path, String bucket, String mime) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, path);
        // The bucket id comes from the name's hash, so rows with the same bucket name form one
        // folder.
        row.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        row.put(MediaStore.Images.Media.MIME_TYPE, mime);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    static void insertDevicePhotos() {
        insert(A, "Camera", "image/jpeg");
        insert(B, "Camera", "image/png");
        insert(C, "Pictures", "image/jpeg");
        insert(GIF, "Pictures", "image/gif");
    }

    /** Lets the main looper and background work run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of idle plus a 10 ms sleep, about ten seconds, before failing.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static PhotoPickerActivity openPicker(int max) throws Exception {
        ImagePickerIntent intent = new ImagePickerIntent(RuntimeEnvironment.getApplication());
        intent.setMaxImages(max);
        final PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        // Ready once there are more cells than the headers, or at once when no rows were inserted,
        // so an empty store does not wait until timeout.
        waitFor(() -> grid(activity).getAdapter().getItemCount() > 3 || FakeMediaStore.ROWS.isEmpty());
        return activity;
    }

    static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rv_photos);
    }

    static View cell(Activity activity, int position, int id) throws Exception {
        RecyclerView rv = grid(activity);
        // A holder exists only after layout binds that position, so it is awaited before reading
        // the view.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static CharSequence doneTitle(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.done).getTitle();
    }

    static PhotoGridAdapter adapter(PhotoPickerActivity activity) {
        // The grid adapter is reached through the picker fragment hosted at photoPickerFragment.
        return ((PhotoPickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.photoPickerFragment)).getPhotoAdapter();
    }

    @Test
    public void devicePickerPicksInOrderUpToTheMaxAndOpensTheGrid() throws Exception {
        insertDevicePhotos();
        PhotoPickerActivity activity = openPicker(2);
        // camera, Facebook, Instagram, then the three jpeg/png photos of the all-photos folder
        assertEquals(6, grid(activity).getAdapter().getItemCount());
        cell(activity, 5, R.id.v_selected).performClick();
        cell(activity, 3, R.id.v_selected).performClick();
        // Tapping 5 then 3 fills the maximum of 2, and the done title shows the count against that
        // maximum.
        assertEquals(activity.getString(R.string.picker_done_with_count, 2, 2), doneTitle(activity).toString());
        cell(activity, 4, R.id.v_selected).performClick();
        // A third pick over the maximum is refused with a toast and the count stays 2.
        assertEquals(activity.getString(R.string.picker_over_max_count_tips, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, adapter(activity).getSelectedCount());

        shadowOf(activity).clickMenuItem(R.id.done);
        // Picks are handed on in tap order, C before A, rather than grid order.
        assertEquals(Arrays.asList(C, A), PhotoPickerActivity.selectedPaths);
        assertEquals(DynamicGridViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerOpenedFromTheGridHandsPicksToMerge() throws Exception {
        insertDevicePhotos();
        // When the grid is already prepared, picks go to sharedPaths for the grid to merge instead
        // of replacing selectedPaths.
        DynamicGridViewActivity.imagesPrepared = true;
        PhotoPickerActivity activity = openPicker(100);
        cell(activity, 4, R.id.v_selected).performClick();
        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals(Arrays.asList(B), AppState.sharedPaths);
    }

    @Test
    public void backReturnsHome() throws Exception {
        PhotoPickerActivity activity = openPicker(100);
        activity.findViewById(R.id.imgicon).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singlePickReplacesThePreviousPick() throws Exception {
        insertDevicePhotos();
        PhotoPickerActivity activity = openPicker(1);
        // With a maximum of 1, the second tap replaces the first pick instead of being refused.
        cell(activity, 3, R.id.v_selected).performClick();
        cell(activity, 4, R.id.v_selected).performClick();
        assertEquals(Arrays.asList(B), adapter(activity).getSelectedPaths());
        assertFalse(cell(activity, 3, R.id.v_selected).isSelected());
    }

    @Test
    public void folderPopupShowsTheChosenFolder() throws Exception {
        insertDevicePhotos();
        PhotoPickerActivity activity = openPicker(100);
        activity.findViewById(R.id.button).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Folder 2 is Pictures; its cover is C, not the gif.
        Directory pictures = (Directory) list.getAdapter().getItem(2);
        assertEquals("Pictures", pictures.getName());
        assertEquals(C, pictures.getCover());
        list.performItemClick(list, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pictures", ((TextView) activity.findViewById(R.id.button)).getText().toString());
        // no header cells outside the first folder
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        assertEquals(C, adapter(activity).getCurrentPhotos().get(0).getPath());
    }

    @Test
    public void headerCellsFollowEachFlag() {
        Directory all = new Directory("all");
        all.getPhotos().add(new Photo(A.hashCode(), A));
        // The three bits switch camera, the second header and the third header. For example, flags
        // 5 expects types 100, 103 and then 101 for the one photo.
        for (int flags = 0; flags < 8; flags++) {
            PhotoGridAdapter adapter = new PhotoGridAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(all)));
            adapter.setShowCamera((flags & 1) != 0);
            adapter.setShowFacebook((flags & 2) != 0);
            adapter.setShowInstagram((flags & 4) != 0);
            List<Integer> types = new ArrayList<>();
            for (int i = 0; i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
            List<Integer> expected = new ArrayList<>();
            if ((flags & 1) != 0) expected.add(100);
            if ((flags & 2) != 0) expected.add(102);
            if ((flags & 4) != 0) expected.add(103);
            expected.add(101);
            assertEquals("flags " + flags, expected, types);
        }
    }

    @Test
    public void cameraAsksPermissionThenAddsTheCaptureFirst() throws Exception {
        insertDevicePhotos();
        Application app = RuntimeEnvironment.getApplication();
        // Denying the camera permission makes the camera cell ask for it before capturing.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PhotoPickerActivity activity = openPicker(100);
        cell(activity, 0, R.id.iv_photo).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by hand, as the system would after the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes a tiny file to the capture URI, so the capture exists when the result comes back.
        OutputStream out = app.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        String captured = adapter(activity).getCurrentPhotos().get(0).getPath();
        assertTrue(captured, captured.contains("/DCIM/Camera/IMG_"));
        // The capture is added first in the current folder, so there are 3 headers plus 4 photos.
        assertEquals(7, grid(activity).getAdapter().getItemCount());
        activity.findViewById(R.id.button).performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The new capture becomes the cover of the first folder.
        assertEquals(captured, ((DirectoryAdapter) list.getAdapter()).getItem(0).getCover());
    }

    @Test
    public void notificationPickerHandsPicksToTheGrid() throws Exception {
        insertDevicePhotos();
        final NotificationPhotoActivity activity = Robolectric.buildActivity(NotificationPhotoActivity.class).setup().get();
        // Facebook and Instagram cells, then the photos: the camera is off by default
        waitFor(() -> grid(activity).getAdapter().getItemCount() == 5);
        cell(activity, 3, R.id.v_selected).performClick();
        cell(activity, 2, R.id.v_selected).performClick();
        // This picker's done title counts against a maximum of 25.
        assertEquals(activity.getString(R.string.picker_done_with_count, 2, 25), doneTitle(activity).toString());
        shadowOf(activity).clickMenuItem(R.id.done);
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicGridViewActivity.class.getName(), grid.getComponent().getClassName());
        Robolectric.buildActivity(DynamicGridViewActivity.class, grid).setup();
        // Once the grid opens, AppState.paths holds the picks in tap order, B before A.
        assertEquals(Arrays.asList(B, A), AppState.paths);
    }

    @Test
    public void notificationPickerOpensWithNoPhotos() throws Exception {
        FakeMediaStore.queries = 0;
        final NotificationPhotoActivity activity = Robolectric.buildActivity(NotificationPhotoActivity.class).setup().get();
        // Waits until the loader has queried the empty store.
        waitFor(() -> FakeMediaStore.queries > 0);
        // A few more idles give a late result time to arrive before the count is checked.
        for (int i = 0; i < 30; i++) { Thread.sleep(5); shadowOf(Looper.getMainLooper()).idle(); }
        // With no photos, only the two header cells remain.
        assertEquals(2, grid(activity).getAdapter().getItemCount());
        // Back from the notification picker goes to MainActivity.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
