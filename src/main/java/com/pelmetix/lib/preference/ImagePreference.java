/*
 * Lets the user choose an image and stores the chosen image's path or URI string as a persisted
 * preference, showing it as a thumbnail in the preference row. A click opens either the choices
 * dialog or the gallery picker. The pick result goes to startCrop, which commits the URI directly,
 * launches the registered crop activity, or launches the system crop intent. A crop result is
 * either committed directly or handed to ImageLoadTask. Committing goes through setValue and
 * notifyChanged to refreshView, which loads the bitmap through AsyncImageLoader, and onImageLoaded
 * shows it. Request codes and helper are set in onAttachedToHierarchy, so clicks and results
 * require the preference to be attached first.
 */
package com.pelmetix.lib.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tiny.lib.misc.App;
import tiny.lib.misc.app.ProgressHelper;
import tiny.lib.misc.utils.ResourceUtils;
import tiny.lib.misc.utils.StringUtils;

import unnamed.LayoutParamsBuilder;
import unnamed.LinearLayoutBuilder;
import unnamed.Logger;
import unnamed.RelativeLayoutBuilder;

import com.pelmetix.lib.utils.AsyncImageLoader;
import com.pelmetix.lib.utils.AttributeReader;
import com.pelmetix.lib.utils.ColorMatrixUtils;
import com.pelmetix.lib.utils.ImageLoadListener;
import com.pelmetix.lib.utils.ImageLoader;
import com.pelmetix.lib.utils.ThemeUtils;

/**
 * Preference for storing (and selecting) compressed images. If source image is wider than max width, it is resized automatically.
 */
