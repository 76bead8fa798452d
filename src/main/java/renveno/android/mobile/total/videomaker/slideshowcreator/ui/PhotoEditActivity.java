/*
 * Runs a one-photo editor. The photo comes from a local file, decoded at about screen size, or
 * from a URL downloaded in the background, and it becomes originalBitmap. That bitmap is the base
 * that every tool, filter thumbnail and watermark dialog reads. Each tool writes its own result
 * field and also points currentBitmap at it, and the image view shows that result. Apply promotes
 * currentBitmap to the new base. Done saves whatever the image view shows as a JPEG, puts that
 * file's path in place of the old one in the shared AppState and PhotoStore lists, and opens the
 * grid screen. Blur, brightness, contrast and sharpness run in AsyncTask subclasses:
 * doInBackground fills the result field, and onPostExecute shows it and releases the previous one.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import static android.graphics.BitmapFactory.decodeFile;
import static android.graphics.BitmapFactory.decodeStream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolor.adapter.SmileyAdapter;
import com.dalrolor.adapter.FilterThumbnailAdapter;

import com.dalrolor.facebook.PhotoStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import photoedit.core.effects.BrightnessFilter;
import photoedit.core.effects.ContrastFilter;
import photoedit.core.effects.MirrorFilter;
import photoedit.core.effects.RotateFilter;
import photoedit.core.effects.SharpnessFilter;
import photoedit.core.ui.StickerView;
import photoedit.core.ui.ThumbnailCallback;
import photoedit.core.ui.ThumbnailItem;
import photoedit.core.ui.ThumbnailsManager;

import com.edmodo.cropper.CropImageView;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.BlurFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.alhazmy13.imagefilter.ImageFilter;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * A single onClick dispatches every tool button by view id. ThumbnailCallback brings taps on the
 * filter strip back here through onFilterSelected.
 */
public class PhotoEditActivity extends Activity implements OnClickListener, ThumbnailCallback {
    /**
     * Path or URL from the launching intent. It is static, so LoadImageTask reads it directly.
     * Done uses it to find and replace the old entry in the shared path lists.
     */
    public static String imagePath;
    /**
     * Base bitmap for all tools. It stays null when the decode or the download fails, and Apply
     * replaces it with the latest result.
     */
    public Bitmap originalBitmap;
    /**
     * bitmapHeight and bitmapWidth are written by both watermark dialogs from originalBitmap. They
     * size the capture frame and decide whether Done goes on to the crop dialog.
     */
    int bitmapHeight;
    int bitmapWidth;
    Button blurButton;
    SeekBar blurSeek;
    Button brightButton;
    SeekBar brightSeek;
    Button contrastButton;
    SeekBar contrastSeek;
    Button cropButton;
    Button cropOkButton;
    /**
     * The sticker view most recently added to textFrame by addOverlay.
     */
    View dragView;
    ImageView editImageView;
    LinearLayout editLayout;
    /**
     * Set false once the emoji picker has been opened from the emoji watermark dialog. Most tool
     * buttons, and Back in that dialog, set it true again.
     */
    Boolean emojiAvailable;
    Button filterButton;
    RelativeLayout filterLayout;
    Button mirrorButton;
    Button rotateButton;
    Button sharpnessButton;
    SeekBar sharpnessSeek;
    SmileyAdapter smileyAdapter;
    Button smileyButton;
    Button textButton;
    FilterThumbnailAdapter thumbnailAdapter;
    RecyclerView thumbnailList;
    /**
     * Indexed directly by filter id in onFilterSelected. LoadFiltersTask.onPostExecute replaces it
     * with the processed list.
     */
    List<ThumbnailItem> thumbnails;
    /**
     * Index in AppState.paths where Done inserts the saved file's path after removing the old one.
     */
    int position;
    Dialog textDialog;
    CropImageView cropImageView;
    Dialog cropDialog;
    Dialog smileyDialog;
    /**
     * Latest result shown in the image view. The touch preview restores it when the finger lifts,
     * and Apply copies it into originalBitmap.
     */
    public Bitmap currentBitmap;
    /**
     * These per-tool result fields hold one tool's output each. Starting another tool sets all but
     * that tool's own field to null, so a tool can tell whether it has an earlier result of its
     * own.
     */
    public Bitmap emojiBitmap;
    public Bitmap mirroredBitmap;
    public Bitmap croppedBitmap;
    public Bitmap sharpnessBitmap;
    public Bitmap blurBitmap;
    public Bitmap watermarkBitmap;
    public Bitmap contrastBitmap;
    public Bitmap brightnessBitmap;
    public Bitmap rotatedBitmap;
    Button doneButton;
    View overlayView;
    TextView watermarkText;
    Button applyButton;
    Dialog watermarkDialog;
    ImageView iconView;
    /**
     * Frame inside the open watermark dialog that holds the photo preview and the stickers.
     * captureView flattens it into the result bitmap.
     */
    FrameLayout textFrame;
    /**
     * The brightness, contrast and blur filters are created once and reused by every run of their
     * tasks.
     */
    final BrightnessFilter brightnessFilter = new BrightnessFilter();
    final ContrastFilter contrastFilter = new ContrastFilter();
    final BlurFilter blurFilter = new BlurFilter();
    /**
     * A level is the strength passed to a filter. A value is the seek bar position saved so the
     * bar can be put back on reopening; for example, brightness progress 65 gives level 40 and
     * stores value 70.
     */
    int blurLevel;
    int contrastLevel;
    int contrastValue;
    int brightnessLevel;
    int brightnessValue;
    int sharpnessLevel;
    int sharpnessValue;
    Random random;
    /**
     * watermarkAvailable is set false when the text dialog is opened from the text watermark
     * dialog, and true again by other tools or by Back there.
     */
    Boolean watermarkAvailable;
    /**
     * Stays null until Add is pressed in the text dialog, which is why Done compares with
     * Boolean.TRUE.equals instead of unboxing.
     */
    Boolean textEntered;
    /**
     * Replaced by a new instance on each loadInterstitialAd call.
     */
    private InterstitialAd interstitialAd;
    AdRequest adRequest;

