/*
 * Exercises DynamicGridViewActivity, the three-column grid where photos are arranged before a
 * slideshow is made. Tests start it the three ways the app does: with picks in
 * PhotoPickerActivity.selectedPaths, with a draft described by DraftGridAdapter's statics, or with
 * a share intent. They then read AppState's static lists, the files written under Video Maker, and
 * the activities the grid starts. setUp grants storage permission and resets every static the grid
 * reads, so no test depends on another. photo writes solid-colour images to DCIM. touch, centre
 * and dragOver produce real gestures, and waitForThumbnails makes sure the cells are ready for
 * them first.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import app.slide.DynamicGridView;
import app.slide.SlideItem;
import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.DraftGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.BlurFilter;
import standin.server.StandInServer;

/** The arrange grid, started as the picker, a draft or another app's share starts it. */
@RunWith(RobolectricTestRunner.class)
public class DynamicGridViewActivityTest {
    /**
     * Served by StandInServer from its default data; tests that use it start the server first.
     */
    private static final String REMOTE = "https://photos.example/files/grid/remote.jpg";
    private File dcim;
    private DynamicGridViewActivity activity;
    /**
     * Down time of the gesture in progress, shared by all of its events so the views treat them as
     * one gesture.
     */
    private long downTime;

    @Before
    public void setUp() {
        // Granted up front, so the grid reads and writes storage without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        AppState.paths = new ArrayList<String>();
        PhotoPickerActivity.selectedPaths = new ArrayList<String>();
        AppState.sharedPaths = new ArrayList<String>();
        // Cleared in place rather than replaced; all of these are static and would otherwise carry
        // state between tests.
        AppState.deletedPaths.clear();
        AppState.selectedDraftPath = null;
        DynamicGridViewActivity.imagesPrepared = false;
        // saveOpenedDraftOnBack sets this flag and selectedDraftPath to open a draft, so both are
        // reset here.
        DraftGridAdapter.draftSelected = false;
    }

    private String photo(String name, int w, int h, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A single colour lets later checks recognise the image from any pixel.
        b.eraseColor(color);
        File f = new File(dcim, name);
        FileOutputStream out = new FileOutputStream(f);
        // PNG for names ending in .png, otherwise JPEG at quality 95; e.g. photo("a.jpg", 60, 40,
        // RED) writes a 60 by 40 red JPEG and returns its path under DCIM.
        b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return f.getPath();
    }

