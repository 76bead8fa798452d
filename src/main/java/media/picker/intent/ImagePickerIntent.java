/*
 * An Intent aimed at PhotoPickerActivity whose setters put the picker's settings in as extras. The
 * picker reads the extras, so setters called after the intent is started have no effect.
 */
package media.picker.intent;

import android.content.Context;
import android.content.Intent;

import renveno.android.mobile.total.videomaker.slideshowcreator.ui.PhotoPickerActivity;

/**
 * Opens PhotoPickerActivity with its settings as extras.
 */
public class ImagePickerIntent extends Intent {

    public ImagePickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    /**
     * setMultiSelect(false) replaces this value with 1, and a later setMaxImages replaces that 1
     * again. The order of calls decides the final limit.
     */
    public void setMaxImages(int maxImages) {
        putExtra("MAX_COUNT", maxImages);
    }

    /**
     * Without multi-select the picker takes one photo.
     */
    public void setMultiSelect(boolean multiSelect) {
        // true puts nothing, so any MAX_COUNT set earlier stays in force.
        if (!multiSelect) {
            putExtra("MAX_COUNT", 1);
        }
    }

    public void setShowCamera(boolean showCamera) {
        putExtra("SHOW_CAMERA", showCamera);
    }

    /**
     * PhotoPickerActivity always shows the count; the extra is kept for it.
     */
    public void setShowCount(boolean showCount) {
        putExtra("SHOW_COUNT", showCount);
    }

    /**
     * PhotoPickerActivity always shows the folder button; the extra is kept for it.
     */
    public void setShowFolders(boolean showFolders) {
        putExtra("SHOW_FOLDERS", showFolders);
    }
}
