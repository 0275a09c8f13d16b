package br.com.jalvotix.protector.multiprocess.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The tabs of the multi-process screen, with this package's pages.
 */
public class TabContentAdapter extends br.com.jalvotix.protector.ui.TabContentAdapter {

	public TabContentAdapter(FragmentManager fm, String[] titles, Context context) {
		super(fm, titles, context);
	}

	@Override
	public Fragment getItem(int position) {
		return BaseFragment.newInstance(position);
	}
}
