/*
 * Drives the encoding screen for a slideshow. onCreate picks a tick length from
 * AppState.imageCount, starts EncodeVideoTask to run FFmpeg off the UI thread, and starts a thread
 * that advances a wave progress view once per tick. The two sides meet only through
 * AppState.videoCreated and the videoMade field: the task sets them when FFmpeg returns, and the
 * next tick reacts by showing the result and cleaning up. outputPath is fixed at construction, so
 * the encoder writes the same file that the player later reads.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalrolor.view.WaveLoadingView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.VideoGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.FfmpegRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Encodes the slideshow in the background while a simulated progress wave fills. When
 * AppState.videoCreated turns true, it opens the player (or, when ffmpeg failed, asks to try again)
 * and removes the working folders.
 */
public class VideoProcessActivity extends Activity  {

	private InterstitialAd interstitialAd;

	AdRequest adRequest;
	AdView adView;
	/**
	 * Milliseconds between progress ticks, set in onCreate before the thread starts.
	 */
	int refreshInterval;
	public String dateStamp;

	String outputPath = null;
	int progress = 0;
	/**
	 * Result of the FFmpeg call. EncodeVideoTask writes it, and the UI thread reads it once
	 * AppState.videoCreated is true.
	 */
	boolean videoMade;
	WaveLoadingView progressView;

	public VideoProcessActivity() {
		new DynamicGridViewActivity();
		// The HH-mm-ss_dd-MM-yyyy pattern makes each output name distinct to the second, giving
		// Videos/VideoMaker_<time>_<date>.mp4 under AppState.rootPath.
		dateStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
		outputPath = AppState.rootPath + "/Videos/VideoMaker_" + dateStamp
				+ ".mp4";
		adRequest = new AdRequest.Builder().build();
	}

	public void showInterstitialIfLoaded() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
				}

	}

	public void loadInterstitial() {

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));

		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				showInterstitialIfLoaded();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the video is being created
	}

	public void startProgressThread() {
		new Thread(new Runnable() {


			// Loop flag local to this thread; it is set once the UI side has reached 100.
			boolean finished = false;

			@Override
			public void run() {

				while (!finished) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// The simulated bar climbs one point per tick and stops at 90 until
							// encoding reports completion.
							if (progress < 90) {
								progress = progress + 1;
							}
							// Setting progress to 100 inside this block makes it run only once,
							// because later ticks fail the progress < 100 test.
							if (AppState.videoCreated && progress < 100) {
								progress = 100;
								AppState.videoPath = outputPath;
								Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								if (videoMade) {
									startActivity(intent);
								} else {
									Toast.makeText(getApplicationContext(), R.string.toast_try_again, Toast.LENGTH_SHORT).show();
								}
								loadInterstitial();
								// The working folders are deleted whether or not the encode
								// succeeded.
								VideoGridAdapter.deleteRecursively(new File(AppState.rootPath + "/Video Maker/Images"));
								VideoGridAdapter.deleteRecursively(new File(AppState.rootPath + "/Video Maker/temp2"));
								VideoGridAdapter.deleteRecursively(new File(AppState.rootPath + "/Video Maker/MyFolder/.Images"));
								VideoGridAdapter.deleteRecursively(new File(AppState.rootPath + "/Video Maker/editor"));
								finish();
							}
							progressView.setProgressValue(progress);
						}
					});
					try {
						// This reads progress right after posting the UI update, which may not
						// have run yet, so the loop can make one extra pass before it stops. It
						// then resets videoCreated for the next encode.
						if (progress == 100) {
							finished = true;
							AppState.videoCreated = false;
						}
						// The 1100 ms fallback applies only while refreshInterval is still 0.
						if (refreshInterval != 0) {
							Thread.sleep(refreshInterval);
						} else
							Thread.sleep(1100);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}


				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_process);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		progressView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
		int imageCount = AppState.imageCount;
		// Example: 120 images gives 800 ms per tick, so the bar reaches its 90 cap after about 72
		// s. Above 200 images each tick is 1500 ms.
		if (imageCount <= 100) {
			refreshInterval = 600;
		} else if (imageCount <= 150) {
			refreshInterval = 800;
		} else if (imageCount <= 200) {
			refreshInterval = 1200;
		} else {
			refreshInterval = 1500;
		}

		new EncodeVideoTask().execute();


		startProgressThread();

	}
	@Override
	protected void onResume() {
		super.onResume();
		adView = (AdView) findViewById(R.id.video_process_adView);
		// The banner is made visible only once an ad has loaded.
		adView.setAdListener(new AdListener() { @Override public void onAdLoaded() {adView.setVisibility(View.VISIBLE);} });
		adView.loadAd(adRequest);
	}

	/**
	 * Chooses the FFmpeg call according to which of colorPath and audioFile are set. Frames are
	 * read from the numbered image_%d.jpg files in temp2.
	 */
	public class EncodeVideoTask extends AsyncTask<File, Integer, Integer> {


		@Override
		protected Integer doInBackground(File... params) {
			// Each branch clears videoCreated before calling FFmpeg, and only the audio-only
			// branch passes AppState.totalDuration.
			if (AppState.colorPath != null) {
				if (AppState.audioFile != null) {
					String framesPath = AppState.rootPath + "/Video Maker/temp2/image_%d.jpg";
					AppState.videoCreated = false;
					videoMade = FfmpegRunner.createVideoWithOverlayAndAudio(AppState.frameRate, framesPath, AppState.colorPath, AppState.audioFile, outputPath);

				} else {
					String framesPath = AppState.rootPath + "/Video Maker/temp2/image_%d.jpg";
					AppState.videoCreated = false;
					videoMade = FfmpegRunner.createVideoWithOverlay(AppState.frameRate, framesPath, AppState.colorPath, outputPath);


				}
			} else {
				if (AppState.audioFile != null) {
					String framesPath = AppState.rootPath + "/Video Maker/temp2/image_%d.jpg";
					AppState.videoCreated = false;
					videoMade = FfmpegRunner.createVideoWithAudio(AppState.frameRate, framesPath, AppState.audioFile, AppState.totalDuration, outputPath);

				} else {
					String framesPath = AppState.rootPath + "/Video Maker/temp2/image_%d.jpg";
					AppState.videoCreated = false;
					videoMade = FfmpegRunner.createVideo(AppState.frameRate, framesPath, outputPath);
				}
			}
			// Set once the FFmpeg call returns, whatever its outcome; success or failure is
			// carried separately by videoMade.
			AppState.videoCreated = true;

			return null;
		}
	}
}
