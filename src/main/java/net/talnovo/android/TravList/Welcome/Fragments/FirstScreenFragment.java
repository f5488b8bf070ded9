/*
 * Shows the first welcome page and flies two PlaneAnimatedImage views along cubic paths built in
 * animatePlanes, which runs once the view exists and again from the activity whenever this page is
 * selected.
 */
package net.talnovo.android.TravList.Welcome.Fragments;

import android.content.Context;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.UI.PlaneAnimatedImage;
import net.talnovo.android.TravList.Util.AppUtils;

public class FirstScreenFragment extends Fragment {

    //	View Bindings
    TextView hintText;
    /**
     * Bound in onCreateView, so animatePlanes must not run before the view is created or these are
     * null.
     */
    PlaneAnimatedImage topPlane;
    PlaneAnimatedImage bottomPlane;

    public FirstScreenFragment() {
    }

    private void bindViews(View currentView) {
        hintText = currentView.findViewById(R.id.txt_hint);
        topPlane=currentView.findViewById(R.id.ia_plane_top);
        bottomPlane=currentView.findViewById(R.id.ia_plane_bottom);
    }

    /**
     * The bundle is empty; attaching it keeps getArguments non-null.
     */
    public static FirstScreenFragment newInstance() {
        FirstScreenFragment fragment = new FirstScreenFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_welcome_first_screen, container, false);

        bindViews(currentView);

        return currentView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * Starting the animation here makes the first page animate on launch, before any page-selected
     * event arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        animatePlanes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Needs an attached fragment, since getContext() supplies the context for the density.
     */
    public void animatePlanes(){
        // Scales the path values to the screen density
        float scale = AppUtils.getDensity(getContext()) / 1.5F;

        // With density 3, scale is 2: the path starts at x 1004 and ends at x -150, since the end
        // x uses full density instead of scale; the start y, 53, stays as written at every
        // density, and at density 1.5 every value is used as written.
        Path topPath = new Path();
        topPath.moveTo(502 * scale, 53);
        topPath.cubicTo(452 * scale, 212 * scale, 18 * scale, 254 * scale, -50 * AppUtils.getDensity(getContext()), 294 * scale);

        topPlane.setPath(topPath,false);

        // At density 3 this path starts at x 992 and ends at x -150, y 476; the first control
        // point, 145, 49, is not scaled.
        Path bottomPath = new Path();
        bottomPath.moveTo(496 * scale, 31);
        bottomPath.cubicTo(145, 49, 380 * scale, 448 * scale, -50 * AppUtils.getDensity(getContext()), 476);

        bottomPlane.setPath(bottomPath,false);
    }
}
