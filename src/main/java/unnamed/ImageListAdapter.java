/*
 * Backs a grid of image sources with three collections: the paths in display order, a set of
 * selected paths, and a set of paths whose thumbnails are loading. getView shows a thumbnail from
 * the shared cache, or shows a placeholder and asks AsyncImageLoader for the image. onImageLoaded
 * then caches the result and redraws. Selection is kept by path rather than by position, so
 * setItems keeps the marks of paths still in the new list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.lib.utils.AsyncImageLoader;
import com.pelmetix.lib.utils.ImageLoadListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Grid cells of image sources (paths or uris), each showing a thumbnail; the cells of selected
 * sources are marked.
 */
public class ImageListAdapter extends BaseAdapter implements ImageLoadListener {

	/**
	 * Shared by every adapter and sized in bytes through sizeOf, so the 4 MiB limit holds about
	 * four 512×512 ARGB_8888 thumbnails of 1 MiB each.
	 */
	private static final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Context context;
	private final ArrayList<String> items = new ArrayList<String>();
	private final HashSet<String> selected = new HashSet<String>();
	/**
	 * Paths with a load in flight, so repeated getView calls for one cell do not start a second
	 * load.
	 */
	private final HashSet<String> loading = new HashSet<String>();

	public ImageListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<String> paths) {
		items.clear();
		if (paths != null) {
			items.addAll(paths);
		}
		// Drops the selected paths that are not in the new list.
		selected.retainAll(items);
		notifyDataSetChanged();
	}

	public String getPath(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list does.
		return position;
	}

	// ---- selection (SelectionActionMode) ----

	public boolean isSelected(int position) {
		// Positions out of range count as unselected instead of throwing.
		return position >= 0 && position < items.size() && selected.contains(items.get(position));
	}

	public void setSelected(int position, boolean value) {
		if (position < 0 || position >= items.size()) {
			return;
		}
		if (value) {
			selected.add(items.get(position));
		} else {
			selected.remove(items.get(position));
		}
		notifyDataSetChanged();
	}

	/**
	 * The selected sources in list order.
	 */
	public List<String> getSelectedPaths() {
		ArrayList<String> result = new ArrayList<String>();
		for (String s : items) {
			if (selected.contains(s)) {
				result.add(s);
			}
		}
		return result;
	}

	public int getSelectedCount() {
		// Builds the whole selected list on every call just to count it.
		return getSelectedPaths().size();
	}

	public void clearSelection() {
		if (!selected.isEmpty()) {
			selected.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.image_selector_remote_item, parent, false);
		ImageView image = (ImageView) v.findViewById(R.id.image);
		ImageView overlay = (ImageView) v.findViewById(R.id.overlay);
		View selector = v.findViewById(R.id.selector);
		String path = items.get(position);
		// The cell is tagged with the path it now shows, so a recycled view carries its current
		// path.
		v.setTag(R.id.image, path);
		Bitmap bmp = thumbs.get(path);
		// A cached bitmap that has been recycled is treated as missing and is requested again.
		if (bmp != null && !bmp.isRecycled()) {
			image.setImageBitmap(bmp);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			image.setImageResource(R.drawable.ic_sandwatch);
			image.setScaleType(ImageView.ScaleType.CENTER);
			// add returns false while this path is still loading, so only the first request starts
			// a load; this adapter receives the result.
			if (loading.add(path)) {
				AsyncImageLoader.getInstance().load(path, this, null);
			}
		}
		boolean sel = selected.contains(path);
		overlay.setImageResource(sel ? R.drawable.ic_check : 0);
		selector.setVisibility(sel ? View.VISIBLE : View.GONE);
		return v;
	}

	@Override
	public void onImageLoaded(String path, Bitmap bitmap, Object param) {
		// Cleared even when no bitmap arrived, so a later getView asks again.
		loading.remove(path);
		if (bitmap != null) {
			thumbs.put(path, bitmap);
			// Only a real bitmap causes a redraw, and getView then finds it in the cache.
			notifyDataSetChanged();
		}
	}
}
