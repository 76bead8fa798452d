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

import app.picker.model.PhotoDirectory;
import app.picker.model.PhotoItem;
import app.picker.util.CameraHelper;
import app.picker.util.PhotoLoader;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.PhotoPickerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-column staggered grid of device photos. It is backed by photoItems, which PhotoLoader
 * fills asynchronously.
 */
public class WeekFragment extends Fragment {

    private List<PhotoDirectory> photoItems;
    private PhotoGridAdapter photoAdapter;
    private CameraHelper cameraHelper;
    private int scrollThreshold = 30;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        i(true);
        View rootView = inflater.inflate(R.layout.fragment_photo_picker, container, false);

        // Both adapters hold the same photoItems object that the loader callback and the camera
        // result add to, so refresh() is enough to show new entries.
        photoAdapter = new PhotoGridAdapter(c(), photoItems);

        DirectoryAdapter dir = new DirectoryAdapter(c(), photoItems);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager
                .VERTICAL);
        layoutManager.h(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

         Button mb=rootView.findViewById(R.id.button);
        mb.setVisibility(View.GONE);

        // pause image loading while scrolling fast, resume when slow or idle
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(c()).i();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // dy is the pixel change since the previous callback. More than 30 in either
                // direction counts as fast.
                if (Math.abs(dy) > scrollThreshold) {
                    Glide.with(c()).h();
                } else {
                    Glide.with(c()).i();
                }
            }
        });


        return rootView;
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is treated as a finished capture.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

           cameraHelper.scanCapture();

            // The capture goes to the front of the first directory, and only once at least one
            // directory has loaded. Its id is the path's hashCode, so equal paths get equal ids.
            if (photoItems.size() > 0) {
                String path = cameraHelper.getCapturePath();
                PhotoDirectory directory = photoItems.get(0);
                directory.getPhotos().add(0, new PhotoItem(path.hashCode(), path));
                directory.setThumbnail(path);
                photoAdapter.refresh();
            }
        }

    }


    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        photoItems = new ArrayList<>();
        cameraHelper = new CameraHelper(c());
        Bundle mediaStoreArgs = new Bundle();


        // SHOW_GIF is passed only when the host is PhotoPickerActivity; otherwise the bundle stays
        // empty.
        if (c() instanceof PhotoPickerActivity) {
            mediaStoreArgs.putBoolean("SHOW_GIF",
                    ((PhotoPickerActivity) c()).isShowGif());
        }


        PhotoLoader.load(c(), mediaStoreArgs, new PhotoLoader.LoadCallback() {
            @Override
            public void onLoaded(List<PhotoDirectory> photoDirectories) {
                photoItems.addAll(photoDirectories);
                // Requires the loader to return at least two directories, since index 1 is read.
                PhotoDirectory weekDirectory = photoItems.get(1);

                photoAdapter.notifyItemInserted(1);
               photoAdapter.refresh();
            }
        });


    }

    @Override
    public void e(Bundle outState) {
        // The camera helper's state travels through the saved-instance bundle in these two
        // methods.
        cameraHelper.save(outState);
        super.e(outState);
    }

    @Override
    public void f(Bundle savedInstanceState) {
        cameraHelper.restore(savedInstanceState);
        super.f(savedInstanceState);
    }

    public PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }

}
