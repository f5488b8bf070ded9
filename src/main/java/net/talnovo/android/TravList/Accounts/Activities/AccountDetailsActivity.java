/*
 * Shows and edits the Account passed in the "account" extra. It fills the name, email and birthday
 * editors and shows a save button only while values differ from the stored account. From here the
 * user can resend activation, set the account as primary, change email or password, pick a
 * birthday, upload an avatar and log out. initViews must run before loadData and setupListeners,
 * because it reads the intent and creates the text watcher they use. Results come back through
 * onActivityResult request codes, the ImageInputHelper callbacks and the AccountsDialogListener
 * callbacks. An AccountSavedReceiver is registered for the lifetime of the activity.
 */
package net.talnovo.android.TravList.Accounts.Activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.receivers.AccountSavedReceiver;
import net.talnovo.android.TravList.Accounts.requests.ConfirmationTask;
import net.talnovo.android.TravList.Accounts.requests.ImageUploadTask;
import net.talnovo.android.TravList.Accounts.requests.LogoutTask;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Helper.PermissionHelper;
import net.talnovo.android.TravList.Helper.TimePickerActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.Document;
import net.talnovo.android.TravList.UI.AccountsDialog;
import de.hdodenhof.circleimageview.CircleImageView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.AnimationHelper;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.ImageInputHelper;

