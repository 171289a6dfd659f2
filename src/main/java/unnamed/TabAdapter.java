package unnamed;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tiny.lib.misc.app.view.ViewPagerHeader;

/**
 * Pager adapter over a fixed list of views, one page each, with the page titles shown as tabs in
 * the header; the header follows the pager and a tab tap shows its page.
 */
public final class TabAdapter extends PagerAdapter {

	private final ViewPagerHeader header;
	private final ArrayList<View> pages = new ArrayList<View>();
	private final ArrayList<CharSequence> titles = new ArrayList<CharSequence>();

	public TabAdapter(ViewPager pager, ViewPagerHeader header) {
		this.header = header;
		// The header is optional; without one, the pages have no tabs.
		if (header != null) {
			header.setViewPager(pager);
		}
	}

	public final void addTab(View page, CharSequence title) {
		pages.add(page);
		titles.add(title);
		if (header != null) {
			header.addTab(title);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// Page views are kept and reused, so a view may still hang in an old parent. A view can
		// have only one parent, and addView throws otherwise.
		if (page.getParent() != container) {
			if (page.getParent() instanceof ViewGroup) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in pages, so instantiateItem re-adds that same view later.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself serves as the key object.
		return view == object;
	}
}
