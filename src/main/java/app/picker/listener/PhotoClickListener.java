/*
 * Reports a photo tap with its position and whether the camera cell is showing.
 */
package app.picker.listener;

import android.view.View;

/**
 * A tap on the photo itself.
 */
public interface PhotoClickListener {
    void onPhotoClick(View v, int position, boolean cameraVisible);
}
