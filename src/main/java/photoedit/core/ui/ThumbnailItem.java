/*
 * Holds the bitmap for one filter-strip entry. The field is public and can be changed.
 */
package photoedit.core.ui;

import android.graphics.Bitmap;

/**
 * One entry of the filter strip: the photo with that entry's filter applied.
 */
public class ThumbnailItem {
    public Bitmap image;

    public ThumbnailItem(Bitmap image) {
        this.image = image;
    }
}
