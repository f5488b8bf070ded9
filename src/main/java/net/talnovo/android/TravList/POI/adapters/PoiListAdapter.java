/*
 * Backs a RecyclerView whose first row is an expandable description and whose later rows each show
 * one PointOfInterest, the one at position minus one, with its title and the content of its first
 * meta entry. The hosting context must implement DestinationCallback: header toggles and row
 * clicks reach it through casts made at click time. The expanded flag persists across binds and is
 * flipped by the header button.
 */
package net.talnovo.android.TravList.POI.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.destination.PointOfInterest;
import net.talnovo.android.TravList.POI.callbacks.DestinationCallback;
import net.talnovo.android.TravList.UI.ExpandableTextView;

public class PoiListAdapter extends RecyclerView.Adapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private String description;
    private List<PointOfInterest> items;
    /**
     * Read each time the header is bound to choose trimming and the button text.
     */
    private boolean expanded;

    public PoiListAdapter(Context context, List<PointOfInterest> items, String description) {
        this.context = context;
        this.items = items;
        this.description = description;
    }

    @Override
    public int getItemCount() {
        // Position 0 is the header, so an empty list still yields one row.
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
    public PoiListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PoiListViewHolder) holder, position);
    }

    public void bindHolder(PoiListViewHolder viewHolder, final int position) {
        if (position==0){ // Check if description is empty
            // The expand button is hidden when there is no description to expand.
            if (description == null || description.length() == 0)
                viewHolder.expandButton.setVisibility(View.GONE);
            else
                viewHolder.expandButton.setVisibility(View.VISIBLE);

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
                    // Only flips the flag; the adapter does not rebind itself, so the callback is
                    // relied on to refresh.
                    expanded = !expanded;
                    ((DestinationCallback)context).onDescriptionToggled();
                }
            });
        }else {
            viewHolder.titleView.setText(items.get(position-1).getTitle());
            // Each listed POI needs at least one meta entry whose content is a String; an empty
            // meta list throws IndexOutOfBoundsException.
            viewHolder.descriptionView.setText((String)items.get(position-1).getMeta().get(0).getContent());
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DestinationCallback)context).onSummarySelected(items.get(position-1));
                }
            });
        }
    }

    public PoiListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View holderView;
        // Header and item rows use different layouts but one holder class; fields whose ids are
        // missing from a layout stay null.
        if (viewType == TYPE_HEADER){
            holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.expand_text_view_layout, parent, false);
        }else {
            holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_row_view, parent, false);
        }

        return new PoiListViewHolder(holderView);
    }

    class PoiListViewHolder extends RecyclerView.ViewHolder {

        private TextView descriptionView;
        private TextView titleView;
        private RelativeLayout container;
        private ExpandableTextView expandableDescription;
        private TextView expandButton;

        PoiListViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.container);
            this.descriptionView = itemView.findViewById(R.id.tv_description);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.expandableDescription = itemView.findViewById(R.id.etv_description);
            this.expandButton = itemView.findViewById(R.id.tv_expand);
        }
    }

}
