/*
 * Shows one row per video path in MainActivity.videoPaths, with a Glide frame as thumbnail, a
 * shortened file name and the running time as hh:mm:ss. getView builds or recycles the row through
 * ViewHolder, loads the picture, and reads the duration with MediaMetadataRetriever on the calling
 * thread. A row tap stores the path in selectedVideo and AppState.videoPath and opens
 * VideoPlayerActivity. The delete button removes the file and recreates the host activity. Both
 * handlers cast the context to Activity.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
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
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.MainActivity;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.VideoPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

//It will provide the list of all story in video forlder
public class VideoGridAdapter extends BaseAdapter {

    /**
     * This is the same list object as MainActivity.videoPaths, not a copy.
     */
    ArrayList<String> videoPaths = MainActivity.videoPaths;
    /**
     * Holds the last tapped video path in a public static field, so it can be read without an
     * adapter instance. It is set just before the player opens.
     */
    public static String selectedVideo;
    private Context context;
    /**
     * Taken once when the adapter is built; later changes to videoPaths do not change getCount.
     */
    private int count = videoPaths.size();
    public static class ViewHolder{

        //its main video image
        ImageView thumbnail;

        //video title will be here
        TextView title;

        //video duration will be here
        TextView duration;

        //to delet particullar story
        ImageButton deleteButton;

    }

    public VideoGridAdapter(Context context){

        this.context = context;
    }

    @Override
    public int getCount(){

        return count;
    }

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
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        View grid;
        ViewHolder holder;
        if(convertView == null){
            grid = inflater.inflate(R.layout.tool_bar, parent, false);
            // Each row is full screen width and half the screen height, for example 1080x960 on a
            // 1080x1920 display.
            grid.setLayoutParams(new AbsListView.LayoutParams(width, height/2));
            holder = new ViewHolder();
            holder.title = (TextView)grid.findViewById(R.id.grid_item_text);
            holder.duration = (TextView)grid.findViewById(R.id.grid_item_duration);
            holder.thumbnail = (ImageView)grid.findViewById(R.id.grid_item_image);
            holder.deleteButton = (ImageButton)grid.findViewById(R.id.grid_item_delete);
            holder.thumbnail.setMaxHeight(height/2);
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            grid.setTag(holder);
        }else{

            grid = convertView;
            holder = (ViewHolder)convertView.getTag();

        }

        // Glide's memory cache is emptied on every row bind, so each thumbnail is decoded again
        // rather than reused from memory.
        Glide.get(context).clearMemory();

        // Glide is given the video file path and shows a frame from it. dontAnimate stops the fade
        // when the placeholder is replaced.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(videoPaths.get(position))
                .centerCrop().dontAnimate();

        requestBuilder.thumbnail(0.5f);//It will display the cache bitmap photo before loading
        requestBuilder
                .placeholder(R.drawable.load)//A loading animation in the image
                .error(R.drawable.error)//it will display in case of any error from video
                .into(holder.thumbnail);

        String text = TextUtils.extractName(videoPaths.get(position), "", "");

        // A name longer than 30 characters is cut to its first 29 plus "..", so a 40-character
        // name shows as 31 characters.
        if(text.length() > 30){
            text = text.substring(0,29) + "..";
        }

        holder.title.setText(text);

        long totalSecs;
        long hours;
        long minutes;
        long seconds;
        String secondsStr;
        String hoursStr;
        String minutesStr;
        // If the file cannot be opened or read, the RuntimeException is caught and time stays
        // null. release still runs in either case.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String time = null;
        try {
            retriever.setDataSource(videoPaths.get(position));
            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // release() declares IOException, so it needs its own catch.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //a video whose duration cannot be read shows 00:00:00
        long timeInmillisec = time == null ? 0 : Long.parseLong( time );
        // For example, 3725000 ms gives 3725 s: hours 1, minutes (3725-3600)/60 = 2, seconds
        // 3725-3600-120 = 5, shown as 01:02:05.
        totalSecs = timeInmillisec / 1000;
        hours = totalSecs / 3600;
        // Values under 10 get a leading zero; 100 hours or more simply print wider.
        if (hours < 10) {
            hoursStr = "0" + hours;
        } else {
            hoursStr = "" + hours;
        }
        minutes = (totalSecs - (hours * 3600))/60;
        if (minutes < 10) {
            minutesStr = "0" + minutes;
        } else {
            minutesStr = "" + minutes;
        }

        seconds = totalSecs - ((hours * 3600) + (minutes * 60));
        if (seconds < 10) {
            secondsStr = "0" + seconds;
        } else {
            secondsStr = "" + seconds;
        }

        holder.duration.setText(hoursStr
                + ":" + minutesStr
                + ":" + secondsStr);

        // Both listeners are set again on every bind, so a recycled row opens or deletes the video
        // at the current position.
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedVideo = videoPaths.get(position);
                AppState.videoPath = selectedVideo;
                // The player reads the path from AppState.videoPath, set just above. The list
                // activity finishes after the launch.
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the video file, then rebuilds the host activity so the list is made
                // again.
                deleteRecursively(new File(MainActivity.videoPaths.get(position)));
                ((Activity) context).recreate();
            }
        });

        return grid;

    }



    /**
     * Depth-first: a directory's contents are deleted before the directory itself. For a single
     * video file the loop is skipped and only the file is deleted.
     */
    public static void deleteRecursively(File file){
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursively(child);

        file.delete();
    }
}
