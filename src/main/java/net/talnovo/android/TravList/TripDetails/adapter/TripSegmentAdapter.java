/*
 * Binds a trip's flight segments into a RecyclerView list followed by one footer row. bindItem
 * fills each segment row from the segment's own fields and from supplier, city and airport records
 * looked up through DatabaseHelper. The alert, luggage and add-segment rows get click handlers
 * that call back into the hosting context. The footer shows a welcome line built from
 * destinationCity, which bindAirports sets as a side effect of binding segment rows, plus an
 * optional add-segment control.
 */
package net.talnovo.android.TravList.TripDetails.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.FlightAlert.listeners.FlightAlertListener;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.TripDetails.callbacks.OnTripReadyListener;
import net.talnovo.android.TravList.UI.TripDetailsServiceLineDataView;
import net.talnovo.android.TravList.UI.TripDetailsServiceLineWithImageView;
import net.talnovo.android.TravList.UI.TripDetailsServiceLineWithTimeInterval;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.Util.AppUtils;

/**
 * Positions 0 to n-1 are segments and position n is the footer, so a list of n segments yields n+1
 * items.
 */
public class TripSegmentAdapter extends RecyclerView.Adapter<TripSegmentAdapter.SegmentViewHolder> {

    /**
     * The constructor replaces a null list with an empty one, so size() is always safe and an
     * empty trip still shows the footer.
     */
    private List<FlightSegment> segments;
    /**
     * Clicks cast this to FlightAlertListener and OnTripReadyListener, so the host must implement
     * both.
     */
    private Context context;
    private Trip trip;
    /**
     * Holds the arrival city returned by the most recent bindAirports call, which may be null; the
     * footer falls back to a generic welcome when it or its name is null.
     */
    private City destinationCity;
    private boolean showAddSegment;
    /**
     * Passed back unchanged to onAddSegmentClicked together with trip and segments.
     */
    private TripService tripService;

    public TripSegmentAdapter(Context context, List<FlightSegment> segments, Trip trip, TripService tripService, boolean showAddSegment) {
        this.context = context;
        this.segments = segments;
        this.trip = trip;
        this.tripService = tripService;
        this.showAddSegment = showAddSegment;

        if (this.segments == null) {
            this.segments = new ArrayList<>();
        }
    }

