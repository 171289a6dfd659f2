package tiny.lib.billing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import tiny.lib.misc.App;

import unnamed.PurchaseInformation;

/**
 * Wraps one open handle to the history table; the constructor opens a writable database, so each
 * instance must be closed. Callers synchronize on this class around create, use and close, so one
 * instance is open at a time.
 */
class PurchaseHistoryTable {
	/**
	 * The order of this array fixes the indexes readPurchase uses: 0 order id, 1 product id, 2
	 * state, 3 time, 4 payload.
	 */
	public static final String[] columns = { "_id", "productId", "state", "purchaseTime", "developerPayload" };

	public static PurchaseInformation readPurchase(Cursor c) {
		PurchaseInformation info = new PurchaseInformation();
		info.orderId = c.getString(0);
		info.productId = c.getString(1);
		info.purchaseState = c.getString(2);
		info.purchaseTime = c.getLong(3);
		info.developerPayload = c.getString(4);
		return info;
	}

	private PurchaseDbHelper dbHelper;
	private SQLiteDatabase db;

	public PurchaseHistoryTable() {
		this.dbHelper = new PurchaseDbHelper(this, App.getContext());
		this.db = this.dbHelper.getWritableDatabase();
	}

	public final void close() {
		this.dbHelper.close();
	}

	public final void insertPurchase(PurchaseInformation info) {
		ContentValues values = new ContentValues();
		values.put("_id", info.orderId);
		values.put("productId", info.productId);
		values.put("state", info.purchaseState);
		values.put("purchaseTime", info.purchaseTime);
		values.put("developerPayload", info.developerPayload);
		// replace swaps out any row with the same order id, so storing a purchase twice keeps one
		// row.
		this.db.replace("history", null, values);
	}

	public final Cursor queryPurchases() {
		return this.db.query("history", columns, null, null, null, null, "purchaseTime");
	}

	/**
	 * Deletes every row but keeps the table and its index.
	 */
	public final void deleteAll() {
		this.db.delete("history", null, null);
	}
}
