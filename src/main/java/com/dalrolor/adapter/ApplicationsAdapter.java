/*
 * A grid adapter over the static lists in ApplicationsActivity. imageUrls gives the count and each
 * cell's picture, and storeUrls at the same position gives the page opened on tap. Both lists must
 * therefore have the same length and order.
 */
package com.dalrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.ApplicationsActivity;

/**
 * Grid cells of the promoted apps the ad-list fetch loaded: each shows the app's image and opens its
 * store page when tapped.
 */
public class ApplicationsAdapter extends BaseAdapter {

    private Context context;

    public ApplicationsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ApplicationsActivity.imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return ApplicationsActivity.imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(context);
            // This converts 120 dp to pixels; at a density of 2.0 it gives 240 px, the fixed row
            // height.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Glide shows the load drawable while fetching and the error drawable if the image fails.
        Glide.with(context).load(ApplicationsActivity.imageUrls.get(position)).placeholder(R.drawable.load).error(R.drawable.error).into(cell);
        // A recycled cell gets a fresh listener on each bind, so a tap always uses the cell's
        // current position.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store URL opens with ACTION_VIEW, handled by whichever app claims that link.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationsActivity.storeUrls.get(position))));
            }
        });
        return cell;
    }
}
