/*
 * Shows each Account as a list row with full name, email and an avatar loaded with a progress
 * spinner, and passes row taps to the hosting context. RecyclerView calls onCreateViewHolder to
 * inflate a row and keep its child views in an AccountViewHolder, then onBindViewHolder to fill
 * that row for a position. The tap handler reports that position through the context, which the
 * constructor casts to AccountClickListener. The list is kept by reference, not copied, so changes
 * to it show only after the adapter is notified.
 */
package net.talnovo.android.TravList.Accounts.lists;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.listeners.AccountClickListener;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.Account;
import de.hdodenhof.circleimageview.CircleImageView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.AccountViewHolder> {

    private Context context;

    private List<Account> accounts;

    private AccountClickListener listener;

    public AccountsAdapter(Context context, List<Account> accounts) {
        this.context = context;
        this.accounts = accounts;
        // The context must implement AccountClickListener; any other context makes this cast throw
        // ClassCastException when the adapter is built, not later when a row is tapped.
        this.listener = (AccountClickListener) context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any accounts have
        // loaded.
        return accounts != null ? accounts.size() : 0;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        bindAccount(holder, position);
    }

    public void bindAccount(AccountViewHolder holder, final int position) {
        // position must lie within the current list; get throws IndexOutOfBoundsException
        // otherwise.
        Account account = accounts.get(position);

        // First and last name are joined with one space, e.g. "Ann" and "Lee" give "Ann Lee".
        holder.nameView.setText(account.getFirstName() + " " + account.getLastName());
        holder.emailView.setText(account.getEmail());

        // The placeholder drawable and this row's progress view go to ImageLoader along with the
        // image, so one call handles the whole avatar area.
        ImageLoader.loadImageWithProgress(context, holder.avatarView, account.getImage(), holder.progressView, R.drawable.ic_placeholder_account);

        // A new listener is set on every bind and replaces the one from the view's previous use,
        // so a recycled row reports the position it was last bound to.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountClick(position);
            }
        });
    }

    public AccountViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's own parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_account_layout, parent, false);
        return new AccountViewHolder(view);
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so each later bind reuses
     * them instead of searching the view tree again.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        private TextView emailView;

        private CircularProgressView progressView;

        private CircleImageView avatarView;

        private RelativeLayout itemContainer;

        AccountViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            emailView = view.findViewById(R.id.tv_email);
            progressView = view.findViewById(R.id.cpv_loader);
            avatarView = view.findViewById(R.id.civ_primary_account);
            itemContainer = view.findViewById(R.id.rl_container);
        }
    }
}