    /** As the picker's Done does: its picks in the static list, then the grid. */
    private void pick(String... paths) {
        PhotoPickerActivity.selectedPaths = new ArrayList<String>(Arrays.asList(paths));
        start(new Intent(RuntimeEnvironment.getApplication(), DynamicGridViewActivity.class));
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(DynamicGridViewActivity.class, intent).setup().get();
        // Runs the tasks the activity posted during setup before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after 20 s of real time with a "timed out" failure.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round sleeps 10 ms for worker threads, then runs the main-thread work they
            // posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent waitForStart() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek does not consume, so this can be polled; the return below removes the
                // intent.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits until every cell shows its thumbnail at the cell's size, then lets the grid lay them
     * out: a layout while a finger is down un-presses the cell and so cancels its long press.
     */
    private void waitForThumbnails() throws Exception {
        final DynamicGridView grid = activity.dynamicGridView;
        // Three columns share the screen width, so each thumbnail must be a third of it, e.g. 480
        // pixels gives 160.
        final int side = activity.getResources().getDisplayMetrics().widthPixels / 3;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    ImageView thumb = grid.getChildAt(i).findViewById(R.id.titleId);
                    // A cell with no image yet, or one not yet scaled to the cell, means loading
                    // is still going on.
                    if (thumb.getDrawable() == null || thumb.getDrawable().getIntrinsicWidth() != side) {
                        return false;
                    }
                }
                return true;
            }
        });
        // One second of app time lets the layout passes that follow the images settle before any
        // finger goes down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touch(int action, int[] p) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Only the down event starts a gesture; later moves and the up reuse this time.
            downTime = SystemClock.uptimeMillis();
        }
        // Screen-pixel coordinates from centre, with meta state 0.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        activity.dispatchTouchEvent(e);
        // recycle returns the event to MotionEvent's pool once dispatch is done.
        e.recycle();
        // Runs whatever the touch posted, such as press or click handling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] centre(View v) {
        int[] p = new int[2];
        v.getLocationOnScreen(p);
        // E.g. a 160 by 160 view at (0, 100) gives (80, 180).
        return new int[]{p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2};
    }

    /** Long-presses from and moves the finger over to, still down. */
    private void dragOver(View from, View to) throws Exception {
        waitForThumbnails();
        touch(MotionEvent.ACTION_DOWN, centre(from));
        // Advancing past the long-press timeout with the finger still down lets the long press
        // fire and start the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(MotionEvent.ACTION_MOVE, centre(to));
        touch(MotionEvent.ACTION_MOVE, centre(to));
    }

    private String path(int position) {
        // Reads paths in the adapter's order, so a test checks what the grid shows and not only
        // AppState.paths.
        return ((SlideItem) activity.dynamicGridView.getAdapter().getItem(position)).getPath();
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in 8 KB chunks until read returns no more bytes, then closes the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void gridShowsThePicksWithThumbnailsInThreeColumns() throws Exception {
        StandInServer.ensureStarted();
        // A landscape JPEG, a portrait PNG and a remote URL all become items in pick order, with
        // the remote one at position 2.
        pick(photo("a.jpg", 60, 40, Color.RED), photo("b.png", 40, 60, Color.GREEN), REMOTE);
        final DynamicGridView grid = activity.dynamicGridView;
        assertEquals(3, grid.getNumColumns());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(REMOTE, path(2));
        assertEquals(3, grid.getChildCount());
        // Passes only when all three, the remote one included, show a thumbnail scaled to the
        // cell.
        waitForThumbnails();
    }

    @Test
    public void draggingACellOntoAnotherSwapsThem() throws Exception {
        String a = photo("a.jpg", 30, 30, Color.RED), b = photo("b.jpg", 30, 30, Color.GREEN);
        String c = photo("c.jpg", 30, 30, Color.BLUE), d = photo("d.jpg", 30, 30, Color.WHITE);
        pick(a, b, c, d);
        View target = activity.dynamicGridView.getChildAt(2);
        // Drops a onto c. The result c, b, a, d is a swap; a shift would have given b, c, a, d.
        dragOver(activity.dynamicGridView.getChildAt(0), target);
        touch(MotionEvent.ACTION_UP, centre(target));
        assertEquals(Arrays.asList(c, b, a, d), AppState.paths);
        assertEquals(c, path(0));
        assertEquals(a, path(2));
    }

    @Test
    public void droppingACellOnTheDeleteViewRemovesIt() throws Exception {
        String a = photo("a.jpg", 30, 30, Color.RED), b = photo("b.jpg", 30, 30, Color.GREEN);
        String c = photo("c.jpg", 30, 30, Color.BLUE);
        pick(a, b, c);
        ImageView bin = activity.deleteView;
        dragOver(activity.dynamicGridView.getChildAt(1), bin);
        // The bin turns red while a cell hovers over it, and turns back once the cell is dropped.
        assertEquals(R.drawable.delete_icon_red, shadowOf(bin.getDrawable().getCurrent()).getCreatedFromResId());
        touch(MotionEvent.ACTION_UP, centre(bin));
        assertEquals(R.drawable.delete_icon, shadowOf(bin.getDrawable().getCurrent()).getCreatedFromResId());
        assertEquals(Arrays.asList(a, c), AppState.paths);
        // The removed path moves to AppState.deletedPaths, and the adapter closes the gap, so c
        // moves to position 1.
        assertEquals(Arrays.asList(b), AppState.deletedPaths);
        assertEquals(2, activity.dynamicGridView.getAdapter().getCount());
        assertEquals(c, path(1));
    }

    @Test
    public void tappingACellOpensTheEditorOnIt() throws Exception {
        String c = photo("c.jpg", 30, 30, Color.BLUE);
        pick(photo("a.jpg", 30, 30, Color.RED), photo("b.jpg", 30, 30, Color.GREEN), c);
        int[] p = centre(activity.dynamicGridView.getChildAt(2));
        // Down and up with no wait between them make a tap, not a long press.
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(c, edit.getStringExtra("StringPath"));
        // The editor receives the tapped path in StringPath and its index in position.
        assertEquals(2, edit.getIntExtra("position", -1));
    }

    @Test
    public void addButtonOpensThePickerWhosePicksJoinTheGrid() throws Exception {
        String a = photo("a.jpg", 30, 30, Color.RED), b = photo("b.jpg", 30, 30, Color.GREEN);
        String c = photo("c.jpg", 30, 30, Color.BLUE);
        pick(a, b);
        activity.findViewById(R.id.iv_addpic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(100, picker.getIntExtra("MAX_COUNT", 0));
        // the picker's Done while images are prepared: its picks become the shared paths
        PhotoPickerActivity.selectedPaths = new ArrayList<String>(Arrays.asList(b, c));
        // Both statics name the same list, as the picker's Done leaves them while images are
        // prepared.
        AppState.sharedPaths = PhotoPickerActivity.selectedPaths;
        start(new Intent(RuntimeEnvironment.getApplication(), DynamicGridViewActivity.class));
        // b is already in the grid, so only c is added, giving a, b, c and the toast_some_pic_add
        // message.
        assertEquals(Arrays.asList(a, b, c), AppState.paths);
        assertEquals(3, activity.dynamicGridView.getAdapter().getCount());
        assertEquals(activity.getString(R.string.toast_some_pic_add), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneWritesOneScreenSizedFramePerPhotoInGridOrderAndOpensTheSlideshow() throws Exception {
        StandInServer.ensureStarted();
        pick(photo("wide.jpg", 200, 100, Color.RED), photo("tall.jpg", 100, 400, Color.BLUE), REMOTE);
        // Done writes one frame per photo, then starts SlideShowImageActivity.
        activity.findViewById(R.id.tv_done).performClick();
        assertEquals(SlideShowImageActivity.class.getName(), waitForStart().getComponent().getClassName());
        File images = new File(Environment.getExternalStorageDirectory(), "Video Maker/Images");
        // Frames are named image_1.jpg onward in grid order and listed in AppState.slidePaths, and
        // imageCount matches their number.
        assertEquals(3, images.list().length);
        assertEquals(3, AppState.imageCount);
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Expected centre colours: the two local photos' own colours, and rgb(250, 220, 0) for the
        // remote image.
        int[] colours = {Color.RED, Color.BLUE, Color.rgb(250, 220, 0)};
        for (int i = 0; i < 3; i++) {
            File frame = new File(images, "image_" + (i + 1) + ".jpg");
            assertEquals(frame.getPath(), AppState.slidePaths.get(i));
            Bitmap b = BitmapFactory.decodeFile(frame.getPath());
            // Each frame has the display's full size, whatever the photo's shape.
            assertEquals(display.getWidth(), b.getWidth());
            assertEquals(display.getHeight(), b.getHeight());
            int centre = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            // A tolerance of 20 per channel allows for JPEG error.
            assertTrue(Math.abs(Color.red(centre) - Color.red(colours[i])) < 20
                    && Math.abs(Color.green(centre) - Color.green(colours[i])) < 20
                    && Math.abs(Color.blue(centre) - Color.blue(colours[i])) < 20);
        }
    }

    @Test
    public void donePassesOverPhotosThatCannotBeFetchedOrAreGone() throws Exception {
        StandInServer.ensureStarted();
        // A good photo, a URL the server does not have, a missing file, then another good photo.
        pick(photo("a.jpg", 30, 30, Color.RED), "https://photos.example/files/grid/missing.jpg", dcim + "/gone.jpg",
                photo("b.jpg", 30, 30, Color.BLUE));
        activity.findViewById(R.id.tv_done).performClick();
        assertEquals(SlideShowImageActivity.class.getName(), waitForStart().getComponent().getClassName());
        File images = new File(Environment.getExternalStorageDirectory(), "Video Maker/Images");
        // The two that fail are passed over, and the frames are numbered without a gap, so b
        // becomes image_2.
        assertEquals(Arrays.asList(images + "/image_1.jpg", images + "/image_2.jpg"), AppState.slidePaths);
        assertEquals(2, AppState.imageCount);
        Bitmap second = BitmapFactory.decodeFile(images + "/image_2.jpg");
        // A strong blue centre shows that image_2 is b.
        assertTrue(Color.blue(second.getPixel(second.getWidth() / 2, second.getHeight() / 2)) > 200);
    }

    @Test
    public void doneOnAnEmptyGridShowsTheToast() {
        // No arguments make an empty pick list.
        pick();
        activity.findViewById(R.id.tv_done).performClick();
        assertEquals(activity.getString(R.string.toast_select_atleast_one_item), ShadowToast.getTextOfLatestToast());
        // Nothing is started while the grid is empty.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the draft as a tap in the home screen's draft list does, then saves it from the back dialog. */
    private void saveOpenedDraftOnBack(File old, String... photos) throws Exception {
        // The draft's photos go into DraftGridAdapter's static list, the way a tap in the home
        // screen's draft list leaves them.
        DraftGridAdapter.draftImages.clear();
        DraftGridAdapter.draftImages.addAll(Arrays.asList(photos));
        AppState.selectedDraftPath = old.getPath();
        // With draftSelected set, the grid is built from the draft instead of the picks.
        DraftGridAdapter.draftSelected = true;
        start(new Intent(RuntimeEnvironment.getApplication(), DynamicGridViewActivity.class));
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button, which saves, the home screen must be started.
        assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void backSavesTheOpenedDraftAsANewDraftAndRemovesTheOldOne() throws Exception {
        StandInServer.ensureStarted();
        File old = new File(Environment.getExternalStorageDirectory(), "Video Maker/Drafts/Draft old.VM");
        old.mkdirs();
        String a = photo("a.jpg", 30, 30, Color.RED), b = photo("b.png", 30, 30, Color.GREEN);
        // The photos are moved into the old draft as image_1 and image_2; image_2 holds PNG bytes
        // despite its name.
        assertTrue(new File(a).renameTo(new File(old, "image_1.jpg")) && new File(b).renameTo(new File(old, "image_2.jpg")));
        byte[] first = bytes(new FileInputStream(new File(old, "image_1.jpg")));
        byte[] second = bytes(new FileInputStream(new File(old, "image_2.jpg")));
        // The draft is opened in the order old image_2, REMOTE, old image_1, so the new draft must
        // hold those three as image_1 to image_3.
        saveOpenedDraftOnBack(old, old + "/image_2.jpg", REMOTE, old + "/image_1.jpg");
        File draft = new File(Environment.getExternalStorageDirectory() + activity.draftPath);
        // The new draft gets a new folder: Draft, five two-digit groups and one four-digit group,
        // then .VM.
        assertTrue(draft.getName().matches("Draft \\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d{4}\\.VM"));
        assertEquals(3, draft.list().length);
        // Local photos are copied byte for byte; the remote one is written as a decoded image 90
        // pixels wide.
        assertArrayEquals(second, bytes(new FileInputStream(new File(draft, "image_1.jpg"))));
        assertEquals(90, BitmapFactory.decodeFile(draft + "/image_2.jpg").getWidth());
        assertArrayEquals(first, bytes(new FileInputStream(new File(draft, "image_3.jpg"))));
        // The old draft folder is deleted and the new one is added to MainActivity.draftPaths.
        assertFalse(old.exists());
        assertTrue(MainActivity.draftPaths.contains(draft.getPath()));
        assertEquals(activity.getString(R.string.toast_save_in_draft), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeepsTheOpenedDraftWhenAPhotoCannotBeCopied() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "Video Maker/Drafts/Draft old.VM");
        old.mkdirs();
        assertTrue(new File(photo("a.jpg", 30, 30, Color.RED)).renameTo(new File(old, "image_1.jpg")));
        // a photo added to the opened draft, since deleted from the device
        saveOpenedDraftOnBack(old, old + "/image_1.jpg", dcim + "/gone.jpg");
        // The new draft still gets the photo that could be copied, and the old folder is kept
        // because one copy failed.
        assertTrue(new File(Environment.getExternalStorageDirectory() + activity.draftPath, "image_1.jpg").isFile());
        assertTrue(new File(old, "image_1.jpg").isFile());
    }

    @Test
    public void upThenDiscardEmptiesTheGridAndGoesHome() throws Exception {
        pick(photo("a.jpg", 30, 30, Color.RED));
        // The Up button, android.R.id.home, asks whether to save; the negative button discards.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
        // Discarding empties the path list and finishes the grid as it opens the home screen.
        assertTrue(AppState.paths.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imagesSharedFromAnotherAppJoinTheGrid() throws Exception {
        String x = photo("x.jpg", 30, 30, Color.RED), y = photo("y.png", 30, 30, Color.GREEN);
        File notes = new File(dcim, "notes.txt");
        // An empty text file shared along with the images must be left out.
        new FileOutputStream(notes).close();
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send.setClass(RuntimeEnvironment.getApplication(), DynamicGridViewActivity.class);
        send.setType("image/*");
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(
                Uri.fromFile(new File(x)), Uri.fromFile(new File(y)), Uri.fromFile(notes))));
        // The streams are file URIs, from which the grid takes the paths x and y.
        start(send);
        assertEquals(Arrays.asList(x, y), AppState.paths);
        assertEquals(2, activity.dynamicGridView.getAdapter().getCount());
    }

    /** A provider such as a FileProvider gives no file path: the grid opens without the image. */
    @Test
    public void imagesSharedWithoutAFilePathAreLeftOut() throws Exception {
        PhotoPickerTest.freshFileProvider();
        Application app = RuntimeEnvironment.getApplication();
        // A FileProvider content URI for a real photo in DCIM.
        Uri shared = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", new File(photo("x.jpg", 30, 30, Color.RED)));
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, DynamicGridViewActivity.class).setType("image/*");
        start(send.putExtra(Intent.EXTRA_STREAM, shared));
        assertEquals(0, activity.dynamicGridView.getAdapter().getCount());
        // The same URI, first sent as a single ACTION_SEND stream, now goes as an
        // ACTION_SEND_MULTIPLE list; neither form adds an item.
        send.setAction(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(shared)));
        start(send);
        assertEquals(0, activity.dynamicGridView.getAdapter().getCount());
    }

    @Test
    public void gridInstallsFfmpegWhereFfmpegRunnerRunsIt() throws Exception {
        // The binary is expected as the ffmpeg file in the app's data folder.
        final File bin = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/ffmpeg");
        File dir = bin.getParentFile(), top = dir;
        // Finds the highest missing ancestor, so cleanup removes only folders this test made.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        // Android makes the app's data folder when it installs the app
        boolean made = !dir.exists() && dir.mkdirs();
        try {
            bin.delete();
            // The reference bytes come from the app's ffmpeg asset.
            final byte[] asset = bytes(RuntimeEnvironment.getApplication().getAssets().open("ffmpeg"));
            // Starting an empty grid is enough to trigger the install.
            pick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The length is awaited first, and the contents are compared after it matches.
                    return bin.length() == asset.length;
                }
            });
            assertArrayEquals(asset, bytes(new FileInputStream(bin)));
        } finally {
            bin.delete();
            // Deletes the folders it made, upward from dir, and stops after top. E.g. if only
            // /data existed, it removes the package folder and then /data/data.
            for (File f = dir; made; f = f.getParentFile()) {
                f.delete();
                made = !f.equals(top);
            }
        }
    }

    @Test
    public void resizeImageFitsAPortraitPhotoToTheScreenWidthUncropped() throws Exception {
        pick();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // A 300 by 400 portrait photo is scaled to the display width with its ratio kept, e.g. 480
        // wide gives 640 high.
        String fitted = activity.resizeImage(photo("p.jpg", 300, 400, Color.RED), display);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fitted, o);
        assertEquals(display.getWidth(), o.outWidth);
        assertEquals(display.getWidth() * 400 / 300, o.outHeight);
        // one taller than the screen keeps its shape too
        BitmapFactory.decodeFile(activity.resizeImage(photo("t.jpg", 100, 400, Color.RED), display), o);
        // A 100 by 400 photo keeps its 1 to 4 ratio rather than being cropped to the screen.
        assertEquals(o.outHeight / 4, o.outWidth);
    }

    @Test
    public void blurAveragesNeighboursAndKeepsTheSource() {
        // A 20 by 4 image, black for x below 10 and white from 10 on.
        Bitmap src = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 4; y++) {
                src.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap out = BlurFilter.blur(src, 1.0f, 3);
        assertEquals(20, out.getWidth());
        // Pixels far enough from the edge between colours stay pure, since their window holds one
        // colour; x 0 sees only black.
        assertEquals(Color.BLACK, out.getPixel(0, 2));
        assertEquals(Color.WHITE, out.getPixel(19, 2));
        // 255 * 4 / 7 is 145. A seven-pixel window at x 10, covering x 7 to 13, holds four white
        // pixels, so the third argument acts as a radius of 3.
        assertEquals(255 * 4 / 7, Color.red(out.getPixel(10, 2)));
        // The source is unchanged, so blur returns a new bitmap.
        assertEquals(Color.WHITE, src.getPixel(10, 2));
        // A scale of 0.5 halves the width to 10.
        assertEquals(10, BlurFilter.blur(src, 0.5f, 3).getWidth());
    }
}
