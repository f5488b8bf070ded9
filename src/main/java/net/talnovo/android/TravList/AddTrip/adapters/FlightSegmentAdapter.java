/*
 * Shows the flight segments of one direction as cards, each drawn by a FlightSegmentView. When a
 * card is tapped, the segment's departure airport, arrival airport and supplier are looked up in
 * DatabaseHelper by their GUID strings. They are set on the segment object, which is then passed
 * to the context; the context must implement FlightSegmentListener. The direction string goes
 * unchanged to every card.
 */
package net.talnovo.android.TravList.AddTrip.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.listeners.FlightSegmentListener;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.UI.FlightSegmentView;

public class FlightSegmentAdapter extends RecyclerView.Adapter<FlightSegmentAdapter.FlightSegmentHolder> {

    private List<FlightSegment> segments;
    private Context context;
    /**
     * Only passed on to FlightSegmentView.bindSegment; this adapter does not read it otherwise.
     */
    private String direction;

    public FlightSegmentAdapter(Context context, List<FlightSegment> segments, String direction) {
        this.context = context;
        this.segments = segments;
        this.direction = direction;
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    @Override
    public FlightSegmentHolder onCreateViewHolder(ViewGroup parent, int position) {
        return inflateHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(FlightSegmentHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(FlightSegmentHolder holder, final int position) {
        // Every card is bound with all four boolean flags false, unlike the segment rows of
        // SegmentListAdapter.
        holder.flightSegmentView.bindSegment(segments.get(position), false, false, false, false, this.direction);
        holder.flightSegmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Airports and supplier are loaded only on tap, not at bind time, and are stored
                // on the list's own segment object, so later reads of it see them; a null or
                // malformed GUID string makes UUID.fromString throw.
                FlightSegment segment = segments.get(position);
                segment.setDepartureAirport(DatabaseHelper.getInstance().getAirportByGuid(UUID.fromString(segment.getDepartureAirportGUID())));
                segment.setArrivalAirport(DatabaseHelper.getInstance().getAirportByGuid(UUID.fromString(segment.getArrivalAirportGUID())));
                segment.setSupplier(DatabaseHelper.getInstance().getSupplierByGuid(UUID.fromString(segment.getSupplierGUID())));
                ((FlightSegmentListener) context).onSegmentSelected(segments.get(position));
            }
        });
    }

    public FlightSegmentHolder inflateHolder(ViewGroup parent, int position) {
        // The layout must contain fsv_flight_segment, or the holder's flightSegmentView is null
        // and binding fails.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_flight_segment, parent, false);
        return new FlightSegmentHolder(rowView);
    }

    class FlightSegmentHolder extends RecyclerView.ViewHolder {

        FlightSegmentView flightSegmentView;

        FlightSegmentHolder(View itemView) {
            super(itemView);
            flightSegmentView = itemView.findViewById(R.id.fsv_flight_segment);
        }
    }
}
