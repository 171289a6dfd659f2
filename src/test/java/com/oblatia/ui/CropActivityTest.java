/*
 * Opens CropActivity in Robolectric on a generated 1200x800 JPEG and checks the crop frame it
 * offers. Choosing a mode changes the frame's shape, dragging moves the frame or one of its
 * corners, and a pinch shrinks it around its centre. Select writes a JPEG of the frame, returns
 * the source and the output path, and stores the mode. Cancel, a missing image and a missing
 * output filename are covered too. Tests open the screen through open(), which waits until the
 * loading frame is hidden, read the frame with crop(), and send gestures to the GL root view
 * through touch().
 */
package com.oblatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.utils.CropMode;
import com.oblatia.wallpapers.utils.RenderSettings;
import com.pelmetix.widgets.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import testsupport.TestImages;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

	private Application app;
	private File source;
	private File output;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Image size 1200x800, so frame edges can be checked against 1200 and 800 below.
		source = TestImages.jpeg(new File(app.getFilesDir(), "mine.jpg"), 1200, 800, 0xff0000, 0x0000ff);
		// Only a path: the tests check whether CropActivity created the file there.
		output = new File(app.getFilesDir(), "bg.jpg");
	}

	private Intent cropIntent(File image) {
		// The image goes in as the data URI and the output path as the filename extra; one test
		// removes that extra to see the screen refuse to start.
		return new Intent(app, CropActivity.class).setData(Uri.fromFile(image)).putExtra("cropSelector", true)
				.putExtra("filename", output.getAbsolutePath());
	}

	private CropActivity open(Intent intent) throws Exception {
		// setup() runs create, start and resume; the image loads after that, so the loading frame
		// is awaited before any frame is read.
		final CropActivity a = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		TestImages.await("image loaded", () -> a.findViewById(R.id.loading_frame).getVisibility() != View.VISIBLE);
		return a;
	}

	/**
	 * getCropRect fills two rects and only the second, ideal, is returned; tests compare it with
	 * image pixel values such as the 1200 right edge.
	 */
	private static Rect crop(CropActivity a) {
		Rect rect = new Rect();
		Rect ideal = new Rect();
		a.cropView.getCropRect(rect, ideal);
		return ideal;
	}

	/**
	 * Builds one MotionEvent with one finger pointer per point, ids counting up from 0, and
	 * dispatches it to v; for pointer down and up the caller puts the pointer index into action.
	 */
	private static void touch(View v, int action, float[]... points) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, x and y precision are 1, and every other field is
		// 0.
		MotionEvent e = MotionEvent.obtain(now, now, action, points.length, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Finishing comes only after the click has been handled, so results and the file are read only
	 * once isFinishing is true.
	 */
	private static void select(CropActivity a) throws Exception {
		a.findViewById(R.id.select).performClick();
		TestImages.await("crop saved", a::isFinishing);
	}

	@Test
	public void selectSavesTheDraggedFrameOfTheChosenModeAndStoresTheMode() throws Exception {
		CropActivity a = open(cropIntent(source));
		Rect universal = crop(a);

		HorizontalListView modes = (HorizontalListView) a.findViewById(R.id.port_list);
		assertEquals(View.VISIBLE, modes.getVisibility());
		// Four modes are offered; index 1 is portrait, as the stored mode at the end shows, and
		// index 3 is the custom frame used in the corner test.
		assertEquals(4, modes.getAdapter().getCount());
		modes.performItemClick(modes.getChildAt(1), 1, 1);
		Rect portrait = crop(a);
		// Portrait's width-to-height ratio must be more than 0.05 below the default frame's, not
		// merely different.
		assertTrue("portrait frame is narrower: " + universal + " " + portrait,
				(float) portrait.width() / portrait.height() < (float) universal.width() / universal.height() - 0.05f);

		// drag the frame from its middle to the right: it stops at the image's right edge
		View gl = a.findViewById(R.id.gl_root);
		// The first touch lands on the view's centre, inside the frame, so the gesture moves the
		// whole frame.
		float cx = gl.getWidth() / 2f, cy = gl.getHeight() / 2f;
		touch(gl, MotionEvent.ACTION_DOWN, new float[] {cx, cy});
		touch(gl, MotionEvent.ACTION_MOVE, new float[] {cx + 60, cy});
		// A move of a full view width is more than the frame can travel, so it ends clamped at
		// right 1200 with its size kept within 2 pixels.
		touch(gl, MotionEvent.ACTION_MOVE, new float[] {cx + gl.getWidth(), cy});
		touch(gl, MotionEvent.ACTION_UP, new float[] {cx + gl.getWidth(), cy});
		Rect dragged = crop(a);
		assertEquals(1200, dragged.right);
		assertEquals(portrait.width(), dragged.width(), 2);
		assertEquals(portrait.height(), dragged.height(), 2);

		select(a);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		// The result intent carries the output path as its action and the source URI as its data.
		assertEquals(output.getAbsolutePath(), result.getAction());
		assertEquals(Uri.fromFile(source), result.getData());
		// the JPEG is the dragged frame, at most 1.5 times the long screen side wide
		BufferedImage saved = TestImages.read(output);
		// The saved picture keeps the frame's aspect ratio within 0.01.
		assertEquals((float) dragged.width() / dragged.height(), (float) saved.getWidth() / saved.getHeight(), 0.01f);
		int longSide = Math.max(app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels);
		// The width is the frame's width capped at 1.5 times the longer display side; for a long
		// side of 800 the cap is 1200, so a 900-wide frame is saved 900 wide.
		assertEquals(Math.min(dragged.width(), (int) (longSide * 1.5f)), saved.getWidth(), 1);
		// the renderer reads the mode from the one crop-mode key
		RenderSettings settings = App.getComponent();
		// The mode is stored as the enum's ordinal under cfg_crop_mode, read here with
		// def_crop_mode as the fallback.
		assertEquals(CropMode.Portrait.ordinal(), settings.getPrefs().getInt(R.string.cfg_crop_mode, R.integer.def_crop_mode));
	}

	@Test
	public void draggingACornerOfTheCustomFrameMovesBothItsEdges() throws Exception {
		CropActivity a = open(cropIntent(source));
		HorizontalListView modes = (HorizontalListView) a.findViewById(R.id.port_list);
		modes.performItemClick(modes.getChildAt(3), 3, 3);
		// The custom frame starts at the image's full height of 800.
		assertEquals(800, crop(a).height(), 1);

		// the frame covers the fitted image, so its top-left corner is the image's
		View gl = a.findViewById(R.id.gl_root);
		// f is the smaller of the two ratios, the scale that fits the image in the view; the image
		// is centred, so its top-left corner is 600f and 400f from the view's centre. For a
		// 480x800 view, f = 0.4 and the corner is at (0, 240).
		float f = Math.min(gl.getWidth() / 1200f, gl.getHeight() / 800f);
		float x = gl.getWidth() / 2f - 600 * f, y = gl.getHeight() / 2f - 400 * f;
		touch(gl, MotionEvent.ACTION_DOWN, new float[] {x, y});
		touch(gl, MotionEvent.ACTION_MOVE, new float[] {x + 60, y + 30});
		touch(gl, MotionEvent.ACTION_UP, new float[] {x + 60, y + 30});
		Rect dragged = crop(a);
		// A move of 60,30 view pixels shifts the left and top edges by 60/f and 30/f image pixels,
		// while right and bottom stay on the image's edges.
		assertEquals(60 / f, dragged.left, 3);
		assertEquals(30 / f, dragged.top, 3);
		assertEquals(1200, dragged.right);
		assertEquals(800, dragged.bottom, 1);
	}

	@Test
	public void cancelReturnsNothingAndWritesNoFile() throws Exception {
		CropActivity a = open(cropIntent(source));
		// Cancel finishes at once, so no wait is needed here, unlike with select.
		a.findViewById(R.id.cancel).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
		assertFalse(output.exists());
	}

	@Test
	public void pinchingShrinksTheFrameAroundItsCentre() throws Exception {
		CropActivity a = open(cropIntent(source));
		Rect before = crop(a);
		View gl = a.findViewById(R.id.gl_root);
		float cx = gl.getWidth() / 2f, cy = gl.getHeight() / 2f;
		// Pinch: the fingers start 100 to the left and right of the centre and move to 40, so
		// their distance drops from 200 to 80; the second finger (index 1) is lifted first.
		touch(gl, MotionEvent.ACTION_DOWN, new float[] {cx - 100, cy});
		touch(gl, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] {cx - 100, cy}, new float[] {cx + 100, cy});
		touch(gl, MotionEvent.ACTION_MOVE, new float[] {cx - 40, cy}, new float[] {cx + 40, cy});
		touch(gl, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] {cx - 40, cy}, new float[] {cx + 40, cy});
		touch(gl, MotionEvent.ACTION_UP, new float[] {cx - 40, cy});
		Rect after = crop(a);
		// Width must shrink by more than 50 and height must shrink too, with the centre kept
		// within 3 pixels.
		assertTrue("smaller: " + before + " -> " + after, after.width() < before.width() - 50 && after.height() < before.height());
		assertEquals(before.centerX(), after.centerX(), 3);
		assertEquals(before.centerY(), after.centerY(), 3);

		select(a);
		BufferedImage saved = TestImages.read(output);
		assertEquals((float) after.width() / after.height(), (float) saved.getWidth() / saved.getHeight(), 0.01f);
	}

	@Test
	public void anImageThatIsGoneShowsTheErrorAndSelectIsOff() throws Exception {
		// gone.jpg is never written, so loading fails.
		CropActivity a = open(cropIntent(new File(app.getFilesDir(), "gone.jpg")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.error_frame).getVisibility());
		assertFalse(a.findViewById(R.id.select).isEnabled());
	}

	@Test
	public void withoutAFilenameTheScreenClosesCancelled() throws Exception {
		Intent intent = cropIntent(source);
		intent.removeExtra("filename");
		// Only create() is run, since the activity must already be finishing during create when
		// the extra is missing.
		CropActivity a = Robolectric.buildActivity(CropActivity.class, intent).create().get();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
