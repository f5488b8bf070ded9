/*
 * Lists one segment's flight alerts newest first, grouped under date headers. The constructor and
 * setAlerts copy the alerts into a list the adapter owns and then call buildItems. buildItems
 * sorts that list and builds a flat items list that mixes date strings with alerts. Each item's
 * view type follows its class: a String is a header and a FlightAlert is a row.
 */
package net.talnovo.android.TravList.FlightAlert.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Util.AppUtils;

public class FlightAlertDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * An owned copy, so the sort in buildItems does not reorder the caller's collection.
     */
    private ArrayList<FlightAlert> alerts = new ArrayList<>();
    /**
     * Flat adapter data in which a String date header comes before the first alert of each
     * distinct date.
     */
    private ArrayList<Object> items;
    /**
     * Maps each date string to the sorted index of its first alert.
     */
    private HashMap<String, Integer> firstIndexByDate;


    public FlightAlertDetailsAdapter(Collection<FlightAlert> alerts) {
        this.alerts.addAll(alerts);
        buildItems();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? 0 : 1;
    }

    @Override
    public DetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DetailsViewHolder) holder, position);
    }

    /**
     * Replaces the contents, rebuilds the headers, then redraws the whole list.
     */
    public void setAlerts(Collection<FlightAlert> alerts) {
        if (this.alerts != null) {
            this.alerts.clear();
            this.alerts.addAll(alerts);
            buildItems();
            this.notifyDataSetChanged();
        }
    }


    public void bindViewHolder(DetailsViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // Headers hold the raw date string and are formatted only when displayed.
            holder.timeView.setText(AppUtils.formatDateTime((String) items.get(position)));
        } else {
            FlightAlert alert = (FlightAlert) items.get(position);
            holder.statusView.setText(alert.getStatus());
            // Read alerts get a black bullet and unread alerts a red one.
            if (alert.isRead()) {
                holder.bulletView.setBackgroundResource(R.drawable.circle_image_black);
            } else {
                holder.bulletView.setBackgroundResource(R.drawable.circle_image_red);
            }
        }
    }




    public DetailsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(viewType == 0 ? R.layout.status_listing_header : R.layout.new_statuses_listing_item, parent, false);
        DetailsViewHolder viewHolder = new DetailsViewHolder(view);
        return viewHolder;
    }

    // Sorts alerts newest first and puts a date header before the first alert of each date
    public void buildItems() {
        items = new ArrayList<>();
        Collections.sort(alerts, new Comparator<FlightAlert>() {
            @Override
            public int compare(FlightAlert o1, FlightAlert o2) {
                // Sorts in descending string order of getDate(); Collections.sort is stable, so
                // alerts with equal strings keep their relative order.
                return o2.getDate().compareTo(o1.getDate());
            }
        });
        // Maps each exact date string to its first index in the sorted list, so only identical
        // strings share a header; sorted dates A, A, B give {A: 0, B: 2}.
        firstIndexByDate = new HashMap<>();

        for (int i = 0; i < alerts.size(); i++ ) {
            if (i == 0) {
                firstIndexByDate.put(alerts.get(i).getDate(), 0);
            } else {
                if (firstIndexByDate.get(alerts.get(i).getDate()) == null)
                    firstIndexByDate.put(alerts.get(i).getDate(), i);
            }
        }

        // Emits a header wherever i is a recorded first index, then the alert itself, so {A: 0, B:
        // 2} yields A, alert 0, alert 1, B, alert 2.
        for (int i = 0; i < alerts.size(); i++) {
            if (firstIndexByDate.containsValue(i))
                items.add((alerts.get(i).getDate()));
            items.add(alerts.get(i));
        }
    }


    class DetailsViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView statusView;
        ImageView bulletView;

        DetailsViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.tv_status);
            timeView = itemView.findViewById(R.id.tv_time_received);
            bulletView = itemView.findViewById(R.id.iv_bullet);
        }

    }
}
