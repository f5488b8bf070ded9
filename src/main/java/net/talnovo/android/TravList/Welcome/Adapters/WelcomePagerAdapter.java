package net.talnovo.android.TravList.Welcome.Adapters;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.r;

import net.talnovo.android.TravList.Welcome.Fragments.FirstScreenFragment;
import net.talnovo.android.TravList.Welcome.Fragments.SecondScreenFragment;
import net.talnovo.android.TravList.Welcome.Fragments.ThirdScreenFragment;

/**
 * Supplies the three welcome screens in order: first, second, third.
 */
public class WelcomePagerAdapter extends r {

	public WelcomePagerAdapter(m fm) {
        super(fm);
	}

	@Override
	public h a(int position) {
        // Any position other than 0 or 1 yields the third screen.
        if (position == 0) {
            FirstScreenFragment fragment = FirstScreenFragment.newInstance();

            return fragment;
        } else if (position == 1) {
            h fragment = SecondScreenFragment.newInstance(position);

            return fragment;
        } else {
            h fragment = ThirdScreenFragment.newInstance();

            return fragment;
        }
	}

	@Override
	public int b() {
		// Must agree with the position checks in a(int) and the page listener in WelcomeActivity.
		return 3;
	}
}
