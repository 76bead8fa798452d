/*
 * Shows the chosen photos in a draggable three-column grid where the user can reorder them, drag
 * them out to delete them, open one for editing or add more, and then turns them into slideshow
 * frames or saves them as a draft. The working list is the static AppState.paths. onCreate builds
 * it from a selected draft or the picker's selection, adds paths shared into the app, and removes
 * AppState.deletedPaths, which drag-outs fill and which are also removed from the PhotoStore
 * lists. On Android M and later, each storage action first checks permissions, and pendingAction
 * records which action to resume once they are granted. ProcessImagesTask centres each photo over
 * a blurred, screen-sized copy of itself, saves the result as numbered frames and opens
 * SlideShowImageActivity. The back and Up buttons offer SaveDraftTask or a discard.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.LevelListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalrolor.facebook.PhotoStore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import media.picker.intent.ImagePickerIntent;
import app.slide.DeleteView;
import app.slide.DragController;
import app.slide.DynamicGridView;
import app.slide.ItemAdapter;
import app.slide.SlideItem;

import lib.common.dialog.MessageDialog;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.DraftGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.dialog.AnimatedProgressDialog;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.FileCopier;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.BlurFilter;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.StreamSaver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Receives the grid's callbacks as its DynGridViewListener, but only onDrop, onDragOutSide and
 * onItemClick act; the swipe, drag-start, drag-end and long-click callbacks are empty.
 */
