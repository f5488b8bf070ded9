/*
 * Drives a RecyclerView list whose first row is a fixed "find attractions" entry and whose
 * remaining rows each show one Section's icon, name and point-of-interest count. Row positions are
 * offset by one against the section list, so row n binds options.get(n - 1). Taps go to the
 * hosting Context as a PoiOptionCallback: the first row calls onAllSelected, and each other row
 * calls onOptionSelected with its section. All rows share a single holder type and layout.
 */
package net.talnovo.android.TravList.POI.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.destination.PointOfInterest;
import net.talnovo.android.TravList.Models.destination.Section;
import net.talnovo.android.TravList.POI.callbacks.PoiOptionCallback;
import net.talnovo.android.TravList.Util.AppUtils;

/**
 * Service POI list adapter
 */
public class PoiOptionsAdapter extends RecyclerView.Adapter {


    /**
     * Must not be null, since getItemCount reads its size. An empty list still gives the single
     * fixed first row.
     */
    private List<Section> options;
    /**
     * Besides loading strings and drawables, it is cast to PoiOptionCallback on each tap, so a
     * context that does not implement that interface throws ClassCastException when a row is
     * clicked.
     */
    private Context context;


    public PoiOptionsAdapter(Context context, List<Section> options) {
        this.context = context;
        this.options = options;

    }

    @Override
    public int getItemCount() {
        // One extra row for the fixed first entry, so three sections give four rows.
        return options.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout.
        return createOptionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {

        bindOption(((OptionViewHolder) viewHolder), i);


    }

    public void bindOption(final OptionViewHolder holder, final int position) {

        // Both branches set the background, count visibility, text colour and click listener.
        // Holders are recycled between the first row and section rows, so any property left unset
        // would keep the previous row's state.
        if (position == 0) {

            holder.container.setBackgroundColor(Color.WHITE);
            holder.countView.setVisibility(View.GONE);
            holder.nameView.setText(context.getString(R.string.find_attractions));

            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_poi));
            holder.nameView.setTextColor(AppUtils.getColor(context, R.color.bottom_bar_color));

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((PoiOptionCallback) context).onAllSelected();
                }
            });

        } else {

            holder.container.setBackgroundColor(Color.TRANSPARENT);
            holder.countView.setVisibility(View.VISIBLE);


            holder.nameView.setText(options.get(position - 1).getName());
            // The section's index is used directly as a drawable resource id.
            holder.icon.setImageDrawable(context.getResources().getDrawable(options.get(position - 1).getIndex()));
            holder.nameView.setTextColor(AppUtils.getColor(context, R.color.white));
            List<PointOfInterest> poiSection = options.get(position - 1).getPointsOfInterest().getItems();
            // A null or empty item list hides the count badge. Otherwise the badge shows the list
            // size, so five items show "5".
            if (poiSection == null || poiSection.size() == 0) {

                holder.countView.setVisibility(View.GONE);

            } else {
                holder.countView.setText("" + poiSection.size());

            }


            // position is captured when the row is bound, so a tap reports the section that was
            // bound at that position.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((PoiOptionCallback) context).onOptionSelected(options.get(position - 1));
                }
            });


        }

    }

    public OptionViewHolder createOptionHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.icon_and_text_view, parent, false);

        OptionViewHolder vh = new OptionViewHolder(view);

        return vh;
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameView, countView;
        private RelativeLayout container;
        private View divider;

        OptionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_option_icon);
            container = itemView.findViewById(R.id.container);
            divider = itemView.findViewById(R.id.v_devider);
            countView = itemView.findViewById(R.id.tv_count);
            nameView = itemView.findViewById(R.id.tv_options_name);

        }
    }
}
