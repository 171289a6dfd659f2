/*
 * A preference whose row is a horizontally scrolling list of named items; tapping an item makes
 * its name the stored string value. onCreateView builds and caches the row. onBindView attaches
 * the NamedListAdapter and, when selectionPending is set, scrolls the list to the current value.
 * setAdapter and setValue both go through notifyChanged, which raises selectionPending so the next
 * bind reselects. Taps reach onItemTapped through HorizontalItemClickListener; it asks the change
 * listener and then persists. The row consumes touches, so scrolling containers do not take over
 * its drags.
 */
package com.oblatia.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmetix.lib.preference.ValueRestorer;
import com.pelmetix.lib.utils.ThemeUtils;
import com.pelmetix.widgets.HorizontalListView;

import unnamed.LayoutParamsBuilder;
import unnamed.LinearLayoutBuilder;

public class HorizontalListPreference extends Preference
		implements View.OnTouchListener, ValueRestorer {
	/**
	 * Maps positions to names and back; while it is null, taps and selection are ignored.
	 */
	private NamedListAdapter adapter;

	/**
	 * Currently chosen item name, matched against adapter names by selectCurrentItem.
	 */
	private String value;

	/**
	 * Set whenever the shown selection may be stale; onBindView clears it after applying the
	 * selection, so the selection is reapplied only after a change and not on every bind.
	 */
	private boolean selectionPending = false;

	private final AdapterView.OnItemClickListener itemClickListener = new HorizontalItemClickListener(this);

	private AbsListView.OnScrollListener scrollListener;

	/**
	 * Row built by the last onCreateView, tagged with the hash code of the parent it was built
	 * for; cleared on removal.
	 */
	private View cachedView;

	public HorizontalListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalListPreference(Context context) {
		super(context);
	}

	/**
	 * Called for each newly built list view; subclasses extend it to configure the view further.
	 */
	protected void applyScrollListener(HorizontalListView view)
	{
		view.setListScrollListener(scrollListener);
	}
	
	/**
	 * Reuses the cached row only when it was built for a parent with the same hash code and is
	 * currently detached; otherwise a fresh row is built. With a title, the standard preference
	 * view is stacked above the list in a vertical LinearLayout. Without one, the list sits alone,
	 * vertically centred in a FrameLayout.
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
		if (cachedView != null) {
			// повторно используем вью, созданную для того же родителя
			if (cachedView.getTag() instanceof Integer
					&& ((Integer) cachedView.getTag()).intValue() == parent
							.hashCode() && cachedView.getParent() == null) {
				return cachedView;
			} else {
				// исправляем неконсистентность
				cachedView = null;
			}
		}
		Context context = parent.getContext();
		int dim = (int) ThemeUtils.getListItemHeight(context, 50);

		ViewGroup rootView = null;
		HorizontalListView listView = new HorizontalListView(context, null);
		// The standard list id lets onBindView find the list again in a reused or rebuilt row.
		listView.setId(android.R.id.list);
		listView.setOnItemClickListener(itemClickListener);
		applyScrollListener(listView);

		// подключение общей вьюхи Preference
		if (getTitle() != null) {
			// Zeroing the title block's minimum height leaves the row's overall minimum to dim,
			// set further down.
			View preferenceView = super.onCreateView(parent);
			preferenceView.setMinimumHeight(0);
			LinearLayout linearRoot = new LinearLayout(context);
			rootView = linearRoot;
			linearRoot.setOrientation(LinearLayout.VERTICAL);
			LinearLayoutBuilder lp = LayoutParamsBuilder.linearOf(
					LayoutParamsBuilder.FILL_PARENT,
					LayoutParamsBuilder.WRAP_CONTENT);
			rootView.addView(preferenceView, lp.build());
			rootView.addView(listView, lp.build());
			
		} else {
			rootView = new FrameLayout(context);

			rootView.addView(listView, LayoutParamsBuilder.frameOf(
					LayoutParamsBuilder.FILL_PARENT,
					LayoutParamsBuilder.WRAP_CONTENT).centerVertical().build());
		}

		// пустой скрытый widget_frame
		View widgetFrame = new View(context);
		widgetFrame.setId(android.R.id.widget_frame);
		widgetFrame.setVisibility(View.GONE);
		rootView.addView(widgetFrame);

		rootView.setMinimumHeight(dim);

		// не даём родителям перехватывать касания
		rootView.setOnTouchListener(this);

		cachedView = rootView;

		// запоминаем кэшированную вьюшку для этого родителя
		cachedView.setTag(Integer.valueOf(parent.hashCode()));
		return rootView;
	}

	/**
	 * Only rows built afterwards get this listener; an existing or reused row keeps the one it was
	 * given in onCreateView.
	 */
	public final void setScrollListener(AbsListView.OnScrollListener scrollListener)
	{
		this.scrollListener = scrollListener;
	}
	
	/**
	 * The adapter is attached only if the list holds a different one, and attaching it forces
	 * reselection. The pending selection is then applied once and cleared.
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		HorizontalListView listView = (HorizontalListView) view
				.findViewById(android.R.id.list);

		if (listView != null) {

			if (listView.getAdapter() != adapter) {
				listView.setAdapter(adapter);
				selectionPending = true;
			}

			if (selectionPending) {
				selectCurrentItem(listView);
				selectionPending = false;
			}
		}
	}

	protected final NamedListAdapter getAdapter()
	{
		return adapter;
	}
	
	/**
	 * When restoring, the persisted string wins and initValue is only its fallback. Otherwise
	 * initValue, read as a string attribute by onGetDefaultValue, becomes the value without being
	 * persisted.
	 */
	@Override
	protected void onSetInitialValue(boolean restore, Object initValue) {
		if (restore) {
			value = getPersistedString((String) initValue);
		} else {
			value = (String) initValue;
		}
	}

	/**
	 * Scrolls the list to the adapter index of the current value; the multi-selection subclass
	 * overrides it.
	 */
	protected void selectCurrentItem(HorizontalListView listView) {
		if (listView != null && adapter != null)
		{
			listView.setSelection(adapter.indexOfName(value));
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray array, int index) {
		return array.getString(index);
	}

	@Override
	protected void onPrepareForRemoval() {
		// Dropping the cached row makes a later onCreateView build a new one.
		cachedView = null;
		super.onPrepareForRemoval();
	}

	/**
	 * Goes through notifyChanged, so the new adapter is attached and the value reselected on the
	 * next bind.
	 */
	public final void setAdapter(NamedListAdapter adapter) {
		this.adapter = adapter;
		notifyChanged();
	}

	/**
	 * Persists when allowed and marks the selection for reapplication; unlike a tap, it does not
	 * consult the change listener.
	 */
	public final void setValue(String value) {
		this.value = value;

		if (shouldPersist()) {
			persistString(this.value);
		}

		notifyChanged();
	}

	/**
	 * Every change notification flags the selection for reapplication before the base class asks
	 * for the row to be rebound.
	 */
	@Override
	protected void notifyChanged() {
		selectionPending = true;
		super.notifyChanged();
	}

	public final String getValue() {
		return value;
	}

	/**
	 * The tapped name is the candidate value. If the change listener rejects it, the list is moved
	 * back to the stored value. An accepted tap updates and persists the value without calling
	 * notifyChanged.
	 */
	protected void onItemTapped(HorizontalListView listView, int pos) {
		if (adapter != null) {
			String newValue = adapter.nameAt(pos);
			if (callChangeListener(newValue)) {
				value = newValue;
				if (shouldPersist()) {
					persistString(value);
				}
			} else {
				selectCurrentItem(listView);
			}
		}
	}

	/**
	 * Returns true, so the row consumes every event; the disallow request goes to the direct
	 * parent on each event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewParent vp = v.getParent();
		if (vp != null) {
			vp.requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	/**
	 * Reads the string under this preference's key, defaulting to null, and applies it through
	 * setValue, so it is persisted and reselected.
	 */
	@Override
	public void restoreValue(SharedPreferences p) {
		setValue(p.getString(getKey(), null));
	}
}
