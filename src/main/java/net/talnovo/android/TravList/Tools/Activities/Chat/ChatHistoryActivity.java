/*
 * Lists chat threads: the active ones, or the archived ones when started with the "arch" extra.
 * Each onResume runs a ChatThreadsLoader, whose result goes through setThreads into a new
 * ChatHistoryAdapter. An empty result switches to a placeholder that offers either the archive or
 * a hint to ask the agency. A "chatMessageBroadcast" reloads the list while it is shown. Tapping a
 * thread opens ChatActivity, the add button opens VendorListActivity, and the archive link opens a
 * second instance of this activity in archived mode.
 */
package net.talnovo.android.TravList.Tools.Activities.Chat;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Tools.chat.ChatHistoryAdapter;
import net.talnovo.android.TravList.Tools.loaders.ChatThreadsLoader;
import net.talnovo.android.TravList.Tools.receivers.ActionReceiver;

public class ChatHistoryActivity extends FormActivity implements LoaderManager.LoaderCallbacks<List<ChatThread>>,
        ActionReceiver.ActionListener {

    private RecyclerView threadList;
    private ActionReceiver messageReceiver;
    private ChatThreadsLoader threadLoader;
    ChatHistoryAdapter threadAdapter;
    boolean needsReload = true;
    /**
     * Null until the first load finishes; after that it is refilled in place.
     */
    ArrayList<ChatThread> threads;
    TextView noAccountsText;
    FloatingActionButton addChatButton;
    RelativeLayout noThreadsLayout;
    TextView archivedToggle;
    TextView askAgencyText;
    /**
     * Chooses archived or active threads for the loader, the adapter and the title.
     */
    boolean archived;

    /**
     * Null data keeps the previous contents, or leaves a new empty list on the first load, so
     * threads is non-null afterwards. Example: with three threads held and null data, the three
     * remain.
     */
    private void setThreads(List<ChatThread> data) {

        if (threads != null) {
            if (data == null) {
                return;
            }
            threads.clear();
        } else {
            threads = new ArrayList<>();
            if (data == null) {
                return;
            }
        }

        threads.addAll(data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras();

        initActionBar();


        messageReceiver = new ActionReceiver(this);

        registerReceiver(messageReceiver, new IntentFilter("chatMessageBroadcast"));
    }

    private void readIntentExtras() {
        if(getIntent() != null) {
            // Defaults to false, the active list.
            archived = getIntent().getBooleanExtra("arch", false);
        }
    }

    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(showHomeButton());
            ab.setTitle(getTitleText());
        }
    }

    /**
     * threadLoader is set in onResume, which also starts the load.
     */
    @Override
    public void onAction() {
        // A started loader reloads at once; a stopped one keeps the change for its next start.
        threadLoader.onContentChanged();

    }

    //---------------------------- Loader impl. ----------------------------//

    @Override
    public Loader<List<ChatThread>> onCreateLoader(int loaderId, Bundle bundle) {
        // The archived flag is fixed when the loader is created, so a kept loader still filters by
        // the value read in onCreate.
        threadLoader = new ChatThreadsLoader(this, archived);
        return threadLoader;
    }

    @Override
    public void onLoaderReset(Loader<List<ChatThread>> objectLoader) {
        // Drops the adapter so the list shows nothing from a reset loader.
        threadList.setAdapter(null);
    }

    @Override
    public void onLoadFinished(Loader<List<ChatThread>> loader, List<ChatThread> data) {
        setThreads(data);
        // A new adapter is built on each load over the threads list.
        threadAdapter = new ChatHistoryAdapter(this, threads, archived);
        threadList.setAdapter(threadAdapter);

        if (this.threads != null && this.threads.size() != 0) {
            noThreadsLayout.setVisibility(View.GONE);
            archivedToggle.setVisibility(View.GONE);
        } else {
            noThreadsLayout.setVisibility(View.VISIBLE);

            // Counts archived threads in the database regardless of this screen's mode: with none,
            // the hint text shows; otherwise the link to the archive shows instead.
            if(DatabaseHelper.getInstance().countArchivedChatThreads() == 0){
                askAgencyText.setVisibility(View.VISIBLE);
                askAgencyText.setText(getString(R.string.chat_no_conversations_details, getString(R.string.app_name)));
            } else {
                archivedToggle.setVisibility(View.VISIBLE);
                archivedToggle.setText(getString(R.string.archived_conversations));
                askAgencyText.setVisibility(View.INVISIBLE);
            }
        }

        // An archived list that becomes empty, or any null result, closes this screen, so the
        // archive view goes away once its last thread is restored.
        if(data == null || (data.size() == 0 && archived)) {
            finish();
        }

    }

    /**
     * position indexes threads as last loaded; the GUID goes out as "thread_GUID", the second
     * intent shape ChatActivity reads.
     */
    public void openThread(int position) {
        Intent intent = new Intent(ChatHistoryActivity.this, ChatActivity.class);
        intent.putExtra("thread_GUID", threads.get(position).getUUID().toString());
        startActivity(intent);
    }

    //---------------------------- Implement FormActivity ----------------------------//

    @Override
    public int getLayoutResource() {
        return R.layout.activity_chat_history;
    }

    @Override
    public String getTitleText() {
        return this.getString(archived ? R.string.archive : R.string.chat_with_the_agency);
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public void initViews() {
        threadList = findViewById(R.id.rv_chat_history);
        addChatButton = findViewById(R.id.add_chat);
        noAccountsText = findViewById(R.id.tv_no_accounts);
        noThreadsLayout = findViewById(R.id.rl_no_threads);
        archivedToggle = findViewById(R.id.tv_archived_threads);
        askAgencyText = findViewById(R.id.tv_ask_agency);
    }

    @Override
    public void loadData() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        threadList.setLayoutManager(llm);
    }

    @Override
    public void setupListeners() {
        addChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChatHistoryActivity.this, VendorListActivity.class);
                startActivity(i);
            }
        });

        archivedToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a separate instance in archived mode on top of this one rather than
                // reloading this one.
                Intent i = new Intent(ChatHistoryActivity.this, ChatHistoryActivity.class);
                i.putExtra("arch", true);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load runs on every resume, so changes made in ChatActivity show up when returning to
        // this list.
        // After a rotation the kept loader is returned without onCreateLoader.
        threadLoader = (ChatThreadsLoader) getSupportLoaderManager().initLoader(0, null, this);
        threadLoader.forceLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 with RESULT_OK closes an archived list and, in either mode, passes
        // RESULT_OK back to this activity's caller; request code 2 only records whether the result
        // was OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            needsReload = false;
            if(archived) {
                finish();
            }
            setResult(RESULT_OK);
        }
        if (requestCode == 2) {
            needsReload = (resultCode == RESULT_OK);
        }

    }
}