public class ImagePreference extends Preference implements PreferenceManager.OnActivityDestroyListener,
		PreferenceManager.OnActivityResultListener,
		ValueRestorer, ImageLoadListener {

	static {
		// Registers fallback strings for ResourceUtils lookups; "optimizing_image" is the progress
		// dialog text fetched with getCachedString when a system crop result is processed.
		ResourceUtils.setDefaultString("optimizing_image", "Optimizing image\u2026");
		ResourceUtils.setDefaultString("gallery", "Gallery");
	}

	/**
	 * Prefix stripped from a picked path in transformImage so the source file can be deleted
	 * through java.io.File.
	 */
	private static final String URI_SCHEMA = "file://";
	/**
	 * Namespace under which initAttributes reads the custom XML attributes such as aspectX,
	 * maxWidth and filename.
	 */
	private static final String NAMESPACE = "http://schemas.android.com/apk/lib/com.pelmetix.lib";

	/**
	 * -1 means not yet assigned; onAttachedToHierarchy only assigns when still -1, so reattaching
	 * keeps the codes already handed out.
	 */
	private int pickRequestCode = -1;
	// request code for the crop activity
	private int cropRequestCode = -1;

	/**
	 * Crop activity class from TargetClassProvider; when non-null, startCrop targets it and its
	 * results are committed without going through ImageLoadTask.
	 */
	private Class cropActivity;

	/**
	 * When non-empty, onClick shows GalleryDialog instead of launching the picker directly.
	 */
	String[] choices;

	/**
	 * value is the current path string, while loadedValue is the path whose image is held in
	 * bitmap; refreshView reloads whenever the two differ.
	 */
	private String value;
	private String loadedValue;
	private Bitmap bitmap;
	private boolean cropEnabled = false;
	// target aspects (crop)
	private int aspectX;
	// target aspects (crop)
	private int aspectY;
	// limit target image width
	private int maxWidth;
	// filename to store image internally (in app context dir). if empty - image is not transformed.
	private String filename;
	/**
	 * Forwarded to the custom crop activity only when spotlightX is above 0.00001; spotlightY
	 * travels with it and is never checked on its own.
	 */
	private float spotlightX, spotlightY;
	private boolean cropSelector;
	private ImageView imageView;
	private ProgressBar progressBar;
	/**
	 * Desaturating filter built in initAttributes and applied to the thumbnail while the
	 * preference is disabled.
	 */
	private ColorFilter colorFilter;

	/**
	 * Created lazily on the first click with choices and reused afterwards.
	 */
	private GalleryDialog dialog;

	/**
	 * Assigned on attachment; onClick, launchPicker and startCrop dereference it and get the host
	 * activity from it.
	 */
	PreferenceManagerHelper helper;

	/**
	 * Construct new image preference.
	 *
	 * @param context context
	 */
	public ImagePreference(Context context) {
		super(context);
		initAttributes(context, null);
	}

	/**
	 * Construct new image preference using value from xml.
	 *
	 * @param context context
	 * @param attrs   attribute set
	 */
	public ImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * Construct new image preference using value from xml and definitions from style def.
	 *
	 * @param context  context
	 * @param attrs    attribute set
	 * @param defStyle style
	 */
	public ImagePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// Crop activity is taken from the provider only if an instance or factory is registered;
		// otherwise cropActivity stays null and the system crop intent is used.
		if (App.hasInstance(TargetClassProvider.class) || App.hasFactory(TargetClassProvider.class)) {
			cropActivity = ((TargetClassProvider) App.getInstance(TargetClassProvider.class)).getTargetClass();
		}
		if (attrs != null) {
			aspectX = AttributeReader.getInt(context, attrs, NAMESPACE, "aspectX", 0);
			aspectY = AttributeReader.getInt(context, attrs, NAMESPACE, "aspectY", 0);
			maxWidth = AttributeReader.getInt(context, attrs, NAMESPACE, "maxWidth", 0);
			filename = AttributeReader.getString(context, attrs, NAMESPACE, "filename");
			spotlightX = AttributeReader.getFloat(attrs, NAMESPACE, "spotlightX", 0f);
			spotlightY = AttributeReader.getFloat(attrs, NAMESPACE, "spotlightY", 0f);
			cropSelector = AttributeReader.getBoolean(context, attrs, NAMESPACE, "cropSelector", false);

			// && binds tighter than ||, so crop is on when both aspects are positive or
			// cropSelector is set; aspectX=4 with aspectY=0 and no selector leaves it off, and the
			// picked URI is committed directly. Without attrs, crop always stays off.
			cropEnabled = aspectX > 0 && aspectY > 0 || cropSelector;
		}
		ColorMatrix saturationMatrix = new ColorMatrix();
		ColorMatrix greyScaleMatrix = new ColorMatrix();
		ColorMatrixUtils.desaturate(greyScaleMatrix);
		// Saturation is cut to 0.2 and the desaturate matrix is post-concatenated, so it is
		// applied after the saturation step.
		saturationMatrix.setSaturation(0.2f);
		saturationMatrix.postConcat(greyScaleMatrix);
		colorFilter = new ColorMatrixColorFilter(saturationMatrix);
	}

	/**
	 * Set list of alternative default choices to preference.
	 *
	 * @param choices choices
	 */
	public final void setChoices(String[] choices) {
		this.choices = choices;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default value is kept as a string path.
		return a.getString(index);
	}

	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
		helper = new PreferenceManagerHelper(preferenceManager);
		if (pickRequestCode == -1) {
			pickRequestCode = helper.getNextRequestCode();
		}
		if (cropRequestCode == -1) {
			cropRequestCode = helper.getNextRequestCode();
		}
		helper.registerDestroyListener(this);
		helper.registerResultListener(this);
	}

	// frees memory bitmap and resets loaded value
	final void clearBitmap() {
		// Bitmap and loadedValue are reset together under the instance lock, so the pair never
		// shows a cleared bitmap with a stale path.
		synchronized (this) {
			if (bitmap != null) {
				// The bitmap is detached from the ImageView before recycling, because a view must
				// not draw a recycled bitmap.
				showBitmap(null);
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmap = null;
			loadedValue = null;
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			value = getPersistedString((String) defaultValue);
		} else {
			value = (String) defaultValue;
		}
	}

	private void showBitmap(Bitmap bitmap) {
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
			// The color filter is only touched when a bitmap is shown; clearing the image leaves
			// the previous filter in place.
			if (bitmap != null) {
				if (isEnabled()) {
					imageView.clearColorFilter();
				} else {
					imageView.setColorFilter(colorFilter);
				}
			}
		}
	}

	private void setLoading(boolean pendingLoading) {
		if (progressBar != null) {
			progressBar.setVisibility(pendingLoading ? View.VISIBLE : View.GONE);
		}
	}

	public final void restoreValue() {
		String persisted = getPersistedString(null);
		// An empty or missing persisted value leaves the current value untouched.
		if (!StringUtils.isEmpty(persisted)) {
			// Clearing loadedValue makes the refreshView triggered by notifyChanged reload the
			// image even when the persisted path equals the current one.
			loadedValue = null;
			showBitmap(null);
			value = persisted;
			notifyChanged();
		}
	}

	private void refreshView() {
		// On a mismatch the old bitmap is dropped and an async load starts with this as listener;
		// the result comes back in onImageLoaded.
		if (!StringUtils.equalsNullSafe(value, loadedValue)) {
			showBitmap(null);
			setLoading(true);
			clearBitmap();
			AsyncImageLoader.getInstance().load(value, this, null);
		} else {
			showBitmap(bitmap);
			setLoading(false);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// These ids were assigned to the child views in onCreateView.
		imageView = (ImageView) view.findViewById(android.R.id.icon1);
		progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
		refreshView();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View superView = super.onCreateView(parent);
		ViewGroup widgetFrame = (ViewGroup) superView.findViewById(android.R.id.widget_frame);

		Context context = getContext();

		// The thumbnail frame takes its size from the theme list item height, and falls back to
		// MATCH_PARENT when the theme reports 0.
		int height = (int) ThemeUtils.getListItemHeight(context, 0f);
		if (height == 0) {
			height = LayoutParamsBuilder.MATCH_PARENT;
		}

		LinearLayoutBuilder builder = LayoutParamsBuilder.linearOf(height, LayoutParamsBuilder.MATCH_PARENT).centerVertical();
		builder.setMargins(0, 8, 0, 8);

		RelativeLayout innerList = new RelativeLayout(context);
		widgetFrame.addView(innerList, builder.getLayoutParams());

		ImageView iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The framework ids icon1 and progress let onBindView find these views again in recycled
		// rows.
		iconView.setId(android.R.id.icon1);
		innerList.addView(iconView, LayoutParamsBuilder.matchFrame().getLayoutParams());
		RelativeLayoutBuilder relativeBuilder =
				LayoutParamsBuilder.relativeOf(LayoutParamsBuilder.WRAP_CONTENT, LayoutParamsBuilder.WRAP_CONTENT);
		relativeBuilder.withRule(RelativeLayout.CENTER_IN_PARENT);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setId(android.R.id.progress);

		innerList.addView(progressBar, relativeBuilder.getLayoutParams());

		// Preference hides the widget frame when no widget layout is set, so it is made visible
		// here.
		widgetFrame.setVisibility(View.VISIBLE);

		return superView;
	}

	/**
	 * Set new image value as string.
	 *
	 * @param value new value
	 */
	public final void setValue(String value) {
		// Null is stored as "", so setValue(null) persists an empty string.
		if (value == null) {
			value = "";
		}
		// An unchanged value only refreshes the thumbnail; nothing is persisted and no change is
		// notified.
		if (StringUtils.equalsNullSafe(value, this.value)) {
			refreshView();
		} else {
			this.value = value;
			if (shouldPersist()) {
				persistString(this.value);
			}
			notifyChanged();
		}
	}

	@Override
	protected void notifyChanged() {
		super.notifyChanged();
		// Every change notification also runs refreshView, so the thumbnail is rechecked against
		// value.
		refreshView();
	}

	@Override
	public final void onImageLoaded(String path, Bitmap bitmap, Object parameter) {
		// Late results are dropped: if value moved from A to B while A was loading, A's callback
		// no longer matches value and is ignored. Results are also ignored while no view is bound.
		if (imageView != null && StringUtils.equalsNullSafe(path, value)) {
			// clearBitmap resets loadedValue, so the new path and bitmap must be assigned after
			// it.
			clearBitmap();

			loadedValue = path;
			this.bitmap = bitmap;
			showBitmap(this.bitmap);
			setLoading(false);
		}
	}

	// clear bitmap if any
	@Override
	public void onActivityDestroy() {
		clearBitmap();
	}

	/**
	 * Activity result receiver, called by our pref helper.
	 *
	 * @param requestCode request code
	 * @param resultCode  result code (ok or fail)
	 * @param data        result data
	 * @return true if result was processed
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for request codes this preference did not issue, so other result listeners
		// can take them.
		boolean result = true;
		if (requestCode == pickRequestCode) {
			// process image pick
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				startCrop(data);
			}
		} else if (requestCode == cropRequestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// A non-empty action string takes priority over the data URI as the cropped image
				// path.
				String file = data.getAction();
				String dataString = data.getDataString();
				if (!StringUtils.isEmpty(file)) {
					dataString = file;
				}
				if (cropActivity != null) {
					// if our crop is used - we don't need to transform image manually
					commitValue(dataString);
				} else {
					// A system crop result is processed by ImageLoadTask behind a progress dialog
					// instead of being committed here.
					ImageLoadTask task = new ImageLoadTask(this, dataString);
					ProgressHelper.showDialog(null, ResourceUtils.getCachedString("optimizing_image"), true, task, 200L);
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected void onClick() {
		if (choices != null && choices.length > 0) {
			if (dialog == null) {
				dialog = new GalleryDialog(this, helper.getActivity());
			}
			dialog.show();
		} else {
			launchPicker();
		}
	}

	final void launchPicker() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		// The picker is limited to images in the external media store.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		helper.getActivity().startActivityForResult(intent, pickRequestCode);
	}

	// transform and store image in internal app storage
	final String transformImage(String path) {
		// do transform if target filename specified
		if (!StringUtils.isEmpty(filename)) {
			Bitmap fullBitmap = null;
			Bitmap destBitmap = null;
			FileOutputStream stream = null;
			try {
				fullBitmap = ImageLoader.loadFull(path);
				int width = fullBitmap.getWidth(), height = fullBitmap.getHeight();
				// Only wider images are scaled, with aspect ratio kept: 2000x1500 with maxWidth
				// 800 gives ratio 0.4 and 800x600. Smaller images keep their size but are still
				// re-encoded.
				if (maxWidth > 0 && width > maxWidth) {
					float ratio = (float) maxWidth / width;
					height = (int) (height * ratio);
					width = (int) (width * ratio);
				}
				destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(destBitmap);
				Paint paint = new Paint();
				paint.setFilterBitmap(true);
				paint.setAntiAlias(false);
				canvas.drawBitmap(fullBitmap, null, new Rect(0, 0, width, height), paint);
				// The source bitmap is recycled before compressing, so both full-size bitmaps are
				// not held during the write.
				fullBitmap.recycle();
				fullBitmap = null;
				stream = App.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
				// A filename ending in "png" selects PNG, and anything else selects JPEG at
				// quality 90.
				if (destBitmap.compress(filename.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream)) {
					stream.close();
					stream = null;
					destBitmap.recycle();
					destBitmap = null;
					// delete file (if our data is file)
					if (path.startsWith(URI_SCHEMA)) {
						path = path.substring(URI_SCHEMA.length());
					}
					new File(path).delete();
					path = App.getContext().getFileStreamPath(filename).getAbsolutePath();
				} else {
					// On compress failure the stream is still open, so the finally block closes it
					// and deletes the partial output, and the original path is returned.
					Logger.error("Error saving texture %s", new Object[]{filename});
				}
			} catch (Throwable th) {
				Logger.error("Error transforming image", th);
			} finally {
				if (fullBitmap != null && !fullBitmap.isRecycled()) {
					fullBitmap.recycle();
				}
				if (destBitmap != null && !destBitmap.isRecycled()) {
					destBitmap.recycle();
				}
				// The stream is non-null here only if writing did not complete, so the internal
				// file is removed.
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception ignored) {
					}
					App.getContext().getFileStreamPath(filename).delete();
				}
			}
		}
		// Returns the input path unchanged when filename is empty or the transform failed.
		return path;
	}

	// Opens the change listener to ImageLoadTask, which commits transformed images.
	@Override
	protected boolean callChangeListener(Object newValue) {
		return super.callChangeListener(newValue);
	}

	private void commitValue(String value) {

		// The change listener may veto the new path. Clearing first empties loadedValue, so
		// setValue reloads the image even when the path is the same, such as an overwritten
		// internal file.
		if (callChangeListener(value)) {
			clearBitmap();
			setValue(value);
		}
	}

	// start cropper, or commit picked image directly if crop is not enabled
	final void startCrop(Intent data) {
		if (cropEnabled) {
			Intent intent = new Intent();

			boolean ok = true;
			File file = null;
			Uri selectedImage = data.getData();
			if (cropActivity != null) {
				intent.setClass(getContext(), App.resolveClass(cropActivity));
				intent.setData(selectedImage);
				if (aspectX > 0 && aspectY > 0) {
					intent.putExtra("aspectX", aspectX);
					intent.putExtra("aspectY", aspectY);
				}
				// spotlightY is only sent together with spotlightX.
				if (spotlightX > 0.00001) {
					intent.putExtra("spotlightX", spotlightX);
					intent.putExtra("spotlightY", spotlightY);
				}
				if (maxWidth > 0) {
					intent.putExtra("maxWidth", maxWidth);
				}
				intent.putExtra("cropSelector", cropSelector);
				if (!StringUtils.isEmpty(filename)) {
					// The target is passed as an absolute path in the app's files directory.
					intent.putExtra("filename", getContext().getFileStreamPath(filename).getAbsolutePath());
				}
			} else {
				// The system crop writes to a temp file given as "output"; return-data false keeps
				// the image out of the result intent.
				file = createTempImageFile();
				if (file == null) {
					Logger.error("Can't create temp file for image crop");
					ok = false;
				} else {
					intent.setAction("com.android.camera.action.CROP");
					intent.setData(selectedImage);
					intent.putExtra("crop", true);
					intent.putExtra("aspectX", aspectX);
					intent.putExtra("aspectY", aspectY);
					intent.putExtra("scale", false);
					intent.putExtra("noFaceDetection", true);
					intent.putExtra("return-data", false);
					intent.putExtra("output", Uri.fromFile(file));
				}
			}
			if (ok) {
				helper.getActivity().startActivityForResult(intent, cropRequestCode);
			}
		} else {
			// Without crop, the picked URI string is committed as-is, with no transform.
			commitValue(data.getDataString());
		}
	}

	private static File createTempImageFile() {
		File result = null;
		String packageName = App.getContext().getPackageName();
		File publicDirectory = Environment.getExternalStorageDirectory();
		File directory = new File(publicDirectory, "Android/data/" + packageName + "/files");
		if (directory.exists() || directory.mkdirs()) {
			try {
				result = File.createTempFile("imgcrop", ".png", directory);
				// createTempFile reserves a unique name by creating the file, which is then
				// deleted so only the name is used as crop output.
				result.delete();
			} catch (IOException ignored) {
			}
		}
		return result;
	}

	// Preference pane support
	@Override
	public final void restoreValue(SharedPreferences pane) {
		// A missing key yields null, which setValue stores as "".
		setValue(pane.getString(getKey(), null));
	}
}
