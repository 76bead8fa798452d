/*
 * Builds the folder list for the picker. loadDirectories runs query on a background AsyncTask
 * thread and hands the result to callback on the main thread. query reads one MediaStore row per
 * image, newest first, and puts each Photo into both the all-images directory and its bucket's
 * directory. The returned list puts all-images first, then the buckets in order of their newest
 * photo.
 */
package app.picker.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

import app.picker.model.Directory;
import app.picker.model.Photo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from MediaStore off the main thread, grouped into folders, and hands
 * them to the callback on the main thread. The first directory always holds every photo.
 */
public class PhotoLoader {

    public interface LoadCallback {
        void onDirectoriesLoaded(List<Directory> directories);
    }

    public static void loadDirectories(final Context context, Bundle args, final LoadCallback callback) {
        // A null args bundle or a missing SHOW_GIF key means GIFs are left out.
        final boolean showGif = args != null && args.getBoolean("SHOW_GIF", false);
        new AsyncTask<Void, Void, List<Directory>>() {
            @Override
            protected List<Directory> doInBackground(Void... params) {
                return query(context, showGif);
            }

            @Override
            protected void onPostExecute(List<Directory> directories) {
                callback.onDirectoriesLoaded(directories);
            }
        }.execute();
    }

    private static List<Directory> query(Context context, boolean showGif) {
        // There is one placeholder per MIME type: two for jpeg and png, plus a third for gif when
        // showGif is set, matching the length of selectionArgs.
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                + (showGif ? " or " + MediaStore.Images.Media.MIME_TYPE + "=?" : "");
        String[] selectionArgs = showGif ? new String[]{"image/jpeg", "image/png", "image/gif"}
                : new String[]{"image/jpeg", "image/png"};
        // Cursor columns follow this order: index 0 is the file path, 1 the bucket id and 2 the
        // bucket name.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        Directory all = new Directory(context.getString(R.string.picker_all_image));
        // Folders are keyed by bucket id, not name, so two folders that share a display name stay
        // apart. LinkedHashMap keeps first-seen order, and because rows come newest first, the
        // folder holding the newest photo comes first.
        Map<String, Directory> folders = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields only the empty all-images directory, with no cover.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                Directory folder = folders.get(cursor.getString(1));
                if (folder == null) {
                    folder = new Directory(cursor.getString(2));
                    // The first row seen for a bucket is its newest image, so that image becomes
                    // the bucket's cover.
                    folder.setCoverPath(path);
                    folders.put(cursor.getString(1), folder);
                }
                // The same Photo instance goes into both lists, so the bucket and all-images
                // directories hold the identical object.
                Photo photo = new Photo(path.hashCode(), path);
                folder.getPhotos().add(photo);
                all.getPhotos().add(photo);
            }
            cursor.close();
        }
        // With no photos, the all-images cover stays null.
        if (all.getPhotos().size() > 0) {
            all.setCoverPath(all.getPhotos().get(0).getPath());
        }
        List<Directory> directories = new ArrayList<>();
        directories.add(all);
        directories.addAll(folders.values());
        return directories;
    }
}
