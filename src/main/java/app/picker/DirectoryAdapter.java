/*
 * Supplies a list of photo directories to a list widget, one row per directory showing its cover
 * image, name and photo count. Rows are recycled: getView inflates the row layout only when no old
 * view is passed in, and it stores a holder in the view's tag, so later calls only rebind data.
 * Cover images load through Glide using the context given to the constructor.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

import app.picker.model.Directory;

import java.util.ArrayList;
import java.util.List;

public class DirectoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Directory> directories = new ArrayList<>();

    public DirectoryAdapter(Context context, List<Directory> directories) {
        this.context = context;
        // The caller's list is kept by reference, not copied.
        this.directories = directories;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public Directory getItem(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the Directory's hashCode, so they are only as distinct as that method
        // makes them.
        return directories.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_directory, parent, false);
            holder = new DirectoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder in the tag, set when it was inflated
            // above.
            holder = (DirectoryViewHolder) convertView.getTag();
        }

        holder.bind(directories.get(position));
        return convertView;
    }

    private class DirectoryViewHolder {

        public ImageView cover;
        public TextView nameView;
        public TextView countView;

        public DirectoryViewHolder(View itemView) {
            cover = itemView.findViewById(R.id.iv_dir_cover);
            nameView = itemView.findViewById(R.id.tv_dir_name);
            countView = itemView.findViewById(R.id.tv_dir_count);
        }

        public void bind(Directory directory) {

            // The finishing check applies only when the context is an Activity; for any other
            // context the load goes ahead. When the check fires, bind returns before setting the
            // name or count, so the row keeps what it showed before.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    // Glide cannot start a load for a destroyed activity
                    return;
                }
            }

            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(directory.getCover())
                    .dontAnimate();
            requestBuilder.thumbnail(0.1f);
            requestBuilder.into(cover);

            nameView.setText(directory.getName());

            // The count is the size of the directory's photo list, formatted into the
            // picker_image_count string.
            String imageCountText = context.getString(R.string.picker_image_count, directory.getPhotos().size());
            countView.setText(imageCountText);
        }
    }
}
