package net.talnovo.android.TravList.Tools.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;

/**
 * Home screen of the tools section; chat and currency taps are forwarded to the host, which must
 * implement ToolsListener to receive them.
 */
public class ToolsFragment extends h {

    private ToolsListener listener;

    private LinearLayout chatLayout;
    private LinearLayout currencyLayout;
    TextView unreadMessagesView;

    private void bindViews(View view) {

        chatLayout = (LinearLayout) view.findViewById(R.id.ll_chat);
        currencyLayout = (LinearLayout) view.findViewById(R.id.ll_currency);

        unreadMessagesView = (TextView) view.findViewById(R.id.tv_unread_messages);


    }

    public static ToolsFragment newInstance() {
        ToolsFragment fragment = new ToolsFragment();
        // Set arguments
        Bundle args = new Bundle();
        // The bundle is empty, so the fragment always starts with no arguments.
        fragment.g(args);
        return fragment;
    }


    private void setClickListeners() {

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener stays null when the host is not a ToolsListener or after i() has run,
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
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tools_main_layout, container, false);
        bindViews(view);
        // The database count is narrowed to int here; the badge is read once per view creation and
        // refreshes only through showUnreadCount.
        int count = (int) DatabaseHelper.getInstance().getUnreadMessagesCount();
        showUnreadCount(count);
        setClickListeners();


        return view;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // A host that does not implement ToolsListener is accepted silently, leaving listener
        // null.
        if(context instanceof ToolsListener) {
            listener = (ToolsListener) context;
        }
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        n();
    }

    /**
     * Any non-zero count, including a negative one, shows the badge; zero hides it entirely rather
     * than showing "0".
     */
    public void showUnreadCount(int count){
        if (count != 0){

            unreadMessagesView.setVisibility(View.VISIBLE);
            unreadMessagesView.setText(a(R.string.chat_notification_alerts,count));
        }
        else{
            unreadMessagesView.setVisibility(View.GONE);
        }

    }

    @Override
    public void i() {
        super.i();
        // Dropping the host reference here keeps the fragment from holding onto it after
        // detaching.
        listener = null;
    }

    public interface ToolsListener {
        void onCurrencyClick();
        void onChatClick();
    }
}
