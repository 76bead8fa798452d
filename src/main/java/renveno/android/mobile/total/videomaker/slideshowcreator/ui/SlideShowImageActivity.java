/*
 * Drives the slideshow preview screen. It shows the chosen slide images and lets the user add a
 * theme, a color overlay, front and back covers and an audio track, set the seconds per slide, and
 * start the export. Choices are passed between screens through static AppState fields and through
 * files under the external storage "Video Maker" folders, and onCreate rebuilds the screen from
 * both. ThemeLoadTask copies bundled asset images and fills the theme and cover lists in the
 * background. ExportTask moves slide files into temp2, adds cover frames, writes the overlay PNG,
 * sets AppState.colorPath, and then opens VideoProcessActivity. Audio progress is polled through a
 * Handler, and a worker thread advances the slides.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolor.themeselect.ThemeSelectMainActivity;

import lib.common.dialog.MessageDialog;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.VideoGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.dialog.AnimatedProgressDialog;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.FileCopier;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.SlideImageProcessor;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;

public class SlideShowImageActivity extends Activity implements
		OnClickListener {

	ImageView previewImage,themeThumb,colorThumb,frontThumb, backThumb, colorSwatch1,
			colorSwatch2, colorSwatch3, colorSwatch4,colorSwatch5,colorSwatch6,colorSwatch7
			,colorSwatch8,colorSwatch9;
	ImageButton clearThemeButton, clearFrontButton, clearBackButton,
			playButton, playAudioButton,clearFilterButton,clearColorButton,
			slideSecondsButton, addMusicButton, deleteAudioButton,
			saveShareButton;
	Thread slideshowThread;
	TextView slideSecondsView, totalSecondsView, audioTitleView, noOfSlidesView,timeView;
	LinearLayout musicLayout,bottomOptionLayout,bottomView,slideDetailLayout;
	View filterView1,filterView2,filterView3,filterView4,filterView5,filterView6,filterView7,filterView8,filterView9;
	private SeekBar audioSeekBar;
	/**
	 * Filled by loadSlideImages with the entries of the Video Maker/Images folder.
	 */
	public File[] imageFiles;
	/**
	 * Refers to the list that AppState.slidePaths held when this activity was constructed, so
	 * removing a cover from it in onClick changes that shared list.
	 */
	ArrayList<String> slideImages = AppState.slidePaths;
	ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Starts as an unprepared player so that isPlaying and pause can be called before any track is
	 * chosen. loadAudioTrack releases it and replaces it, and onDestroy releases it.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private ProgressDialog progressDialog;
	/**
	 * Position in milliseconds taken from the player. Only the mm:ss label uses it.
	 */
	private double playbackPosition = 0;
	/**
	 * Runs the once-per-second audio progress updates. onDestroy removes every pending callback
	 * from it.
	 */
	private final Handler handler = new Handler();
	/**
	 * slideDurationSeconds only feeds the first total-seconds label. The parity of playToggleCount
	 * decides whether the audio button plays or pauses.
	 */
	int slideIndex = 0, slideDurationSeconds = 2, playToggleCount;
	public ArrayList<String> frontCovers = new ArrayList<String>(), backCovers = new ArrayList<String>();
	/**
	 * Volatile because the UI thread writes it and slideshowThread reads it in its loop condition.
	 */
	volatile boolean slideshowRunning = true;
	DynamicGridViewActivity gridActivity = new DynamicGridViewActivity();
	ImageView themePreview,colorPreview;
	/**
	 * Its parity decides whether a tap on colorPreview starts or stops the slideshow.
	 */
	int slideshowToggleCount = 0;
	ImageView clearAllIcon;
	public String timestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy")
			.format(new Date());
	MessageDialog dialog;
	/**
	 * The static lists and paths outlive this instance. storagePath is set only in onCreate, and
	 * the static save methods build their paths from it, so they need onCreate to have run first.
	 */
	public static ArrayList<String> themePaths = new ArrayList<String>();
	public static String audioPath;
	public static String storagePath;

	public SlideShowImageActivity() {
		String videoPath = AppState.rootPath + "/Videos/VideoMaker_" + timestamp
				+ "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags are set before setContentView so the layout is inflated into a fullscreen
		// window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_videoplay);
		// Resets the saved position so the slideshow starts from the first slide each time the
		// screen is created.
		AppState.savedSlideIndex = 0;
		// Root of external storage. Every "Video Maker" path in this class, and AppState.rootPath,
		// are built from it.
		storagePath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()).toString();
		AppState.rootPath =storagePath;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		previewImage =(ImageView) findViewById(R.id.ivPreview);
		themePreview = (ImageView) findViewById(R.id.ivPreview2);
		colorPreview = (ImageView) findViewById(R.id.slideshowivPreview3);
		clearAllIcon = (ImageView) findViewById(R.id.imgicon);
		noOfSlidesView = (TextView) findViewById(R.id.tvNoofSlide);
		totalSecondsView = (TextView) findViewById(R.id.tvSlideDuration);
		slideSecondsView = (TextView) findViewById(R.id.tvSlideCount);
		audioTitleView = (TextView) findViewById(R.id.txtAudioTitle);
		timeView = (TextView) findViewById(R.id.txttime);
		filterView1 = findViewById(R.id.mFilterColr);
		filterView2 = findViewById(R.id.mFilterColr2);
		filterView3 = findViewById(R.id.mFilterColr3);
		filterView4 = findViewById(R.id.mFilterColr4);
		filterView5 = findViewById(R.id.mFilterColr5);
		filterView6 = findViewById(R.id.mFilterColr6);
		filterView7 = findViewById(R.id.mFilterColr7);
		filterView8 = findViewById(R.id.mFilterColr8);
		filterView9 = findViewById(R.id.mFilterColr9);
		playButton = (ImageButton) findViewById(R.id.slideshowplaybtn);
		slideSecondsButton = (ImageButton) findViewById(R.id.cbSlideCount);
		deleteAudioButton = (ImageButton) findViewById(R.id.btndeleteaudio);
		playAudioButton = (ImageButton) findViewById(R.id.btnplay);
		addMusicButton = (ImageButton) findViewById(R.id.ivBtnAddMusic);
		clearFilterButton = (ImageButton) findViewById(R.id.ivBtnCleraFilter);
		clearThemeButton = (ImageButton) findViewById(R.id.ivBtnClear);
		clearColorButton = (ImageButton) findViewById(R.id.ivBtnClear2);
		clearFrontButton = (ImageButton) findViewById(R.id.ivBtnClear3);
		clearBackButton = (ImageButton) findViewById(R.id.ivBtnClear4);
		saveShareButton = (ImageButton) findViewById(R.id.btn_save_share);
		themeThumb = (ImageView) findViewById(R.id.ivThumb);
		colorThumb = (ImageView) findViewById(R.id.ivThumb2);
		frontThumb = (ImageView) findViewById(R.id.ivThumb3);
		backThumb = (ImageView) findViewById(R.id.ivThumb4);
		colorSwatch1 = (ImageView) filterView1 .findViewById(R.id.ivThumbColor);
		colorSwatch2 = (ImageView) filterView2 .findViewById(R.id.ivThumbColor);
		colorSwatch3 = (ImageView) filterView3 .findViewById(R.id.ivThumbColor);
		colorSwatch4 = (ImageView) filterView4 .findViewById(R.id.ivThumbColor);
		colorSwatch5 = (ImageView) filterView5 .findViewById(R.id.ivThumbColor);
		colorSwatch6 = (ImageView) filterView6 .findViewById(R.id.ivThumbColor);
		colorSwatch7 = (ImageView) filterView7 .findViewById(R.id.ivThumbColor);
		colorSwatch8 = (ImageView) filterView8 .findViewById(R.id.ivThumbColor);
		colorSwatch9 = (ImageView) filterView9 .findViewById(R.id.ivThumbColor);
		slideDetailLayout = (LinearLayout) findViewById(R.id.llSlideDetail);
		// The asset copy and folder listing run in the background while the views are bound.
		// Nothing here waits for the task, so the cover lists may still be empty while onCreate
		// continues.
		new ThemeLoadTask().execute();
		// The nine filter tiles share one layout, so each title and swatch is found inside its own
		// tile view rather than in the activity.
		TextView colorTitle1 = (TextView) filterView1
				.findViewById(R.id.tvSubTitleColor);
		colorTitle1.setText(R.string.filter_red);
		TextView colorTitle2 = (TextView) filterView2
				.findViewById(R.id.tvSubTitleColor);
		colorTitle2.setText(R.string.filter_colorfull);
		TextView colorTitle3 = (TextView) filterView3
				.findViewById(R.id.tvSubTitleColor);
		colorTitle3.setText(R.string.filter_green);
		
		TextView colorTitle4 = (TextView) filterView4
				.findViewById(R.id.tvSubTitleColor);
		colorTitle4.setText(R.string.filter_yellow);
		TextView colorTitle5 = (TextView) filterView5
				.findViewById(R.id.tvSubTitleColor);
		colorTitle5.setText(R.string.filter_vigntee);
		TextView colorTitle6 = (TextView) filterView6
				.findViewById(R.id.tvSubTitleColor);
		colorTitle6.setText(R.string.filter_blue);
		TextView colorTitle7 = (TextView) filterView7
				.findViewById(R.id.tvSubTitleColor);
		colorTitle7.setText(R.string.filter_gradient);
		TextView colorTitle8 = (TextView) filterView8
				.findViewById(R.id.tvSubTitleColor);
		colorTitle8.setText(R.string.filter_grey);
		TextView colorTitle9 = (TextView) filterView9
				.findViewById(R.id.tvSubTitleColor);
		colorTitle9.setText(R.string.filter_sepia);
		
		musicLayout = (LinearLayout) findViewById(R.id.llMusicView);
		bottomOptionLayout = (LinearLayout) findViewById(R.id.llBottomOption);
		bottomView = (LinearLayout) findViewById(R.id.llBottomView);
		themeThumb.setOnClickListener(this);
		colorThumb.setOnClickListener(this);
		frontThumb.setOnClickListener(this);
		backThumb.setOnClickListener(this);
		// These three swatches get the activity as their listener here, but the anonymous
		// listeners set further down replace it, because a view holds only one click listener.
		colorSwatch1.setOnClickListener(this);
		colorSwatch2.setOnClickListener(this);
		colorSwatch3.setOnClickListener(this);
		clearThemeButton.setOnClickListener(this);
		clearColorButton.setOnClickListener(this);	
		clearFrontButton.setOnClickListener(this);
		clearBackButton.setOnClickListener(this);
		saveShareButton.setOnClickListener(this);
		clearAllIcon.setOnClickListener(this);		
		// Cleared on every create. startExport sets the real value from the slide count and
		// duration.
		AppState.maxProgress = 0;
				 // The preview shows the first slide only when at least one exists.
				 if (AppState.slidePaths.size()>0) {
					 previewImage.setImageURI(Uri.parse(AppState.slidePaths.get(0)));
				}

		// Each filter drawable is decoded once and scaled to a 60x60 swatch. A tapped swatch's
		// 60x60 bitmap is later stretched to the full display size before it is saved, so the
		// saved overlay comes from the small copy.
		Bitmap redSource = BitmapFactory.decodeResource(
				getResources(), R.drawable.red);
		Bitmap red = Bitmap.createScaledBitmap(redSource, 60, 60, true);

		Bitmap colorfulSource = BitmapFactory.decodeResource(
				getResources(), R.drawable.colorful);
		Bitmap colorful = Bitmap.createScaledBitmap(colorfulSource, 60, 60, true);

		Bitmap greenSource = BitmapFactory.decodeResource(
				getResources(), R.drawable.green);
		Bitmap green = Bitmap.createScaledBitmap(greenSource, 60, 60, true);

		Bitmap yellowSource = BitmapFactory.decodeResource(
				getResources(), R.drawable.yellow);
		Bitmap yellow = Bitmap.createScaledBitmap(yellowSource, 60, 60, true);

		Bitmap vignteeSource = BitmapFactory.decodeResource(
				getResources(), R.drawable.vigntee);
		Bitmap vigntee = Bitmap.createScaledBitmap(vignteeSource, 60, 60, true);

		Bitmap blueSource = BitmapFactory.decodeResource(
				getResources(), R.drawable.blue);
		Bitmap blue = Bitmap.createScaledBitmap(blueSource, 60, 60, true);
		
		Bitmap gradientSource = BitmapFactory.decodeResource(
				getResources(), R.drawable.gradient);
		Bitmap gradient = Bitmap.createScaledBitmap(gradientSource, 60, 60, true);
		
		Bitmap greySource = BitmapFactory.decodeResource(
				getResources(), R.drawable.grey);
		Bitmap grey = Bitmap.createScaledBitmap(greySource, 60, 60, true);
		
		Bitmap sepiaSource = BitmapFactory.decodeResource(
				getResources(), R.drawable.sepia);
		Bitmap sepia = Bitmap.createScaledBitmap(sepiaSource, 60, 60, true);
		

		colorSwatch1.setImageBitmap(red);
		colorSwatch2.setImageBitmap(colorful);
		colorSwatch3.setImageBitmap(green);
		colorSwatch4.setImageBitmap(yellow);
		colorSwatch5.setImageBitmap(vigntee);
		colorSwatch6.setImageBitmap(blue);
		colorSwatch7.setImageBitmap(gradient);
		colorSwatch8.setImageBitmap(grey);
		colorSwatch9.setImageBitmap(sepia);
		// Kept final so the swatch listeners can scale the chosen filter to the screen size.
		final Display display = getWindowManager().getDefaultDisplay();

		// A swatch tap shows the filter in the preview and the thumbnail, writes a display-sized
		// copy to temp/color.png through saveColorFilter, and points AppState.colorPath at that
		// file. The other eight swatches repeat these steps with their own drawable.
		colorSwatch1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("Click","red ");
				colorPreview.setImageResource(R.drawable.red);
				clearColorButton.setVisibility(View.VISIBLE);
				colorThumb.setImageResource(R.drawable.red);
				saveColorFilter(Bitmap.createScaledBitmap(red,display.getWidth(),display.getHeight(), true));
				AppState.colorPath = null;
				AppState.colorPath = SlideShowImageActivity.storagePath + "/Video Maker/temp/color.png";
			}
		});
		colorSwatch2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("Click","colorful ");
				colorPreview.setImageResource(R.drawable.colorful);
				clearColorButton.setVisibility(View.VISIBLE);
				colorThumb.setImageResource(R.drawable.colorful);
				saveColorFilter(Bitmap.createScaledBitmap(colorful,display.getWidth(),display.getHeight(), true));
				AppState.colorPath = null;
				AppState.colorPath = SlideShowImageActivity.storagePath + "/Video Maker/temp/color.png";
			}
		});
		colorSwatch3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("Click","green ");
				colorPreview.setImageResource(R.drawable.green);
				clearColorButton.setVisibility(View.VISIBLE);
				colorThumb.setImageResource(R.drawable.green);
				saveColorFilter(Bitmap.createScaledBitmap(green,display.getWidth(),display.getHeight(), true));
				AppState.colorPath = null;
				AppState.colorPath = SlideShowImageActivity.storagePath + "/Video Maker/temp/color.png";
			}
		});
		
		colorSwatch4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("Click","yellow ");
				colorPreview.setImageResource(R.drawable.yellow);
				clearColorButton.setVisibility(View.VISIBLE);
				colorThumb.setImageResource(R.drawable.yellow);
				saveColorFilter(Bitmap.createScaledBitmap(yellow,display.getWidth(),display.getHeight(), true));
				AppState.colorPath = null;
				AppState.colorPath = SlideShowImageActivity.storagePath + "/Video Maker/temp/color.png";
			}
		});
		colorSwatch5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("Click","vignette ");
				colorPreview.setImageResource(R.drawable.vigntee);
				clearColorButton.setVisibility(View.VISIBLE);
				colorThumb.setImageResource(R.drawable.vigntee);
				saveColorFilter(Bitmap.createScaledBitmap(vigntee,display.getWidth(),display.getHeight(), true));
				AppState.colorPath = null;
				AppState.colorPath = SlideShowImageActivity.storagePath + "/Video Maker/temp/color.png";
			}
		});
		colorSwatch6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("Click","blue ");
				colorPreview.setImageResource(R.drawable.blue);
				clearColorButton.setVisibility(View.VISIBLE);
				colorThumb.setImageResource(R.drawable.blue);
				saveColorFilter(Bitmap.createScaledBitmap(blue,display.getWidth(),display.getHeight(), true));
				AppState.colorPath = null;
				AppState.colorPath = SlideShowImageActivity.storagePath + "/Video Maker/temp/color.png";
			}
		});
		colorSwatch7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("Click","grediant ");
				colorPreview.setImageResource(R.drawable.gradient);
				clearColorButton.setVisibility(View.VISIBLE);
				colorThumb.setImageResource(R.drawable.gradient);
				saveColorFilter(Bitmap.createScaledBitmap(gradient,display.getWidth(),display.getHeight(), true));
				AppState.colorPath = null;
				AppState.colorPath = SlideShowImageActivity.storagePath + "/Video Maker/temp/color.png";
			}
		});
		colorSwatch8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("Click","gray ");
				colorPreview.setImageResource(R.drawable.grey);
				clearColorButton.setVisibility(View.VISIBLE);
				colorThumb.setImageResource(R.drawable.grey);
				saveColorFilter(Bitmap.createScaledBitmap(grey,display.getWidth(),display.getHeight(), true));
				AppState.colorPath = null;
				AppState.colorPath = SlideShowImageActivity.storagePath + "/Video Maker/temp/color.png";
			}
		});
		colorSwatch9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("Click","sepia ");
				colorPreview.setImageResource(R.drawable.sepia);
				clearColorButton.setVisibility(View.VISIBLE);
				colorThumb.setImageResource(R.drawable.sepia);
				saveColorFilter(Bitmap.createScaledBitmap(sepia,display.getWidth(),display.getHeight(), true));
				AppState.colorPath = null;
				AppState.colorPath = SlideShowImageActivity.storagePath + "/Video Maker/temp/color.png";
			}
		});
	
		clearFilterButton.setOnClickListener(this);
		// The color path is cleared on each create, and ExportTask sets it again if temp/color.png
		// exists when the export runs.
		AppState.colorPath = null;

		// A stored theme path is decoded at full size and scaled to a 60x60 thumbnail. The file
		// must decode to a bitmap, because createScaledBitmap cannot take a null source.
		if (AppState.themePath == null) {
			clearThemeButton.setVisibility(View.GONE);
		} else {
			clearThemeButton.setVisibility(View.VISIBLE);
			File imgthumb = new File(AppState.themePath);
			themeThumb.setImageBitmap(null);

			Options options = new Options();
			Bitmap bef = BitmapFactory.decodeFile(
					imgthumb.getAbsolutePath(), options);
			Bitmap scaled3 = Bitmap.createScaledBitmap(bef, 60, 60, true);
			themeThumb.setImageBitmap(scaled3);
			themePreview.setImageURI(Uri.parse(AppState.themePath));
		}

		// Whether color.png exists on disk, not any AppState flag, decides if a color overlay is
		// shown. A color chosen before a recreate() therefore survives it.
		if (!(new File(storagePath
				+ "/Video Maker/temp/color.png")).exists()) {
			clearColorButton.setVisibility(View.GONE);
			colorPreview.setImageResource(R.drawable.transparent);
		} 
		else {
			clearColorButton.setVisibility(View.VISIBLE);
			colorThumb.setImageBitmap(BitmapFactory
					.decodeFile(storagePath
							+ "/Video Maker/temp/color.png"));
			colorPreview.setImageBitmap(BitmapFactory
					.decodeFile(storagePath
							+ "/Video Maker/temp/color.png"));
		}

		// Front and back cover thumbnails follow the same pattern: the clear button is hidden when
		// no path is stored, and otherwise the file is decoded and scaled to 60x60.
		if (AppState.frontCoverPath == null) {
			clearFrontButton.setVisibility(View.GONE);

		} else {
			clearFrontButton.setVisibility(View.VISIBLE);
			File imgthumb = new File(AppState.frontCoverPath);

			Options options = new Options();
			Bitmap bef = BitmapFactory.decodeFile(
					imgthumb.getAbsolutePath(), options);
			Bitmap scaled3 = Bitmap.createScaledBitmap(bef, 60, 60, true);
			frontThumb.setImageBitmap(scaled3);
		}

		if (AppState.backCoverPath == null) {
			clearBackButton.setVisibility(View.GONE);

		} else {
			clearBackButton.setVisibility(View.VISIBLE);
			File imgthumb = new File(AppState.backCoverPath);

			Options options = new Options();
			Bitmap bef = BitmapFactory.decodeFile(
					imgthumb.getAbsolutePath(), options);
			Bitmap scaled3 = Bitmap.createScaledBitmap(bef, 60, 60, true);
			backThumb.setImageBitmap(scaled3);
		}
		// Reloads the player each time the screen is created, for example after recreate(),
		// whenever a track path is stored.
		if (AppState.audioFile != null) {
			loadAudioTrack();
		}
		// The total is the slide count times slideDurationSeconds. For example, 5 slides at the
		// initial 2 seconds gives 10 in the label.
		int noOfSlides = AppState.slidePaths.size();
		noOfSlidesView.setText(noOfSlides + " "+getResources().getString(R.string.lbl_slides));
		totalSecondsView.setText(noOfSlides * slideDurationSeconds+" "+getResources().getString(R.string.lbl_seconds));

		slideSecondsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showSlideSecondsDialog();
			}
		});

		// Clears both the static path and AppState.audioFile, and restores the layout shown when
		// no track is set. playToggleCount is reset to 0, so the next play tap is odd and starts
		// playback.
		deleteAudioButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				audioPath = null;
				AppState.audioFile = null;
				audioTitleView.setText("");
				musicLayout.setVisibility(View.GONE);
				addMusicButton.setVisibility(View.VISIBLE);
				slideDetailLayout.setGravity(Gravity.CENTER);
				mediaPlayer.stop();
				playToggleCount = 0;
			}
		});
		playAudioButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is 1 after the first tap, which starts playback, and 2 after the
				// second, which pauses it. Odd counts start and even counts pause.
				playToggleCount++;
				if (playToggleCount % 2 == 0) {
					mediaPlayer.pause();
					playAudioButton
							.setBackgroundResource(R.drawable.playbtn);
					audioSeekBar.setProgress(mediaPlayer
							.getCurrentPosition());
				} else {
					mediaPlayer.start();
					playAudioButton.setBackgroundResource(R.drawable.pause);
					// Starts the self-rescheduling progress loop, which continues only while the
					// player reports that it is playing.
					updatePlaybackProgress();
				}
			}
		});
		addMusicButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Request code 1 marks the audio pick, and onActivityResult handles it.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
			}
		});
		// The first tap gives an odd count and starts a new timer thread, so slideshowThread
		// exists before any even tap interrupts it. When the slideshow reaches its end, the thread
		// lowers the count again so that the next tap restarts it.
		colorPreview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				slideshowToggleCount++;
				if (slideshowToggleCount % 2 == 0) {
					slideshowRunning = false;
					slideshowThread.interrupt();
					playButton.setVisibility(View.VISIBLE);
					playButton
							.setBackgroundResource(R.drawable.playbtn);
				} else {
					slideshowRunning = true;
					startSlideshowTimer();
					playButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Fills imagePaths from the Images folder once all views are bound.
		loadSlideImages();
	}

	@Override
	protected void onDestroy() {
		// Pending progress runnables are removed before the player is released, so no queued tick
		// calls into a released player.
		handler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the open filter panel. Only when the panel is hidden does it offer the
		// export dialog.
		if (bottomView.getVisibility()==View.VISIBLE) {
			bottomView.setVisibility(View.GONE);
			bottomOptionLayout.setVisibility(View.VISIBLE);
		} else {
			dialog = new MessageDialog(SlideShowImageActivity.this);
			dialog.setTitle(R.string.dia_alert_title);
			dialog.setMessage(R.string.dia_alert_message);
			dialog.setPositiveButton(R.string.app_share, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					startExport();
				}
			});
			dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();

				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {

				}
			});
			dialog.show();
		}

	}

	@Override
	public void onClick(View v) {
		// One listener serves several views and branches on the id of the tapped view.
		if (v.getId() == R.id.btn_save_share) {
			startExport();
		} else if (v.getId() == R.id.ivThumb) {
			// Audio is paused before this activity starts the theme picker and finishes itself.
			if (mediaPlayer.isPlaying()) 
			{
				mediaPlayer.pause();
			}
			Intent i = new Intent(getApplicationContext(),
					ThemeSelectMainActivity.class);
			startActivity(i);
			finish();
		} else if (v.getId() == R.id.ivThumb2) {
			bottomOptionLayout.setVisibility(View.GONE);
			bottomView.setVisibility(View.VISIBLE);

		} else if (v.getId() == R.id.ivThumb3) {
			if (mediaPlayer.isPlaying()) 
			{
				mediaPlayer.pause();
			}
			Intent i = new Intent(this, FrontSelectActivity.class);
			startActivity(i);
			finish();
		} else if (v.getId() == R.id.ivThumb4) {
			if (mediaPlayer.isPlaying()) 
			{
				mediaPlayer.pause();
			}
			Intent i = new Intent(this, BackSelectActivity.class);
			startActivity(i);
			finish();
		} else if (v.getId()==R.id.ivBtnCleraFilter) {
			bottomView.setVisibility(View.GONE);
			bottomOptionLayout.setVisibility(View.VISIBLE);
		}
		else if (v.getId()==R.id.ivBtnClear) {
			if (mediaPlayer.isPlaying()) 
			{
				mediaPlayer.pause();
			}
			// recreate() runs onCreate again, which rebuilds the thumbnails and buttons from the
			// AppState fields and the files just changed.
			AppState.themePath = null;
			clearThemeButton.setVisibility(View.GONE);
			themeThumb.setImageResource(R.drawable.themeicon);
			recreate();
		}
		else if (v.getId()==R.id.ivBtnClear2) {
			if (mediaPlayer.isPlaying()) 
			{
				mediaPlayer.pause();
			}
			clearColorButton.setVisibility(View.GONE);
			colorThumb.setImageResource(R.drawable.coloricon);
			// Deleting color.png is what clears the color choice, because onCreate and ExportTask
			// both test for this file.
			File colorImage = new File(storagePath
					+ "/Video Maker/temp/color.png");
			if (colorImage.exists()) {
				VideoGridAdapter.deleteRecursively(colorImage);
			}
			recreate();
		}
		else if (v.getId()==R.id.ivBtnClear3) {
			Log.e("Click Delete", "Front");
			if (mediaPlayer.isPlaying()) 
			{
				mediaPlayer.pause();
			}
			// The cover path is taken out of both the slide list and the selection list, so the
			// cover image is no longer counted as a slide.
			slideImages.remove(AppState.frontCoverPath);
			if (AppState.selectedImages.contains(AppState.frontCoverPath)) {
				AppState.selectedImages.remove(AppState.frontCoverPath);
			}

			AppState.frontCoverPath = null;
			clearFrontButton.setVisibility(View.GONE);
			frontThumb.setImageResource(R.drawable.frontcover);
			recreate();
		}
		else if (v.getId()==R.id.ivBtnClear4) {
			Log.e("Click Delete", "Back");
			if (mediaPlayer.isPlaying()) 
			{
				mediaPlayer.pause();
			}
			slideImages.remove(AppState.backCoverPath);
			if (AppState.selectedImages.contains(AppState.backCoverPath)) {
				AppState.selectedImages.remove(AppState.backCoverPath);
			}
			clearBackButton.setVisibility(View.GONE);
			AppState.backCoverPath = null;
			backThumb.setImageResource(R.drawable.backcover);
			recreate();
		}
		else if (v.getId()==R.id.mFilterColr) {
			// Each of these three tiles sets colorSelected, sets its own AppState filter field to
			// a fixed value and zeroes the other two, so at most one of the three is nonzero.
			colorPreview.setImageResource(R.drawable.redcover);
			bottomView.setVisibility(View.GONE);
			bottomOptionLayout.setVisibility(View.VISIBLE);
			clearColorButton.setVisibility(View.VISIBLE);
			colorThumb.setImageResource(R.drawable.redcover);
			AppState.colorSelected = true;
			AppState.redFilter = 101;
			AppState.yellowFilter = 0;
			AppState.greenFilter = 0;
			}
		else if (v.getId()==R.id.mFilterColr2) {
			colorPreview.setImageResource(R.drawable.greencover);
			bottomView.setVisibility(View.GONE);
			bottomOptionLayout.setVisibility(View.VISIBLE);
			clearColorButton.setVisibility(View.VISIBLE);
			colorThumb.setImageResource(R.drawable.greencover);
			AppState.colorSelected = true;
			AppState.yellowFilter = 0;
			AppState.redFilter = 0;
			AppState.greenFilter = 102;

			}
		else if (v.getId()==R.id.mFilterColr3) {
			colorPreview.setImageResource(R.drawable.yellowcover);
			bottomView.setVisibility(View.GONE);
			bottomOptionLayout.setVisibility(View.VISIBLE);
			clearColorButton.setVisibility(View.VISIBLE);
			colorThumb.setImageResource(R.drawable.yellowcover);
			AppState.colorSelected = true;
			AppState.yellowFilter = 103;
			AppState.greenFilter = 0;
			AppState.redFilter = 0;
			}
		else if (v.getId()== R.id.imgicon) {
			if (mediaPlayer.isPlaying()) 
			{
				mediaPlayer.pause();
			}
			// Removes the covers from the selection, stops the slideshow loop, empties the slide
			// list, deletes the whole Images folder, and closes the screen.
			if (AppState.selectedImages
					.contains(AppState.frontCoverPath)) {
				AppState.selectedImages
						.remove(AppState.frontCoverPath);
			}
			if (AppState.selectedImages
					.contains(AppState.backCoverPath)) {
				AppState.selectedImages
						.remove(AppState.backCoverPath);
			}
			slideshowRunning = false;
			AppState.slidePaths.clear();
			AppState.backCoverPath=null;
			AppState.frontCoverPath=null;
			File file = new File(storagePath
					+ "/Video Maker/Images");
			VideoGridAdapter.deleteRecursively(file);
			finish();
		}
	}

	/**
	 * Titles longer than 26 characters are cut to their first 25 and given "..". A 30-character
	 * title shows 25 characters plus "..", while a title of exactly 26 characters is shown whole.
	 */
	private void loadAudioTrack() {
		String title = TextUtils.extractName(
				AppState.audioFile.toString(), "", "");
		addMusicButton.setVisibility(View.GONE);
		musicLayout.setVisibility(View.VISIBLE);
		if (AppState.audioFile != null) {
			playToggleCount = 0;
			if (title.length() > 26) {
				audioTitleView.setText(((title).substring(0, 25)) + "..");
			} else {
				audioTitleView.setText(title + "");
			}
			slideDetailLayout.setGravity(Gravity.CENTER_VERTICAL);
			try {
				// The old player is released before being replaced. MediaPlayer.create returns
				// null when it cannot prepare the URI, and the getDuration call then throws into
				// the catch block.
				mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(this,
						Uri.parse(AppState.audioFile));
				audioSeekBar = (SeekBar) findViewById(R.id.seekBarAudio);
				// The seek bar's maximum is the duration in milliseconds, so its progress maps
				// directly onto player positions.
				audioSeekBar.setMax(mediaPlayer.getDuration());
				playbackPosition = mediaPlayer.getCurrentPosition();
				audioSeekBar.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						seekAudio(v);
						// Returning false lets the SeekBar handle the touch and move its thumb as
						// well.
						return false;
					}
				});
			} catch (Exception e) {
				// On failure the screen goes back to the no-audio state: the paths are cleared and
				// a fresh player is created so that later isPlaying and pause calls have an object
				// to use.
				e.printStackTrace();
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				showToast(getResources().getString(R.string.error_audio_load_failed));
				audioPath = null;
				AppState.audioFile = null;
				audioTitleView.setText("");
				musicLayout.setVisibility(View.GONE);
				addMusicButton.setVisibility(View.VISIBLE);
				slideDetailLayout.setGravity(Gravity.CENTER);
				mediaPlayer = new MediaPlayer();
				playToggleCount = 0;
			}
		}
	}

	/**
	 * Resolves a content URI to a file path by reading the DATA column of the first row.
	 * loadInBackground is called directly, so the query runs on the calling thread. The URI must
	 * match at least one row.
	 */
	public String getPathFromUri(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(getApplicationContext(), uri,
				projection, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String result = cursor.getString(column_index);
		cursor.close();
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is the audio pick. The chosen track is used only if its resolved path exists as a
		// file. A result with code 2 closes this activity.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			
			audioPath = getPathFromUri(data.getData());
			if (new File(audioPath).exists()) {
				AppState.audioFile = audioPath;
				loadAudioTrack();
			} else {
				showToast(getResources().getString(R.string.toast_audio_not_exist));
			}
		}
		if (requestCode == 2) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Seeks only while the track is playing. A drag while paused moves only the bar.
	 */
	private void seekAudio(View v) {
		if (mediaPlayer.isPlaying()) {
			SeekBar seekBar = (SeekBar) v;
			int playPosition = seekBar.getProgress();
			mediaPlayer.seekTo(playPosition);
		}

	}

	
	/**
	 * Makes sure the first bundled theme and covers are on disk, lists the theme and cover folders
	 * into their lists without the .nomedia entries, builds front_1 and back_1 by laying the first
	 * cover over temp/background.jpg, and publishes the lists through AppState. The frame-building
	 * steps read index 0 of the cover lists, so those folders must hold at least one file.
	 */
	private class ThemeLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// The loop bound runs i only over 1, so only asset number 1 is copied, and only when
			// its target file is missing.
			if (!(new File(storagePath + "/Video Maker/Themes/Theme_1.png")).exists()) {
				for (int i = 1; i < 2; i++) {
					copyThemeAsset(i);
				}
			}
			// Cleared before listing again, so repeated creates do not pile up duplicate entries.
			themePaths.clear();
			listThemesInto(storagePath + "/Video Maker/Themes/");
			// .nomedia is removed by its exact full path, so it must match the string listFiles
			// produced.
			themePaths.remove(storagePath + "/Video Maker/Themes/.nomedia");
			

			// Front Covers
			if (!(new File(storagePath + "/Video Maker/Front Cover/Front1.png")).exists()) {
				for (int i = 1; i < 2; i++) {
					copyAsset("/Video Maker/Front Cover/Front%d.png", "front/Front%d.png", i);
				}
			}
			frontCovers.clear();
			listFilesInto(storagePath + "/Video Maker/Front Cover/", frontCovers);
			frontCovers.remove(storagePath + "/Video Maker/Front Cover/.nomedia");

			// Back Covers
			if (!(new File(storagePath + "/Video Maker/Back Cover/Back1.png")).exists()) {
				for (int i = 1; i < 2; i++) {
					copyAsset("/Video Maker/Back Cover/Back%d.png", "back/Back%d.png", i);
				}
			}
			backCovers.clear();
			listFilesInto(storagePath + "/Video Maker/Back Cover/", backCovers);
			backCovers.remove(storagePath + "/Video Maker/Back Cover/.nomedia");
			File backgroundFile;
			backgroundFile = new File(storagePath+ "/Video Maker/temp/background.jpg");
			Display display = getWindowManager().getDefaultDisplay();
			if (!(new File(storagePath + "/Video Maker/Front/front_1.png")).exists()) {
			      
				// SlideImageProcessor receives the display height before the width, in that order.
				String resizeImage = SlideImageProcessor.scaleImagePath(frontCovers.get(0), display.getHeight(), display.getWidth());
				SlideImageProcessor.saveImages(SlideImageProcessor.overlayImage(backgroundFile.toString(), resizeImage), 1, "/Video Maker/Front/", "front_%d.png");
			}
			if (!(new File(storagePath + "/Video Maker/Back/back_1.png")).exists()) {
				String resizeImage = SlideImageProcessor.scaleImagePath(backCovers.get(0), display.getHeight(), display.getWidth());
				SlideImageProcessor.saveImages(SlideImageProcessor.overlayImage(backgroundFile.toString(), resizeImage), 1, "/Video Maker/Back/", "back_%d.png");
			}
			
			// localThemes now refers to the same list object as the static themePaths.
			AppState.localThemes = themePaths;
			AppState.frontUrls.clear();
			listFilesInto(storagePath+"/Video Maker/Front/",AppState.frontUrls);
			AppState.frontUrls.remove(storagePath+"/Video Maker/Front/.nomedia");
			AppState.backUrls.clear();
			listFilesInto(storagePath+"/Video Maker/Back/",AppState.backUrls);
			AppState.backUrls.remove(storagePath+"/Video Maker/Back/.nomedia");
			
			return null;
		}
		
	}

	/**
	 * Reads the asset one byte at a time into a growing buffer and writes the whole array to the
	 * target file. For i = 1, theme/Theme1.png becomes Video Maker/Themes/Theme_1.png, with an
	 * underscore in the target name only.
	 */
	public void copyThemeAsset(int i) {
		String filepath = storagePath + String.format("/Video Maker/Themes/Theme_%d.png", i);

		AssetManager assetManager = getAssets();
		InputStream in = null;
		ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
		try {
			in = assetManager.open(String.format("theme/Theme%d.png", i));
			BufferedInputStream bis = new BufferedInputStream(in, 1024);
			int current = 0;

			while ((current = bis.read()) != -1) 
			{
				buffer.append((byte) current);
			}
			bis.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		byte[] fileByteData = buffer.toByteArray();
		File file = new File(filepath);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(fileByteData);
			fos.flush();
			fos.close();
		} catch (IOException e) {
		}

	}

	/**
	 * Deletes depth-first, children before their parent, because File.delete removes only empty
	 * directories.
	 */
	void deleteRecursively(File file) {
		if (file.isDirectory())
			for (File child : file.listFiles())
			{
				deleteRecursively(child);
			}
		file.delete();
	}

	/**
	 * Both patterns are formatted with the same i. For example, ("/Video Maker/Front
	 * Cover/Front%d.png", "front/Front%d.png", 1) copies asset front/Front1.png to <storage>/Video
	 * Maker/Front Cover/Front1.png. The root comes from Environment directly, which is the value
	 * onCreate stores in storagePath.
	 */
	public void copyAsset(String imageSrc, String asset, int i) {
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ String.format(imageSrc, i);
		AssetManager assetManager = getAssets();
		InputStream in = null;
		ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
		try {
			in = assetManager.open(String.format(asset, i));
			BufferedInputStream bis = new BufferedInputStream(in, 1024);
			int current = 0;
			while ((current = bis.read()) != -1)
			{
				buffer.append((byte) current);
			}
			bis.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		byte[] fileByteData = buffer.toByteArray();
		File file = new File(filepath);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(fileByteData);
			fos.flush();
			fos.close();
		} 
		catch (IOException e) {

		}
	}

	/**
	 * Appends without clearing, so callers clear the list first. Subfolders and hidden files are
	 * added as well, in whatever order listFiles returns. Nothing is added when the folder is
	 * missing or cannot be read.
	 */
	public void listFilesInto(String path, ArrayList<String> list) {
		File folder = new File(path);
		File[] listOFFiles = folder.listFiles();
		
		if (listOFFiles != null) {
			for (int i = 0; i < listOFFiles.length; i++) {
				list.add(listOFFiles[i].toString());
			}
		} else {
			System.out.println(R.string.system_err_empty_folder);
		}
	}

	/**
	 * Same listing as listFilesInto, but it always appends to the static themePaths.
	 */
	public void listThemesInto(String path) {
		File folder = new File(path);
		File[] listOFFiles = folder.listFiles();
		
		if (listOFFiles != null) {
			for (int i = 0; i < listOFFiles.length; i++) {
				String filepath = listOFFiles[i].toString();
				themePaths.add(filepath);
			}
		} else {
			System.out.println(R.string.system_err_empty_folder);
		}
	}

	/**
	 * Uses the application context, so the toast does not hold a reference to this activity.
	 */
	public void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * The constructor creates the shared progress dialog, so the task must be built on the UI
	 * thread with a window context. onPreExecute shows the dialog and onPostExecute dismisses it.
	 */
	class ExportTask extends AsyncTask<Void, Void, Void> {

		public ExportTask(Context context) {
			progressDialog = AnimatedProgressDialog.create(context);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Display display = getWindowManager().getDefaultDisplay();
			File backgroundFile;
			backgroundFile = new File(
					storagePath
							+ "/Video Maker/temp/background.jpg");

			// With a front cover, the cover is laid over the background as temp2/image_1.jpg and
			// each Images/image_i.jpg moves to temp2/image_(i+1).jpg. With 3 images, files 1 to 3
			// become 2 to 4. Without a cover, the indexes stay the same.
			if (AppState.frontCoverPath != null) {
				String frontcover = AppState.frontCoverPath;
				String frontcoverPath = gridActivity.resizeImage(frontcover,
						display);
				saveFirstImage(gridActivity.overlayFiles(
						backgroundFile.toString(), frontcoverPath));
				int itr = 2;
				for (int i = 1; i <= AppState.imageCount; i++) {
					File tempFile = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ String.format("/Video Maker/Images/image_%d.jpg",
									i));
					File tempFile2 = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ String.format(
									"/Video Maker/temp2/image_%d.jpg", itr));
					tempFile.renameTo(tempFile2);
					itr++;
				}
			} else {
				for (int i = 1; i <= AppState.imageCount; i++) {
					File tempFile = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ String.format("/Video Maker/Images/image_%d.jpg",
									i));
					File tempFile2 = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ String.format(
									"/Video Maker/temp2/image_%d.jpg", i));
					tempFile.renameTo(tempFile2);
				}
			}
			// Passes the first frame's path, the name image_0.jpg and the temp2 folder to
			// FileCopier, after the first frame is settled by either branch.
			FileCopier.copyFile(storagePath+"/Video Maker/temp2/image_1.jpg",
					"image_0.jpg",
					storagePath+"/Video Maker/temp2/");

			// saveSlideImage names the back cover frame after the current selection count. With 5
			// selected paths, it is written as temp2/image_5.jpg.
			if (AppState.backCoverPath != null) {
				String backcover = AppState.backCoverPath;
				String backcoverPath = gridActivity.resizeImage(backcover,
						display);
				saveSlideImage(gridActivity.overlayFiles(backgroundFile.toString(),
						backcoverPath));
			}

			// The color file alone gives the overlay path. A theme below replaces it with a
			// combined or theme-only image.
			if (new File(
					storagePath
							+ "/Video Maker/temp/color.png")
					.exists()) {
				AppState.colorPath = null;
				AppState.colorPath = SlideShowImageActivity.storagePath
						+ "/Video Maker/temp/color.png";
			}
			// With both a theme and a color, the theme is scaled to the display and drawn centered
			// over color.png, then saved as themecolor.png. With only a theme, the scaled theme is
			// saved as theme.png. In each case colorPath points at the file written. The remaining
			// branches only log the combination.
			if (AppState.themePath != null) {
				Bitmap themeBitmap;
				if (new File(SlideShowImageActivity.storagePath
						+ "/Video Maker/temp/color.png").exists()) {
					themeBitmap = BitmapFactory
							.decodeFile(AppState.themePath);
					themeBitmap = Bitmap.createScaledBitmap(themeBitmap,
							display.getWidth(), display.getHeight(), true);
					saveThemeColor(overlayBitmap(
							SlideShowImageActivity.storagePath + "/Video Maker/temp/color.png",
							themeBitmap));
					AppState.colorPath = null;
					AppState.colorPath = SlideShowImageActivity.storagePath + "/Video Maker/temp/themecolor.png";
					String message = null;

					if (AppState.audioFile != null) {
						message = "Color + Theme + Music";
					} else {
						message = "Color + Theme no Music";
					}
					Log.e(message, "");
				} else {
					themeBitmap = BitmapFactory
							.decodeFile(AppState.themePath);
					Bitmap scaledBitmap = Bitmap
							.createScaledBitmap(themeBitmap,
									display.getWidth(), display.getHeight(),
									true);
					saveThemeImage(scaledBitmap);
					AppState.colorPath = null;
					AppState.colorPath = SlideShowImageActivity.storagePath + "/Video Maker/temp/theme.png";
					String message = null;

					if (AppState.audioFile != null) {
						message = " Theme + Music";
					} else {
						message = "Theme +  No Music";
					}
					Log.e(message, "");
				}

			} else {
				if (AppState.colorSelected) {
					String message = null;

					if (AppState.audioFile != null) {
						message = "Color +   Music";
					} else {
						message = "COlor +  No Music";
					}
					Log.e(message, "");
				} else {
					if (AppState.audioFile == null) {
						Log.e("Without Music", "");
						Log.e("Click","without music");
					} else {
						String message = "only Music";
						Log.e(message, "");
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread once the files are written. It hands off to the video screen
			// and removes this one.
			progressDialog.dismiss();
			Intent nextPreview = new Intent(getApplicationContext(),
					VideoProcessActivity.class);
			startActivity(nextPreview);
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
	}

	public void startExport() {
		if (AppState.tempPath != null) {
			// Removes any earlier temporary tree before new frames are produced.
			deleteRecursively(new File(AppState.tempPath));
		}
		getWindowManager().getDefaultDisplay();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		// The label holds only the digits accepted by the seconds dialog, or its initial layout
		// text, which must parse as an int.
		int slideDuration = Integer.parseInt((String) slideSecondsView.getText());
		int noofImages = AppState.selectedImages.size();
		// For example, 5 selected images at 3 seconds give totalDuration 15, frameRate "1/3" and
		// maxProgress 30.
		int totalDuration = noofImages * slideDuration;
		AppState.totalDuration = totalDuration;
		AppState.frameRate = "1/" + slideDuration;
		int progress = totalDuration * 2;
		AppState.maxProgress = progress;
		new ExportTask(this).execute();
	}

	public void showSlideSecondsDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.dia_set_slide_title);
		alertDialog.setMessage(R.string.dia_set_slide_message);
		final EditText input = new EditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp);
		alertDialog.setView(input);
		input.setText(slideSecondsView.getText().toString());
		alertDialog.setIcon(R.drawable.edit1);
		alertDialog.setCancelable(false);
		// The length filter and number input limit the value to at most two digits, so 1 to 99
		// seconds. The positive button rejects "", "0" and "00".
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setSelection(1);
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (input.getText().toString().matches("")
								|| input.getText().toString().matches("00")
								|| input.getText().toString().matches("0")) {
							// Cancelling keeps the previous seconds value in the label.
							dialog.cancel();
						} else {
							// "05" passes the check, is shown as typed and parses to 5. The total
							// is seconds times the selected-image count, so 5 seconds with 4
							// images shows "20 Seconds".
							slideSecondsView.setText(input.getText().toString());
							int duration = Integer.parseInt(input.getText()
									.toString());
							int count = AppState.selectedImages.size();
							int totalSeconds = duration * count;
							totalSecondsView.setText(totalSeconds
									+ " Seconds");
						}
					}
				});

		alertDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Adds only plain files from Video Maker/Images to imagePaths. Subfolders are logged and
	 * skipped, and a missing folder is only logged.
	 */
	public void loadSlideImages() {

		File directory = new File(Environment.getExternalStorageDirectory(),
				"Video Maker/Images");

		String tag1 = "Directory not Found..";
		String tag2 = "null";
		String tag3 = "This is Directory";
		String tag4 = "not File";

		if (directory.isDirectory()) {
			imageFiles = directory.listFiles();

			for (int i = 0; i < imageFiles.length; i++) {
				if (!imageFiles[i].isDirectory()) {
					imagePaths.add(imageFiles[i].getAbsolutePath());
				} else {
					Log.i(tag3, tag4);
				}
			}
		} else {
			Log.e(tag1, tag2);
		}
	}

	/**
	 * Each tick first schedules the next one, 1000 ms later, through this same method, then
	 * updates the time label. Once the player stops playing, the bar resets to 0 and no further
	 * tick is posted.
	 */
	public void updatePlaybackProgress() {
		audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {
					updatePlaybackProgress();
					playbackPosition = mediaPlayer.getCurrentPosition();
					// Formats the position as mm:ss. 75,000 ms gives 1 minute and 75 - 60 = 15
					// seconds, shown as "01:15".
					timeView.setText(String.format(
							"%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes((long) playbackPosition),
							TimeUnit.MILLISECONDS.toSeconds((long) playbackPosition)
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) playbackPosition))));
				}
			};
			handler.postDelayed(notification, 1000);
		} else {
			mediaPlayer.pause();
			audioSeekBar.setProgress(0);
		}
	}

	/**
	 * Resumes from the saved index, sleeping for the label's seconds between slides. With 3 slides
	 * from index 0, it shows slides 1 and 2, then the index reaches 3, which equals the size: the
	 * loop flag and saved index are cleared, and slide 0 is shown again.
	 */
	public void startSlideshowTimer() {
		slideIndex = AppState.savedSlideIndex;
		slideshowThread = new Thread() {
			@Override
			public void run() {
				while (slideshowRunning) {
					try {
						Thread.sleep((Integer.parseInt((String) slideSecondsView
								.getText())) * 1000);
						slideIndex = slideIndex + 1;
						if (slideIndex == AppState.slidePaths.size()) {
							slideshowRunning = false;
							AppState.savedSlideIndex = 0;
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (slideIndex == AppState.slidePaths.size()) {
								previewImage
										.setImageURI((Uri.parse(slideImages
												.get(0))));
								playButton
										.setBackgroundResource(R.drawable.playbtn);
								// Undoes the start tap's count, so the next tap on colorPreview is
								// odd and starts the slideshow again.
								slideshowToggleCount--;
							} else {
								if (slideImages.size() >= slideIndex) {
									previewImage
											.setImageURI((Uri
													.parse(slideImages
															.get(slideIndex))));
									// The saved index lets a later start continue from the slide
									// currently shown.
									AppState.savedSlideIndex = slideIndex;
								}
							}
						}
					});
				}
			}
		};
		slideshowThread.start();
	}
	
	/**
	 * Returns a new bitmap the size and config of the background, with the foreground drawn
	 * centered on it. Each offset is half the background minus half the foreground, using integer
	 * division. A 1080x1920 background with a 1000x1000 foreground gives an offset of (40, 460).
	 */
	public static Bitmap overlayBitmap(String bgImage, Bitmap fgImage) {
		Bitmap bmp1 = BitmapFactory.decodeFile(bgImage);
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		canvas.drawBitmap(fgImage, bmp1.getWidth() / 2 - fgImage.getWidth() / 2, bmp1.getHeight() / 2 - fgImage.getHeight() / 2, null);
		return bmOverlay;
		}
	
	/**
	 * Writes the bitmap as temp/color.png, creating the folder and replacing any earlier file. The
	 * quality argument has no effect for PNG, which is lossless.
	 */
	public static void saveColorFilter(Bitmap finalBitmap) 
	{
		File dir = new File(storagePath+ "/Video Maker/temp/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(storagePath+ "/Video Maker/temp/color.png");
		if (file.exists()) {
			VideoGridAdapter.deleteRecursively(file);
		}
		String fname = String.format("color.png");
		File finalFile = new File(dir, fname);
		if (finalFile.exists()) finalFile.delete();
		try {
		FileOutputStream out = new FileOutputStream(finalFile);
		finalBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
		out.flush();
		out.close();
		} 
		catch (Exception e)
		{
		e.printStackTrace();
		}	
	}
	
	/**
	 * Writes the front cover frame as temp2/image_1.jpg at JPEG quality 80, replacing any earlier
	 * file, so it sits ahead of the shifted slide files.
	 */
	public static void saveFirstImage(Bitmap finalBitmap) {
		File dir = new File(storagePath+ "/Video Maker/temp2/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(storagePath+ "/Video Maker/temp2/image_1.jpg");
		if (file.exists()) {
			VideoGridAdapter.deleteRecursively(file);
		}
		String fname = String.format("image_1.jpg");
		File finalFile = new File(dir, fname);
		if (finalFile.exists()) finalFile.delete();
		try {
		FileOutputStream out = new FileOutputStream(finalFile);
		finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.flush();
		out.close();
		} 
		catch (Exception e)
		{
		e.printStackTrace();
		}		
	}
	
	/**
	 * The file index is the current selection count, so this frame's slot depends on how many
	 * paths AppState.selectedImages holds at the time of the call.
	 */
	public static void saveSlideImage(Bitmap finalBitmap) 
	{
		File dir = new File(storagePath+ "/Video Maker/temp2/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		int count = AppState.selectedImages.size();
		String fname = String.format("image_%d.jpg", count);
		File finalFile = new File(dir, fname);
		if (finalFile.exists())
			finalFile.delete();
		try {
			FileOutputStream out = new FileOutputStream(finalFile);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the combined theme and color image as temp/themecolor.png, replacing any earlier
	 * copy. ExportTask then points AppState.colorPath at it.
	 */
	public static void saveThemeColor(Bitmap finalBitmap) {
		File dir = new File(storagePath+ "/Video Maker/temp/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(storagePath+ "/Video Maker/temp/themecolor.png");
		if (file.exists()) {
			VideoGridAdapter.deleteRecursively(file);
		}

		String fname = String.format("themecolor.png");
		File finalFile = new File(dir, fname);
		if (finalFile.exists()) finalFile.delete();
		try {
		FileOutputStream out = new FileOutputStream(finalFile);
		finalBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
		out.flush();
		out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Writes the scaled theme alone as temp/theme.png. This is used when no color.png exists at
	 * export time.
	 */
	public static void saveThemeImage(Bitmap finalBitmap) {
		File dir = new File(storagePath+ "/Video Maker/temp/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(storagePath+ "/Video Maker/temp/theme.png");
		if (file.exists()) {
			VideoGridAdapter.deleteRecursively(file);
		}
		String fname = String.format("theme.png");
		File finalFile = new File(dir, fname);
		if (finalFile.exists())
			finalFile.delete();
		try {
			FileOutputStream out = new FileOutputStream(finalFile);
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.flush();
			out.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
