/*
 * Shows accommodation services as a list of tappable rows that can be filtered by name. The full
 * list in items never changes, and filteredItems holds the rows on screen; both start as the same
 * list. The Filter from getFilter builds a match list on a worker thread and then swaps it into
 * filteredItems on the main thread. Rows are created by inflateRow and filled by bindHolder, which
 * reads filteredItems by position and sends a tapped item to the context, which must implement
 * AccommodationSelectListener.
 */
package net.talnovo.android.TravList.AddTrip.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.AccommodationService;

public class AccommodationAdapter extends RecyclerView.Adapter<AccommodationAdapter.AccommodationRowHolder> implements Filterable {

    /**
     * Source list given by the caller; filtering reads it but never changes it.
     */
    private List<AccommodationService> items;
    /**
     * Rows currently shown; the constructor replaces this empty list with items itself, so until a
     * filter runs both fields refer to one list.
     */
    private List<AccommodationService> filteredItems = new ArrayList<>();
    private Context context;
    /**
     * Created on the first getFilter call and reused after that, so every call returns the same
     * Filter.
     */
    private Filter filter;

    public AccommodationAdapter(Context context, List<AccommodationService> items) {
        this.context = context;
        this.items = items;
        filteredItems = items;
    }

    @Override
    public int getItemCount() {
        // The count follows the filtered list, e.g. 10 items of which 3 match the filter give 3
        // rows.
        return filteredItems.size();
    }

    @Override
    public AccommodationRowHolder onCreateViewHolder(ViewGroup parent, int position) {
        return inflateRow(parent, position);
    }

    @Override
    public void onBindViewHolder(AccommodationRowHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(AccommodationRowHolder holder, final int position) {
        holder.titleView.setText(filteredItems.get(position).getName());
        // The listener keeps the bind-time position and looks it up in whatever filteredItems
        // holds when tapped; the cast throws ClassCastException if the context does not implement
        // AccommodationSelectListener.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AccommodationSelectListener)context).onAccommodationSelected(filteredItems.get(position));
            }
        });
    }

    public AccommodationRowHolder inflateRow(ViewGroup parent, int position) {

        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches rows itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view, parent, false);
        return new AccommodationRowHolder(rowView);
    }

    class AccommodationRowHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        LinearLayout containerLayout;

        AccommodationRowHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.row_title);
            containerLayout = itemView.findViewById(R.id.ll_container);
        }
    }

    public interface AccommodationSelectListener {
        void onAccommodationSelected(AccommodationService accommodation);
    }

    @Override
    public Filter getFilter() {
        if(filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String charString = constraint.toString();
                    List<AccommodationService> found;
                    // An empty constraint brings back the full list, as the same list object
                    // rather than a copy.
                    if(charString.isEmpty()) {
                        found = items;
                    } else {
                        List<AccommodationService> resultList = new ArrayList<>();
                        for (AccommodationService row : items) {
                            // Case-insensitive substring match that skips rows with a null name,
                            // e.g. "inn" matches "Grand Inn" because both sides are lowercased.
                            if (row.getName() != null && row.getName().toLowerCase().contains(charString.toLowerCase())) {
                                resultList.add(row);
                            }
                        }
                        found = resultList;
                    }
                    FilterResults filterResults = new FilterResults();
                    // This runs on the filter's worker thread, so the shown list is swapped only
                    // in publishResults, on the main thread, with its notify.
                    filterResults.values = found;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Unchecked cast; performFiltering always stores a List here.
                    filteredItems = (List<AccommodationService>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

}
