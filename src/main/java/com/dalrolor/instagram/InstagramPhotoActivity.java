/*
 * Loads the signed-in Instagram user's recent photos and shows them as a selectable grid. onCreate
 * sets up the screen, shows the progress bar and starts LoadPhotosTask with the access token. The
 * task fetches the media feed on a background thread and fills the static photoUrls list.
 * onPostExecute then hands that list to a FacebookPhotoAdapter, or shows a toast if loading
 * failed. Tapped photos collect in PhotoStore.selectedUrls. The select button copies them into
 * AppState.sharedPaths and moves on to DynamicGridViewActivity.
 */
package com.dalrolor.instagram;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolor.facebook.FacebookPhotoAdapter;
import com.dalrolor.facebook.PhotoStore;
import com.dalrolor.google.JsonHttpClient;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.DynamicGridViewActivity;

import social.instagram.oauth.client.auth.InstagramAuth;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in Instagram user's photos in a toggle grid. Picks go to PhotoStore.selectedUrls, as on the
 * Facebook screen, and the select button adds them to AppState.sharedPaths.
 */
public class InstagramPhotoActivity extends Activity {
    static final String MEDIA_URL = "http://instagram.example/v1/users/self/media/recent/";

    /**
     * Static, so it is shared by the background task that fills it and the adapter that shows it.
     * Each load clears it first, so it holds only the latest feed.
     */
    public static ArrayList<String> photoUrls = new ArrayList<>();
    GridView gridView;
    ProgressBar progressBar;
    JsonHttpClient jsonClient = new JsonHttpClient();

    public void showToast(String str) {
        Toast.makeText(this.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Reuses the Facebook album layout. The album spinner is hidden just below because this
        // feed has no albums.
        setContentView(R.layout.activity_facebook_album);

        gridView = (GridView) findViewById(R.id.gridView1);
        progressBar = (ProgressBar) findViewById(R.id.fbprogressBar1);
        findViewById(R.id.spinnerFbAlbums).setVisibility(View.GONE);
        findViewById(R.id.imgicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.btn_get_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paths already in sharedPaths are skipped, so a photo picked twice shows up once
                // in the grid. With no picks the screen stays open and only the toast appears.
                if (PhotoStore.selectedUrls.size() > 0) {
                    for (String path : PhotoStore.selectedUrls) {
                        if (!AppState.sharedPaths.contains(path))
                            AppState.sharedPaths.add(path);
                    }
                    startActivity(new Intent(InstagramPhotoActivity.this, DynamicGridViewActivity.class));
                    // Finishing keeps back on the grid screen from returning to this picker.
                    finish();
                } else {
                    showToast(getResources().getString(R.string.toast_select_atleast_onepic));
                }
            }
        });

        // The grid stays hidden until onPostExecute decides whether there is anything to show.
        progressBar.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        String token = new InstagramAuth(this, "YOUR_INSTAGRAM_CLIENT_ID", "YOUR_INSTAGRAM_CLIENT_SECRET",
                "instagram://connect").getAccessToken();
        new LoadPhotosTask().execute(token);
    }

    /**
     * Reads data[].images.standard_resolution.url of the user's recent media.
     */
    class LoadPhotosTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", args[0]));
            JSONObject response = jsonClient.requestJson(MEDIA_URL, "GET", params);
            try {
                // Clearing happens inside the try. If the parse fails partway, photoUrls keeps the
                // URLs read so far, but the grid is never shown.
                photoUrls.clear();
                // Any failure here, including a missing data array, a missing images object or a
                // null response, falls into the catch and returns null.
                JSONArray data = response.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    photoUrls.add(data.getJSONObject(i).getJSONObject("images")
                            .getJSONObject("standard_resolution").getString("url"));
                }
                // The non-null response tells onPostExecute that photoUrls is ready. Only the list
                // is used, not the JSON.
                return response;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            progressBar.setVisibility(View.GONE);
            // A null result means the request or the parse failed, so the grid stays hidden and
            // the connection toast is shown.
            if (response != null) {
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new FacebookPhotoAdapter(InstagramPhotoActivity.this, photoUrls));
            } else {
                showToast(getResources().getString(R.string.toast_check_internet));
            }
        }
    }
}
