/*
 * Single-method veto hook on selection changes, given the position, photo, prior state and
 * selection count.
 */
package app.picker.listener;

import app.picker.model.Photo;

/**
 * Asked before a photo is checked or unchecked; false refuses the change.
 */
public interface PhotoSelectListener {
    boolean onPhotoSelect(int position, Photo photo, boolean isSelectedBefore, int selectedCount);
}
