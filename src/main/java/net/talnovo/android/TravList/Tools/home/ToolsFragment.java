/*
 * Shows a tools screen with a chat entry, a currency entry and an unread-message badge, and passes
 * taps on the entries to the host activity. onAttach keeps the host as the listener only when it
 * implements ToolsListener, and onDetach clears it. onCreateView inflates the layout, binds the
 * views, reads the unread count from the DatabaseHelper singleton into the badge, and then wires
 * the click handlers. setUnreadMessages can be called again later to refresh the badge, but only
 * after onCreateView has bound the views.
 */
package net.talnovo.android.TravList.Tools.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;

public class ToolsFragment extends Fragment {

    /**
     * Host callback, set in onAttach and cleared in onDetach.
     */
    private ToolsListener listener;

    private LinearLayout chatLayout;
    private LinearLayout currencyLayout;
    TextView unreadMessagesView;

    /**
     * Must run before setUnreadMessages and setClickListeners, because both dereference these
     * fields.
     */
    private void bindViews(View view) {

        chatLayout = view.findViewById(R.id.ll_chat);
        currencyLayout = view.findViewById(R.id.ll_currency);

        unreadMessagesView = view.findViewById(R.id.tv_unread_messages);


    }

    /**
     * Creates the fragment with an empty arguments bundle. onCreate reads the arguments, but
     * nothing is stored in them.
     */
    public static ToolsFragment newInstance() {
        ToolsFragment fragment = new ToolsFragment();
        // Set arguments
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    private void setClickListeners() {

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener stays null when the host is not a ToolsListener or after onDetach() has run,
                // so this tap would then throw.
                listener.onChatClick();
            }
        });

        currencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCurrencyClick();
            }
        });

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tools_main_layout, container, false);
        bindViews(view);
        // The database count is narrowed to int here; the badge is read once per view creation and
        // refreshes only through setUnreadMessages.
        int count = (int) DatabaseHelper.getInstance().getUnreadMessagesCount();
        setUnreadMessages(count);
        setClickListeners();


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ToolsListener) {
            listener = (ToolsListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * A count of 0 hides the badge with GONE, so it takes no layout space. Any other value,
     * negative included, shows it: 3 is formatted through chat_notification_alerts with 3 as the
     * argument. Calling this before onCreateView has bound unreadMessagesView throws a
     * NullPointerException.
     */
    public void setUnreadMessages(int count){
        if (count != 0){

            unreadMessagesView.setVisibility(View.VISIBLE);
            unreadMessagesView.setText(getString(R.string.chat_notification_alerts,count));
        }
        else{
            unreadMessagesView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the host activity to receive taps on the two tool entries.
     */
    public interface ToolsListener {
        void onCurrencyClick();
        void onChatClick();
    }
}
