/*
 * Has no layout of its own. onCreate starts LoadAlbumsTask, which shows a blocking progress dialog
 * and fetches the album feed as JSON in the background into four lists kept in step by index. On
 * the main thread it either copies them into PhotoPickerFragment's static lists and opens
 * GooglePhotoActivity, or shows a retry toast. The activity finishes in both cases.
 */
package com.dalrolor.external.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.dalrolor.google.GooglePhotoActivity;
import com.dalrolor.google.JsonHttpClient;

import hayan.photopicker.fragment.PhotoPickerFragment;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry to the Google albums. It asks for no sign-in: it loads the user's album list from the
 * photos service, which fills PhotoPickerFragment's album lists (titles in googleAlbumNames,
 * thumbnails in googleAlbumThumbnails, photo counts in googleAlbumCounts, feed URLs in
 * googleAlbumFeedUrls) and GooglePhotoActivity opens.
 */
public class CloudbaseLoginActivity extends Activity {
    static final String ALBUMS_URL = "http://photos.example/data/feed/api/user/default";

    JsonHttpClient jsonClient = new JsonHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoadAlbumsTask().execute();
    }

    /**
     * Reads feed.entry[] of the album list: title.$t, gphoto$numphotos.$t,
     * media$group.media$thumbnail[0].url and the album feed link.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog progressDialog;
        /**
         * Index i of each of these four lists describes the same album. The lists stay private to
         * the task until onPostExecute publishes them.
         */
        ArrayList<String> titles = new ArrayList<>(), thumbnails = new ArrayList<>(), counts = new ArrayList<>(), feeds = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(CloudbaseLoginActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.pb_loading));
            progressDialog.setIndeterminate(true);
            // The dialog is not cancelable, so the user waits until the load finishes either way.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("alt", "json"));
            try {
                // A missing key, a null response or a network failure throws and is caught below,
                // counting as a failed load.
                JSONArray entries = jsonClient.requestJson(ALBUMS_URL, "GET", params).getJSONObject("feed").getJSONArray("entry");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject album = entries.getJSONObject(i);
                    titles.add(album.getJSONObject("title").getString("$t"));
                    counts.add(album.getJSONObject("gphoto$numphotos").getString("$t"));
                    // Only the first thumbnail and the first link of each album are kept.
                    thumbnails.add(album.getJSONObject("media$group").getJSONArray("media$thumbnail").getJSONObject(0).getString("url"));
                    feeds.add(album.getJSONArray("link").getJSONObject(0).getString("href"));
                }
                // An empty entry array still counts as success and ends up clearing the picker's
                // lists.
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            progressDialog.dismiss();
            if (loaded) {
                // Each list is cleared before refilling, so old albums never mix with new ones; a
                // failed load leaves the previous lists untouched.
                PhotoPickerFragment.googleAlbumNames.clear();
                PhotoPickerFragment.googleAlbumNames.addAll(titles);
                PhotoPickerFragment.googleAlbumThumbnails.clear();
                PhotoPickerFragment.googleAlbumThumbnails.addAll(thumbnails);
                PhotoPickerFragment.googleAlbumCounts.clear();
                PhotoPickerFragment.googleAlbumCounts.addAll(counts);
                PhotoPickerFragment.googleAlbumFeedUrls.clear();
                PhotoPickerFragment.googleAlbumFeedUrls.addAll(feeds);
                startActivity(new Intent(CloudbaseLoginActivity.this, GooglePhotoActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_try_again, Toast.LENGTH_SHORT).show();
            }
            // Finishing on both paths removes this screen from the back stack, so Back from the
            // album screen skips it.
            finish();
        }
    }
}
