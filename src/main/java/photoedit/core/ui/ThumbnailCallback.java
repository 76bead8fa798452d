/*
 * The callback the filter strip calls with the tapped entry's position.
 */
package photoedit.core.ui;

/**
 * Told which entry of the filter strip was tapped; the id is the entry's position.
 */
public interface ThumbnailCallback {

    void onFilterSelected(int id);
}
