/*
 * Holds one image's orientation and file path and carries both through a Parcel. The longer
 * constructors take album details but keep only the orientation and the path.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image (or album cover) of My collages: its file and orientation.
 */
public class GalleryItem implements Parcelable {

    public int orientation;
    private String path;

    /**
     * Leaves the path null.
     */
    public GalleryItem(Context context, String name, int count, boolean isAlbum, long imageId, int orientation) {
        this(context, name, count, isAlbum, imageId, orientation, null);
    }

    public GalleryItem(Context context, String name, int count, boolean isAlbum, long imageId, int orientation,
                       String path) {
        this(context, orientation, path);
    }

    public GalleryItem(Context context, int orientation, String path) {
        this.orientation = orientation;
        this.path = path;
    }

    GalleryItem(Parcel in) {
        // Reads the values in the order writeToParcel writes them: orientation first, then path.
        orientation = in.readInt();
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; a null path is written as null and
        // read back as null.
        dest.writeInt(orientation);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<GalleryItem> CREATOR = new Parcelable.Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
}
