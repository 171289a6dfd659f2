package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The catalogue index: {"images":[{"name":..., "path":..., "thumb":..., "thumbHash":...,
 * "new":true|false}, ...]}. The thumbnail is at thumb/name, the full image at path/name.
 */
public final class RemoteIndex {

	public static final class Item {
		/** File name of the image, its thumbnail and the local copy. */
		public String name;
		/** Server folder of the full image. */
		public String path;
		/** Server folder of the thumbnail. */
		public String thumbPath;
		/** MD5 (hex) of the thumbnail file. */
		public String thumbHash;
		public boolean isNew;
		/** Local thumbnail file (set by the list). */
		public java.io.File thumbFile;
		/** The local thumbnail's hash was checked against thumbHash. */
		public boolean hashChecked;
	}

	public boolean valid;
	public Item[] rows;

	public final void parse(String json) {
		// Reset first, so a failed parse leaves valid false and rows null.
		valid = false;
		rows = null;
		if (json == null) {
			return;
		}
		try {
			JSONArray images = new JSONObject(json).getJSONArray("images");
			ArrayList<Item> items = new ArrayList<Item>(images.length());
			for (int i = 0; i < images.length(); i++) {
				JSONObject o = images.getJSONObject(i);
				Item item = new Item();
				// A missing "name" throws here and rejects the whole index, not just this item.
				item.name = o.getString("name");
				// a name is a plain file name
				if (item.name.length() == 0 || item.name.indexOf('/') >= 0 || item.name.indexOf('\\') >= 0
						|| item.name.startsWith(".")) {
					continue;
				}
				item.path = o.optString("path", "");
				item.thumbPath = o.optString("thumb", "");
				// thumbHash is null when absent, so there is nothing to check the thumbnail
				// against.
				item.thumbHash = o.optString("thumbHash", null);
				item.isNew = o.optBoolean("new", false);
				items.add(item);
			}
			// Skipped items leave no gap; an empty "images" array gives valid true with zero rows.
			rows = items.toArray(new Item[items.size()]);
			valid = true;
		} catch (Exception e) {
			Logger.error("Bad catalogue index", e);
		}
	}
}
