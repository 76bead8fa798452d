/*
 * Wraps four ffmpeg command lines that turn an input into a video, optionally adding an audio
 * track, an overlay input or both. Each method starts the process with stderr merged into stdout
 * and logs every output line until the stream closes. It then waits for the exit code: true means
 * exit code 0, and an IOException or InterruptedException yields false. Each call blocks the
 * calling thread for the whole encode.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Each method runs the ffmpeg binary kept in the app's data directory, returns once that process
 * has ended and tells whether it succeeded. The output frame rate is always fixed at 2 fps by "-r 2".
 */
public class FfmpegRunner {

    public static boolean createVideo(String frameRate, String inputPath, String outputPath){
        try {
            ProcessBuilder pb_createVideo;
            Process process;
            // -framerate comes before the first -i, so it sets the rate at which only inputPath is
            // read; frameRate is passed through verbatim as text.
            pb_createVideo = new ProcessBuilder("/data/data/renveno.android.mobile.total.videomaker.slideshowcreator/ffmpeg", "-framerate", frameRate, "-i", inputPath, "-pix_fmt", "yuv420p", "-r", "2", outputPath);

            // ffmpeg writes its log to stderr; merging it into one stream lets the single read
            // loop below drain everything, so the child cannot stall on a full unread pipe.
            pb_createVideo.redirectErrorStream(true);
            process = pb_createVideo.start();

            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            Log.v("", "***Starting FFMPEG***");

            // This loop drains the output until ffmpeg closes it; the exit status is read below.
            while ((line = in.readLine()) != null) {
                Log.w("", "***" + line + "***");
            }
            Log.w("Stop", "After While");
            in.close();
            // waitFor comes after the drain, so the exit status is read only once ffmpeg has
            // closed its output; any non-zero status returns false.
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
        return false;
    }

    public static boolean createVideoWithAudio(String frameRate, String inputPath, String audioPath, float duration, String outputPath){
        try {
            ProcessBuilder pb_createVideo;
            Process process;
            // Inputs are numbered in order: frames 0, audio 1. -shortest stops the output when the
            // shorter of them ends, and -strict -2 lets ffmpeg use its experimental encoders.
            pb_createVideo = new ProcessBuilder("/data/data/renveno.android.mobile.total.videomaker.slideshowcreator/ffmpeg", "-framerate", frameRate, "-i", inputPath, "-i", audioPath, "-pix_fmt", "yuv420p", "-r", "2", "-shortest", "-strict", "-2", outputPath);

            pb_createVideo.redirectErrorStream(true);
            process = pb_createVideo.start();

            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            Log.v("", "***Starting FFMPEG***");

            while ((line = in.readLine()) != null) {
                Log.w("", "***" + line + "***");
            }

            Log.w("Stop", "After While");
            in.close();
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
        return false;
    }

    public static boolean createVideoWithOverlay(String frameRate, String inputPath, String overlayPath, String outputPath){
        try {
            ProcessBuilder pb_createVideo;
            Process process;
            // The overlay filter draws input 1 (overlayPath) on top of input 0; with -shortest the
            // output is as long as the shorter of the two.
            pb_createVideo = new ProcessBuilder("/data/data/renveno.android.mobile.total.videomaker.slideshowcreator/ffmpeg", "-framerate", frameRate, "-i", inputPath, "-i", overlayPath, "-filter_complex", "'overlay'", "-pix_fmt", "yuv420p", "-r", "2", "-shortest", "-strict", "-2", outputPath);

            pb_createVideo.redirectErrorStream(true);
            process = pb_createVideo.start();

            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            Log.v("", "***Starting FFMPEG***");

            while ((line = in.readLine()) != null) {
                Log.w("", "***" + line + "***");
            }
            Log.w("Stop", "After While");
            in.close();
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
        return false;
    }

    public static boolean createVideoWithOverlayAndAudio(String frameRate, String inputPath, String overlayPath, String audioPath, String outputPath){
        try {
            ProcessBuilder pb_createVideo;
            Process process;
            // The three inputs are numbered in the order given: frames 0, overlay 1, audio 2;
            // -shortest ends the output with whichever of them ends first.
            pb_createVideo = new ProcessBuilder("/data/data/renveno.android.mobile.total.videomaker.slideshowcreator/ffmpeg", "-framerate", frameRate, "-i", inputPath, "-i", overlayPath, "-filter_complex", "'overlay'", "-i", audioPath, "-pix_fmt", "yuv420p", "-r", "2", "-shortest", "-strict", "-2", outputPath);

            pb_createVideo.redirectErrorStream(true);
            process = pb_createVideo.start();

            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            Log.v("", "***Starting FFMPEG***");

            while ((line = in.readLine()) != null) {
                Log.w("", "***" + line + "***");
            }
            Log.w("Stop", "After While");
            in.close();
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
        return false;
    }
}
