/*
 * Lets the user pick up to MAX_COUNT device photos (default 25) in a WeekFragment grid and passes
 * the chosen paths to DynamicGridViewActivity. onCreate reads the intent extras, finds the
 * fragment in the inflated layout and installs a select listener. That listener enforces the limit
 * and keeps the done menu item's title and enabled state in step with the count. The done item
 * copies the selection into the static selectedPaths and into AppState.allSelectedPaths. While
 * DynamicGridViewActivity.imagesPrepared is true it also copies it into AppState.sharedPaths, then
 * opens the grid screen, requests an interstitial and finishes. A banner ad loads on every resume.
 */
package com.dalrolor.external.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import app.picker.listener.PhotoSelectListener;
import app.picker.model.Photo;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.DynamicGridViewActivity;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationPhotoActivity extends AppCompatActivity {


    /**
     * Upper bound on the selection, replaced in onCreate by the MAX_COUNT extra; a value of 1 or
     * less switches the select listener into single-pick mode.
     */
    private int maxCount = 25;
    /**
     * Guards onCreateOptionsMenu so the menu is inflated and doneMenuItem captured on the first
     * call only; later calls return false.
     */
    private boolean menuCreated = false;
    private WeekFragment photoFragment;
    private MenuItem doneMenuItem;

    private InterstitialAd interstitialAd;


    AdRequest adRequest = new AdRequest.Builder().build();


    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static List<Photo> selectedItems;

    /**
     * Called from onResume, so a new banner request goes out each time the screen returns; the
     * listener makes the view visible once an ad has loaded.
     */
    public void loadBannerAd(){
        final AdView adView = (AdView) findViewById(R.id.photo_picker_adView);

        // set the ad listener
        adView.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded()
            {
                adView.setVisibility(View.VISIBLE);
            }
        });
        // load the banner ad
        adView.loadAd(adRequest);
    }

    public void showInterstitialAd(){
        // show the interstitial if loaded
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }


    public void setShowGif(boolean showGif) {

    }


    /**
     * Gives the anonymous select listener this activity as the Context for its Toast.
     */
    public NotificationPhotoActivity getActivity() {
        return this;
    }

    /**
     * Serves both the system back key and the toolbar home item; MainActivity is started only when
     * AppState.mainRunning is false.
     */
    @Override
    public void onBackPressed() {
        AppState.pickerClosed = true;

        if(!AppState.mainRunning){
            Intent backIntent = new Intent(this, MainActivity.class);
            startActivity(backIntent);
        }

        finish();
    }




    /**
     * Called from the done handler after the next screen is started. The listener shows the
     * interstitial as soon as it finishes loading, and showInterstitialAd shows it only when
     * isLoaded is true.
     */
    public void prepareInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));

        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //display the ad
                showInterstitialAd();
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flags are set before super.onCreate and setContentView, so the first
        // layout pass already uses the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        boolean showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", false);
        setShowGif(getIntent().getBooleanExtra("SHOW_GIF", false));

        setContentView(R.layout.activity_notification_photo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);


        setTitle(R.string.picker_images_notify);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(25);
        }


        // Set to true here, so the done handler below always copies the selection into
        // AppState.sharedPaths while it stays true.
        DynamicGridViewActivity.imagesPrepared=true;

        Intent intent = getIntent();
        // Falls back to 25, the same as the field's initial value, when MAX_COUNT is missing.
        maxCount = intent.getIntExtra("MAX_COUNT", 25);

        // The fragment comes from the inflated layout, so this lookup must follow setContentView;
        // its adapter is the one built in WeekFragment.onCreateView.
        photoFragment = (WeekFragment) getSupportFragmentManager().findFragmentById(R.id.photoPickerFragment);

        photoFragment.getPhotoAdapter().setShowCamera(showCamera);

        photoFragment.getPhotoAdapter().setSelectListener(new PhotoSelectListener() {
            @Override
            public boolean onPhotoSelect(int position, Photo item, boolean selected, int selectedCount) {
                // The incoming count moves by one, down when selected is true and up otherwise,
                // and the adjusted value drives everything below. For example, with maxCount 25
                // and selectedCount 25 arriving with selected false, it becomes 26; the limit
                // check then shows the toast and returns false.
                selectedCount += selected ? -1 : 1;

                doneMenuItem.setEnabled(selectedCount > 0);

                // Single-pick mode: if the tapped item is not in the adapter's selection, that
                // selection list is cleared and the grid redrawn before the tap is accepted.
                if (maxCount <= 1) {
                    selectedItems = photoFragment.getPhotoAdapter().getSelectedPhotos();
                    if (!selectedItems.contains(item)) {
                        selectedItems.clear();
                        photoFragment.getPhotoAdapter().notifyDataSetChanged();
                    }
                    return true;
                }

                if (selectedCount > maxCount) {
                    Toast.makeText(getActivity(), getString(R.string.picker_over_max_count_tips, maxCount), Toast
                            .LENGTH_LONG).show();
                    return false;
                }

                // The title shows the adjusted count against the limit, for example 3 and 25
                // formatted through picker_done_with_count.
                doneMenuItem.setTitle(getString(R.string.picker_done_with_count, selectedCount, maxCount));

                return true;
            }


        });


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!menuCreated) {
            getMenuInflater().inflate(R.menu.menu_picker, menu);
            doneMenuItem = menu.findItem(R.id.done);
            doneMenuItem.setEnabled(false);
            menuCreated = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.done) {
            // selectedPaths is replaced by the adapter's current list rather than appended to.
            selectedPaths = photoFragment.getPhotoAdapter().getSelectedPaths();


            // Paths are merged with a contains check, so a path picked again in a later visit is
            // not added to allSelectedPaths twice.
            for (String path : selectedPaths) if(!AppState.allSelectedPaths.contains(path)) {
                AppState.allSelectedPaths.add(path);
            }

            // sharedPaths then refers to the same list object as selectedPaths.
            if(DynamicGridViewActivity.imagesPrepared)
                AppState.sharedPaths = selectedPaths;


            Intent dynamicIntent = new Intent(this, DynamicGridViewActivity.class);
            startActivity(dynamicIntent);
            prepareInterstitialAd();
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBannerAd();
    }

}
