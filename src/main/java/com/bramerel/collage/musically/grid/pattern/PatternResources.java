/*
 * Supplies the pattern catalogue: built-in drawable icons and groups, plus image folders found on
 * disk. getPatternItems builds the tab list with the first two icons, then one icon per usable
 * folder, then the built-in group icons, the order PatternPicker relies on when it pairs tabs with
 * grids. Folders are read from the directory given by PatternDetailFragment, and a folder counts
 * only if it has more than one entry and its pattern_icon file sits beside at least one image.
 * listImages turns the path of any file in a folder into items for that folder's images.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class PatternResources {
/**
     * Icon IDs
 */
    public static final int[] ICON_IDS = new int[]{
        R.drawable.no_pattern,
            R.drawable.color_picker,
            R.drawable.pattern_icon_g1,
            R.drawable.pattern_icon_g2,
            R.drawable.pattern_icon_g3,
            R.drawable.pattern_icon_g4,
            R.drawable.pattern_icon_g5,
            R.drawable.pattern_icon_g6,
};

    /**
     * Pattern IDs
     */
    public static final int[][] PATTERN_IDS = new int[][] {
        { R.drawable.pattern_g1_01,
                R.drawable.pattern_g1_02,
                R.drawable.pattern_g1_03,
                R.drawable.pattern_g1_04,
                R.drawable.pattern_g1_05,
                R.drawable.pattern_g1_06,
                R.drawable.pattern_g1_07,
                R.drawable.pattern_g1_08,
                R.drawable.pattern_g1_09,
                R.drawable.pattern_g1_10,
                R.drawable.pattern_g1_11,
                R.drawable.pattern_g1_12,
                R.drawable.pattern_g1_13,
                R.drawable.pattern_g1_14,
                R.drawable.pattern_g1_15,
                R.drawable.pattern_g1_16
    },

        { R.drawable.pattern_g2_01,
          R.drawable.pattern_g2_02,
          R.drawable.pattern_g2_03,
          R.drawable.pattern_g2_04,
          R.drawable.pattern_g2_05,
          R.drawable.pattern_g2_06,
          R.drawable.pattern_g2_07,
          R.drawable.pattern_g2_08,
          R.drawable.pattern_g2_09,
          R.drawable.pattern_g2_10,
          R.drawable.pattern_g2_11,
          R.drawable.pattern_g2_12
    },

        { R.drawable.pattern_g3_01,
                R.drawable.pattern_g3_02,
                R.drawable.pattern_g3_03,
                R.drawable.pattern_g3_04,
                R.drawable.pattern_g3_05,
                R.drawable.pattern_g3_06,
                R.drawable.pattern_g3_07,
                R.drawable.pattern_g3_08,
                R.drawable.pattern_g3_09,
                R.drawable.pattern_g3_10,
                R.drawable.pattern_g3_11,
                R.drawable.pattern_g3_12
    },

        { R.drawable.pattern_g4_01,
                R.drawable.pattern_g4_02,
                R.drawable.pattern_g4_03,
                R.drawable.pattern_g4_04,
                R.drawable.pattern_g4_05,
                R.drawable.pattern_g4_06,
                R.drawable.pattern_g4_07,
                R.drawable.pattern_g4_08,
                R.drawable.pattern_g4_09,
                R.drawable.pattern_g4_10,
                R.drawable.pattern_g4_11,
                R.drawable.pattern_g4_12
    },

        { R.drawable.pattern_g5_01,
                R.drawable.pattern_g5_02,
                R.drawable.pattern_g5_03,
                R.drawable.pattern_g5_04,
                R.drawable.pattern_g5_05,
                R.drawable.pattern_g5_06,
                R.drawable.pattern_g5_07,
                R.drawable.pattern_g5_08,
                R.drawable.pattern_g5_09,
                R.drawable.pattern_g5_10,
                R.drawable.pattern_g5_11,
                R.drawable.pattern_g5_12
    },

        { R.drawable.pattern_g6_01,
                R.drawable.pattern_g6_02,
                R.drawable.pattern_g6_03,
                R.drawable.pattern_g6_04,
                R.drawable.pattern_g6_05,
                R.drawable.pattern_g6_06,
                R.drawable.pattern_g6_07,
                R.drawable.pattern_g6_08,
                R.drawable.pattern_g6_09,
                R.drawable.pattern_g6_10,
                R.drawable.pattern_g6_11,
                R.drawable.pattern_g6_12
    }


};

    /**
     * Get Pattern Items
     * @return Pattern Items
     */
    public static ArrayList<PatternItem> getPatternItems(Context context) {
        ArrayList<PatternItem> patterns = new ArrayList<>();
        patterns.add(new PatternItem(ICON_IDS[0]));
        patterns.add(new PatternItem(ICON_IDS[1]));

        // Folder icons go between the first two icons and the built-in ones; with two folders, the
        // built-in icons start at index 4.
        addFolderItems(context, patterns, true);

        for (int i = 2; i < ICON_IDS.length; i++) {
            patterns.add(new PatternItem(ICON_IDS[i]));
        }
        return patterns;
    }

    /**
     * List Images In The Directory Of A File
     * @param dirPath Path Of A File In The Directory
     * @return The Image Items
     */
    static ArrayList<PatternItem> listImages(String dirPath) {
        String str = File.separator;
        int index = dirPath.lastIndexOf(str);
        // Cuts the path after its last separator, so a file path becomes its folder with a
        // trailing separator; for example, dir/a/pattern_icon.png gives dir/a/.
        dirPath = dirPath.substring(0, index + 1);
        ArrayList<PatternItem> imageItems = new ArrayList<>();
        File dir = new File(dirPath);
        if (dir != null && dir.exists()) {
            String[] fileNames = dir.list();

            // A folder with at most one entry, such as the icon alone, yields no items.
            if (fileNames == null || fileNames.length <= 1) {
                return imageItems;
            }

            int len = fileNames.length;

            for (int i = 0; i < len; i++) {
                String name = fileNames[i];
                // These are substring matches anywhere in the name: a name containing "icon" is
                // dropped, and so is one containing neither "jpg" nor "png".
                if (name.contains("icon") || (!name.contains("jpg") && !name.contains("png"))) {
                    continue;
                }

                // Items follow the order of File.list, which Java does not guarantee to be sorted.
                PatternItem item = new PatternItem(dirPath + "/" + name);
                imageItems.add(item);
            }
        }
        return imageItems;
    }

    /**
     * Add Folder Items
     * @param context Context
     * @param items Items
     * @param iconOnly  True = Icons Only, False = Non-Icons Only
     */
    static void addFolderItems(Context context, ArrayList<PatternItem> items, boolean iconOnly) {
        // Lists the entries of the directory that getPatternDirectory returns for an empty name;
        // listFiles gives null when that is not a readable directory.
        File[] files = PatternDetailFragment.getPatternDirectory(context, "").listFiles();

        if (files != null && files.length > 0) {
            // Sorted before use, so folder tabs come in the order sortFiles sets rather than the
            // file system's.
            PatternDetailFragment.sortFiles(files);
            PatternItem item;
            for (int i = 0; i < files.length; i++) {
                // list returns null for an entry that is not a directory, so plain files are
                // skipped here.
                String[] fileNames = files[i].list();

                if (fileNames == null || fileNames.length <= 1) {
                    continue;
                }

                for (String name : fileNames) {
                    // iconOnly keeps only "pattern_icon" files of folders that list images, so each
                    // icon gets an adapter; false keeps every other file.
                    if (iconOnly) {
                        if (!name.contains("pattern_icon")) {
                            continue;
                        }

                        item = new PatternItem(files[i].getAbsolutePath() + "/" + name);
                        // For example, a folder holding pattern_icon.png and notes.txt passes the
                        // entry count but lists no images, so its icon is left out.
                        if (listImages(item.path).isEmpty()) {
                            continue;
                        }
                        items.add(item);
                    } else {
                        if (name.contains("pattern_icon")) {
                            continue;
                        }
                        item = new PatternItem(files[i].getAbsolutePath() + "/" + name);
                        // Each non-icon name is added whatever its extension, unlike in
                        // listImages.
                        items.add(item);
                    }
                }
            }
        }
    }
}
