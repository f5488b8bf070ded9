/*
 * Shows the messages of one chat as bubbles, choosing among four view types from the sender of
 * each message and of its neighbours. A message with no sender counts as the user's and is
 * inflated from the "from" layout; the others use the "to" layout. bindMessageHolder sets the text
 * and hour, toggles the hour label on tap, and shows a day header whenever the formatted day
 * differs from the previous message. "To" rows also get the sent background and a seen icon.
 */
package net.talnovo.android.TravList.Tools.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.ChatMessage;
import net.talnovo.android.TravList.Util.DateUtils;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder>
{

	private ArrayList<ChatMessage> messages;
	private String vendorGuid;
	private String vendorInitial;

	public MessageAdapter(ArrayList<ChatMessage> messages, String vendorInitial, String vendorGuid)
	{
		this.messages = messages;
		this.vendorInitial = vendorInitial;
		this.vendorGuid = vendorGuid;
	}

	// 0/1 = "from" bubble (first / following), 2/3 = "to" bubble (last of run / other)
	private int getBubbleType(int position)
	{
		if (isSentByUser(position))
		{
			if (position > 0 && isSentByUser(position - 1)) return 1;
			return 0;
		} else
		{
			if (position == messages.size() - 1) return 3;
			// The earlier return for the last index guarantees that position + 1 is in range here.
			if (position != messages.size() - 1 && !isSentByUser(position + 1)) return 2;
			return 3;
		}
	}

	@Override
	public int getItemCount()
	{
		return messages.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// An empty or null list returns 0 without calling getBubbleType.
		if (messages == null || messages.size() == 0) return 0;
		return getBubbleType(position);
	}

	@Override
	public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(MessageViewHolder holder, int position)
	{
		bindMessageHolder(holder, position);
	}

	public void bindMessageHolder(final MessageViewHolder holder, int position)
	{
		// INVISIBLE keeps the name field's space on following bubbles; types 2 and 3 leave
		// agencyNameText untouched.
		if (getItemViewType(position) == 1) holder.agencyNameText.setVisibility(View.INVISIBLE);

		if (getItemViewType(position) == 0)
		{
			// The first bubble of a user run shows vendorInitial in the agency-name field.
			holder.agencyNameText.setText(vendorInitial);
			holder.agencyNameText.setVisibility(View.VISIBLE);
		}

		holder.messageText.setText(messages.get(position).getText());

		// Each tap flips the hour label between GONE and VISIBLE; binding sets its text but never
		// resets its visibility.
		if (holder.dateText != null) {
            holder.messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int visibility = holder.dateText.getVisibility();
                    holder.dateText.setVisibility((visibility == View.GONE ?  View.VISIBLE :  View.GONE));
                }
            });
        }
			holder.dateText.setText(DateUtils.formatHourMinute(messages.get(holder.getAdapterPosition()).getCreatedAt()));

		// The first message always gets a day header, and later ones get one only when their
		// formatted day differs from the previous message's.
		if (isDateChanged(holder.getAdapterPosition()))
		{
			holder.dayText.setVisibility(View.VISIBLE);
			holder.dayText.setText(DateUtils.formatDayMonth(messages.get(holder.getAdapterPosition()).getCreatedAt()));
		} else
		{
			holder.dayText.setVisibility(View.GONE);
		}

		// Only "to" rows set the sent background and the seen icon; "from" rows keep their
		// layout's own background.
		if (getItemViewType(holder.getAdapterPosition()) == 2 || getItemViewType(holder.getAdapterPosition()) == 3)
		{
			holder.bubbleLayout.setBackgroundResource(R.drawable.chat_message_sent);
			if (messages.get(position).isSeen()) holder.seenIcon.setVisibility(View.VISIBLE);
			else holder.seenIcon.setVisibility(View.GONE);
		}
	}

	public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == 0)
		{
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.chat_from_item_layout, parent, false);

			return new MessageViewHolder(view);
		} else if (viewType == 1)
		{
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.chat_from_item_layout, parent, false);
			return new MessageViewHolder(view);
		} else if (viewType == 2)
		{
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.chat_to_item_layout, parent, false);
			return new MessageViewHolder(view);
		} else
		{
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.chat_to_item_layout, parent, false);
			return new MessageViewHolder(view);
		}
	}

	static class MessageViewHolder extends RecyclerView.ViewHolder
	{
		TextView messageText;
		TextView dateText;
		TextView agencyNameText;
		TextView dayText;
		LinearLayout bubbleLayout;
		ImageView seenIcon;

		/**
		 * Both layouts share this holder; a view id missing from the inflated layout leaves its
		 * field null.
		 */
		MessageViewHolder(View itemView)
		{
			super(itemView);
			messageText = itemView.findViewById(R.id.txt_message);
			dateText = itemView.findViewById(R.id.tv_date);
			agencyNameText = itemView.findViewById(R.id.tv_agency_name);
			bubbleLayout = itemView.findViewById(R.id.ll_container);
			dayText = itemView.findViewById(R.id.tv_day);
			seenIcon = itemView.findViewById(R.id.iv_seen);
		}
	}

	/**
	 * A null sender marks the message as the user's own; this test drives both the bubble type and
	 * the layout choice.
	 */
	private boolean isSentByUser(int position)
	{
		ChatMessage message = messages.get(position);
		return message.getSender() == null;
	}

	/**
	 * Days are compared through their formatted strings, so two dates count as the same day
	 * exactly when formatDayMonth gives equal text.
	 */
	private boolean isDateChanged(int position)
	{
		if (position == 0) return true;
		return !DateUtils.formatDayMonth(messages.get(position).getCreatedAt()).equals(
				DateUtils.formatDayMonth((messages.get(position - 1).getCreatedAt())));
	}
}
