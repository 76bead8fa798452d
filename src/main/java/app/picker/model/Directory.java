/*
 * Plain holder for one folder's name, cover path and photo list, which PhotoLoader fills while
 * reading MediaStore.
 */
package app.picker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One image folder: its name, cover and photos, newest first.
 */
public class Directory {
    private String name;
    private String coverPath;
    /**
     * getPhotos returns this live list and callers add to it directly; it starts empty and is
     * never replaced, so it is never null.
     */
    private List<Photo> photos = new ArrayList<>();

    public Directory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
