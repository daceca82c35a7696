/*
 * Checks, under Robolectric, that folders made in the app's pattern directory become tabs set
 * between fixed resource tabs, and that a folder's images can be listed from its tab's path.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PatternResourcesTest {

	/**
	 * Creates root/name and an empty file for each given name, then returns the folder; the
	 * results of mkdirs and createNewFile are not checked, so files that already exist are kept.
	 */
	static File folder(File root, String name, String... files) throws Exception {
		File dir = new File(root, name);
		dir.mkdirs();
		for (String file : files)
			new File(dir, file).createNewFile();
		return dir;
	}

	/** Tabs: no pattern, colours, each pattern folder's icon by folder name (one-file folders left out), the six groups. */
	@Test
	public void patternFoldersGiveTabsAndTheirImages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File root = PatternDetailFragment.getPatternDirectory(context, "");
		File b = folder(root, "b", "pattern_icon.png", "3.png");
		File a = folder(root, "a", "pattern_icon.png", "1.png", "2.jpg", "notes.txt");
		folder(root, "lone", "pattern_icon.png");
		ArrayList<PatternItem> tabs = PatternResources.getPatternItems(context);
		// 2 colour tabs + folders a and b + ICON_IDS[2] to ICON_IDS[7] gives 10; a is expected
		// before b although b was made first, so folder tabs follow name order.
		assertEquals(10, tabs.size());
		assertEquals(PatternResources.ICON_IDS[0], tabs.get(0).resourceId);
		assertEquals(PatternResources.ICON_IDS[1], tabs.get(1).resourceId);
		assertEquals(new File(a, "pattern_icon.png"), new File(tabs.get(2).path));
		assertEquals(new File(b, "pattern_icon.png"), new File(tabs.get(3).path));
		for (int i = 2; i < 8; i++)
			assertEquals(PatternResources.ICON_IDS[i], tabs.get(i + 2).resourceId);

		HashSet<File> images = new HashSet<>();
		for (PatternItem item : PatternResources.listImages(tabs.get(2).path)) {
			assertTrue(item.fromFile);
			images.add(new File(item.path));
		}
		// Only the two pictures are expected: the folder's own icon and notes.txt are left out.
		assertEquals(new HashSet<>(Arrays.asList(new File(a, "1.png"), new File(a, "2.jpg"))), images);
	}
}
