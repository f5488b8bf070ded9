/*
 * Lists chat threads in a RecyclerView, grouped by account, and when not showing archived threads
 * adds one trailing row that links to the archived conversations. For each thread row,
 * bindThreadHolder refreshes the vendor from the database, queries the thread's latest message and
 * unread count, and shows the account email above the first thread of each run sharing an account
 * GUID. getItemViewType returns 0 or 1 and inflateViewHolder picks the layout from it. A thread
 * click calls back into ChatHistoryActivity, which must be the Context, while the archived row
 * starts a new ChatHistoryActivity with the "arch" extra.
 */
package net.talnovo.android.TravList.Tools.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.ChatMessage;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Models.Vendor;
import net.talnovo.android.TravList.Tools.Activities.Chat.ChatHistoryActivity;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;

public class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryAdapter.ChatHistoryViewHolder>
{
	private Context context;
	private ArrayList<ChatThread> threads;
	/**
	 * When true, the list shows archived threads itself, so no link row is appended.
	 */
	private boolean showArchived;


	public ChatHistoryAdapter(Context context, ArrayList<ChatThread> threads, boolean showArchived)
	{
		this.context = context;
		this.threads = threads;
		this.showArchived = showArchived;
	}

	@Override
	public int getItemCount()
	{
		// one extra row for the archived conversations link
		if (!showArchived) return threads.size() + 1;
		// Example: 3 threads with showArchived false give 4 rows, and position 3 becomes view type
		// 1.
		return threads.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// 0 = thread row, 1 = archived conversations row
		if (position < threads.size()) return 0;
		else return 1;
	}

	@Override
	public ChatHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(ChatHistoryViewHolder holder, int position)
	{
		bindThreadHolder(holder, position);
	}

	public void bindThreadHolder(final ChatHistoryViewHolder holder, final int position)
	{
		// holder.getAdapterPosition() is read again on every use instead of the bound position, so
		// the row index is the holder's at the time of the read.
		if (getItemViewType(holder.getAdapterPosition()) == 0)
		{
			// The vendor is refreshed through its DAO before the logo and name are read; on
			// SQLException neither view is set by this binding.
			Vendor vendor = threads.get(holder.getAdapterPosition()).getVendor();
			if (vendor != null)
			{
				try
				{
					DatabaseHelper.getInstance().getVendorDao().refresh(vendor);
					ImageLoader.displayImage(context, holder.avatarView, vendor.getLogo(), null, R.drawable.ic_user);
					holder.corporationName.setText(vendor.getName());
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}

			// The latest message is looked up by the thread id's string form; a null result stops
			// the binding further down.
			ChatMessage message = DatabaseHelper.getInstance().getLatestChatMessage(threads.get(holder.getAdapterPosition()).getId().toString());
			holder.boxLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((ChatHistoryActivity) context).openThread(holder.getAdapterPosition());
				}
			});
			if (threads.get(holder.getAdapterPosition()) != null)
			{
				// A zero unread count hides the badge; any other count is shown through
				// AppUtils.formatNumber after narrowing to int.
				long count = DatabaseHelper.getInstance().countUnreadMessagesByThread(threads.get(holder.getAdapterPosition()).getId().toString());
				if (count != 0)
				{
					holder.newMessagesCount.setVisibility(View.VISIBLE);
					holder.newMessagesCount.setText(String.valueOf(AppUtils.formatNumber((int) count)));
				} else holder.newMessagesCount.setVisibility(View.GONE);
			}

			// Without a message, the time, date, text colour, text and account header are left
			// unset by this binding.
			if (message == null) return;
			holder.lastHour.setText(DateUtils.formatHourMinute(message.getCreatedAt()));
			holder.lastDate.setText(DateUtils.formatDayMonthShort(message.getCreatedAt()));
			// Only a message that is unseen and has no sender gets bottom_bar_color; every other
			// message gets grey_upcoming.
			if (!message.isSeen() && message.getSender() == null)
				holder.lastMessage.setTextColor(AppUtils.getColor(context, R.color.bottom_bar_color));
			else
				holder.lastMessage.setTextColor(AppUtils.getColor(context, R.color.grey_upcoming));
			holder.lastMessage.setText(message.getText());

