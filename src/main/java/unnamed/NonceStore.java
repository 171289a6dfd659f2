/*
 * Keeps, in one shared set, the random nonces generated for requests until removeNonce() drops
 * them, so that isNonceKnown() can check a reply's nonce.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Nonces sent with market requests; signed replies must carry one of them.
 */
public final class NonceStore {

	private static final SecureRandom random = new SecureRandom();
	/**
	 * All three methods lock this set because HashSet is not safe for concurrent use.
	 */
	private static final HashSet<Long> known = new HashSet<Long>();

	private NonceStore() {
	}

	public static long generateNonce() {
		long nonce = random.nextLong();
		synchronized (known) {
			known.add(Long.valueOf(nonce));
		}
		return nonce;
	}

	public static void removeNonce(long nonce) {
		synchronized (known) {
			known.remove(Long.valueOf(nonce));
		}
	}

	public static boolean isNonceKnown(long nonce) {
		synchronized (known) {
			return known.contains(Long.valueOf(nonce));
		}
	}
}
