package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tiny.lib.misc.utils.Base64;

/**
 * Reversible, keyed scrambling of stored purchase fields. The key comes from a salt and a password.
 * The same text always gives the same result under one key (stored order ids stay primary keys), and
 * reading back text written under another key, or altered, throws ObfuscatorException.
 */
public class Obfuscator {

	private static final String UTF8 = "UTF-8";
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec cipherKey;
	private final SecretKeySpec macKey;

	public Obfuscator(byte[] salt, String password) {
		try {
			// A null salt or password is treated as empty, so the constructor never fails on null
			// input.
			byte[] seed = deriveSeed(salt == null ? new byte[0] : salt, password == null ? "" : password);
			// subKey returns 32 SHA-256 bytes, and only the first 16 are used, giving an AES-128
			// key. The "cipher" and "mac" labels make the two keys differ although they share the
			// seed.
			cipherKey = new SecretKeySpec(subKey(seed, "cipher"), 0, 16, "AES");
			macKey = new SecretKeySpec(subKey(seed, "mac"), "HmacSHA256");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Obfuscator key setup failed", e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Obfuscator key setup failed", e);
		}
	}

	private static byte[] deriveSeed(byte[] salt, String password) throws GeneralSecurityException,
			UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(salt);
		digest.update((byte) 0);
		byte[] seed = digest.digest(password.getBytes(UTF8));
		// There are 1000 extra rounds, each hashing the previous seed followed by the salt, so
		// deriving keys from a guessed password costs more.
		for (int i = 0; i < 1000; i++) {
			digest.update(seed);
			seed = digest.digest(salt);
		}
		return seed;
	}

	private static byte[] subKey(byte[] seed, String label) throws GeneralSecurityException,
			UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(label.getBytes(UTF8));
		return digest.digest(seed);
	}

	/**
	 * Taking the IV from an HMAC of the plaintext is what makes output deterministic. The same
	 * text and key always produce the same IV and therefore the same ciphertext.
	 */
	private byte[] syntheticIv(byte[] plain) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(macKey);
		byte[] full = mac.doFinal(plain);
		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(full, 0, iv, 0, IV_LENGTH);
		return iv;
	}

	/**
	 * null stays null.
	 */
	public String obfuscate(String original) {
		if (original == null) {
			return null;
		}
		try {
			byte[] plain = original.getBytes(UTF8);
			byte[] iv = syntheticIv(plain);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, cipherKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain);
			// The layout is 16 IV bytes followed by the ciphertext. "abc" pads to one 16-byte
			// block, so it yields 32 bytes before Base64.
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encode(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Obfuscation failed", e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Obfuscation failed", e);
		}
	}

	/**
	 * null stays null; anything not written by obfuscate under this key throws.
	 */
	public String unobfuscate(String obfuscated) throws ObfuscatorException {
		if (obfuscated == null) {
			return null;
		}
		byte[] data;
		try {
			data = Base64.decode(obfuscated);
		} catch (RuntimeException e) {
			throw new ObfuscatorException("Not obfuscated data", e);
		}
		// Valid data is at least the IV plus one block, and the ciphertext is whole 16-byte
		// blocks. A 40-byte decode fails because 24 is not a multiple of 16.
		if (data == null || data.length < IV_LENGTH + 16 || (data.length - IV_LENGTH) % 16 != 0) {
			throw new ObfuscatorException("Not obfuscated data");
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			System.arraycopy(data, 0, iv, 0, IV_LENGTH);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, cipherKey, new IvParameterSpec(iv));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			// Under a wrong key, decryption either fails on padding (caught below) or yields text
			// whose HMAC differs from the stored IV.
			if (!MessageDigest.isEqual(iv, syntheticIv(plain))) {
				throw new ObfuscatorException("Data was written under another key or altered");
			}
			return new String(plain, UTF8);
		} catch (GeneralSecurityException e) {
			throw new ObfuscatorException("Data was written under another key or altered", e);
		} catch (UnsupportedEncodingException e) {
			throw new ObfuscatorException("Unreadable data", e);
		}
	}
}