public class DynamicGridViewActivity extends AppCompatActivity implements View.OnClickListener,
        DynamicGridView.DynGridViewListener {

    /**
     * One third of the screen width in pixels, used as both the width and the height of each grid
     * cell so the three columns fill a row.
     */
    private int itemWidth;

    AdView adView;
    private InterstitialAd interstitialAd;

    Toolbar toolbar;
    /**
     * Static, so it outlives this activity; openPicker sets it, and while it is true onCreate
     * keeps the current AppState.paths instead of reloading the draft or picker list. Nothing in
     * this class resets it.
     */
    public static boolean imagesPrepared = false;
    /**
     * Tags the storage permission request so onRequestPermissionsResult can tell its answer apart
     * from others.
     */
    int permissionRequestCode = 10;
    /**
     * Codes for the action to resume after a permission grant: 1 starts the slideshow, 2 opens the
     * picker, 3 shows the back dialog, 4 opens the photo editor at pendingPosition.
     */
    int pendingAction;
    int pendingPosition;
    ItemAdapter gridAdapter = null;
    DeleteView deleteView = null;
    ArrayList<SlideItem> gridItems = null;
    DynamicGridView dynamicGridView = null;

    /**
     * Passed to the grid in onCreate, so swipe gestures are turned off.
     */
    boolean swipeEnabled = false;
    /**
     * The same list is handed to every SlideItem built in onCreate.
     */
    ArrayList<String> extraPaths = new ArrayList<String>();
    /**
     * Filled by onDragOutSide with each path dragged off the grid.
     */
    ArrayList<String> removedPaths = new ArrayList<String>();

    String storagePath;

    //SAVE DRAFT
    public String draftTimestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
    /**
     * Relative to AppState.rootPath, which SaveDraftTask prefixes when copying.
     */
    String draftPath = "/Video Maker/Drafts/" + "Draft " + draftTimestamp + ".VM";

    /**
     * Kept as a field so SaveDraftTask can dismiss the confirmation dialog once saving starts.
     */
    MessageDialog dialogBuilder;

    ArrayList<Uri> sharedUris = new ArrayList<Uri>();

    /**
     * Asks for write and then read storage in that order; onRequestPermissionsResult relies on
     * this order when it reads result[0].
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
    }

    /**
     * Rebuilds AppState.paths from SlideItem.photoPaths with the two dropped positions exchanged.
     * With [A,B,C,D], old 0 and new 2: remove A gives [B,C,D], inserting A at 2 gives [B,C,A,D],
     * remove C gives [B,A,D], and inserting C at 0 gives [C,B,A,D]. Only the first getCount
     * entries of photoPaths are copied.
     */
    @Override
    public void onDrop(int oldPosition, int newPosition) {
        ListAdapter listAdapter = dynamicGridView.getAdapter();

        ArrayList<String> mList = new ArrayList<String>();
        mList.clear();
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            mList.add(SlideItem.photoPaths.get(i));
        }

        String itemToSwap1 = mList.get(oldPosition);
        String itemToSwap2 = mList.get(newPosition);

        mList.remove(itemToSwap1);
        mList.add(newPosition, itemToSwap1);
        mList.remove(itemToSwap2);
        mList.add(oldPosition, itemToSwap2);

        AppState.paths.clear();
        AppState.paths.addAll(mList);
    }

    /**
     * Passes the display's height and width, in pixels, to the static overload.
     */
    public String resizeImage(String imgPath, Display display) {
        return resizeImage(imgPath, display.getHeight(), display.getWidth());
    }

    /**
     * Fits the photo inside the screen box, decodes it subsampled, scales it to the exact target
     * size, rotates it by its EXIF orientation, and writes it as a JPEG at quality 50 to a new
     * file whose path is returned. Example: a 1080x1920 screen and a 4000x3000 photo take the
     * width branch and give 1080x810. A 1000x4000 photo takes the height branch and gives
     * 442x1770.
     */
    public static String resizeImage(String imgPath, float screenHeight, float screenWidth) {

        int scaleToHeight = 0;
        int scaleToWidth = 0;
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
        // returned bitmap is null.
        bmpFactoryOptions.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(imgPath, bmpFactoryOptions);
        int imageHeight = bmpFactoryOptions.outHeight;
        int imageWidth = bmpFactoryOptions.outWidth;


        // A screen that is relatively wider than the photo limits the height, which is the screen
        // height less 150 pixels. A relatively taller screen limits the width. Equal ratios use
        // the full screen size.
        if (screenWidth / screenHeight > (float) imageWidth / imageHeight) {
            //set height within constraints
            scaleToWidth = (int) ((screenHeight - 150) / imageHeight * imageWidth);
            scaleToHeight = (int) (screenHeight - 150);
        } else if (screenWidth / screenHeight < (float) imageWidth / imageHeight) {
            //set width within constraints
            scaleToHeight = (int) (screenWidth / imageWidth * imageHeight);
            scaleToWidth = (int) screenWidth;
        } else {
            scaleToHeight = (int) screenHeight;
            scaleToWidth = (int) screenWidth;
        }

        // The subsampled decode keeps memory near the target size; 4000x3000 into 1080x810 gives a
        // sample size of 4, so 1000x750 is decoded.
        bmpFactoryOptions.inSampleSize = calculateSampleSize(bmpFactoryOptions, scaleToWidth, scaleToHeight);

        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inPurgeable = true;
        bmpFactoryOptions.inInputShareable = true;
        bmpFactoryOptions.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(imgPath, bmpFactoryOptions);

        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(scaleToWidth, scaleToHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the subsampled size, so these ratios
        // bridge only the gap left by subsampling. For 1000x750 into 1080x810 both ratios are
        // 1.08.
        float ratioX = scaleToWidth / (float) bmpFactoryOptions.outWidth;
        float ratioY = scaleToHeight / (float) bmpFactoryOptions.outHeight;
        float middleX = scaleToWidth / 2.0f;
        float middleY = scaleToHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // The bitmap is drawn centred on the target and then scaled about that centre. The
        // 1000-wide image drawn from x=40 to 1040 scales by 1.08 to span 0 to 1080, filling the
        // target exactly.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            exif = new ExifInterface(imgPath);

            // Uses the standard EXIF orientation values 6, 3 and 8 for 90, 180 and 270 degree
            // rotation. Any other value leaves the matrix as identity, so the bitmap is only
            // copied.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // Rotating after scaling means a 90 or 270 degree photo comes out with width and
            // height swapped, for example 810x1080 instead of 1080x810.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {

            e.printStackTrace();
        }

        // Each call gets a fresh millisecond-named file in the hidden images folder, so an earlier
        // resized copy is never overwritten.
        String tmppath = createImageFilePath();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmppath);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed, because the exception is only printed.
        return tmppath;
    }

    @Override
    public void onItemLongClick(View view, int position, int actionCode) {

    }

    /**
     * Removes the first occurrence of the dragged path from AppState.paths and records it in
     * removedPaths and AppState.deletedPaths. The later purges in onCreate, openPicker and
     * ProcessImagesTask use deletedPaths to remove the path from the PhotoStore lists as well.
     */
    @Override
    public void onDragOutSide(int position, int dropPosition) {
        String currentPath = SlideItem.photoPaths.get(position);

        if (AppState.paths.contains(currentPath)) {
            AppState.paths.remove(currentPath);
        }

        removedPaths.add(currentPath);

        AppState.deletedPaths.add(currentPath);
    }

    /**
     * Starts from the rounded smaller of the two side ratios and then raises the sample size until
     * the decoded pixel count is at most twice the requested count. For an 8000x1000 panorama at
     * 1080x810, the side ratios 1 and 7 give 1. Then 8,000,000 pixels against a cap of 1,749,600
     * pushes the size to 2 (2,000,000) and then 3 (about 888,889).
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into the memory of the device.
        // So we use a threshold of 2x the no of pixels
        float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Subsampling by n divides the pixel count by n squared, which is why the loop divides by
        // inSampleSize twice.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Shows the interstitial only if it has finished loading; loadInterstitial's listener calls
     * this from onAdLoaded, so the ad appears as soon as it is ready.
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Returns a new bitmap with bmp1's size and config, bmp1 drawn at the origin and bmp2 centred
     * with integer division. A 1080x810 bmp2 on a 1080x1920 bmp1 lands at (0, 555).
     */
    public static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {

        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),
                bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(bmp1, matrix, null);
        canvas.drawBitmap(bmp2, bmp1.getWidth() / 2 - bmp2.getWidth() / 2,
                bmp1.getHeight() / 2 - bmp2.getHeight() / 2, null);
        return bmOverlay;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so a path that climbs back
     * into the app's data directory is still caught. Appending the separator keeps a sibling
     * directory that shares the prefix from counting as inside. A null path or an IOException
     * gives false, and that path is not accepted.
     */
    private boolean isOutsideAppData(String path) {
        if (path == null) {
            return false;
        }
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return !canonical.equals(dataDir) && !canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates the hidden images folder on external storage if needed and names the file by the
     * current time in milliseconds.
     */
    public static String createImageFilePath() {
        File folder = new File(Environment.getExternalStorageDirectory().getPath(), "Video Maker/MyFolder/.Images");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Builds the slideshow frames on a background thread behind a progress dialog and then opens
     * the slideshow screen.
     */
    class ProcessImagesTask extends AsyncTask<Void, Void, Void>
    {
        private final ProgressDialog progressDialog;

        public ProcessImagesTask(Context activity)
        {
            progressDialog = AnimatedProgressDialog.create(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            // Clearing both slide lists makes saveImage's numbering, which comes from
            // slidePaths.size(), restart at image_1 on every run.
            AppState.slidePaths.clear(); AppState.selectedImages.clear();
            // Drops every deleted path from the working list and from the three PhotoStore lists
            // before frames are built; List.remove(Object) removes only the first equal entry.
            for(int i = 0; i < AppState.deletedPaths.size(); i++)
            {
                String deleted = AppState.deletedPaths.get(i);
                if (AppState.paths.contains(deleted))
                {
                    AppState.paths.remove(deleted);
                }

                if (PhotoStore.selectedUrls.contains(deleted))
                {
                    PhotoStore.selectedUrls.remove(deleted);
                }

                if (PhotoStore.photoUrls.contains(deleted))
                {
                    PhotoStore.photoUrls.remove(deleted);
                }

                if (PhotoStore.selectedPhotos.contains(deleted))
                {
                    PhotoStore.selectedPhotos.remove(deleted);
                }
            }

        }

        protected Void doInBackground(Void... voids) {

            // Starts at the path count and is decremented for each skipped photo, so it ends equal
            // to the number of frames attempted.
            AppState.imageCount = AppState.paths.size();

            // The display size fits the photo in resizeImage and also sizes the blurred
            // background, so every frame matches the screen.
            Display display = getWindowManager().getDefaultDisplay();
            for (int i = 0; i < AppState.paths.size(); i++) {

                String imgPath = AppState.paths.get(i);
                Bitmap resizedBitmap = null;
                Bitmap blurred = null;
                // Any path containing "http" is treated as a URL and downloaded. The downloaded
                // bitmap is used at its own size without going through resizeImage.
                if (imgPath.contains("http"))
                {
                    resizedBitmap = downloadBitmap(imgPath);
                    // A photo that cannot be fetched gets no frame, and the later frames close up.
                    if (resizedBitmap == null)
                    {
                        AppState.imageCount--;
                        continue;
                    }
                    blurred = BlurFilter.blur(resizedBitmap, 1.0f, 15);
                }
                else
                {
                    // Nor does one deleted from the device since it was picked.
                    if (!new File(imgPath).isFile())
                    {
                        AppState.imageCount--;
                        continue;
                    }
                    String newImagePath = resizeImage(imgPath, display);
                    // The resized file is decoded twice: once for the sharp foreground and once as
                    // input to the blur.
                    resizedBitmap = BitmapFactory.decodeFile(newImagePath);
                    blurred = BlurFilter.blur(BitmapFactory.decodeFile(newImagePath), 1.0f, 15);
                }

                // The blurred copy is stretched to the full display size whatever its aspect
                // ratio, so it covers the whole frame behind the centred photo.
                Bitmap background = Bitmap.createScaledBitmap(blurred, display.getWidth(), display.getHeight(), true);
                Bitmap output = overlayBitmap(background, resizedBitmap);

                // Numbering from slidePaths.size() + 1 keeps frames contiguous. With three paths
                // where the second is skipped, the frames are image_1 and image_2.
                saveImage(output, AppState.slidePaths.size() + 1);
                blurred.recycle();
                background.recycle();
                output.recycle();
                System.gc();

            }

            return null;
        }

        /**
         * Runs on the main thread after all frames are written, so the dialog closes and the
         * slideshow screen opens only with the full frame list in AppState.slidePaths.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            Intent intent = new Intent(getApplicationContext(), SlideShowImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivityForResult(intent, 2);
        }

    }

    /**
     * Runs installFfmpeg off the main thread; onCreate starts one on every creation.
     */
    class FfmpegInstallTask extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... strings) {
            installFfmpeg();
            return null;
        }
    }

    /**
     * Fetches the URL and decodes the response as a bitmap. An IOException gives null, which
     * ProcessImagesTask treats as a photo to skip; BitmapFactory.decodeStream also returns null
     * for data it cannot decode.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as image_i.jpg at JPEG quality 80 into the Video Maker/Images folder on
     * external storage and records its path in both slide lists.
     */
    public void saveImage(Bitmap bitmap, int i) {
        String extr = Environment.getExternalStorageDirectory().toString();
        File mFolder = new File(extr + "/Video Maker/" + "Images/");
        mFolder.mkdirs();

        String s = String.format("image_%d.jpg", i);

        File f = new File(mFolder, s);

        // Deleting first replaces any frame with the same number left from an earlier run.
        if (f.exists())
        {
            f.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

            // The path is recorded only after compress succeeds, so the slide lists hold frames in
            // call order. A failure before this line leaves the frame unlisted.
            AppState.slidePaths.add(mFolder + "/" + s); AppState.selectedImages.add(mFolder + "/" + s);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes both files and centres the second over the first, the same way overlayBitmap does
     * with bitmaps already in memory.
     */
    public static Bitmap overlayFiles(String bmp1Path, String bmp2Path)
    {
        Bitmap bmp1 = BitmapFactory.decodeFile(bmp1Path);
        Bitmap bmp2 = BitmapFactory.decodeFile(bmp2Path);

        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),
                bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(bmp1, matrix, null);
        canvas.drawBitmap(bmp2, bmp1.getWidth() / 2 - bmp2.getWidth() / 2,
                bmp1.getHeight() / 2 - bmp2.getHeight() / 2, null);
        return bmOverlay;
    }

    /**
     * Builds a new interstitial on each call, replacing the field, and shows it from onAdLoaded as
     * soon as it loads. openPhotoEdit and both buttons of the back dialog call it.
     */
    public void loadInterstitial()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    public void showToast(String text)
    {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Names the asset copied by installFfmpeg; only the first entry is used.
     */
    public String[] binaryNames = { "ffmpeg" };

    /**
     * Copies the ffmpeg asset into the app's private data directory if it is not already there,
     * then runs chmod 755 on it so it can be executed. The chmod runs each time, even when the
     * file already existed. Failures are only printed.
     */
    public void installFfmpeg()
    {
        String path = "/data/data/renveno.android.mobile.total.videomaker.slideshowcreator/ffmpeg";
        File sysFile = new File(path);
        if(!sysFile.exists())
        {
            try {
                InputStream stream = getAssets().open(binaryNames[0]);
                StreamSaver sav = new StreamSaver(stream, "/data/data/renveno.android.mobile.total.videomaker.slideshowcreator/" + binaryNames[0]);
                sav.save();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            String cmd = "/system/bin/chmod";
            String runType = "755";
            String binaryPath = "/data/data/renveno.android.mobile.total.videomaker.slideshowcreator/ffmpeg";
            String[] chmod = {cmd, runType, binaryPath};
            ProcessBuilder builder = new ProcessBuilder(chmod);
            Process process = builder.start();
            try {
                // Waiting for chmod to exit before destroying the process keeps the permission
                // change from being cut short.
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
     * Purges deleted paths first and only then clears deletedPaths, so they are applied once and
     * not again on the next onCreate. Setting imagesPrepared makes the next onCreate keep the
     * current AppState.paths. The picker is launched as a plain activity, allowing up to 100
     * images with multiple selection.
     */
    public void openPicker()
    {
        for(int i = 0; i < AppState.deletedPaths.size(); i++)
        {
            String deleted = AppState.deletedPaths.get(i);
            if (AppState.paths.contains(deleted))
            {
                AppState.paths.remove(deleted);
            }

            if(PhotoStore.selectedUrls.contains(deleted))
            {
                PhotoStore.selectedUrls.remove(deleted);
            }

            if(PhotoStore.photoUrls.contains(deleted))
            {
                PhotoStore.photoUrls.remove(deleted);
            }

            if(PhotoStore.selectedPhotos.contains(deleted))
            {
                PhotoStore.selectedPhotos.remove(deleted);
            }
        }

        AppState.dirty = true;
        AppState.deletedPaths.clear();
        imagesPrepared = true;
        ImagePickerIntent photoPickerIntent = new ImagePickerIntent( DynamicGridViewActivity.this );

        photoPickerIntent.setMaxImages( 100 );

        photoPickerIntent.setMultiSelect( true );
        startActivity(photoPickerIntent);
    }

    /**
     * Hands the photo editor both the path at this grid position and the position itself, then
     * starts loading an interstitial.
     */
    public void openPhotoEdit(int position)
    {
        Intent toPhotoEdit = new Intent(DynamicGridViewActivity.this, PhotoEditActivity.class);
        toPhotoEdit.putExtra("StringPath", AppState.paths.get(position));
        toPhotoEdit.putExtra("position", position);
        startActivity(toPhotoEdit);
        loadInterstitial();
    }

    /**
     * Builds frames only when the grid has at least one item; an empty grid shows a toast instead.
     */
    public void startSlideshow()
    {
        if (dynamicGridView.getAdapter().getCount() > 0)
        {
            new ProcessImagesTask(this).execute();
        }
        else
        {
            showToast(getResources().getString( R.string.toast_select_atleast_one_item));
        }
    }

    /**
     * pendingAction is set before the permission check so that onRequestPermissionsResult can
     * replay this button after a grant.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.tv_done)
        {
            pendingAction = 1;
            // Below Android M, storage permissions are granted at install time, so no runtime
            // check is needed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                startSlideshow();
            }
            else
            {
                int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED)
                {
                    startSlideshow();
                }
                else
                {
                    requestStoragePermission();
                }
            }
        }

        if (id == R.id.iv_addpic)
        {
            pendingAction = 2;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                openPicker();
            }
            else
            {
                int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                    openPicker();
                } else {
                    requestStoragePermission();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The fullscreen flag is set before super.onCreate, and the no-title feature is requested
        // before setContentView, which is when window features must be settled.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        storagePath = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()).toString();
        // Stored globally because SaveDraftTask prefixes the draft folder with it.
        AppState.rootPath = storagePath;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Matches the three columns set below; a 1080-pixel-wide screen gives 360-pixel cells.
        itemWidth = metrics.widthPixels / 3;
        setContentView(R.layout.activity_dynamicgrid);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.global_panel);



        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.iv_addpic).setOnClickListener(this);

        // The grid is added in code and stretched between the toolbar and the ad banner.
        dynamicGridView = new DynamicGridView(this);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutparams.addRule(RelativeLayout.ABOVE, R.id.back_adView);
        layoutparams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        layout.addView(dynamicGridView, layoutparams);

        // A transparent container, 70 pixels tall and sitting just above the banner, that holds
        // the delete target for dragged items.
        RelativeLayout r = new RelativeLayout(this);
        r.setId(106);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 70);
        containerParams.addRule(RelativeLayout.ABOVE, R.id.back_adView);
        r.setBackgroundColor(Color.argb(0, 255, 255, 255));
        r.setPadding(6, 6, 6, 6);

        layout.addView(r, containerParams);

        deleteView = new DeleteView(this);

        // A LevelListDrawable picks the first range that contains the current level, so levels 0
        // and 1 show the normal icon and level 2 shows the red one.
        LevelListDrawable levels = new LevelListDrawable();
        levels.addLevel(0, 1, getResources().getDrawable(R.drawable.delete_icon));
        levels.addLevel(1, 2, getResources().getDrawable(R.drawable.delete_icon_red));

        deleteView.setImageDrawable(levels);

        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(60, 60);

        deleteParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        deleteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, dynamicGridView.getId());

        r.addView(deleteView, deleteParams);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        String action = intent.getAction();

        // For a single shared item, the MediaStore DATA column is used when a cursor exists, and
        // the URI's own path is used otherwise. Either way, the path is kept only if it lies
        // outside the app's data directory.
        if (Intent.ACTION_SEND.equals(action) && extras.containsKey(Intent.EXTRA_STREAM)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            if (uri != null) {
                String path = uri.getPath();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Get the cursor
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

                if (cursor == null) {
                    if (isOutsideAppData(path)) {
                        AppState.sharedPaths.add(path);
                    }
                } else {
                    // Move to first row
                    if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String imgDecodableString = cursor.getString(columnIndex);
                        if (isOutsideAppData(imgDecodableString)) {
                            AppState.sharedPaths.add(imgDecodableString);
                        }
                    }
                    cursor.close();
                }
            }
        }

        // Several shared items take the same route, but each path must also end in jpg, jpeg or
        // png, in all lower case or all upper case; a name such as "a.Jpg" is skipped. A path with
        // no dot treats the whole path as the extension.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && extras.containsKey(Intent.EXTRA_STREAM)) {
            sharedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            if (sharedUris != null) {
                for (Uri uri : sharedUris) {
                    String path = uri.getPath();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Get the cursor
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

                    if (cursor == null) {
                        File file = new File(path);
                        String extension = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
                        if ((extension.equals("jpg") || extension.equals("jpeg") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("PNG") || extension.equals("png")) && isOutsideAppData(path)) {
                            AppState.sharedPaths.add(path);
                        }
                    } else {
                        // Move to first row
                        if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String imgDecodableString = cursor.getString(columnIndex);

                            File file = new File(imgDecodableString);
                            String extension = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
                            if ((extension.equals("jpg") || extension.equals("jpeg") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("PNG") || extension.equals("png")) && isOutsideAppData(imgDecodableString)) {
                                AppState.sharedPaths.add(imgDecodableString);
                            }
                        }
                        cursor.close();
                    }
                }
            }
        }

        // Assigns the list itself rather than a copy, so later edits to AppState.paths also change
        // the draft or picker list. When imagesPrepared is true, the existing list is kept.
        if(DraftGridAdapter.draftSelected)
        {
            if(!imagesPrepared)
            {
                AppState.paths = DraftGridAdapter.draftImages;
            }
        }
        else
        {
            if(!imagesPrepared)
            {
                AppState.paths = PhotoPickerActivity.selectedPaths;
            }
        }


        // Shared paths are appended unless already present; a duplicate sets the dirty flag and
        // shows a toast instead.
        for (int i = 0; i < AppState.sharedPaths.size(); i++)
        {
            String sh = AppState.sharedPaths.get(i);
            if (AppState.paths.contains(sh))
            {
                AppState.dirty = true;
                showToast(getResources().getString(R.string.toast_some_pic_add));
            }
            else{

                AppState.paths.add(sh);
            }
        }

        // Deleted paths are purged again here so that a list reloaded from the draft or picker
        // does not bring back photos the user dragged out.
        for(int i = 0; i < AppState.deletedPaths.size(); i++)
        {
            String deleted = AppState.deletedPaths.get(i);
            if (AppState.paths.contains(deleted))
            {
                AppState.paths.remove(deleted);
            }

            if(PhotoStore.selectedUrls.contains(deleted))
            {
                PhotoStore.selectedUrls.remove(deleted);
            }

            if(PhotoStore.photoUrls.contains(deleted))
            {
                PhotoStore.photoUrls.remove(deleted);
            }

            if(PhotoStore.selectedPhotos.contains(deleted))
            {
                PhotoStore.selectedPhotos.remove(deleted);
            }
        }

        // One square SlideItem per path, each given the whole AppState.paths list and its own
        // index.
        gridItems = new ArrayList<SlideItem>();

        for (int i = 0; i < AppState.paths.size(); i++) {
            String path = AppState.paths.get(i);

            SlideItem gridItem = new SlideItem(itemWidth, itemWidth, 30, R.drawable.item2, AppState.paths, i, path, extraPaths, null);

            gridItems.add(gridItem);
        }

        gridAdapter = new ItemAdapter(this, gridItems);

        dynamicGridView.setAdapter(gridAdapter);
        dynamicGridView.setNumColumns(3);
        dynamicGridView.setSelection(2);

        dynamicGridView.setDynGridViewListener(this);
        dynamicGridView.setDeleteView(deleteView);

        DragController dragController = new DragController(this);
        dynamicGridView.setDragController(dragController);
        // Drag controller, delete view and listener are all attached before the ffmpeg install
        // starts in the background.
        dynamicGridView.setSwipeEnabled(swipeEnabled);
        new FfmpegInstallTask().execute();
    }

    @Override
    public void onSwipeRight() {
    }

    @Override
    public void onSwipeLeft() {

    }

    @Override
    public void onDragStarted() {

    }

    @Override
    public void onDragEnded() {

    }

    @Override
    public void onSwipeUp() {
    }

    @Override
    public void onSwipeDown() {

    }

    /**
     * Deletes depth-first, because a directory can be deleted only once it is empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Writes the grid's photos into the draft folder, then removes the previous temporary draft if
     * every copy succeeded and returns to MainActivity.
     */
    class SaveDraftTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog progressDialog;
        /**
         * Starts true and is combined with each file copy's result; downloaded photos do not
         * affect it.
         */
        private boolean copied = true;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Replaces the confirmation dialog with a progress dialog while the draft is written.
            progressDialog = AnimatedProgressDialog.create(DynamicGridViewActivity.this);
            dialogBuilder.dismiss();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ListAdapter listAdapter = dynamicGridView.getAdapter();
            // Draft files use the same 1-based image_N.jpg naming as the slideshow frames. Paths
            // containing "http" are downloaded, and all others are copied as files.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // Draft order follows SlideItem.photoPaths; the third grid item becomes
                // image_3.jpg.
                String pt = SlideItem.photoPaths.get(i);
                if (pt.contains("http"))
                {
                    Bitmap myBitmap = downloadBitmap(pt);
                    PhotoStore.saveBitmap(myBitmap, draftPath, String.format("image_%d.jpg", i + 1) );
                }
                else
                {
                    // Calling copyFile before "&& copied" means every remaining photo is still
                    // copied after one failure, since the copy call is never short-circuited.
                    copied = FileCopier.copyFile(pt, String.format("image_%d.jpg", i + 1), AppState.rootPath + draftPath + "/") && copied;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void u)
        {
            super.onPostExecute(u);
            // The temporary draft is removed only after the new draft has been written, and is
            // kept when a photo could not be copied into it.
            if(AppState.selectedDraftPath != null && copied)
            {
                File tempDraft = new File(AppState.selectedDraftPath);
                //use a recursive delete
                deleteRecursive(tempDraft);
            }
            progressDialog.dismiss();
            // The draft now holds the current selection, so pending deletions are cleared.
            AppState.deletedPaths.clear();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            finish();
        }
    }

    /**
     * Replaces the normal back behaviour with a dialog offering to save a draft or to discard the
     * selection; both choices load an interstitial and clear the dirty flag.
     */
    @Override
    public void onBackPressed()
    {
        dialogBuilder = new MessageDialog(this);
        dialogBuilder.setTitle(R.string.dia_confirm_title);
        dialogBuilder.setMessage(R.string.dia_alert_message);
        dialogBuilder.setPositiveButton(R.string.save_draft, new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                loadInterstitial();
                // MainActivity is given the draft path before the background save starts.
                MainActivity.setDraftPath(draftPath);
                AppState.dirty = false;
                new SaveDraftTask().execute();
                showToast(getResources().getString(R.string.toast_save_in_draft));
            }
        });
        dialogBuilder.setNegativeButton(R.string.ok, new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                loadInterstitial();
                // Discarding clears the working list; since that list may be the same object as
                // the picker or draft list, those are emptied too.
                AppState.deletedPaths.clear();
                AppState.paths.clear();
                AppState.dirty = false;
                dialogBuilder.dismiss();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                finish();
            }
        });
        // Touching outside the dialog does not close it, so the user has to pick one of the two
        // buttons.
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });
        dialogBuilder.show();
    }

    /**
     * The Up button goes through the same permission gate as the back dialog, recorded as
     * pendingAction 3.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                pendingAction = 3;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    onBackPressed();
                }
                else
                {
                    int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                        onBackPressed();
                    } else {
                        requestStoragePermission();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resumes the recorded action only when two results came back and the first one, the write
     * permission, was granted. On a denial nothing runs and pendingAction keeps its value.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result)
    {
        if (requestCode == permissionRequestCode)
        {
            if (result.length == 2 && result[0] == PackageManager.PERMISSION_GRANTED)
            {
                //User has provided permission on request
                if(pendingAction == 1)
                {
                    startSlideshow();
                }
                else if(pendingAction == 2)
                {
                    openPicker();
                }
                else if(pendingAction == 3)
                {
                    onBackPressed();
                }
                else if(pendingAction == 4)
                {
                    openPhotoEdit(pendingPosition);
                }
            }
        } else
        {
            super.onRequestPermissionsResult(requestCode, permissions, result);
        }
    }

    /**
     * Requests a new banner on each resume and makes it visible only once an ad has loaded.
     */
    @Override
    protected void onResume() {

        super.onResume();

        adView = (AdView) findViewById(R.id.back_adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
    }

    /**
     * The position is stored so that, after a permission grant, onRequestPermissionsResult can
     * open the same photo.
     */
    @Override
    public void onItemClick(View viewTouched, int position, int actionCode)
    {
        pendingAction = 4;
        pendingPosition = position;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            openPhotoEdit(position);
        }
        else
        {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED)
            {
                openPhotoEdit(position);
            }
            else
            {
                requestStoragePermission();
            }
        }
    }

}
