/*
 * Two AsyncTasks follow the same steps. fetchCovers posts to a theme endpoint off the main thread
 * and collects the image_url strings. Then, on the main thread, merge rewrites the shared AppState
 * list and the matching picker's static adapter is told to refresh. Those adapters must exist when
 * a task finishes.
 */
package com.dalrolor.adapter;

import android.os.AsyncTask;

import com.dalrolor.google.JsonHttpClient;

import renveno.android.mobile.total.videomaker.slideshowcreator.ui.BackSelectActivity;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.FrontSelectActivity;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the server's front and back covers into AppState.frontUrls / backUrls, next to the local
 * covers the slideshow screen listed there, and refreshes the pickers' grids.
 */
public class ThemeRepository {
    static JsonHttpClient apiClient = new JsonHttpClient();

    static ArrayList<String> fetchCovers(String url) {
        ArrayList<String> covers = new ArrayList<String>();
        try {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("", ""));
            JSONObject jobj = apiClient.requestJson(url, "POST", param);
            // Only a response with code 1 is read. A null response or any other code yields an
            // empty list, as does a JSON error caught below.
            if (jobj != null && jobj.getInt("code") == 1) {
                JSONArray result = jobj.getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    covers.add(result.getJSONObject(i).getString("image_url"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return covers;
    }

    /** Keeps the local covers, replaces the server's ones. */
    static void merge(ArrayList<String> urls, ArrayList<String> covers) {
        // Iterator.remove deletes during the walk without a ConcurrentModificationException.
        for (Iterator<String> it = urls.iterator(); it.hasNext(); ) {
            if (it.next().startsWith("http://media.example")) {
                it.remove();
            }
        }
        // Server covers go after the local ones; after an empty fetch, the list holds only the
        // local entries.
        urls.addAll(covers);
    }

    public static class FrontThemeTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return fetchCovers("http://themes.example/videomaker/api/get_front");
        }

        @Override
        protected void onPostExecute(ArrayList<String> covers) {
            // This runs on the main thread, where the adapter reads the list, so the list change
            // and the refresh happen together.
            merge(AppState.frontUrls, covers);
            FrontSelectActivity.adapter.notifyDataSetChanged();
        }
    }

    public static class BackThemeTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return fetchCovers("http://themes.example/videomaker/api/get_back");
        }

        @Override
        protected void onPostExecute(ArrayList<String> covers) {
            merge(AppState.backUrls, covers);
            BackSelectActivity.adapter.notifyDataSetChanged();
        }
    }
}
