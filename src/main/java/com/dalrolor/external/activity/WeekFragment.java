/*
 * Loads the device's photo directories through PhotoLoader when the fragment is created and shows
 * them in a RecyclerView through a PhotoGridAdapter. The host activity reaches that adapter with
 * getPhotoAdapter to attach its selection listener. onCreate creates the directories list and
 * starts the load, and onCreateView hands that same list to the adapters, relying on the fragment
 * lifecycle running onCreate first. A successful camera result with request code 1 puts the new
 * photo at the front of the first directory, and Glide loading pauses while the list scrolls fast.
 */
package com.dalrolor.external.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;

import app.picker.DirectoryAdapter;
import app.picker.PhotoGridAdapter;

import app.picker.model.Directory;
import app.picker.model.Photo;
import app.picker.util.CameraHelper;
import app.picker.util.PhotoLoader;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.PhotoPickerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-column staggered grid of device photos. It is backed by directories, which PhotoLoader
 * fills asynchronously.
 */
public class WeekFragment extends Fragment {

    private List<Directory> directories;
    private PhotoGridAdapter photoAdapter;
    private CameraHelper cameraHelper;
    /**
     * Scroll distance in pixels per onScrolled call above which Glide requests are paused.
     */
    private int scrollThreshold = 30;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained instance keeps directories and cameraHelper across configuration changes,
        // because onCreate is not run again for it.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_photo_picker, container, false);

        // Both adapters hold the same directories object that the loader callback and the camera
        // result add to, so notifyDataSetChanged() is enough to show new entries.
        photoAdapter = new PhotoGridAdapter(getActivity(), directories);

        DirectoryAdapter dir = new DirectoryAdapter(getActivity(), directories);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager
                .VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

         Button button=rootView.findViewById(R.id.button);
        button.setVisibility(View.GONE);

        // pause image loading while scrolling fast, resume when slow or idle
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(getActivity()).resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // For example, a dy of 45 pauses loading and a dy of 10 resumes it; reaching the
                // idle state also resumes, so requests paused by a fling restart when the list
                // comes to rest.
                if (Math.abs(dy) > scrollThreshold) {
                    Glide.with(getActivity()).pauseRequests();
                } else {
                    Glide.with(getActivity()).resumeRequests();
                }
            }
        });


        return rootView;
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request code 1 and RESULT_OK are required; a cancelled capture changes nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

           cameraHelper.notifyPhotoCaptured();

            // With no directories loaded yet, the captured photo is not added to the grid.
            // Otherwise it goes to index 0 of the first directory, with the path's hashCode as its
            // id, and becomes that directory's cover.
            if (directories.size() > 0) {
                String path = cameraHelper.getCurrentPhotoPath();
                Directory directory = directories.get(0);
                directory.getPhotos().add(0, new Photo(path.hashCode(), path));
                directory.setCoverPath(path);
                photoAdapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        directories = new ArrayList<>();
        cameraHelper = new CameraHelper(getActivity());
        Bundle mediaStoreArgs = new Bundle();


        // SHOW_GIF is passed to the loader only when the host is a PhotoPickerActivity; for any
        // other host the bundle stays empty.
        if (getActivity() instanceof PhotoPickerActivity) {
            mediaStoreArgs.putBoolean("SHOW_GIF",
                    ((PhotoPickerActivity) getActivity()).isShowGif());
        }


        PhotoLoader.loadDirectories(getActivity(), mediaStoreArgs, new PhotoLoader.LoadCallback() {
            @Override
            public void onDirectoriesLoaded(List<Directory> photoDirectories) {
                // Loaded directories are appended to the list the adapters already hold, so the
                // full data-set refresh below is what shows them.
                directories.addAll(photoDirectories);
                // Index 1 is read only when the loader returned at least two directories.
                Directory weekDirectory = directories.size() > 1 ? directories.get(1) : null;

                photoAdapter.notifyItemInserted(1);
               photoAdapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // cameraHelper writes its state into the same bundle and reads it back in
        // onViewStateRestored, before any later camera result is handled.
        cameraHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        cameraHelper.onRestoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Returns null until onCreateView has built the adapter.
     */
    public PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }

}
