/*
 * Last welcome page, with links to skip, register, log in, read the privacy policy or terms, and a
 * field for an agency code. Register and login open their activities for a result; on success,
 * onActivityResult marks registration as skipped, starts BaseActivity and finishes the host. A
 * code that passes validation goes to the host activity through AgencyCodeListener, and
 * animatePlanes moves two planes along density-scaled paths.
 */
package net.talnovo.android.TravList.Welcome.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.About.PrivacyPolicyActivity;
import net.talnovo.android.TravList.About.TermsAndConditionsActivity;
import net.talnovo.android.TravList.Accounts.Activities.LoginActivity;
import net.talnovo.android.TravList.Accounts.Activities.RegisterActivity;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Helper.PreferencesHelper;
import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.UI.PlaneAnimatedImage;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

public class ThirdScreenFragment extends Fragment{

    //Layout view Bindings
    TextView hintText;
    private TextView registerText;
    private PlaneAnimatedImage topPlane;
    private PlaneAnimatedImage bottomPlane;
    private TextView skipText;
    private TextView loginText;
    /**
     * Its icon acts as the submit control for the agency code.
     */
    private CustomEditText agencyCodeEditText;
    TextView privacyPolicyText;
    TextView termsText;

    /**
     * Request code 100 must match the registration branch in onActivityResult.
     */
    private void openRegistration() {
        Intent intent = new Intent(getContext(), RegisterActivity.class);
        intent.putExtra("closeAfterRegistration", true);
        startActivityForResult(intent, 100);
    }

    /**
     * Request code 101 must match the login branch in onActivityResult.
     */
    private void openLogin(){
        Intent intent = new Intent(getContext(), LoginActivity.class);

        intent.putExtra("hideRegister", true);
        startActivityForResult(intent, 101);
    }

    public ThirdScreenFragment() {
    }

    /**
     * Must run before setupClickListeners, which attaches listeners to every view bound here
     * except hintText and the two planes.
     */
    private void bindViews(View currentView) {
        hintText = currentView.findViewById(R.id.txt_hint);
        privacyPolicyText = currentView.findViewById(R.id.tv_privacy_policy);
        termsText = currentView.findViewById(R.id.tv_terms);
        skipText = currentView.findViewById(R.id.tv_skip);
        loginText = currentView.findViewById(R.id.tv_login);
        registerText = currentView.findViewById(R.id.tv_register);
        topPlane=currentView.findViewById(R.id.ia_plane_top);
        bottomPlane=currentView.findViewById(R.id.ia_plane_bottom);
        agencyCodeEditText=currentView.findViewById(R.id.cet_agency_code);

    }

    /**
     * The page takes no parameters; the empty bundle just keeps getArguments non-null.
     */
    public static ThirdScreenFragment newInstance(){
        ThirdScreenFragment fragment = new ThirdScreenFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private void setupClickListeners() {
        // Skipping records the choice, opens BaseActivity and finishes the host, the same steps as
        // WelcomeActivity.openBaseScreen, so back does not return to the welcome pages.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesHelper.setRegisterSkipped(true, getContext());
                Intent intent = new Intent(getActivity(), BaseActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegistration();
            }
        });

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
        // validateMinLength(6) must return true before the code is sent, and the host activity
        // must implement AgencyCodeListener or the cast throws a ClassCastException.
        agencyCodeEditText.getmIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 if(agencyCodeEditText.validateMinLength(6)){
                    ((AgencyCodeListener)getContext()).onAgencyCodeEntered(agencyCodeEditText.getEditTextString());
                 }
            }
        });
        // The policy and terms pages open on top of the welcome pages without finishing them.
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View currentView = inflater.inflate(R.layout.welcome_screen_third_layout, container, false);

        bindViews(currentView);
        setupClickListeners();

        return currentView;
    }

    /**
     * Any other request code, and any result other than RESULT_OK, returns early and leaves the
     * welcome pages open; only a successful registration or login reaches the final finish().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // Registration finished: open the base screen with the account confirmation dialog
            PreferencesHelper.setRegisterSkipped(true, getContext());
            Intent intent = new Intent(getActivity(), BaseActivity.class);
            // The extra key contains spaces, so any reader of it needs the identical string.
            intent.putExtra("show confirmation account dialog", true);
            getActivity().startActivity(intent);
        } else {
            if (requestCode != 101 || resultCode != Activity.RESULT_OK) {
                return;
            }

            // Both success paths mark registration as skipped before opening BaseActivity.
            PreferencesHelper.setRegisterSkipped(true, getContext());

            // Login was successful: open the base screen and start syncing
            Intent intent = new Intent(getActivity(), BaseActivity.class);
            getActivity().startActivity(intent);

            // Uses the application context because the host activity is finished just below.
            SyncService.startSync(App.getAppContext());
        }

        // Shared by both successful results, so BaseActivity is left on top.
        getActivity().finish();
    }

    /**
     * Called by WelcomeActivity when this page is selected, and it needs an attached fragment and
     * a created view. At density 2, scale is 1, yOffset is 80 and bottomYOffset is 200; the top
     * path keeps its raw x values shifted left by 100, while the bottom path scales most of its
     * coordinates by scale.
     */
    public void animatePlanes(){

        // Scales the path values to the screen density
        float scale = AppUtils.getDensity(getContext()) / 2;

        Path topPath = new Path();
        // Grows with density squared, 40 * density * density / 2, truncated to int: 80 at density
        // 2 and 320 at density 4.
        int yOffset = (int) (40 * AppUtils.getDensity(getContext())*scale);
        topPath.moveTo(-100+6, 427 + yOffset);
        topPath.cubicTo(-100+301.4f, 935+ yOffset, -100+492.5f, 582.5f+ yOffset, -100+720, 297.5f+ yOffset);
        topPath.cubicTo(-100+877.5f, 100+ yOffset, -100+1505, 47.5f+ yOffset, -100+2360, 70+ yOffset);

        // Same form with 100: 200 at density 2 and 450 at density 3.
        int bottomYOffset = (int) (100 * AppUtils.getDensity(getContext()) * scale);
        topPlane.setPath(topPath,false);

        Path bottomPath = new Path();
        bottomPath.moveTo(-100+2, 480 * scale + bottomYOffset);
        bottomPath.cubicTo(-100+133 * scale, 478 * scale + bottomYOffset, -100+189 * scale, 88 * scale + bottomYOffset, -100+407 * scale, 300 * scale + bottomYOffset);
        bottomPath.cubicTo(-100+446 * scale, 338 * scale + bottomYOffset, -100+510 * scale, 463 * scale + bottomYOffset, -100+1198 * scale, 484 * scale + bottomYOffset);

        bottomPlane.setPath(bottomPath,false);
    }

    /**
     * The host activity implements this; the page casts its context to it when a code is
     * submitted.
     */
    public interface AgencyCodeListener{
        void onAgencyCodeEntered(String agencyCode);
    }
}
