package com.oblatia.wallpapers.fx.color.free;

import tiny.lib.billing.KeyProvider;

/**
 * Free flavour's billing keys. The publisher's purchase key is not part of this source, so no
 * key is supplied and no purchase signature can be verified: premium stays locked.
 */
final class FreeKeyProvider implements KeyProvider {

	/**
	 * Salt of the obfuscator that scrambles the stored purchase data.
	 */
	private static final byte[] SALT = {
			-46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89
	};

	@Override
	public String getPublicKey() {
		return null;
	}

	@Override
	public byte[] getSalt() {
		// Returns a copy, so callers cannot change the shared salt.
		return SALT.clone();
	}

}
