/*
 * Tests VideoProcessActivity's render using the ffmpeg that startApp waits for, and inspects each
 * result with the host's ffprobe and ffmpeg through run. The slides come either from a real export
 * on the slideshow screen or from white JPEGs written straight into temp2, with AppState's count,
 * frame rate, overlay and music set by hand. render waits for the success path: the player
 * started, the activity finishing and AppState.videoCreated back to false. The failure test checks
 * the toast and the empty launch queue instead.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static renveno.android.mobile.total.videomaker.slideshowcreator.ui.SlideshowHost.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;

/** Rendering the exported slides with the ffmpeg the app installed (the stand-in hands it to Debian's ffmpeg). */
@RunWith(RobolectricTestRunner.class)
public class VideoProcessActivityTest {
    File root;

    @Before
    public void setUp() throws Exception {
        root = startApp();
    }

    /** Runs the host's ffmpeg or ffprobe and returns what it prints. */
    static String run(String... command) throws Exception {
        // read to the end: until the program has ended
        java.util.Scanner out = new java.util.Scanner(new ProcessBuilder(command).redirectErrorStream(true).start().getInputStream());
        // The \A delimiter makes the whole output a single token. Empty output gives "" rather
        // than an exception, and trim drops the final newline.
        return out.useDelimiter("\\A").hasNext() ? out.next().trim() : "";
    }

    File render(VideoProcessActivity activity) throws Exception {
        // The player's launch marks success, and the activity must be finishing once it has
        // started the player.
        started(VideoPlayerActivity.class);
        assertTrue(activity.isFinishing());
        // its progress thread ends once it has seen the finished render
        waitFor(() -> !AppState.videoCreated);
        // The video must sit in Videos at the storage root, with a name that starts with
        // VideoMaker_ and ends with .mp4.
        File video = new File(AppState.videoPath);
        assertEquals(new File(root, "Videos"), video.getParentFile());
        assertTrue(video.getName().matches("VideoMaker_.*\\.mp4"));
        return video;
    }

    @Test
    public void exportedSlidesBecomeAVideoOfSlidesTimesSecondsAndThePlayerOpens() throws Exception {
        renderedPhotos(Color.RED, Color.GREEN, Color.BLUE);
        SlideShowImageActivity slideshow = Robolectric.buildActivity(SlideShowImageActivity.class).setup().get();
        waitFor(() -> new File(root, "Video Maker/Back/back_1.png").isFile());
        slideshow.findViewById(R.id.btn_save_share).performClick();
        File video = render(follow(VideoProcessActivity.class));
        // three slides and image_0 (the first slide again), 2 seconds each, at 2 frames a second
        assertEquals("16", run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", video.getPath()));
        // A successful render removes both the exported frames and the photos.
        assertFalse(new File(root, "Video Maker/temp2").exists());
        assertFalse(new File(root, "Video Maker/Images").exists());
        // the home screen's Gallery tab lists it (Android's media retriever reads its length)
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video.getPath());
        // Four images at 2 seconds each make 8 seconds, within 0.05 s.
        assertEquals(8.0, Double.parseDouble(seconds), 0.05);
        // Robolectric's retriever knows nothing about the file, so the 8000 ms duration is
        // registered for MainActivity's gallery scan.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.videoPaths.contains(video.getPath()));
    }

    @Test
    public void ffmpegCallFollowsOverlayAndMusic() throws Exception {
        File overlay = new File(root, "Video Maker/temp/color.png");
        save(solid(Color.argb(128, 0, 0, 255), 320, 480), overlay, Bitmap.CompressFormat.PNG);
        File song = new File(root, "Video Maker/Music/tone.mp3");
        // Generates a real 20-second, 440 Hz tone, so the music is audio that ffmpeg can read.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=440:d=20", song.getPath());
        for (boolean withOverlay : new boolean[] {false, true}) {
            for (boolean withMusic : new boolean[] {false, true}) {
                // image_0 to image_3 are rewritten every round, because a successful render
                // deletes temp2.
                for (int i = 0; i <= 3; i++) {
                    save(solid(Color.WHITE, 320, 480), new File(root, "Video Maker/temp2/image_" + i + ".jpg"), Bitmap.CompressFormat.JPEG);
                }
                // Three slides at one frame a second over 3 seconds, the values the render reads
                // from AppState.
                AppState.imageCount = 3;
                AppState.frameRate = "1/1";
                AppState.totalDuration = 3;
                AppState.colorPath = withOverlay ? overlay.getPath() : null;
                AppState.audioFile = withMusic ? song.getPath() : null;
                File video = render(Robolectric.buildActivity(VideoProcessActivity.class).setup().get());
                String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video.getPath());
                // ffprobe prints one codec type per line, so an audio stream appears only when
                // audioFile is set.
                assertEquals(withMusic ? "video\naudio" : "video", streams);
                // the centre of the first frame: white, or white under the half-transparent blue
                String pixel = run("sh", "-c", "ffmpeg -v error -i '" + video + "' -vf crop=2:2:iw/2:ih/2 -frames:v 1 -f rawvideo -pix_fmt rgb24 - | od -An -tu1 -N3");
                // od prints the first three bytes: red, green, blue. Red is about 255 for white
                // and about 127 under the overlay, since 255 × (1 − 128/255) ≈ 127, which is well
                // below the 180 threshold.
                int red = Integer.parseInt(pixel.trim().split("\\s+")[0]);
                assertEquals(withOverlay, red < 180);
                // Deleting the video keeps each round's checks on its own file.
                video.delete();
            }
        }
    }

    @Test
    public void aRenderThatFfmpegFailsOpensNoPlayer() throws Exception {
        // music that ffmpeg cannot read
        File song = new File(root, "Video Maker/Music/empty.mp3");
        new java.io.FileOutputStream(song).close();
        for (int i = 0; i <= 3; i++) {
            save(solid(Color.WHITE, 320, 480), new File(root, "Video Maker/temp2/image_" + i + ".jpg"), Bitmap.CompressFormat.JPEG);
        }
        // colorPath is cleared, so only the unreadable music can make ffmpeg fail.
        AppState.imageCount = 3;
        AppState.frameRate = "1/1";
        AppState.colorPath = null;
        AppState.audioFile = song.getPath();
        VideoProcessActivity activity = Robolectric.buildActivity(VideoProcessActivity.class).setup().get();
        // On failure the activity must finish, show toast_try_again and start nothing, so the
        // launch queue stays empty.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.toast_try_again), ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
