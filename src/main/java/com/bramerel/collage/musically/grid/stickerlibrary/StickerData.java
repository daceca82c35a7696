/*
 * Lists the bundled sticker drawables as one array per group, in the same order the drawer shows
 * its groups.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

/**
 * The built-in sticker groups, in the drawer's order: accessory, cat face, dog face, emoji,
 * monster, glasses, hat, flower crown, rainbow, text, others.
 */
public class StickerData {

    /**
     * The outer index is the group and the inner index is the sticker within it. Every group here
     * holds three stickers, and a group's row must match its position in the drawer.
     */
    public static final int[][] resourceGroups = new int[][]{
            {R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2, R.drawable.sticker_accessory_3},
            {R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2, R.drawable.sticker_cat_face_3},
            {R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2, R.drawable.sticker_dog_face_3},
            {R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2, R.drawable.sticker_emoji_3},
            {R.drawable.sticker_monster_1, R.drawable.sticker_monster_2, R.drawable.sticker_monster_3},
            {R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2, R.drawable.sticker_glasses_3},
            {R.drawable.sticker_hat_1, R.drawable.sticker_hat_2, R.drawable.sticker_hat_3},
            {R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2, R.drawable.sticker_flower_crown_3},
            {R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2, R.drawable.sticker_rainbow_3},
            {R.drawable.sticker_text_1, R.drawable.sticker_text_2, R.drawable.sticker_text_3},
            {R.drawable.sticker_others_1, R.drawable.sticker_others_2, R.drawable.sticker_others_3}
    };
}