			// bindAccountName receives the bound position, while the header decision and the other
			// lookups use the adapter position.
			if (isFirstOfGroup(holder.getAdapterPosition()))
			{
				holder.userName.setVisibility(View.VISIBLE);
				bindAccountName(holder.userName, holder.divider, position);
			} else
			{
				holder.userName.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
			}
		} else
		{
			// The archived row queries the database for its count on each bind; zero hides the
			// label and sets no click listener.
			int archivedThreads = DatabaseHelper.getInstance().countArchivedChatThreads();
			if (archivedThreads != 0)
			{
				holder.archivedThreadsLabel.setVisibility(View.VISIBLE);
				holder.archivedThreadsLabel.setText(context.getString( R.string.archived_conversations,  archivedThreads));
				holder.archivedThreadsLabel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						context.startActivity(createHistoryIntent());
					}
				});
			} else
			{
				holder.archivedThreadsLabel.setVisibility(View.GONE);
			}
		}
	}

	private void bindAccountName(TextView userName, TextView divider, int position)
	{
		// UUID.fromString throws IllegalArgumentException if the stored account GUID is not in
		// UUID form. The divider is made INVISIBLE, keeping its space, whereas rows that are not
		// first in a group set it GONE.
		Account account = DatabaseHelper.getInstance().findAccountByGuid(UUID.fromString(threads.get(position).getAccountGuid()));
		if (account != null) userName.setText(account.getEmail());
		divider.setVisibility(View.INVISIBLE);
	}

	private Intent createHistoryIntent()
	{
		Intent intent = new Intent(context, ChatHistoryActivity.class);
		// The boolean extra "arch" is set to true for the activity opened from the archived row.
		intent.putExtra("arch", true);
		return intent;
	}

	public ChatHistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType)
	{
		// View type 0 gets the thread layout; any other value gets the archived-threads layout.
		if (viewType == 0)
		{
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.chat_history_item_layout, parent, false);
			return new ChatHistoryViewHolder(view);
		} else
		{
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.chat_arhived_threads_layout, parent, false);
			return new ChatHistoryViewHolder(view);
		}
	}

	/**
	 * Both layouts share this holder, and findViewById returns null for ids missing from the
	 * inflated layout, so only the fields of the matching layout can be used.
	 */
	static class ChatHistoryViewHolder extends RecyclerView.ViewHolder
	{
		ImageView avatarView;
		TextView corporationName;
		TextView lastMessage;
		TextView lastHour;
		TextView lastDate;
		TextView newMessagesCount;
		TextView archivedThreadsLabel;
		TextView archiveLabel;
		LinearLayout boxLayout;
		LinearLayout deleteLayout;
		FrameLayout container;
		TextView userName;
		TextView divider;

		public ChatHistoryViewHolder(View itemView)
		{
			super(itemView);
			avatarView = itemView.findViewById(R.id.img_agency);
			corporationName = itemView.findViewById(R.id.tv_corporation);
			lastMessage = itemView.findViewById(R.id.last_message);
			lastHour = itemView.findViewById(R.id.tv_last_hour);
			container = itemView.findViewById(R.id.container);
			userName = itemView.findViewById(R.id.tv_user);
			newMessagesCount = itemView.findViewById(R.id.tv_new_messages);
			lastDate = itemView.findViewById(R.id.tv_last_date);
			archivedThreadsLabel = itemView.findViewById(R.id.tv_archived_threads);
			archiveLabel = itemView.findViewById(R.id.tv_arch);
			boxLayout = itemView.findViewById(R.id.ll_box);
			deleteLayout = itemView.findViewById(R.id.ll_delete);
			divider = itemView.findViewById(R.id.devider);
		}
	}

	/**
	 * A row starts a group when it is first or its account GUID differs from the previous row's.
	 * For GUIDs A, A, B, rows 0 and 2 start groups, so threads must arrive grouped by account to
	 * get one header per account.
	 */
	private boolean isFirstOfGroup(int pos)
	{
		if (pos == 0) return true;
		return !threads.get(pos - 1).getAccountGuid().equals(threads.get(pos).getAccountGuid());
	}
}