public class AccountDetailsActivity extends FormActivity implements AccountsDialog.AccountsDialogListener,
        ImageInputHelper.ImageSelectionListener {


    private CircleImageView avatarView;
    private CircularProgressView progressView;
    private CustomEditText firstNameField, lastNameField, emailField, birthdayField, passwordField;
    private TextView saveButton, resendLabel, changeImageLabel, allTripsLabel;
    private Account account;
    private ImageInputHelper imagePicker;
    private RelativeLayout containerLayout;
    private ConfirmationTask resendTask;
    private LogoutTask logoutTask;
    private LinearLayout pickerContainer, maskView;
    /**
     * Birthday chosen in the picker during this session. While it is null, updateSaveButton treats
     * the birthday as unchanged.
     */
    private String birthday = null;
    private TextWatcher changeWatcher;
    /**
     * hideLogout and startManageAccounts come from intent extras. permissionRequested marks a
     * camera request in progress, so a storage grant resumes it.
     */
    private boolean hideLogout, isLoggingOut, startManageAccounts, permissionRequested = false;
    private AccountsDialog logoutDialog;
    private AccountSavedReceiver accountSavedReceiver;

    /**
     * Greys the form and disables the name editors and the password row. Email and birthday only
     * get the grey background; their enabled state is left as it was. enableFields reverses
     * exactly these steps.
     */
    private void disableFields() {
        passwordField.setBackgroundResource(R.drawable.rounded_rectangle_grey_contur);
        firstNameField.setBackgroundResource(R.drawable.rounded_rectangle_grey_contur);
        lastNameField.setBackgroundResource(R.drawable.rounded_rectangle_grey_contur);
        emailField.setBackgroundResource(R.drawable.rounded_rectangle_grey_contur);
        birthdayField.setBackgroundResource(R.drawable.rounded_rectangle_grey_contur);
        changeImageLabel.setTextColor(AppUtils.getColor(this, R.color.grey_upcoming));
        lastNameField.getBaseView().setEnabled(false);
        lastNameField.getEditText().setEnabled(false);
        firstNameField.getBaseView().setEnabled(false);
        firstNameField.getEditText().setEnabled(false);
        passwordField.getBaseView().setEnabled(false);
    }

    private void enableFields() {
        passwordField.setBackgroundResource(R.drawable.custom_edit_text_shape);
        firstNameField.setBackgroundResource(R.drawable.custom_edit_text_shape);
        lastNameField.setBackgroundResource(R.drawable.custom_edit_text_shape);
        emailField.setBackgroundResource(R.drawable.custom_edit_text_shape);
        birthdayField.setBackgroundResource(R.drawable.custom_edit_text_shape);
        changeImageLabel.setTextColor(AppUtils.getColor(this, R.color.bottom_bar_color));
        lastNameField.getBaseView().setEnabled(true);
        lastNameField.getEditText().setEnabled(true);
        firstNameField.getBaseView().setEnabled(true);
        firstNameField.getEditText().setEnabled(true);
        passwordField.getBaseView().setEnabled(true);
    }

    /**
     * If the extra is missing, account stays null. updateConfirmButton and setupListeners use
     * account without a null check, so the extra is effectively required.
     */
    private void loadAccountFromIntent() {
        if (getIntent() != null) {
            account = (Account) getIntent().getSerializableExtra("account");
        }
    }

    private void readIntentFlags() {
        if (getIntent() != null) {
            startManageAccounts = getIntent().getBooleanExtra("startManageAccounts", false);
            hideLogout = getIntent().getBooleanExtra("hideLogout", false);
        }
    }

    /**
     * Chooses the label from two flags. Primary and activated shows the all-trips label and hides
     * the resend label. Any unactivated account offers to resend the activation email. Activated
     * but not primary offers set-as-primary.
     */
    private void updateConfirmButton() {
        if (account.isPrimary() && account.isAccountActivated()) {
            allTripsLabel.setVisibility(View.VISIBLE);
            resendLabel.setVisibility(View.GONE);
        } else if (account.isPrimary() && !account.isAccountActivated()) {
            allTripsLabel.setVisibility(View.GONE);
            resendLabel.setText(getString(R.string.resend_activation_email));
            resendLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kept in a field so onComplete can dismiss its dialog and cancel it later.
                    resendTask = new ConfirmationTask(AccountDetailsActivity.this,
                            getString(R.string.accounts_request_new_confirmation_link));
                    resendTask.execute(account.getEmail());
                }
            });
        } else if (!account.isPrimary() && account.isAccountActivated()) {
            allTripsLabel.setVisibility(View.GONE);
            resendLabel.setText(getString(R.string.set_as_primary));
            resendLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAsPrimary();
                }
            });
        } else if (!account.isPrimary() && !account.isAccountActivated()) {
            allTripsLabel.setVisibility(View.GONE);
            resendLabel.setText(getString(R.string.resend_activation_email));
            resendLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendTask = new ConfirmationTask(AccountDetailsActivity.this,
                            getString(R.string.accounts_request_new_confirmation_link));
                    resendTask.execute(account.getEmail());
                }
            });
        }
    }

    /**
     * Updates the in-memory copy first, so the flag is already set on the object that
     * saveAsPrimaryAccount stores.
     */
    private void setAsPrimary() {
        account.setPrimary(true);
        DatabaseHelper.getInstance().saveAsPrimaryAccount(account);
    }

    /**
     * The dialog only carries text. This activity implements AccountsDialogListener: onComplete
     * starts the logout while this dialog is showing, and onNoClicked dismisses it.
     */
    private void showLogoutDialog() {
        logoutDialog = new AccountsDialog(this, 1);
        logoutDialog.show();
        logoutDialog.setCancelable(true);
        logoutDialog.setTitleText(getString(R.string.log_out));
        logoutDialog.setMessageText(getString(R.string.log_out_alert_details));
    }

    private void openChangeEmail() {
        Intent intent = new Intent(this, ChangeEmailActivity.class);
        intent.putExtra("account", account);
        // Request code 12, which onActivityResult accepts but does nothing with.
        startActivityForResult(intent, 12);
    }

    private void openChangePassword() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        // The account UUID is passed as a string under "guid". No result is expected back.
        intent.putExtra("guid", account.getUUID().toString());
        startActivity(intent);
    }

    private void openGalleryPicker() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        // Request code 4, handled by the gallery branch of onActivityResult.
        startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture"), 4);
    }

    private void showNoInternetDialog() {
        // Dialog of type 0 with its progress spinner swapped for an image. Only one button is
        // shown, labelled Cancel, in the yes slot.
        final AccountsDialog dialog = new AccountsDialog(this, 0);
        dialog.show();
        dialog.setMessageText(getString(R.string.no_internet_connection));
        dialog.getProgressView().setVisibility(View.GONE);
        dialog.getImageView().setVisibility(View.VISIBLE);
        dialog.getYesButton().setText(getString(R.string.cancel));
        dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getNoButton().setVisibility(View.GONE);
    }

    private String getResizedImagePath() {
        // A fixed file in the root of external storage. uploadImage always uploads the file at
        // this path.
        File resizedImage = new File(Environment.getExternalStorageDirectory() + File.separator + "resized.jpg");
        return resizedImage.getAbsolutePath();
    }

    /**
     * Hidden only when both names match the account and the birthday is null or equal to it.
     * Example: with an account named "Ann", typing "Anna" shows the button, and deleting the "a"
     * hides it again.
     */
    private void updateSaveButton() {
        if (account.getFirstName().equals(firstNameField.getEditTextString())
                && account.getLastName().equals(lastNameField.getEditTextString())
                && ((birthday == null) || (birthday.equals(account.getBirthday()))))
            saveButton.setVisibility(View.GONE);
        else saveButton.setVisibility(View.VISIBLE);
    }

    private TextWatcher createTextWatcher() {
        // Stored in changeWatcher, which loadData attaches to the first-name, last-name and
        // birthday editors. Only afterTextChanged does anything.
        changeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        };

        return changeWatcher;
    }

    private void uploadImage(Uri croppedUri, Document.DocumentType imageType) {
        // Connectivity is checked again at upload time. When offline, the dialog is shown and
        // nothing is sent.
        if (AppUtils.isNetworkConnected(this)) {

            new ImageUploadTask(this, account).execute(getResizedImagePath());
        } else {
            showNoInternetDialog();
        }
    }

    private void setStatusBarColor(int colorId) {

        Window window = getWindow();
        // Clearing translucent status and drawing system bar backgrounds lets setStatusBarColor
        // take effect. That call exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(AppUtils.getColor(this, colorId));
        }
    }

    private void populateFields() {
        // A null account leaves the editors untouched. For a non-activated account the container
        // background is left unchanged; only the activated branch sets it to white.
        if (account != null) {
            ImageLoader.loadImage(this, avatarView, account.getImage(), progressView, R.drawable.ic_placeholder_account);

            firstNameField.setEditTextData(account.getFirstName());
            lastNameField.setEditTextData(account.getLastName());
            emailField.setEditTextData(account.getEmail());
            birthdayField.setEditTextData(account.getBirthday());

            if (!account.isActivated()) {
                disableFields();
            } else {
                enableFields();
                containerLayout.setBackgroundColor(AppUtils.getColor(this, R.color.white));
            }
        }
    }

    /**
     * ImageSelectionListener callbacks from imagePicker. Camera images are compressed and rotated,
     * gallery images resized, and a cropped result is uploaded.
     */
    @Override
    public void onCameraImage(Uri uri, File image) {
        imagePicker.compressAndRotate(image);
    }

    /**
     * Each call reruns loadData, which adds changeWatcher to the editors again. updateSaveButton
     * gives the same result however many times it runs.
     */
    public void setAccount(Account account) {
        this.account = account;
        loadData();
    }

    @Override
    public void onGalleryImage(Uri uri, File image) {
        imagePicker.resizeImageFromUri(uri);
    }

    @Override
    public void onCropResult(Uri croppedUri, File croppedImage) {
        uploadImage(croppedUri, Document.DocumentType.IMAGE);
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.iv_account);
        progressView = findViewById(R.id.cpv_loader);
        firstNameField = findViewById(R.id.cet_first_name);
        lastNameField = findViewById(R.id.cet_last_name);
        birthdayField = findViewById(R.id.cet_birtday);
        passwordField = findViewById(R.id.cet_password);
        changeImageLabel = findViewById(R.id.tv_change_image);
        emailField = findViewById(R.id.cet_email);
        resendLabel = findViewById(R.id.txt_confirm_code);
        pickerContainer = findViewById(R.id.ll_container);
        maskView = findViewById(R.id.ll_mask);
        containerLayout = findViewById(R.id.container);
        allTripsLabel = findViewById(R.id.tv_all_trips);
        saveButton = findViewById(R.id.tv_save_changes);

        imagePicker = new ImageInputHelper(this);
        imagePicker.setImageSelectionListener(this);

        // The flags and the account are read here, before loadData and setupListeners need them.
        readIntentFlags();

        loadAccountFromIntent();

        createTextWatcher();
    }

    @Override
    public void loadData() {
        // The watcher is attached before populateFields writes the account values into the
        // editors.
        firstNameField.getEditText().addTextChangedListener(changeWatcher);
        lastNameField.getEditText().addTextChangedListener(changeWatcher);
        birthdayField.getEditText().addTextChangedListener(changeWatcher);

        populateFields();
        updateConfirmButton();
    }

    @Override
    public void setupListeners() {
        passwordField.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangePassword();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the names are copied here. A picked birthday was already set on the account
                // in onActivityResult.
                account.setFirstName(firstNameField.getEditTextString());
                account.setLastName(lastNameField.getEditTextString());

                DatabaseHelper.getInstance().saveAccount(account, true,
                        false, false, true);
            }
        });

        // Decided once, when the listeners are set up. A non-activated account gets no
        // email-change action.
        if (account.isActivated()) {
            emailField.getBaseView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChangeEmail();
                }
            });
        }

        birthdayField.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 11. The picked date comes back in the "checkin" extra.
                Intent intent = new Intent(AccountDetailsActivity.this, TimePickerActivity.class);
                intent.putExtra("timePickerType", TimePickerActivity.PickerType.BIRTHDAY);
                intent.putExtra("date", account.getBirthday());
                intent.putExtra("timePickerTitle", getString(R.string.birthday));
                intent.putExtra("date min", "");
                startActivityForResult(intent, 11);
            }
        });
        changeImageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the no-internet dialog is shown instead of the camera and gallery
                // menu.
                if (!AppUtils.isNetworkConnected(AccountDetailsActivity.this)) {
                    showNoInternetDialog();
                } else {
                    openImageSourceMenu();
                }
            }
        });
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4: gallery pick, 11: birthday picker, 12: e-mail change; anything else goes to the image helper
        if (requestCode != 4) {
            if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    boolean changed = true;
                    // On RESULT_OK this assumes data is non-null.
                    birthday = data.getStringExtra("checkin");
                    // Example: if the stored birthday already equals the picked date, changed
                    // stays false and the save button is not forced visible. A null stored
                    // birthday always counts as a change.
                    if ((account.getBirthday() != null) && (account.getBirthday().equals(birthday))) {
                        changed = false;
                    }
                    account.setBirthday(birthday);
                    // Refreshes the editors so the birthday field shows the new value.
                    loadData();
                    if (changed) saveButton.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 12) {
            } else {
                // Other codes, such as the image helper's own requests, close the source menu and
                // are forwarded to imagePicker.
                hideImageSourceMenu();
                imagePicker.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == RESULT_OK) {
            if (data != null) {
                String path = AppUtils.getFilePath(this, data.getData());
                if (path != null) {
                    imagePicker.compressAndRotate(new File(path));
                    return;
                }
            }
            Toast.makeText(this, getString(R.string.cant_create_local_copy),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the "account_saved" broadcast here and unregistered in onDestroy.
        accountSavedReceiver = new AccountSavedReceiver(this);
        registerReceiver(accountSavedReceiver, new IntentFilter("account_saved"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_account, menu);
        // The logout item is hidden when the hideLogout extra was true.
        menu.findItem(R.id.action_logout).setVisible(!hideLogout);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accountSavedReceiver != null) {
            unregisterReceiver(accountSavedReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            showLogoutDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], final int[] grantResults) {
        // Only the first grant result is checked, and a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Storage grant (17) resumes the camera flow only if requestPermissions set
                // permissionRequested. Camera grant (18) always retries.
                case 17:
                    if (permissionRequested)
                        requestPermissions();
                    break;

                case 18:
                    requestPermissions();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen as "Edit account" to the app tracker.
        App.trackScreen(((App) getApplication()).getTracker(), "Edit account");
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_account_details;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.edit_account);
    }

    @Override
    public void onComplete() {
        // logoutDialog is only set in showLogoutDialog, once the logout menu was used.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutTask = new LogoutTask(this, getString(R.string.logging_out));
            // Logout is sent for the account's UUID string.
            logoutTask.execute(account.getUUID().toString());
            isLoggingOut = false;

        } else if (resendTask != null) {

            resendTask.dismissDialog();
            resendTask.cancel(true);
        } else if (logoutTask != null) {

            logoutTask.dismissDialog();
            logoutTask.cancel(true);
        }
    }

    @Override
    public void onNoClicked() {
        // Dismisses the logout dialog when one was created; nothing else is undone.
        isLoggingOut = false;
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
    }

    public void onLoggedOut() {
        // Flags the account as soft-deleted before storing it through demoteAccount.
        account.setSoftDelete(true);
        DatabaseHelper.getInstance().demoteAccount(account);
    }

    /**
     * Goes through the finish override below, so the ManageAccounts return also applies here.
     */
    public void closeScreen() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // When startManageAccounts was set, ManageAccountsActivity is brought back with CLEAR_TOP
        // and "removeAnimation" after this screen finishes.
        if (startManageAccounts) {
            startActivity(new Intent(this, ManageAccountsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("removeAnimation", true));
        }
    }

    /**
     * Changes the status bar color and slides the picker up over 200 ms. The click listeners are
     * assigned again on every open.
     */
    public void openImageSourceMenu() {
        setStatusBarColor(R.color.status_bar_color);
        pickerContainer.setVisibility(View.VISIBLE);
        AnimationHelper.startTranslateUpAnimation(pickerContainer, this, 200L);
        LinearLayout cameraOption = findViewById(R.id.txt_camera);
        LinearLayout galleryOption = findViewById(R.id.txt_gallery);
        maskView.setVisibility(View.VISIBLE);

        galleryOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryPicker();
                // The gallery chooser is started before the menu closes. The camera option closes
                // the menu before asking for permissions.
                hideImageSourceMenu();
            }
        });
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImageSourceMenu();
            }
        });
        cameraOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImageSourceMenu();
                requestPermissions();
            }
        });
    }

    /**
     * The mask's visibility serves as the open flag. The return value tells the caller whether a
     * menu was actually closed.
     */
    public boolean hideImageSourceMenu() {
        if (maskView.getVisibility() == View.VISIBLE) {
            maskView.setVisibility(View.GONE);
            pickerContainer.setVisibility(View.GONE);
            setStatusBarColor(R.color.bottom_bar_color);
            return true;
        }
        return false;
    }

    /**
     * Checks storage with code 17, then camera with code 18; these are the codes
     * onRequestPermissionsResult switches on. The camera opens only when both checks pass, which
     * also clears permissionRequested. Example: storage missing leaves the flag set, a grant for
     * 17 calls this again, a camera grant for 18 calls it once more, and the camera opens.
     */
    public void requestPermissions() {
        permissionRequested = true;
        if (PermissionHelper.checkStoragePermission(this, 17)) {
            if (PermissionHelper.checkCameraPermission(this, 18)) {
                permissionRequested = false;
                imagePicker.openCamera();
            }
        }
    }
}
