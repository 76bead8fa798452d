/*
 * Hosts the photo picker fragment, limits how many photos can be chosen and passes the chosen
 * paths on to DynamicGridViewActivity. onCreate reads the intent options and installs a select
 * listener that counts picks and updates the Done item. That listener uses doneMenuItem, so
 * onCreateOptionsMenu must have run before the first pick. Done copies the adapter's selected
 * paths into the static selectedPaths, and also into AppState.sharedPaths when
 * DynamicGridViewActivity.imagesPrepared is set.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import hayan.photopicker.fragment.PhotoPickerFragment;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;

import java.util.ArrayList;
import java.util.List;

import app.picker.model.Photo;
import app.picker.listener.PhotoSelectListener;

public class PhotoPickerActivity extends AppCompatActivity {

  AdRequest adRequest = new AdRequest.Builder().build();

  private PhotoPickerFragment pickerFragment;
  private MenuItem doneMenuItem;
  ImageView backButton;

  public PhotoPickerActivity getSelf() {
    return this;
  }

  /**
   * Static so other screens can read it; in this class it is assigned only in single-photo mode.
   */
  public static List<Photo> selectedItems;
  /**
   * Replaced, not appended to, each time Done is pressed.
   */
  public static ArrayList<String> selectedPaths = new ArrayList<>();

  /**
   * Upper limit on picks; onCreate replaces it with MAX_COUNT from the intent, which defaults to
   * 100.
   */
  private int maxCount = 100;

  /**
   * Guards onCreateOptionsMenu so the menu and doneMenuItem are set up only once.
   */
  private boolean menuInflated = false;

  private boolean showGif = false;

  public boolean isShowGif() {
    return showGif;
  }

  public void setShowGif(boolean showGif) {
    this.showGif = showGif;
  }

  /**
   * Marks the picker as closed. MainActivity is started only when AppState.mainRunning is false;
   * otherwise finishing returns to the screen below.
   */
  @Override
  public void onBackPressed() {
    AppState.pickerClosed=true;

    if(!AppState.mainRunning) {
    	Intent mIntent = new Intent(this,MainActivity.class);
        startActivity(mIntent);
    }

    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);

    // Each photo source is shown unless the caller passes false; GIFs are hidden unless SHOW_GIF
    // is true.
    boolean showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
    boolean showFacebook = getIntent().getBooleanExtra("SHOW_FACEBOOK", true);
    boolean showInstagram = getIntent().getBooleanExtra("SHOW_INSTAGRAM", true);
    boolean showGoogle = getIntent().getBooleanExtra("SHOW_GOOGLE", true);
    setShowGif(getIntent().getBooleanExtra("SHOW_GIF", false));

    setContentView(R.layout.activity_photo_picker);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

 backButton = (ImageView) findViewById(R.id.imgicon);
 backButton.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		onBackPressed();
	}
});
    
    
    
    maxCount = getIntent().getIntExtra("MAX_COUNT", 100);

    pickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentById(R.id.photoPickerFragment);
    pickerFragment.getPhotoAdapter().setShowCamera(showCamera);
    pickerFragment.getPhotoAdapter().setShowFacebook(showFacebook);
    pickerFragment.getPhotoAdapter().setShowInstagram(showInstagram);
    pickerFragment.getPhotoAdapter().setShowGallery(showGoogle);

    pickerFragment.getPhotoAdapter().setSelectListener(new PhotoSelectListener() {
      @Override
      public boolean onPhotoSelect(int position, Photo item, boolean isCheckedBefore,
          int currentCheckedCount) {

        // Count after this tap: with 3 checked, tapping an unchecked photo gives 4 and tapping a
        // checked one gives 2. Done is enabled only while the count is above zero.
        int selectedItemCount = currentCheckedCount + (isCheckedBefore ? -1 : 1);
        doneMenuItem.setEnabled(selectedItemCount > 0);

        // Single-photo mode: tapping a photo that is not already selected clears the previous
        // selection so the new one replaces it, and the tap is always accepted.
        if (maxCount <= 1) {
          selectedItems = pickerFragment.getPhotoAdapter().getSelectedPhotos();
          if (!selectedItems.contains(item)) {
            selectedItems.clear();
            pickerFragment.getPhotoAdapter().clearSelection();
          }
          return true;
        }

        // For example, with maxCount 5 and 5 photos checked, a sixth tap gives 6, shows the limit
        // toast and returns false, leaving the Done title unchanged.
        if (selectedItemCount > maxCount) {
          Toast.makeText(getSelf(),
              getString(R.string.picker_over_max_count_tips, maxCount),
              Toast.LENGTH_LONG)
              .show();
          return false;
        }
        // Shows progress such as 4 of 100 using the picker_done_with_count format.
        doneMenuItem.setTitle(getString(R.string.picker_done_with_count, selectedItemCount, maxCount));
        return true;
      }
    });
  }




  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Later calls return false and keep doneMenuItem pointing at the first inflated item. Done
    // starts disabled until something is picked.
    if (!menuInflated) {
      getMenuInflater().inflate(R.menu.menu_picker , menu);
      doneMenuItem = menu.findItem(R.id.done);
      doneMenuItem.setEnabled(false);
      menuInflated = true;
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.done){

      selectedPaths = pickerFragment.getPhotoAdapter().getSelectedPaths();
      // AppState.sharedPaths is updated only when the grid screen reports that its images are
      // already prepared.
      if(DynamicGridViewActivity.imagesPrepared)
      {
    	  AppState.sharedPaths = selectedPaths;
      }
      Intent mIntent = new Intent(this,DynamicGridViewActivity.class);

      startActivity(mIntent);
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The banner is reloaded with the shared request on each resume and shown only once an ad
    // loads.
    AdView adView =(AdView)findViewById(R.id.photo_picker_adView);
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);

      }
    });
    adView.loadAd(adRequest);



  }


}
