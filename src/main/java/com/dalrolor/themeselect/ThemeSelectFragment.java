/*
 * Shows theme choices for the slideshow editor, either a remote catalog grouped by category
 * (position 0) or theme files already on the device (position 1), and opens SlideShowImageActivity
 * once one is picked. For the catalog, CategoryLoadTask fills AppState.categoryNames and
 * AppState.categoryIds, which the spinner shows; a spinner selection sets categoryId and runs
 * ThemeLoadTask, which fills AppState.themeUrls and AppState.themeNames for the grid. Tapping a
 * catalog entry downloads its image on a worker thread into the themes directory, with progress in
 * a dialog, then stores the file path in AppState.themePath. onCreate must run before
 * onCreateView, because it creates swipeLayout and themeAdapter, which the view code and the tasks
 * use.
 */
package com.dalrolor.themeselect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dalrolor.adapter.ConnectionChecker;
import com.dalrolor.google.JsonHttpClient;
import com.dalrolor.adapter.ThumbnailAdapter;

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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeSelectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * One client, created in the static initializer, shared by both load tasks of every instance.
     */
    static JsonHttpClient apiClient;
    /**
     * These three are static and reassigned by every new instance, so they refer to the views and
     * adapters of the fragment created most recently.
     */
    public static Spinner catSpnr;
    public static ThemeAdapter themeAdapter;
    public static ArrayAdapter<String> arrayAdapterCat;
    GridView gridView;
    SwipeRefreshLayout swipeLayout;
    /**
     * Built by showDownloadDialog on the UI thread and updated by downloadTheme from its worker
     * thread through runOnUiThread.
     */
    Dialog downloadDialog;
    ProgressBar progressBar;
    TextView progressText;
    /**
     * Target file of the current download, set before the worker thread starts and read again
     * inside downloadTheme.
     */
    String path;
    /**
     * Written on the download thread and read by the UI runnables it posts, to fill the progress
     * bar and text.
     */
    int downloadedBytes = 0;
    int totalBytes = 0;
    /**
     * Set to true only at the end of CategoryLoadTask.onPostExecute, whether or not the fetch
     * returned data; onRefresh reads it.
     */
    boolean categoriesLoaded = false;
    /**
     * Set from the spinner selection and sent as the "category" parameter by ThemeLoadTask; index
     * 0 ("All") maps to an empty id.
     */
    static String categoryId;

    ArrayList<String> titles = new ArrayList<>();
    /**
     * Copied from the arguments in onCreate: 0 builds the catalog view, 1 builds the local list,
     * any other value gives an empty frame.
     */
    private int position;

    static  {
        apiClient = new JsonHttpClient();
    }

    /**
     * The position goes into the arguments Bundle rather than a field, so it survives the fragment
     * being rebuilt by the system; onCreate reads it back under the same key.
     */
    public static ThemeSelectFragment newInstance(int position) {
        ThemeSelectFragment f = new ThemeSelectFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    /**
     * Starts the category fetch when online, or tells the user to check the connection. The
     * refresh indicator is stopped right away in both cases, before the task finishes.
     */
    private void getAllCategory() {
        if (new ConnectionChecker(getActivity()).isConnected()) {
            Toast.makeText(getActivity(), R.string.toast_refresh_wait, Toast.LENGTH_SHORT).show();
            CategoryLoadTask task = new CategoryLoadTask();
            task.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_check_internet, Toast.LENGTH_SHORT).show();
        }
        swipeLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout mainFrmLay = new FrameLayout(getActivity());
        mainFrmLay.setLayoutParams(frameParams);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        gridView = new GridView(getActivity());
        catSpnr = new Spinner(getActivity());
        // Catalog layout: a header row with a label and the category spinner, each half the screen
        // width, above the swipe layout that holds a one-column grid.
        if (this.position == 0) {
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(display.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout navigationBar = new LinearLayout(getActivity());
            navigationBar.setId(R.id.svId);
            navigationBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView tv = new TextView(getActivity());
            // Converts 50dp to pixels for the header height; at a density of 2.0 this gives 100
            // px.
            int ht = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getResources().getDisplayMetrics());
            tv.setText(R.string.select_theme_title_);
            tv.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth() / 2, ht));
            tv.setGravity(Gravity.CENTER);
            catSpnr.setGravity(Gravity.CENTER);
            catSpnr.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth() / 2, ht));
            navigationBar.addView(tv);
            navigationBar.addView(catSpnr);
            linearLayout.addView(navigationBar);
            swipeLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.orange, R.color.blue);
            RelativeLayout gvLay = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams svLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            svLP.addRule(RelativeLayout.BELOW, navigationBar.getId());
            gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setNumColumns(1);
            gridView.setColumnWidth(AbsListView.LayoutParams.MATCH_PARENT);
            gridView.setVerticalSpacing(5);
            gridView.setHorizontalSpacing(5);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setGravity(Gravity.CENTER_HORIZONTAL);
            titles.add("All");
            // The theme list is emptied either way, so the grid starts blank until ThemeLoadTask
            // fills it. The spinner adapter wraps AppState.categoryNames itself, so the later
            // addAll plus notifyDataSetChanged is enough to show new categories.
            if (new ConnectionChecker(getActivity()).isConnected()) {
                AppState.themeUrls.clear();

                arrayAdapterCat = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, AppState.categoryNames);
                catSpnr.setAdapter(arrayAdapterCat);
            } else {
                AppState.themeUrls.clear();
            }

            catSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int posit, long id) {
                    // posit indexes AppState.categoryIds, which is kept parallel to the
                    // categoryNames list the spinner shows.
                    categoryId = AppState.categoryIds.get(posit);

                    // Connectivity is sampled once per selection, and the item listener below
                    // reuses that value; each new selection replaces the item listener.
                    final boolean isConnected = new ConnectionChecker(getActivity()).isConnected();

                    if (isConnected) {
                        ThemeLoadTask task = new ThemeLoadTask();
                        task.execute();
                    } else {
                        refreshGrid();

                    }

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
                            AppState.themePath = null;
                            if (isConnected) {
                                // themeFilePath returns null when the name would resolve outside
                                // the themes directory, so no download starts for it.
                                String themePath = themeFilePath(AppState.themeNames.get(position));
                                if (themePath == null) {
                                    showErrorToast(R.string.error_url_exceptio);
                                    return;
                                }
                                path = themePath;
                                showDownloadDialog(AppState.themeUrls.get(position));

                                // The download runs off the main thread, since Android rejects
                                // network access on the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadTheme(AppState.themeUrls.get(position), new File(
                                                path));
                                    }
                                }).start();
                            } else {
                                // Offline, the editor opens with AppState.themePath still null.
                                Intent intent = new Intent(getActivity(), SlideShowImageActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    });

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {


                }

            });

            // A fresh adapter is set here; refreshGrid later swaps in the shared themeAdapter.
            // Both read the same AppState.themeUrls list.
            gridView.setAdapter(new ThemeAdapter(getActivity()));
            gvLay.addView(swipeLayout);
            swipeLayout.addView(gridView);
            linearLayout.addView(gvLay);
            mainFrmLay.addView(linearLayout);
            swipeLayout.setOnRefreshListener(this);

            // Posting delays the work until the layout is attached, so the refresh indicator is
            // visible while the category fetch starts.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                    getAllCategory();
                }
            });

        } else if (this.position == 1) {
            // Local layout: a one-column grid of the device's theme files with no header row.
            gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            gridView.setNumColumns(1);
            gridView.setColumnWidth(AbsListView.LayoutParams.MATCH_PARENT);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setVerticalSpacing(5);
            gridView.setHorizontalSpacing(5);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

            gridView.setAdapter(new ThumbnailAdapter(getActivity()));
            gridView.setGravity(Gravity.CENTER_HORIZONTAL);

            mainFrmLay.addView(gridView);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    AppState.themePath = null;
                    // The tapped index selects the file path collected by loadThemeFiles in
                    // onCreate.
                    AppState.themePath = AppState.localThemes.get(position);
                    Intent intent = new Intent(getActivity(), SlideShowImageActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }
        return mainFrmLay;
    }

    @Override
    public void onRefresh() {
        if (new ConnectionChecker(getActivity()).isConnected()) {
            if (!categoriesLoaded) {
                getActivity().recreate();
            } else {
                swipeLayout.setRefreshing(false);
            }
        } else {
            getAllCategory();
        }
    }

    /**
     * Fetches categories into task-local lists in the background and copies them into AppState in
     * onPostExecute, so the shared lists change only on the UI thread.
     */
    public class CategoryLoadTask extends AsyncTask {
        ArrayList<String> names, ids;

        @Override
        protected Object doInBackground(Object... params) {
            fetchCategories();
            return null;
        }

        /**
         * Posts one empty name/value pair and treats "code" equal to 1 as success. The lists are
         * built in parallel with "All"/"" first, so spinner index 0 means no category filter. For
         * example, a result holding id 3 with category "Love" gives names [All, Love] and ids ["",
         * "3"]. The returned string is ignored by doInBackground.
         */
        protected String fetchCategories(String... strings) {
            try {
                List<NameValuePair> param = new ArrayList();
                param.add(new BasicNameValuePair("", ""));
                JSONObject jobj = ThemeSelectFragment.apiClient.requestJson("http://themes.example/videomaker/api/get_theme_category", "POST", param);
                if (jobj != null) {
                    if (jobj.getInt("code") == 1) {
                        names = new ArrayList<>();
                        ids = new ArrayList<>();

                        JSONArray jsonCategoryArray = jobj.getJSONArray("result");
                        names.add("All");
                        ids.add("");
                        for (int i = 0; i < jsonCategoryArray.length(); i++) {
                            JSONObject category = jsonCategoryArray.getJSONObject(i);

                            String cat = category.getString("category");
                            int id = category.getInt("id");
                            ids.add(String.valueOf(id));
                            names.add(cat);
                        }
                        return jobj.getString("code");
                    } else {
                        return jobj.getString("message");
                    }
                } else {
                    // This runs on the background thread, so the toast goes through
                    // showErrorToast, which posts it to the UI thread.
                    showErrorToast(R.string.error_network_problem);

                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * When the fetch produced no lists, the previous categories stay in place. Both adapters
         * are notified in either case.
         */
        protected void onPostExecute(Object result) {
            // the lists the spinner shows change here, on the UI thread
            if (names != null) {
                AppState.categoryNames.clear();
                AppState.categoryNames.addAll(names);
                AppState.categoryIds.clear();
                AppState.categoryIds.addAll(ids);
            }
            themeAdapter.notifyDataSetChanged();
            arrayAdapterCat.notifyDataSetChanged();
            categoriesLoaded = true;
            super.onPostExecute(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.position = getArguments().getInt("position");
        swipeLayout = new SwipeRefreshLayout(getActivity());
        swipeLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        AppState.localThemes.clear();
        AppState.themeUrls.clear();
        loadThemeFiles("/mnt/sdcard/Video Maker/Themes/");
        // The directory's .nomedia marker file is dropped from the list so it is not offered as a
        // theme.
        AppState.localThemes.remove("/mnt/sdcard/Video Maker/Themes/.nomedia");

        // Created after themeUrls is cleared; it wraps that same list, so later changes to it show
        // up in the grid.
        themeAdapter = new ThemeAdapter(getActivity());
    }

    /**
     * Appends the full path of every entry directly in rootPath, including subdirectories, in the
     * order File.listFiles returns them. listFiles returns null when the directory is missing or
     * can't be read; the list is then left empty.
     */
    public void loadThemeFiles(String rootPath) {
        File root = new File(rootPath);
        File list[] = root.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                String imagePath = list[i].toString();
                AppState.localThemes.add(imagePath);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    /**
     * Must run on the UI thread. The dialog can't be cancelled, so it stays until downloadTheme
     * dismisses it. The progress bar and text fields set here are the ones downloadTheme updates.
     */
    void showDownloadDialog(String url) {
        downloadDialog = new Dialog(getActivity());
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.myprogressdialog);
        downloadDialog.setTitle(R.string.dia_download_progress_title);
        downloadDialog.setCancelable(false);

        TextView text = downloadDialog.findViewById(R.id.tv1);
        text.setText(R.string.dia_download_progress_message);

        progressText = downloadDialog.findViewById(R.id.cur_pg_tv);
        progressText.setText(R.string.dia_starting_download);
        downloadDialog.show();

        progressBar = downloadDialog.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
    }

    /**
     * Builds the themes directory path plus the name plus ".png", and returns it only if its
     * canonical form still starts with the canonical directory and a separator. For example,
     * "sunset" gives ".../Themes/sunset.png", while "../x" resolves to ".../Video Maker/x.png",
     * fails the prefix check and yields null; an IOException also yields null.
     */
    private String themeFilePath(String themeName) {
        String themesDir = "/mnt/sdcard/Video Maker/Themes/";
        String filePath = themesDir + themeName + ".png";
        try {
            String basePath = new File(themesDir).getCanonicalPath() + File.separator;
            if (new File(filePath).getCanonicalPath().startsWith(basePath)) {
                return filePath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the toast to the UI thread, so background threads and the load tasks can call it.
     */
    void showErrorToast(final int msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs on the worker thread started by a grid tap; callers pass new File(path), so file and
     * this.path name the same target. A file already at that path is reused, and no download is
     * made.
     */
    void downloadTheme(String fileUrl, File file) {
        if (new File(this.path).isFile()) {
            downloadDialog.dismiss();
            AppState.themePath = this.path;
            Intent intent = new Intent(getActivity(), SlideShowImageActivity.class);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            // getContentLength gives -1 when the server sends no length.
            totalBytes = urlConnection.getContentLength();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMax(totalBytes);
                }
            });
            // Copies in 1 KB chunks. read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[1024];
            downloadedBytes = 0;
            int bufferLength;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);

                downloadedBytes += bufferLength;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(downloadedBytes);
                        // The float cast avoids integer division, which would show 0% until done.
                        // For example, 51200 of 204800 bytes gives 0.25 × 100 = 25%.
                        float per = ((float) downloadedBytes / totalBytes) * 100;
                        progressText.setText("Downloaded " + downloadedBytes + " B / " + totalBytes + " B (" + (int) per + "%)");
                    }
                });
            }
            fileOutput.close();
            inputStream.close();
            // On success the dialog is closed and the downloaded path is handed to the editor
            // through AppState.themePath before the host activity finishes.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadDialog.dismiss();
                    AppState.themePath = ThemeSelectFragment.this.path;
                    Intent intent = new Intent(getActivity(), SlideShowImageActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
            // Returning here means the cleanup after the catch blocks runs only when the download
            // failed.
            return;
        } catch (MalformedURLException e) {
            showErrorToast(R.string.error_url_exceptio);
            e.printStackTrace();
        } catch (IOException e) {
            showErrorToast(R.string.error_network_problem);
            e.printStackTrace();
        } catch (Exception e) {
            showErrorToast(R.string.error_network_problem);
        }
        // A failed download passes the partly written file to VideoGridAdapter.deleteRecursively,
        // then closes the dialog.
        VideoGridAdapter.deleteRecursively(file);
        downloadDialog.dismiss();
    }

    /**
     * Holds a reference to AppState.themeUrls, not a copy, so clearing or filling that list
     * changes what the grid shows once it is redrawn.
     */
    public class ThemeAdapter extends BaseAdapter {
        public ArrayList<String> imageUrls;
        private Context context;

        public ThemeAdapter(Context c) {
            this.imageUrls = AppState.themeUrls;
            this.context = c;
        }

        public int getCount() {
            return this.imageUrls.size();
        }

        public String getItem(int position) {
            return this.imageUrls.get(position);
        }

        /**
         * Every row reports id 0.
         */
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses recycled rows through the ThemeViewHolder stored in the row's tag, and loads each
         * image through Glide, center-cropped at 250×250 with placeholder and error drawables. The
         * row's own click listener repeats the grid's download-or-open logic. It reads
         * AppState.themeNames at the same index as themeUrls, so the two lists must stay parallel.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ThemeViewHolder holder;
            final String imageURL;
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.down_tool_bar, parent, false);
                holder = new ThemeViewHolder();
                holder.titleView =  view.findViewById(R.id.grid_item_text);
                holder.imageView = view.findViewById(R.id.grid_item_image);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ThemeViewHolder) view.getTag();
            }
            imageURL = this.imageUrls.get(position);
            Glide.with(this.context)
                    .load(imageURL)
                    .centerCrop()
                    .override(250, 250)
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.load)
                    .error(R.drawable.error)
                    .into(holder.imageView);

            String title = TextUtils.substringBetween(imageUrls.get(position), "/", ".png");
            holder.titleView.setText(title);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppState.themePath = null;
                    boolean isConnected = new ConnectionChecker(getActivity()).isConnected();

                    if (isConnected) {
                        String themePath = themeFilePath(AppState.themeNames.get(position));
                        if (themePath == null) {
                            showErrorToast(R.string.error_url_exceptio);
                            return;
                        }
                        path = themePath;
                        showDownloadDialog(AppState.themeUrls.get(position));

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadTheme(AppState.themeUrls.get(position), new File(
                                        path));
                            }
                        }).start();
                    } else {
                        Intent intent = new Intent(getActivity(), SlideShowImageActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });

            return view;
        }
    }

    /**
     * Caches a row's title and image views so getView skips findViewById on recycled rows.
     */
    public static class ThemeViewHolder {
        TextView titleView;
        ImageView imageView;
    }

    /**
     * Fetches the themes for the current categoryId into parallel urls and names lists in the
     * background. onPostExecute copies them into AppState on the UI thread.
     */
    public class ThemeLoadTask extends AsyncTask {
        ArrayList<String> urls, names;
        @Override
        protected Object doInBackground(Object... params) {
            fetchThemes();
            return null;
        }

        protected String fetchThemes(String... strings) {
            try {
                List<NameValuePair> inputParams = new ArrayList();
                inputParams.add(new BasicNameValuePair("category", categoryId));
                JSONObject jobj = ThemeSelectFragment.apiClient.requestJson("http://themes.example/videomaker/api/get_theme", "POST", inputParams);
                // With no response, the lists stay null, and onPostExecute redraws the grid with
                // its previous contents.
                if (jobj == null) return null;
                if (jobj.getInt("code") == 1) {
                    JSONArray jsonThemeArray = jobj.getJSONArray("result");
                    urls = new ArrayList<>();
                    names = new ArrayList<>();

                    for (int i = 0; i < jsonThemeArray.length(); i++) {
                        JSONObject theme = jsonThemeArray.getJSONObject(i);
                        String url = theme.getString("image_url");
                        String imageName = theme.getString("image_name");
                        // The value is discarded, but getInt throws JSONException when "id" is
                        // missing or not a number, which ends parsing.
                        theme.getInt("id");
                        urls.add(url);
                        names.add(imageName);
                    }
                    return jobj.getString("code");
                } else {
                    return jobj.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Object result) {
            // the list the grid shows changes here, on the UI thread
            if (urls != null) {
                AppState.themeUrls.clear();
                AppState.themeUrls.addAll(urls);
                AppState.themeNames.clear();
                AppState.themeNames.addAll(names);
            }
            refreshGrid();

            super.onPostExecute(result);
        }
    }

    /**
     * Setting the adapter again makes the grid rebuild all rows from the shared themeAdapter. It
     * is called on the UI thread, from ThemeLoadTask.onPostExecute and from the offline branch of
     * the spinner listener.
     */
    public void refreshGrid() {
        gridView.setAdapter(themeAdapter);
    }
}
