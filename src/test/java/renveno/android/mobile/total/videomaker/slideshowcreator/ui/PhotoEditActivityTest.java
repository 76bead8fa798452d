/*
 * Drives the photo editor under Robolectric on a 120x90 checkerboard PNG written to external
 * storage as the second of three grid paths. open() builds the activity with "StringPath" and
 * "position" extras and returns once the filter strip holds 20 items. Each test then clicks tools,
 * moves seek bars or drives dialogs, and reads back the bitmap in ivEdit. Background results are
 * awaited in one of two ways: by polling until shown() returns a different Bitmap object
 * (waitFor), or by queueing behind AsyncTask's serial executor (backgroundDone). The tests share
 * AppState's static lists and the picker and grid statics, so setUp rewrites the paths before
 * every test.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import photoedit.core.ui.StickerView;
import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.DraftGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import standin.server.StandInServer;

/** The photo editor as the arrange grid opens it: on the second of three grid photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditActivityTest {
    /**
     * The checkerboard as a file on disk; its path is the one every test opens at grid position 1.
     */
    private File photo;
    /**
     * The in-memory reference pixels, so tests can compare against the photo without decoding the
     * file again.
     */
    private Bitmap original;
    /**
     * Reassigned by every open() call, so all helpers read the editor opened most recently.
     */
    private PhotoEditActivity activity;

    @Before
    public void setUp() throws Exception {
        // a 120x90 checkerboard of a dark and a light colour, 10 px squares
        original = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // The colour follows the parity of the square indices. At (15, 5) the sum is 1 + 0 = 1,
        // which is odd, giving the light colour with red 140. At (0, 0) and (9, 5) the sum is 0,
        // giving the dark colour with red 100, so x = 9 and x = 10 straddle an edge.
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                original.setPixel(x, y, (x / 10 + y / 10) % 2 == 0 ? Color.rgb(100, 110, 120) : Color.rgb(140, 130, 125));
            }
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // The return value is ignored; if the folder cannot be made, the FileOutputStream below
        // fails instead.
        dir.mkdirs();
        photo = new File(dir, "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // PNG is lossless, so the decoded photo can equal the original pixels exactly, which the
        // assertions on (15, 5) rely on.
        original.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // set by the app's start (AppInitializer)
        AppState.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Only the middle path exists on disk; a.jpg and c.jpg are never written, and tests only
        // check that they stay at their indexes.
        AppState.paths = new ArrayList<String>(Arrays.asList(dir + "/a.jpg", photo.getPath(), dir + "/c.jpg"));
    }

    /**
     * position is the index into AppState.paths that Done later replaces; path may be a local file
     * or an https URL.
     */
    private void open(String path, int position) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("StringPath", path);
        intent.putExtra("position", position);
        activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A full strip of 20 thumbnails is taken as the sign that loading has finished and
                // that ivEdit shows the photo.
                return activity.thumbnailAdapter.getItemCount() == 20;
            }
        });
    }

    /**
     * Idles the main looper on every round so that results posted from worker threads are
     * delivered, and fails with "timed out" after 20 seconds.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives worker threads time to run between checks.
            Thread.sleep(10);
        }
    }

    /** Waits for the background work started so far; what it hands the main thread waits there. */
    private static void backgroundDone() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so this countdown runs
        // only after every task queued before it. Anything those tasks post to the main looper
        // still waits for an idle.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    private Bitmap shown() {
        // Reads the bitmap currently shown in ivEdit, which is what every assertion on results
        // inspects.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivEdit)).getDrawable()).getBitmap();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs any work the click posted, so the next line sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the tool's seek bar, moves it to progress and lets go; returns the shown result. */
    private Bitmap slide(int button, int bar, int progress) throws Exception {
        click(button);
        SeekBar seekBar = (SeekBar) activity.findViewById(bar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // setProgress alone is not a touch; the editor applies the level only when
        // onStopTrackingTouch is called on the next lines.
        seekBar.setProgress(progress);
        // Captured after setProgress so that the wait below looks for a different Bitmap object.
        // Reference identity is compared, not pixels.
        final Bitmap before = shown();
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown() != before;
            }
        });
        click(button); // hides the bar again
        return shown();
    }

    /**
     * Idles first so that a dialog shown from posted work is already the latest one.
     */
    private static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void back(Dialog d) {
        // Sends only the key-down event; the dialog is expected to react to that alone.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int red(Bitmap b, int x, int y) {
        return Color.red(b.getPixel(x, y));
    }

    /** Where the shown bitmap's matrix puts (1, 0). */
    private float[] mapped() {
        // A second quarter turn maps (1, 0) to (0, 1), and a horizontal flip maps it to (-1, 0).
        float[] p = {1, 0};
        shadowOf(shown()).getCreatedFromMatrix().mapPoints(p);
        return p;
    }

    /** Legacy graphics: the bitmaps drawn onto the shown one. */
    private String drawn() {
        // The description lists the source of each bitmap drawn onto the result, such as the photo
        // path followed by the sticker bitmap.
        return shadowOf(shown()).getDescription();
    }

    @Test
    public void opensLocalFileAndDownloadsHttpsUrl() throws Exception {
        // Opens the local checkerboard at index 1.
        open(photo.getPath(), 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEditView).getVisibility());
        assertEquals(120, shown().getWidth());
        // Pixel (15, 5) matches exactly because the PNG round trip keeps every pixel.
        assertEquals(original.getPixel(15, 5), shown().getPixel(15, 5));

        // The https photo is fetched only after StandInServer.ensureStarted() has run. The width
        // and pixel asserted next are those of the image served at that path.
        StandInServer.ensureStarted();
        open("https://photos.example/files/photoedit/remote.png", 0);
        assertEquals(50, shown().getWidth());
        assertEquals(Color.rgb(30 + 4 * 10, 200 - 4 * 20, 120), shown().getPixel(10, 20));

        // a camera-sized photo is decoded at about the screen's size
        File big = new File(photo.getParent(), "big.jpg");
        Bitmap camera = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        camera.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(big);
        camera.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        open(big.getPath(), 1);
        // The 2000x1500 photo is 4:3, so any decoded size must keep width * 3 == height * 4 (for
        // example 1000x750 or 500x375) with a width of at most 1000.
        assertTrue(shown().getWidth() <= 1000 && shown().getWidth() * 3 == shown().getHeight() * 4);
    }

    @Test
    public void aPhotoThatCannotBeDownloadedLeavesTheEditorEmpty() throws Exception {
        StandInServer.ensureStarted();
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Records exceptions from any thread, so a crash in the download task fails the test
        // instead of passing unnoticed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            Intent intent = new Intent().putExtra("StringPath", "https://photos.example/files/photoedit/missing.png");
            activity = Robolectric.buildActivity(PhotoEditActivity.class, intent.putExtra("position", 0)).setup().get();
            // Waits for the download task queued by the activity to finish.
            backgroundDone();
            Thread.sleep(500); // a task that fails reports it on its own thread
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally so later tests keep the previous handler even when setup throws.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEditView).getVisibility());
        // The layout is still shown, but ivEdit holds no bitmap.
        assertNull(shown());
    }

    @Test
    public void filterStripShowsTheTappedFilter() throws Exception {
        open(photo.getPath(), 1);
        click(R.id.btnfilter);
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.thumbnails);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_filter).getVisibility());
        // Without a measure and layout pass the RecyclerView has no child views. The 2000 px width
        // makes room for at least nine thumbnails, since child 8 is tapped below.
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 200);
        strip.getChildAt(1).performClick(); // GRAY
        Bitmap gray = shown();
        int c = gray.getPixel(15, 5);
        // A gray pixel has equal channels, and it must differ from the original light square.
        assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        assertNotEquals(original.getPixel(15, 5), c);
        strip.getChildAt(8).performClick(); // INVERT
        // The original red at (15, 5) is 140, so an inverted original gives 115. This shows each
        // filter starts from the photo, not from the gray result.
        assertEquals(255 - 140, red(shown(), 15, 5));
        strip.getChildAt(0).performClick(); // the original
        assertEquals(original.getPixel(15, 5), shown().getPixel(15, 5));
        // it stays the result: lifting a finger from the photo and Apply keep it
        View image = activity.findViewById(R.id.ivEdit);
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP, as when a finger is lifted from the photo, must not change the chosen
        // result.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(original.getPixel(15, 5), shown().getPixel(15, 5));
        click(R.id.btnApply);
        // After Apply, pressing the photo shows the new original, which is still the unfiltered
        // checkerboard.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(original.getPixel(15, 5), shown().getPixel(15, 5));
    }

    @Test
    public void rotateMirrorAndCrop() throws Exception {
        open(photo.getPath(), 1);
        click(R.id.btnRoate);
        Bitmap quarter = shown();
        // A quarter turn swaps 120x90 to 90x120.
        assertEquals(90, quarter.getWidth());
        click(R.id.btnRoate); // 90 degrees more
        assertEquals(120, shown().getWidth());
        // The second turn is built from the first turn's bitmap, so rotations stack on the shown
        // image.
        assertEquals(quarter, shadowOf(shown()).getCreatedFromBitmap());
        assertArrayEquals(new float[]{0, 1}, mapped(), 1e-6f);
        click(R.id.btnMirror);
        // Mirror adds only a horizontal flip on the current bitmap.
        assertArrayEquals(new float[]{-1, 0}, mapped(), 1e-6f);

        click(R.id.btnCrop);
        Dialog crop = dialog();
        assertTrue(crop.findViewById(R.id.cropimage) instanceof CropImageView);
        // Accepting the default crop window returns a bitmap smaller than the photo in both
        // directions.
        crop.findViewById(R.id.btncropOK).performClick();
        assertFalse(crop.isShowing());
        assertTrue(shown().getWidth() < 120 && shown().getHeight() < 90);

        Bitmap cropped = shown();
        click(R.id.btnCrop);
        // Backing out of the crop dialog clears croppedBitmap and keeps the same shown Bitmap
        // object.
        back(dialog());
        assertNull(activity.croppedBitmap);
        assertEquals(cropped, shown());
    }

    @Test
    public void textWatermarkBecomesStickerAndIsBurntIn() throws Exception {
        open(photo.getPath(), 1);
        click(R.id.btnText);
        // The frame dialog holds the stickers; its ADD button opens the text dialog on top of it.
        Dialog frame = dialog();
        frame.findViewById(R.id.btnADD).performClick();
        Dialog text = dialog();
        assertEquals(8, ((Spinner) text.findViewById(R.id.spinnerFont)).getCount());
        ((Spinner) text.findViewById(R.id.spinnerFont)).setSelection(3);
        text.findViewById(R.id.imgbtnSelect).performClick();
        Dialog picker = dialog();
        // Tapping imgbtnSelect opens a colour picker. Its positive button leaves the sample text
        // red.
        assertTrue(picker.isShowing());
        ((android.app.AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView sample = (TextView) text.findViewById(R.id.txtTextView);
        assertEquals(Color.RED, sample.getCurrentTextColor());
        EditText field = (EditText) text.findViewById(R.id.edtAddText);
        field.setText("Hix");
        field.requestFocus();
        field.setSelection(3);
        // With the cursor after "Hix", a delete key sent through the dialog removes the last
        // character.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)); // a keyboard's delete
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("Hi", field.getText().toString());
        text.findViewById(R.id.btnAddText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        text.findViewById(R.id.btnokDone).performClick();
        assertFalse(text.isShowing());

        FrameLayout frameText = (FrameLayout) frame.findViewById(R.id.frameText);
        // The newest child of frameText is the sticker made by btnAddText.
        View sticker = frameText.getChildAt(frameText.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView);
        // Idling lets the sticker finish layout, so its width and height are set before they are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        frame.findViewById(R.id.btntextOK).performClick();
        assertFalse(frame.isShowing());
        assertEquals(120, shown().getWidth());
        // The sticker is drawn over the photo at its own size, and the result keeps the photo's
        // 120 px width.
        assertTrue(drawn().contains(photo.getPath() + "\nBitmap (" + sticker.getWidth() + " x " + sticker.getHeight() + ")"));

        click(R.id.btnText);
        // A second watermark is refused with a toast.
        assertEquals("Already Watermark Added !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emojiBecomesStickerAndIsBurntIn() throws Exception {
        open(photo.getPath(), 1);
        click(R.id.btnSmiley);
        Dialog frame = dialog();
        frame.findViewById(R.id.btnADD).performClick();
        Dialog smileys = dialog();
        GridView grid = (GridView) smileys.findViewById(R.id.gridSmiley);
        assertTrue(grid.getAdapter().getCount() > 1);
        // Grid item 1 becomes the sticker drawn from drawable emoji_2, as the assertion further
        // down shows.
        grid.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(smileys.isShowing());
        FrameLayout frameText = (FrameLayout) frame.findViewById(R.id.frameText);
        View sticker = frameText.getChildAt(frameText.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Dragging to x = 500 on a 120 px photo clamps the sticker's left edge to 120 minus its
        // width, while y = 4 stays as dragged.
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, 4, 0));
        shadowOf(Looper.getMainLooper()).idle(); // stays inside the photo
        assertEquals(120 - sticker.getWidth(), sticker.getX(), 0.01f);
        assertEquals(4, sticker.getY(), 0.01f);
        frame.findViewById(R.id.btntextOK).performClick();
        assertTrue(drawn().contains(photo.getPath() + "\nBitmap for resource:" + activity.getPackageName() + ":drawable/emoji_2"));

        click(R.id.btnSmiley);
        assertEquals("Already Emoji Added !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seekBarsApplyTheirLevelWithProgressAndToast() throws Exception {
        open(photo.getPath(), 1);
        // Progress 95 raises the dark square's red from 100 to 165.
        Bitmap bright = slide(R.id.btnBright, R.id.seekBarBright, 95);
        assertEquals(activity.getString(R.string.lbl_set_brightness), ShadowToast.getTextOfLatestToast());
        // The latest dialog is the progress dialog, which must be dismissed once the result
        // arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        assertEquals(100 + 65, red(bright, 0, 0));
        Bitmap contrast = slide(R.id.btnContrast, R.id.seekBar1, 230);
        assertEquals(activity.getString(R.string.lbl_done_contrast), ShadowToast.getTextOfLatestToast());
        // Contrast pushes the dark square (0, 0) below 100 and the light square (10, 0) above 140.
        assertTrue(red(contrast, 0, 0) < 100 && red(contrast, 10, 0) > 140);
        Bitmap sharp = slide(R.id.btnSharp, R.id.SharpnessSeek, 50);
        assertEquals(activity.getString(R.string.lbl_done), ShadowToast.getTextOfLatestToast());
        // Sharpening exaggerates the edge between x = 9 (dark) and x = 10 (light).
        assertTrue(red(sharp, 9, 5) < 100 && red(sharp, 10, 5) > 140);
        Bitmap blur = slide(R.id.btnBlur, R.id.seekBarBlur, 120);
        assertEquals(activity.getString(R.string.lbl_done_blur), ShadowToast.getTextOfLatestToast());
        // Blur pulls the two sides of the same edge toward each other.
        assertTrue(red(blur, 9, 5) > 100 && red(blur, 10, 5) < 140);
    }

    /** Each effect follows its bar: further along, further from the photo. */
    @Test
    public void higherLevelsChangePixelsMore() throws Exception {
        open(photo.getPath(), 1);
        // At the dark square, a higher brightness gives a higher red, and a higher contrast gives
        // a lower red (25 against 180).
        assertTrue(red(slide(R.id.btnBright, R.id.seekBarBright, 15), 0, 0) < red(slide(R.id.btnBright, R.id.seekBarBright, 35), 0, 0));
        assertTrue(red(slide(R.id.btnContrast, R.id.seekBar1, 25), 0, 0) > red(slide(R.id.btnContrast, R.id.seekBar1, 180), 0, 0));
        int[] edge = new int[3];
        int i = 0;
        for (int progress : new int[]{75, 85, 95}) {
            // The edge strength is the red at x = 10 minus the red at x = 9 after each sharpen
            // level.
            edge[i++] = red(slide(R.id.btnSharp, R.id.SharpnessSeek, progress), 10, 5) - red(shown(), 9, 5);
        }
        assertTrue(edge[0] < edge[1]);
        // Sharpening rises from progress 75 to 85 but is equal at 85 and 95, so it stops rising
        // within that range.
        assertEquals(edge[1], edge[2]);
        Bitmap weak = slide(R.id.btnBlur, R.id.seekBarBlur, 5);
        // Pixel (7, 5) is dark but 3 px from the edge; a stronger blur pulls in more of the light
        // side and raises its red.
        assertTrue(red(weak, 7, 5) < red(slide(R.id.btnBlur, R.id.seekBarBlur, 250), 7, 5));
    }

    /**
     * A bar moved again keeps the shown result drawable until the new one replaces it; back at its
     * neutral point it shows the photo as it is.
     */
    @Test
    public void barsMovedAgainThenBackToNeutral() throws Exception {
        open(photo.getPath(), 1);
        // The third value of each row is that bar's neutral progress, at which the photo must come
        // back unchanged.
        int[][] bars = {{R.id.btnBlur, R.id.seekBarBlur, 0}, {R.id.btnBright, R.id.seekBarBright, 50},
                {R.id.btnContrast, R.id.seekBar1, 0}, {R.id.btnSharp, R.id.SharpnessSeek, 0}};
        for (int[] bar : bars) {
            Bitmap first = slide(bar[0], bar[1], 90);
            click(bar[0]);
            SeekBar seekBar = (SeekBar) activity.findViewById(bar[1]);
            seekBar.setProgress(30);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            // backgroundDone waits for the task but does not idle the main looper, so the new
            // result has not been delivered yet.
            backgroundDone();
            assertEquals(first, shown());
            // Until the replacement arrives, the old result stays shown and must not be recycled.
            assertFalse(first.isRecycled());
            // The click idles the looper, which delivers the result for progress 30.
            click(bar[0]);
            assertNotEquals(first, shown());
            // A bar at its neutral point shows the photo's own pixel again.
            assertEquals(original.getPixel(15, 5), slide(bar[0], bar[1], bar[2]).getPixel(15, 5));
        }
    }

    @Test
    public void holdShowsOriginalAndApplyMakesResultTheOriginal() throws Exception {
        open(photo.getPath(), 1);
        // Apply before any tool has nothing to apply, so the photo stays the original.
        click(R.id.btnApply); // before any tool: the photo stays the original
        click(R.id.btnMirror);
        Bitmap mirrored = shown();
        View image = activity.findViewById(R.id.ivEdit);
        long t = SystemClock.uptimeMillis();
        // While the photo is held down, the original shows. Original (0, 0) is a dark square,
        // while mirrored (0, 0) takes x = 119, whose square sum 11 is odd, so it is light.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(original.getPixel(0, 0), shown().getPixel(0, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // Lifting the finger brings back the same mirrored Bitmap object.
        assertEquals(mirrored, shown());

        click(R.id.btnApply);
        assertEquals(activity.getString(R.string.toast_effect_applied), ShadowToast.getTextOfLatestToast());
        // Apply makes the mirrored result the new originalBitmap.
        assertEquals(mirrored, activity.originalBitmap);
        click(R.id.btnMirror); // mirrors the mirrored photo back
        assertEquals(mirrored, shadowOf(shown()).getCreatedFromBitmap());
    }

    @Test
    public void doneSavesAndReplacesThePhotoInTheGrid() throws Exception {
        // the grid as opened on the picker's picks (other tests may leave drafts, shares, deletions)
        DraftGridAdapter.draftSelected = false;
        DynamicGridViewActivity.imagesPrepared = false;
        PhotoPickerActivity.selectedPaths = AppState.paths;
        AppState.sharedPaths.clear();
        AppState.deletedPaths.clear();
        open(photo.getPath(), 1);
        // A fixed seed makes the random editor file name repeatable.
        activity.random = new Random(3);
        click(R.id.btnMirror);
        click(R.id.btnDone);
        String edited = AppState.paths.get(1);
        // The edited photo is saved under "Video Maker/editor" and replaces only index 1 of the
        // grid paths.
        assertTrue(edited, edited.matches(".*/Video Maker/editor/IMG_\\d+\\.jpg"));
        assertTrue(new File(edited).isFile());
        assertEquals(3, AppState.paths.size());
        assertTrue(AppState.paths.get(0).endsWith("/a.jpg") && AppState.paths.get(2).endsWith("/c.jpg"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicGridViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The grid rebuilt from the started intent shows the edited file in the same slot.
        DynamicGridViewActivity grid = Robolectric.buildActivity(DynamicGridViewActivity.class, next).setup().get();
        assertEquals(3, grid.gridItems.size());
        assertEquals(edited, grid.gridItems.get(1).getPath());

        // editing the edited photo again replaces it and removes the earlier editor file, even when
        // the random name drawn is the same
        open(edited, 1);
        // The same seed draws the same name again; the editor must still store to a new path and
        // delete the earlier editor file.
        activity.random = new Random(3);
        click(R.id.btnDone);
        assertNotEquals(edited, AppState.paths.get(1));
        assertFalse(new File(edited).exists());
        assertTrue(new File(AppState.paths.get(1)).isFile());
    }

    @Test
    public void backLeavesTheGridUnchanged() throws Exception {
        open(photo.getPath(), 1);
        click(R.id.btnMirror);
        // imgicon acts as back: the editor finishes without saving, starts nothing and leaves the
        // paths as they were.
        activity.findViewById(R.id.imgicon).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(photo.getPath(), AppState.paths.get(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
