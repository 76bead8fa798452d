/*
 * Shows the theme images in AppState.localThemes in a grid, each cell with a Glide-loaded picture
 * and a title taken from its path. A click shows a short toast, stores that entry as
 * AppState.themePath, opens SlideShowImageActivity and finishes the hosting Activity. Unlike the
 * cover adapters, it makes no connection check and runs no dialog or worker thread.
 */
package com.dalrolor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.SlideShowImageActivity;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.TextUtils;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {

    /**
     * The click handler casts it to Activity, so it must be one.
     */
    private Context context;
    /**
     * This is the same list object as AppState.localThemes, not a copy.
     */
    public ArrayList<String> items=AppState.localThemes;


    public ThumbnailAdapter(Context context) {
        this.context = context;

    }
    public static class ThumbnailViewHolder {
        TextView titleView;
        ImageView imageView;

    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not distinguish themes.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ThumbnailViewHolder holder ;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh cell is inflated and tagged with its holder; a recycled cell gives back the
        // holder stored earlier.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.down_tool_bar, parent, false);


            holder = new ThumbnailViewHolder();
            holder.titleView=(TextView) convertView.findViewById(R.id.grid_item_text);
            holder.imageView=(ImageView) convertView.findViewById(R.id.grid_item_image);

            convertView.setTag(holder);
        } else {

            holder = (ThumbnailViewHolder)convertView.getTag();
        }

        // Glide center-crops to 250 by 250 pixels, loads a half-size thumbnail first, and shows
        // the load and error drawables while waiting or on failure.
        Glide.with(context)
                .load(items.get(position))
                .centerCrop()
                .override(250,250)
                .thumbnail(0.5f)
                .placeholder(R.drawable.load)
                .error(R.drawable.error)
                .into(holder.imageView);


        // Title is the text TextUtils.substringBetween finds between "/" and ".png" in the path.
        String title= TextUtils.substringBetween(items.get(position), "/", ".png");
        holder.titleView.setText(title);


        // Choosing a theme only sets AppState.themePath. The selection lists are left
        // untouched, and nothing is downloaded.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(context, "Clicked" + items.get(position) + "!!", Toast.LENGTH_SHORT).show();
                AppState.themePath =null;
                // AppState.localThemes is the same list as items, so this is the entry the cell
                // shows.
                AppState.themePath=AppState.localThemes.get(position);


                // No extras are sent; the next screen sees the theme only through
                // AppState.themePath.
                Intent intent = new Intent(context, SlideShowImageActivity.class );
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });
        return convertView;
    }



}
