/*
 * Shows a full-screen splash layout, runs AppInitializer, and after a one-second delay opens
 * MainActivity. On Android 6.0 (M) and later it first checks the read and write external storage
 * permissions. When either is missing it asks for both and leaves navigation to
 * onRequestPermissionsResult, which opens MainActivity whatever the user answers. Otherwise the
 * delayed runnable starts MainActivity itself and finishes the splash, so Back does not return to
 * it.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import lib.app.core.AppInitializer;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

public class SplashScreen extends Activity {

	// Set Duration of the Splash Screen
	private static int splashDelay = 1000;
	/**
	 * Request code that ties the storage permission request to its result callback;
	 * onRequestPermissionsResult handles only results carrying this value.
	 */
	int permissionRequestCode = 4;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void requestStoragePermissions() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is set before super.onCreate and setContentView, so the splash
		// layout is drawn without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		AppInitializer.init(this);

		// Wait for the splash delay, then continue to the main screen
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Create an Intent that will start the Menu-Activity.
				Intent mainIntent = null;

				// Below API 23 storage permissions are granted at install time, so no runtime
				// check is needed.
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					mainIntent = new Intent(SplashScreen.this, MainActivity.class);
				} else {
					if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
							ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						requestStoragePermissions();
					} else {
						mainIntent = new Intent(SplashScreen.this, MainActivity.class);
					}
				}

				// Null here means a permission request is pending, so the activity stays open
				// until the result arrives.
				if (mainIntent != null) {
					SplashScreen.this.startActivity(mainIntent);
					SplashScreen.this.finish();
				}
			}
		}, splashDelay);

	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Both branches below open MainActivity, so a denial does not block the app; any other
		// request code is passed to the superclass.
		if (requestCode == permissionRequestCode) {
			Intent intent;
			if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission accepted
				intent = new Intent(SplashScreen.this, MainActivity.class);

			} else {
				// Permission denied
				intent = new Intent(SplashScreen.this, MainActivity.class);
			}
			startActivity(intent);
			finish();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
