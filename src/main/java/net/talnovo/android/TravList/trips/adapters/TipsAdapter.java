/*
 * Lists an empty-state heading for the selected tab and then the tips: row 0 is the heading and
 * row n shows tip n-1. The count is one more than the number of tips, so the heading still appears
 * when tips is null or empty.
 */
package net.talnovo.android.TravList.trips.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.ContentManagement;

/**
 * The tips shown on the trips screen while the selected tab has no trips. The first row says
 * which tab is empty (0 = past, 1 = upcoming, 2 = shared); the tips follow.
 */
public class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.TipViewHolder> {

    private Context context;
    private List<ContentManagement> tips;
    /**
     * Any value other than 0 or 2 shows the upcoming heading.
     */
    private int tab;

    public TipsAdapter(Context context, List<ContentManagement> tips, int tab) {
        this.context = context;
        this.tips = tips;
        this.tab = tab;
    }

    @Override
    public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TipViewHolder(LayoutInflater.from(context).inflate(R.layout.trip_tip_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TipViewHolder holder, int position) {
        if (position == 0) {
            holder.titleView.setText(context.getString(tab == 0 ? R.string.trips_empty_past
                    : tab == 2 ? R.string.trips_empty_shared : R.string.trips_empty_upcoming));
            // The content line is hidden for the heading and shown again for tips because holders
            // are recycled between the two kinds of row.
            holder.contentView.setVisibility(View.GONE);
            return;
        }
        // Shifts by one to skip the heading, so row 1 shows the first tip.
        ContentManagement tip = tips.get(position - 1);
        holder.titleView.setText(tip.getTitle());
        holder.contentView.setVisibility(View.VISIBLE);
        holder.contentView.setText(tip.getContent());
    }

    @Override
    public int getItemCount() {
        // A null tip list gives a count of 1, the heading alone.
        return 1 + (tips == null ? 0 : tips.size());
    }

    static class TipViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, contentView;

        TipViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_tip_title);
            contentView = itemView.findViewById(R.id.tv_tip_content);
        }
    }
}
