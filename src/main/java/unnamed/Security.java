/*
 * Checks before it parses: an RSA public key is built from the Base64 text of the KeyProvider
 * implementation, and the SHA1withRSA signature over the data is verified. Only then is the JSON
 * read. The data's nonce must be one that NonceStore knows, and it is removed there once matched.
 * Each order becomes a PurchaseInformation, and a JSON error in any one order rejects all of them.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tiny.lib.billing.KeyProvider;
import tiny.lib.misc.App;
import tiny.lib.misc.utils.Base64;

/**
 * Checks the market's signed purchase data against the app's public key (KeyProvider) and reads the
 * orders from it. Data without a valid signature, or without a key to check it, gives null.
 */
public final class Security {

	private static final String TAG = "BillingSecurity";
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	private Security() {
	}

	public static ArrayList<PurchaseInformation> verifyPurchase(String signedData, String signature) {
		if (signedData == null) {
			Log.e(TAG, "data is null");
			return null;
		}
		if (TextUtils.isEmpty(signature)) {
			Log.w(TAG, "unsigned data refused");
			return null;
		}
		PublicKey key = getPublicKey();
		if (key == null || !verify(key, signedData, signature)) {
			Log.w(TAG, "signature does not match data");
			return null;
		}

		ArrayList<PurchaseInformation> purchases = new ArrayList<PurchaseInformation>();
		try {
			JSONObject json = new JSONObject(signedData);
			// A missing nonce reads as 0 and is then looked up like any other value.
			long nonce = json.optLong("nonce");
			if (!NonceStore.isNonceKnown(nonce)) {
				Log.w(TAG, "Nonce not found: " + nonce);
				return null;
			}
			NonceStore.removeNonce(nonce);
			JSONArray orders = json.optJSONArray("orders");
			// Data without an orders array gives an empty list, not null.
			int count = orders == null ? 0 : orders.length();
			for (int i = 0; i < count; i++) {
				JSONObject order = orders.getJSONObject(i);
				PurchaseInformation p = new PurchaseInformation();
				// purchaseState, productId and purchaseTime are required, and any of them missing
				// throws and rejects every order. orderId defaults to empty, and notificationId
				// and developerPayload to null.
				p.purchaseState = String.valueOf(order.getInt("purchaseState"));
				p.productId = order.getString("productId");
				p.purchaseTime = order.getLong("purchaseTime");
				p.orderId = order.optString("orderId", "");
				p.notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
				p.developerPayload = order.has("developerPayload") ? order.getString("developerPayload") : null;
				purchases.add(p);
			}
		} catch (JSONException e) {
			Log.e(TAG, "bad purchase data", e);
			return null;
		}
		return purchases;
	}

	private static PublicKey getPublicKey() {
		Object provider = App.getImplementation(KeyProvider.class);
		String encoded = provider instanceof KeyProvider ? ((KeyProvider) provider).getPublicKey() : null;
		if (TextUtils.isEmpty(encoded)) {
			Log.w(TAG, "no public key to check purchases with");
			return null;
		}
		try {
			byte[] bytes = Base64.decode(encoded);
			if (bytes == null || bytes.length == 0) {
				return null;
			}
			// The decoded bytes are read as an X.509 public key encoding; any failure to decode or
			// build the key gives null, and so a refusal.
			return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(bytes));
		} catch (Exception e) {
			Log.e(TAG, "invalid public key", e);
			return null;
		}
	}

	private static boolean verify(PublicKey key, String signedData, String signature) {
		try {
			byte[] sig = Base64.decode(signature);
			if (sig == null || sig.length == 0) {
				return false;
			}
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(key);
			// The signature covers the UTF-8 bytes of the data string, so the text must arrive
			// here unchanged.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(sig);
		} catch (Exception e) {
			Log.e(TAG, "signature check failed", e);
			return false;
		}
	}
}
