/*
 * Shows a pull-to-refresh grid of background themes with a banner ad. onCreate builds a
 * BackAdapter, stores it in the static adapter field and triggers a first refresh. refreshThemes
 * checks connectivity and starts ThemeRepository.BackThemeTask. Back and the toolbar's up arrow
 * both lead to SlideShowImageActivity.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrolor.adapter.BackAdapter;
import com.dalrolor.adapter.ConnectionChecker;
import com.dalrolor.adapter.ThemeRepository;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

public class BackSelectActivity extends AppCompatActivity {
    AdView adView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Static, so it refers to the adapter of the most recently created instance and can be reached
	 * without a reference to the activity.
	 */
	public static BackAdapter adapter;
	GridView gridView;
	Toolbar toolbar;
	/**
	 * Shows a wait toast and starts the theme task when connected, and otherwise an internet
	 * toast. In both cases the spinner is turned off right away, not when the task finishes.
	 */
	private void refreshThemes() {
		Boolean status = new ConnectionChecker(BackSelectActivity.this).isConnected();
		if (status) {
			showToast(getResources().getString(R.string.toast_refresh_wait));
			new ThemeRepository.BackThemeTask().execute();
		} else {
			showToast(getResources().getString(R.string.toast_check_internet));
		}
		refreshLayout.setRefreshing(false);
	}

    /**
     * Short toast used for the refresh status messages.
     */
    public void showToast(String message){
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
		// Opens SlideShowImageActivity and finishes this screen, instead of only popping back to
		// the previous one.
		startActivity(new Intent(getApplicationContext(), SlideShowImageActivity.class));
		finish();
		super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		gridView = (GridView)findViewById(R.id.back_gridViewTHEMES);
		adapter = new BackAdapter(this);
		gridView.setAdapter(adapter);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.BackswipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


			@Override
			public void onRefresh() {
				refreshThemes();
			}
		});
		refreshLayout.setColorSchemeResources(R.color.red,
				R.color.green,
				R.color.orange, R.color.blue);
		// Posted so it runs after the layout is attached; it shows the spinner and starts the
		// first fetch.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				refreshThemes();

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the banner with a new request, and the view becomes visible only
		// after an ad loads.
		adView =(AdView) findViewById(R.id.back_adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);

			}
		});
		adView.loadAd(new AdRequest.Builder().build());


	}
}
