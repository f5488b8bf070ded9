/*
 * Collects a new email and the current password, validates both, and sends them with the account
 * UUID through EmailChangeTask. The account comes from the "account" extra and is read in
 * loadData, while the send button reads it only when clicked. finishWithOkResult returns RESULT_OK
 * to the caller. onComplete dismisses and cancels a running task, and onNoClicked does nothing.
 */
package net.talnovo.android.TravList.Accounts.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.requests.EmailChangeTask;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.UI.CustomEditText;

public class ChangeEmailActivity extends FormActivity implements AccountsDialog.AccountsDialogListener {

    private CustomEditText emailField, passwordField;
    private TextView sendButton;
    private Account account;
    private EmailChangeTask emailTask;

    private void loadAccount() {
        if (getIntent() != null) {
            account = (Account) getIntent().getSerializableExtra("account");
        }
    }

    @Override
    public void initViews() {
        emailField = findViewById(R.id.cet_email);
        passwordField = findViewById(R.id.cet_password);
        sendButton = findViewById(R.id.tv_send);

    }

    @Override
    public void loadData() {
        // If the extra is missing, account stays null and the send click would throw when it reads
        // the UUID.
        loadAccount();
    }

    @Override
    public void setupListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because && short-circuits, the password is checked only after the email passes
                // validation.
                if (emailField.validateEmail() && passwordField.isValidPassword()) {
                    emailTask = new EmailChangeTask(ChangeEmailActivity.this,
                            getString(R.string.confirming_email_change));
                    // Argument order is email, password, then the account UUID string.
                    emailTask.execute(new String[]{emailField.getEditTextString(),
                            passwordField.getEditTextString(), account.getUUID().toString()});
                }
            }
        });
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.change_email_layout;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.email);
    }

    @Override
    public void onComplete() {
        // Stays null until a valid send, so completing the dialog before then does nothing.
        if(emailTask != null){
            emailTask.cancel(true);
            emailTask.dismissDialog();
        }
    }

    @Override
    public void onNoClicked() {

    }

    public void finishWithOkResult() {
        // An empty Intent is returned rather than null, so the caller receives non-null data.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
