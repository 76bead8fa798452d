/*
 * Backs a grid of front-cover images listed in AppState.frontUrls, each cell showing a
 * Glide-loaded picture and a title. A click chooses the front cover: it first removes the previous
 * one from AppState.slidePaths and AppState.selectedImages. It then inserts the new path at index
 * 0 of both lists, at once for local items or when offline, or after downloadFile has saved a
 * remote item. The click listener, showProgressDialog and the worker thread share filePath,
 * progressDialog, progressBar, statusText and the byte counters, so the dialog and path must be
 * set before the thread starts. Each successful path opens SlideShowImageActivity and finishes the
 * hosting Activity.
 */
package com.dalrolor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.adapter.VideoGridAdapter;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.SlideShowImageActivity;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class FrontAdapter extends BaseAdapter {

    /**
     * Cast to Activity for runOnUiThread and finish, so this must be an Activity.
     */
    Context context;
    /**
     * Same list object as AppState.frontUrls; the listener and runnable read AppState.frontUrls
     * with the same position, so both views of the list agree.
     */
    public ArrayList<String> items= AppState.frontUrls;
    /**
     * Set by showProgressDialog and updated only from runnables that downloadFile posts to the UI
     * thread.
     */
    ProgressBar progressBar;
    TextView statusText;

    /**
     * Shared between the worker thread, which writes it, and the UI runnables, which read its
     * value at the moment they run.
     */
    int downloadedBytes=0;
    /**
     * Content-Length from the connection; HttpURLConnection reports -1 when the length is unknown.
     */
    int totalBytes=0;


    /**
     * Target path of the item being fetched; onClick sets it before starting the thread that reads
     * it.
     */
    String filePath;
    Dialog progressDialog;


    public FrontAdapter(Context c) {
        this.context = c;
    }
    /**
     * Caches a cell's two child views so recycled cells skip findViewById.
     */
    public static class FrontViewHolder {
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
        // All rows report id 0, so ids do not identify items.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FrontViewHolder holder ;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // New cells are inflated and tagged with a holder; recycled ones reuse the holder stored
        // as their tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.down_tool_bar, parent, false);


            holder = new FrontViewHolder();
            holder.titleView=(TextView) convertView.findViewById(R.id.grid_item_text);
            holder.imageView=(ImageView) convertView.findViewById(R.id.grid_item_image);

            convertView.setTag(holder);
        } else {

            holder = (FrontViewHolder)convertView.getTag();
        }

        // Glide center-crops to 250 by 250 pixels, shows a half-size thumbnail first, and falls
        // back to the load and error drawables.
        Glide.with(context)
                .load(items.get(position))
                .centerCrop()
                .override(250,250)
                .thumbnail(0.5f)
                .placeholder(R.drawable.load)
                .error(R.drawable.error)
                .into(holder.imageView);


        // Title is the text TextUtils.substringBetween returns between "/" and ".png" in the item.
        String title= TextUtils.substringBetween(items.get(position), "/", ".png");
        holder.titleView.setText(title);


        // Rebinding a recycled cell replaces its listener, so the click position always matches
        // the row shown.
        convertView.setOnClickListener(new FrontClickListener(this,position));
        return convertView;
    }

    /**
     * Static, so the adapter and position are held as explicit fields.
     */
    static class FrontClickListener implements View.OnClickListener {

        final FrontAdapter adapter;
        final int position;
        FrontClickListener(FrontAdapter adapter,int position) {
            this.adapter=adapter;
            this.position=position;
        }
        /**
         * Calls downloadFile on the worker thread; adapter.filePath is read at run time and must
         * already be set.
         */
        static class FrontDownloadRunnable implements Runnable {
            final FrontClickListener clickListener;
            FrontDownloadRunnable(FrontClickListener frontClickListener) {
                clickListener=frontClickListener;
            }

            @Override
            public void run() {
                clickListener.adapter.downloadFile(AppState.frontUrls.get(clickListener.position),new File(clickListener.adapter.filePath));
            }
        }

        public void onClick(View v) {
            // Removing the old front cover first means choosing again swaps it instead of stacking
            // two covers at the head of the lists.
            AppState.slidePaths.remove(AppState.frontCoverPath);
            AppState.selectedImages.remove(AppState.frontCoverPath);

            // Stays null while a remote item downloads, until downloadFile stores the local path.
            AppState.frontCoverPath=null;

            ConnectionChecker connectionChecker= new ConnectionChecker(adapter.context);
            // The result picks the branch; offline, remote URLs are used directly without a
            // download.
            boolean connected=connectionChecker.isConnected();
            final Intent intent;
            if(connected){


                // remote images are downloaded to local storage before use
                if(AppState.frontUrls.get(position).startsWith("http://media.example")){
                    String name=TextUtils.substringBetween(AppState.frontUrls.get(position),"/",".png");
                    // For a name of "sunset" this gives rootPath + "/Video
                    // Maker/Front/sunset.png".
                    adapter.filePath= AppState.rootPath+ "/Video Maker/Front/" +name+".png";

                    // Builds the dialog and its views on the UI thread before the worker thread
                    // can post progress to them.
                    adapter.showProgressDialog(AppState.frontUrls.get(position));
                    // onClick returns at once and the screen stays open under the dialog while the
                    // thread runs.
                    new Thread(new FrontDownloadRunnable(this)).start();




                }
                else{

                    AppState.frontCoverPath=AppState.frontUrls.get(position);
                    // Index 0 keeps the front cover at the head of both lists, ahead of any images
                    // already chosen.
                    AppState.slidePaths.add(0,AppState.frontCoverPath);
                    AppState.selectedImages.add(0,AppState.frontCoverPath);

                    // No extras are sent; the next screen gets the choice only through the
                    // AppState fields set above.
                    intent = new Intent(adapter.context, SlideShowImageActivity.class );

                    adapter.context.startActivity(intent);
                    ((Activity)adapter.context).finish();
                }
            }else{

                // Offline the selected entry is stored as it stands, remote or not, and inserted
                // at the head.
                AppState.frontCoverPath =AppState.frontUrls.get(position);
                AppState.slidePaths.add(0,AppState.frontCoverPath);
                AppState.selectedImages.add(0,AppState.frontCoverPath);

                intent = new Intent(adapter.context, SlideShowImageActivity.class );

                adapter.context.startActivity(intent);
                ((Activity)adapter.context).finish();
            }






        }
    }




    /**
     * Lets the worker thread show a toast by posting it to the UI thread.
     */
    void showToast(final String toast)
    {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run()
            {
                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Runs on the worker thread, and file is the target file itself. The method ends either
     * with SlideShowImageActivity opened on the local file, or with a toast and the target
     * deleted.
     */
    void downloadFile(String fileUrl, File file){

        // An existing file at filePath skips the download; file was built from the same path, so
        // both name one file.
        boolean exists= new File(filePath).isFile();
        if(exists){

            progressDialog .dismiss();

            AppState.frontCoverPath=filePath;
            // Inserted at index 0 like every front-cover route, so the lists end the same
            // whichever route is taken.
            AppState.slidePaths.add(0,AppState.frontCoverPath);
            AppState.selectedImages.add(0,AppState.frontCoverPath);
            Intent intent = new Intent(context,SlideShowImageActivity.class);
            context.startActivity(intent);
            ((Activity)context).finish();


        }else{

            try {

                URL url = new URL(fileUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);


                // connect
                urlConnection.connect();

                // create a new file, to save the downloaded file

                FileOutputStream fileOutput = new FileOutputStream(file);

                // Stream used for reading the data from the internet
                InputStream inputStream = urlConnection.getInputStream();

                // this is the total size of the file which we are downloading
                totalBytes = urlConnection.getContentLength();



                ((Activity)context).runOnUiThread(new Runnable() {
                    // Views may only be changed on the UI thread, so the max is set through a
                    // posted runnable.
                    public void run() {
                        // runs on UI thread
                        progressBar.setMax(totalBytes);


                    }
                });

                // create a buffer...
                byte[] buffer = new byte[1024];
                // Chunks of at most 1024 bytes; a 3000-byte image needs at least three reads, for
                // example 1024, 1024 and 952.
                int bufferLength = 0;

                 downloadedBytes = 0;

                // The loop ends when read returns -1 at end of stream; with this non-empty buffer
                // read does not return 0.
                while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                    fileOutput.write(buffer, 0, bufferLength);
                    downloadedBytes += bufferLength;
                    // update the progressbar
                    ((Activity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            // runs on UI thread
                            progressBar.setProgress(downloadedBytes);
                            // For 300 of 1200 bytes this gives 0.25 * 100 = 25, displayed as
                            // "Downloaded 300 B / 1200 B (25%)".
                            float per=((float)downloadedBytes/totalBytes)*100;
                            statusText.setText("Downloaded " + downloadedBytes + " " + "B / " + totalBytes + " B (" + (int) per + "%)");

                        }
                    });
                }
                //close the output stream when complete //
                fileOutput.close();
                inputStream.close();
                ((Activity)context).runOnUiThread(new Runnable() {
                    // Runs after both streams are closed, so the file on disk is complete before
                    // its path is used.
                    public void run() {
                        // runs on UI thread

                        progressDialog.dismiss();

                        AppState.frontCoverPath=filePath;
                        AppState.slidePaths.add(0,AppState.frontCoverPath);
                        AppState.selectedImages.add(0,AppState.frontCoverPath);
                        Intent intent = new Intent(context,SlideShowImageActivity.class);
                        context.startActivity(intent);
                        ((Activity)context).finish();


                    }
                });
                // Returning here skips the deletion below, which only follows a caught exception.
                return;

            } catch (final MalformedURLException e) {
                showToast("Error : MalformedURLException " );
                e.printStackTrace();

            } catch (final IOException e) {
                // Covers network and file errors alike, such as a refused connection or a missing
                // folder.
                showToast("Error : Please check your internet connection " );
                e.printStackTrace();

            } catch (final Exception e) {
                // Any other exception gets the same message but no stack trace.
                showToast("Error : Please check your internet connection " );
            }

            // Removing the partial file makes the next click download again rather than reuse a
            // broken image through the isFile check.
            VideoGridAdapter.deleteRecursively(file);
            progressDialog.dismiss();

        }
    }

    /**
     * Builds the progress dialog from myprogressdialog and keeps its status text and bar in fields
     * for downloadFile.
     */
    void showProgressDialog(String url){
        progressDialog= new Dialog(context);
        progressDialog .requestWindowFeature(Window.FEATURE_NO_TITLE);


        progressDialog .setContentView(R.layout.myprogressdialog);
        progressDialog.setTitle("Download Progress");
        // Not cancelable, so it stays up until downloadFile dismisses it when it finds the file,
        // finishes or fails.
        progressDialog.setCancelable(false);

        TextView text = (TextView) progressDialog.findViewById(R.id.tv1);
        text.setText("Downloading file from Server... ");

        statusText=(TextView) progressDialog.findViewById(R.id.cur_pg_tv);
        statusText.setText("Starting download...");

        progressDialog.show();

        progressBar = (ProgressBar) progressDialog.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
    }







}
