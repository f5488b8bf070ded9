/*
 * Binds each trip into a row showing its name, date range, a status or shared-by line, weather
 * outside past mode, and a city or country image. Before anything is read, loadPlace refreshes
 * from the database a city or country whose name is still null, so their other fields, such as the
 * image URL, are loaded. Taps on the row and on its options icon go to the TripActionListener with
 * the trip. setMode only stores the new mode, so rows change on their next bind.
 */
package net.talnovo.android.TravList.trips.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Country;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.UI.WeatherView;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.trips.alerts.TripActionListener;

/**
 * Rows of the trips screen. The mode is the selected tab: 0 = past, 1 = upcoming, 2 = shared;
 * past trips show no weather.
 */
public class TripListAdapter extends RecyclerView.Adapter<TripListAdapter.TripViewHolder> {

    private Context context;
    /**
     * May be null, in which case the list shows no rows.
     */
    private List<Trip> trips;
    private TripActionListener listener;
    private int mode;
    /**
     * Used to tell trips shared by others from the account's own; a null account treats every
     * shared trip as shared by someone else.
     */
    private Account account;

    public TripListAdapter(Context context, List<Trip> trips, TripActionListener listener, int mode, Account account) {
        this.context = context;
        this.trips = trips;
        this.listener = listener;
        this.mode = mode;
        this.account = account;
    }

    /**
     * Does not notify the adapter; rows already bound keep the old mode until they are rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TripViewHolder(LayoutInflater.from(context).inflate(R.layout.trip_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TripViewHolder holder, int position) {
        final Trip trip = trips.get(position);
        // Runs before any field is read, so the image fallback below sees a loaded city and
        // country.
        loadPlace(trip);

        holder.nameView.setText(trip.getName());
        if (trip.getStartDate() != null) {
            holder.intervalView.setVisibility(View.VISIBLE);
            // The last argument is true only on the past tab.
            holder.intervalView.setText(DateUtils.formatDateRange(trip.getStartDate(), trip.getEndDate(), mode == 0));
        } else {
            holder.intervalView.setVisibility(View.GONE);
        }

        // Reset first because the holder may be recycled from a row that showed a status.
        holder.statusView.setVisibility(View.GONE);
        // Status 0 shows the new label and status 1 shows the updated label; any other value
        // leaves the line hidden unless the shared check below fills it.
        if (trip.getStatus() == 0) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(context.getString(R.string.trip_status_new));
        } else if (trip.getStatus() == 1) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(context.getString(R.string.trip_status_updated));
        }
        // a trip shared with this account names the account that shared it
        if (trip.isShared() && trip.getOwnerGuid() != null
                && (account == null || !trip.getOwnerGuid().equals(String.valueOf(account.getGuid())))) {
            // Runs after the status branch, so the shared-by text replaces a new or updated label;
            // UUID.fromString throws IllegalArgumentException if the owner guid is not in UUID
            // form.
            Account owner = DatabaseHelper.getInstance().findAccountByGuid(UUID.fromString(trip.getOwnerGuid()));
            // If the owner is not among the local accounts, the status line stays as set above.
            if (owner != null) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(context.getString(R.string.shared_by) + " " + owner.getFirstName() + " " + owner.getLastName());
            }
        }

        if (mode == 0) {
            holder.weatherView.setVisibility(View.GONE);
        } else {
            holder.weatherView.setVisibility(View.VISIBLE);
            // Weather is looked up by trip guid on every bind, so a row shows weather fetched
            // later once it is rebound.
            holder.weatherView.setWeather(BaseActivity.findTripWeather(trip.getGuid()));
        }

        // The city image wins; the country image is used only when the city or its URL is null,
        // and with neither the loader receives null along with the no_img resource.
        String imageUrl = null;
        if (trip.getCity() != null && trip.getCity().getImageUrl() != null) {
            imageUrl = trip.getCity().getImageUrl();
        } else if (trip.getCountry() != null) {
            imageUrl = trip.getCountry().getImageUrl();
        }
        ImageLoader.loadImage(context, holder.imageView, imageUrl, null, R.drawable.no_img);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain row tap always passes 0 as the second argument.
                listener.onTripClick(trip, 0);
            }
        });
        holder.optionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTripOptionsClick(trip);
            }
        });
    }

    /**
     * The trip holds its city and country by id only until they are refreshed.
     */
    private void loadPlace(Trip trip) {
        City city = trip.getCity();
        Country country = trip.getCountry();
        try {
            // Only a place whose name is still null is refreshed, so a place that is already
            // loaded costs no query on later binds.
            if (city != null && city.getName() == null) {
                DatabaseHelper.getInstance().getCityDao().refresh(city);
            }
            if (country != null && country.getName() == null) {
                DatabaseHelper.getInstance().getCountryDao().refresh(country);
            }
        } catch (SQLException e) {
            // A database failure is only printed, and the row binds with whatever the place
            // already holds.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return trips == null ? 0 : trips.size();
    }

    static class TripViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, optionsView;
        TextView nameView, intervalView, statusView;
        WeatherView weatherView;

        TripViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_trip_image);
            optionsView = itemView.findViewById(R.id.iv_options);
            nameView = itemView.findViewById(R.id.tv_trip_name);
            intervalView = itemView.findViewById(R.id.tv_time_interval);
            statusView = itemView.findViewById(R.id.tv_trip_status);
            weatherView = itemView.findViewById(R.id.wv_weather);
        }
    }
}
