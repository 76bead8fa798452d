/*
 * Lets the user pick a slideshow theme from a grid, with a spinner above it for filtering by
 * category. Picking a grid cell stores the matching entry of AppState.localThemes in
 * AppState.themePath and returns to SlideShowImageActivity. Back returns there too without
 * changing the theme. The grid's click listener is installed from the spinner's selection
 * callback, so cells respond only after the spinner has reported a selection; each new selection
 * replaces the listener and records its index in filterPosition.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import com.dalrolor.adapter.ConnectionChecker;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;

import java.util.ArrayList;

public class ThemeSelectActivity extends Activity {

    /**
     * Static field: the grid reference and the selected spinner index outlive any single instance
     * of this activity.
     */
    static GridView themeGrid;
    Spinner filterSpinner;
    static int filterPosition;
    ArrayList<String> filterNames = new ArrayList<String>();

    @Override
    public void onBackPressed() {
        // Starting SlideShowImageActivity explicitly and then finishing means Back always lands on
        // the image screen, not on whatever was below in the task.
        Intent intent = new Intent(getApplicationContext(), SlideShowImageActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list1);

        themeGrid = (GridView) findViewById(R.id.theme_gridViewTHEMES);
        filterSpinner = (Spinner) findViewById(R.id.spFilter);
        filterNames.add("All");
        ConnectionChecker cc = new ConnectionChecker(this);
        Boolean isConnectingToInternet = cc.isConnected();
        ArrayAdapter<String> dataAdapter = null;
        // When online, the spinner lists AppState.categoryNames. When offline, it offers only "All".
        if (isConnectingToInternet) {
            dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, AppState.categoryNames);
        } else {
            dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, filterNames);
        }
        // attaching data adapter to spinner
        filterSpinner.setAdapter(dataAdapter);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored statically so the selected category index survives beyond this listener;
                // in this file it is only ever written, here.
                filterPosition = position;
                ConnectionChecker cc = new ConnectionChecker(getApplicationContext());
                Boolean isConnectingToInternet = cc.isConnected();
                // Each time a category is chosen, this replaces any earlier grid listener.
                themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AppState.themePath = null;

                        // The grid position indexes AppState.localThemes directly, so the grid must
                        // show themes in the same order as that list.
                        AppState.themePath = AppState.localThemes.get(position);
                        Intent intent = new Intent(getApplicationContext(), SlideShowImageActivity.class);
                        startActivity(intent);
                        // Finishing keeps this picker off the back stack, so Back from the image
                        // screen does not reopen it.
                        finish();

                    }

                });


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

    }


}
