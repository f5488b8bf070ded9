/*
 * Lets a user change their password. The confirm button checks the old, new and confirmation
 * fields, checks that the new value equals its confirmation, and then runs a ChangePasswordTask
 * with the old password, the new password and the GUID read from the launching intent. initViews
 * fills the view fields and must run before setupListeners, which uses mConfirmButton. onComplete
 * closes the task's progress display and cancels the task.
 */
package net.talnovo.android.TravList.Accounts.Activities;

import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.requests.ChangePasswordTask;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.App;

/**
 * Change password screen
 */

public class ChangePasswordActivity extends FormActivity implements AccountsDialog.AccountsDialogListener {

    // Fields
    private CustomEditText mOldPasswordInput, mNewPasswordInput, mConfirmPasswordInput;
    private TextView mConfirmButton;

    private ChangePasswordTask mChangeTask;

    /**
     * Taken from the "guid" intent extra. It stays null when the intent has no such extra, and is
     * then sent to the task as null.
     */
    private String mGuid;

    // Check passwords entered are same
    private boolean passwordsMatch() {
        // The comparison is exact, case included. For example, "abc123" against "Abc123" puts an
        // error on the confirmation field and returns false.
        String newPassword = mNewPasswordInput.getEditTextString();
        String confirmPassword = mConfirmPasswordInput.getEditTextString();

        if(!newPassword.equals(confirmPassword)) {
            mConfirmPasswordInput.setError(getString(R.string.passwords_not_matching));
            return false;
        }

        return true;
    }

    // Read GUID parameter from the intent extras
    private void readGuidExtra() {
        if(getIntent() != null) {
            mGuid = getIntent().getStringExtra("guid");
        }
    }

    @Override
    public void initViews() {
        mOldPasswordInput = findViewById(R.id.cet_old_password);
        mNewPasswordInput = findViewById(R.id.cet_new_password);
        mConfirmPasswordInput = findViewById(R.id.cet_confirm_password);

        mConfirmButton = findViewById(R.id.tv_confirm_password_change);
    }

    @Override
    public void loadData() {
        readGuidExtra();
    }

    @Override
    public void onNoClicked() {}

    @Override
    public void setupListeners() {
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The && chain short-circuits, so each check runs only if the ones before it
                // passed. passwordsMatch runs last, after all three fields hold valid passwords.
                if(mOldPasswordInput.isValidPassword() && mNewPasswordInput.isValidPassword()
                        && mConfirmPasswordInput.isValidPassword() && passwordsMatch()) {
                    // Send password change request
                    mChangeTask = new ChangePasswordTask(ChangePasswordActivity.this, getString(R.string.confirm_password_change));
                    // The task gets its varargs in this order: old password, new password, GUID.
                    mChangeTask.execute(mOldPasswordInput.getEditTextString(), mNewPasswordInput.getEditTextString(), mGuid);
                }
            }
        });
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Track change password screen
        App.trackScreen(((App) getApplication()).getTracker(),
                "Change password");
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.account_change_password_fragment;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.change_password);
    }

    @Override
    public void onComplete() {
        // The null check covers the case where no request has started yet, because mChangeTask is
        // only assigned in the click handler.
        if(mChangeTask != null) {
            mChangeTask.dismissProgress();
            mChangeTask.cancel(true);
        }
    }
}
