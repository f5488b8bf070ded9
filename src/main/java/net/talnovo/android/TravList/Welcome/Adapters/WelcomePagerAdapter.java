/*
 * Hands out the three welcome fragments by position; as a FragmentStatePagerAdapter it may destroy
 * pages the pager no longer keeps and rebuild them later through getItem.
 */
package net.talnovo.android.TravList.Welcome.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import net.talnovo.android.TravList.Welcome.Fragments.FirstScreenFragment;
import net.talnovo.android.TravList.Welcome.Fragments.SecondScreenFragment;
import net.talnovo.android.TravList.Welcome.Fragments.ThirdScreenFragment;

public class WelcomePagerAdapter extends FragmentStatePagerAdapter {

	public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);
	}

	/**
	 * Positions 0 and 1 give the first two screens and every other position gives the third; the
	 * second screen receives its position, 1, as its screen number.
	 */
	@Override
	public Fragment getItem(int position) {
        if (position == 0) {
            return FirstScreenFragment.newInstance();
        } else if (position == 1) {
            return SecondScreenFragment.newInstance(position);
        } else {
            return ThirdScreenFragment.newInstance();
        }
	}

	@Override
	public int getCount() {
		// Must agree with the position checks in getItem(int) and the page listener in WelcomeActivity.
		return 3;
	}
}
