/*
 * Lets the user crop the image named by the intent data and saves the crop as a JPEG to the
 * filename argument. onCreate reads the arguments, builds an ImageCropView inside the GL root view
 * and submits CropImageLoader. CropFrameUpdater then shows the image or the error frame. With
 * cropSelector set, a crop-mode list (horizontal in portrait, vertical in landscape) picks a mode,
 * and setCropMode turns that mode into aspect, spotlight and maxWidth values. Select runs
 * CropSaveTask, which calls saveCroppedImage and ends with RESULT_OK or RESULT_CANCELED.
 */
package com.oblatia.ui;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.lib.utils.HbImage;
import com.pelmetix.widgets.HorizontalListView;
import com.oblatia.egl.ui.GLRootView;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.utils.CropMode;

import java.io.File;

import tiny.lib.misc.AppServices;
import tiny.lib.misc.app.ExActivity;
import tiny.lib.misc.app.ProgressHelper;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.misc.utils.TaskExecutor;

import unnamed.InjectLayout;
import unnamed.InjectView;
import unnamed.Logger;
import unnamed.WindowFlagUtils;

@InjectLayout(value = "R.layout.crop_activity")
public class CropActivity extends ExActivity implements AdapterView.OnItemClickListener {
	/**
	 * Created only after the argument checks pass. It stays null when onCreate returns early, and
	 * onResume and onPause test for that before touching the GL view.
	 */
	ImageCropView cropView;
	@InjectView(value = "R.id.gl_root")
	private GLRootView glRootView;
	@InjectView(value = "R.id.loading_frame")
	private View loadingFrame;
	@InjectView(value = "R.id.port_list")
	private HorizontalListView portList;
	@InjectView(value = "R.id.land_list")
	private ListView landList;
	@InjectView(value = "R.id.select")
	Button btnSelect;
	@InjectView(value = "R.id.cancel")
	private Button btnCancel;
	@InjectView(value = "R.id.error_frame")
	View errorFrame;

	String source;
	String filename;
	/**
	 * Sides of the crop ratio; a value of zero or less in either side means no fixed ratio.
	 */
	private int aspectX;
	private int aspectY;
	/**
	 * Cap on the saved width in pixels; zero or less disables scaling in saveCroppedImage.
	 */
	private int maxWidth;
	private float spotlightX;
	private float spotlightY;
	boolean useCropSelector;

	private CropModeAdapter listAdapter;
	/**
	 * The list for the current orientation, set by updateLayout. While it is null, setCropMode
	 * only stores the mode.
	 */
	private AdapterView activeList;
	/**
	 * Set once a save starts and never cleared, so further Select taps cannot start a second save
	 * before CropSaveTask finishes the activity.
	 */
	private boolean saving;
	HbImage image;
	CropMode cropMode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		WindowFlagUtils.enableHardwareAcceleration(this);
		super.onCreate(savedInstanceState);
		source = getIntentDataString();
		aspectX = getIntArgument("aspectX");
		aspectY = getIntArgument("aspectY");
		maxWidth = getIntArgument("maxWidth");
		filename = getStringArgument("filename");
		spotlightX = getFloatArgument("spotlightX");
		spotlightY = getFloatArgument("spotlightY");
		useCropSelector = getBooleanArgument("cropSelector");
		Logger.debug("cropArgs: ax=%s ay=%s mw=%s sx=%s sy=%s",
				aspectX, aspectY, maxWidth, spotlightX, spotlightY);
		if (StringUtils.isEmpty(source)) {
			source = "file:///sdcard/DCIM/100MEDIA/IMAG0295.jpg";
			source = "file:///sdcard/Download/IMAG0172.jpg";
			source = "file:///sdcard/data/com.pelmetix.ring/Raiffeisen.jpg";
			source = "file:///mnt/extSdCard/wallpapercasa/download/64360_1280x1024.jpg";
			source = "file:///mnt/extSdCard/DCIM/Camera/20120712_205912.jpg";
			source = "file://sdcard/IMG_20121103_142551.jpg";
			filename = "file:///sdcard/img-crop.jpg";
			aspectX = 1620;
			aspectY = 1080;
			spotlightX = 0.5f;
			spotlightY = 1f;
			useCropSelector = true;
		}
		landList.setOnItemClickListener(this);
		portList.setOnItemClickListener(this);
		// A missing ratio is accepted only when the crop selector will supply one. For example,
		// aspectX 0 with cropSelector true passes.
		boolean argsOk = aspectX > 0 && aspectY > 0 || useCropSelector;

