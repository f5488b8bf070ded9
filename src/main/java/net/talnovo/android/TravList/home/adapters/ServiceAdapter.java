/*
 * Binds a trip's services into RecyclerView rows, each showing an icon, a type name and, when
 * known, a start date. When the given account owns the trip and the trip is not read-only, one
 * extra row after the last service offers to add a service. getItemCount and onBindViewHolder
 * share that rule: canAddService decides whether the count is services.size() or one more, and the
 * bind treats position services.size() as the extra row. Taps go to the TripListener with the
 * trip, and service rows also pass their position.
 */
package net.talnovo.android.TravList.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.TripDetails.adapter.TripServiceAdapter;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.trips.alerts.TripListener;

/**
 * The services of a trip card on the home screen. Tapping a service opens the trip at that
 * service; the owner of an editable trip gets a last row that adds a service.
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    private Context context;
    private Trip trip;
    /**
     * Positions 0 to size-1 map directly onto this list, which is read at bind time, so a change
     * to it shows only after the adapter is notified.
     */
    private List<TripService> services;
    private TripListener listener;
    /**
     * May be null; then canAddService is false and no add row appears.
     */
    private Account account;

    public ServiceAdapter(Context context, Trip trip, List<TripService> services, TripListener listener, Account account) {
        this.context = context;
        this.trip = trip;
        this.services = services;
        this.listener = listener;
        this.account = account;
    }

    /**
     * Delegates to the trip details adapter, so both screens pick the same icon for a type and
     * subtype.
     */
    public static int getServiceIcon(String type, String subType) {
        return TripServiceAdapter.getServiceIcon(type, subType);
    }

    /**
     * Any type other than the three listed, including an unknown one, is shown with the flight
     * name; a null type throws NullPointerException in the string switch.
     */
    private static int getServiceName(String type) {
        switch (type) {
            case "carRental":
                return R.string.car_rental;
            case "accommodation":
                return R.string.accommodation;
            case "transfer":
                return R.string.transfer;
            default:
                return R.string.flight;
        }
    }

    /**
     * The null checks on account and owner id come first, so either being null gives false before
     * getId or equals runs; the ids are compared as text.
     */
    private boolean canAddService() {
        return account != null && trip.getOwnerId() != null
                && account.getId().toString().equals(trip.getOwnerId()) && !trip.isReadOnly();
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceViewHolder(LayoutInflater.from(context).inflate(R.layout.home_service_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, final int position) {
        // This position exists only when canAddService added one to the count.
        if (position == services.size()) {
            // the add-service row
            holder.iconView.setImageResource(R.drawable.ic_add_plane);
            holder.nameView.setText(context.getString(R.string.add_service));
            // Hidden here because a recycled holder may still show the date of a service row.
            holder.dateView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddServiceClick(trip);
                }
            });
            // Returning keeps the service binding below from calling services.get past the end of
            // the list.
            return;
        }

        TripService service = services.get(position);
        holder.iconView.setImageResource(getServiceIcon(service.getType(), service.getSubType()));
        holder.nameView.setText(context.getString(getServiceName(service.getType())));
        if (service.getStartDate() != null) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(DateUtils.formatDate(service.getStartDate()));
        } else {
            // Both branches set visibility because holders are reused between services with and
            // without dates.
            holder.dateView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is passed as the service's index within the
                // trip.
                listener.onServiceClick(position, trip);
            }
        });
    }

    @Override
    public int getItemCount() {
        return services.size() + (canAddService() ? 1 : 0);
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView, dateView;

        ServiceViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_service_icon);
            nameView = itemView.findViewById(R.id.tv_service_name);
            dateView = itemView.findViewById(R.id.tv_service_date);
        }
    }
}
