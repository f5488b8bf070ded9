/*
 * Shows a list of strings as tappable rows with a case-insensitive substring filter. items keeps
 * the full list and filteredItems holds the rows on screen. The Filter from getFilter builds the
 * match list on a worker thread, and publishResults installs it and redraws. A tap sends the row's
 * text to the context, which must implement StringSelectListener.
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

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringRowHolder> implements Filterable {

    private List<String> items;
    private List<String> filteredItems;
    private Context context;

    public StringListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        // Until the first filter runs, filteredItems is the same list object as items.
        filteredItems = items;
    }

    @Override
    public int getItemCount() {
        // The count follows the filtered list, so rows that don't match are neither counted nor
        // bound.
        return filteredItems.size();
    }

    @Override
    public StringRowHolder onCreateViewHolder(ViewGroup parent, int position) {
        return inflateRow(parent, position);
    }

    @Override
    public void onBindViewHolder(StringRowHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(StringRowHolder holder, final int position) {
        holder.titleView.setText(filteredItems.get(position));
        // The tapped text is looked up with the bind-time position in whatever filteredItems holds
        // when the tap happens.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StringSelectListener)context).onStringSelected(filteredItems.get(position));
            }
        });
    }

    public StringRowHolder inflateRow(ViewGroup parent, int position) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view, parent, false);
        return new StringRowHolder(rowView);
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter object, so no filter state is kept between calls.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // An empty constraint brings back the full list, as the same list object rather
                // than a copy.
                if(charString.isEmpty()) {
                    filteredItems = items;
                } else {
                    List<String> resultList = new ArrayList<>();
                    for (String string : items) {
                        // Both sides are lowercased, so "par" matches "Paris".
                        if (string.toLowerCase().contains(charString.toLowerCase())) {
                            resultList.add(string);
                        }
                    }
                    filteredItems = resultList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Unchecked cast; performFiltering always stores a List<String> here.
                filteredItems = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class StringRowHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        LinearLayout containerLayout;

        StringRowHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.row_title);
            containerLayout = itemView.findViewById(R.id.ll_container);
        }
    }

    public interface StringSelectListener {
        void onStringSelected(String string);
    }

}
