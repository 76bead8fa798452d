/*
 * Prepares a camera capture in steps. createImageFile picks the target file and records its path,
 * and one of the two create methods wraps that file in an ACTION_IMAGE_CAPTURE intent. After the
 * camera returns, notifyPhotoCaptured has the media scanner index that path. The path lives in
 * currentPhotoPath, which onSaveInstanceState and onRestoreInstanceState carry across recreation
 * of the host while the camera app is in front.
 */
package app.picker.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Builds the camera capture intent into a new file under DCIM and keeps that file's path, also
 * across recreation.
 */
public class CameraHelper {
    private static final String KEY_PHOTO_PATH = "CAMERA_PHOTO_PATH";

    private Context context;
    private String currentPhotoPath;

    public CameraHelper(Context context) {
        this.context = context;
    }

    /**
     * Hands the camera a content:// Uri from the app's FileProvider.
     */
    public Intent createProviderCaptureIntent() throws IOException {
        // The authority is the package name plus ".fileprovider", so it must match the provider
        // declared for the app. The file must also lie under a path that provider exposes, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", createImageFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app write the image into, and read, a content Uri it does
        // not own.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Hands the camera a file:// Uri, for versions before 23.
     */
    public Intent createCaptureIntent() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
        return intent;
    }

    private File createImageFile() throws IOException {
        // The target folder is DCIM/Camera on primary external storage. An existing folder is
        // reused, and a failed mkdirs reaches the caller as an IOException.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The name is IMG_ plus the current time in milliseconds, so captures made in different
        // milliseconds get distinct files.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The path is recorded before the intent is built, so it is known when the camera result
        // comes back, even though the camera app writes the file.
        currentPhotoPath = file.getAbsolutePath();
        return file;
    }

    /**
     * Asks the media scanner to add the captured photo to MediaStore.
     */
    public void notifyPhotoCaptured() {
        // This scans whatever path the last create call or restore recorded, so it must run only
        // after one of those.
        MediaScannerConnection.scanFile(context, new String[]{currentPhotoPath}, null, null);
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (currentPhotoPath != null) {
            outState.putString(KEY_PHOTO_PATH, currentPhotoPath);
        }
    }

    /**
     * A null bundle or a missing key leaves the current path unchanged.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PHOTO_PATH)) {
            currentPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }
    }
}
