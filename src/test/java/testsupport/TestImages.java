package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.oblatia.ui.CropActivity;
import com.oblatia.wallpapers.fx.color.free.R;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import unnamed.ImageRepository;

/**
 * Image files of a test's own, the image screens' grid cells, and waiting for their background
 * work while the main looper runs.
 */
public final class TestImages {

	private TestImages() {
	}

	/**
	 * Robolectric gives every test a new Application in one class loader, while the app keeps its
	 * settings store and recent-image list in statics made for one process: both start again on
	 * this test's Application.
	 */
	public static void reset() throws Exception {
		// The settings store comes first; the recent-image list is then loaded again for this
		// Application.
		WeatherTestState.resetSettingsStore();
		ImageRepository.getInstance().recentStore.load();
	}

	/** Writes a JPEG of w x h: the left half one colour, the right half another. */
	public static File jpeg(File file, int w, int h, int leftRgb, int rightRgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(leftRgb));
		g.fillRect(0, 0, w / 2, h);
		g.setColor(new Color(rightRgb));
		// The right half is w - w / 2 wide so odd widths are filled: w = 5 gives 2 and 3 columns.
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.dispose();
		file.getParentFile().mkdirs();
		// ImageIO.write answers false when it has no writer for the format.
		if (!ImageIO.write(img, "jpg", file)) {
			throw new IOException("no JPEG writer");
		}
		return file;
	}

	/** Writes a JPEG of w x h random pixels: a large file for its size. */
	public static File noise(File file, int w, int h, long seed) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.util.Random random = new java.util.Random(seed);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The bound 0x1000000 allows every 24-bit RGB value.
				img.setRGB(x, y, random.nextInt(0x1000000));
			}
		}
		file.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", file);
		return file;
	}

	public static BufferedImage read(File file) throws IOException {
		// ImageIO.read answers null when no reader knows the file.
		BufferedImage img = ImageIO.read(file);
		if (img == null) {
			fail("not an image: " + file);
		}
		return img;
	}

	/**
	 * Runs the main looper, its clock going along with the real one, until the condition holds
	 * (10 s at most).
	 */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round moves the looper clock 10 ms while 10 ms of real time pass, so delayed
			// tasks keep pace with background threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** Runs the main looper, its clock going along with the real one, for ms. */
	public static void run(long ms) throws InterruptedException {
		long deadline = System.currentTimeMillis() + ms;
		// do-while: at least one step runs even when ms is 0 or less.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		} while (System.currentTimeMillis() < deadline);
	}

	/**
	 * Waits for the caller to start the crop screen, runs it, taps Select and hands its result
	 * back to the caller. Returns the intent the crop screen was started with.
	 */
	public static Intent cropThrough(final Activity caller) throws Exception {
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// The array gives the lambda a slot to write the polled start into; each poll takes that
		// start from the record.
		await("the crop screen started", () -> (started[0] = shadowOf(caller).getNextStartedActivityForResult()) != null);
		assertEquals(CropActivity.class.getName(), started[0].intent.getComponent().getClassName());
		final CropActivity crop = Robolectric.buildActivity(CropActivity.class, started[0].intent).setup().get();
		// The loading frame goes away once the image is loaded.
		await("image loaded", () -> crop.findViewById(R.id.loading_frame).getVisibility() != View.VISIBLE);
		crop.findViewById(R.id.select).performClick();
		await("crop saved", crop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// Delivers the crop result to the caller's onActivityResult as the system would.
		shadowOf(caller).receiveResult(started[0].intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return started[0].intent;
	}

	/** The cells of an image grid (one per item, in list order) under root. */
	public static List<View> cells(View root) {
		List<View> out = new ArrayList<View>();
		collectCells(root, out);
		return out;
	}

	private static void collectCells(View v, List<View> out) {
		// A cell is a visible view tagged with an Integer under R.id.container; its children are
		// not searched, and hidden cells are left out.
		if (v.getTag(R.id.container) instanceof Integer && v.getVisibility() == View.VISIBLE) {
			out.add(v);
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectCells(g.getChildAt(i), out);
			}
		}
	}

	/** The views under root whose content description is text. */
	public static View described(View root, String text) {
		// A missing description counts as empty; only the first match, depth-first, is returned.
		if (text.contentEquals(root.getContentDescription() == null ? "" : root.getContentDescription())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = described(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
