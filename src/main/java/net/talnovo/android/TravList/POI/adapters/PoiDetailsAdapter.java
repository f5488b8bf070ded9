/*
 * Backs a RecyclerView whose first row is an expandable description and whose later rows each show
 * one MetaEntry, the one at position minus one. The constructor drops entries with null content
 * from the given list itself, so the caller's list shrinks too. Phone and web rows get an action
 * icon and a click that sends the content to the hosting context, which must implement
 * WeatherCallback because every click casts it.
 */
package net.talnovo.android.TravList.POI.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.destination.MetaEntry;
import net.talnovo.android.TravList.POI.callbacks.WeatherCallback;
import net.talnovo.android.TravList.UI.ExpandableTextView;

public class PoiDetailsAdapter extends RecyclerView.Adapter {



    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;


    private Context context;
    private String description;
    private List<MetaEntry> items;
    /**
     * False until the header button is pressed; it is read only when the header is bound, so a
     * toggle shows once the header is rebound.
     */
    private boolean expanded;


    public PoiDetailsAdapter(Context context, List<MetaEntry> items,String description) {
        this.context = context;
        this.items = items;
        // Runs on the list just assigned and before any binding, so positions match the filtered
        // list.
        this.removeEmptyItems();
        this.description = description;
    }

    private void bindRowClick(int position, PoiDetailsViewHolder viewHolder, final String value){
        // Types are matched exactly, so "Phone" or any other value takes the final branch.
        if (items.get(position-1).getType().equals("phone")){ // Bind phone call click

            viewHolder.actionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_call_service));
            viewHolder.actionContainer.setVisibility(View.VISIBLE);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WeatherCallback)context).onPhoneSelected(value);
                }
            });

        } else if (items.get(position-1).getType().equals("www")){ // Bind browser click
            viewHolder.actionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_web));
            viewHolder.actionContainer.setVisibility(View.VISIBLE);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WeatherCallback)context).onWebsiteSelected(value);
                }
            });
        } else {
            // Holders are reused, so the listener is cleared to stop a plain row keeping the phone
            // or web click from its previous binding.
            viewHolder.container.setOnClickListener(null);
        }
    }



    private void removeEmptyItems() {
        // After a removal i steps back so the entry shifted into slot i is checked too; e.g. [a,
        // null, null, b] becomes [a, b].
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getContent() == null){
                items.remove(i);
                i--;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is counted for the header, so an empty list still shows the description
        // row.
        return items.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;
        else
            return TYPE_ITEM;
    }

    @Override
    public PoiDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PoiDetailsViewHolder) holder, position);
    }

    public void bindHolder(PoiDetailsViewHolder viewHolder, final int position) {
        if (position==0){ // Check if description is empty
            if (description == null || description.length() == 0)
                viewHolder.expandButton.setVisibility(View.GONE);
            else
                viewHolder.expandButton.setVisibility(View.VISIBLE);

            // Button text and trimming follow the shared flag, so the header matches the last
            // toggle each time it is bound.
            if (expanded) {
                viewHolder.expandButton.setText(this.context.getString(R.string.show_less));
                viewHolder.expandableDescription.setTrim(false);
            } else {
                viewHolder.expandableDescription.setTrim(true);
                viewHolder.expandButton.setText(this.context.getString(R.string.read_more));
            }

            viewHolder.expandableDescription.setText(description);

            viewHolder.expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only flips the flag; the adapter does not refresh here and leaves that to
                    // the callback.
                    expanded = !expanded;
                    ((WeatherCallback) context).onDescriptionToggled();
                }
            });
        }else {
            viewHolder.titleView.setText(items.get(position-1).getType());
            // Bind details description
            String value = (String)items.get(position-1).getContent();
            viewHolder.descriptionView.setText(value);

            // Bind row click for phone or web entries
            bindRowClick(position,viewHolder,value);
        }
    }

    public PoiDetailsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View holderView;
        // Both layouts share one holder class; fields whose ids are missing from the inflated
        // layout stay null, so header rows use only the expand views and item rows the others.
        if (viewType == TYPE_HEADER){
            holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.expand_text_view_layout, parent, false);
        }else {
            holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_row_view, parent, false);
        }

        return new PoiDetailsViewHolder(holderView);
    }




    class PoiDetailsViewHolder extends RecyclerView.ViewHolder {

        private TextView descriptionView;
        private TextView titleView;
        private RelativeLayout container;
        private ExpandableTextView expandableDescription;
        private TextView expandButton;

        private RelativeLayout actionContainer;
        private ImageView actionIcon;

        PoiDetailsViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.container);
            this.descriptionView = itemView.findViewById(R.id.tv_description);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.expandableDescription = itemView.findViewById(R.id.etv_description);
            this.expandButton = itemView.findViewById(R.id.tv_expand);

            this.actionContainer = itemView.findViewById(R.id.rl_container);
            this.actionIcon = itemView.findViewById(R.id.iv_service);

        }

    }

}
