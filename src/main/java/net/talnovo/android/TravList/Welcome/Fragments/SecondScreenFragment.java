/*
 * Shows the second welcome page with two paper plane images and a details text. The position
 * passed to newInstance travels through the arguments bundle into screenNumber. setupDetails,
 * called by the activity when this page is selected, fills the details text with the app title.
 */
package net.talnovo.android.TravList.Welcome.Fragments;

import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.AppUtils;

public class SecondScreenFragment extends Fragment {

	ImageView topPlaneImage, bottomPlaneImage;
	/**
	 * Read from the arguments in onCreate; stays 0 when there are none.
	 */
	int screenNumber;
	private TextView detailsText;

	//	View Bindings
	TextView hintText;

	public SecondScreenFragment() {
    }

	/**
	 * Runs from onCreateView, so detailsText is null until the view exists, and setupDetails
	 * depends on it being bound.
	 */
	private void bindViews(View currentView) {
		hintText = currentView.findViewById(R.id.txt_hint);
		topPlaneImage = currentView.findViewById(R.id.iv_paper_plane_top);
		bottomPlaneImage = currentView.findViewById(R.id.iv_paper_bottom);
        detailsText = currentView.findViewById(R.id.tv_details);
	}

	/**
	 * number is the pager position; WelcomePagerAdapter passes 1.
	 */
	public static SecondScreenFragment newInstance(int number) {
		SecondScreenFragment fragment = new SecondScreenFragment();
		Bundle args = new Bundle();

        // The key must match the one read back in onCreate(Bundle).
        args.putInt("screenNumberParameter", number);
        
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View currentView = inflater.inflate(R.layout.fragment_welcome_second_screen, container, false);

		bindViews(currentView);

        // The images can only be loaded after bindViews has found their views.
        AppUtils.loadImageResource(getContext(), topPlaneImage, R.drawable.paper_plane_up);
        AppUtils.loadImageResource(getContext(), bottomPlaneImage, R.drawable.ic_paper_plane_down);

		return currentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments is null only when the fragment was made without newInstance; arguments are
		// kept when the pager rebuilds the page, so the number is read again then.
		if (getArguments() != null) {
			screenNumber = getArguments().getInt("screenNumberParameter");
		}
	}


    //Sets the second information screen's text to match the name of the app.
    public void setupDetails() {
        // Formatting the app name in the string resource
        detailsText.setText(getString(R.string.vp_welcome2, getString(R.string.title_activity_travel_assist)));

        new Path().cubicTo(1260, 555, 54, -6, 1233, 900);
        Path path = new Path();
        path.moveTo(1202, 800);
        path.cubicTo(1174, 788, 512, 358, 672, 710);
        path.cubicTo(834, 1066, 918, 460, 896, 352);
        path.cubicTo(862, 186, 638, 444, 466, 336);
        path.cubicTo(350, 264, 482, 50, 532, -2);

    }
}
