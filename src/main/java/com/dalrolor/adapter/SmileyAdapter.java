/*
 * The item at each position is the drawable id at that index of the static emojiResIds array.
 * Cells are fixed-size ImageViews built once and then reused.
 */
package com.dalrolor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

/**
 * Grid adapter for the emoji stickers. Cells show emojiResIds in array order, so a grid position
 * is also an index into that array.
 */
public class SmileyAdapter extends BaseAdapter {
    /**
     * This array is public and static, so other code can map a grid position back to the same
     * drawable; reordering it changes which sticker each position means.
     */
    public static Integer[] emojiResIds = {R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3,
            R.drawable.emoji_4, R.drawable.emoji_5, R.drawable.emoji_6};
    private final Context context;

    public SmileyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return emojiResIds.length;
    }

    @Override
    public Integer getItem(int position) {
        return emojiResIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // An 80 dp square is 160 px at a density of 2.0; the padding of 8 is raw pixels.
            int size = (int) (context.getResources().getDisplayMetrics().density * 80);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(8, 8, 8, 8);
        }
        // Only the image changes on reuse; size and padding are set once, when the cell is
        // created.
        imageView.setImageResource(emojiResIds[position]);
        return imageView;
    }
}
