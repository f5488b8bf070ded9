/*
 * Builds an editable list for one flight direction: row 0 is a header showing the direction, rows
 * 1 to n hold the n segments, and the last row is an add-segment footer. getItemViewType chooses
 * view type 0, 1 or 2 from the position, inflateHolder builds the matching view and bindHolder
 * wires it, so all three must agree on where the segments start and end. Taps go to the context,
 * which must implement TextListener for the header and SegmentListener for segments and the
 * footer. setDirection changes the header text and icon and the segment rendering, then redraws
 * every row.
 */
package net.talnovo.android.TravList.AddTrip.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.listeners.SegmentListener;
import net.talnovo.android.TravList.AddTrip.listeners.TextListener;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.UI.FlightSegmentView;

public class SegmentListAdapter extends RecyclerView.Adapter<SegmentListAdapter.SegmentListHolder> {

    private Context context;
    private ArrayList<FlightSegment> segments;
    /**
     * Only the value "outbound" gives the departure header; any other value, null included, gives
     * the return header.
     */
    private String direction;

    public SegmentListAdapter(Context context, ArrayList<FlightSegment> segments, String direction) {
        this.context = context;
        this.segments = segments;
        this.direction = direction;
    }

    // Header and add-segment footer around the segments
    @Override
    public int getItemCount() {
        return segments.size() + 2;
    }

    /**
     * Example with 3 segments: the item count is 5, position 0 gives type 0 (header), 1 to 3 give
     * type 1 (segment) and 4 gives type 2 (footer).
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position > 0 && position <= segments.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public SegmentListHolder onCreateViewHolder(ViewGroup parent, int position) {
        return inflateHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(final SegmentListHolder holder, int position) {
        bindHolder(holder, position);
    }

    private void bindHeader(SegmentListHolder holder) {
        // The null check comes first, so a null direction falls through to the return style
        // instead of throwing.
        if (direction != null && direction.equals("outbound")) {
            holder.directionIcon.setImageResource(R.drawable.ic_plane);
            holder.directionText.setText(context.getString(R.string.departure));
        } else {
            holder.directionIcon.setImageResource(R.drawable.ic_flight_back);
            holder.directionText.setText(context.getString(R.string.return_flight));
        }
        // The header reports its click with an empty string; the cast throws if the context does
        // not implement TextListener.
        holder.directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextListener) context).onDirectionClicked("");
            }
        });
    }

    public void showPopupMenu(View view, final SegmentListHolder holder) {
        PopupMenu popup = new PopupMenu(context, view);
        android.view.MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popupmenu, popup.getMenu());
        // The position is read when the menu opens, not when an item is chosen; both actions
        // subtract one to turn the adapter position into a segment index, e.g. adapter position 2
        // is segments index 1.
        final int position = holder.getAdapterPosition();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Removal is only reported; this branch neither edits segments nor calls
                    // notify, so the host has to update the list and the adapter.
                    case R.id.itempremove:
                        ((SegmentListener) context).onSegmentRemoved(position - 1);
                        return true;
                    // The share item sends the same callback as a plain tap on the segment row.
                    case R.id.itemshare:
                        ((SegmentListener) context).onSegmentClicked(position - 1, segments.get(position - 1));
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    public void setDirection(String direction) {
        this.direction = direction;
        // The header and every segment row show the direction, so all rows are refreshed.
        notifyDataSetChanged();
    }

    public void bindHolder(final SegmentListHolder holder, final int position) {
        // Rows are bound by position ranges; with 3 segments, positions 1 and 2 take the middle
        // branch, position 3 (the last segment) takes the branch that sets the first bindSegment
        // flag to true, and position 4 is the footer.
        if (position == 0) {
            bindHeader(holder);
        } else if (position > 0 && position < segments.size()) {
            holder.segmentView.bindSegment(segments.get(position - 1), false, true, false, true, this.direction);
            // The adapter position is read at tap time, so the reported index follows the row if
            // it has moved since binding.
            holder.segmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SegmentListener) context).onSegmentClicked(holder.getAdapterPosition() - 1, segments.get(holder.getAdapterPosition() - 1));
                }
            });
            holder.optionsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(holder.optionsIcon, holder);
                }
            });
        } else if (position > 0 && position == segments.size()) {
            holder.segmentView.bindSegment(segments.get(position - 1), true, true, false, true, this.direction);
            holder.segmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SegmentListener) context).onSegmentClicked(holder.getAdapterPosition() - 1, segments.get(holder.getAdapterPosition() - 1));
                }
            });
            holder.optionsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(holder.optionsIcon, holder);
                }
            });
        } else {
            // The footer passes its raw adapter position, without subtracting one, and a null
            // segment; e.g. with 3 segments the position is 4.
            holder.addSegmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SegmentListener) context).onSegmentClicked(holder.getAdapterPosition(), null);
                }
            });
        }
    }

    /**
     * RecyclerView passes the view type from getItemViewType here, so 0 inflates the header, 1
     * builds a FlightSegmentView and any other value inflates the footer.
     */
    public SegmentListHolder inflateHolder(ViewGroup parent, int position) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (position == 0) { // Header
            view = inflater.inflate(R.layout.header_edit_flight_segments_layout, parent, false);
        } else if (position == 1) { // Items
            // Built in code rather than inflated; SegmentListHolder finds it through the
            // instanceof check.
            view = new FlightSegmentView(context);
        } else { // Footer
            view = inflater.inflate(R.layout.add_flight_segment_edit_flight_fragment, parent, false);
        }
        return new SegmentListHolder(view);
    }

    class SegmentListHolder extends RecyclerView.ViewHolder {

        TextView directionText, timeText, statusText;
        FlightSegmentView segmentView;
        ImageView directionIcon, optionsIcon, bulletIcon;
        RelativeLayout directionLayout, addSegmentLayout;

        /**
         * One holder class serves all three row kinds: every lookup runs on every row, and fields
         * whose ids the row lacks stay null, so each bind branch touches only the fields of its
         * own row kind.
         */
        SegmentListHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.tv_status);
            timeText = itemView.findViewById(R.id.tv_time_received);
            bulletIcon = itemView.findViewById(R.id.iv_bullet);
            directionIcon = itemView.findViewById(R.id.iv_direction);
            optionsIcon = itemView.findViewById(R.id.iv_options);
            directionText = itemView.findViewById(R.id.tv_direction);
            directionLayout = itemView.findViewById(R.id.rl_flight_direction);
            // segmentView is set only for segment rows, whose root view is the FlightSegmentView
            // itself.
            if(itemView instanceof  FlightSegmentView) {
                segmentView = (FlightSegmentView)itemView;
            }
            addSegmentLayout = itemView.findViewById(R.id.rl_add_segment);
        }
    }
}
