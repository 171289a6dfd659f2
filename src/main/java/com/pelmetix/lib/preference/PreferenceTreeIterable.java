/*
 * Wraps a root preference so that each for-each loop gets a fresh PreferenceTreeIterator over its
 * descendants.
 */
package com.pelmetix.lib.preference;

import android.preference.Preference;

import java.util.Iterator;

final class PreferenceTreeIterable implements Iterable
{
	private final Preference preference;

	public PreferenceTreeIterable(final Preference preference)
	{
		this.preference = preference;
	}

	@Override
	public final Iterator iterator()
	{
		return new PreferenceTreeIterator(preference);
	}
}
