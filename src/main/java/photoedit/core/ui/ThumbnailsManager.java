/*
 * A static list of the filter strip's entries. It is shared by all callers, lives for the whole
 * process, and stays filled until clearThumbs is called.
 */
package photoedit.core.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the filter strip's entries. The images are kept at full size, because the editor
 * takes a tapped entry's image as its result.
 */
public class ThumbnailsManager {
    private static final List<ThumbnailItem> thumbs = new ArrayList<ThumbnailItem>();

    /**
     * Call this before adding a new set, or the entries will pile up behind the previous photo's.
     */
    public static void clearThumbs() {
        thumbs.clear();
    }

    public static void addThumb(ThumbnailItem item) {
        thumbs.add(item);
    }

    /**
     * Returns a copy of the entries in the order they were added.
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        // The copy is shallow. Clearing later does not empty the returned list, but the items and
        // their bitmaps are the same objects.
        return new ArrayList<ThumbnailItem>(thumbs);
    }
}
