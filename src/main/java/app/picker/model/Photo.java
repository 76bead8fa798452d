/*
 * Holds an image's id and path with no setters, so neither changes after construction; comparisons
 * go through the id alone.
 */
package app.picker.model;

/**
 * One device photo. Two photos are equal when their ids are equal; the id is the path's hashCode.
 */
public class Photo {
    private int id;
    private String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && ((Photo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, so hash sets and maps find equal
        // photos.
        return id;
    }
}
