/*
 * Browses the current access token's Facebook albums through the Graph API and lets photos from
 * them be picked for the slideshow grid. Picking an album in the spinner requests that album with
 * its first page of photos nested in the response, then resets the static photoUrls list and
 * rebuilds the grid adapter. Scrolling to the bottom then calls loadPhotoPage with the stored
 * after cursor for each further page. albumId, nextCursor and noMorePages are shared by the
 * spinner callback, the page callback and the scroll listener. albumId is set before each album
 * request, so pages for an earlier album are dropped. The banner ad is reloaded on each resume.
 */
package com.dalrolor.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import hayan.photopicker.fragment.PhotoPickerFragment;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.DynamicGridViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the photos of the album chosen in the spinner and loads further pages as the grid reaches
 * the bottom. The select button adds PhotoStore.selectedUrls to AppState.sharedPaths. Spinner rows come
 * from the PhotoPickerFragment lists, indexed by position.
 */
public class FacebookAlbumActivity extends Activity {
    AccessToken accessToken;
    String albumId;

    ProgressBar progressBar;
    GridView gridView;
    TextView selectButton;
    String nextUrl;
    /**
     * Item count recorded when the grid reaches its bottom; after a page loads, the rebuilt grid
     * is scrolled back to it.
     */
    int lastScrollPosition;
    ImageView backIcon;

    Spinner albumSpinner;
    /**
     * Page size sent as the Graph limit for both the album request and each further page.
     */
    String photoLimit = "18";
    FacebookPhotoAdapter adapter;


    /**
     * Static, so it is shared by every instance of this activity and kept between visits; the
     * album callback clears it before filling it.
     */
    public static ArrayList<String> photoUrls = new ArrayList<>();
    /**
     * True once a response's paging has no next link; the scroll listener then stops requesting
     * pages.
     */
    boolean noMorePages;
    // "northwindapps" marks that no next-page cursor is available
    String nextCursor = "northwindapps";

    AdView adView;

    AdRequest adRequest = new AdRequest.Builder().build();

