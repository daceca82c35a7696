/*
 * Holds the display data of one drawer category: title, icon resource, id, and the isNew and
 * marked flags.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One category row of the sticker drawer.
 */
public class StickerNavItem {
    public String title;
    public int iconRes;
    public int id;
    public boolean isNew;
    public boolean marked;

    public StickerNavItem(String title, int iconRes, int id) {
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
    }
}
