package com.bramerel.collage.musically.grid.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One media-store bucket of saved images, with index-aligned ids, orientations and paths.
 */
public class Album {

    public int bucketId;
    public String name;
    public long coverId;
    /**
     * Entry i of imageIds, orientations and paths is the same image, so add to all three together.
     */
    public List<Long> imageIds = new ArrayList<>();
    public List<Integer> orientations = new ArrayList<>();
    public List<String> paths = new ArrayList<>();
    public List<GalleryItem> items = new ArrayList<>();
}
