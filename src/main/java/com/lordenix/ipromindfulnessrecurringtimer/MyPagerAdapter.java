/*
 * Supplies the three tabs of a view pager. The two-argument constructor reads the tab titles from
 * string resources, and getItem creates a new fragment for each position. The general tab is
 * handed the fragment manager that the adapter was built with.
 */
package com.lordenix.ipromindfulnessrecurringtimer;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lordenix.ipromindfulnessrecurringtimer.fragments.AboutUsFragment;
import com.lordenix.ipromindfulnessrecurringtimer.fragments.GeneralFragment;
import com.lordenix.ipromindfulnessrecurringtimer.fragments.PopupFragment;

public class MyPagerAdapter extends FragmentPagerAdapter {

	String TAG = "MyPagerAdapter";
	Context context;
	FragmentManager fragmentManager;

	String[] TITLES;
	Resources res;

	public MyPagerAdapter(FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
	}

	public MyPagerAdapter(FragmentManager fm, Context context) {
		this(fm);
		this.context = context;

		res = this.context.getResources();

		// Title order must match the positions in getItem (0 general, 1 popup, 2 about us),
		// because getPageTitle and getCount both index this array and only this constructor fills
		// it.
		TITLES = new String[]{res.getString(R.string.tab_general),
				res.getString(R.string.tab_popup), res.getString(R.string.tab_about_us)};
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return new GeneralFragment(fragmentManager);
			case 1:
				return new PopupFragment();
			case 2:
				return new AboutUsFragment();
			// Any position outside 0 to 2 falls back to the about-us page. With getCount at 3, the
			// pager only asks for positions 0 to 2.
			default:
				return new AboutUsFragment();
		}
	}
}
