/*
 * Feeds a ViewPager one page per title: the titles array alone fixes the page count and each
 * page's label, while getItem builds the fragment for a position. The multi-process adapter of the
 * same name extends this class and replaces only getItem.
 */
package br.com.jalvotix.protector.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pages of the tabs: BaseFragment.newInstance of each position, titled by titles.
 */
public class TabContentAdapter extends FragmentPagerAdapter {

	private String[] mTitles;

	/**
	 * The context is not kept, and titles must not be null because getCount and getPageTitle read
	 * it.
	 */
	public TabContentAdapter(FragmentManager fm, String[] titles, Context context) {
		super(fm);
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return BaseFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		// With three titles the pager has positions 0 to 2.
		return mTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}
}
