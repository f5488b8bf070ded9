/*
 * Base screen for forms. onCreate applies the subclass layout, then calls initViews, loadData and
 * setupListeners in that order, so loadData and setupListeners can use the views found in
 * initViews. Only after those hooks does it build the action bar, so getTitleText may return
 * values read during them. Two receivers are registered in onResume and unregistered in onPause
 * under the same conditions, so they are live only while the screen is in front. Custom animations
 * run on entry from onCreate and on pause.
 */
package net.talnovo.android.TravList.Helper;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import net.talnovo.android.AlAwali.R;

public abstract class FormActivity extends AppCompatActivity {

    private NetworkChangeReceiver networkReceiver;

    private FailedRegistrationReceiver failedRegistrationReceiver;

    public abstract boolean showHomeButton();

    public abstract boolean useSlideAnimation();

    public abstract int getLayoutResource();

    public abstract String getTitleText();

    public abstract void initViews();

    public abstract void loadData();

    public abstract void setupListeners();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        // Both receivers are created once here but registered only while resumed, and each pause
        // and resume pair registers and unregisters them again.
        networkReceiver = new NetworkChangeReceiver();
        failedRegistrationReceiver = new FailedRegistrationReceiver();
        initViews();
        loadData();
        setupListeners();
        setupActionBar();
        applyEnterAnimation();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // With the home button shown, a tap on it reaches onOptionsItemSelected, where it
            // closes the screen.
            actionBar.setDisplayHomeAsUpEnabled(showHomeButton());
            actionBar.setTitle(getTitleText());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        applyExitAnimation();
        // This check must match the one in onResume. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if (Build.VERSION.SDK_INT >= 24)
            unregisterReceiver(networkReceiver);
        unregisterReceiver(failedRegistrationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // From API 24, CONNECTIVITY_ACTION reaches only receivers registered at run time, so the
        // network receiver is registered here on those versions.
        if (Build.VERSION.SDK_INT >= 24)
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        registerReceiver(failedRegistrationReceiver, new IntentFilter("failedRegistrationReceiver"));
    }

    private void applyEnterAnimation() {
        // With slide animation the screen enters by translating up; otherwise it uses the plain
        // enter animation. The screen left behind scales in both cases.
        int enterAnim = !useSlideAnimation() ? R.anim.animation_enter : R.anim.translate_up_activity;
        int exitAnim = R.anim.scale_animation;
        overridePendingTransition(enterAnim, exitAnim);

    }

    private void applyExitAnimation() {
        // Runs on every pause, not only on finish, so the exit transition also applies when
        // another activity covers this one.
        int exitAnim = !useSlideAnimation() ? R.anim.exit_right : R.anim.translate_down;
        int enterAnim = R.anim.scale_animation_up;
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Shows a dialog fragment tagged with its class's canonical name, so at most one of each class
     * is shown: an earlier one with the same tag is removed in the same transaction. The target
     * fragment, when given, gets the tag's hashCode as its request code. The transaction is added
     * to the back stack, so Back removes the dialog, and show commits it.
     */
    protected void replaceFragment(Fragment target, DialogFragment fragment) {

        String tag = fragment.getClass().getCanonicalName();

        if (target != null) {
            fragment.setTargetFragment(target, tag.hashCode());
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment previousFragment = fragmentManager.findFragmentByTag(tag);

        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }

        fragmentTransaction.addToBackStack(null);
        fragment.show(fragmentTransaction, tag);
    }
}
