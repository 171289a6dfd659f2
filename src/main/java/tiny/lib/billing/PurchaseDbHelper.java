package tiny.lib.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates the purchase.db schema at version 1: a history table keyed by order id plus an index on
 * purchaseTime, which PurchaseHistoryTable relies on.
 */
final class PurchaseDbHelper extends SQLiteOpenHelper {

	public PurchaseDbHelper(PurchaseHistoryTable owner, Context context) {
		super(context, "purchase.db", null, 1);
		this.owner = owner;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades to any version other than 1 drop the table and index and rebuild them empty,
		// losing stored purchases.
		if (newVersion != 1) {
			Log.w("BillingDb", "Database upgrade from old: " + oldVersion + " to: " + newVersion);
			db.execSQL("DROP TABLE IF EXISTS history");
			db.execSQL("DROP INDEX IF EXISTS history_ind1");
			createTables(db);
		}
	}

	private static void createTables(SQLiteDatabase db) {
		// _id holds the order id, so a purchase with the same order id replaces the earlier row.
		db.execSQL("CREATE TABLE history(_id TEXT PRIMARY KEY, state TEXT, productId TEXT, "
				+ "developerPayload TEXT, purchaseTime INTEGER)");
		// The index backs queryPurchases, which sorts by purchaseTime.
		db.execSQL("CREATE INDEX history_ind1 ON history (purchaseTime)");
	}

	final PurchaseHistoryTable owner;

}
