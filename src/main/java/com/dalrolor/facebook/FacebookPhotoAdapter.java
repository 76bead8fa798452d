/*
 * Feeds the Facebook album grid with photo URLs, one cell per URL. Each getView call inflates a
 * new cell and loads the URL with Glide into a square one third of the screen width. It checks the
 * toggle when the URL is in PhotoStore.selectedUrls and wires the toggle to add or remove that URL
 * and relabel the select button in the same window. selectedCount starts from the store's size
 * when the adapter is built and afterwards changes only with clicks on this adapter's cells.
 */
package com.dalrolor.facebook;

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

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

import java.util.ArrayList;

/**
 * Grid of photo URLs with square cells one third of the screen width. Selection lives in the
 * static PhotoStore.selectedUrls, so it survives the adapter being rebuilt after each page.
 */
@SuppressWarnings("deprecation")
public class FacebookPhotoAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static, so each new adapter replaces the inflater that every earlier instance uses.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<String> urls;
    private int columnWidth;
    View itemView;
    /**
     * Seeded from the shared store when the adapter is constructed, so a rebuilt adapter continues
     * from the selections made before it.
     */
    int selectedCount=PhotoStore.selectedUrls.size();
    String lastClickedUrl;


    public FacebookPhotoAdapter(Activity fbCallerActivity, ArrayList<String> urlList) {
        activity = fbCallerActivity;
        urls = urlList;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SparseBooleanArray checkedItems = new SparseBooleanArray(urls.size());
    }

    public int getCount() {
        return urls.size();
    }

    /**
     * Returns the position itself, not the URL.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
           ArrayList<String> selectedUrls= PhotoStore.selectedUrls;
            if(isChecked)
            {
                selectedUrls.add(lastClickedUrl);
            }
            else
            {
                selectedUrls.remove(lastClickedUrl);
            }
        }
    };


    public View getView(final int position, View convertView, ViewGroup parent) {
        itemView = convertView;




        // A fresh cell is inflated on every call, so its toggle starts unchecked and is checked
        // below only from PhotoStore.selectedUrls.
        itemView = inflater.inflate(R.layout.grid_facebook, null);


        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthDevice = metrics.widthPixels;
        // Cells are square at a third of the display width, for example 1080 pixels gives 360 by
        // 360; the width is read again on every call.
        columnWidth = (widthDevice) / 3;


        ImageView img = (ImageView) itemView.findViewById(R.id.imageView1);
        final ToggleButton toggleButton = (ToggleButton) itemView.findViewById(R.id.toggleButton1);
        toggleButton.clearFocus();

        RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                .load(urls.get(position))
                .centerCrop();

        requestBuilder.thumbnail(.5f);

        requestBuilder .override(columnWidth,columnWidth)
                .placeholder(R.drawable.load)
                .error(R.drawable.ic_broken_image_black_48dp).into(img);


            if(PhotoStore.selectedUrls.contains(urls.get(position))){
                toggleButton.setChecked(true);

            }

                toggleButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        // The URL comes from the position captured when this cell was built.
                        lastClickedUrl = urls.get(position);
                        View parentForButton=v.getRootView(); //Getting The Parent For All Button
                        // The select button is looked up by id from the cell's root view, the
                        // activity window that holds btn_get_selected.
                        TextView doneButton=(TextView) parentForButton.findViewById(R.id.btn_get_selected);
                        doneButton.setText(activity.getResources().getString(R.string.lbl_done));
                        // The toggle has already flipped when onClick runs, so checked means this
                        // URL was just selected.
                        if(toggleButton.isChecked()) {
                            selectedCount++;
                            PhotoStore.selectedUrls.add(lastClickedUrl);
                        }
                        else {
                            PhotoStore.selectedUrls.remove(lastClickedUrl);
                            doneButton.setText(activity.getResources().getString(R.string.lbl_done)+"(1)");
                            selectedCount--;
                        }


                        // The label is rewritten from the new count. For example, a count of 2 and
                        // an uncheck give 1, and the label followed by (1); at zero the button
                        // shows the bare label and is disabled.
                        if(selectedCount== 0)
                        {
                            doneButton.setText(activity.getResources().getString(R.string.lbl_done));
                            doneButton.setEnabled(false);
                        }
                        else {
                            doneButton.setText(activity.getResources().getString(R.string.lbl_done) + "(" + selectedCount + ")");
                            doneButton.setEnabled(true);
                        }

                    }
                });




        return itemView;
    }

}
