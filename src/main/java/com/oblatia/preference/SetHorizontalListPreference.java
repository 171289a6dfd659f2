/*
 * Multi-selection variant of HorizontalListPreference: the value is a set of item names, persisted
 * as one string joined with ";". Each tap adds or removes the tapped name according to the list's
 * checked state, and selectCurrentItem maps the set back to checked positions. With
 * invertSelection, a checked position means its name is absent from the set, so the checked
 * positions are the complement of the stored ones.
 */
package com.oblatia.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.pelmetix.lib.utils.AttributeReader;
import com.pelmetix.widgets.HorizontalListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import tiny.lib.misc.utils.StringUtils;

public class SetHorizontalListPreference extends HorizontalListPreference
{
	private static final String[] EMPTY_VALUES = new String[0];
	/**
	 * Selected names. HashSet order decides the order of the persisted string, so {a, b} may be
	 * saved as "a;b" or "b;a".
	 */
	private final HashSet selectedValues = new HashSet();
	
	/**
	 * From the invertSelection attribute; flips the meaning of a checked position.
	 */
	private boolean invertSelection;

	public SetHorizontalListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		
		if (attrs != null)
		{
			invertSelection = AttributeReader.from(context,
					attrs).getBoolean("invertSelection");

		}

	}

	/**
	 * Ignores initValue when restoring and defaults the persisted string to null, which means an
	 * empty set.
	 */
	@Override
	protected void onSetInitialValue(boolean restore, Object initValue) {
		parseValues(restore ? getPersistedString(null) : (String) initValue);
	}

	/**
	 * Null or empty gives an empty set, and "a;b" gives {a, b}. After replacing the set,
	 * notifyChanged makes the next bind recheck the list.
	 */
	private void parseValues(String values)
	{
		String[] array = StringUtils.isEmpty(values) ? null : values
				.split(";");
		String[] arrayOfValues = array == null ? EMPTY_VALUES : array;

		selectedValues.clear();
		Collections.addAll(selectedValues, arrayOfValues);
		notifyChanged();
	}
	
	
	/**
	 * The tapped position's checked state, XORed with invertSelection, tells whether the name is
	 * now selected. If the change listener accepts the name, the set is updated and, when
	 * persisting, rewritten in full. On rejection, !selected ^ invertSelection reduces to the
	 * opposite of the position's current checked state.
	 */
	@Override
	protected final void onItemTapped(HorizontalListView listView, int pos)
	{
		NamedListAdapter adapter = getAdapter();
		if (adapter != null)
		{
			String value = adapter.nameAt(pos);
			boolean selected = listView.isPositionChecked(pos) ^ invertSelection;
			
			if (callChangeListener(value))
			{
				if (selected)
				{
					selectedValues.add(value);
				} else {
					selectedValues.remove(value);
				}
				
				if (shouldPersist())
				{
					StringBuilder sb = new StringBuilder();
					boolean first = true;
					String[] values = (String[]) selectedValues.toArray(new String[0]);
					int count =values.length;
					for (int v=0; v< count; v++)
					{
						if (!first)
						{
							sb.append(";");
						}
						sb.append(values[v]);
						first = false;
					}
					
					persistString(sb.toString());
				}
			} else {
				// откат отметки к прежнему состоянию
				listView.setPositionChecked(pos, !selected ^ invertSelection);
			}
		}
	}

	/**
	 * Converts each selected name to its adapter index; with no adapter, every position is
	 * unchecked. With invertSelection the sorted indexes are complemented over the adapter's
	 * count: count 5 with {3, 1} sorts to {1, 3} and yields {0, 2, 4}.
	 */
	@Override
	protected final void selectCurrentItem(HorizontalListView listView)
	{
		NamedListAdapter adapter = getAdapter();
		int[] positions = null;
		if (adapter != null)
		{
			positions = new int[selectedValues.size()];
			Iterator iter = selectedValues.iterator();
			for (int i=0; i< positions.length; i++)
			{
				String v = (String) iter.next();
				positions[i] = adapter.indexOfName(v);
			}
		}
			
		if (positions == null)
		{
			listView.setCheckedPositions(new int[0]);
		} else {
			if (invertSelection)
			{
				// все позиции, кроме выбранных
				int[] inverted = new int[adapter.getCount() - positions.length];
				Arrays.sort(positions);
				
				int outIndex = 0;
				int invIter = 0;
				int nextExcluded = 0;
				for (int i = 0, count = positions.length; i < count; i++)
				{
					nextExcluded = positions[i];
					for (int j=invIter; j < nextExcluded; j++)
					{
						inverted[outIndex++] = j;
					}
					// Skips the excluded index itself; the tail loop then fills in the positions
					// after the last excluded one.
					invIter = nextExcluded +1;
				}
				
				for (int j=invIter;j<adapter.getCount(); j++)
				{
					inverted[outIndex++] = j;
				}
				
				positions = inverted;
			}
			
			listView.setCheckedPositions(positions);
		}
	}
	
	/**
	 * Runs for each newly built list, so every row allows several checked positions.
	 */
	@Override
	protected final void applyScrollListener(HorizontalListView view) {
		super.applyScrollListener(view);
		view.enableMultiSelection();
	}

	/**
	 * Reads the stored string under the key; null means an empty set.
	 */
	@Override
	public final void restoreValue(SharedPreferences p) {
		parseValues(p.getString(getKey(), null));
	}

}
