/*
 * Builds the activity through its whole start-up, calls ForumTestCase.settle, then reads the
 * laid-out window twice: as text and as a bitmap.
 */
package com.wellaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host, against the forum server at the settings' url: prints the text
 * MainActivity shows and saves a picture of it in target/main-activity.png.
 * Run: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		// setup() runs create, start and resume, so the account fragment has been added by the
		// time it returns.
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ForumTestCase.settle();
		final View screen = activity.getWindow().getDecorView();
		System.out.println(String.join("\n", ForumTestCase.texts(screen)));
		// The bitmap takes the decor view's laid-out size; a zero size would make createBitmap
		// throw.
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws.
		try (OutputStream out = new FileOutputStream("target/main-activity.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/main-activity.png");
	}
}
