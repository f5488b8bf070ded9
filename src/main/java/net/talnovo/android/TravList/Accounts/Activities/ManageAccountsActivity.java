/*
 * Shows the primary account's name, email and avatar, plus a list of all stored accounts. It has
 * buttons to add an account through the login screen and to open account details. On each resume,
 * the primary account is read again from DatabaseHelper and its views are refreshed, and loader 0
 * is forced to reload the account list. onLoadFinished then stores the list and builds a new
 * adapter over it. Taps on list rows arrive through onAccountClick, which looks up the position in
 * that same stored list.
 */
package net.talnovo.android.TravList.Accounts.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.listeners.AccountClickListener;
import net.talnovo.android.TravList.Accounts.lists.AccountsAdapter;
import net.talnovo.android.TravList.Accounts.lists.AccountsLoader;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.Account;
import de.hdodenhof.circleimageview.CircleImageView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.Util.App;

/**
 * Manage accounts screen
 */

public class ManageAccountsActivity extends FormActivity implements
        LoaderManager.LoaderCallbacks<List<Account>>,
        AccountClickListener {

    // Fields
    private TextView mAddAccountButton;
    private RelativeLayout mPrimaryAccountLayout;
    private CircularProgressView mPrimaryProgress, mAccountsProgress;
    private CircleImageView mPrimaryAvatar;
    private TextView mPrimaryNameView;
    private TextView mPrimaryEmailView;
    private RecyclerView mAccountsList;

    /**
     * Null when no user is logged in. Both the header rendering and the header click handler
     * branch on this.
     */
    private Account mPrimaryAccount;
    /**
     * Set only in onLoadFinished, so it stays null until the first load completes.
     */
    private List<Account> mAccounts;

    private AccountsLoader mAccountsLoader;
    private AccountsAdapter mAccountsAdapter;

    /**
     * Read from the "removeAnimation" extra in onCreate; false when the extra is absent.
     */
    private boolean removeAnimation; // Remove default activity animation from extra

    // Open account details screen
    private void openAccountDetails(Account account) {
        Intent intent = new Intent(this, AccountDetailsActivity.class);
        // The account travels as an intent extra, so Account must be Parcelable or Serializable
        // for this putExtra call to compile.
        intent.putExtra("account", account);
        startActivity(intent);
    }

    // Open login screen
    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void initViews() {
        mAddAccountButton = findViewById(R.id.tv_add_account);

        mPrimaryAccountLayout = findViewById(R.id.rl_primary_account);
        mPrimaryProgress = findViewById(R.id.cpv_loader);
        mPrimaryAvatar = findViewById(R.id.civ_primary_account);
        mPrimaryNameView = findViewById(R.id.tv_primary_name);
        mPrimaryEmailView = findViewById(R.id.tv_primary_email);

        mAccountsList = findViewById(R.id.rv_accounts);
        mAccountsProgress = findViewById(R.id.cpv_accounts);
    }

    /**
     * Left empty: onResume still calls it, but the loading happens directly in onResume.
     */
    @Override
    public void loadData() {}

    private void loadPrimaryAvatar() {
        // With no primary account, the avatar load is skipped and the progress indicator is
        // hidden.
        if(mPrimaryAccount != null) {
            // Load account avatar
            ImageLoader.load(this,
                    mPrimaryAvatar,
                    mPrimaryAccount.getAvatarUrl(),
                    mPrimaryProgress,
                    R.drawable.ic_placeholder_account);
        } else {
            // No account, hide progress
            mPrimaryProgress.setVisibility(View.GONE);
        }
    }

    // Show name, email and avatar of the primary account
    private void showPrimaryAccount() {
        // With an account, the shown name is the first and last name joined by one space, e.g.
        // "Sam" and "Lee" give "Sam Lee".
        if(mPrimaryAccount != null) {
            // Set primary name and email
            mPrimaryNameView.setText(mPrimaryAccount.getFirstName() + " " +
                    mPrimaryAccount.getLastName());
            mPrimaryEmailView.setText(mPrimaryAccount.getEmail());

            // Load primary account avatar
            ImageLoader.load(this,
                    mPrimaryAvatar,
                    mPrimaryAccount.getAvatarUrl(),
                    mPrimaryProgress,
                    R.drawable.ic_placeholder_account);
        } else { // Logged out
            // The logged-out state shows a fixed message, a blank email and the placeholder image.
            mPrimaryNameView.setText(getString(R.string.no_user_logged_in));
            mPrimaryEmailView.setText("");

            ImageLoader.load(this,
                    mPrimaryAvatar,
                    "",
                    mPrimaryProgress,
                    R.drawable.ic_placeholder_account);
        }
    }

    // Create accounts adapter and set to list
    private void setupAccountsList() {
        // Create list and adapter
        mAccountsList.setHasFixedSize(true);
        // This runs on every finished load, so each reload replaces the adapter with a new one
        // holding the latest list.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mAccountsList.setLayoutManager(layoutManager);
        mAccountsAdapter = new AccountsAdapter(this, mAccounts);
        mAccountsList.setAdapter(mAccountsAdapter);
    }

    // Read remove animation parameter from the intent extras
    private void readAnimationExtra() {
        if(getIntent() != null) {
            removeAnimation = getIntent().getBooleanExtra("removeAnimation", false);
        }
    }

    @Override
    public void setupListeners() {
        mAddAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLogin();
            }
        });

        mPrimaryAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPrimaryAccount != null) {
                    openAccountDetails(mPrimaryAccount);
                } else {
                    Toast.makeText(ManageAccountsActivity.this,
                            getString(R.string.no_account_details),
                            Toast.LENGTH_SHORT).show();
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

        // Process extras
        readAnimationExtra();

        // The zero means no enter animation for this screen, while the outgoing screen uses
        // R.anim.exit_right.
        if(removeAnimation) {
            // Override the OS transition animation
            overridePendingTransition(0, R.anim.exit_right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Get primary account details and load data for account views
        mPrimaryAccount = DatabaseHelper.getInstance().getPrimaryAccount();
        // mPrimaryAccount is read again on every resume, so changes made on the login or details
        // screens show up when the user returns here.
        loadData();
        loadPrimaryAvatar();
        showPrimaryAccount();

        // Load account list and start loader
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();

        // Track manage accounts screen
        App.trackScreen(((App) getApplication()).getTracker(),
                "Manage accounts");
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_account;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.manage_accounts);
    }

    /**
     * Loader 0 is created here only the first time, because initLoader in onResume reuses an
     * existing loader with that id. forceLoad then starts a fresh load on every resume. The
     * spinner is shown only at creation, so later reloads do not show it again.
     */
    @Override
    public Loader<List<Account>> onCreateLoader(int id, Bundle args) {
        mAccountsLoader = new AccountsLoader(this);
        mAccountsProgress.setVisibility(View.VISIBLE);
        return mAccountsLoader;
    }

    @Override
    public void onLoaderReset(Loader<List<Account>> loader) {
        // No reset
    }

    @Override
    public void onLoadFinished(Loader<List<Account>> loader, List<Account> accounts) {
        // The adapter and onAccountClick share this list, so adapter positions index directly into
        // it.
        mAccounts = accounts;
        setupAccountsList();
        mAccountsProgress.setVisibility(View.GONE);
    }

    @Override
    public void onAccountClick(int position) {
        // Open account details
        Account account = mAccounts.get(position);
        // position must lie within the list the current adapter was built from.
        openAccountDetails(account);
    }
}
