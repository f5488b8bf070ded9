package net.talnovo.android.TravList.UI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.Account;

/**
 * Dialog type 0 shows only a cancel button, type 1 hides the loader, and type 2 shows the account
 * list. Views exist only after onCreate has run.
 */
public class AccountsDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private CircularProgressView progressView;
    private ImageView imageView;
    private TextView yesButton;
    private TextView noButton;
    private int titleResId;
    private int messageResId;
    private LinearLayout optionsLayout;
    private int dialogType;
    private AccountsDialogListener listener;
    private ArrayList<Account> accounts;
    private int selectedIndex;
    private ListView listView;
    private Context context;

    /**
     * @param dialogType will be used inside one of the switch cases inside this class
     * */
    public AccountsDialog(Context context, int dialogType) {
        super(context);
        this.context = context;
        this.dialogType = dialogType;
    }

    private void applyTextResources() {
        // The text resources are applied only when both the title and message ids are set; neither
        // field is assigned in this class, so they stay 0 unless set elsewhere.
        if (titleResId == 0 || messageResId == 0) {
            return;
        }

        titleView.setText(getContext().getString(titleResId));
        messageView.setText(getContext().getString(messageResId));
    }

    private void setListeners() {
        // listener is set only when the context implements AccountsDialogListener; otherwise a tap
        // throws a NullPointerException.
        getYesButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onComplete();
            }
        });

        getNoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNoClicked();
            }
        });
    }

    /**
     * a function to link all views that we will access in onCreate of the Dialog
     * */
    private void bindViews() {
        messageView = (TextView) findViewById(R.id.txt_dialog_text);
        progressView = (CircularProgressView) findViewById(R.id.cpv_loader);
        imageView = (ImageView) findViewById(R.id.img_title);
        noButton = (TextView) findViewById(R.id.txt_no);
        yesButton = (TextView) findViewById(R.id.txt_yes);
        titleView = (TextView) findViewById(R.id.txt_title);
        optionsLayout = (LinearLayout) findViewById(R.id.ll_options);
    }

    /**
     * applies the layout logic that belongs to the dialog type
     * */
    private void setupLayoutByType() {

        // Any other value, including 2, which is handled in onCreate, leaves the layout untouched.
        switch (dialogType) {
            case 0:
                setupCancelOnlyLayout();
                break;
            case 1:
                setupProgressLayout();
                break;
        }
    }

    /**
     * hides the title and the no button and shows "cancel" on the yes button
     * */
    private void setupCancelOnlyLayout() {
        titleView.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        yesButton.setText(getContext().getString(R.string.cancel));
    }

    /**
     * hides the loading indicator
     * */
    private void setupProgressLayout() {
        progressView.setVisibility(View.GONE);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * function called to change this dialog message
     * */
    public void setMessageText(String message) {
        // Calling this before onCreate has run throws, because messageView is still null.
        this.messageView.setText(message);
    }

    public void setMessage(String message) {
        setMessageText(message);
    }

    /**
     * Must be called before the dialog is created for type 2, since the adapter is built from this
     * list in onCreate.
     */
    public void setAccounts(ArrayList<Account> userAccounts) {
        this.accounts = userAccounts;
    }

    public void showContent() {
        progressView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * set new title to this dialog.
     * */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * reference getters
     * */
    public TextView getYesButton() {
        return yesButton;
    }

    public TextView getNoButton() {
        return noButton;
    }

    /** The primary button is the yes button, the secondary one the no button. */
    public TextView getPrimaryButton() {
        return yesButton;
    }

    public TextView getSecondaryButton() {
        return noButton;
    }

    public LinearLayout getOptionsLayout() {
        return optionsLayout;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public CircularProgressView getProgressView() {
        return progressView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // at this point we have a context so we can establish the interface with the activity
        if (context instanceof AccountsDialogListener) {
            // The dialog's own context is used for the listener, so the activity passed to the
            // constructor is the one notified.
            listener = (AccountsDialogListener) context;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (this.getWindow() != null)
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        // Types 0 and 1 share the alert layout, and only those types are made non-cancelable.
        if (dialogType != 2) {
            setContentView(R.layout.custom_alert_dialog_accounts);
            bindViews(); //now we have setup the content of this dialog and we need to setup the different views that we will access later.
            setCancelable(false);//to make sure that the user will not be able to dismiss the dialog unless he taps on a button
            setupLayoutByType();
        } else {
            setContentView(R.layout.loading_dialog_account_list);
            bindViews();
            // The list layout must also contain the button ids, since bindViews and setListeners
            // use them.
            listView = (ListView) findViewById(R.id.rv_users_accounts);
            AccountListAdapter adapter = new AccountListAdapter(context, accounts);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    // set the app selected account
                    selectedIndex = index;
                    // selectedIndex is set before the listener runs, so onComplete can read the
                    // choice through getSelectedIndex().
                    listener.onComplete();
                    dismiss();
                }
            });

            listView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            yesButton.setVisibility(View.GONE);

            // In the list layout the no button is restyled to match the list rows.
            noButton.setBackgroundResource(R.drawable.account_list_shape_selector);
        }

        applyTextResources();

        setListeners();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (listener != null) {
            listener = null;
        }
    }

    /**
     * the interface defines a way for the dialog to be communicated with.
     * */
    public interface AccountsDialogListener {
        void onComplete();
        void onNoClicked();
    }

    /**
     * Passing 0 as the resource id is valid because getView inflates its own row layout.
     */
    private class AccountListAdapter extends ArrayAdapter<Account> {
        public AccountListAdapter(Context context, ArrayList<Account> userAccounts) {
            super(context, 0, userAccounts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            Account user = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_selection_item, parent, false);
            }

            // set background for the first item
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.account_list_top_element_selector);
            }

            // set background for the bottom item
            else if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.account_list_bottom_element_selector);
            }

            // Lookup view for data population
            TextView tvName = (TextView) convertView.findViewById(R.id.account_email_tv);
            // Populate the data into the template view using the data object
            tvName.setText(user.getEmail());

            // Return the completed view to render on screen
            return convertView;
        }
    }
}
