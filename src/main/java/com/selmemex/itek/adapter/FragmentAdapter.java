package com.selmemex.itek.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves the given fragments as the pages of a ViewPager, in list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
