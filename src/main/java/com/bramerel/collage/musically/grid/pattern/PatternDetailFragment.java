package com.bramerel.collage.musically.grid.pattern;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.Arrays;

/**
 * The fragment of a pattern pack; also knows where the packs lie on disk.
 */
public class PatternDetailFragment extends Fragment {

    /**
     * The folder of the pattern pack name under the app's files; "" gives the folder of all packs.
     */
    public static File getPatternDirectory(Context context, String name) {
        // For example, name "x" gives files/patterns/x.
        return new File(new File(context.getFilesDir(), "patterns"), name);
    }

    /**
     * Sorts by name.
     */
    public static void sortFiles(File[] files) {
        // File compares whole paths, case-sensitively on Android, so files of one folder end up
        // sorted by name.
        Arrays.sort(files);
    }
}
