package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of the gallery; selectionCount is 1 while it is picked.
 */
public class StickerItem2 {
    public int resourceId;
    public boolean isExternal;
    /**
     * A count rather than a flag: 1 while picked, else 0.
     */
    public int selectionCount;

    public StickerItem2(int resourceId) {
        this.resourceId = resourceId;
    }
}
