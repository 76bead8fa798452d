/*
 * Feeds a Spinner of albums: the closed spinner shows just the title through ArrayAdapter's
 * default view, while each drop-down row is built by buildView with title, count text and a cover
 * image loaded by Glide. The three lists are read at the same position, so they must keep the same
 * length and order.
 */
package com.dalrolor.facebook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

import java.util.ArrayList;

public class AlbumSpinnerAdapter extends ArrayAdapter<String> {
    private ArrayList<String> imageUrls;
    private ArrayList<String> titles;
    private ArrayList<String> counts;
    private Context context;

    /**
     * aResourceId is not used; the row layout is always spinner_layout, and the super call puts
     * titles into spinnerTextView for the closed spinner.
     */
    public AlbumSpinnerAdapter(Context aContext, int aResourceId, ArrayList<String> aTitles, ArrayList<String> aImageUrls, ArrayList<String> aCounts) {
        super(aContext, R.layout.spinner_layout, R.id.spinnerTextView, aTitles);
        context = aContext;
        titles = aTitles;
        imageUrls = aImageUrls;
        counts = aCounts;
    }

    /**
     * A new row is inflated on every call and aConvertView is never reused.
     */
    public View buildView(int aPosition, View aConvertView, ViewGroup aParent) {
        LayoutInflater cInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = cInflater.inflate(R.layout.spinner_layout, aParent, false);

        TextView cTitle = (TextView) rowView.findViewById(R.id.spinnerTextView);
        TextView cCount = (TextView) rowView.findViewById(R.id.txtCount);
        cTitle.setText(titles.get(aPosition));
        cCount.setText(counts.get(aPosition));

        ImageView cImage = (ImageView) rowView.findViewById(R.id.spinnerImages);
        // Covers are center-cropped to 250 by 250 pixels, with the load drawable shown while
        // fetching and the launcher icon if loading fails.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imageUrls.get(aPosition)).centerCrop().override(250, 250);
        requestBuilder.thumbnail(0.5f);
        requestBuilder.placeholder(R.drawable.load).error(R.mipmap.ic_launcher).into(cImage);

        return rowView;
    }

    /*  If you would like a different look for the steady state (ie, the currently chosen)
    item, override the getView() method of ArrayAdapter*/

    @Override
    public View getDropDownView(int aPosition, View aConvertView, ViewGroup aParent) {
        return buildView(aPosition, aConvertView, aParent);
    }


}
