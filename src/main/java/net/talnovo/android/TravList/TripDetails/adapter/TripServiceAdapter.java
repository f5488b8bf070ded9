/*
 * Shows a trip's services as a strip of icons separated by divider items, ending with an
 * add-service item when the current account owns a trip that is not read-only. Even positions are
 * service icons (service index = position / 2) and odd positions are dividers, which get no
 * binding. Each icon's background marks time status or selection, and a tap reports the service
 * index to the host's OnPageChangedListener. setSelectedPosition moves the highlight.
 */
package net.talnovo.android.TravList.TripDetails.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.TripDetails.callbacks.OnPageChangedListener;
import net.talnovo.android.TravList.trips.alerts.TripListener;
import net.talnovo.android.TravList.Util.DateUtils;

public class TripServiceAdapter extends RecyclerView.Adapter<TripServiceAdapter.ServiceViewHolder> {

    private List<TripService> services;
    private Context context;
    private int selectedIndex;
    private OnPageChangedListener listener;
    private Account account;
    private Trip trip;

    public TripServiceAdapter(Context context, List<TripService> services, int selectedIndex, Trip trip, Account account) {
        this.context = context;
        this.services = services;
        this.trip = trip;
        this.selectedIndex = selectedIndex;
        // The cast runs at construction, so a host that does not implement OnPageChangedListener
        // fails immediately.
        this.listener = (OnPageChangedListener) context;
        this.account = account;
    }


    /**
     * A flight maps to the outbound icon only when direction is "outbound" and to the return icon
     * otherwise; unknown types also get the return icon. type must be non-null, because a switch
     * on a null String throws.
     */
    public static int getServiceIcon(String type, String segmentType) {
        switch (type) {
            case "flight":
                if (segmentType != null && segmentType.equals("outbound")) {
                    return R.drawable.ic_plane;
                } else {
                    return R.drawable.ic_flight_back;
                }

            case "carRental":
                return R.drawable.ic_car;
            case "accommodation":
                return R.drawable.ic_hotel;
            case "transfer":
                return R.drawable.ic_transfer_image;
            default:
                return R.drawable.ic_flight_back;
        }
    }

    /**
     * Only adds the highlight. bindService calls this after setStatusBackground, which has already
     * reset the background, so deselected icons lose the orange.
     */
    private void highlightSelected(ImageView imageView, int index) {
        if (selectedIndex == index)
            imageView.setBackgroundResource(R.drawable.circle_image_light_orange);
    }


    /**
     * Date-times are compared as strings against now, so their format must sort in time order.
     * Grey means ended or nothing in the future: for example, a past start with a null end is
     * grey, while a past start with a future end is blue.
     */
    private void setStatusBackground(ImageView imageView, String serviceStartDateTime, String serviceEndDateTime) {
        if (//the service has an end date and the end date has past
                (serviceEndDateTime != null && serviceEndDateTime.compareTo(DateUtils.getNowDateTime()) < 0) ||
                        //or neither of its dates lies in the future
                        ((serviceEndDateTime == null || serviceEndDateTime.compareTo(DateUtils.getNowDateTime()) <= 0) && (serviceStartDateTime == null || serviceStartDateTime.compareTo(DateUtils.getNowDateTime()) <= 0)))
            imageView.setBackgroundResource(R.drawable.circle_image_grey);
        else {
            imageView.setBackgroundResource(R.drawable.circle_image_blue);
        }
    }

    @Override
    public int getItemCount() {
        // With n services an editable trip has 2n+1 items (n icons, n dividers, add at 2n),
        // otherwise 2n-1 items. For example, n=3 gives 7 or 5.
        return (account != null && (trip.getOwnerId() != null && account.getId().toString().equals(trip.getOwnerId())) && !trip.isReadOnly()) ? services.size() * 2 + 1 : services.size() * 2 - 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position % 2 == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public TripServiceAdapter.ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        bindService(holder, position);
    }

    public void bindService(TripServiceAdapter.ServiceViewHolder holder, final int position) {
        if (position % 2 == 0) {
            // Position 2n is the add item, since the last service sits at 2n-2 and its divider at
            // 2n-1.
            if (position == services.size() * 2) {
                //its an add service
                holder.iconView.setImageResource(R.drawable.ic_add_plane);
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TripListener) context).onAddServiceClick(trip);
                    }
                });
            } else {
                //its a service
                holder.iconView.setImageResource(getServiceIcon(services.get(position / 2).getType(), services.get(position / 2).getDirection()));
                setStatusBackground(holder.iconView, services.get(position / 2).getStartDateTime(), services.get(position / 2).getEndDateTime());
                highlightSelected(holder.iconView, position / 2);
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPageChanged(position / 2);
                    }
                });
            }
        }
    }


    public ServiceViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? R.layout.service_layout : R.layout.devider_trip_details_service_layout, parent, false);
        return new ServiceViewHolder(view);
    }


    public void setSelectedPosition(int index) {
        this.selectedIndex = index;
        // A full rebind is needed so both the old and the new selected icons redraw.
        notifyDataSetChanged();
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;

        ServiceViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_service);
        }
    }
}
