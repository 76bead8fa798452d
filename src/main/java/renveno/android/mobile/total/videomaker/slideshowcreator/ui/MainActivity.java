/*
 * Main screen of a slideshow video maker. On create it resets the shared project state and gets
 * storage access. It then builds the working folder tree under external storage, copies the
 * bundled ffmpeg binary into the app data folder and marks it executable, and fills static lists
 * of saved videos and drafts for the two-tab pager. Alongside this it asks a server for a newer
 * version and, on request, for a list of promoted apps. Each start counts a launch in
 * SharedPreferences, and that count decides when an interstitial ad is shown. setupFolders runs
 * only once storage permission is granted, or directly below Android M, so the video and draft
 * lists stay empty until then.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrolor.adapter.ConnectionChecker;
import com.dalrolor.google.JsonHttpClient;
import com.dalrolor.adapter.PagerSlidingTabStrip;
import com.dalrolor.facebook.PhotoStore;
import com.google.android.gms.ads.AdView;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.DraftGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.VideoGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.fragment.MediaPickerFragment;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.FcmRegistration;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.PrefsHelper;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.StreamSaver;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.WakeLockHelper;

import lib.common.dialog.MessageDialog;
import lib.common.prompt.LaunchPrompt;
import media.picker.intent.ImagePickerIntent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private MainPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Holds the entries of the Videos folder after loadVideoPaths runs; setupFolders lists drafts
     * into a local variable of the same name, not into this field.
     */
    public File[] listFile;
    /**
     * Packed colour int set in onCreate and handed to the tab strip as its indicator colour.
     */
    private int tabIndicatorColor;
    RelativeLayout adContainer;
    /**
     * These lists are static, so they outlive the activity and are shared by every instance. Any
     * code that refills them must clear them first: videoPaths is cleared right before
     * loadVideoPaths, and draftPaths is cleared in onCreate before setupFolders appends to it.
     */
    public static ArrayList<String> videoPaths = new ArrayList<>();
    public static ArrayList<String> draftPaths = new ArrayList<>();
    /**
     * collectImages only appends to this list, so a caller that needs a fresh list must clear it
     * first.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    AdView bannerAd;
    MessageDialog dialog;
    /**
     * The two request codes tell onRequestPermissionsResult which flow to continue: the load code
     * resumes setupFolders, and the pick code opens the image picker.
     */
    int pickPermissionRequest = 101, loadPermissionRequest = 102;
    ImageButton addPhotosButton;
    String storageRoot;
    /**
     * Filled by LoadAdListTask; a non-empty image list is what makes the task open
     * ApplicationsActivity.
     */
    public static ArrayList<String> adImageUrls = new ArrayList<String>();
    public static ArrayList<String> adStoreUrls = new ArrayList<String>();
    /**
     * Kept so onDestroy can cancel a registration still in flight; the task clears it itself when
     * it finishes.
     */
    AsyncTask<Void, Void, Void> tokenTask;
    public static String deviceId = "";
    /**
     * Cached copies of the ShowAds preferences, refreshed by recordLaunch and read by
     * shouldShowAds. Until recordLaunch runs, installDate is the class-load time, so the two-day
     * rule cannot pass yet.
     */
    private static Date installDate = new Date();
    private static int launchCount = 0;
    private static boolean optedOut = false;
    /**
     * Both are written by CheckUpdateTask on its worker thread and read in its onPostExecute.
     * latestVersionCode stays 0 when the request fails, and then no update dialog appears.
     */
    int latestVersionCode;
    String updatePackage;
    /**
     * The first name serves both as the asset to copy and as the file name inside the app data
     * folder.
     */
    public String[] ffmpegNames = {"ffmpeg"};
    JsonHttpClient apiClient = new JsonHttpClient();
    String adListUrl = "http://android.apps.example/jpvideomaker/api/get_adlist";
    String updateCheckUrl = "http://android.apps.example/jpvideomaker/api/check_update";

    /**
     * Sets up the full-screen window, the toolbar, the pager and its tabs, and the ads. It also
     * resets all project state and starts folder setup, either directly or after the permission
     * prompt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this runs
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        ConnectionChecker connectionChecker = new ConnectionChecker(this);
        Boolean isConnected = connectionChecker.isConnected();

        adContainer = (RelativeLayout) findViewById(R.id.rl_adview);
        tabIndicatorColor = -13388315;
        // The update check is skipped entirely when offline, so no update dialog can appear in
        // that case.
        if (isConnected)
            new CheckUpdateTask().execute();

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        // finish() only schedules the close; the rest of onCreate still runs for this instance.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }
        // Clears every selection, draft, theme, cover, audio and effect left from an earlier
        // project, so a new project starts empty even though these values live in static fields.
        DynamicGridViewActivity.imagesPrepared = false;
        AppState.selectedFolder = null;
        AppState.selectedImages.clear();
        AppState.selectedDraftPath = null;
        AppState.themePath = null;
        AppState.backCoverPath = null;
        AppState.frontCoverPath = null;
        AppState.paths.clear();
        AppState.audioFile = null;
        AppState.effectList.clear();
        AppState.transitionList.clear();
        PhotoStore.selectedUrls.clear();
        PhotoStore.photoUrls.clear();
        // Cleared here because setupFolders appends drafts to it and the list is static.
        draftPaths.clear();
        DraftGridAdapter.draftSelected = false;
        AppState.sharedPaths.clear();
        AppState.dirty = false;
        registerDevice();
        // Below Android M storage permissions are granted at install time, so folders can be
        // prepared at once; newer versions must ask at run time first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setupFolders();
        } else {
            checkStoragePermission();
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        addPhotosButton = (ImageButton) findViewById(R.id.btnAddPhotos);
        addPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both storage permissions must be granted before the picker opens. It allows up
                // to 100 images with camera, count and folder views, uses request code 1, and this
                // activity then finishes.
                if (androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ImagePickerIntent intent = new ImagePickerIntent(MainActivity.this);
                    intent.setMaxImages(100);
                    intent.setMultiSelect(true);
                    intent.setShowCamera(true);
                    intent.setShowCount(true);
                    intent.setShowFolders(true);
                    startActivityForResult(intent, 1);
                    finish();
                } else {
                    // When access is missing, onRequestPermissionsResult opens the same picker
                    // once the user grants it.
                    requestPickPermission();
                }
            }
        });
        // Converts 2 dp to pixels and truncates the result; for example, at density 3.0 this gives
        // 6 px, and at 1.5 it gives 3 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(tabIndicatorColor);
        // The interstitial is loaded up front because showInterstitial does nothing until an ad
        // has finished loading.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        com.google.android.gms.ads.AdRequest interstitialAdRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);
        // Banner ad
        bannerAd = new AdView(this);
        bannerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        bannerAd.setAdUnitId(getResources().getString(R.string.admob_banner_id_bottom));
        com.google.android.gms.ads.AdRequest bannerAdRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        bannerAd.loadAd(bannerAdRequest);
        adContainer.addView(bannerAd);
    }

    /**
     * On any broadcast it acquires and immediately releases a wake lock through WakeLockHelper.
     * onDestroy unregisters it and ignores any exception that raises.
     */
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WakeLockHelper.acquireWakeLock(getApplicationContext());
            WakeLockHelper.releaseWakeLock();
        }
    };

    /**
     * First tries the store app URI for this package. When no app handles it, it falls back to the
     * web store page, and any other failure shows a toast instead.
     */
    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_rate, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for both storage permissions under the pick code, so a grant continues to the image
     * picker.
     */
    private void requestPickPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, pickPermissionRequest);
    }

    /**
     * Same permissions as the pick request, but under the load code, so a grant continues to
     * setupFolders.
     */
    private void requestLoadPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, loadPermissionRequest);
    }

    /**
     * Sends a plain-text message that ends with this app's store link through the system chooser.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String msg = "Create Memorable Video Stories would you want to your favorite image collection.Select recommended theme, color filter, front and back cover for sutable your video story.So Try this Apps.Don't Forget Download, Share and Rate this app.Take a look like a - https://play.google.com/store/apps/details?id=" + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * An opt-out always wins. Otherwise ads are due at five or more launches, or once two days
     * have passed since install. The threshold is 2×24×60×60×1000 = 172,800,000 ms; for example,
     * three launches and an install 50 hours ago give 180,000,000 ms, which passes the threshold.
     */
    private static boolean shouldShowAds() {
        if (MainActivity.optedOut) {
            return false;
        } else if (MainActivity.launchCount >= 5) {
            return true;
        } else {
            Date now = new Date();
            long threshold = 2 * 24 * 60 * 60 * 1000L;
            return ((now.getTime() - MainActivity.installDate.getTime()) >= threshold);
        }
    }

    /**
     * Opens the store page for the package the update check returned, with a web fallback when no
     * store app handles the URI.
     */
    private void openUpdateStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + updatePackage)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + updatePackage)));
        }
    }

    /**
     * Fetches the promoted-app list. It shows a spinner, fills adImageUrls and adStoreUrls in the
     * background, and afterwards either opens ApplicationsActivity or reports a network problem.
     */
    class LoadAdListTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        JSONObject json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before the request so an earlier list cannot decide the outcome in
            // onPostExecute.
            adStoreUrls.clear();
            adImageUrls.clear();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(MainActivity.this.getResources().getString(R.string.pb_loading));
            progressDialog.setIndeterminate(true);
            // The spinner cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                List<NameValuePair> params = new ArrayList<>();
                // The request carries one parameter pair with an empty name and an empty value.
                params.add(new BasicNameValuePair("", ""));
                json = apiClient.requestJson(adListUrl, "POST", params);
                if (json != null) {
                    // A missing code or result field throws JSONException. That exception is
                    // caught below, and the method returns null.
                    if (json.getInt("code") == 1) {
                        adImageUrls.clear();
                        adStoreUrls.clear();
                        JSONArray jsonArray = json.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            String imageUrl = jsonObj.getString("image_url");
                            String storeUrl = jsonObj.getString(("store_url"));
                            // Entries that point at this app's own package are dropped. The image
                            // and store lists are filtered separately, so they can end up with
                            // different lengths and mismatched positions.
                            if (!imageUrl.contains(getPackageName())) {
                                adImageUrls.add(imageUrl);
                            }
                            if (!storeUrl.contains(getPackageName())) {
                                adStoreUrls.add(storeUrl);
                            }
                        }
                        // The returned string is not used in onPostExecute, which looks only at
                        // the list size.
                        return (json.getString("code"));
                    } else {
                        return (json.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            // Any non-empty image list counts as success; otherwise, including for null JSON or a
            // non-1 code, a network-problem toast is shown.
            if (adImageUrls.size() > 0) {
                Intent intent = new Intent(getApplicationContext(), ApplicationsActivity.class);
                startActivity(intent);
                // The current screen is closed after opening ApplicationsActivity.
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network_problem), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Writes the bitmap as JPEG at quality 80 to temp/background.jpg under external storage,
     * replacing any older file. Any failure is only printed, which leaves no usable background.
     */
    private void saveBackground(Bitmap bmp) {
        String folder_main = "/Video Maker/temp/";
        String root = Environment.getExternalStorageDirectory().toString();
        File wallpaperDirectory = new File(root + folder_main);
        // The folder is created here too, so the method does not depend on setupFolders having
        // built temp.
        wallpaperDirectory.mkdirs();
        String fname = String.format("background.jpg");
        File file = new File(wallpaperDirectory, fname);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the install date and launch count makes the next recordLaunch store the current
     * time and a count of 1, so both ad thresholds start over. The opt-out flag is left unchanged.
     */
    private static void clearAdPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ShowAds", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.remove("rta_install_date");
        edit.remove("rta_launch_times");
        // commit writes synchronously, so the next read of these preferences sees the removal.
        edit.commit();
    }

    // Creates a directory under external storage
    public static boolean createDirectory(String path) {
        // Returns true if the folder already exists or was created, and false only when it is
        // still missing after mkdirs. The path is taken relative to the external storage root.
        File folder = new File(Environment.getExternalStorageDirectory(), path);
        if (!folder.exists()) {
            folder.mkdirs();
            if (!folder.exists()) {
                return false;
            } else {
                Log.v("Done directory ", "Path - " + folder);
            }
        }
        return true;
    }
    /**
     * Called on every start. It stores the install time once, since a stored 0 means unset, adds
     * one to the launch count and copies the values into the static fields. For example, a stored
     * count of 4 becomes 5, which makes shouldShowAds true.
     */
    public static void recordLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ShowAds", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        if (prefs.getLong("rta_install_date", 0) == 0) {
            edit.putLong("rta_install_date", (new Date()).getTime());
        }

        edit.putInt("rta_launch_times", prefs.getInt("rta_launch_times", 0) + 1);
        // commit runs before the reads below, so the static fields get the values just written.
        edit.commit();

        MainActivity.installDate = new Date(prefs.getLong("rta_install_date", 0));
        MainActivity.launchCount = prefs.getInt("rta_launch_times", 0);
        MainActivity.optedOut = prefs.getBoolean("rta_opt_out", false);
        MainActivity.openAdPrefs(context);
    }

    // Collects the paths of all files in a folder
    public static void collectImages(String folderpath) {
        // Adds every entry of the folder, both files and subfolders, with no type filter. When
        // listFiles returns null, as for a missing path or a non-folder, nothing is added and a
        // message is printed.
        File images = new File(folderpath);
        File[] tempFiles = images.listFiles();

        if (tempFiles != null) {
            for (int i = 0; i < tempFiles.length; i++) {
                String path = tempFiles[i].toString();
                imagePaths.add(path);
                System.out.println(path);
            }
        } else {
            System.out.println(R.string.system_err_empty_folder);
        }
    }

    // Records a draft the arrange grid has just saved (path relative to external storage)
    public static void setDraftPath(String path) {
        // The path is appended to the storage root as is, so it needs a leading slash; for
        // example, "/Video Maker/Drafts/d1" becomes "<root>/Video Maker/Drafts/d1".
        draftPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
    }

    private static void openAdPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ShowAds", Context.MODE_PRIVATE);
    }

    /**
     * Supplies the two main tabs. Their titles come from the activity's resources when the adapter
     * is built, and each position gets a MediaPickerFragment created with that position as its
     * argument.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        private final String[] tabTitles = {getResources().getString(R.string.lbl_gallary),
                getResources().getString(R.string.lbl_draft)};

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows the title array, which has two entries, so getPageTitle and
            // getItem only ever see positions 0 and 1.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return MediaPickerFragment.newInstance(position);
        }

    }

    /**
     * Continues straight to setupFolders when both permissions are held; otherwise it asks for
     * them, and setupFolders runs from onRequestPermissionsResult on a grant.
     */
    public void checkStoragePermission() {
        if (!(androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            requestLoadPermission();
        } else {
            setupFolders();
        }
    }

    /**
     * Decodes temp/back.jpg, scales it to the display size, saves it as background.jpg and deletes
     * the source. It needs storageRoot, which setupFolders sets before calling it. A failed decode
     * comes back as null and then throws inside createScaledBitmap; that RuntimeException is
     * swallowed, and background.jpg is not created.
     */
    public void loadBackground() {
        Display display = getWindowManager().getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();
        File background = new File(storageRoot + "/Video Maker/temp/back.jpg");
        try {
            Bitmap bm = BitmapFactory.decodeFile(background.toString());
            bm = Bitmap.createScaledBitmap(bm, screenWidth, screenHeight, true);
            saveBackground(bm);
            if (background.exists()) {
                VideoGridAdapter.deleteRecursively(background);
            }
        } catch (RuntimeException exc) {

        }
    }

    /**
     * The order of steps matters here. The ffmpeg copy starts on a worker thread first, and
     * storageRoot is set before any path uses it. Working folders from the last session are wiped
     * and then rebuilt. The back.jpg asset is copied before loadBackground reads it, and drafts
     * and videos are listed last.
     */
    public void setupFolders() {
        new InstallFfmpegTask().execute();
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        storageRoot = root.toString();
        AppState.rootPath = storageRoot;
        // Images, temp2, MyFolder/.Images and editor are deleted first, so Images and temp2 are
        // recreated empty below.
        VideoGridAdapter.deleteRecursively(new File(storageRoot + "/Video Maker/Images"));
        VideoGridAdapter.deleteRecursively(new File(storageRoot + "/Video Maker/temp2"));
        VideoGridAdapter.deleteRecursively(new File(storageRoot + "/Video Maker/MyFolder/.Images"));
        VideoGridAdapter.deleteRecursively(new File(storageRoot + "/Video Maker/editor"));
        createDirectory("/Videos");
        createDirectory("/Video Maker");
        // A .nomedia file keeps the Android media scanner from indexing the folder, which keeps
        // working images out of the gallery.
        createNoMediaFile("/Video Maker/");
        createDirectory("/Video Maker/Images");
        createDirectory("/Video Maker/Drafts");

        createDirectory("/Video Maker/Front Cover");
        createNoMediaFile("/Video Maker/Front Cover");

        createDirectory("/Video Maker/Back Cover");
        createNoMediaFile("/Video Maker/Back Cover/");


        createDirectory("/Video Maker/Front");
        createNoMediaFile("/Video Maker/Front/");
        createDirectory("/Video Maker/Back");
        createNoMediaFile("/Video Maker/Back/");
        createDirectory("/Video Maker/Themes");
        createNoMediaFile("/Video Maker/Themes/");
        createDirectory("/Video Maker/Theme");
        createNoMediaFile("/Video Maker/Theme/");
        createDirectory("/Video Maker/Music");
        createDirectory("/Video Maker/temp");
        createNoMediaFile("/Video Maker/temp/");

        createDirectory("/Video Maker/MyFolder/Images/");
        createNoMediaFile("/Video Maker/MyFolder/Images/");
        createDirectory("/Video Maker/temp2");
        createNoMediaFile("/Video Maker/temp2/");
        // This must follow the temp folder's creation, because copyBackAsset writes into temp but
        // only creates the Video Maker folder itself.
        copyBackAsset();
        File background = new File(storageRoot + "/Video Maker/temp/background.jpg");
        // The scaled background is built only once; later runs keep the existing background.jpg.
        if (!background.exists()) {
            loadBackground();
        }

        if (AppState.mediaPaths.size() > 0)
            AppState.mediaPaths.clear();

        // Any colour image left in temp from an earlier session is removed.
        File colorFile = new File(storageRoot + "/Video Maker/temp/color.png");
        if (colorFile.exists()) {
            VideoGridAdapter.deleteRecursively(new File(storageRoot + "/Video Maker/temp/color.png"));
        }
        File draftsFolder = new File(storageRoot + "/Video Maker/Drafts/");
        // The drafts are appended to the static list, which relies on onCreate having cleared it;
        // a null listing adds nothing.
        File[] listFile = draftsFolder.listFiles();
        for (int i = 0; listFile != null && i < listFile.length; i++) {
            String path = listFile[i].toString();
            draftPaths.add(path);
        }
        // Cleared so that repeated setup does not list each video twice.
        videoPaths.clear();
        loadVideoPaths();
    }

    /**
     * Runs installFfmpeg on a worker thread, because it copies a file and waits for a chmod
     * process.
     */
    class InstallFfmpegTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... param) {
            installFfmpeg();
            return null;
        }
    }

    /**
     * Does nothing unless the interstitial loaded in onCreate has finished loading.
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Adds the absolute path of every plain file directly inside the Videos folder; subfolders are
     * skipped, and a missing folder is only logged.
     */
    public void loadVideoPaths() {
        File root = new File(Environment.getExternalStorageDirectory(), "/Videos/");
        if (root.isDirectory()) {
            this.listFile = root.listFiles();
            for (int i = 0; i < this.listFile.length; i++) {
                if (!this.listFile[i].isDirectory()) {
                    videoPaths.add(this.listFile[i].getAbsolutePath());
                } else {
                    Log.i("This is Directory", "not File");
                }
            }
            return;
        }
        Log.e("Directory not Found..", "null");
    }

    /**
     * Reads the bundled image/back.jpg asset byte by byte into a growable buffer that starts at
     * 1024 bytes, then writes it to temp/back.jpg, overwriting any older copy. If reading fails,
     * whatever was read so far, possibly nothing, is still written.
     */
    public void copyBackAsset() {

        File d = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Video Maker");

        // mkdir creates only the Video Maker folder, not temp, so writing to temp depends on
        // setupFolders having created it beforehand.
        d.mkdir();
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video Maker/temp/back.jpg";
        AssetManager assetManager = getAssets();

        ByteArrayBuffer baf = new ByteArrayBuffer(1024);
        InputStream in;
        try {
            in = assetManager.open("image/back.jpg");
            BufferedInputStream bis = new BufferedInputStream(in, 1024);
            int cur;
            while ((cur = bis.read()) != -1)
                baf.append((byte) cur);
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] imageBytes = baf.toByteArray();
        File file = new File(fullPath);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(imageBytes);
            fos.flush();
            fos.close();
        } catch (IOException e) {

        }
    }

    /**
     * Copies the ffmpeg asset into the app data folder only when the file is missing. chmod 755
     * runs every time, so the file is executable whether it was just copied or already there. The
     * method waits for chmod to finish before it returns.
     */
    public void installFfmpeg() {
        String fileName = "/data/data/renveno.android.mobile.total.videomaker.slideshowcreator/ffmpeg";
        File file = new File(fileName);

        if (!file.exists()) {
            try {
                InputStream is = getAssets().open(ffmpegNames[0]);
                String savePath = "/data/data/renveno.android.mobile.total.videomaker.slideshowcreator/" + ffmpegNames[0];
                StreamSaver saver = new StreamSaver(is, savePath);
                saver.save();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            String[] command = {"/system/bin/chmod", "755", "/data/data/renveno.android.mobile.total.videomaker.slideshowcreator/ffmpeg"};
            ProcessBuilder builder = new ProcessBuilder(command);
            Process process = builder.start();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();


        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores ANDROID_ID in the static deviceId. It returns early when no FCM token is saved or
     * when the registered flag is already set; otherwise it registers the device and token on a
     * worker thread.
     */
    public void registerDevice() {
        deviceId = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        String token = PrefsHelper.getString(getApplicationContext(), getString(R.string.FCM_TOKEN), "");
        if (token.isEmpty() || token == null) return;
        boolean registered = PrefsHelper.getBoolean(this, getString(R.string.FCM_REG), false);
        if (registered) {
            return;
        }
        tokenTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                FcmRegistration.registerUser(MainActivity.this, deviceId, token);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                tokenTask = null;
            }
        };
        // Three null arguments are passed to match the Void varargs of execute.
        tokenTask.execute(null, null, null);
    }

    /**
     * The counters are reset even when no interstitial was loaded, so the next due point is
     * counted again from this call.
     */
    public void showAds(Context context) {
        showInterstitial();
        MainActivity.clearAdPrefs(context);
    }

    /**
     * Each time shouldShowAds turns true, the interstitial is shown and the counters are reset
     * through clearAdPrefs.
     */
    public void showAdsIfDue(Context context) {
        if (MainActivity.shouldShowAds()) {
            showAds(context);
        }
    }

    /**
     * Creates an empty .nomedia file in the given folder under external storage if there is none
     * yet. The folder must already exist, because createNewFile throws IOException otherwise; that
     * is why setupFolders always creates each folder first.
     */
    public void createNoMediaFile(String filepath) {
        File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), filepath);


        File nomedia = new File(myDir, ".nomedia");
        try {
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving. OK sends the user to the home screen, leaving this
        // activity alive in the background, and Cancel shows the interstitial if one is loaded.
        // The dialog cannot be dismissed, so one of the two must be chosen.
        dialog = new MessageDialog(this);
        dialog.setTitle(R.string.dia_alert_title);
        dialog.setMessage(R.string.dia_alert_message);
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showInterstitial();
            }
        });

        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
            }
        });
        dialog.show();
    }

    /**
     * Reads the latest version code and package name from the server. When the installed version
     * is older, it shows a dialog that is not cancellable; for example, installed 12 and server 14
     * shows it, while a server reply of 0, or a failed request, shows nothing.
     */
    class CheckUpdateTask extends AsyncTask<String, String, String> {

        JSONObject json;

        @Override
        protected String doInBackground(String... args) {

            try {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("", ""));
                json = apiClient.requestJson(updateCheckUrl, "POST", params);
                if (json == null) {
                    return null;
                }
                // If "version" is missing, getInt throws, the JSONException is caught, and
                // latestVersionCode keeps its earlier value.
                latestVersionCode = json.getInt("version");
                updatePackage = json.getString("package");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (latestVersionCode > 0) {
                Context context = getApplicationContext();
                PackageInfo pInfo = null;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    pInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
                    // The installed code comes from the package manager for this app's own
                    // package.
                    if (pInfo.versionCode < latestVersionCode) {
                        dialog = new MessageDialog(MainActivity.this);
                        dialog.setTitle(R.string.dia_update_title);
                        dialog.setMessage(R.string.dia_update_message);
                        dialog.setPositiveButton(R.string.update, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                openUpdateStore();
                            }
                        });
                        dialog.setNegativeButton(R.string.later, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Choosing Later shows the interstitial if one is loaded.
                                showInterstitial();
                            }
                        });

                        dialog.setCancelable(false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dia) {
                            }
                        });
                        dialog.show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Continues whichever flow asked for access. Both branches expect exactly two results, so an
     * empty result from an interrupted request does nothing, and only the first result, write
     * access, decides the outcome. Other codes go to the superclass.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == loadPermissionRequest) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupFolders();
            }
        } else if (requestCode == pickPermissionRequest) {
            // On a grant it opens the same picker setup as the button, with request code 1, and
            // then this activity finishes.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImagePickerIntent intent = new ImagePickerIntent(this);
                intent.setMaxImages(100);
                intent.setMultiSelect(true);
                intent.setShowCamera(true);
                intent.setShowCount(true);
                intent.setShowFolders(true);
                startActivityForResult(intent, 1);
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (tokenTask != null) {
            tokenTask.cancel(true);
        }
        try {
            unregisterReceiver(installReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true here means the default menu-key handling never runs.
        if (keyCode == KeyEvent.KEYCODE_MENU) {       // Consume the hardware menu key
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns false after its action, and unknown ids fall through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.help:
                // Loads the promoted-app list, which moves to ApplicationsActivity when the list
                // is not empty.
                new LoadAdListTask().execute();
                break;
            case R.id.rate:
                openPlayStore();
                break;
            case R.id.share:
                shareApp();
                break;
            case R.id.more:
                try {
                    // Opens a publisher search in the store app and falls back to the web store
                    // page when no store app handles the URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")));
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

    /**
     * recordLaunch must run before showAdsIfDue, because shouldShowAds reads the static install
     * date, count and opt-out flag that recordLaunch refreshes. This runs on every start,
     * including returning from the background, so each start counts as a launch.
     */
    @Override
    protected void onStart() {
        super.onStart();
        recordLaunch(this);
        showAdsIfDue(this);
        LaunchPrompt.trackLaunch(this);
        LaunchPrompt.showIfDue(this);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // All four items are made visible each time the menu is prepared.
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.help);
        item.setVisible(true);
        item = menu.findItem(R.id.rate);
        item.setVisible(true);
        item = menu.findItem(R.id.share);
        item.setVisible(true);
        item = menu.findItem(R.id.more);
        item.setVisible(true);
        return true;
    }
}
