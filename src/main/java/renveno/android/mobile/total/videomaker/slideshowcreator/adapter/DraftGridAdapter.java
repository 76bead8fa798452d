/*
 * Shows one row per draft folder in MainActivity.draftPaths, with the folder's first file as a
 * thumbnail, its extracted name as title and its file count as the slide count. getView builds or
 * recycles each row through ViewHolder, then sets two click handlers. A row tap refills the shared
 * image list for that draft, records the path in AppState, sets draftSelected and opens
 * DynamicGridViewActivity. The delete button removes the folder tree and recreates the host
 * activity. Both handlers cast the context to Activity, so the adapter must be built with one.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.TextUtils;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.DynamicGridViewActivity;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;

//It will provide the list of all story in draftd forlder

public class DraftGridAdapter extends BaseAdapter {

    /**
     * This is the same list object as MainActivity.draftPaths, so a change made there changes what
     * each position points to here.
     */
    ArrayList<String> draftPaths = MainActivity.draftPaths;
    /**
     * This is the same list object as MainActivity.imagePaths. A row tap clears it before
     * MainActivity.collectImages adds the chosen draft's images.
     */
    public static ArrayList<String> draftImages = MainActivity.imagePaths;
    /**
     * Set to true on a row tap, before the grid screen starts; nothing in this file sets it back.
     */
    public static boolean draftSelected ;
    private Context context;
    /**
     * Fixed when the adapter is built, so getCount keeps this size even if draftPaths later grows
     * or shrinks.
     */
    private int count = draftPaths.size();

    public static class ViewHolder{

        //its main video image
        ImageView thumbnail;

        //draft title will be here
        TextView title;

        //slide count will be here
        TextView duration;

        //Hidden image
        ImageView hiddenImage;

        //to delet particullar story
        ImageButton deleteButton;

    }

    public DraftGridAdapter(Context context){

        this.context = context;
    }

    @Override
    public int getCount(){

        return count;
    }

    /**
     * Every position gives null here and 0 as its id; getView reads the row data straight from
     * draftPaths by position.
     */
    @Override
    public Object getItem(int position){

        return null;
    }

    @Override
    public long getItemId(int position){

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row is as wide as the screen and half its height, so a 1080x1920 screen gives rows
        // of 1080x960 pixels.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        View grid;
        ViewHolder holder;
        // Only a newly inflated row gets layout params, padding and a ViewHolder. A recycled row
        // reuses the holder kept in its tag, and these settings carry over with it.
        if(convertView == null){
            grid = inflater.inflate(R.layout.tool_bar, parent, false);
            grid.setLayoutParams(new AbsListView.LayoutParams(width, height/2));
            grid.setPadding(8, 8, 8, 8);
            holder = new ViewHolder();
            holder.title = (TextView)grid.findViewById(R.id.grid_item_text);
            holder.duration = (TextView)grid.findViewById(R.id.grid_item_duration);
            holder.thumbnail = (ImageView)grid.findViewById(R.id.grid_item_image);
            holder.hiddenImage = (ImageView)grid.findViewById(R.id.imageView1);
            holder.hiddenImage.setVisibility(View.INVISIBLE);
            holder.deleteButton = (ImageButton)grid.findViewById(R.id.grid_item_delete);

            holder.thumbnail.setMaxHeight(height/2);
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            grid.setTag(holder);

        }else{

            grid = convertView;
            holder = (ViewHolder)convertView.getTag();

        }

        // Each draft is a directory whose direct children are its slides. A folder with 5 files
        // shows "Slide : 5", and the first listed file becomes the thumbnail.
        File fileList[] = new File(draftPaths.get(position)).listFiles();

        // With no files, Glide is not called for this row.
        if(fileList.length > 0){

            // The image is decoded at 250x250 with a centre crop, whatever the size of the source
            // file.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(fileList[0])
                    .centerCrop()
                    .override(250,250);

            requestBuilder.thumbnail(0.5f);//It will display the cache bitmap photo before loading
            requestBuilder
                    .placeholder(R.drawable.load)//A loading animation in the image
                    .error(R.drawable.error)//it will display in case of any error from image
                    .into(holder.thumbnail);

        }

        String text = TextUtils.extractName(draftPaths.get(position), "", "");
        Log.e("draft name", "" + text);
        holder.title.setText(text);
        holder.duration.setText("Slide : " + fileList.length);

        // Both listeners are set again on every bind, so a recycled row's handlers use the current
        // position.
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                draftImages.clear();
                // This runs after the clear, so the list holds only what collectImages adds for
                // this draft.
                MainActivity.collectImages(draftPaths.get(position));
                AppState.selectedDraftPath = null;
                AppState.selectedDraftPath = MainActivity.draftPaths.get(position);
                Log.e(AppState.selectedDraftPath, "check this");
                draftSelected = true;

                // finish() follows the launch, so this screen leaves the back stack.
                Intent intent = new Intent(context, DynamicGridViewActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole folder is removed, then recreate() rebuilds the host activity; count
                // itself is not changed here.
                deleteRecursively(new File(MainActivity.draftPaths.get(position)));
                ((Activity) context).recreate();
            }
        });

        return grid;

    }

    /**
     * Works depth-first, deleting children before their parent because File.delete fails on a
     * non-empty directory. A plain file skips the loop and is deleted directly.
     */
    void deleteRecursively(File file){
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursively(child);

        file.delete();
    }
}
