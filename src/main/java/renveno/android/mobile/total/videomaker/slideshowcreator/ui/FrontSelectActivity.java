/*
 * Shows a pull-to-refresh grid of front themes with a banner ad. It follows the background theme
 * screen but runs on a plain Activity and uses its own image button in place of a toolbar.
 * onCreate builds a FrontAdapter, keeps it in the static adapter field and starts the first
 * refresh. refreshThemes runs ThemeRepository.FrontThemeTask when the device is online.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrolor.adapter.ConnectionChecker;
import com.dalrolor.adapter.FrontAdapter;
import com.dalrolor.adapter.ThemeRepository;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

public class FrontSelectActivity extends Activity {
	AdView adView;
	AdRequest adRequest = new AdRequest.Builder().build();
	 /**
	  * Static, so it holds the adapter of the latest created instance and can be reached without
	  * one.
	  */
	 public static FrontAdapter adapter;

	private SwipeRefreshLayout refreshLayout;
	ImageView backButton;
	GridView gridView;

	/**
	 * The toast texts here are literal strings. The spinner is cleared at once whether or not the
	 * task was started.
	 */
	private void refreshThemes() {
		Boolean status = new ConnectionChecker(FrontSelectActivity.this).isConnected();
		if (status) {
			Toast.makeText(getApplicationContext(),"Refreshing...wait",Toast.LENGTH_SHORT).show();
			new ThemeRepository.FrontThemeTask().execute();
		} else {
			Toast.makeText(getApplicationContext(),"Check internet",Toast.LENGTH_SHORT).show();
		}
		refreshLayout.setRefreshing(false);
	}


	@Override
	public void onBackPressed() {
		// Back goes to SlideShowImageActivity and closes this screen.
		startActivity(new Intent(getApplicationContext(), SlideShowImageActivity.class));
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_front_list);
		backButton = (ImageView) findViewById(R.id.imgicon);
		gridView = (GridView)findViewById(R.id.front_gridViewTHEMES);
		// The header image acts as the back button, since this activity has no toolbar.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
		adapter = new FrontAdapter(this);
		gridView.setAdapter(adapter);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.FrontswipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


			@Override
			public void onRefresh() {
				refreshThemes();
			}
		});
		refreshLayout.setColorSchemeResources(R.color.red,
				R.color.green,
				R.color.orange, R.color.blue);
		// Runs after layout so the spinner can appear, then performs the first refresh.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				refreshThemes();

			}
		});

	}



	@Override
	protected void onResume() {
		super.onResume();
		adView =(AdView) findViewById(R.id.front_adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);

			}
		});
		// The request built once per activity is reused on every resume, and the banner is shown
		// only after an ad loads.
		adView.loadAd(adRequest);

	}
}
