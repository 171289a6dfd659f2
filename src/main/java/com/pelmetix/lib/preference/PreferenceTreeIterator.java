/*
 * Keeps two queues: preferences ready to be yielded, and groups whose children have not been read
 * yet. The constructor reads the root's children. hasNext expands queued groups one at a time, in
 * the order they were queued, and only when the ready queue is empty. Children are therefore read
 * lazily, and levels come out breadth-first.
 */
package com.pelmetix.lib.preference;

import android.preference.Preference;
import android.preference.PreferenceGroup;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * {@link Iterator} of {@link Preference} hierarchy pointed by root
 * {@link Preference}. It scans the group hierarchy level by level and yields
 * every descendant of the root, {@link PreferenceGroup}s included. The root
 * itself is not yielded.
 */
final class PreferenceTreeIterator implements Iterator
{
	private final LinkedList pendingGroups;

	private final LinkedList pendingPreferences;


	@Override
	public final Object next()
	{
		// When the ready queue is empty, next runs hasNext first, so a caller that skips hasNext
		// still reaches the next level.
		Preference p = (Preference) pendingPreferences.poll();
		if (p == null)
		{
			hasNext();
			p = (Preference) pendingPreferences.poll();
		}
		return p;
	}


	public PreferenceTreeIterator(final Preference p)
	{
		pendingGroups = new LinkedList();
		pendingPreferences = new LinkedList();

		// A null root or a plain preference leaves both queues empty, so iteration yields nothing.
		if (p != null && p instanceof PreferenceGroup)
			expandGroup((PreferenceGroup) p);
	}

	private void expandGroup(final PreferenceGroup group)
	{
		// A PreferenceProvider group is read through the PreferenceProvider methods instead of the
		// group's own count and getPreference.
		if (group instanceof PreferenceProvider)
		{
			PreferenceProvider provider = (PreferenceProvider) group;
			int count = provider.getPreferenceCount();
			for (int i = 0; i < count; i++)
			{
				Preference p = provider.getPreference(i);
				pendingPreferences.add(p);
				if (p instanceof PreferenceGroup)
				{
					pendingGroups.add((PreferenceGroup) p);
				}
			}
		}
		else
		{
			int count = group.getPreferenceCount();
			for (int i = 0; i < count; i++)
			{
				Preference p = group.getPreference(i);
				pendingPreferences.add(p);
				if (p instanceof PreferenceGroup)
				{
					pendingGroups.add((PreferenceGroup) p);
				}
			}
		}
	}

	@Override
	public final boolean hasNext()
	{
		// This is a loop because an expanded group may have no children; for example, two empty
		// queued groups are both consumed before hasNext returns false.
		while (pendingPreferences.isEmpty() && !pendingGroups.isEmpty())
			expandGroup((PreferenceGroup) pendingGroups.poll());
		return !pendingPreferences.isEmpty();
	}

	@Override
	public final void remove()
	{
		throw new RuntimeException("Not implemented");
	}

}
