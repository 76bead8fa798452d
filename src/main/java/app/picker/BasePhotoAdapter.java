/*
 * Keeps the state a photo-picking RecyclerView adapter needs: the directories, the index of the
 * one shown, and one selection list. Picks made in different directories share that list.
 */
package app.picker;

import androidx.recyclerview.widget.RecyclerView;

import app.picker.listener.PhotoCallback;
import app.picker.model.Directory;
import app.picker.model.Photo;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePhotoAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements PhotoCallback {
    public int directoryIndex = 0;
    protected List<Directory> directories = new ArrayList<>();
    protected List<Photo> selectedPhotos = new ArrayList<>();

    public boolean isPhotoSelected(Photo photo) {
        return getSelectedPhotos().contains(photo);
    }

    /**
     * Membership uses Photo equality, so toggling twice restores the list.
     */
    public void togglePhoto(Photo photo) {
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
    }

    public List<Photo> getCurrentPhotos() {
        // Throws if directoryIndex is outside directories, including when the list is empty.
        return directories.get(directoryIndex).getPhotos();
    }

    public void setDirectoryIndex(int index) {
        // Only stores the index; the caller must refresh the view afterwards.
        this.directoryIndex = index;
    }

    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    public void clearSelection() {
        selectedPhotos.clear();
        notifyDataSetChanged();
    }
}
