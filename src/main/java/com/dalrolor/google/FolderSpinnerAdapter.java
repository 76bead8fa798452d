/*
 * Supplies the Google album spinner: titles drive the base ArrayAdapter, and each drop-down row
 * built by buildView shows a title, a count string and a cover fetched by Glide. titles, imageUrls
 * and counts are indexed by the same position and must stay aligned. GooglePhotoActivity
 * subclasses it to give the closed spinner its own view.
 */
package com.dalrolor.google;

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

public class FolderSpinnerAdapter extends ArrayAdapter<String> {

  private ArrayList<String> titles;
  private Context context;
  private ArrayList<String> imageUrls;
  private ArrayList<String> counts;

  /**
   * aResourceId is ignored; spinner_layout and spinnerTextView are always passed to the super
   * constructor.
   */
  public FolderSpinnerAdapter(Context aContext, int aResourceId, ArrayList<String> aTitles, ArrayList<String> aImageUrls, ArrayList<String> aCounts) {
    super(aContext, R.layout.spinner_layout, R.id.spinnerTextView, aTitles);
    context = aContext ;
    titles = aTitles;
    imageUrls = aImageUrls;
    counts = aCounts;
  }

  /**
   * Inflates a fresh row on each call without reusing aConvertView.
   */
  public View buildView(int aPosition, View aConvertView, ViewGroup aParent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.spinner_layout, aParent, false);

      TextView title = (TextView) rowView.findViewById(R.id.spinnerTextView);
      TextView count = (TextView) rowView.findViewById(R.id.txtCount);
      title.setText(titles.get(aPosition));
      count.setText(counts.get(aPosition));
      ImageView image = (ImageView) rowView.findViewById(R.id.spinnerImages);

      // Each cover is center-cropped to 250 by 250 pixels, shows the load drawable until ready and
      // falls back to the launcher icon on error.
      RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imageUrls.get(aPosition)).centerCrop().override(250, 250);
      requestBuilder.thumbnail(0.5f);
      requestBuilder.placeholder(R.drawable.load).error(R.mipmap.ic_launcher).into(image);

    return rowView;
  }

  /*  If you would like a different look for the steady state (ie, the currently chosen)
  item, override the getView() method of ArrayAdapter*/

  @Override
  public View getDropDownView(int aPosition, View aConvertView, ViewGroup aParent) {
    return buildView(aPosition, aConvertView, aParent);
  }
}
