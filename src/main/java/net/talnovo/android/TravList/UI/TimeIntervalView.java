/*
 * Shows a scrolling list of consecutive time intervals with a blank row at each end. When
 * scrolling stops, the list snaps one row further in the last scroll direction. setInterval builds
 * the strings and a new adapter. The adapter, the scroll listener and getHourFromTimeInterval all
 * read the shared intervals list, which is null until setInterval has run.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.TimeUtils;

public class TimeIntervalView extends FrameLayout {

    IntervalAdapter adapter;
    ListView listView;
    ArrayList<String> intervals;


    public TimeIntervalView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.time_interval_layout, this);
        setupList();
    }

    public TimeIntervalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.time_interval_layout, this);
        setupList();
    }

    public TimeIntervalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.time_interval_layout, this);
        setupList();
    }

    private void setupList() {
        listView = findViewById(android.R.id.list);

        listView.setOnScrollListener(createScrollListener());
    }

    private AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            // The direction is 1 when the first visible index grew, -1 when it shrank and 0 when
            // it is unchanged; for example, 3 then 5 gives 1.
            int previousFirst = 0;
            int scrollDirection = 1;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollDirection = previousFirst < firstVisibleItem ? 1 : previousFirst > firstVisibleItem ? -1 : 0;
                previousFirst = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On idle the list moves one row further in the last direction, unless its first
                // visible row is 0 or size - 3 (11 with 14 entries). A direction of 0 only aligns
                // the current first row with the top.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getFirstVisiblePosition() != 0
                        && view.getFirstVisiblePosition() != intervals.size() - 3)
                    view.smoothScrollToPositionFromTop(view.getFirstVisiblePosition() + scrollDirection, 0);
            }
        };
    }

    public String getHourFromTimeInterval() {

        // Reads the entry after the first visible row and returns the text before its dash,
        // keeping the trailing space left by the " - " joiner. A blank padding entry has no dash,
        // so substring gets -1 and throws.
        String interval = intervals.get(listView.getFirstVisiblePosition() + 1);
        int separatorIndex = interval.indexOf("-");
        return interval.substring(0, separatorIndex);
    }

    public void setInterval(int i) {
        intervals = new ArrayList<>();
        String time = TimeUtils.getStartTime();
        String endTime;
        // For example, i = 6 gives j = 0, 6, 12, 18, 24: a leading blank, then four intervals that
        // each start where the previous one ended. An i of 0 never ends the loop.
        for (int j = 0; j < 25; j += i) {
            if (j == 0)
                intervals.add("");
            else {
                endTime = TimeUtils.addHours(time, i);
                intervals.add(time + " - " + endTime);
                time = endTime;
            }
        }
        intervals.add("");
        adapter = new IntervalAdapter(intervals);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setSelectedInterval(int which) {
        // Puts entry which at the top, so getHourFromTimeInterval then reads entry which + 1.
        listView.setSelection(which);
    }

    /**
     * getCount and getItem read the outer intervals field directly, and getView inflates each row
     * from time_interval_list_item.
     */
    class IntervalAdapter extends ArrayAdapter {

        IntervalAdapter(ArrayList<String> intervalTitles) {
            super(App.getAppContext(), android.R.layout.list_content, intervalTitles);
        }

        private void setLabel(ViewHolder holder, int position) {
            holder.label.setText(intervals.get(position));
        }

        private void findLabel(ViewHolder holder, View view) {
            holder.label = view.findViewById(R.id.txt_interval);
        }

        public String getInterval(int position) {
            return intervals.get(position);
        }

        @Override
        public int getCount() {
            return intervals.size();
        }

        @Override
        public Object getItem(int position) {
            return getInterval(position);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // A new row finds its label and stores the holder as its tag; a recycled row reuses
            // that tag, so each row view looks up its label only once.
            ViewHolder holder = new ViewHolder();

            if (view == null) {
                view = App.getLayoutInflater().inflate(R.layout.time_interval_list_item, parent, false);
                findLabel(holder, view);
                setLabel(holder, position);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            setLabel(holder, position);

            return view;
        }
    }

    static class ViewHolder {
        TextView label;
    }
}
