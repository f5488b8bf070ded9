/*
 * Lists vendors for starting a chat and opens ChatActivity for the chosen one. A VendorLoader
 * fills the vendor list when the activity is created. A tap in AgencyAdapter looks up that
 * vendor's accounts, and when there is more than one, an AccountsDialog asks which to use before
 * openChat passes the account and vendor GUIDs on.
 */
package net.talnovo.android.TravList.Tools.Activities.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Models.Vendor;
import net.talnovo.android.TravList.Tools.chat.AgencyAdapter;
import net.talnovo.android.TravList.Tools.loaders.VendorLoader;
import net.talnovo.android.TravList.UI.AccountsDialog;

public class VendorListActivity extends FormActivity implements LoaderManager.LoaderCallbacks<List<Vendor>>, AgencyAdapter.OnAgencyClickListener, AccountsDialog.AccountsDialogListener {

    private AgencyAdapter vendorAdapter;
    private RecyclerView vendorList;
    AccountsDialog accountPicker;

    /**
     * Set on each tap and read by openChat, including when openChat runs later from the dialog.
     */
    private String selectedVendorGuid;

    private ArrayList<Vendor> vendors = new ArrayList<>();
    private ArrayList<ChatThread> threads = new ArrayList<>();
    /**
     * Accounts of the last tapped vendor; openChat indexes into this list.
     */
    private ArrayList<Account> accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loader id 0; forceLoad starts the load at once.
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();
    }

    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);

        // With no picker for this vendor, the first account is used. An empty account list would
        // throw here.
        int accountIndex = (accountPicker != null) ? accountPicker.getSelectedIndex() : 0;

        Account account = accounts.get(accountIndex);

        // "accountGUID" and "vendorGUID" are the pair ChatActivity reads when no thread or trip
        // service extra is given; it finds or builds the thread for that pair.
        intent.putExtra("accountGUID", account.getUUID().toString());
        intent.putExtra("vendorGUID", selectedVendorGuid);
        intent.putExtra("accountMAIL", account.getEmail());

        startActivity(intent);
    }

    @Override
    public void onComplete() {
        // Opens the chat with the dialog's selected index before closing the dialog.
        openChat();
        accountPicker.dismiss();
    }

    @Override
    public void onNoClicked() {
        accountPicker.dismiss();
    }

    @Override
    public Loader<List<Vendor>> onCreateLoader(int loaderId, Bundle bundle) {
        return new VendorLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<Vendor>> vendorLoader, List<Vendor> data) {
        // Null or empty data hides the list and shows the empty-list text instead.
        if (data != null && data.size() > 0) {

            vendors.clear();
            vendors.addAll(data);

            LinearLayoutManager llm = new LinearLayoutManager(this);
            // A new adapter is built on each load over the vendors list, which is refilled in
            // place.
            vendorAdapter = new AgencyAdapter(vendors, threads, this);
            vendorList.setLayoutManager(llm);
            vendorList.setAdapter(vendorAdapter);

            findViewById(R.id.tv_empty_list).setVisibility(View.GONE);
            vendorList.setVisibility(View.VISIBLE);
        } else {
            vendorList.setVisibility(View.GONE);
            findViewById(R.id.tv_empty_list).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Vendor>> vendorLoader) {}

    // -------------------------- On click implementation ---------------------------- //
    @Override
    public void onAgencyClick(int position) {
        this.selectedVendorGuid = vendors.get(position).getUUID().toString();
        accounts = new ArrayList<>(DatabaseHelper.getInstance().getAccountsForVendor(selectedVendorGuid));
        // Cleared on every tap, so a single-account vendor uses index 0 rather than the selection
        // of a dialog left from an earlier vendor.
        accountPicker = null;
        // One account, or none, goes straight to openChat.
        if (accounts.size() > 1) {
            accountPicker = new AccountsDialog(this, 2);
            accountPicker.setAccounts(accounts);
            accountPicker.show();
        } else openChat();
    }

    //---------------------------- Implement FormActivity ----------------------------//

    @Override
    public int getLayoutResource() {
        return R.layout.activity_chat_agency_list;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.chat_select_agency);
    }

    @Override
    public void initViews() {
        vendorList = findViewById(R.id.rv_agency);
    }

    @Override
    public void loadData() {}

    @Override
    public void setupListeners() {}

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }
}
