/*
 * A RecyclerView adapter that turns ThumbnailItem bitmaps into square image cells. Each holder is
 * a bare ImageView, and binding sets the bitmap plus a click listener that passes the position to
 * ThumbnailCallback.onFilterSelected.
 */
package com.dalrolor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import photoedit.core.ui.ThumbnailCallback;
import photoedit.core.ui.ThumbnailItem;

import java.util.List;

/**
 * The photo editor's filter strip: one square image per filter. A tap reports the entry's
 * position to the callback.
 */
public class FilterThumbnailAdapter extends RecyclerView.Adapter<FilterThumbnailAdapter.ThumbnailHolder> {
    private List<ThumbnailItem> items;
    private final ThumbnailCallback callback;

    public FilterThumbnailAdapter(List<ThumbnailItem> items, ThumbnailCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    /**
     * This only swaps the reference; the caller must notify the adapter before the strip shows the
     * new list.
     */
    public void setItems(List<ThumbnailItem> items) {
        this.items = items;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 80 dp squares with a small gap, cropped to fill
        int size = (int) (parent.getResources().getDisplayMetrics().density * 80);
        ImageView imageView = new ImageView(parent.getContext());
        // At a density of 3.0, the 80 dp side becomes 240 px.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // Margins are raw pixels, not dp, so the gap does not scale with density.
        params.setMargins(4, 4, 4, 4);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ThumbnailHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ThumbnailHolder holder, int position) {
        holder.imageView.setImageBitmap(items.get(position).image);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is read at tap time, so after items move the callback gets the
                // holder's current index.
                callback.onFilterSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the cell's ImageView so a rebind needs no lookup.
     */
    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ThumbnailHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
