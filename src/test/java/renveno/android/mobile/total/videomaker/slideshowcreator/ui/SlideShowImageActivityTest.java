/*
 * Drives the slideshow screen under Robolectric against a prepared external storage. setUp starts
 * the app through SlideshowHost and writes three solid-colour JPEGs as the slides. Each test opens
 * the screen with open(), which waits until background work has written the default back cover and
 * filled AppState.backUrls. Tests then click views, answer dialogs and pickers, and check
 * AppState's static fields, the files under Video Maker and the views' text. Because AppState is
 * static and shared across tests, every test relies on setUp resetting the slide lists. The export
 * tests read the frames written to temp2 through assertFrames.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renveno.android.mobile.total.videomaker.slideshowcreator.ui.SlideshowHost.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;

/** The slideshow screen as the grid opens it on three rendered photos: red, green, blue. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowImageActivityTest {
    /**
     * Each channel is 40 or 200, so even after JPEG compression it stays in bucket 0 or 2 of
     * assertFrames' thirds: 40 / 86 = 0 and 200 / 86 = 2.
     */
    static final int RED = Color.rgb(200, 40, 40), GREEN = Color.rgb(40, 200, 40), BLUE = Color.rgb(40, 40, 200);
    File root;

    @Before
    public void setUp() throws Exception {
        // startApp must come first: it points external storage at this test's root and waits for
        // the app's first-run files before any slide is written.
        root = startApp();
        renderedPhotos(RED, GREEN, BLUE);
    }

    /**
     * Creates, starts and resumes the screen, then blocks until its background work is done, so
     * later clicks find the cover list filled; waitFor fails the test after 60 seconds.
     */
    SlideShowImageActivity open() throws Exception {
        SlideShowImageActivity activity = Robolectric.buildActivity(SlideShowImageActivity.class).setup().get();
        // its background work: the default covers
        waitFor(() -> new File(root, "Video Maker/Back/back_1.png").isFile() && AppState.backUrls.size() > 0);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** True when the view was last given the address of that photo. */
    static boolean shows(ImageView view, int photo) {
        // Reads ImageView's private mUri, which setImageURI keeps. Concatenating with "" turns a
        // null into "null", so a view never given a URI yields false instead of throwing.
        return ("" + ReflectionHelpers.getField(view, "mUri")).endsWith("/image_" + photo + ".jpg");
    }

    void setSeconds(SlideShowImageActivity activity, String value) {
        // Opens the seconds-per-slide dialog, types the value into the dialog's EditText and
        // presses OK. Idling the main looper afterwards lets posted label updates land before the
        // caller reads tvSlideCount.
        activity.findViewById(R.id.cbSlideCount).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void previewPlaysEverySlideOnceAtTheChosenPace() throws Exception {
        SlideShowImageActivity activity = open();
        assertEquals("3 " + activity.getString(R.string.lbl_slides), text(activity, R.id.tvNoofSlide));
        assertEquals("6 " + activity.getString(R.string.lbl_seconds), text(activity, R.id.tvSlideDuration));
        ImageView preview = activity.findViewById(R.id.ivPreview);
        assertTrue(shows(preview, 1));
        // The defaults are three slides at two seconds each, 6 seconds in all. At one second per
        // slide, play must move the preview 1 → 2 → 3, then stop with slideshowRunning false and
        // the first photo shown again.
        setSeconds(activity, "1");
        activity.findViewById(R.id.slideshowivPreview3).performClick();
        waitFor(() -> shows(preview, 2));
        waitFor(() -> shows(preview, 3));
        waitFor(() -> !activity.slideshowRunning && shows(preview, 1));
    }

    @Test
    public void secondsDialogRefusesEmptyAndZeroAndSetsTheDuration() throws Exception {
        SlideShowImageActivity activity = open();
        // An empty entry and zeros of any length are rejected, and the default of 2 seconds per
        // slide stays.
        for (String refused : new String[] {"", "0", "00"}) {
            setSeconds(activity, refused);
            assertEquals("2", text(activity, R.id.tvSlideCount));
        }
        setSeconds(activity, "5");
        assertEquals("5", text(activity, R.id.tvSlideCount));
        // The total is slides times seconds: 3 × 5 = 15.
        assertEquals("15 Seconds", text(activity, R.id.tvSlideDuration));
    }

    @Test
    public void colourSwatchIsSavedAsOverlayAndClearRemovesIt() throws Exception {
        SlideShowImageActivity activity = open();
        // After ivThumb2 is clicked, tapping the swatch inside mFilterColr6 must write
        // temp/color.png and record that path as AppState.colorPath.
        activity.findViewById(R.id.ivThumb2).performClick();
        ((View) activity.findViewById(R.id.mFilterColr6).findViewById(R.id.ivThumbColor)).performClick();
        File colour = new File(root, "Video Maker/temp/color.png");
        assertEquals(colour.getPath(), AppState.colorPath);
        assertTrue(colour.isFile());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBtnClear2).getVisibility());
        // Clear must delete the overlay file itself, not only forget its path.
        activity.findViewById(R.id.ivBtnClear2).performClick();
        assertFalse(colour.exists());
    }

    @Test
    public void musicIsPickedFromTheMediaStorePlayedAndRemoved() throws Exception {
        // An empty file is enough, because Robolectric's media player reads only the MediaInfo
        // registered for its data source: here a 30000 ms duration with no preparation delay.
        File song = new File(root, "Video Maker/Music/My Song.mp3");
        new FileOutputStream(song).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song.getPath())),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Registers MediaStoreStandIn under the authority "media", so it answers the content URI
        // that pick() hands back.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        SlideShowImageActivity activity = open();
        activity.findViewById(R.id.ivBtnAddMusic).performClick();
        pick(activity, song.getPath());
        assertEquals(song.getPath(), AppState.audioFile);
        // The title is the file name without its .mp3 extension, and the seek bar's maximum is the
        // registered duration.
        assertEquals("My Song", text(activity, R.id.txtAudioTitle));
        android.widget.SeekBar seekBar = activity.findViewById(R.id.seekBarAudio);
        assertEquals(30000, seekBar.getMax());
        activity.findViewById(R.id.btnplay).performClick();
        // Play must start progress updates that move the seek bar off zero as the looper's clock
        // advances.
        waitFor(() -> seekBar.getProgress() > 0);
        activity.findViewById(R.id.btndeleteaudio).performClick();
        assertNull(AppState.audioFile);
        assertEquals(View.GONE, activity.findViewById(R.id.llMusicView).getVisibility());
    }

    @Test
    public void aSongWhoseFileIsGoneOrUnplayableIsNotChosen() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        SlideShowImageActivity activity = open();
        activity.findViewById(R.id.ivBtnAddMusic).performClick();
        // No file exists at this path, so the screen must refuse it with toast_audio_not_exist and
        // leave audioFile null.
        pick(activity, root + "/Video Maker/Music/gone.mp3");
        assertEquals(activity.getString(R.string.toast_audio_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(AppState.audioFile);
        // a file there that the player cannot open
        File song = new File(root, "Video Maker/Music/Not A Song.mp3");
        new FileOutputStream(song).close();
        activity.findViewById(R.id.ivBtnAddMusic).performClick();
        pick(activity, song.getPath());
        // Unlike the previous test's song, this empty file has no MediaInfo registered, so loading
        // it fails. The screen must show error_audio_load_failed and keep the music row hidden.
        assertEquals(activity.getString(R.string.error_audio_load_failed), ShadowToast.getTextOfLatestToast());
        assertNull(AppState.audioFile);
        assertEquals(View.GONE, activity.findViewById(R.id.llMusicView).getVisibility());
        // as back from the theme picker: the screen opens again, with no song
        assertEquals(View.VISIBLE, open().findViewById(R.id.ivBtnAddMusic).getVisibility());
    }

    /** The media store answers the pick with one row whose DATA column is the path. */
    static void pick(Activity activity, String path) {
        // Takes the intent the screen started for a result. The URI's id is just the path's hash,
        // because the provider ignores the URI and always answers with the static path.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/audio/media/" + path.hashCode());
        // This must be set before receiveResult, since the result makes the screen query the
        // provider.
        MediaStoreStandIn.path = path;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Android's media store, as far as the pick reads it: the DATA column of the picked row. */
    public static class MediaStoreStandIn extends android.content.ContentProvider {
        /**
         * Static, so it is shared with whatever instance Robolectric creates; only the last pick's
         * path is returned.
         */
        static String path;
        @Override public android.database.Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
            // The row holds one value, so the screen's projection must name exactly one column or
            // addRow throws. The path fills whatever column that is.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        /**
         * The pick uses none of the remaining operations, and they return empty answers.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void coversChosenInThePickersBecomeTheFirstAndLastFrames() throws Exception {
        SlideShowImageActivity activity = open();
        // ivThumb3 opens FrontSelectActivity. The chosen cover is saved into Video Maker/Front and
        // added as an extra first slide, so the count goes from 3 to 4.
        activity.findViewById(R.id.ivThumb3).performClick();
        FrontSelectActivity front = follow(FrontSelectActivity.class);
        tap(front, R.id.front_gridViewTHEMES, "http://media.example/covers/front/Wedding.png");
        activity = follow(SlideShowImageActivity.class);
        assertEquals(root + "/Video Maker/Front/Wedding.png", AppState.frontCoverPath);
        assertEquals("4 " + activity.getString(R.string.lbl_slides), text(activity, R.id.tvNoofSlide));

        // ivThumb4 does the same for the back cover through BackSelectActivity. This adds a last
        // slide, 5 in all, and shows ivBtnClear4 to remove it.
        activity.findViewById(R.id.ivThumb4).performClick();
        BackSelectActivity back = follow(BackSelectActivity.class);
        tap(back, R.id.back_gridViewTHEMES, "http://media.example/covers/back/TheEnd.png");
        activity = follow(SlideShowImageActivity.class);
        assertEquals("5 " + activity.getString(R.string.lbl_slides), text(activity, R.id.tvNoofSlide));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBtnClear4).getVisibility());

        // Export writes the frames to temp2 before starting VideoProcessActivity. image_0 repeats
        // the first slide, so the front cover appears twice, followed by the three photos and then
        // the back cover.
        activity.findViewById(R.id.btn_save_share).performClick();
        started(VideoProcessActivity.class);
        assertFrames(Color.WHITE, Color.WHITE, RED, GREEN, BLUE, Color.rgb(0, 0, 128));
    }

    /** The exported frames temp2/image_0, 1, … have these colours at their centres (each channel in thirds). */
    void assertFrames(int... colours) {
        // For each expected colour, decodes temp2/image_i.jpg and compares its centre pixel
        // channel by channel.
        for (int i = 0; i < colours.length; i++) {
            Bitmap frame = BitmapFactory.decodeFile(root + "/Video Maker/temp2/image_" + i + ".jpg");
            int pixel = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
            // Shifts 0, 8 and 16 select blue, green and red; alpha at 24 is never compared.
            // Dividing by 86 sorts 0–85, 86–171 and 172–255 into buckets 0, 1 and 2, which
            // tolerates JPEG drift: 200 and 195 both give 2.
            for (int shift = 0; shift < 24; shift += 8) {
                assertEquals("image_" + i, (colours[i] >> shift & 255) / 86, (pixel >> shift & 255) / 86);
            }
        }
    }

    /** Waits for the server's covers in the picker's grid and taps the one with this address. */
    static void tap(Activity picker, int gridId, String url) throws Exception {
        GridView grid = picker.findViewById(gridId);
        // At least two items must be listed before the search starts. Each item is compared with
        // the address using equals, so only an exact match is found.
        waitFor(() -> grid.getAdapter().getCount() > 1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (url.equals(grid.getAdapter().getItem(i))) {
                // Builds the cell's view anew and clicks it. The tap therefore reaches a click
                // listener set on the cell in getView, not the grid's item-click listener.
                grid.getAdapter().getView(i, null, grid).performClick();
                return;
            }
        }
        throw new AssertionError(url + " not listed");
    }

    @Test
    public void exportWithoutCoversKeepsThePhotosInOrderAndPicksTheOverlay() throws Exception {
        File theme = new File(root, "Video Maker/Themes/Love.png");
        // A half-transparent theme image. Together with the colour swatch, whether
        // AppState.themePath points at it decides which overlay file export writes.
        save(solid(Color.argb(90, 250, 0, 200), 90, 160), theme, Bitmap.CompressFormat.PNG);
        // colour, theme, the overlay file the export chooses
        String[][] cases = {{null, null, null}, {"colour", null, "color.png"}, {null, "theme", "theme.png"}, {"colour", "theme", "themecolor.png"}};
        for (String[] c : cases) {
            // Each round rewrites the three photos and resets the slide lists in AppState before
            // opening a fresh screen, so no round sees another round's slides.
            renderedPhotos(RED, GREEN, BLUE);
            AppState.themePath = c[1] == null ? null : theme.getPath();
            SlideShowImageActivity activity = open();
            if (c[0] != null) {
                ((View) activity.findViewById(R.id.mFilterColr).findViewById(R.id.ivThumbColor)).performClick();
            }
            activity.findViewById(R.id.btn_save_share).performClick();
            started(VideoProcessActivity.class);
            assertEquals(c[2] == null ? null : root + "/Video Maker/temp/" + c[2], AppState.colorPath);
            // Without covers, image_0 repeats the first photo, so red appears twice.
            assertFrames(RED, RED, GREEN, BLUE);
            // color.png is removed so that the next round cannot pick up this round's swatch.
            new File(root, "Video Maker/temp/color.png").delete();
        }
    }

    @Test
    public void exportMakesTheFramesBehindItsProgressDialog() throws Exception {
        SlideShowImageActivity activity = open();
        activity.findViewById(R.id.btn_save_share).performClick();
        // The dialog shown by export. started() later idles the looper, which delivers the end of
        // the background work and dismisses the dialog.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // the main thread's queue is not run meanwhile
        long end = System.currentTimeMillis() + 30000;
        // Only real time passes here, never the main looper, so the frames can come only from a
        // background thread. If the work ran on the main thread, the deadline would fail the test.
        while (!new File(root, "Video Maker/temp2/image_0.jpg").isFile()) {
            assertTrue("no frames while the main thread waits", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertTrue(progress.isShowing());
        started(VideoProcessActivity.class);
        // Once VideoProcessActivity has been started, the dialog must already be dismissed.
        assertFalse(progress.isShowing());
    }

    @Test
    public void closeClearsSlidesCoversAndRenderedImages() throws Exception {
        // A saved white cover is registered as the front cover, as the first slide and as a
        // selected image, the way a chosen cover would be.
        File cover = new File(root, "Video Maker/Front/Wedding.png");
        save(solid(Color.WHITE, 90, 160), cover, Bitmap.CompressFormat.PNG);
        AppState.frontCoverPath = cover.getPath();
        AppState.slidePaths.add(0, cover.getPath());
        AppState.selectedImages.add(0, cover.getPath());
        SlideShowImageActivity activity = open();
        // imgicon closes the screen. It clears the slides and the cover path, drops the cover from
        // selectedImages, deletes the Images folder with the photos, and finishes the activity.
        activity.findViewById(R.id.imgicon).performClick();
        assertTrue(AppState.slidePaths.isEmpty());
        assertNull(AppState.frontCoverPath);
        assertFalse(AppState.selectedImages.contains(cover.getPath()));
        assertFalse(new File(root, "Video Maker/Images").exists());
        assertTrue(activity.isFinishing());
    }
}
