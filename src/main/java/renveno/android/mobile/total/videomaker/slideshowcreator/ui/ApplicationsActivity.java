/*
 * Shows a pull-to-refresh grid of promoted apps fetched from a JSON endpoint, with a banner ad.
 * onCreate connects the grid to an ApplicationsAdapter and triggers a first refresh. refreshAds
 * checks connectivity and starts an AdListTask, which posts to the list endpoint off the main
 * thread. The task then copies the parsed image and store URLs into the static imageUrls and
 * storeUrls lists on the main thread. Because those lists are static, they outlive the activity,
 * and a recreated screen starts from the last fetched entries.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrolor.adapter.ApplicationsAdapter;
import com.dalrolor.adapter.ConnectionChecker;
import com.dalrolor.google.JsonHttpClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationsActivity extends AppCompatActivity {
	AdView adView;

    /**
     * The two lists run in parallel: index i of imageUrls and of storeUrls describe the same app,
     * because onPostExecute replaces both together.
     */
    public static ArrayList<String> imageUrls = new ArrayList<>();
    public static ArrayList<String> storeUrls = new ArrayList<>();
    public  ApplicationsAdapter adapter;
    JsonHttpClient httpClient = new JsonHttpClient();
    GridView  gridView;
    /**
     * Built once per activity and reused for each banner load in onResume.
     */
    AdRequest adRequest = new AdRequest.Builder().build();
    Toolbar toolbar;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Raw AsyncTask: doInBackground only fills the images and stores fields, and its result object
     * is always null.
     */
    public class AdListTask extends AsyncTask {

        // Filled by the fetch off the main thread; null until a response with code 1 arrives.
        ArrayList<String> images, stores;

        @Override
        protected Object doInBackground(Object... objects) {
            // The status string that fetchAdList returns is dropped; success shows only through
            // images being non-null.
            fetchAdList();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The shown lists change only here, on the main thread, and the adapter is told at once.
            if (images != null) {
                imageUrls.clear();
                imageUrls.addAll(images);
                storeUrls.clear();
                storeUrls.addAll(stores);
            }
            // Notifying the adapter and re-attaching it run even when the fetch failed, redrawing
            // the grid from the unchanged lists.
            adapter.notifyDataSetChanged();
            setupAdapter();
            super.onPostExecute(o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns "1" on success, the server's message when code is not 1, and null on a failed
         * request or malformed JSON. The lists are cleared only on success, so a failed response
         * keeps the old entries.
         */
        protected String fetchAdList(String... args) {
            try {
                List nameValuePairs = new ArrayList<>();
                // The POST body carries a single pair with an empty name and value.
                nameValuePairs.add(new BasicNameValuePair("", ""));
                JSONObject response = httpClient.requestJson("http://apps.example/jpvideomaker/api/get_adlist", "POST", nameValuePairs);
                if (response == null) return null;
                // A missing or non-integer code throws JSONException, which returns null. For
                // example, {"code":1,"result":[{"image_url":"a.png","store_url":"s"}]} gives
                // images [a.png] and stores [s], and returns "1".
                if (response.getInt("code") == 1) {
                    images = new ArrayList<>();
                    stores = new ArrayList<>();
                    JSONArray results = response.getJSONArray("result");
                    // If an entry lacks image_url or store_url, the exception leaves the entries
                    // read before it in images and stores, and onPostExecute still copies those.
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject entry = results.getJSONObject(i);
                        String url = entry.getString("image_url");
                        String store = entry.getString("store_url");
                        images.add(url);
                        stores.add(store);
                    }
                    return response.getString("code");
                }
                return response.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

	@Override
	public void onBackPressed() {
		// Back always opens MainActivity and closes this screen, rather than returning to the
		// previous one.
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fullscreen is set before super.onCreate and setContentView, so the window starts without
		// the status bar.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applications);
        gridView = (GridView)findViewById(R.id.gridViewApplications);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each onCreate makes its own adapter over the static lists.
        adapter = new ApplicationsAdapter(this);
        setupAdapter();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.AppswipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAds();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.orange, R.color.blue);
        // Posting waits until the layout is attached, so the spinner can show; it then starts the
        // first fetch automatically.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshAds();
            }
        });

	}

	private void refreshAds() {
		Boolean status = new ConnectionChecker(ApplicationsActivity.this).isConnected();
		if (status) {
			Toast.makeText(getApplicationContext(), R.string.toast_refresh_wait, Toast.LENGTH_SHORT).show();
			new AdListTask().execute();
		} else {
			Toast.makeText(getApplicationContext(), R.string.toast_check_internet, Toast.LENGTH_SHORT).show();
		}
		// The spinner is cleared as soon as the task starts or the offline toast appears, not when
		// the fetch ends.
		refreshLayout.setRefreshing(false);
	}

    /**
     * Called from onCreate and after each fetch; setting the same adapter again makes the grid
     * rebuild its views.
     */
    public void setupAdapter(){
        gridView.setAdapter(adapter);
    }


    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow behaves like the back key.
			case android.R.id.home:
				onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner is looked up and reloaded on every resume, and it is made visible only once
		// an ad has loaded.
		adView =(AdView) findViewById(R.id.appad_adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);

			}
		});
		adView.loadAd(adRequest);
	}

}
