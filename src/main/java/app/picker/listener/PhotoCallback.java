/*
 * Selection state shared with the picker adapters: query, toggle, count and list the chosen
 * photos.
 */
package app.picker.listener;

import app.picker.model.Photo;

import java.util.List;

/**
 * Selection contract of the picker adapters.
 */
public interface PhotoCallback {
    boolean isPhotoSelected(Photo photo);

    void togglePhoto(Photo photo);

    int getSelectedCount();

    List<Photo> getSelectedPhotos();
}
