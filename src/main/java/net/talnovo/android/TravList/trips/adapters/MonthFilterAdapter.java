/*
 * Builds, once in the constructor, one label for each distinct month among the trips' start dates,
 * in order of first appearance, along with the list position of the first trip in that month. The
 * labels and firstPositions lists stay index-aligned, so row i shows labels[i] and a tap on it
 * reports i and firstPositions[i] to the MonthFilterListener. The selected row is drawn in a
 * different colour, and it changes only through setSelectedIndex.
 */
package net.talnovo.android.TravList.trips.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.trips.alerts.MonthFilterListener;

/**
 * The months of the listed trips' start dates, in list order. Tapping a month tells the listener
 * its index and the list position of its first trip.
 */
public class MonthFilterAdapter extends RecyclerView.Adapter<MonthFilterAdapter.MonthViewHolder> {

    private Context context;
    private MonthFilterListener listener;
    private List<String> labels = new ArrayList<>();
    /**
     * Positions index the full trip list passed in, including trips skipped for having no start
     * date.
     */
    private List<Integer> firstPositions = new ArrayList<>();
    /**
     * Starts on the first month; an index with no row highlights nothing.
     */
    private int selectedIndex = 0;

    public MonthFilterAdapter(Context context, List<Trip> trips, MonthFilterListener listener) {
        this.context = context;
        this.listener = listener;

        // Uses the default locale, so month names follow the device language, with a short month
        // name and a four-digit year.
        SimpleDateFormat format = new SimpleDateFormat("MMM yyyy");
        List<Integer> keys = new ArrayList<>();
        // A null trip list leaves both lists empty, and the adapter has no rows.
        for (int i = 0; trips != null && i < trips.size(); i++) {
            String start = trips.get(i).getStartDate();
            if (start == null || start.equals("")) {
                // Trips with no start date get no month but still advance i, so later positions
                // stay true to the list.
                continue;
            }
            int year = DateUtils.getYear(start);
            int month = DateUtils.getMonth(start);
            // one entry per month, at the month's first trip
            if (!keys.contains(year * 12 + month)) {
                keys.add(year * 12 + month);
                // GregorianCalendar takes a zero-based month, so the label is right only when
                // getMonth returns 0 to 11.
                Calendar calendar = new GregorianCalendar(year, month, 1);
                labels.add(format.format(calendar.getTime()));
                firstPositions.add(i);
            }
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Rebinds every row, so both the previously selected and the newly selected label
        // recolour.
        notifyDataSetChanged();
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MonthViewHolder(LayoutInflater.from(context).inflate(R.layout.month_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MonthViewHolder holder, int position) {
        holder.monthView.setText(labels.get(position));
        holder.monthView.setTextColor(AppUtils.getColor(context,
                position == selectedIndex ? R.color.bottom_icon_color : R.color.bottom_bar_color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position at tap time and ignores taps while the row
                // has none, such as during a removal animation.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    listener.onMonthFilterChanged(index, firstPositions.get(index));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    static class MonthViewHolder extends RecyclerView.ViewHolder {
        TextView monthView;

        MonthViewHolder(View itemView) {
            super(itemView);
            monthView = itemView.findViewById(R.id.tv_month);
        }
    }
}
