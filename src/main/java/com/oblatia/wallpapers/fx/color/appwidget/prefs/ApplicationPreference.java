/*
 * Stores a chosen launch target as a string and shows its icon in the preference row. The
 * constructor turns the paired "entries" and "titles" attribute arrays into a list of AppEntry
 * objects, each pairing an Intent from ActivityIntents.parse with its title. The stored string
 * goes through the same parser in onSetInitialValue, and setLaunchIntent writes it back through
 * ActivityIntents.serialize. A click starts a ProgressHelper run with a LoadAppCallback, and
 * binding posts an IconLoadTask; both are given this preference and reach its private state
 * through the static accessors at the end.
 */
package com.oblatia.wallpapers.fx.color.appwidget.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.lib.preference.PreferenceManagerHelper;
import com.pelmetix.lib.utils.AttributeReader;

import java.util.ArrayList;

import tiny.lib.misc.app.ProgressHelper;

import unnamed.ActivityIntents;
import unnamed.AppEntry;
import unnamed.AppListAdapter;
import unnamed.IconLoadTask;
import unnamed.LoadAppCallback;
import unnamed.UiPoster;

public class ApplicationPreference extends Preference {

	/**
	 * Both view fields are read again on every bind, since the row view passed to onBindView can
	 * differ from one bind to the next.
	 */
	private ImageView iconView;
	private TextView summaryView;

	private AppListAdapter adapter;
	
	private Intent launchIntent;

	private ArrayList<AppEntry> appEntries = new ArrayList<AppEntry>();
	
	private Runnable iconLoader = new IconLoadTask(this);
	
	public ApplicationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With no attributes, or when either array is missing, the entry list stays empty; arrays
		// of different length, such as three entries and two titles, throw.
		if (attrs != null) {
			AttributeReader typedAttrs = AttributeReader.from(context, attrs);
			String[] entries = typedAttrs.getStringArray("entries");
			String[] titles = typedAttrs.getStringArray("titles");
			if (entries == null || titles == null) {
				return;
			}
			if (entries.length != titles.length) {
				throw new RuntimeException("Wrong count in titles vs entries");
			}
			for (int i = 0; i < entries.length; i++) {
				Intent launchIntent = ActivityIntents.parse(entries[i]);
				AppEntry entry = new AppEntry(launchIntent, titles[i]);
				appEntries.add(entry);
			}
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		Context context = parent.getContext();
		Resources r = context.getResources();
		View v = super.onCreateView(parent);

		ViewGroup widgetFrame = (ViewGroup) v.findViewById(android.R.id.widget_frame);

		ImageView iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconView.setAdjustViewBounds(true);
		// The id lets onBindView find this view again in the created row.
		iconView.setId(R.id.icon);
		iconView.setMaxWidth(r.getDimensionPixelSize(R.dimen.app_icon_size));
		iconView.setMaxHeight(r.getDimensionPixelSize(R.dimen.app_icon_size));

		// The frame is emptied first so only the icon sits there, whatever widget layout the base
		// class inflated into it.
		widgetFrame.removeAllViews();
		widgetFrame.addView(iconView);
		widgetFrame.setVisibility(View.VISIBLE);

		return v;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		iconView = (ImageView) view.findViewById(R.id.icon);

		summaryView = (TextView) view.findViewById(android.R.id.summary);
		// INVISIBLE rather than GONE keeps the summary's space in the layout.
		summaryView.setVisibility(View.INVISIBLE);

		// The icon work goes to UiPoster instead of running here; it uses the iconView and
		// summaryView fields set just above.
		UiPoster.post(iconLoader);
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String value = (String) defaultValue;
		// When restoring, the persisted string wins and the default is only the fallback; either
		// way the string is parsed into launchIntent.
		if (restoreValue) {
			launchIntent = ActivityIntents.parse(getPersistedString(value));
		} else {
			launchIntent = ActivityIntents.parse(value);
		}
	}

	public final void setLaunchIntent(Intent launchIntent) {
		this.launchIntent = launchIntent;
		if (shouldPersist()) {
			persistString(ActivityIntents.serialize(launchIntent));
		}
		// notifyChanged makes the row rebind, which posts the icon loader again for the new
		// intent.
		notifyChanged();
	}
	
	@Override
	protected void onClick() {
		Activity context = PreferenceManagerHelper.getActivity(this);
		// Without a host activity the click does nothing.
		if (context != null) {
			ProgressHelper.show(R.string.ggv_loading, new LoadAppCallback(this, context));
		}
	}

	public static AppListAdapter getAdapter(ApplicationPreference preference) { return preference.adapter; }

	/**
	 * Two ActivityInfo values match when they are the same object (including both null) or share
	 * package and class name; a single null never matches.
	 */
	public static boolean isSameActivity(ActivityInfo o1, ActivityInfo o2) {
		if (o1 == o2) {
			return true;
		}
		if (o1 == null || o2 == null) {
			return false;
		}
		return o1.packageName.equals(o2.packageName) && o1.name.equals(o2.name);
	}

	public static boolean fireChangeListener(ApplicationPreference preference, Object v) { return preference.callChangeListener(v); }

	public static ArrayList getAppEntries(ApplicationPreference preference) { return preference.appEntries; }

	public static Intent getLaunchIntent(ApplicationPreference preference) { return preference.launchIntent; }

	public static ImageView getIconView(ApplicationPreference preference) { return preference.iconView; }

	public static TextView getSummaryView(ApplicationPreference preference) { return preference.summaryView; }
}
