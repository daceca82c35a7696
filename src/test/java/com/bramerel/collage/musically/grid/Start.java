/*
 * Runs the app's main screen once under Robolectric as a console program rather than as part of a
 * test suite. main hands this class to JUnitCore, whose runner sets up the Android environment.
 * The single test then registers the media provider, grants permissions, optionally copies photos
 * into DCIM, starts MainCollageActivity, renders its window to a PNG and prints the visible texts,
 * followed by those of any dialog still showing.
 */
package com.bramerel.collage.musically.grid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: `mvn -q test-compile exec:java [-Dphotos=DIR]`. Shows the main
 * screen, writes it to target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		// JUnitCore runs start() through the RobolectricTestRunner named on the class; calling
		// start() directly would run it without an Android environment.
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		String photos = System.getProperty("photos");
		// With no photos property, or a path that is not a readable directory (listFiles then
		// gives null), nothing is copied.
		File[] files = photos == null ? null : new File(photos).listFiles();
		if (files != null) {
			File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
			dir.mkdirs();
			// Only plain files are copied and subdirectories are skipped; a file already there
			// under the same name is overwritten.
			for (File file : files)
				if (file.isFile())
					Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// decor view has a laid-out size before it is drawn.
		Activity activity = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative, so it resolves against the working directory, and the target
		// directory must already exist there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png. Texts on screen:");
		printTexts(root);
		// Catches a dialog the activity shows at start; a latest dialog that was already dismissed
		// is not printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is hidden, so a hidden subtree is
		// skipped whole; the remaining texts print depth first in child order, with empty ones
		// left out.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
