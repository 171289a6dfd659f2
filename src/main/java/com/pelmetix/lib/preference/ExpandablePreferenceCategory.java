package com.pelmetix.lib.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetix.lib.utils.AttributeReader;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A preference category whose children can be hidden one by one (each keeps its place and comes
 * back there) and which folds all of them away when its header is tapped. Hidden children stay
 * reachable through findPreference, and read their stored value again when shown.
 */
public class ExpandablePreferenceCategory extends PreferenceCategory implements View.OnClickListener {

	/**
	 * Every direct child, hidden or not, in the order it was added.
	 */
	private final ArrayList<Preference> children = new ArrayList<Preference>();
	/**
	 * A child is shown only when it is not in this set and the category is expanded.
	 */
	private final HashSet<Preference> hidden = new HashSet<Preference>();
	private boolean expanded = true;
	/**
	 * Set while this class moves children in and out of the group itself.
	 */
	private boolean updating;

	/**
	 * The list showing this category; used to scroll the first child into view after expanding.
	 */
	ListView listView;

	public ExpandablePreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			// The expanded attribute sets the starting state, and the category starts open without
			// it.
			expanded = AttributeReader.from(context, attrs).getBoolean("expanded", true);
		}
	}

	@Override
	public boolean addPreference(Preference preference) {
		// Calls made by applyVisibility itself must not change children or the hidden set.
		if (!updating && !children.contains(preference)) {
			children.add(preference);
			if (!expanded) {
				// Added while folded: it is shown when the category opens.
				return true;
			}
		}
		return super.addPreference(preference);
	}

	@Override
	public boolean removePreference(Preference preference) {
		if (!updating) {
			// A removal from outside forgets the child entirely, including its hidden mark.
			children.remove(preference);
			hidden.remove(preference);
		}
		return super.removePreference(preference);
	}

	@Override
	public void removeAll() {
		if (!updating) {
			children.clear();
			hidden.clear();
		}
		super.removeAll();
	}

	/**
	 * Hides or shows one direct child; a shown child returns to its original position.
	 */
	public final void setPreferenceVisible(Preference preference, boolean visible) {
		// Only direct children added through addPreference can be hidden, and anything else is
		// ignored.
		if (preference == null || !children.contains(preference)) {
			return;
		}
		if (visible) {
			hidden.remove(preference);
		} else {
			hidden.add(preference);
		}
		applyVisibility();
	}

	public final Updater beginUpdate() {
		return new Updater(this);
	}

	public final void setExpanded(boolean expanded) {
		if (this.expanded != expanded) {
			this.expanded = expanded;
			applyVisibility();
			notifyChanged();
			if (expanded && listView != null) {
				// Posted, so the scroll runs after this change has returned.
				listView.post(new ScrollNextRunnable(this));
			}
		}
	}

	/**
	 * Puts into the group exactly the children that should be shown now.
	 */
	final void applyVisibility() {
		// Set around the super calls so the overrides above leave children and hidden alone. The
		// finally block clears it even if a call throws.
		updating = true;
		try {
			for (Preference p : children) {
				boolean show = expanded && !hidden.contains(p);
				boolean present = isInGroup(p);
				if (show && !present) {
					// The order given when first added is kept, so the child returns to its place.
					super.addPreference(p);
				} else if (!show && present) {
					super.removePreference(p);
				}
			}
		} finally {
			updating = false;
		}
	}

	private boolean isInGroup(Preference p) {
		// Compares identity against what the group holds now, which differs from children while
		// some are hidden or folded away.
		for (int i = 0, count = super.getPreferenceCount(); i < count; i++) {
			if (super.getPreference(i) == p) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Preference findPreference(CharSequence key) {
		if (key == null) {
			return null;
		}
		if (key.equals(getKey())) {
			return this;
		}
		// Searches children rather than the group, so hidden and folded-away children are found
		// too. Nested groups are searched in turn.
		for (Preference p : children) {
			if (key.equals(p.getKey())) {
				return p;
			}
			if (p instanceof android.preference.PreferenceGroup) {
				Preference found = ((android.preference.PreferenceGroup) p).findPreference(key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		if (parent instanceof ListView) {
			listView = (ListView) parent;
		}
		return super.onCreateView(parent);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent instanceof ListView) {
			// Taken again at bind time, since a recycled row can be bound without onCreateView.
			listView = (ListView) parent;
		}
		// The header toggles the category; the arrow shows which way it goes.
		view.setOnClickListener(this);
		// Categories are not enabled, so the header row is made clickable here to take the tap.
		view.setClickable(true);
		// The title may be the row itself or a TextView inside it.
		View title = view instanceof TextView ? view : view.findViewById(android.R.id.title);
		if (title instanceof TextView) {
			((TextView) title).setCompoundDrawablesWithIntrinsicBounds(0, 0,
					expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
		}
	}

	@Override
	public void onClick(View v) {
		setExpanded(!expanded);
	}

	/**
	 * Collects visibility changes of several children and applies them at once.
	 */
	public static final class Updater {
		private final ExpandablePreferenceCategory category;

		Updater(ExpandablePreferenceCategory category) {
			this.category = category;
		}

		public final Updater showIf(Preference preference, boolean visible) {
			// Same rule as setPreferenceVisible, but nothing is shown or hidden until apply().
			if (preference != null && category.children.contains(preference)) {
				if (visible) {
					category.hidden.remove(preference);
				} else {
					category.hidden.add(preference);
				}
			}
			return this;
		}

		public final void apply() {
			category.applyVisibility();
		}
	}
}
