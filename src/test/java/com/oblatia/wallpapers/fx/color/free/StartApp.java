/*
 * Finds the launcher activity of the app's own package and builds it through its full setup
 * lifecycle. It then lays out its decor view and renders it into a bitmap written as a PNG. When
 * no launcher activity is declared, it prints a message and stops without failing.
 */
package com.oblatia.wallpapers.fx.color.free;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The program's start in Robolectric, its host here: creates the application from the manifest, opens the
 * launcher activity and saves what is on screen as target/start.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Started application " + app.getClass().getName() + " (" + app.getPackageName() + ")");

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// setPackage limits the query to this app; when several launchers are declared, the first
		// match is used.
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		if (launchers.isEmpty()) {
			System.out.println("No launcher activity declared yet");
			return;
		}
		String name = launchers.get(0).activityInfo.name;
		main.setClassName(app, name);
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
		View root = activity.getWindow().getDecorView();
		// The decor view may not be laid out yet; a zero width or height falls back to the
		// display's pixel size.
		int w = root.getWidth() > 0 ? root.getWidth() : app.getResources().getDisplayMetrics().widthPixels;
		int h = root.getHeight() > 0 ? root.getHeight() : app.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY specs force the view tree to the chosen size, so measure and layout give the
		// draw below real bounds.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// Creates the target directory when it is missing, since FileOutputStream cannot create
		// parent directories.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Opened launcher activity " + name + ", screen saved to " + png.getAbsolutePath());
	}
}
