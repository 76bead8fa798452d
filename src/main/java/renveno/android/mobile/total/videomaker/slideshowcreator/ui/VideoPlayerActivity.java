/*
 * Plays the finished slideshow from AppState.videoPath and offers share and delete actions.
 * onCreate wires the buttons, shows a loading dialog and hands the path to the VideoView. The
 * prepared callback closes the dialog and starts or holds playback at playPosition, which the
 * instance-state methods save and restore across recreation. Sharing uses a custom chooser:
 * queryShareTargets lists apps that accept a video/mp4 send, ShareAppAdapter renders them, and
 * shareVideoTo sends the file to the chosen one through a FileProvider URI. Back, the logo and a
 * confirmed delete all exit through onBackPressed, which opens MainActivity and requests an
 * interstitial ad.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import lib.common.dialog.MessageDialog;
import lib.ui.widget.CustomMediaController;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.VideoGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;

import java.io.File;
import java.util.List;

public class VideoPlayerActivity extends Activity {

	private VideoView videoView;
	private ProgressDialog progressDialog;
	private MediaController mediaController;
	/**
	 * Playback offset in milliseconds. Zero means start from the beginning; any other value means
	 * the screen was recreated, and playback resumes paused at that point.
	 */
	private int playPosition = 0;
	ImageButton shareButton, deleteButton;
	private InterstitialAd interstitialAd;
	MessageDialog messageDialog;

	AdRequest adRequest = new AdRequest.Builder().build();
	ImageView iconView;
	/**
	 * Apps returned by the last share query. The adapter and the list click handler both index
	 * into it with the same position.
	 */
	private List<ResolveInfo> shareTargets;

	private void shareVideoTo(ResolveInfo resolveInfo) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, ("Created Video By VideoMaker.It's Awesome app :  " + "https://play.google.com/store/apps/details?id=" + getPackageName()));
		// The file is shared as a content URI from the app's FileProvider, whose authority is the
		// package name plus ".fileprovider", so receiving apps can read it.
		intent.putExtra(Intent.EXTRA_STREAM, androidx.core.content.FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(AppState.videoPath)));
		// A null target leaves the intent implicit and lets the system pick the receiver;
		// otherwise the component pins it to the chosen app.
		if (resolveInfo != null) {
			ActivityInfo activity = resolveInfo.activityInfo;
			ComponentName name = new ComponentName(activity.packageName,
					activity.name);
			intent.setComponent(name);
		}
		intent.setType("video/mp4");
		startActivity(intent);
	}

	private List<ResolveInfo> queryShareTargets() {
		PackageManager manager = getPackageManager();

		// This intent is only used to find receivers. Activity resolution depends on the action
		// and MIME type, not on the extras, so the plain parsed path in the stream extra does not
		// affect the result.
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.putExtra(Intent.EXTRA_TEXT, ("Created Video By VideoMaker.It's Awesome app :  " + "https://play.google.com/store/apps/details?id=" + getPackageName()));
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(AppState.videoPath));
		intent.setType("video/mp4");

		return manager.queryIntentActivities(intent, 0);

	}

	private void showShareDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.share_via);
		ListView listView = new ListView(this);
		shareTargets = queryShareTargets();
		// If the query returns null, the dialog still opens and shows an empty list.
		if (shareTargets != null) {
			ShareAppAdapter adapter = new ShareAppAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
										int i, long l) {
					// The tap position maps straight into shareTargets, which matches the
					// adapter's order.
					shareVideoTo(shareTargets.get(i));
				}
			});
		}
		builder.setView(listView);
		builder.create().show();

	}

	class ShareAppAdapter extends BaseAdapter {
		PackageManager packageManager;

		public ShareAppAdapter() {
			packageManager = getPackageManager();
		}
		@Override
		public int getCount() {
			return shareTargets.size();
		}
		@Override
		public Object getItem(int i) {

			return shareTargets.get(i);
		}
		@Override
		public long getItemId(int i) {
			// Item ids are not used, so every row reports 0.
			return 0;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			ShareViewHolder holder;
			// View-holder pattern: a new row is inflated only when no recycled view is offered;
			// otherwise the cached child views are taken from its tag.
			if (view == null) {
				holder = new ShareViewHolder();
				view = LayoutInflater.from(VideoPlayerActivity.this).
						inflate(R.layout.layout_share_app,
								viewGroup, false);

				holder.icon = (ImageView) view.findViewById(R.id.iv_logo);
				holder.appName = (TextView) view.findViewById(R.id.tv_app_name);
				holder.version = (TextView)
						view.findViewById(R.id.tv_app_package_name);
				view.setTag(holder);
			} else {
				holder = (ShareViewHolder) view.getTag();
			}

			ResolveInfo info = shareTargets.get(i);
			holder.icon.setImageDrawable(info.loadIcon(packageManager));
			holder.appName.setText(info.loadLabel(packageManager));
			String packageName = info.activityInfo.packageName;
			PackageInfo packageInfo = null;
			CharSequence versionText = null;
			try {
				// The third text view shows "Version " followed by the target app's versionName,
				// looked up by its package name.
				packageInfo = getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String versionName = packageInfo.versionName;
			versionText = "Version "+versionName;

			holder.version.setText( versionText.toString());
			return view;
		}
	}

	static class ShareViewHolder {
		ImageView icon;
		TextView appName;
		TextView version;
	}

	public void showInterstitialIfLoaded() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}

	}

	/**
	 * Each call builds a fresh InterstitialAd, and its listener shows the ad as soon as it loads,
	 * so no further call is needed to display it.
	 */
	public void loadInterstitial() {

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));

		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				showInterstitialIfLoaded();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back never returns to the previous screen: it always opens MainActivity, asks for an
		// interstitial and finishes this player.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		loadInterstitial();
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_sample);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		iconView = (ImageView) findViewById(R.id.imgicon);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		deleteButton = (ImageButton) findViewById(R.id.imageDelete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Delete asks for confirmation first. On Yes the video file is removed and the
				// screen exits through onBackPressed to MainActivity; on No only the dialog
				// closes.
				messageDialog = new MessageDialog(VideoPlayerActivity.this);
				messageDialog.setTitle(R.string.confirm);
				messageDialog.setMessage(R.string.dia_delete_message);
				messageDialog.setPositiveButton(R.string.yes,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								messageDialog.dismiss();
								// Once the file is gone playback is over, so the screen is allowed
								// to sleep again.
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								VideoGridAdapter.deleteRecursively(new File(AppState.videoPath));

								onBackPressed();

							}
						});
				messageDialog.setNegativeButton(R.string.no,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								messageDialog.dismiss();
							}
						});
				messageDialog.setCancelable(false);
				messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});

				messageDialog.show();

			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showShareDialog();

			}
		});
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();

			}
		});


		// The controller is created only if this instance does not have one yet, and is attached
		// to the VideoView below.
		if (mediaController == null) {

			mediaController = new CustomMediaController(this);
		}

		// Find the VideoView in the layout
		videoView = (VideoView) findViewById(R.id.video_view);

		// Create a progressbar
		progressDialog = new ProgressDialog(this);
		// Set progressbar title
		progressDialog.setTitle(R.string.video);
		// Set progressbar message
		progressDialog.setMessage(getResources().getString(R.string.pb_loading));
		progressDialog.setCancelable(true);
		// Show progressbar
		progressDialog.show();

		// If setting the path throws, the loading dialog is closed and onBackPressed is called,
		// but execution still continues to the lines below.
		try {

			videoView.setMediaController(mediaController);
			videoView.setVideoPath(AppState.videoPath);

		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.dismiss();
			onBackPressed();


		}
		videoView.requestFocus();
		// Preparation is asynchronous, and this callback is what ends the loading dialog.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

				progressDialog.dismiss();
				videoView.seekTo(playPosition);
				// Example: after a rotation at 12000 ms, playPosition is 12000, so the video seeks
				// there and stays paused. On a first launch it is 0, so playback starts.
				if (playPosition == 0) {
					videoView.start();
				} else {

					videoView.pause();
				}

			}
		});
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so the VideoView already exists. The key "Position" must match the
		// one written in onSaveInstanceState.
		playPosition = savedInstanceState.getInt("Position");
		videoView.seekTo(playPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		// Stores the current offset in milliseconds under "Position" and pauses playback.
		savedInstanceState.putInt("Position", videoView.getCurrentPosition());
		videoView.pause();
	}

}
