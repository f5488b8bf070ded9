/*
 * Creates a new account. The register button checks the names, the email and both password fields,
 * hides the keyboard and runs a RegisterTask. An AccountSavedReceiver for the "account_saved"
 * broadcast is given this activity and stays registered from onCreate to onDestroy.
 * onAccountRegistered then either opens the new account's details or, if the caller asked through
 * "closeAfterRegistration", ends with RESULT_OK. onComplete dismisses the task's progress and
 * cancels the task.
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
import net.talnovo.android.TravList.Accounts.requests.RegisterTask;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.Utilities;

/**
 * Register screen
 */

public class RegisterActivity extends FormActivity implements AccountsDialog.AccountsDialogListener {

    // Fields
    private TextView mRegisterButton;
    private CustomEditText mFirstNameInput, mLastNameInput, mEmailInput, mPasswordInput, mConfirmPasswordInput;

    private AccountSavedReceiver accountReceiver;

    private RegisterTask mRegisterTask;
    /**
     * Defaults to false, so registration opens account details unless the caller passes the extra
     * as true.
     */
    private boolean closeAfterRegistration; // Close instead of open account details after registration

    // Check passwords entered are same
    private boolean passwordsMatch() {
        // The comparison is exact. Mismatching values put an error on the confirmation field and
        // block the request.
        String newPassword = mPasswordInput.getEditTextString();
        String confirmPassword = mConfirmPasswordInput.getEditTextString();

        if(!newPassword.equals(confirmPassword)) {
            mConfirmPasswordInput.setError(getString(R.string.passwords_not_matching));
            return false;
        }

        return true;
    }

    // Read close after registration parameter from the intent extras
    private void readCloseExtra() {
        if(getIntent() != null) {
            closeAfterRegistration = getIntent().getBooleanExtra("closeAfterRegistration", false);
        }
    }

    /**
     * Opens the account details of the given account, or closes this screen with an OK result.
     * @param account - the registered account
     */

    public void onAccountRegistered(Account account) {
        // Reads the flag that loadData sets. If loadData has not run yet, the field still holds
        // its default of false.
        if(!closeAfterRegistration) { // Check if should return to calling activity or open account details
            // Open account details screen
            Intent intent = new Intent(this, AccountDetailsActivity.class);
            // The details screen receives the account, plus flags that hide its logout button and
            // ask it to open manage accounts when it closes.
            intent.putExtra("hideLogout", true); // Hide logout button
            intent.putExtra("startManageAccounts", true); // Open manage accounts after activity closes
            intent.putExtra("account", account);
            startActivity(intent);
            // This screen is finished after the details screen starts, so going back from details
            // does not return to the filled-in form.
            finish();
        } else {
            // No data intent goes with the OK result, so the caller only learns that registration
            // succeeded.
            setResult(Activity.RESULT_OK, null);
            finish();
        }
    }

    @Override
    public void initViews() {
        mRegisterButton = findViewById(R.id.tv_register);
        mFirstNameInput = findViewById(R.id.cet_first_name);
        mLastNameInput = findViewById(R.id.cet_last_name);
        mEmailInput = findViewById(R.id.cet_email);
        mPasswordInput = findViewById(R.id.cet_password);
        mConfirmPasswordInput = findViewById(R.id.cet_confirm_password);
    }

    @Override
    public void loadData() {
        readCloseExtra();
    }

    @Override
    public void onNoClicked() {}

    @Override
    public void setupListeners() {
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each name needs at least two characters, e.g. "Al" passes and "A" fails. The &&
                // chain short-circuits, so passwordsMatch runs only after every earlier check
                // passes.
                if(mFirstNameInput.hasMinLength(2) && mLastNameInput.hasMinLength(2) &&
                        mEmailInput.isValidEmail() &&
                        mPasswordInput.isValidPassword() && mConfirmPasswordInput.isValidPassword() && passwordsMatch()) {
                    // Hide keyboard
                    Utilities.hideKeyboard(mEmailInput.getEditText());

                    // Send registration request
                    mRegisterTask = new RegisterTask(RegisterActivity.this, getString(R.string.sending_user_details));
                    // The task receives, in this order, first name, last name, email and password;
                    // the confirmation value is not sent.
                    mRegisterTask.execute(mFirstNameInput.getEditTextString(), mLastNameInput.getEditTextString(),
                            mEmailInput.getEditTextString(), mPasswordInput.getEditTextString());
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
        // Paired with the unregister call in onDestroy. The receiver holds this activity and is
        // not unregistered anywhere else.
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

        // Track register screen
        App.trackScreen(((App) getApplication()).getTracker(),
                "Register");
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_register;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.register);
    }

    @Override
    public void onComplete() {
        // Guards against completion arriving before any registration was attempted, because
        // mRegisterTask is only set in the click handler.
        if(mRegisterTask != null) {
            mRegisterTask.dismissProgress();
            mRegisterTask.cancel(true);
        }
    }
}
