/*
 * Signs a user in with email and password, and links to the register and forgot-password screens.
 * The login button runs a LoginTask after checking the email format and a six-character minimum
 * password. An AccountSavedReceiver listening for the "account_saved" broadcast is given this
 * activity and stays registered from onCreate to onDestroy. finishWithLoginResult returns a
 * successful result to the caller and closes the screen.
 */
package net.talnovo.android.TravList.Accounts.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.receivers.AccountSavedReceiver;
import net.talnovo.android.TravList.Accounts.requests.LoginTask;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.App;

/**
 * Login screen
 */

public class LoginActivity extends FormActivity implements AccountsDialog.AccountsDialogListener {

    // Fields
    private TextView mRegisterButton, mForgotPasswordButton, mLoginButton;
    private CustomEditText mEmailInput, mPasswordInput;

    private AccountSavedReceiver accountReceiver;

    /**
     * Defaults to false, so the register button shows unless the caller passes "hideRegister" as
     * true.
     */
    private boolean hideRegister; // Toggle register button visibility
    private LoginTask mLoginTask;

    // Open forgot password screen
    private void openForgotPassword() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        // The currently typed email goes along so the forgot-password screen can prefill its field
        // with it.
        intent.putExtra("emailAddress", mEmailInput.getEditTextString());
        startActivity(intent);
    }

    // Open register screen
    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    // Read hide register parameter from the intent extras
    private void readHideRegisterExtra() {
        if(getIntent() != null) {
            hideRegister = getIntent().getBooleanExtra("hideRegister", false);
        }
    }

    // Show or hide register button from extras
    private void updateRegisterVisibility() {
        mRegisterButton.setVisibility(hideRegister ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initViews() {
        mRegisterButton = findViewById(R.id.tv_register);
        mForgotPasswordButton = findViewById(R.id.tv_forgot_password);
        mLoginButton = findViewById(R.id.tv_login);
        mEmailInput = findViewById(R.id.cet_email);
        mPasswordInput = findViewById(R.id.cet_password);
    }

    @Override
    public void loadData() {
        readHideRegisterExtra();
        // Must come after readHideRegisterExtra, because the visibility is computed from the flag
        // that method sets.
        updateRegisterVisibility();
    }

    @Override
    public void onNoClicked() {}

    @Override
    public void setupListeners() {
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRegister();
            }
        });

        mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForgotPassword();
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            // Only the length of the password is checked here. Any value of six or more characters
            // passes: "123456" is accepted and "12345" is rejected.
            @Override
            public void onClick(View view) {
                // Validate inputs
                if(mEmailInput.isValidEmail() && mPasswordInput.hasMinLength(6)) {
                    // Create and send login task
                    mLoginTask = new LoginTask(LoginActivity.this, getString(R.string.requesting_user_details));
                    mLoginTask.execute(mEmailInput.getEditTextString(), mPasswordInput.getEditTextString());
                }
            }
        });
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register for account saved broadcast
        accountReceiver = new AccountSavedReceiver(this);
        // Registered in onCreate and unregistered in onDestroy so the pair stays balanced;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(accountReceiver, new IntentFilter("account_saved"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister account saved receiver
        unregisterReceiver(accountReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Track login screen
        App.trackScreen(((App) getApplication()).getTracker(),
                "Login");
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_login;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.login);
    }

    @Override
    public void onComplete() {
        // Guards against onComplete arriving before any login was attempted, because mLoginTask is
        // only set in the click handler.
        if(mLoginTask != null) {
            // Dismiss progress and cancel task
            mLoginTask.dismissProgress();
            mLoginTask.cancel(true);
        }
    }

    // Return a successful login result and close the screen
    public void finishWithLoginResult() {
        // Return result
        Intent result = new Intent();
        // The caller that started this screen for a result receives RESULT_OK with "loginResult"
        // set to true. The method is public so code outside this class can call it.
        result.putExtra("loginResult", true);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