    /**
     * Uses the welcome_to format with the city name when one is known, else the generic
     * destination string; either way the text is upper-cased.
     */
    private void setWelcomeText(TextView textView) {
        String placeholder = destinationCity != null && destinationCity.getName() != null ?
                context.getString(R.string.welcome_to, destinationCity.getName())
                : context.getString(R.string.welcome_to_destination);
        textView.setText(placeholder.toUpperCase());

    }

    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    /**
     * Keeps only the first five characters before formatting, e.g. "14:30:00" is formatted as
     * "14:30"; shorter text is formatted whole. A null text hides the view with INVISIBLE, which
     * keeps its layout space.
     */
    private void setTrimmedTime(FlightSegment segment, TextView time, String timeText) {
        if (timeText != null) {
            time.setText(timeText.length() >= 5 ? DateUtils.formatShortTime(timeText.substring(0, 5)) : DateUtils.formatShortTime(timeText));
        } else {
            time.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Prefers the supplier attached to the segment and falls back to a lookup by supplier id; the
     * id must parse as a UUID or UUID.fromString throws.
     */
    private void bindSupplierInfo(final FlightSegment segment, SegmentViewHolder holder) {
        Supplier supplier = segment.getSupplier();
        if (supplier == null && segment.getSupplierId() != null) {
            supplier = DatabaseHelper.getInstance().getSupplierById(UUID.fromString(segment.getSupplierId()));
        }
        if (supplier != null) {
            try {
                // The supplier is refreshed through its DAO before the logo URL is read; on
                // SQLException the logo is simply not loaded.
                DatabaseHelper.getInstance().getSupplierDao().refresh(supplier);
                ImageLoader.loadImage(context, holder.flightLogo, supplier.getLogoUrl(), null, 0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Called even when supplier is null or the refresh failed, since bindLuggage handles a
        // null supplier itself.
        bindLuggage(supplier, holder);
    }

    private void bindLuggage(Supplier supplier, final SegmentViewHolder holder) {
        if (supplier != null && supplier.getWebsite() != null) {
            try {
                String val = supplier.getWebsite();
                String valLagg = val.substring(val.indexOf(':') + 3);
                holder.luggageLine.setValues(context.getString(R.string.luggage),
                        valLagg.substring(0, valLagg.indexOf('/')));

                holder.luggageUrl = valLagg.substring(0, valLagg.indexOf('/'));
                setWebsiteClick(holder);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (supplier == null) {
            // A null supplier leaves the luggage line and its listener as they already were.
            return;
        }
        // Reached when the website is null or the cutting failed. The raw value is stored as-is
        // and the click filter skips it if it is null.
        holder.luggageUrl = supplier.getWebsite();
        holder.luggageLine.setValues(context.getString(R.string.luggage),
                supplier.getWebsite());
        setWebsiteClick(holder);
    }

    private void setWebsiteClick(final SegmentViewHolder holder) {
        holder.luggageLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(holder.luggageUrl == null || holder.luggageUrl.equals("null") || holder.luggageUrl.equals("")))
                    openUrl(holder.luggageUrl.contains("://") ? holder.luggageUrl : "http://" + holder.luggageUrl);
            }
        });
    }

    /**
     * Labels the local-time line with both city names, but only when both city ids are non-empty
     * and both lookups succeed.
     */
    private void bindCityTimes(SegmentViewHolder holder, FlightSegment segment) {
        City startCity = null, endCity = null;
        try {
            if (!TextUtils.isEmpty(segment.getDepartureCityId()))
                startCity = DatabaseHelper.getInstance().getCityById(UUID.fromString(segment.getDepartureCityId()));
            if (!TextUtils.isEmpty(segment.getArrivalCityId()))
                endCity = DatabaseHelper.getInstance().getCityById(UUID.fromString(segment.getArrivalCityId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (startCity == null || endCity == null)
            return;

        holder.localTimeLine.setValues(startCity.getName() + " " + context.getString(R.string.time),
                endCity.getName() + " " + context.getString(R.string.time));
    }

    /**
     * Splits the segment's alerts into unseen and seen counts. Unseen alerts take priority: the
     * line shows the unseen count in red and always opens the alert list. Otherwise it shows the
     * seen count in grey.
     */
    private void bindAlerts(final SegmentViewHolder viewHolder, final FlightSegment segment) {
        int counter = 0;
        int seen = 0;
        final Collection<FlightAlert> alerts = segment.getFlightAlerts();
        if (alerts != null && !(alerts.size() == 0)) {
            for (FlightAlert alert : alerts) {
                if (!alert.isSeen()) {
                    counter++;
                } else seen++;
            }

        }
        // A final copy is needed so the anonymous click listener below can read the seen count.
        final int finalSeen = seen;
        if (counter != 0) {
            viewHolder.alertsLine.setValues(context.getString(R.string.alerts), "" + counter);
            viewHolder.alertsLine.setColors(AppUtils.getColor(context, R.color.light_red), AppUtils.getColor(context, R.color.light_red));
            viewHolder.alertsLine.setImageView(R.drawable.ic_bell);
            // The adapter position is read at click time, so it reflects any moves made after
            // binding.
            viewHolder.alertsLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FlightAlertListener) context).onSegmentAlertsClick(alerts, viewHolder.getAdapterPosition(), segment.getId().toString());
                }
            });

        } else {
            viewHolder.alertsLine.setValues(context.getString(R.string.alerts), "" + seen);
            viewHolder.alertsLine.setColors(AppUtils.getColor(context, R.color.grey_upcoming), AppUtils.getColor(context, R.color.black));
            viewHolder.alertsLine.setImageView(R.drawable.ic_service_blue_bell);
            viewHolder.alertsLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no alerts at all, a click shows a toast instead of opening an empty
                    // list. For example, 2 seen and 0 unseen opens the list, while 0 and 0 shows
                    // the toast.
                    if (finalSeen != 0)
                        ((FlightAlertListener) context).onSegmentAlertsClick(alerts, viewHolder.getAdapterPosition(), segment.getId().toString());
                    else {
                        Toast.makeText(context, R.string.no_flight_alerts, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Resolves both airports from their ids, then both cities from the airports' city ids. Each
     * lookup is skipped when its id is null, and every resolved name pair is written to the row.
     */
    private City bindAirports(SegmentViewHolder holder, FlightSegment segment) {
        Airport startAirport = null, endAirport = null;
        if (segment.getDepartureAirportId() != null)
            startAirport = DatabaseHelper.getInstance().getAirportById(UUID.fromString(segment.getDepartureAirportId()));

        if (segment.getArrivalAirportId() != null)
            endAirport = DatabaseHelper.getInstance().getAirportById(UUID.fromString(segment.getArrivalAirportId()));

        City startCity = null, endCity = null;
        if (startAirport != null && startAirport.getCityId() != null)
            startCity = DatabaseHelper.getInstance().getCityById(UUID.fromString(startAirport.getCityId()));
        if (endAirport != null && endAirport.getCityId() != null)
            endCity = DatabaseHelper.getInstance().getCityById(UUID.fromString(endAirport.getCityId()));
        // Airport names are shown only when both airports resolve; otherwise the line keeps its
        // earlier values.
        if (endAirport != null && startAirport != null)
            holder.airportsLine.setValues(startAirport.getName(), endAirport.getName());

        if (startCity != null && endCity != null) {
            holder.citiesLine.setValues("(" + startCity.getName() + ")", "(" + endCity.getName() + ")");

            // This overwrites the local-time labels set by bindCityTimes, which bindItem calls
            // earlier, so airport-derived cities win when both resolve.
            holder.localTimeLine.setValues(startCity.getName() + " " + context.getString(R.string.time),
                    endCity.getName() + " " + context.getString(R.string.time));
            // The arrival city is returned only when both cities resolve, so a half-resolved
            // segment makes the caller's destinationCity null.
            return endCity;
        }
        return null;

    }


    @Override
    public int getItemCount() {
        return segments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The index one past the last segment is the footer (type 1); every other index is a
        // segment (type 0).
        if (position == segments.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public TripSegmentAdapter.SegmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SegmentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Segment rows are filled field by field and end with the database-backed supplier, alert and
     * airport bindings. The footer row is handled in the else branch.
     */
    public void bindItem(final SegmentViewHolder holder, final int position) {
        if (position < segments.size()) {
            final FlightSegment segment = segments.get(position);


//            show terminals
            holder.terminalTitleLine.setVisibility(View.VISIBLE);
            holder.terminalTitleLine.setValues(context.getString(R.string.terminal), context.getString(R.string.terminal));


//            show gates
            String gateA = segment.getDepartureGate();
            String gateB = segment.getArrivalGate();
            // Gates fall back to "-" when null or empty, while terminals below fall back only when
            // null, so an empty terminal string is shown blank.
            String gateStartTitle = TextUtils.isEmpty(gateA) ? "-" : gateA;
            String gateEndTitle = TextUtils.isEmpty(gateB) ? "-" : gateB;

            holder.gateValuesLine.setValues(gateStartTitle, gateEndTitle);
            holder.gateTitleLine.setVisibility(View.VISIBLE);
            holder.gateTitleLine.setValues(context.getString(R.string.gate), context.getString(R.string.gate));

//            show terminal values
            String terminalA = segment.getDepartureTerminal();
            String terminalB = segment.getArrivalTerminal();

            String terminalAValue = terminalA == null ? "-" : terminalA;
            String terminalBValue = terminalB == null ? "-" : terminalB;

            holder.terminalValuesLine.setValues(terminalAValue, terminalBValue);

            holder.mileageLine.setValues(context.getString(R.string.mileage), segment.getMileage());

            holder.bookingRefLine.setValues(context.getString(R.string.booking_ref), segment.getBookingRef());
            holder.bookingClassLine.setValues(context.getString(R.string.booking_class), segment.getBookingClass());

            // The row badge is 1-based: the segment at position 0 shows "1".
            holder.indicatorText.setText("" + (position + 1));
            holder.aircraftTypeLine.setValues(context.getString(R.string.aircraft_type), segment.getAircraftType());


            holder.ticketNumberLine.setValues(context.getString(R.string.ticket_number), segment.getTicketNumber());
            holder.seatNumberLine.setValues(context.getString(R.string.seat_number), segment.getSeatNumber());


//              set the stop over
            if (position == segments.size() - 1) {
                holder.stopOverView.setVisibility(View.GONE);
            } else {
                holder.stopOverView.setVisibility(View.VISIBLE);
                TextUtils.isEmpty(DateUtils.formatDuration(segment.getStopover()));
                holder.stopOverLine.setValues(context.getString(R.string.stopover),
                        DateUtils.formatDuration(segment.getStopover()));
            }
            //          set information row
            holder.timeIntervalLine.setValues(DateUtils.formatTime(segment.getDepartureDateTime(), context), DateUtils.formatTime(segment.getArrivalDateTime(), context));
            holder.datesLine.setValues(DateUtils.formatDate(segment.getDepartureDateTime()), DateUtils.formatDate(segment.getArrivalDateTime()));

//          set the time interval text view
            holder.timeIntervalLine.setAproximateDuration(segment.getDuration());

//            set the cities times

            bindCityTimes(holder, segment);
//            bind the alerts


            bindAlerts(holder, segment);

            // Passing null takes the hide branch, so timeIntervalText is set INVISIBLE on every
            // segment bind.
            setTrimmedTime(segment, holder.timeIntervalText, null);
            bindSupplierInfo(segment, holder);


            // Each segment bind overwrites destinationCity, so the footer's welcome text uses
            // whichever segment row was bound last before the footer.
            destinationCity = bindAirports(holder, segment);

            holder.flightNumberLine.setValues(context.getString(R.string.flight_number), segment.getFlightNumber());

        } else {
            // Both branches set visibility explicitly, so a recycled footer never keeps a stale
            // state.
            if (showAddSegment) holder.addSegmentLayout.setVisibility(View.VISIBLE);
            else holder.addSegmentLayout.setVisibility(View.GONE);

            setWelcomeText(holder.destinationText);
            ImageLoader.loadDrawable(context, holder.bottomImage, R.drawable.ic_plane_bottom_image);

            // The click casts the context to OnTripReadyListener and segments to ArrayList, so the
            // host and the list passed in must match these types.
            holder.addSegmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnTripReadyListener) context).onAddSegmentClicked(trip, (ArrayList<FlightSegment>) segments, tripService);
                }
            });
        }
    }

    /**
     * Rebinds one segment row; its alerts collection is read from the database again on binding,
     * so alerts marked seen elsewhere show up.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Type 0 inflates the flight row layout and any other type inflates the footer layout; both
     * are wrapped in the same holder class.
     */
    public SegmentViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.flight_relative_layout, parent, false);
            return new SegmentViewHolder(view);
        } else {
            View view1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.service_end_layout, parent, false);
            return new SegmentViewHolder(view1);
        }
    }

    /**
     * One holder class serves both layouts. findViewById returns null for ids the inflated layout
     * lacks, and bindItem only touches the fields that belong to the row's type.
     */
    class SegmentViewHolder extends RecyclerView.ViewHolder {


        //      main title
        TripDetailsServiceLineDataView airportsLine, citiesLine;
        TripDetailsServiceLineWithTimeInterval timeIntervalLine;
        TripDetailsServiceLineWithImageView stopOverLine;
        ImageView flightLogo;

        TextView timeIntervalText, indicatorText, destinationText;
        LinearLayout addSegmentLayout;
        ImageView bottomImage;
        ImageView addSegmentImage;

        //        information Row

        TripDetailsServiceLineDataView datesLine;

        // information rows

        TripDetailsServiceLineDataView mileageLine;
        TripDetailsServiceLineDataView terminalTitleLine, gateTitleLine, bookingRefLine, bookingClassLine, ticketNumberLine, aircraftTypeLine;
        TripDetailsServiceLineDataView terminalValuesLine, gateValuesLine, flightNumberLine, seatNumberLine;

        TripDetailsServiceLineDataView localTimeLine;
        View stopOverView;

        TripDetailsServiceLineWithImageView alertsLine, luggageLine;
        /**
         * bindLuggage sets this on each bind and the click listener reads it when clicked, so a
         * recycled holder opens the URL of its current segment.
         */
        String luggageUrl;

        SegmentViewHolder(final View itemView) {
            super(itemView);
//            initial layout
            flightLogo = itemView.findViewById(R.id.img_flight_logo);
            airportsLine = itemView.findViewById(R.id.tdsldw_departure_arrival_city_airports);
            citiesLine = itemView.findViewById(R.id.tdsldw_departure_arrival_city);
            timeIntervalLine = itemView.findViewById(R.id.txt_time_interval_view);

//                middle layout with date
            datesLine = itemView.findViewById(R.id.txt_departure_arrival_date);

            alertsLine = itemView.findViewById(R.id.tdsi_alerts);

//                information layout

            flightNumberLine = itemView.findViewById(R.id.txt_flight_number);
            aircraftTypeLine = itemView.findViewById(R.id.txt_aircraft_type);
            gateValuesLine = itemView.findViewById(R.id.txt_departure_arrival_gate);
            seatNumberLine = itemView.findViewById(R.id.txt_seat_number);
            bookingRefLine = itemView.findViewById(R.id.txt_booking_ref);
            bookingClassLine = itemView.findViewById(R.id.txt_booking_class);
            ticketNumberLine = itemView.findViewById(R.id.txt_ticket_number);

            gateTitleLine = itemView.findViewById(R.id.txt_departure_arrival_gate_title);
            terminalTitleLine = itemView.findViewById(R.id.txt_departure_arrival_terminal_title);
            terminalValuesLine = itemView.findViewById(R.id.txt_departure_arrival_terminal);

            luggageLine = itemView.findViewById(R.id.tdsi_lagguage);

            localTimeLine = itemView.findViewById(R.id.txt_local_time_city);
            mileageLine = itemView.findViewById(R.id.txt_milleage);
            stopOverView = itemView.findViewById(R.id.so_view);
            stopOverLine = itemView.findViewById(R.id.tdsli_stop_over);
            indicatorText = itemView.findViewById(R.id.tdsi_indicator);

            timeIntervalText = itemView.findViewById(R.id.txt_time_interval);

            destinationText = itemView.findViewById(R.id.txt_destination);
            bottomImage = itemView.findViewById(R.id.img_bottom);
            addSegmentImage = itemView.findViewById(R.id.img_add_segment);
            addSegmentLayout = itemView.findViewById(R.id.ll_add_segment);
            addSegmentLayout = itemView.findViewById(R.id.ll_add_segment);

        }
    }
}
