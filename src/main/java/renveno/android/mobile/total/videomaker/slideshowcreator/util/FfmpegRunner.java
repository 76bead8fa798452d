package renveno.android.mobile.total.videomaker.slideshowcreator.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Each method runs the ffmpeg binary kept in the app's data directory and returns only when that
 * process closes its output. The output frame rate is always fixed at 2 fps by "-r 2".
 */
public class FfmpegRunner {

    public static void createVideo(String frameRate, String inputPath, String outputPath){
        try {
            ProcessBuilder pb_createVideo;
            Process process;
            pb_createVideo = new ProcessBuilder("/data/data/renveno.android.mobile.total.videomaker.slideshowcreator/ffmpeg", "-framerate", frameRate, "-i", inputPath, "-pix_fmt", "yuv420p", "-r", "2", outputPath);

            // ffmpeg writes its progress to stderr. Merging stderr into stdout lets one reader
            // drain both, so the process cannot stall on a full pipe.
            pb_createVideo.redirectErrorStream(true);
            process = pb_createVideo.start();

            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            Log.v("", "***Starting FFMPEG***");

            // This loop is what makes the call block until ffmpeg exits. The exit status is not
            // read here.
            while ((line = in.readLine()) != null) {
                Log.w("", "***" + line + "***");
            }
            Log.w("Stop", "After While");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * "-shortest" ends the output when the shorter of the slides and the audio runs out. "-strict
     * -2" lets ffmpeg use encoders it marks experimental.
     */
    public static void createVideoWithAudio(String frameRate, String inputPath, String audioPath, float duration, String outputPath){
        try {
            ProcessBuilder pb_createVideo;
            Process process;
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
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void createVideoWithOverlay(String frameRate, String inputPath, String overlayPath, String outputPath){
        try {
            ProcessBuilder pb_createVideo;
            Process process;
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
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void createVideoWithOverlayAndAudio(String frameRate, String inputPath, String overlayPath, String audioPath, String outputPath){
        try {
            ProcessBuilder pb_createVideo;
            Process process;
            // ffmpeg numbers inputs in command order: 0 is the slides, 1 is the overlay and 2 is
            // the audio.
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
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }
}