    /**
     * Initial state: both overlay tools are enabled, and the saved bar values start at 0. One
     * AdRequest is built here and reused for every ad load.
     */
    public PhotoEditActivity() {
        this.contrastValue = 0;
        this.brightnessValue = 0;
        this.sharpnessValue = 0;
        this.random = new Random();
        this.watermarkAvailable = Boolean.valueOf(true);
        this.emojiAvailable = Boolean.valueOf(true);
        this.adRequest = new AdRequest.Builder().build();
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of the view's current size. The view must already
     * be laid out, because Bitmap.createBitmap throws IllegalArgumentException for a width or
     * height of 0.
     */
    public static Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable bgDrawable = v.getBackground();
        // A view with a background drawable gets it painted first. Without one, the bitmap stays
        // transparent wherever the view draws nothing.
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.TRANSPARENT);
        }
        // Draws the view and, for a ViewGroup such as the watermark frame, all of its children,
        // including stickers.
        v.draw(c);
        return b;
    }

    /**
     * The first pass only fills the bounds fields of options and returns no pixels. The second
     * pass decodes the pixels, sampled down to about the screen's size (calculateSampleSize).
     * decodeFile returns null when the file can't be read or decoded, and
     * the caller then keeps a null originalBitmap.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // The target size is the screen in pixels, read from the system display metrics.
        // inSampleSize divides each side; for example, a sample size of 4 decodes a 4000×3000
        // photo at 1000×750.
        options.inSampleSize = DynamicGridViewActivity.calculateSampleSize(options,
                Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferQualityOverSpeed = true;
        // Same options object, now with inJustDecodeBounds off, so this call returns real pixels.
        return decodeFile(path, options);
    }

    /**
     * Blocking download and decode of an image URL. It is called only from
     * LoadImageTask.doInBackground, because network I/O on the main thread throws
     * NetworkOnMainThreadException. It returns null on IOException, and decodeStream also gives
     * null for data it cannot decode.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets up the strip as a horizontal list and starts LoadFiltersTask. The task reads
     * originalBitmap, so this has to run after initEditControls has loaded a local photo.
     */
    private void loadFilterThumbnails() {
        // setHasFixedSize tells the RecyclerView that item changes do not alter its own size, so
        // it can skip a full re-layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        this.thumbnailList.setLayoutManager(layoutManager);
        this.thumbnailList.setHasFixedSize(true);
        new LoadFiltersTask().execute(new String[0]);
    }

    /**
     * Must run before onCreate attaches the adapter, because it assigns thumbnailList.
     */
    private void initThumbnailList() {
        this.thumbnailList = (RecyclerView) findViewById(R.id.thumbnails);
        loadFilterThumbnails();
    }

    /**
     * These four visibility checks let the slideUpDown methods toggle their bar: a visible bar
     * slides down, a hidden one slides up.
     */
    private boolean isContrastShown() {
        return this.contrastSeek.getVisibility() == View.VISIBLE;
    }

    private boolean isBlurShown() {
        return this.blurSeek.getVisibility() == View.VISIBLE;
    }

    private boolean isBrightShown() {
        return this.brightSeek.getVisibility() == View.VISIBLE;
    }

    private boolean isSharpnessShown() {
        return this.sharpnessSeek.getVisibility() == View.VISIBLE;
    }

    /**
     * The adapter gets this activity as its callback in onCreate, so taps on the strip arrive
     * here.
     */
    @Override
    public void onFilterSelected(int id) {
        // Ids 1 to 19 pick the thumbnail at the same index, so this relies on the list order built
        // in LoadFiltersTask. Any other id, including 0 (the unfiltered entry), shows
        // originalBitmap and makes it currentBitmap.
        switch (id) {
            case 1:
                this.currentBitmap = this.thumbnails.get(1).image;
                break;
            case 2:
                this.currentBitmap = this.thumbnails.get(2).image;
                break;
            case 3:
                this.currentBitmap = this.thumbnails.get(3).image;
                break;
            case 4:
                this.currentBitmap = this.thumbnails.get(4).image;
                break;
            case 5:
                this.currentBitmap = this.thumbnails.get(5).image;
                break;
            case 6:
                this.currentBitmap = this.thumbnails.get(6).image;
                break;
            case 7:
                this.currentBitmap = this.thumbnails.get(7).image;
                break;
            case 8:
                this.currentBitmap = this.thumbnails.get(8).image;
                break;
            case 9:
                this.currentBitmap = this.thumbnails.get(9).image;
                break;
            case 10:
                this.currentBitmap = this.thumbnails.get(10).image;
                break;
            case 11:
                this.currentBitmap = this.thumbnails.get(11).image;
                break;
            case 12:
                this.currentBitmap = this.thumbnails.get(12).image;
                break;
            case 13:
                this.currentBitmap = this.thumbnails.get(13).image;
                break;
            case 14:
                this.currentBitmap = this.thumbnails.get(14).image;
                break;
            case 15:
                this.currentBitmap = this.thumbnails.get(15).image;
                break;
            case 16:
                this.currentBitmap = this.thumbnails.get(16).image;
                break;
            case 17:
                this.currentBitmap = this.thumbnails.get(17).image;
                break;
            case 18:
                this.currentBitmap = this.thumbnails.get(18).image;
                break;
            case 19:
                this.currentBitmap = this.thumbnails.get(19).image;
                break;
            default:
                this.currentBitmap = this.originalBitmap;
                this.editImageView.setImageBitmap(this.originalBitmap);
                return;
        }
        // The filtered thumbnail becomes the current image, but originalBitmap is unchanged.
        // Picking another filter therefore replaces the look instead of stacking; only Apply makes
        // it the base.
        this.editImageView.setImageBitmap(this.currentBitmap);
    }

    /**
     * Guards against null and already-recycled bitmaps, so it can be called on any result field,
     * including one that aliases another.
     */
    public void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * Wraps the bitmap in a movable StickerView at its natural size (-2 is WRAP_CONTENT) and adds
     * it to textFrame. One of the watermark dialogs must already have set textFrame.
     */
    public void addOverlay(Bitmap bitmap) {
        FrameLayout dragLayout = (FrameLayout) findViewById(R.id.rlDRAG);
        this.dragView = new StickerView(this, bitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        this.dragView.setLayoutParams(params);
        this.textFrame.addView(this.dragView);
    }

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * All four bars start hidden; only the slideUpDown methods show them. The touch listener set
     * in initEditControls reads these fields only when touched, by which time this has run.
     */
    public void initSeekBars() {
        this.sharpnessSeek = (SeekBar) findViewById(R.id.SharpnessSeek);
        this.sharpnessSeek.setVisibility(View.GONE);
        this.brightSeek = (SeekBar) findViewById(R.id.seekBarBright);
        this.brightSeek.setVisibility(View.GONE);
        this.contrastSeek = (SeekBar) findViewById(R.id.seekBar1);
        this.contrastSeek.setVisibility(View.GONE);
        this.blurSeek = (SeekBar) findViewById(R.id.seekBarBlur);
        this.blurSeek.setVisibility(View.GONE);
    }

    /**
     * The picker changes only the preview TextView's colour; the colour is baked in when the text
     * dialog's Done draws that view.
     */
    public void showColorPicker() {
        // Opaque red is the colour the picker starts on. Only OK changes the watermark
        // colour; cancel keeps the old one.
        new AmbilWarnaDialog(this, Color.RED, true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                PhotoEditActivity.this.watermarkText.setTextColor(color);
            }
        }).show();
    }

    /**
     * Pressing shows the unedited base and closes every open control. Lifting shows the latest
     * result again.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public void setupTouchPreview() {
        // Shows the unedited photo while the image is pressed
        this.editImageView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Masking with 255 (ACTION_MASK) strips the pointer index. 0 and 5 are ACTION_DOWN
                // and ACTION_POINTER_DOWN; 1 and 6 are ACTION_UP and ACTION_POINTER_UP.
                switch (event.getAction() & 255) {
                    case 0:
                    case 5:
                        PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.originalBitmap);
                        PhotoEditActivity.this.filterLayout.setVisibility(View.GONE);
                        PhotoEditActivity.this.brightSeek.setVisibility(View.GONE);
                        PhotoEditActivity.this.sharpnessSeek.setVisibility(View.GONE);
                        PhotoEditActivity.this.contrastSeek.setVisibility(View.GONE);
                        PhotoEditActivity.this.blurSeek.setVisibility(View.GONE);
                        return true;
                    case 1:
                    case 6:
                        // With no result yet, lifting falls back to the base, so the view never
                        // ends up empty while a base exists.
                        if (PhotoEditActivity.this.currentBitmap == null) {
                            PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.originalBitmap);
                        } else {
                            PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.currentBitmap);
                        }
                        return true;
                    // Other actions, such as ACTION_MOVE, change nothing and are reported as not
                    // handled.
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Recycles every non-null result field. currentBitmap usually points at one of the other
     * fields, and recycleBitmap skips a bitmap that is already recycled, so each bitmap is
     * recycled only once. A recycled bitmap can no longer be drawn.
     */
    public void recycleBitmaps() {
        if (this.mirroredBitmap != null) {
            recycleBitmap(this.mirroredBitmap);
        }
        if (this.currentBitmap != null) {
            recycleBitmap(this.currentBitmap);
        }
        if (this.emojiBitmap != null) {
            recycleBitmap(this.emojiBitmap);
        }
        if (this.croppedBitmap != null) {
            recycleBitmap(this.croppedBitmap);
        }
        if (this.brightnessBitmap != null) {
            recycleBitmap(this.brightnessBitmap);
        }
        if (this.sharpnessBitmap != null) {
            recycleBitmap(this.sharpnessBitmap);
        }
        if (this.blurBitmap != null) {
            recycleBitmap(this.blurBitmap);
        }
        if (this.watermarkBitmap != null) {
            recycleBitmap(this.watermarkBitmap);
        }
        if (this.contrastBitmap != null) {
            recycleBitmap(this.contrastBitmap);
        }
        if (this.rotatedBitmap != null) {
            recycleBitmap(this.rotatedBitmap);
        }
        if (this.currentBitmap != null) {
            recycleBitmap(this.currentBitmap);
        }
    }

    /**
     * Shows the ad only if loading finished; otherwise it does nothing.
     */
    public void showInterstitialAd() {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Binds the tool buttons to onClick, then reads the intent extras. editImageView must be bound
     * before this runs, because the local-file branch writes to it. With no extras, no image is
     * loaded and no touch preview is set up.
     */
    public void initEditControls() {
        this.filterLayout = (RelativeLayout) findViewById(R.id.rl_filter);
        this.filterButton = (Button) findViewById(R.id.btnfilter);
        this.rotateButton = (Button) findViewById(R.id.btnRoate);
        this.mirrorButton = (Button) findViewById(R.id.btnMirror);
        this.cropButton = (Button) findViewById(R.id.btnCrop);
        this.textButton = (Button) findViewById(R.id.btnText);
        this.smileyButton = (Button) findViewById(R.id.btnSmiley);
        this.blurButton = (Button) findViewById(R.id.btnBlur);
        this.contrastButton = (Button) findViewById(R.id.btnContrast);
        this.brightButton = (Button) findViewById(R.id.btnBright);
        this.sharpnessButton = (Button) findViewById(R.id.btnSharp);
        this.doneButton = (Button) findViewById(R.id.btnDone);
        this.applyButton = (Button) findViewById(R.id.btnApply);
        this.editLayout = (LinearLayout) findViewById(R.id.llEditView);
        this.filterButton.setOnClickListener(this);
        this.rotateButton.setOnClickListener(this);
        this.mirrorButton.setOnClickListener(this);
        this.cropButton.setOnClickListener(this);
        this.textButton.setOnClickListener(this);
        this.blurButton.setOnClickListener(this);
        this.contrastButton.setOnClickListener(this);
        this.brightButton.setOnClickListener(this);
        this.smileyButton.setOnClickListener(this);
        this.sharpnessButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.applyButton.setOnClickListener(this);
        // Runs before any image is loaded in this instance, so it only recycles results that are
        // already set.
        recycleBitmaps();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = (String) extras.get("StringPath");
            // Unboxing assumes the intent carries a "position" extra; a missing one would throw
            // NullPointerException here.
            this.position = ((Integer) extras.get("position")).intValue();
            // Any path containing "http" is treated as a remote image and downloaded in the
            // background. Anything else is decoded as a local file on the main thread.
            if (imagePath.contains("http")) {
                new LoadImageTask().execute(new Void[0]);
            } else {
                this.originalBitmap = decodeSampledBitmap(imagePath);
                this.editImageView.setImageBitmap(this.originalBitmap);
                this.editLayout.setVisibility(View.VISIBLE);
            }
            setupTouchPreview();
        }
    }

    /**
     * Each call builds a new InterstitialAd and starts loading it. Loading is asynchronous, so the
     * listener attached just after loadAd still gets onAdLoaded, and the ad shows as soon as it is
     * ready.
     */
    public void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        this.interstitialAd.loadAd(this.adRequest);
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                PhotoEditActivity.this.showInterstitialAd();
            }
        });
    }

    /**
     * Starts the ad load, then lets the default Back finish the activity. The ad appears whenever
     * loading completes.
     */
    public void onBackPressed() {
        loadInterstitialAd();
        super.onBackPressed();
    }

    /**
     * Most branches end with return. Only Apply and the two "already added" cases break out, and
     * they reach toast.show at the end with toast set on each of those paths. Each tool branch
     * first sets the other tools' result fields to null without recycling them and re-enables the
     * overlay tools, so only one tool's result is live at a time.
     */
    public void onClick(View v) {
        Toast toast;
        switch (v.getId()) {
            case R.id.btnApply:
                this.contrastBitmap = null;
                this.sharpnessBitmap = null;
                this.blurBitmap = null;
                this.mirroredBitmap = null;
                this.croppedBitmap = null;
                this.rotatedBitmap = null;
                this.watermarkBitmap = null;
                this.brightnessBitmap = null;
                this.emojiBitmap = null;
                this.watermarkAvailable = Boolean.valueOf(true);
                this.emojiAvailable = Boolean.valueOf(true);
                // Apply makes the current result the new base. From here on, every tool starts
                // from this bitmap instead of the decoded photo. With no result yet the base stays.
                if (this.currentBitmap != null) {
                    this.originalBitmap = this.currentBitmap;
                }
                toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_effect_applied), Toast.LENGTH_LONG);
                break;
            // blurBitmap is left alone here. BlurTask reads it as the previous result and recycles
            // it after showing the new one.
            case R.id.btnBlur:
                this.contrastBitmap = null;
                this.sharpnessBitmap = null;
                this.mirroredBitmap = null;
                this.croppedBitmap = null;
                this.rotatedBitmap = null;
                this.watermarkBitmap = null;
                this.emojiBitmap = null;
                this.brightnessBitmap = null;
                this.watermarkAvailable = Boolean.valueOf(true);
                this.emojiAvailable = Boolean.valueOf(true);
                this.filterLayout.setVisibility(View.GONE);
                this.brightSeek.setVisibility(View.GONE);
                this.sharpnessSeek.setVisibility(View.GONE);
                this.contrastSeek.setVisibility(View.GONE);
                this.overlayView = null;
                // Toggles the bar: the first tap shows it and a second tap on Blur hides it. The
                // argument is null.
                slideUpDownSeekBlur(this.overlayView);
                // Progress 0 to 255 is mapped to blur levels 1 to 13 in uneven steps. For example,
                // progress 45 gives level 5 and 120 gives level 11. Progress 0 restores the
                // original preview and sets level 0, which leaves the photo as it is.
                this.blurSeek.setMax(255);
                this.blurSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (progress == 0) {
                            PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.originalBitmap);
                            PhotoEditActivity.this.blurLevel = 0;
                        } else if (progress <= 10 && progress > 0) {
                            PhotoEditActivity.this.blurLevel = 1;
                        } else if (progress <= 20 && progress > 10) {
                            PhotoEditActivity.this.blurLevel = 2;
                        } else if (progress <= 30 && progress > 20) {
                            PhotoEditActivity.this.blurLevel = 3;
                        } else if (progress <= 40 && progress > 30) {
                            PhotoEditActivity.this.blurLevel = 4;
                        } else if (progress <= 50 && progress > 40) {
                            PhotoEditActivity.this.blurLevel = 5;
                        } else if (progress <= 55 && progress > 50) {
                            PhotoEditActivity.this.blurLevel = 6;
                        } else if (progress <= 60 && progress > 55) {
                            PhotoEditActivity.this.blurLevel = 7;
                        } else if (progress <= 70 && progress > 60) {
                            PhotoEditActivity.this.blurLevel = 8;
                        } else if (progress <= 80 && progress > 70) {
                            PhotoEditActivity.this.blurLevel = 9;
                        } else if (progress <= 100 && progress > 80) {
                            PhotoEditActivity.this.blurLevel = 10;
                        } else if (progress <= 150 && progress > 100) {
                            PhotoEditActivity.this.blurLevel = 11;
                        } else if (progress <= 200 && progress > 150) {
                            PhotoEditActivity.this.blurLevel = 12;
                        } else if (progress <= 255 && progress > 200) {
                            PhotoEditActivity.this.blurLevel = 13;
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // The blur runs once when the finger lifts, not on every step of the drag.
                    // Releasing at 0 still starts a BlurTask, with level 0.
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        new BlurTask().execute(new String[0]);
                    }
                });
                return;
            // brightnessBitmap is kept, so reopening the bar after an earlier brightness run can
            // put the slider back where it was.
            case R.id.btnBright:
                this.contrastBitmap = null;
                this.sharpnessBitmap = null;
                this.blurBitmap = null;
                this.mirroredBitmap = null;
                this.croppedBitmap = null;
                this.rotatedBitmap = null;
                this.watermarkBitmap = null;
                this.emojiBitmap = null;
                this.watermarkAvailable = Boolean.valueOf(true);
                this.emojiAvailable = Boolean.valueOf(true);
                this.filterLayout.setVisibility(View.GONE);
                this.sharpnessSeek.setVisibility(View.GONE);
                this.contrastSeek.setVisibility(View.GONE);
                this.blurSeek.setVisibility(View.GONE);
                this.overlayView = null;
                slideUpDownSeekBright(this.overlayView);
                this.brightSeek.getProgress();
                // Max is 100, so progress 50 is the neutral middle: lower values darken and higher
                // ones brighten.
                this.brightSeek.setMax(100);
                // With no earlier brightness result the bar starts at the middle; otherwise it
                // returns to the saved value.
                if (this.brightnessBitmap == null) {
                    this.brightSeek.setProgress(50);
                } else {
                    this.brightSeek.setProgress(this.brightnessValue);
                }
                this.brightSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress maps to bands below and above the middle. For example, progress
                        // 25 fails the 40–49 and 30–39 tests and lands in 20–29, giving level -55
                        // and saved value 20. Progress 5 gives level -80 and value 9, and 95 gives
                        // level 65 and value 100. Progress 50 leaves brightnessValue at its last
                        // setting.
                        if (progress == 50) {
                            PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.originalBitmap);
                            PhotoEditActivity.this.brightnessLevel = 0;
                        } else if (progress < 40 || progress >= 50) {
                            if (progress < 30 || progress >= 40) {
                                if (progress < 20 || progress >= 30) {
                                    if (progress >= 10 && progress < 20) {
                                        PhotoEditActivity.this.brightnessLevel = -65;
                                        PhotoEditActivity.this.brightnessValue = 10;
                                    } else if (progress < 0 || progress >= 10) {
                                        if (progress <= 60 && progress > 50) {
                                            PhotoEditActivity.this.brightnessLevel = 35;
                                            PhotoEditActivity.this.brightnessValue = 60;
                                        } else if (progress <= 70 && progress > 60) {
                                            PhotoEditActivity.this.brightnessLevel = 40;
                                            PhotoEditActivity.this.brightnessValue = 70;
                                        } else if (progress <= 80 && progress > 70) {
                                            PhotoEditActivity.this.brightnessLevel = 45;
                                            PhotoEditActivity.this.brightnessValue = 80;
                                        } else if (progress <= 90 && progress > 80) {
                                            PhotoEditActivity.this.brightnessLevel = 50;
                                            PhotoEditActivity.this.brightnessValue = 90;
                                        } else if (progress <= 100 && progress > 90) {
                                            PhotoEditActivity.this.brightnessLevel = 65;
                                            PhotoEditActivity.this.brightnessValue = 100;
                                        }
                                    } else {
                                        PhotoEditActivity.this.brightnessLevel = -80;
                                        PhotoEditActivity.this.brightnessValue = 9;
                                    }
                                } else {
                                    PhotoEditActivity.this.brightnessLevel = -55;
                                    PhotoEditActivity.this.brightnessValue = 20;
                                }
                            } else {
                                PhotoEditActivity.this.brightnessLevel = -45;
                                PhotoEditActivity.this.brightnessValue = 30;
                            }
                        } else {
                            PhotoEditActivity.this.brightnessLevel = -35;
                            PhotoEditActivity.this.brightnessValue = 40;
                        }
                        // Draws the progress label and the seek bar into an offscreen bitmap
                        Bitmap bm = Bitmap.createBitmap(600, 600, Config.ARGB_8888);
                        Canvas canvas = new Canvas(bm);
                        String strProgress = "" + seekBar.getProgress();
                        Paint paint = new Paint();
                        paint.setColor(Color.BLACK);
                        canvas.drawText(strProgress, 100.0f, 100.0f, paint);
                        seekBar.draw(canvas);
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // The brightness change is computed once, on release, from the level set by
                    // the last progress change.
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        new BrightnessTask().execute(new String[0]);
                    }
                });
                return;
            // contrastBitmap is kept, so a reopened bar can be put back at the last contrast
            // setting.
            case R.id.btnContrast:
                this.brightnessBitmap = null;
                this.sharpnessBitmap = null;
                this.blurBitmap = null;
                this.mirroredBitmap = null;
                this.croppedBitmap = null;
                this.rotatedBitmap = null;
                this.emojiBitmap = null;
                this.watermarkBitmap = null;
                this.watermarkAvailable = Boolean.valueOf(true);
                this.emojiAvailable = Boolean.valueOf(true);
                this.filterLayout.setVisibility(View.GONE);
                this.brightSeek.setVisibility(View.GONE);
                this.sharpnessSeek.setVisibility(View.GONE);
                this.blurSeek.setVisibility(View.GONE);
                this.overlayView = null;
                slideUpDownSeekContrast(this.overlayView);
                // The bar is repositioned only when an earlier contrast result exists; otherwise
                // it stays wherever it was left.
                if (this.contrastBitmap != null) {
                    this.contrastSeek.setProgress(this.contrastValue);
                }
                this.contrastSeek.setMax(255);
                this.contrastSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress 1 to 10 falls through to the final else and gives level 2 and
                        // value 10. Higher bands step the level up: for example, progress 130 is
                        // in 101–150 and gives level 22, saved as value 150. Anything from 201 to
                        // 255 gives the top level, 25.
                        if (progress == 0) {
                            PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.originalBitmap);
                            PhotoEditActivity.this.contrastLevel = 0;
                        } else if (progress > 10 || progress <= 0) {
                            if (progress <= 20 && progress > 10) {
                                PhotoEditActivity.this.contrastLevel = 4;
                                PhotoEditActivity.this.contrastValue = 20;
                            } else if (progress <= 30 && progress > 20) {
                                PhotoEditActivity.this.contrastLevel = 6;
                                PhotoEditActivity.this.contrastValue = 30;
                            } else if (progress <= 40 && progress > 30) {
                                PhotoEditActivity.this.contrastLevel = 8;
                                PhotoEditActivity.this.contrastValue = 40;
                            } else if (progress <= 50 && progress > 40) {
                                PhotoEditActivity.this.contrastLevel = 10;
                                PhotoEditActivity.this.contrastValue = 50;
                            } else if (progress <= 55 && progress > 50) {
                                PhotoEditActivity.this.contrastLevel = 12;
                                PhotoEditActivity.this.contrastValue = 55;
                            } else if (progress <= 60 && progress > 55) {
                                PhotoEditActivity.this.contrastLevel = 14;
                                PhotoEditActivity.this.contrastValue = 60;
                            } else if (progress <= 70 && progress > 60) {
                                PhotoEditActivity.this.contrastLevel = 16;
                                PhotoEditActivity.this.contrastValue = 70;
                            } else if (progress <= 80 && progress > 70) {
                                PhotoEditActivity.this.contrastLevel = 18;
                                PhotoEditActivity.this.contrastValue = 80;
                            } else if (progress <= 100 && progress > 80) {
                                PhotoEditActivity.this.contrastLevel = 20;
                                PhotoEditActivity.this.contrastValue = 100;
                            } else if (progress <= 150 && progress > 100) {
                                PhotoEditActivity.this.contrastLevel = 22;
                                PhotoEditActivity.this.contrastValue = 150;
                            } else if (progress <= 200 && progress > 150) {
                                PhotoEditActivity.this.contrastLevel = 24;
                                PhotoEditActivity.this.contrastValue = 200;
                            } else if (progress <= 255 && progress > 200) {
                                PhotoEditActivity.this.contrastLevel = 25;
                                PhotoEditActivity.this.contrastValue = 255;
                            }
                        } else {
                            PhotoEditActivity.this.contrastLevel = 2;
                            PhotoEditActivity.this.contrastValue = 10;
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // The contrast change is computed once, on release, from the level set by the
                    // last progress change.
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        new ContrastTask().execute(new String[0]);
                    }
                });
                return;
            // croppedBitmap is kept; the crop dialog replaces it when OK is pressed.
            case R.id.btnCrop:
                this.contrastBitmap = null;
                this.sharpnessBitmap = null;
                this.blurBitmap = null;
                this.mirroredBitmap = null;
                this.rotatedBitmap = null;
                this.watermarkBitmap = null;
                this.emojiBitmap = null;
                this.brightnessBitmap = null;
                this.watermarkAvailable = Boolean.valueOf(true);
                this.emojiAvailable = Boolean.valueOf(true);
                this.brightSeek.setVisibility(View.GONE);
                this.sharpnessSeek.setVisibility(View.GONE);
                this.contrastSeek.setVisibility(View.GONE);
                this.blurSeek.setVisibility(View.GONE);
                this.filterLayout.setVisibility(View.GONE);
                showCropDialog();
                return;
            // Saves whatever the image view shows now, whether or not Apply was pressed, and then
            // leaves the editor.
            case R.id.btnDone:
                this.contrastBitmap = null;
                this.sharpnessBitmap = null;
                this.blurBitmap = null;
                this.mirroredBitmap = null;
                this.croppedBitmap = null;
                this.rotatedBitmap = null;
                this.watermarkBitmap = null;
                this.emojiBitmap = null;
                this.brightnessBitmap = null;
                this.watermarkAvailable = Boolean.valueOf(true);
                this.emojiAvailable = Boolean.valueOf(true);
                this.filterLayout.setVisibility(View.GONE);
                this.brightSeek.setVisibility(View.GONE);
                this.sharpnessSeek.setVisibility(View.GONE);
                this.contrastSeek.setVisibility(View.GONE);
                this.blurSeek.setVisibility(View.GONE);
                // Output folder under the external storage root. mkdirs also creates any missing
                // parent folders.
                File newFile = new File(Environment.getExternalStorageDirectory(), "/Video Maker/editor/");
                if (!newFile.exists()) {
                    newFile.mkdirs();
                }
                // setImageBitmap wraps the bitmap in a BitmapDrawable, which is why this cast
                // matches what the view holds.
                Bitmap getbitmap = ((BitmapDrawable) this.editImageView.getDrawable()).getBitmap();
                // File names are IMG_1 to IMG_5000, picked at random; a name already in the folder
                // is drawn again, so no earlier save is overwritten.
                int num = this.random.nextInt(5000) + 1;
                while (new File(newFile, "IMG_" + num + ".jpg").exists()) {
                    num = this.random.nextInt(5000) + 1;
                }
                PhotoStore.saveBitmap(getbitmap, "/Video Maker/editor/", "IMG_" + num + ".jpg");
                // photoPath has to name the same file that PhotoStore.saveBitmap just wrote, so
                // rootPath and the folder string must stay in step with it.
                String photoPath = AppState.rootPath + "/Video Maker/editor/IMG_" + num + ".jpg";
                // The old path is swapped out in place: it is removed, and the new path goes in at
                // the index the editor was opened with, so the slide order is kept. If the old
                // path is not in the list, nothing is added.
                if (AppState.paths.contains(imagePath)) {
                    AppState.paths.remove(imagePath);
                    AppState.paths.add(this.position, photoPath);
                }
                // The old path is also dropped from the other shared lists; the new path is not
                // added to any of them.
                if (AppState.sharedPaths.contains(imagePath)) {
                    AppState.sharedPaths.remove(imagePath);
                }
                if (PhotoStore.selectedUrls.contains(imagePath)) {
                    PhotoStore.selectedUrls.remove(imagePath);
                }
                if (PhotoStore.photoUrls.contains(imagePath)) {
                    PhotoStore.photoUrls.remove(imagePath);
                }
                if (PhotoStore.selectedPhotos.contains(imagePath)) {
                    PhotoStore.selectedPhotos.remove(imagePath);
                }
                // The file is deleted only when the old path is itself an earlier editor output,
                // whose name contains "/editor/IMG". Source photos from elsewhere are left on
                // disk.
                if (imagePath.contains("/editor/IMG")) {
                    new File(imagePath).delete();
                }
                loadInterstitialAd();
                // The grid screen is opened with ok=true. finish removes the editor from the back
                // stack.
                Intent next = new Intent(this, DynamicGridViewActivity.class);
                next.putExtra("ok", true);
                startActivity(next);
                finish();
                return;
            case R.id.btnMirror:
                this.contrastBitmap = null;
                this.sharpnessBitmap = null;
                this.blurBitmap = null;
                this.emojiBitmap = null;
                this.rotatedBitmap = null;
                this.watermarkBitmap = null;
                this.brightnessBitmap = null;
                this.croppedBitmap = null;
                this.watermarkAvailable = Boolean.valueOf(true);
                this.emojiAvailable = Boolean.valueOf(true);
                this.brightSeek.setVisibility(View.GONE);
                this.sharpnessSeek.setVisibility(View.GONE);
                this.contrastSeek.setVisibility(View.GONE);
                this.blurSeek.setVisibility(View.GONE);
                this.filterLayout.setVisibility(View.GONE);
                // Always mirrors the base and never the last mirror, so pressing Mirror twice
                // gives the same mirrored image and does not flip it back.
                this.mirroredBitmap = MirrorFilter.mirror(this.originalBitmap);
                this.currentBitmap = this.mirroredBitmap;
                this.editImageView.setImageBitmap(this.currentBitmap);
                return;
            // rotatedBitmap is kept here, so repeated taps build on the previous turn: 90°, then
            // 180°, 270°, and back to the start after four. Any other tool resets it to null, so
            // the next Rotate starts again from the base.
            case R.id.btnRoate:
                this.contrastBitmap = null;
                this.sharpnessBitmap = null;
                this.blurBitmap = null;
                this.mirroredBitmap = null;
                this.croppedBitmap = null;
                this.watermarkBitmap = null;
                this.emojiBitmap = null;
                this.brightnessBitmap = null;
                this.watermarkAvailable = Boolean.valueOf(true);
                this.emojiAvailable = Boolean.valueOf(true);
                this.filterLayout.setVisibility(View.GONE);
                this.brightSeek.setVisibility(View.GONE);
                this.sharpnessSeek.setVisibility(View.GONE);
                this.contrastSeek.setVisibility(View.GONE);
                this.blurSeek.setVisibility(View.GONE);
                RotateFilter rotate = new RotateFilter();
                if (this.rotatedBitmap != null) {
                    this.rotatedBitmap = rotate.rotate(this.rotatedBitmap, 90.0f);
                } else {
                    this.rotatedBitmap = rotate.rotate(this.originalBitmap, 90.0f);
                }
                this.currentBitmap = this.rotatedBitmap;
                this.editImageView.setImageBitmap(this.currentBitmap);
                return;
            // sharpnessBitmap is kept, so a reopened bar can return to its last value. Max is set
            // before the restore, so saved values up to 100 fit.
            case R.id.btnSharp:
                this.contrastBitmap = null;
                this.blurBitmap = null;
                this.mirroredBitmap = null;
                this.croppedBitmap = null;
                this.rotatedBitmap = null;
                this.watermarkBitmap = null;
                this.emojiBitmap = null;
                this.brightnessBitmap = null;
                this.watermarkAvailable = Boolean.valueOf(true);
                this.emojiAvailable = Boolean.valueOf(true);
                this.filterLayout.setVisibility(View.GONE);
                this.brightSeek.setVisibility(View.GONE);
                this.contrastSeek.setVisibility(View.GONE);
                this.blurSeek.setVisibility(View.GONE);
                this.overlayView = null;
                slideUpDownSeekSharpness(this.overlayView);
                this.sharpnessSeek.setMax(100);
                if (this.sharpnessBitmap != null) {
                    this.sharpnessSeek.setProgress(this.sharpnessValue);
                }
                this.sharpnessSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress 1 to 10 lands in the final else with level 2. Higher bands rise
                        // unevenly; for example, progress 85 is in 81–100 and gives level 30,
                        // saved as 100.
                        if (progress == 0) {
                            PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.originalBitmap);
                            PhotoEditActivity.this.sharpnessLevel = 0;
                        } else if (progress <= 0 || progress > 10) {
                            if (progress > 10 && progress <= 20) {
                                PhotoEditActivity.this.sharpnessLevel = 5;
                                PhotoEditActivity.this.sharpnessValue = 20;
                            } else if (progress > 20 && progress <= 30) {
                                PhotoEditActivity.this.sharpnessLevel = 8;
                                PhotoEditActivity.this.sharpnessValue = 30;
                            } else if (progress > 30 && progress <= 40) {
                                PhotoEditActivity.this.sharpnessLevel = 10;
                                PhotoEditActivity.this.sharpnessValue = 40;
                            } else if (progress > 40 && progress <= 50) {
                                PhotoEditActivity.this.sharpnessLevel = 12;
                                PhotoEditActivity.this.sharpnessValue = 50;
                            } else if (progress > 50 && progress <= 60) {
                                PhotoEditActivity.this.sharpnessLevel = 15;
                                PhotoEditActivity.this.sharpnessValue = 60;
                            } else if (progress > 60 && progress <= 70) {
                                PhotoEditActivity.this.sharpnessLevel = 20;
                                PhotoEditActivity.this.sharpnessValue = 70;
                            } else if (progress > 70 && progress <= 80) {
                                PhotoEditActivity.this.sharpnessLevel = 25;
                                PhotoEditActivity.this.sharpnessValue = 80;
                            } else if (progress > 80 && progress <= 100) {
                                PhotoEditActivity.this.sharpnessLevel = 30;
                                PhotoEditActivity.this.sharpnessValue = 100;
                            }
                        } else {
                            PhotoEditActivity.this.sharpnessLevel = 2;
                            PhotoEditActivity.this.sharpnessValue = 10;
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Sharpening runs once, on release, with the last level chosen.
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        new SharpnessTask().execute(new String[0]);
                    }
                });
                return;
            // Neither emojiBitmap nor emojiAvailable is reset here, so an emoji added earlier, or
            // a picker already opened, blocks a second one. That case shows the toast through the
            // break.
            case R.id.btnSmiley:
                this.contrastBitmap = null;
                this.sharpnessBitmap = null;
                this.blurBitmap = null;
                this.mirroredBitmap = null;
                this.croppedBitmap = null;
                this.rotatedBitmap = null;
                this.watermarkBitmap = null;
                this.brightnessBitmap = null;
                this.watermarkAvailable = Boolean.valueOf(true);
                this.brightSeek.setVisibility(View.GONE);
                this.sharpnessSeek.setVisibility(View.GONE);
                this.contrastSeek.setVisibility(View.GONE);
                this.blurSeek.setVisibility(View.GONE);
                this.filterLayout.setVisibility(View.GONE);
                if (this.emojiBitmap != null || !this.emojiAvailable.booleanValue()) {
                    toast = Toast.makeText(getApplicationContext(), "Already Emoji Added !!", Toast.LENGTH_SHORT);
                    break;
                } else {
                    showEmojiWatermarkDialog();
                    return;
                }
            // Mirrors the Smiley branch: watermarkBitmap and watermarkAvailable are kept, so only
            // one text watermark can be added until another tool resets them.
            case R.id.btnText:
                this.contrastBitmap = null;
                this.sharpnessBitmap = null;
                this.blurBitmap = null;
                this.croppedBitmap = null;
                this.rotatedBitmap = null;
                this.mirroredBitmap = null;
                this.emojiBitmap = null;
                this.brightnessBitmap = null;
                this.emojiAvailable = Boolean.valueOf(true);
                this.brightSeek.setVisibility(View.GONE);
                this.sharpnessSeek.setVisibility(View.GONE);
                this.contrastSeek.setVisibility(View.GONE);
                this.blurSeek.setVisibility(View.GONE);
                this.filterLayout.setVisibility(View.GONE);
                if (this.watermarkBitmap != null || !this.watermarkAvailable.booleanValue()) {
                    toast = Toast.makeText(getApplicationContext(), "Already Watermark Added !!", Toast.LENGTH_SHORT);
                    break;
                } else {
                    showTextWatermarkDialog();
                    return;
                }
            // Only shows the thumbnail strip. The selection is handled in onFilterSelected, and
            // currentBitmap is left as it is.
            case R.id.btnfilter:
                this.contrastBitmap = null;
                this.sharpnessBitmap = null;
                this.blurBitmap = null;
                this.croppedBitmap = null;
                this.rotatedBitmap = null;
                this.mirroredBitmap = null;
                this.watermarkBitmap = null;
                this.emojiBitmap = null;
                this.brightnessBitmap = null;
                this.watermarkAvailable = Boolean.valueOf(true);
                this.emojiAvailable = Boolean.valueOf(true);
                this.filterLayout.setVisibility(View.VISIBLE);
                this.brightSeek.setVisibility(View.GONE);
                this.sharpnessSeek.setVisibility(View.GONE);
                this.contrastSeek.setVisibility(View.GONE);
                this.blurSeek.setVisibility(View.GONE);
                return;
            default:
                return;
        }
        // Reached only from the Apply branch and the two "already added" branches.
        toast.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flag is set before super.onCreate and setContentView
        // so the layout is built without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);
        // The image view has to be bound before initEditControls, which loads the photo into it.
        this.iconView = (ImageView) findViewById(R.id.imgicon);
        this.editImageView = (ImageView) findViewById(R.id.ivEdit);
        this.iconView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PhotoEditActivity.this.onBackPressed();
            }
        });
        if (this.emojiBitmap != null) {
            this.emojiBitmap = null;
        }
        // The order matters: controls and the photo come first, then the seek bars, then the
        // strip, whose task reads originalBitmap. onPostExecute runs on the main thread after
        // onCreate returns, so thumbnailAdapter is already set when the task fills it.
        initEditControls();
        initSeekBars();
        initThumbnailList();
        this.thumbnails = new ArrayList<>();
        this.thumbnailAdapter = new FilterThumbnailAdapter(this.thumbnails, this);
        this.thumbnailList.setAdapter(this.thumbnailAdapter);
    }

    /**
     * Crops the most recent overlay result if there is one, otherwise the base. OK makes the crop
     * the current image but not the base.
     */
    public void showCropDialog() {
        this.cropDialog = new Dialog(this);
        // Feature 1 is FEATURE_NO_TITLE. It must be requested before setContentView, or the window
        // throws.
        this.cropDialog.requestWindowFeature(1);
        this.cropDialog.setContentView(R.layout.dialog_crop);
        this.cropDialog.setCancelable(false);
        Window window = this.cropDialog.getWindow();
        window.setLayout(-1, -1);
        // Flag 2 is FLAG_DIM_BEHIND, so the activity behind is not dimmed. The second setLayout
        // replaces the first, leaving the dialog at wrap_content.
        window.clearFlags(2);
        this.cropDialog.getWindow().setLayout(-2, -2);
        this.cropDialog.show();
        this.cropImageView = (CropImageView) this.cropDialog.findViewById(R.id.cropimage);
        this.cropOkButton = (Button) this.cropDialog.findViewById(R.id.btncropOK);
        // The choice follows the watermark dialogs. After their Done, emojiBitmap or
        // watermarkBitmap holds the flattened frame, and that capture is what gets cropped.
        if (this.emojiBitmap != null) {
            this.cropImageView.setImageBitmap(this.emojiBitmap);
        } else if (this.watermarkBitmap != null) {
            this.cropImageView.setImageBitmap(this.watermarkBitmap);
        } else {
            this.cropImageView.setImageBitmap(this.originalBitmap);
        }
        this.cropOkButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The cropper returns the region currently framed in the CropImageView, and that
                // becomes the current result.
                PhotoEditActivity.this.croppedBitmap = PhotoEditActivity.this.cropImageView.getCroppedImage();
                PhotoEditActivity.this.currentBitmap = PhotoEditActivity.this.croppedBitmap;
                PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.currentBitmap);
                PhotoEditActivity.this.cropDialog.dismiss();
            }
        });
        // Back closes the dialog and drops the crop result. Returning true
        // consumes every key, which is what lets Back close a dialog that is not cancelable.
        this.cropDialog.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    PhotoEditActivity.this.cropDialog.dismiss();
                    PhotoEditActivity.this.croppedBitmap = null;
                }
                return true;
            }
        });
    }

    /**
     * Lets the user pick an emoji; the pick is added as a sticker to the emoji watermark dialog's
     * frame.
     */
    public void showSmileyDialog() {
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // The height is the longer screen side divided by 2.1 in landscape or 1.5 in portrait. For
        // example, 1920×1080 gives 1920/2.1 ≈ 914 px, and 1080×1920 gives 1920/1.5 = 1280 px.
        double longSide = screenWidth > screenHeight ? (double) screenWidth : (double) screenHeight;
        double divisor = screenWidth > screenHeight ? 2.1d : 1.5d;
        this.smileyDialog = new Dialog(this);
        this.smileyDialog.requestWindowFeature(1);
        this.smileyDialog.setContentView(R.layout.dialog_smiley);
        this.smileyDialog.setCancelable(true);
        Window window = this.smileyDialog.getWindow();
        window.setLayout(-1, -1);
        window.clearFlags(2);
        this.smileyDialog.getWindow().setLayout(screenWidth - 10, (int) (longSide / divisor));
        GridView gridView = (GridView) this.smileyDialog.findViewById(R.id.gridSmiley);
        // One column per 100 dp of screen width. For example, 1080 px at density 3 gives 3.6,
        // truncated to 3 columns. A count of 7 or more is cut to 5, while 6 is kept.
        int noOfColumns = (int) (((float) getWindowManager().getDefaultDisplay().getWidth()) / (getResources().getDisplayMetrics().density * 100.0f));
        if (noOfColumns > 6) {
            noOfColumns = 5;
        }
        this.smileyAdapter = new SmileyAdapter(getApplicationContext());
        gridView.setNumColumns(noOfColumns);
        gridView.setAdapter(this.smileyAdapter);
        this.smileyDialog.show();
        // Consumes every key, so only Back does anything, and it closes the picker without a
        // choice.
        this.smileyDialog.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    PhotoEditActivity.this.smileyDialog.dismiss();
                }
                return true;
            }
        });
        gridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes SmileyAdapter.emojiResIds, so the adapter's item order
                // must match that array. Setting emojiBitmap is what lets the watermark dialog's
                // Done proceed.
                PhotoEditActivity.this.emojiBitmap = BitmapFactory.decodeResource(PhotoEditActivity.this.getResources(), SmileyAdapter.emojiResIds[position]);
                PhotoEditActivity.this.addOverlay(PhotoEditActivity.this.emojiBitmap);
                PhotoEditActivity.this.smileyDialog.dismiss();
            }
        });
    }

    /**
     * Shares the layout with the text watermark dialog. It needs a non-null originalBitmap, whose
     * size it reads.
     */
    public void showEmojiWatermarkDialog() {
        this.watermarkDialog = new Dialog(this);
        this.watermarkDialog.requestWindowFeature(1);
        this.watermarkDialog.setContentView(R.layout.dialog_text_on_photo);
        this.watermarkDialog.setCancelable(false);
        Window window = this.watermarkDialog.getWindow();
        window.setLayout(-1, -1);
        window.clearFlags(2);
        this.watermarkDialog.getWindow().setLayout(-2, -2);
        this.watermarkDialog.show();
        Button btn_add_emoji = (Button) this.watermarkDialog.findViewById(R.id.btnADD);
        Button btn_Done = (Button) this.watermarkDialog.findViewById(R.id.btntextOK);
        ImageView img_preview = (ImageView) this.watermarkDialog.findViewById(R.id.imgBitmap);
        img_preview.setImageBitmap(this.originalBitmap);
        this.bitmapWidth = this.originalBitmap.getWidth();
        this.bitmapHeight = this.originalBitmap.getHeight();
        Display dis = getWindowManager().getDefaultDisplay();
        int screenWidth = dis.getWidth();
        int screenHeight = dis.getHeight();
        this.textFrame = (FrameLayout) this.watermarkDialog.findViewById(R.id.frameText);
        // When the screen is larger than the photo in either direction, the frame and preview are
        // set to the photo's exact pixel size, so the capture matches the photo. For example, a
        // 720×1280 photo on a 1080×1920 screen gets a 720×1280 frame; otherwise the sizes from the
        // layout stay.
        if (screenWidth > this.bitmapWidth || screenHeight > this.bitmapHeight) {
            android.widget.LinearLayout.LayoutParams imgParams = new android.widget.LinearLayout.LayoutParams(this.bitmapWidth, this.bitmapHeight);
            this.textFrame.setLayoutParams(imgParams);
            img_preview.setLayoutParams(new FrameLayout.LayoutParams(this.bitmapWidth, this.bitmapHeight));
        }
        final int w = screenWidth;
        final int h = screenHeight;
        // The picker can be opened once per dialog. The flag turns false as soon as it opens, so a
        // second tap shows the toast even if the picker was closed without a pick.
        btn_add_emoji.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (PhotoEditActivity.this.emojiBitmap == null) {
                    if (PhotoEditActivity.this.emojiAvailable.booleanValue()) {
                        PhotoEditActivity.this.showSmileyDialog();
                        PhotoEditActivity.this.emojiAvailable = Boolean.valueOf(false);
                    } else {
                        PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.toast_already_emoji_added));
                    }
                } else {
                    PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.toast_already_emoji_added));
                }
            }
        });
        btn_Done.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // captureView flattens the preview and its sticker into one bitmap, which replaces
                // the sticker source in emojiBitmap and becomes the current image.
                if (PhotoEditActivity.this.emojiBitmap != null) {
                    PhotoEditActivity.this.emojiBitmap = PhotoEditActivity.captureView(PhotoEditActivity.this.textFrame);
                    PhotoEditActivity.this.currentBitmap = PhotoEditActivity.this.emojiBitmap;
                    PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.currentBitmap);
                    PhotoEditActivity.this.watermarkDialog.dismiss();
                    // Crop follows when the screen is no wider or no taller than the photo. For
                    // example, a 3000×2000 photo on a 1080×1920 screen gives 1080 ≤ 3000, so the
                    // crop dialog opens on the capture. A 720×1280 photo on the same screen skips
                    // it.
                    if (w <= PhotoEditActivity.this.bitmapWidth || h <= PhotoEditActivity.this.bitmapHeight) {
                        PhotoEditActivity.this.showCropDialog();
                    }
                    return;
                }
                PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.toast_first_create_watermark_emoji));
            }
        });
        // Back drops the dialog along with any sticker and enables the emoji tool again. Every key
        // is consumed.
        this.watermarkDialog.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    PhotoEditActivity.this.watermarkDialog.dismiss();
                    PhotoEditActivity.this.emojiBitmap = null;
                    PhotoEditActivity.this.emojiAvailable = Boolean.valueOf(true);
                }
                return true;
            }
        });
    }

    /**
     * Edits the watermark text, font and colour. Done renders the styled TextView to a bitmap and
     * adds it as a sticker to textFrame.
     */
    public void showTextDialog() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        double longSide = width > height ? (double) width : (double) height;
        // Same sizing rule as the emoji picker: the longer side divided by 2.1 in landscape or 1.5
        // in portrait.
        double divisor = width > height ? 2.1d : 1.5d;
        this.textDialog = new Dialog(this);
        this.textDialog.requestWindowFeature(1);
        this.textDialog.setContentView(R.layout.dialog_text);
        this.textDialog.setCancelable(true);
        this.textDialog.getWindow().setLayout(width - 10, (int) (longSide / divisor));
        this.watermarkText = (TextView) this.textDialog.findViewById(R.id.txtTextView);
        this.watermarkText.setBackgroundColor(Color.TRANSPARENT);
        final ImageButton textColor = (ImageButton) this.textDialog.findViewById(R.id.imgbtnSelect);
        final EditText edt_showtxt = (EditText) this.textDialog.findViewById(R.id.edtAddText);
        Button addText = (Button) this.textDialog.findViewById(R.id.btnAddText);
        Button doneText = (Button) this.textDialog.findViewById(R.id.btnokDone);
        final Spinner fontSpinner = (Spinner) this.textDialog.findViewById(R.id.spinnerFont);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{"Select Font Type", "Type 1", "Type 2", "Type 3", "Type 4", "Type 5", "Type 6", "Type 7"});
        // The seven typefaces are loaded from assets each time the dialog opens. Their order must
        // match the "Type 1"–"Type 7" labels and the positions tested in the adapter and the
        // listener.
        final Typeface anthro = Typeface.createFromAsset(getAssets(), "fonts/anthro.ttf");
        final Typeface gbshinto = Typeface.createFromAsset(getAssets(), "fonts/gbshinto.otf");
        final Typeface hiruko = Typeface.createFromAsset(getAssets(), "fonts/hiruko.ttf");
        final Typeface kosova = Typeface.createFromAsset(getAssets(), "fonts/kosova.ttf");
        final Typeface prida = Typeface.createFromAsset(getAssets(), "fonts/prida.otf");
        final Typeface questrial = Typeface.createFromAsset(getAssets(), "fonts/questrial.ttf");
        final Typeface whatrg = Typeface.createFromAsset(getAssets(), "fonts/whatrg.ttf");
        // Both the closed spinner and its drop-down show each entry in its own font. Position 0,
        // the prompt, uses the default font.
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinne_rtext, new String[]{"Select Font Type", "Type 1", "Type 2", "Type 3", "Type 4", "Type 5", "Type 6", "Type 7"}) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) view).setTypeface(null);
                }
                if (position == 1) {
                    ((TextView) view).setTypeface(anthro);
                }
                if (position == 2) {
                    ((TextView) view).setTypeface(gbshinto);
                }
                if (position == 3) {
                    ((TextView) view).setTypeface(hiruko);
                }
                if (position == 4) {
                    ((TextView) view).setTypeface(kosova);
                }
                if (position == 5) {
                    ((TextView) view).setTypeface(prida);
                }
                if (position == 6) {
                    ((TextView) view).setTypeface(questrial);
                }
                if (position == 7) {
                    ((TextView) view).setTypeface(whatrg);
                }
                return view;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) view).setTypeface(null);
                }
                if (position == 1) {
                    ((TextView) view).setTypeface(anthro);
                }
                if (position == 2) {
                    ((TextView) view).setTypeface(gbshinto);
                }
                if (position == 3) {
                    ((TextView) view).setTypeface(hiruko);
                }
                if (position == 4) {
                    ((TextView) view).setTypeface(kosova);
                }
                if (position == 5) {
                    ((TextView) view).setTypeface(prida);
                }
                if (position == 6) {
                    ((TextView) view).setTypeface(questrial);
                }
                if (position == 7) {
                    ((TextView) view).setTypeface(whatrg);
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSpinner.setAdapter(myAdapter);
        // A spinner reports its initial selection, position 0, once it has an adapter, so the
        // preview text starts in the default font.
        fontSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    PhotoEditActivity.this.watermarkText.setTypeface(null);
                }
                if (position == 1) {
                    PhotoEditActivity.this.watermarkText.setTypeface(anthro);
                }
                if (position == 2) {
                    PhotoEditActivity.this.watermarkText.setTypeface(gbshinto);
                }
                if (position == 3) {
                    PhotoEditActivity.this.watermarkText.setTypeface(hiruko);
                }
                if (position == 4) {
                    PhotoEditActivity.this.watermarkText.setTypeface(kosova);
                }
                if (position == 5) {
                    PhotoEditActivity.this.watermarkText.setTypeface(prida);
                }
                if (position == 6) {
                    PhotoEditActivity.this.watermarkText.setTypeface(questrial);
                }
                if (position == 7) {
                    PhotoEditActivity.this.watermarkText.setTypeface(whatrg);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Every tap on the field clears it, which removes any placeholder before typing.
        edt_showtxt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                edt_showtxt.setText("");
            }
        });
        // Add copies non-empty text into the preview. matches("") is true only for an empty
        // string.
        addText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String msg_txt = edt_showtxt.getText().toString();
                if (!msg_txt.matches("")) {
                    PhotoEditActivity.this.watermarkText.setText(msg_txt);
                    PhotoEditActivity.this.textEntered = Boolean.valueOf(true);
                    return;
                }
                PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.lbl_enter_text));
                PhotoEditActivity.this.textEntered = Boolean.valueOf(false);
            }
        });
        textColor.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                PhotoEditActivity.this.showColorPicker();
            }
        });
        // Done needs text that is non-empty, was pushed with Add, and is not exactly "Sample".
        // Then the preview TextView, with its transparent background, is drawn into a bitmap of
        // its current laid-out size and added as a sticker.
        doneText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String sampletext = "Sample";
                String str = edt_showtxt.getText().toString();
                if (str.matches("")) {
                    PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.lbl_enter_text));
                } else if (!Boolean.TRUE.equals(PhotoEditActivity.this.textEntered) || str.matches("") || str.matches(sampletext)) {
                    PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.lbl_enter_add_button));
                } else {
                    PhotoEditActivity.this.watermarkBitmap = Bitmap.createBitmap(PhotoEditActivity.this.watermarkText.getWidth(), PhotoEditActivity.this.watermarkText.getHeight(), Config.ARGB_8888);
                    Canvas canvas = new Canvas(PhotoEditActivity.this.watermarkBitmap);
                    PhotoEditActivity.this.watermarkText.setText(edt_showtxt.getText().toString());
                    PhotoEditActivity.this.watermarkText.draw(canvas);
                    PhotoEditActivity.this.addOverlay(PhotoEditActivity.this.watermarkBitmap);
                    PhotoEditActivity.this.textDialog.dismiss();
                }
            }
        });
        this.textDialog.show();
        // Only Back is consumed here, so other keys, such as typing in the field, reach the dialog
        // as usual.
        this.textDialog.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    PhotoEditActivity.this.textDialog.dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Each slideUpDown method toggles one bar with the slide-up or slide-down animation. Their
     * tool buttons call them on every tap, so the same button opens and closes its bar.
     */
    public void slideUpDownSeekContrast(View view) {
        if (!isContrastShown()) {
            this.contrastSeek.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up));
            this.contrastSeek.setVisibility(View.VISIBLE);
            return;
        }
        this.contrastSeek.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_down));
        this.contrastSeek.setVisibility(View.GONE);
    }

    public void slideUpDownSeekBlur(View view) {
        if (!isBlurShown()) {
            this.blurSeek.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up));
            this.blurSeek.setVisibility(View.VISIBLE);
            return;
        }
        this.blurSeek.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_down));
        this.blurSeek.setVisibility(View.GONE);
    }

    public void slideUpDownSeekBright(View view) {
        if (!isBrightShown()) {
            this.brightSeek.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up));
            this.brightSeek.setVisibility(View.VISIBLE);
            return;
        }
        this.brightSeek.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_down));
        this.brightSeek.setVisibility(View.GONE);
    }

    public void slideUpDownSeekSharpness(View view) {
        if (!isSharpnessShown()) {
            this.sharpnessSeek.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up));
            this.sharpnessSeek.setVisibility(View.VISIBLE);
            return;
        }
        this.sharpnessSeek.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_down));
        this.sharpnessSeek.setVisibility(View.GONE);
    }

    /**
     * Same flow as the emoji version, with showTextDialog as the sticker source and
     * watermarkBitmap and watermarkAvailable as its state.
     */
    public void showTextWatermarkDialog() {
        this.watermarkDialog = new Dialog(this);
        this.watermarkDialog.requestWindowFeature(1);
        this.watermarkDialog.setContentView(R.layout.dialog_text_on_photo);
        this.watermarkDialog.setCancelable(false);
        Window window = this.watermarkDialog.getWindow();
        window.setLayout(-1, -1);
        window.clearFlags(2);
        this.watermarkDialog.getWindow().setLayout(-2, -2);
        this.watermarkDialog.show();
        Button btn_add_text = (Button) this.watermarkDialog.findViewById(R.id.btnADD);
        Button btn_Done = (Button) this.watermarkDialog.findViewById(R.id.btntextOK);
        ImageView img_preview = (ImageView) this.watermarkDialog.findViewById(R.id.imgBitmap);
        img_preview.setImageBitmap(this.originalBitmap);
        this.bitmapWidth = this.originalBitmap.getWidth();
        this.bitmapHeight = this.originalBitmap.getHeight();
        Display dis = getWindowManager().getDefaultDisplay();
        int screenWidth = dis.getWidth();
        int screenHeight = dis.getHeight();
        this.textFrame = (FrameLayout) this.watermarkDialog.findViewById(R.id.frameText);
        if (screenWidth > this.bitmapWidth || screenHeight > this.bitmapHeight) {
            android.widget.LinearLayout.LayoutParams imgParams = new android.widget.LinearLayout.LayoutParams(this.bitmapWidth, this.bitmapHeight);
            this.textFrame.setLayoutParams(imgParams);
            img_preview.setLayoutParams(new FrameLayout.LayoutParams(this.bitmapWidth, this.bitmapHeight));
        }
        final int w = screenWidth;
        final int h = screenHeight;
        // The text dialog can be opened once per dialog. The flag turns false when it opens, even
        // if it is then closed without adding text.
        btn_add_text.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (PhotoEditActivity.this.watermarkBitmap == null) {
                    if (PhotoEditActivity.this.watermarkAvailable.booleanValue()) {
                        PhotoEditActivity.this.showTextDialog();
                        PhotoEditActivity.this.watermarkAvailable = Boolean.valueOf(false);
                    } else {
                        PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.toast_already_watermark_added));
                    }
                } else {
                    PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.toast_already_watermark_added));
                }
            }
        });
        btn_Done.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // watermarkBitmap, first set by the text dialog, is replaced by the flattened
                // frame of photo plus text, which becomes the current image.
                if (PhotoEditActivity.this.watermarkBitmap != null) {
                    PhotoEditActivity.this.watermarkBitmap = PhotoEditActivity.captureView(PhotoEditActivity.this.textFrame);
                    PhotoEditActivity.this.currentBitmap = PhotoEditActivity.this.watermarkBitmap;
                    PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.currentBitmap);
                    PhotoEditActivity.this.watermarkDialog.dismiss();
                    // Crop follows when the screen is no wider or no taller than the photo, the
                    // same rule as the emoji dialog.
                    if (w <= PhotoEditActivity.this.bitmapWidth || h <= PhotoEditActivity.this.bitmapHeight) {
                        PhotoEditActivity.this.showCropDialog();
                    }
                    return;
                }
                PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.toast_first_create_watermark));
            }
        });
        // Back discards the dialog and any text sticker and enables the text tool again. Every key
        // is consumed.
        this.watermarkDialog.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    PhotoEditActivity.this.watermarkDialog.dismiss();
                    PhotoEditActivity.this.watermarkBitmap = null;
                    PhotoEditActivity.this.watermarkAvailable = Boolean.valueOf(true);
                }
                return true;
            }
        });
    }

    /**
     * Reads blurLevel and originalBitmap off the main thread and publishes the result through
     * blurBitmap. AsyncTask makes the doInBackground writes visible to onPostExecute.
     */
    class BlurTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Bitmap previous;

        BlurTask() {
        }

        /**
         * Each run filters originalBitmap and not the last result, so moving the bar changes the
         * blur instead of stacking it. The previous blur result is released once the new one is
         * shown, on the main thread.
         */
        protected String doInBackground(String... arg0) {
            this.previous = PhotoEditActivity.this.blurBitmap;
            PhotoEditActivity.this.blurBitmap = BlurFilter.blur(PhotoEditActivity.this.originalBitmap, 1.0f, PhotoEditActivity.this.blurLevel);
            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The new result goes into the view before the previous one is recycled, so the view
            // never draws a recycled bitmap.
            PhotoEditActivity.this.currentBitmap = PhotoEditActivity.this.blurBitmap;
            PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.currentBitmap);
            PhotoEditActivity.this.recycleBitmap(this.previous);
            PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.lbl_done_blur));
            this.progressDialog.dismiss();
        }

        /**
         * Built and shown on the main thread before the work starts. It is not cancelable, so the
         * user waits for onPostExecute to dismiss it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(PhotoEditActivity.this);
            this.progressDialog.setMessage(PhotoEditActivity.this.getResources().getString(R.string.lbl_proccessing));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.getWindow().setGravity(Gravity.CENTER);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.show();
        }
    }

    /**
     * Same flow as BlurTask, with a new SharpnessFilter for each run and sharpnessBitmap as the
     * result field.
     */
    class SharpnessTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Bitmap previous;

        SharpnessTask() {
        }

        protected String doInBackground(String... arg0) {
            this.previous = PhotoEditActivity.this.sharpnessBitmap;
            PhotoEditActivity.this.sharpnessBitmap = new SharpnessFilter().apply(PhotoEditActivity.this.originalBitmap, PhotoEditActivity.this.sharpnessLevel);
            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            PhotoEditActivity.this.currentBitmap = PhotoEditActivity.this.sharpnessBitmap;
            PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.currentBitmap);
            // The previous sharpness result is released only after the new one replaces it in the
            // view.
            PhotoEditActivity.this.recycleBitmap(this.previous);
            PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.lbl_done));
            this.progressDialog.dismiss();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner dialog is not cancelable, so the user waits for onPostExecute to dismiss
            // it.
            this.progressDialog = new ProgressDialog(PhotoEditActivity.this);
            this.progressDialog.setMessage(PhotoEditActivity.this.getResources().getString(R.string.lbl_proccessing));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.getWindow().setGravity(Gravity.CENTER);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.show();
        }
    }

    /**
     * Downloads the remote photo off the main thread, then shows it. If the download fails,
     * originalBitmap stays null, the view is blank, and the edit bar still appears.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Void> {
        LoadImageTask() {
        }

        protected Void doInBackground(Void... arg0) {
            PhotoEditActivity.this.originalBitmap = PhotoEditActivity.downloadBitmap(PhotoEditActivity.imagePath);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.originalBitmap);
            PhotoEditActivity.this.editLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as BlurTask, with the shared contrastFilter and contrastBitmap as the result
     * field.
     */
    class ContrastTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Bitmap previous;

        ContrastTask() {
        }

        protected String doInBackground(String... arg0) {
            this.previous = PhotoEditActivity.this.contrastBitmap;
            PhotoEditActivity.this.contrastBitmap = PhotoEditActivity.this.contrastFilter.apply(PhotoEditActivity.this.originalBitmap, PhotoEditActivity.this.contrastLevel);
            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            PhotoEditActivity.this.currentBitmap = PhotoEditActivity.this.contrastBitmap;
            PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.currentBitmap);
            // The previous contrast result is released only once it is off screen.
            PhotoEditActivity.this.recycleBitmap(this.previous);
            PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.lbl_done_contrast));
            this.progressDialog.dismiss();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(PhotoEditActivity.this);
            this.progressDialog.setMessage(PhotoEditActivity.this.getResources().getString(R.string.lbl_proccessing));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.getWindow().setGravity(Gravity.CENTER);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.show();
        }
    }

    /**
     * Builds one filtered copy of the base per thumbnail in ThumbnailsManager's shared list. It is
     * cleared first, so reopening the editor starts from an empty strip.
     */
    private class LoadFiltersTask extends AsyncTask<String, String, Boolean> {
        private LoadFiltersTask() {
        }

        protected Boolean doInBackground(String... arg0) {
            ThumbnailsManager.clearThumbs();
            // A photo that could not be loaded leaves the strip empty.
            if (PhotoEditActivity.this.originalBitmap == null) {
                return Boolean.valueOf(false);
            }
            // The order of these calls fixes the filter ids: index 0 is the unfiltered base, 1 is
            // GRAY, and so on to 19, GOTHAM. onFilterSelected depends on that order. Each filter
            // runs on the full-size base.
            ThumbnailsManager.addThumb(new ThumbnailItem(PhotoEditActivity.this.originalBitmap));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.GRAY)));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.RELIEF)));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.AVERAGE_BLUR, Integer.valueOf(9))));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.OIL, Integer.valueOf(10))));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.NEON, Integer.valueOf(200), Integer.valueOf(50), Integer.valueOf(100))));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.PIXELATE, Integer.valueOf(9))));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.TV)));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.INVERT)));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.BLOCK)));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.OLD)));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.SHARPEN)));
            // The light is centred on the photo, with a radius of half the shorter side; for
            // example, 1000×600 gives centre (500, 300) and radius 300.
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.LIGHT, Integer.valueOf(PhotoEditActivity.this.originalBitmap.getWidth() / 2), Integer.valueOf(PhotoEditActivity.this.originalBitmap.getHeight() / 2), Integer.valueOf(Math.min(PhotoEditActivity.this.originalBitmap.getWidth() / 2, PhotoEditActivity.this.originalBitmap.getHeight() / 2)))));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.LOMO)));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.HDR)));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.GAUSSIAN_BLUR, Double.valueOf(1.2d))));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.SOFT_GLOW, Double.valueOf(0.6d))));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.SKETCH)));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.MOTION_BLUR, Integer.valueOf(5), Integer.valueOf(1))));
            ThumbnailsManager.addThumb(new ThumbnailItem(ImageFilter.applyFilter(PhotoEditActivity.this.originalBitmap, ImageFilter.Filter.GOTHAM)));
            return Boolean.valueOf(true);
        }

        protected void onPostExecute(Boolean result) {
            // Runs even when loading was skipped, and then the strip stays empty. The processed
            // list also replaces thumbnails, which is the list onFilterSelected indexes.
            PhotoEditActivity.this.thumbnails = ThumbnailsManager.processThumbs(PhotoEditActivity.this.getApplicationContext());
            PhotoEditActivity.this.thumbnailAdapter.setItems(PhotoEditActivity.this.thumbnails);
            PhotoEditActivity.this.thumbnailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same flow as BlurTask, with the shared brightnessFilter and brightnessBitmap as the result
     * field.
     */
    class BrightnessTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Bitmap previous;

        BrightnessTask() {
        }

        protected String doInBackground(String... arg0) {
            this.previous = PhotoEditActivity.this.brightnessBitmap;
            PhotoEditActivity.this.brightnessBitmap = PhotoEditActivity.this.brightnessFilter.apply(PhotoEditActivity.this.originalBitmap, PhotoEditActivity.this.brightnessLevel);
            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            PhotoEditActivity.this.currentBitmap = PhotoEditActivity.this.brightnessBitmap;
            PhotoEditActivity.this.editImageView.setImageBitmap(PhotoEditActivity.this.currentBitmap);
            // The previous brightness result is released only after the new one is shown.
            PhotoEditActivity.this.recycleBitmap(this.previous);
            PhotoEditActivity.this.showToast(PhotoEditActivity.this.getResources().getString(R.string.lbl_set_brightness));
            this.progressDialog.dismiss();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(PhotoEditActivity.this);
            this.progressDialog.setMessage(PhotoEditActivity.this.getResources().getString(R.string.lbl_proccessing));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.getWindow().setGravity(Gravity.CENTER);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.show();
        }
    }
}
