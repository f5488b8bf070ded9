/*
 * Opens one chat conversation between an account and a vendor and lets the user send messages in
 * it. loadThreadFromIntent resolves the thread, account and vendor from one of three sets of
 * intent extras. When no thread is stored yet, initThread builds one that exists only in memory.
 * Messages come from a ChatMessagesLoader into the messages list and MessageAdapter, and the two
 * broadcast receivers either reload the messages or refresh the archive icon. Sending stores the
 * thread and then the message locally and starts SyncService, and the options menu archives or
 * restores the thread.
 */
package net.talnovo.android.TravList.Tools.Activities.Chat;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.ChatMessage;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Models.Vendor;
import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.Tools.chat.MessageAdapter;
import net.talnovo.android.TravList.Tools.loaders.ChatMessagesLoader;
import net.talnovo.android.TravList.Tools.receivers.ActionReceiver;
import net.talnovo.android.TravList.Tools.receivers.ReloadReceiver;
import net.talnovo.android.TravList.Util.DateUtils;

public class ChatActivity extends FormActivity implements LoaderManager.LoaderCallbacks<List<ChatMessage>>,
        ActionReceiver.ActionListener, ReloadReceiver.ReloadListener {

    private Vendor vendor;
    private Account account;
    /**
     * Null when no thread could be found or built; otherwise it may be a thread from initThread
     * that exists only in memory until the first send saves it.
     */
    private ChatThread thread;
    private String tripServiceGuid;

    private RecyclerView messageList;
    private EditText messageToSend;
    private ImageView btnSend;
    private TextView tvEmail;

    private ActionReceiver messageReceiver;
    private MessageAdapter messageAdapter;
    private ChatMessagesLoader messageLoader;
    private ReloadReceiver threadReceiver;

    /**
     * True only when loadThreadFromIntent left thread null; a thread built inside
     * loadThreadFromIntent's account and vendor branch leaves this false.
     */
    private boolean isNewThread = false;

    /**
     * Refilled in place by setMessages and appended to on send, so this same list object is the
     * one passed to MessageAdapter.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadThreadFromIntent();

        // A null thread here may still be built by initThread, for example from the trip service
        // named in the intent; if it stays null, sending does nothing and the menu item is hidden.
        if(thread == null){
            isNewThread = true;
            initThread();
        } else {
            isNewThread = false;
        }

        messageReceiver = new ActionReceiver(this);
        threadReceiver = new ReloadReceiver(this);

        // Each registration is undone in onDestroy.
        registerReceiver(messageReceiver, new IntentFilter("chatMessageBroadcast"));
        registerReceiver(threadReceiver, new IntentFilter("chatThreadsBroadcast"));

        // account stays null in several intent cases, such as a stored thread with an empty
        // account GUID, and then the email text is left unchanged.
        if(account != null) {
            tvEmail.setText(account.getEmail());
        }

        // Loader id 0 runs with this activity as callbacks; after a rotation the kept loader is
        // returned without onCreateLoader. forceLoad is needed because the load does not start on
        // its own here.
        messageLoader = (ChatMessagesLoader) getSupportLoaderManager().initLoader(0, null, this);
        messageLoader.forceLoad();
        // Runs for a stored thread and also for one just built by initThread.
        if(thread != null) {
            DatabaseHelper.getInstance().markChatMessagesSeen(thread.getUUID().toString());
        }
        setupActionBar();
    }


    private void initThread() {
        // Fills account and vendor only when neither came from the intent, using the trip
        // service's account GUID and agency GUID; a trip service that is not found leaves both
        // null, and no thread is built.
        if(account == null && vendor == null && !TextUtils.isEmpty(tripServiceGuid)){
            TripService tripService = DatabaseHelper.getInstance().getTripServiceByGuid(UUID.fromString(tripServiceGuid));
            if(tripService != null){
                loadAccountAndVendor(tripService.getAccountGUID(), tripService.getAgencyGUID());
            }
        }

        // Both are required; if either is missing, thread stays null.
        if(account != null && vendor != null) {

            thread = new ChatThread();
            thread.setUUID(UUID.randomUUID());
            // createdAt is stamped now and may be stamped again on send while isNewThread is set;
            // updatedAt starts at 0, the same value every send writes.
            thread.setCreatedAt(DateUtils.getUptimeSeconds());
            thread.setUpdatedAt(0);
            thread.setAccount(account);
            thread.setAccountGUID(account.getUUID().toString());
            thread.setVendor(vendor);
            thread.setVendorGUID(vendor.getUUID().toString());

            if(!TextUtils.isEmpty(tripServiceGuid))
                thread.setTripServiceGUID(tripServiceGuid);
        }
    }

    /**
     * Either lookup may return null, and UUID.fromString throws on a string that is not a UUID.
     */
    private void loadAccountAndVendor(String accountGuid, String vendorGuid) {
        account = DatabaseHelper.getInstance().findAccountByGuid(UUID.fromString(accountGuid));
        vendor = DatabaseHelper.getInstance().getVendorByGuid(UUID.fromString(vendorGuid));
    }


    private void setMessages(List<ChatMessage> messages) {
        // Clears and refills instead of reassigning, so anything holding a reference to this list
        // object sees the new contents.
        if (this.messages != null) this.messages.clear();
        else this.messages = new ArrayList<>();
        this.messages.addAll(messages);
    }

    /**
     * Whitespace-only text counts as blank, matching the trim in buildMessage, so the send handler
     * never stores an empty message.
     */
    private boolean isBlank(EditText field){
        return field.getText().toString().trim().length() == 0;
    }

    /**
     * Three intent shapes are tried in order: "trip_service_GUID", then "thread_GUID", then the
     * "accountGUID" and "vendorGUID" pair. The first two need a stored thread, whose account and
     * vendor GUIDs are loaded at the end. The third looks the thread up by vendor and account and
     * calls initThread when none is stored. The early returns in the first two branches, and a
     * missing pair in the third, leave account and vendor null.
     */
    private void loadThreadFromIntent() {
        if(getIntent() != null) {
            tripServiceGuid = getIntent().getStringExtra("trip_service_GUID");
            String accountGuid, vendorGuid;
            if(!TextUtils.isEmpty(tripServiceGuid)){
                thread = DatabaseHelper.getInstance().getChatThreadByTripService(tripServiceGuid);
                // Returning with thread null lets onCreate fall back to initThread, which loads
                // account and vendor from the trip service.
                if (thread == null) return;
                accountGuid = thread.getAccountGUID();
                vendorGuid = thread.getVendorGUID();
            } else {
                String threadUUID = getIntent().getStringExtra("thread_GUID");

                if (!TextUtils.isEmpty(threadUUID)) {
                    thread = DatabaseHelper.getInstance().getChatThreadByGuid(threadUUID);
                    if (thread == null) return;

                    accountGuid = thread.getAccountGUID();
                    vendorGuid = thread.getVendorGUID();
                    // A stored thread without both GUIDs is kept, but account and vendor stay
                    // null.
                    if (TextUtils.isEmpty(accountGuid) || TextUtils.isEmpty(vendorGuid)) return;
                } else {
                    accountGuid = getIntent().getStringExtra("accountGUID");
                    vendorGuid = getIntent().getStringExtra("vendorGUID");

                    if (!TextUtils.isEmpty(accountGuid) && !TextUtils.isEmpty(vendorGuid)) {
                        loadAccountAndVendor(accountGuid, vendorGuid);
                        thread = DatabaseHelper.getInstance().getChatThreadByVendorAndAccount(vendorGuid, accountGuid);
                        // The new thread exists only in memory, and because thread is now
                        // non-null, onCreate treats it as not new.
                        if (thread == null) initThread();

                        return;
                    } else return;
                }
            }
            loadAccountAndVendor(accountGuid, vendorGuid);
        }
    }

    /**
     * Item 0 of chat_menu is the one toggled; menu must already be inflated, as
     * onCreateOptionsMenu does before calling this.
     */
    private void updateMenuVisibility() {
        if(thread == null) menu.getItem(0).setVisible(false);
        else menu.getItem(0).setVisible(true);
    }

    private void setupMessageList() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        messageList.setLayoutManager(llm);
        messageList.setAdapter(messageAdapter);

        // Skipped on an empty list, where the last position would be -1.
        if(messages.size() != 0) {
            messageList.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Reads account and thread, so both must be non-null; the text is trimmed.
     */
    private ChatMessage buildMessage() {
        ChatMessage message = new ChatMessage();
        message.setCreatedAt(DateUtils.getUptimeSeconds());
        message.setText(messageToSend.getText().toString().trim());
        // Stored as unsynced; the send handler then starts SyncService.
        message.setSynced(false);
        message.setSenderGUID(account.getUUID().toString());
        message.setThreadGUID(thread.getUUID().toString());

        return message;
    }

    /**
     * The new message is the last one of messages, and the list then scrolls to it.
     */
    private void onMessageSent() {
        messageAdapter.notifyItemInserted(messages.size() - 1);
        messageList.scrollToPosition(messages.size() - 1);
        messageToSend.setText("");
    }

    @Override
    public void onAction() {
        // On a started loader this reloads the messages at once; a stopped loader records the
        // change and reloads when it next starts.
        messageLoader.onContentChanged();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_message_list;
    }

    @Override
    public String getTitleText() {
        // Null when no vendor was resolved.
        return (vendor != null) ? vendor.getName() : null;
    }

    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(showHomeButton());
            ab.setTitle(getTitleText());
        }
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    private void toggleArchived(){
        if(thread != null) {
            // Archiving or restoring stamps updatedAt with the current uptime, unlike a send,
            // which writes 0.
            thread.setUpdatedAt(DateUtils.getUptimeSeconds());
            thread.setArchived(!thread.isArchived());
        }
    }

    private void updateArchiveIcon(){
        // Shows the unarchive icon for an archived thread; with no thread, the archive icon is
        // used.
        if(thread != null && thread.isArchived())
            menu.getItem(0).setIcon(ContextCompat
                    .getDrawable(ChatActivity.this, R.drawable.ic_unarchive));
        else menu.getItem(0).setIcon(ContextCompat
                .getDrawable(ChatActivity.this, R.drawable.ic_archive));
    }

    @Override
    public void onComplete() {
        // Runs on a "chatThreadsBroadcast", so the icon follows the thread's archived flag; menu
        // must be inflated by then.
        updateArchiveIcon();
    }

    // --------------------- Loader callbacks ------------------------------------------- //
    @Override
    public Loader<List<ChatMessage>> onCreateLoader(int id, Bundle args) {
        // A thread that is null when the loader is created gets an empty GUID, and since
        // initLoader keeps one loader per id, a thread created later does not change it.
        messageLoader = (thread != null) ? new ChatMessagesLoader(this, thread.getUUID().toString()) :
                new ChatMessagesLoader(this, "");
        return messageLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<ChatMessage>> loader, List<ChatMessage> data) {
        setMessages(data);
        if(vendor != null) {
            // The adapter gets the first character of the vendor name and the vendor GUID; with
            // vendor null, the previous adapter, which may still be null, stays in use.
            messageAdapter = new MessageAdapter(messages, vendor.getName().substring(0, 1), vendor.getUUID().toString());
        }
        setupMessageList();
    }

    @Override
    public void onLoaderReset(Loader<List<ChatMessage>> loader) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registrations in onCreate.
        unregisterReceiver(messageReceiver);
        unregisterReceiver(threadReceiver);
    }

    @Override
    public void initViews() {
        messageList = findViewById(R.id.recycle_view);
        messageToSend = findViewById(R.id.et_message_to_send);
        btnSend = findViewById(R.id.tv_send);
        tvEmail = findViewById(R.id.tv_email_address);
    }

    @Override
    public void loadData() {
        // Only builds a receiver without registering it; onCreate assigns and registers its own
        // ActionReceiver in this same field.
        messageReceiver = new ActionReceiver(this);
    }

    @Override
    public void setupListeners() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a thread (no account or vendor resolved) there is no one to send to.
                if (!isBlank(messageToSend) && thread != null) {

                    // While isNewThread is set, every send stamps createdAt again, so the stored
                    // creation time is a send time rather than the time the screen opened.
                    if (isNewThread){
                        thread.setCreatedAt(DateUtils.getUptimeSeconds());
                    }

                    // Every send writes updatedAt as 0, the same value initThread uses, before
                    // saving.
                    thread.setUpdatedAt(0);
                    // The thread is stored before the message that refers to it by GUID.
                    DatabaseHelper.getInstance().saveChatThread(thread, true);
                    updateArchiveIcon();
                    updateMenuVisibility();

                    ChatMessage message = buildMessage();

                    DatabaseHelper.getInstance().saveChatMessage(message, true);
                    // Appended to the same list the adapter was built with, then onMessageSent
                    // signals the insert at the last index.
                    messages.add(message);
                    onMessageSent();

                    // Sync starts only after both rows are stored locally, with the message marked
                    // unsynced.
                    SyncService.startSync(getApplicationContext());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_menu, menu);

        // Kept for updateArchiveIcon and updateMenuVisibility, which both need it set.
        this.menu = menu;
        updateArchiveIcon();
        updateMenuVisibility();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_archive) {
            // Flips the flag in memory, with updatedAt stamped, and the following save stores it.
            toggleArchived();
            DatabaseHelper.getInstance().saveChatThread(thread, true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
