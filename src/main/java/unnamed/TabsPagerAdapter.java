/*
 * Builds fragment pages lazily from tab records (class, arguments, title resource) kept in the
 * order they were added. Each addTab also adds the title to the header bound to the pager in the
 * constructor. The base adapter creates or reattaches fragments through instantiateItem, and a
 * position map of the live ones lets getFragment reach a page until destroyItem drops it.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

import tiny.lib.misc.app.view.ViewPagerHeader;

/**
 * Pages of fragments with a tab header above the pager: a tab tap shows its page, a page change
 * moves the header's selection.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	private static final class Tab {
		final Class<? extends Fragment> cls;
		final Bundle args;
		final int titleRes;

		Tab(Class<? extends Fragment> cls, Bundle args, int titleRes) {
			this.cls = cls;
			this.args = args;
			this.titleRes = titleRes;
		}
	}

	private final FragmentActivity activity;
	private final ViewPagerHeader header;
	private final ArrayList<Tab> tabs = new ArrayList<Tab>();
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public TabsPagerAdapter(FragmentActivity activity, ViewPager pager, ViewPagerHeader header) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.header = header;
		// Clearing first keeps the header's tab positions in step with this adapter's pages.
		header.clearTabs();
		header.setViewPager(pager);
	}

	public void addTab(Class<? extends Fragment> cls, Bundle args, int titleRes) {
		tabs.add(new Tab(cls, args, titleRes));
		header.addTab(activity.getString(titleRes));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		Tab tab = tabs.get(position);
		// The base adapter calls this only when no fragment exists yet for the position; each call
		// makes a new instance with the tab's stored arguments.
		return Fragment.instantiate(activity, tab.cls.getName(), tab.args);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return activity.getString(tabs.get(position).titleRes);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (item instanceof Fragment) {
			// The base may hand back a fragment the manager already held, so the map is filled
			// here rather than in getItem.
			fragments.put(position, (Fragment) item);
		}
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * The fragment of a page that exists now, or null.
	 */
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}
}
