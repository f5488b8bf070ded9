/*
 * Base for check-in option panels that slide up over the screen. onCreateView inflates the
 * subclass layout, binds the shared views rl_entire_view and ll_container, then lets the subclass
 * bind its own views. It then slides the container in, has the subclass hide rows and attach
 * handlers, and makes a tap on the surrounding area dismiss the panel. That order matters, because
 * the hooks that follow bindViews rely on the fields it sets.
 */
package net.talnovo.android.TravList.TripDetails.checkin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.AnimationHelper;

public abstract class BaseCheckinFragment extends Fragment {

    /**
     * containerLayout is the panel that slides in and out, and entireView is the full-screen area
     * that takes the dismiss tap.
     */
    LinearLayout containerLayout;
    RelativeLayout entireView;

    /*
    * Tapping the area around the options animates them away
    * and closes this fragment
    * */
    private void setupDismissClick(){
        entireView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipped when detached, since getActivity() is needed to pop the back stack.
                if(getActivity() != null) {
                    // Eliminate background
                    entireView.setBackgroundResource(0);
                    AnimationHelper.startTranslateDownFillAnimation(containerLayout, getContext(), 300L);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    private void animateContainerIn(){
        AnimationHelper.startTranslateUpAnimation(containerLayout, getContext(), 100L);
    }

    /**
     * Every subclass layout must contain both ids, because setupDismissClick calls a method on
     * entireView directly.
     */
    private void bindBaseViews(View view) {
        entireView = view.findViewById(R.id.rl_entire_view);
        containerLayout = view.findViewById(R.id.ll_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);

        bindBaseViews(view);
        bindViews(view);
        animateContainerIn();
        updateVisibility();
        setClickListeners();
        setupDismissClick();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each hook runs once per onCreateView. getLayoutId runs first, then bindViews,
     * updateVisibility and setClickListeners in that order.
     */
    public abstract void bindViews(View view);
    public abstract void setClickListeners();
    public abstract void updateVisibility();
    public abstract int getLayoutId();
}
