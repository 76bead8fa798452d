/*
 * Shows the loaded photo URLs as grid tiles. Each tile has a toggle that adds or removes its URL
 * in PhotoStore.selectedPhotos and updates the Done button's label and enabled state in the
 * hosting window. A tile starts checked when its URL is already selected. Images are loaded by
 * Glide at one third of the screen width.
 */
package com.dalrolor.google;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.dalrolor.facebook.PhotoStore;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Static and reassigned by each new adapter, so the inflater comes from the most recently
	 * built adapter's activity.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<String> urls;
	String selectedUrl;
	/**
	 * Counts selections made through this adapter, starting from the selection size when the
	 * adapter is built; it decides only whether Done is enabled, while the label uses the list's
	 * actual size.
	 */
	int selectedCount = PhotoStore.selectedPhotos.size();
	View view;

	public PhotoGridAdapter(Activity activity, ArrayList<String> urls) {
		new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
				ArrayList<String> selectedUrls = PhotoStore.selectedPhotos;
				if (ischecked) {
					selectedUrls.add(selectedUrl);
				} else {
					selectedUrls.remove(selectedUrl);
				}
			}
		};
		this.activity = activity;
		this.urls = urls;
    	inflater = (LayoutInflater) activity .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	new SparseBooleanArray(urls.size());
	}

	@Override
	public int getCount() {
		// One tile per URL.
		return urls.size();
	}
	@Override
	public Object getItem(int position) {
		// The position serves as both item and id.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		view = convertView;
		// A new tile is inflated on each call, so a tile's checked state comes from selectedPhotos
		// rather than from a recycled view.
		view = inflater.inflate(R.layout.grid_facebook, null);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		int gridWidth = metrics.widthPixels;
		// e.g. a 1080-pixel-wide screen gives 360-pixel tiles, which Glide then uses as the target
		// size.
		columnWidth = gridWidth / 3;

		ImageView image = (ImageView) view.findViewById(R.id.imageView1);

        final ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton1);
        toggleButton.clearFocus();

        RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(urls.get(position)).centerCrop();
        requestBuilder.thumbnail(0.5f);
        requestBuilder.override(columnWidth, columnWidth).placeholder(R.drawable.load).error(R.drawable.ic_broken_image_black_48dp).into(image);

        // Only checks the toggle; an unselected URL keeps the layout's default state.
        if (PhotoStore.selectedPhotos.contains(urls.get(position))) {
            toggleButton.setChecked(true);
        }
		toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedUrl is shared by all tiles and holds the URL of the tile clicked last.
                selectedUrl = urls.get(position);
                // The Done button is found through the root view, so the hosting window must
                // contain a view with id btn_get_selected.
                TextView doneButton = (TextView) view.getRootView().findViewById(R.id.btn_get_selected);
                if (toggleButton.isChecked()) {
                    selectedCount = selectedCount + 1;
                    PhotoStore.selectedPhotos.add(selectedUrl);
                } else {
                    PhotoStore.selectedPhotos.remove(selectedUrl);
                    doneButton.setText("DONE(1)");
                    selectedCount = selectedCount - 1;

                }
                // e.g. starting from 0, checking two tiles gives a count of 2 and the label
                // DONE(2); unchecking both returns the count to 0, shows DONE and disables the
                // button.
                if (selectedCount == 0) {
                    doneButton.setText("DONE");
                    doneButton.setEnabled(false);
                } else {
                    doneButton.setText("DONE" + "(" + PhotoStore.selectedPhotos.size() + ")");
                    doneButton.setEnabled(true);
                }
            }

        });
        return view;
	}

	private int columnWidth;
}
