/*
 * Sends a password-recovery request for an email address. The address field is prefilled from the
 * "emailAddress" extra, which LoginActivity sets from its own email field. The request button runs
 * a ForgotPasswordTask once the field holds a valid email, and onComplete closes the screen.
 */
package net.talnovo.android.TravList.Accounts.Activities;

import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.requests.ForgotPasswordTask;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.App;

/**
 * Forgot password screen
 */

public class ForgotPasswordActivity extends FormActivity implements AccountsDialog.AccountsDialogListener {

    // Fields
    private TextView mRequestButton;
    private CustomEditText mEmailInput;

    /**
     * Null when the launching intent has no "emailAddress" extra; in that case loadData leaves the
     * field untouched.
     */
    private String mEmailExtra;

    private ForgotPasswordTask mRequestTask;

    // Read email address parameter from the intent extras
    private void readEmailExtra() {
        if(getIntent() != null) {
            mEmailExtra = getIntent().getStringExtra("emailAddress");
        }
    }

    @Override
    public void initViews() {
        mRequestButton = findViewById(R.id.tv_request_code);
        mEmailInput = findViewById(R.id.cet_email);
    }

    @Override
    public void loadData() {
        readEmailExtra();

        // Add email address to text field if one was passed
        if(mEmailExtra != null) {
            mEmailInput.setEditTextData(mEmailExtra);
        }
    }

    @Override
    public void onNoClicked() {}

    @Override
    public void setupListeners() {
        mRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the field fails email validation, nothing is sent and the screen stays
                // open.
                if(mEmailInput.isValidEmail()) {
                    // Create and send forgot password task
                    mRequestTask = new ForgotPasswordTask(ForgotPasswordActivity.this,
                            getString(R.string.account_password_change_requesting_link));
                    // The field is read again at click time, so any edits made after prefilling
                    // are what gets sent.
                    mRequestTask.execute(mEmailInput.getEditTextString());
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

        // Track forgot password screen
        App.trackScreen(((App) getApplication()).getTracker(),
                "Forgot password");
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_account_foregot_password;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.password_recovery);
    }

    @Override
    public void onComplete() {
        // Unlike the other account screens, completion here closes the screen rather than
        // cancelling the task, so the user goes back to the screen below it.
        finish();
    }
}