    /**
     * Caches the three row views in the spinner row's tag, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        private TextView spinnerText;
        private TextView countText;
        private ImageView spinnerImage;
    }


    /**
     * Requests one further page of photos for albumId, starting after the given cursor, and
     * appends its image URLs to photoUrls. Any exception while building the request is printed,
     * and the call does nothing more.
     */
    public void loadPhotoPage(String cursor) {
        try {

            accessToken = AccessToken.getCurrentAccessToken();
            // The album id at request time is kept so the callback can compare it with the album
            // selected when the response arrives.
            final String pageAlbumId = albumId;

            GraphRequest request = GraphRequest.newGraphPathRequest(
                    accessToken,
                    albumId + "/photos",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            //handle response
                            // A page of an album no longer selected is dropped.
                            if (!pageAlbumId.equals(albumId)) return;

                            JSONObject data = response.getJSONObject();
                            JSONArray photosArray;
                            if (data != null) {
                                try {
                                    JSONArray jsonArray = data.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject photo = jsonArray.getJSONObject(i);
                                        photosArray = photo.getJSONArray("images");



                                        // Picks one entry from the photo's list of image variants:
                                        // the fourth from the end when there are more than three,
                                        // else the first. For example, 8 variants give index 4,
                                        // and 3 or 4 variants give index 0.
                                        int offset=(photosArray.length()>3) ? photosArray.length()-4 : 0;




                                        String url = photosArray.getJSONObject(offset).getString("source");

                                        // The scroll listener can request the same page more than
                                        // once while the grid sits at its bottom, so a URL already
                                        // in the list is skipped.
                                        if(!photoUrls.contains(url))
                                            photoUrls.add(url);
                                    }

                                    //Code For Pagination
                                    JSONObject paging = data.getJSONObject("paging");
                                    JSONObject cursors = paging.getJSONObject("cursors");

                                    // The test runs on the whole paging JSON as text. When it
                                    // passes, the after cursor becomes the next page's start;
                                    // otherwise the sentinel cursor stops further requests.
                                    if (paging.toString().contains("next")) {
                                        nextUrl = paging.getString("next");
                                        noMorePages = false;
                                        nextCursor = cursors.getString("after");
                                    } else {
                                        noMorePages = true;
                                        nextCursor = "northwindapps";
                                    }

                                } catch (Exception e) {
                                    // A parse failure is only printed; the grid is still rebuilt
                                    // below with whatever URLs were added before it.
                                    e.printStackTrace();
                                }
                                adapter.notifyDataSetChanged();
                                // A new adapter is set over the grown list, which resets the
                                // grid's position, so setSelection restores the position recorded
                                // when the bottom was reached.
                                adapter = new FacebookPhotoAdapter(FacebookAlbumActivity.this, photoUrls);
                                gridView.setAdapter(adapter);
                                gridView.setSelection(lastScrollPosition);

                            } else {
                                // Without a JSON body in the response, only a toast is shown and
                                // the grid keeps its current contents.
                                showToast(getResources().getString(R.string.toast_check_internet));
                            }
                        }


                    }
            );


            Bundle parameters = new Bundle();

            parameters.putString("pretty", "0");
            parameters.putString("fields", "picture,images");   //Require Picture URL's Only
            parameters.putString("limit", photoLimit);
            // after carries the cursor; the other parameters ask for compact output and only the
            // picture and images fields.
            parameters.putString("after", cursor);


            request.setParameters(parameters);
            request.executeAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void showToast(String str) {
        Toast.makeText(this.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_facebook_album);

        albumSpinner = (Spinner) findViewById(R.id.spinnerFbAlbums);
        gridView = (GridView) findViewById(R.id.gridView1);
        progressBar = (ProgressBar) findViewById(R.id.fbprogressBar1);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.titlebar), PorterDuff.Mode.MULTIPLY);

        selectButton = (TextView) findViewById(R.id.btn_get_selected);
        adView=(AdView) findViewById(R.id.fb_photo_picker_adView);

        backIcon=(ImageView) findViewById(R.id.imgicon);

        backIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                onBackPressed();
            }
        });


        progressBar.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);

        AlbumSpinnerAdapter dataAdapter = new AlbumSpinnerAdapter(this,
                R.layout.spinner_layout, PhotoPickerFragment.albumNames,PhotoPickerFragment.albumThumbnails,PhotoPickerFragment.albumCounts) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner shows only the album name, in white at size 17, with the
                // thumbnail and count views hidden; drop-down rows come from AlbumSpinnerAdapter's
                // own getDropDownView.
                return createView(position, convertView, parent, false);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return super.getDropDownView(position, convertView, parent);
            }

            public View createView(int position, View convertView, ViewGroup parent, boolean isDropDown) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.spinner_layout,
                            null);
                    viewHolder = new ViewHolder();
                    viewHolder.spinnerText = (TextView) convertView.findViewById(R.id.spinnerTextView);
                    viewHolder.countText = (TextView) convertView.findViewById(R.id.txtCount);
                    viewHolder.spinnerImage = (ImageView) convertView.findViewById(R.id.spinnerImages);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // The position indexes PhotoPickerFragment.albumNames here and albumIds in the
                // selection listener, so those lists must stay aligned.
                viewHolder.spinnerText.setText(PhotoPickerFragment.albumNames.get(position));
                viewHolder.spinnerText.setTextSize( 17.0f);
                viewHolder.spinnerText.setTextColor(Color.WHITE);
                viewHolder.spinnerImage.setVisibility(View.GONE);
                viewHolder.countText.setVisibility(View.GONE);
                return convertView;
            }
        };
        albumSpinner.setAdapter(dataAdapter);



        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // albumId changes before the request is sent, so any page still arriving for the
                // previous album is discarded by loadPhotoPage's check.
                albumId = PhotoPickerFragment.albumIds.get(position);

                // The grid stays hidden behind the progress bar until this album's first page has
                // been parsed; if parsing throws, both stay that way.
                progressBar.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);

                accessToken = AccessToken.getCurrentAccessToken();
                GraphRequest request = GraphRequest.newGraphPathRequest(
                        accessToken,
                        albumId,
                        new GraphRequest.Callback() {
                            // The list is emptied when the response arrives, not when the album is
                            // picked, so the old album's URLs remain until then.
                            @Override
                            public void onCompleted(GraphResponse response) {


                                //handle response

                                photoUrls.clear();


                                JSONObject data = response.getJSONObject();
                                JSONArray photosArray;
                                JSONObject picturePhotosData = null;
                                if (data != null) {
                                    try {

                                        // The album endpoint nests the first page under "photos",
                                        // with its own "data" and "paging", and leaves it out for
                                        // an empty album. The page endpoint returns them at the
                                        // top level.
                                        picturePhotosData = data.has("photos") ? data.getJSONObject("photos") : new JSONObject("{\"data\":[],\"paging\":{\"cursors\":{}}}");
                                        JSONArray jsonArray = picturePhotosData.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject photo = jsonArray.getJSONObject(i);
                                            photosArray = photo.getJSONArray("images");


                                            int offset=(photosArray.length()>3) ? photosArray.length()-4 : 0;




                                            String url = photosArray.getJSONObject(offset).getString("source");

                                            // There is no duplicate check here, since the list was
                                            // cleared at the start of this response.
                                            photoUrls.add(url);


                                        }

                                        //Code For Pagination
                                        JSONObject paging = picturePhotosData.getJSONObject("paging");
                                        JSONObject cursors = paging.getJSONObject("cursors");

                                        // For an empty album the default paging has no next link,
                                        // so noMorePages becomes true and the sentinel cursor is
                                        // stored.
                                        if (paging.toString().contains("next")) {
                                            nextUrl = paging.getString("next");
                                            noMorePages = false;
                                            nextCursor = cursors.getString("after");
                                        } else {
                                            noMorePages = true;
                                            nextCursor = "northwindapps";
                                        }


                                        progressBar.setVisibility(View.GONE);
                                        gridView.setVisibility(View.VISIBLE);
                                        adapter = new FacebookPhotoAdapter(FacebookAlbumActivity.this, photoUrls);
                                        gridView.setAdapter(null);
                                        gridView.setAdapter(adapter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    showToast(getResources().getString(R.string.toast_check_internet));
                                }
                            }
                        }
                );


                    Bundle parameters = new Bundle();
                    // Asks for the album with its first photoLimit photos nested under photos, for
                    // example photos.limit(18){picture,images}.
                    String field="photos.limit(" + photoLimit + "){picture,images}";
                    parameters.putString("fields", field);   //Require Picture URL's Only
                    request.setParameters(parameters);
                    request.executeAsync();

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }});


        /*
         * Code For Pagination
         */

        final ProgressBar footerProgressBar = (ProgressBar) findViewById(R.id.my_grid_footer_view);
        footerProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.titlebar), PorterDuff.Mode.MULTIPLY);

        footerProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.titlebar), PorterDuff.Mode.MULTIPLY);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True when the last item is visible, for example 12 first plus 6 visible equals
                // 18 total. It also holds for an empty grid, where 0 plus 0 equals 0; the sentinel
                // check then keeps it from requesting a page.
                if ((firstVisibleItem + visibleItemCount == totalItemCount))
                {
                    // A page is requested only when a real cursor is stored and more pages exist;
                    // the footer spinner shows while it loads.
                    if(!nextCursor.equals("northwindapps")) {
                        if (!noMorePages)
                        {
                            loadPhotoPage(nextCursor);
                            footerProgressBar.setVisibility(View.VISIBLE);
                        } else
                        {
                            Log.v("OKOFKOFKKFOKFOKKFO", "OOSMOFOFFMFOFMO");
                        }

                    }




                    lastScrollPosition = totalItemCount;

                } else
                {
                    // The footer is hidden once the grid scrolls away from the bottom; the page
                    // callback itself does not hide it.
                    if (footerProgressBar.getVisibility() != View.GONE)
                    {
                        footerProgressBar.setVisibility(View.GONE);
                    }

                }
            }
        });



        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected URLs are merged into sharedPaths without duplicates. With nothing
                // selected, a toast is shown and the screen stays open.
                if (PhotoStore.selectedUrls.size() > 0) {
                    for (int index = 0; index < PhotoStore.selectedUrls.size(); index++) {
                        String path=PhotoStore.selectedUrls.get(index);

                        if(!AppState.sharedPaths.contains(path))
                        AppState.sharedPaths.add(path);
                    }
                    Intent intent = new Intent(FacebookAlbumActivity.this, DynamicGridViewActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    showToast(getResources().getString(R.string.toast_select_atleast_onepic));
                }

            }
        });




    }

    @Override
    protected void onResume() {
        super.onResume();

        // The banner becomes visible only when an ad loads, and a fresh request goes out on every
        // resume.
        adView.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded(){
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);
    }

}
