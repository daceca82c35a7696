package com.bramerel.collage.musically.grid.pattern;

/**
 * One pattern cell: a built-in drawable, or an image file when fromFile is true.
 */
public class PatternItem {
    /**
     * Read only when fromFile is false; path stays null then.
     */
    public int resourceId;
    public String path;
    public boolean fromFile;

    public PatternItem(int resourceId) {
        this.resourceId = resourceId;
    }

    public PatternItem(String path) {
        this.path = path;
        this.fromFile = true;
    }
}
