/*
 * Choosing an album in the spinner clears PhotoStore.selectedPhotos and loadedPhotos, then starts
 * LoadPhotosTask, which fills loadedPhotos off the UI thread and builds a PhotoGridAdapter over
 * it. The grid's toggles edit selectedPhotos, and the Done button copies them into
 * AppState.sharedPaths before opening DynamicGridViewActivity and finishing. A banner ad is
 * reloaded on each resume, and an interstitial is requested when the user leaves with back.
 */
package com.dalrolor.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import com.dalrolor.facebook.PhotoStore;

import hayan.photopicker.fragment.PhotoPickerFragment;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.DynamicGridViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks an album from the static lists in PhotoPickerFragment, loads its photos as a JSON feed,
 * and adds the chosen URLs to AppState.sharedPaths.
 */
public class GooglePhotoActivity extends Activity {
    GridView photoGrid;
    TextView doneButton;
    Spinner albumSpinner;
    PhotoGridAdapter gridAdapter;
    /**
     * One client serves every album load; requestJson keeps no state between calls.
     */
    JsonHttpClient jsonClient = new JsonHttpClient();
    /**
     * Set by the spinner listener and read by LoadPhotosTask on its background thread, so it must
     * be set before the task is executed.
     */
    String selectedAlbumFeedUrl;
    AdView adView;
    ImageView backButton;

    private InterstitialAd interstitialAd;
    /**
     * One request object serves both the banner and each interstitial load.
     */
    AdRequest adRequest = new AdRequest.Builder().build();

    /**
     * Static, so it outlives this activity; it is cleared on each album change and appended to by
     * LoadPhotosTask.
     */
    public static ArrayList<String> loadedPhotos = new ArrayList<String>();

    public void showInterstitial() {

        // Does nothing if no ad is ready yet.
        if (interstitialAd.isLoaded()) {

            interstitialAd.show();


        }
    }

    /**
     * Creates and requests a new interstitial on every call. showInterstitial runs only from the
     * listener's onAdLoaded() callback, so nothing is shown before that callback fires.
     */
    public void loadInterstitial() {


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));


        interstitialAd.loadAd(adRequest);


        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                showInterstitial();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The activity is finished through super first; the interstitial is then requested and
        // shows itself when its load completes.
        super.onBackPressed();
        loadInterstitial();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before setContentView so the window is laid out without a
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_facebook_album);
        albumSpinner = (Spinner) findViewById(R.id.spinnerFbAlbums);
        photoGrid = (GridView) findViewById(R.id.gridView1);
        doneButton = (TextView) findViewById(R.id.btn_get_selected);
        backButton = (ImageView) findViewById(R.id.imgicon);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The grid stays hidden until a feed has loaded.
        photoGrid.setVisibility(View.GONE);
        // Built on PhotoPickerFragment's static lists. googleAlbumNames gives the closed spinner's
        // title, and drop-down rows come from FolderSpinnerAdapter.buildView.
        FolderSpinnerAdapter albumAdapter = new FolderSpinnerAdapter(GooglePhotoActivity.this, R.layout.spinner_layout, PhotoPickerFragment.googleAlbumNames,
                PhotoPickerFragment.googleAlbumThumbnails, PhotoPickerFragment.googleAlbumCounts) {

            // The closed spinner uses the four-argument getView below instead of buildView.
            @Override
            public View getView(int i, View view, ViewGroup viewgroup) {
                return getView(i, view, viewgroup, false);
            }

            @Override
            public View getDropDownView(int i, View view, ViewGroup viewgroup) {
                return super.getDropDownView(i, view, viewgroup);
            }

            // Reuses a row through a ViewHolder kept in the view's tag; it shows only the album
            // name in white 17 sp text and hides the cover and the count. The flag argument is not
            // read.
            public View getView(int i, View view, ViewGroup viewgroup, boolean flag) {
                ViewHolder holder;
                if (view == null) {
                    view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.spinner_layout, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.spinnerTextView);
                    holder.count = (TextView) view.findViewById(R.id.txtCount);
                    holder.image = (ImageView) view.findViewById(R.id.spinnerImages);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                holder.title.setText(PhotoPickerFragment.googleAlbumNames.get(i));
                holder.title.setTextSize(17);
                holder.title.setTextColor(Color.WHITE);
                holder.image.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                return view;
            }
        };

        albumSpinner.setAdapter(albumAdapter);
        // A Spinner also reports its initial selection once laid out, so the first album's feed
        // loads without a tap.
        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> aParent, View aView, int position, long aId) {
                // The value at this position in googleAlbumFeedUrls becomes the request URL, so that
                // list must line up with googleAlbumNames.
                selectedAlbumFeedUrl = PhotoPickerFragment.googleAlbumFeedUrls.get(position);
                // Clearing before the task starts keeps photos from the previous album from
                // staying selected or appearing in the new grid.
                PhotoStore.selectedPhotos.clear();
                doneButton.setText("DONE");
                photoGrid.setVisibility(View.GONE);
                loadedPhotos.clear();
                new LoadPhotosTask().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> aParent) {
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paths already in AppState.sharedPaths are skipped, so coming back adds no
                // duplicates. An empty selection shows a toast and the screen stays open.
                if (PhotoStore.selectedPhotos.size() > 0) {
                    for (int i = 0; i < PhotoStore.selectedPhotos.size(); i++) {
                        String picPath = PhotoStore.selectedPhotos.get(i);
                        if (!AppState.sharedPaths.contains(picPath)) {
                            AppState.sharedPaths.add(picPath);
                        }
                    }
                    Intent intent = new Intent(GooglePhotoActivity.this, DynamicGridViewActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_select_atleast_onepic, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is requested again on each resume and is made visible only once an ad
        // arrives.
        adView = (AdView) findViewById(R.id.fb_photo_picker_adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        adView.loadAd(adRequest);
    }

    /**
     * Runs the feed request off the UI thread behind a modal progress dialog; its string arguments
     * and result are unused, and success is judged by the response field.
     */
    class LoadPhotosTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        JSONObject response;

        @Override
        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // With requestJson's GET branch the request becomes the feed URL followed by
                // ?alt=json.
                params.add(new BasicNameValuePair("alt", "json"));
                response = jsonClient.requestJson(selectedAlbumFeedUrl, "GET", params);

                try {
                    // Expects feed.entry as an array, and each entry's content.src becomes a grid
                    // URL.
                    JSONArray jsonPhotos = response.getJSONObject("feed").getJSONArray("entry");
                    for (int i = 0; i < jsonPhotos.length(); i++) {
                        JSONObject photo = jsonPhotos.getJSONObject(i);
                        // The id value is read but not kept; an entry without id or content
                        // throws, which ends the loop and keeps only the URLs added before it.
                        photo.getJSONObject("id").getString("$t");
                        String photoUrl = photo.getJSONObject("content").getString("src");
                        loadedPhotos.add(photoUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Checks the field, not the null parameter: any parsed response shows the grid, even
            // one with no entries, while a failed request shows the retry toast.
            if (this.response != null) {
                photoGrid.setVisibility(View.VISIBLE);
                gridAdapter = new PhotoGridAdapter(GooglePhotoActivity.this, loadedPhotos);
                photoGrid.setAdapter(gridAdapter);
            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_try_again, Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed on both paths; since it cannot be cancelled, it blocks the
            // screen until then.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(GooglePhotoActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.pb_loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Caches the closed spinner's views in the row tag, so reused rows skip findViewById.
     */
    private class ViewHolder {
        private TextView count;
        private TextView title;
        private ImageView image;
    }
}