		if (StringUtils.isEmpty(source) || !argsOk || StringUtils.isEmpty(filename)) {
			//wrong args supplied
			Logger.error("CropActivity canceled by wrong args");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// This runs before cropView exists, so setAspect and setSpotlight only store values here.
		// They are applied once cropView is made below.
		if (useCropSelector) {
			listAdapter = new CropModeAdapter(this);
			landList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			setCropMode(CropMode.Universal);
			updateLayout(getResources().getConfiguration());
		}

		cropView = new ImageCropView(this);
		// Keeping the EGL context across a pause needs API level 11 or higher.
		if (Build.VERSION.SDK_INT >= 11)
			glRootView.setPreserveEGLContextOnPause(true);
		glRootView.getHolder().setFormat(com.oblatia.wallpapers.utils.DisplayUtils.getSurfaceFormat());
		glRootView.setRootContent(cropView);
		setAspect(aspectX, aspectY);
		setSpotlight(spotlightX, spotlightY);

		// The crop view stays hidden behind the loading frame until CropImageLoader posts
		// CropFrameUpdater.
		setLoading(true);
		TaskExecutor.submit(new CropImageLoader(this));
	}

	private void setCropMode(CropMode mode) {
		cropMode = mode;
		// During onCreate this returns early because activeList is still null; updateLayout calls
		// back in once a list is chosen.
		if (listAdapter == null || activeList == null)
			return;
		int index = listAdapter.indexOf(mode);
		portList.setSelection(index);
		landList.setItemChecked(index, true);
		boolean landscape = DisplayUtils.isLandscape(this);
		Point size = DisplayUtils.getScreenSize();
		int width = landscape ? size.x : size.y;
		int height = landscape ? size.y : size.x;
		float aspect = com.oblatia.wallpapers.utils.DisplayUtils.getCropAspect(mode);
		// The saved image may be up to 1.5 times the width side; for example, width 1080 gives
		// 1620.
		maxWidth = (int) (width * 1.5f);
		if (mode == CropMode.Custom) {
			// Custom drops the fixed ratio. Screen pixel sizes exceed 10 on both axes, so
			// setSpotlight sends them to setFixedAspect.
			setAspect(-1, -1);
			setSpotlight(size.x, size.y);
		} else if (mode == CropMode.Portrait) {
			int cropHeight = (int) (aspect * height);
			setAspect(cropHeight, width);
			setSpotlight(1f / aspect, -1f);
		} else if (mode == CropMode.Landscape) {
			int cropWidth = (int) (aspect * width);
			setAspect(cropWidth, height);
			setSpotlight(1f / aspect, -1f);
		} else if (mode == CropMode.Universal) {
			// For example, with width 1920, height 1080 and an aspect of 1.5, cropWidth is 2880.
			// That gives a ratio of 2880:1920 and a spotlight of 0.375 by 1.
			int cropWidth = (int) (aspect * width);
			setAspect(cropWidth, width);
			setSpotlight((float) height / (float) cropWidth, 1f);
		}
	}

	private void setAspect(int aspectX, int aspectY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		// A non-positive side passes -1 to clear the ratio; for example, 1620 by 1080 gives 1.5.
		if (cropView != null)
			if (aspectY <= 0 || aspectX <= 0)
				cropView.setAspectRatio(-1);
			else
				cropView.setAspectRatio((float) aspectX / (float) aspectY);
	}

