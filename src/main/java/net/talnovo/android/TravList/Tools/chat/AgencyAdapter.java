/*
 * Lists vendors in a RecyclerView, one row per vendor, showing the vendor's name and logo and a
 * label chosen by whether a chat thread exists at the same index. onCreateViewHolder delegates to
 * inflateViewHolder and onBindViewHolder to bindAgencyHolder. Row clicks are forwarded to the
 * Context, which must implement OnAgencyClickListener.
 */
package net.talnovo.android.TravList.Tools.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Models.Vendor;

public class AgencyAdapter extends RecyclerView.Adapter<AgencyAdapter.AgencyViewHolder>
{
	/**
	 * vendors drives the row count; threads is matched to vendors by list index only, not by
	 * vendor identity.
	 */
	private ArrayList<Vendor> vendors;
	private Context context;
	private ArrayList<ChatThread> threads;

	public AgencyAdapter(ArrayList<Vendor> vendors, ArrayList<ChatThread> threads, Context context)
	{
		this.vendors = vendors;
		this.context = context;
		this.threads = threads;
	}

	@Override
	public int getItemCount()
	{
		// Only vendors is counted, so extra entries in threads add no rows.
		return vendors.size();
	}

	@Override
	public AgencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(AgencyViewHolder holder, int position)
	{
		bindAgencyHolder(holder, position);
	}

	public void bindAgencyHolder(final AgencyViewHolder holder, int position)
	{
		// The holder's current adapter position is used instead of the position argument.
		Vendor vendor = vendors.get(holder.getAdapterPosition());
		if (vendor != null) holder.nameText.setText(vendor.getName());

		// With 2 threads, rows 0 and 1 get the continue label and row 2 onward the start-new
		// label; with a null context no label is set.
		if(threads != null && threads.size() > holder.getAdapterPosition() && context !=null) {
			holder.labelText.setText(context.getString(R.string.chat_continue_conversation));
		}else if(context != null) {
			holder.labelText.setText(context.getString(R.string.chat_start_new_conversation));
		}

		if (vendor != null) ImageLoader.loadImage(context, holder.logoView,
				vendor.getLogo(), null, R.drawable.ic_user);

		// The cast happens at click time, so a Context that does not implement
		// OnAgencyClickListener throws ClassCastException on the first tap.
		holder.itemLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((OnAgencyClickListener) context).onAgencyClick(holder.getAdapterPosition());
			}
		});
	}


	public AgencyViewHolder inflateViewHolder(ViewGroup parent, int viewType)
	{
			// attachToRoot is false because RecyclerView attaches the row itself; viewType is
			// ignored since there is a single layout.
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.chat_agency_item_layout, parent, false);
			return new AgencyViewHolder(view);
	}

	static class AgencyViewHolder extends RecyclerView.ViewHolder
	{
		ImageView logoView;
		TextView nameText;
		TextView labelText;
		RelativeLayout itemLayout;

		AgencyViewHolder(View itemView)
		{
			super(itemView);
			logoView = itemView.findViewById(R.id.img_agency);
			nameText = itemView.findViewById(R.id.tv_agency_name);
			itemLayout = itemView.findViewById(R.id.ll_item_view);
			labelText = itemView.findViewById(R.id.tv_label);
		}
	}

	public interface OnAgencyClickListener
	{
		void onAgencyClick(int pos);
	}
}