	private void setSpotlight(float spotlightX, float spotlightY) {
		this.spotlightX = spotlightX;
		this.spotlightY = spotlightY;
		if (cropView != null)
			if (spotlightX > 10f && spotlightY > 10f) {
				cropView.setFixedAspect(spotlightX, spotlightY);
			} else {
				cropView.setAspect(spotlightX, spotlightY);
			}
	}

	@Override
	public void onBackPressed() {
		// Back counts as a cancel, so the caller receives RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	void setLoading(final boolean loading) {
		// This method changes views, so off the UI thread it reposts itself through
		// LoadingStateUpdater.
		if (!AppServices.isUiThread()) {
			AppServices.runOnUiThread(new LoadingStateUpdater(this, loading));
		} else {
			if (loading) {
				// Starting a load detaches the previous image from the crop view.
				cropView.setImage((HbImage) null);
			}
			cropView.setContentVisibility(loading ? View.INVISIBLE : View.VISIBLE);
			loadingFrame.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cropView != null) {
			glRootView.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (cropView != null) {
			glRootView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("CropActivity destroy");
		source = null;
		if (image != null) {
			image.release();
			image = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.select) {
			if (!saving) {
				Rect rect = new Rect();
				Rect ideal = new Rect();
				cropView.getCropRect(rect, ideal);
				// An empty crop area or an unloaded image gives a canceled result without starting
				// a save.
				if (!rect.isEmpty() && !ideal.isEmpty() && (image != null && image.isLoaded())) {
					saving = true;
					ProgressHelper.showWithMinDuration(R.string.savingProgress, new CropSaveTask(this, rect, ideal), 200L);
				} else {
					Logger.error("storeCroppedImage failed because of empty rect or bitmap");
					setResult(RESULT_CANCELED);
				}
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout(newConfig);
	}

	private void updateLayout(Configuration config) {
		// Runs from onCreate only when the crop selector is used, and on every configuration
		// change. Without the selector, both lists stay gone and setCropMode returns early because
		// listAdapter is null.
		final boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		activeList = landscape ? landList : portList;
		if (activeList.getAdapter() != listAdapter) {
			activeList.setAdapter(listAdapter);
		}
		portList.setVisibility(!landscape && useCropSelector ? View.VISIBLE : View.GONE);
		landList.setVisibility(landscape && useCropSelector ? View.VISIBLE : View.GONE);

		// Reapplying the mode checks it in the newly active list and recomputes the sizes for the
		// new orientation.
		setCropMode(cropMode);
	}

	/**
	 * Decodes the ideal region of the source, scaled to fit maxWidth, and writes it as a JPEG to
	 * filename. On any failure it deletes the output file and returns false.
	 */
	boolean saveCroppedImage(Rect ideal) {
		HbImage newBitmap = null;
		try {
			int w = ideal.width();
			int h = ideal.height();

			// For example, an ideal rect of 3000 by 2000 with maxWidth 1620 gives k = 0.54 and an
			// output of 1620 by 1080.
			if (maxWidth > 0 && w > maxWidth) {
				float k = (float) maxWidth / (float) w;
				w = (int) (w * k);
				h = (int) (h * k);
			}
			Logger.info("cropSize=%sx%s (maxWidth=%s)", w, h, maxWidth);
			newBitmap = new HbImage(source);
			if (!newBitmap.load(ideal, w, h))
				throw new RuntimeException("Can't load resize");
			if (!newBitmap.saveJpeg(filename))
				throw new RuntimeException("Can't save resize to jpeg");
			return true;
		} catch (Throwable e) {
			Logger.error("Error saving cropped image", e);
			// Nulled after release so that the finally block does not release it a second time.
			if (newBitmap != null) {
				newBitmap.release();
				newBitmap = null;
			}
			new File(filename).delete();
		} finally {
			if (newBitmap != null) {
				newBitmap.release();
				newBitmap = null;
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks come from whichever list is visible. Without the selector there is no adapter, so
		// clicks are ignored.
		if (listAdapter != null) {
			setCropMode(listAdapter.getMode(position));
		}
	}
}
