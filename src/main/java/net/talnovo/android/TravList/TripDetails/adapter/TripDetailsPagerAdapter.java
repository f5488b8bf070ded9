/*
 * Builds the pages of a trip-details pager, one page per trip service, or one placeholder page
 * when there are none. For each position, instantiateItem inflates a layout chosen by the
 * service's type string, then findViews and bindServiceView fill it from the service, the local
 * database and the account. Binding wires the option icons: an alpha of 255 marks an icon as
 * usable and 85 marks it as dimmed. Flight pages are kept by service guid so that refreshSegment
 * can later redraw one segment and its alert badge. Collapse animations on all pages share one
 * scroll range stored on the adapter.
 */
package net.talnovo.android.TravList.TripDetails.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.Activities.AccommodationActivity;
import net.talnovo.android.TravList.AddTrip.Activities.CarRentalActivity;
import net.talnovo.android.TravList.AddTrip.Activities.Flight.FlightSegmentsActivity;
import net.talnovo.android.TravList.AddTrip.Activities.TransferActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Documents.DocumentsActivity;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.AccommodationService;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.GeoPoint;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Tools.Activities.Chat.ChatActivity;
import net.talnovo.android.TravList.TripDetails.Activities.TripDetailsActivity;
import net.talnovo.android.TravList.TripDetails.callbacks.OnCheckinDetailsSelectedListener;
import net.talnovo.android.TravList.UI.ServiceOptionsView;
import net.talnovo.android.TravList.UI.TripDetailsCounterView;
import net.talnovo.android.TravList.UI.TripDetailsServiceLineDataView;
import net.talnovo.android.TravList.UI.TripDetailsServiceLineWithTimeInterval;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.trips.alerts.FlightListener;

/**
 * Pager positions map one to one onto the services list. The fields below the constructor
 * arguments hold the views of whichever page was bound last.
 */
public class TripDetailsPagerAdapter extends PagerAdapter {
    private Context context;
    private List<TripService> services;
    private Trip trip;
    /**
     * Total app bar scroll range, captured once by the first CounterScrollListener call and then
     * reused by the listeners of every page; 0 means not yet measured.
     */
    private int scrollRange;

    /**
     * Segment adapter, recycler view and alert views of the most recently bound flight page;
     * refreshSegment repoints them before use.
     */
    private TripSegmentAdapter adapter;

    private RecyclerView recyclerView;
    private TextView alertNumberView;
    private ImageView alertIcon;
    private Account account;
    private String tripId;
    /**
     * Flight service guid to its bound page view, filled by bindFlightView and read by
     * refreshSegment.
     */
    private Map<UUID, View> flightPages = new HashMap<>();

    /**
     * Set by findViews for the page being built, so bindCarTransferView must run after findViews
     * on the same page.
     */
    private ImageView bottomImage;
    private TextView destinationView;

    /**
     * The trip must be non-null because its id is converted to a string at construction; tripId is
     * handed to the FlightListener when the alert icon is tapped.
     */
    public TripDetailsPagerAdapter(Context context, List<TripService> services, Trip trip, Account account) {
        this.context = context;
        this.services = services;
        tripId = trip.getId().toString();
        this.trip = trip;
        this.account = account;
    }

    /**
     * Placeholder page used when the services list is null or empty; it is not attached here,
     * instantiateItem adds it to the container.
     */
    private View createEmptyView(LayoutInflater inflater, ViewGroup view) {
        View emptyView = inflater.inflate(R.layout.trip_details_no_service, view, false);
        ImageView placeholder = emptyView.findViewById(R.id.iv_placeholder);
        ImageLoader.loadImage(context, placeholder, R.drawable.no_services_placeholder);
        return emptyView;
    }

    /**
     * Fills a hotel page: header, welcome line, booking lines, the stay length in nights and the
     * option icons. In this layout img_1 is the map, img_2 edit, img_3 phone, img_4 e-mail, img_5
     * website, img_6 chat and img_7 documents.
     */
    private void bindAccommodationView(View view, TripService service) {
        TripDetailsCounterView counterView = view.findViewById(R.id.tc);
        ServiceOptionsView serviceOptionsView = view.findViewById(R.id.options);
        AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
        // Each page gets its own listener, but all of them share the adapter's scrollRange.
        appBarLayout.addOnOffsetChangedListener(new CounterScrollListener(counterView, serviceOptionsView));
        ImageView serviceImage = view.findViewById(R.id.iv_service_image);
        TextView serviceName = view.findViewById(R.id.tv_service_name);
        TextView welcome = view.findViewById(R.id.tv_welcome);
        TextView address = view.findViewById(R.id.tv_address_value);
        TextView addressText = view.findViewById(R.id.tv_address);
        TripDetailsServiceLineDataView bookingRef = view.findViewById(R.id.tdsldw_booking_ref);
        TripDetailsServiceLineDataView confirmationNr = view.findViewById(R.id.tdsldw_car_type);
        TripDetailsServiceLineDataView mealPlan = view.findViewById(R.id.tdsldw_meal_plan);
        TripDetailsServiceLineDataView category = view.findViewById(R.id.tdsldw_company_name);
        TripDetailsServiceLineDataView checkinDate = view.findViewById(R.id.tdsldw_departure_arrival);
        TripDetailsServiceLineWithTimeInterval timeInterval = view.findViewById(R.id.txt_time_interval_view);
        // The check-in and check-out labels head the two date columns shown by the interval view
        // below.
        checkinDate.setValues(context.getString(R.string.check_in), context.getString(R.string.check_out));
        counterView.showCountdown(service.getStartDate(), service.getEndDate());
        ImageView location = serviceOptionsView.findViewById(R.id.img_1);
        ImageView email = serviceOptionsView.findViewById(R.id.img_4);
        ImageView phone = serviceOptionsView.findViewById(R.id.img_3);
        ImageView website = serviceOptionsView.findViewById(R.id.img_5);

        // Contact, address and map details are only filled when the service links to an
        // accommodation record with a guid; otherwise every contact icon is dimmed and the address
        // is hidden.
        if (service.getAccommodationService() != null && service.getAccommodationService().getGuid() != null) {
            AccommodationService accommodation = service.getAccommodationService();
            try {
                //Refresh to get information from other tables
                DatabaseHelper.getInstance().getAccommodationServiceDao().refresh(accommodation);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // With a name the welcome reads as the welcome string formatted with that name,
            // upper-cased; without one a generic accommodation welcome is used.
            if (accommodation != null) {
                String name = accommodation.getName();
                if (name == null) {
                    welcome.setText(context.getString(R.string.welcome_to_accommodation).toUpperCase());
                } else {
                    welcome.setText(context.getString(R.string.welcome_to, name).toUpperCase());
                }
                setTextIfNotNull(serviceName, accommodation.getName());
                // The category value is rendered as a star string by AppUtils rather than shown as
                // raw text.
                category.setValues(context.getString(R.string.category), AppUtils.buildStarString(context, service.getCategory()));
                setTextOrHide(address, addressText, service.getAddress());
                setupEmailClick(email, service.getEmail());
                setupPhoneClick(phone, service.getPhone());
                // Map availability comes from the accommodation record's coordinates or address,
                // while phone, e-mail and website come from the service itself.
                setupAccommodationMap(accommodation, location);
                setupWebsiteClick(website, service.getWebsite());
            }
        } else {
            welcome.setText(context.getString(R.string.welcome_to_accommodation).toUpperCase());
            setupEmailClick(email, null);
            setupPhoneClick(phone, null);
            setupAccommodationMap(null, location);
            setupWebsiteClick(website, null);
            setTextOrHide(address, addressText, null);
        }
        // These three lines are set for every hotel page, whether or not an accommodation record
        // is linked.
        mealPlan.setValues(context.getString(R.string.meal), service.getMealPlan());
        bookingRef.setValues(context.getString(R.string.booking_ref), service.getBookingRef());
        confirmationNr.setValues(context.getString(R.string.confirmation_nr), service.getConfirmationNumber());
        ImageLoader.loadImage(context, serviceImage, R.drawable.hotel_placeholder);
        // A result of -1 hides the interval view but keeps its space. Otherwise the count is shown
        // above a singular or plural word: 1 gives "1", a line break and the night string; 3 gives
        // "3", a line break and the nights string; 0 also takes the plural.
        int interval = DateUtils.getDaysBetween(service.getStartDate(), service.getEndDate());
        if (interval == -1) {
            timeInterval.setVisibility(View.INVISIBLE);
        } else {
            if (interval == 1) {
                timeInterval.setAproximateDuration(AppUtils.formatNumber(interval) + "\n" + context.getString(R.string.night));
            } else {
                timeInterval.setAproximateDuration(AppUtils.formatNumber(interval) + "\n" + context.getString(R.string.nights));
            }
        }

        ImageView edit = serviceOptionsView.findViewById(R.id.img_2);

        // Hotel pages pass no flight segments, so the edit intent gets no segment list.
        setupEditClick(service, edit, null);
        String pickupDate = service.getStartDate();
        String dropoff = service.getEndDate();
        // Each side shows the medium date and, on the next line, the day name in parentheses.
        timeInterval.setTimes(DateUtils.formatMediumDate(pickupDate) + "\n" +
                "(" + DateUtils.getDayName(pickupDate, false) + ")", DateUtils.formatMediumDate(dropoff)
                + "\n" + "(" + DateUtils.getDayName(dropoff, false) + ")");
        ImageView chat = serviceOptionsView.findViewById(R.id.img_6);
        setupChatClick(chat, service);
        ImageView document = serviceOptionsView.findViewById(R.id.img_7);
        setupDocumentsClick(document, service);
    }

    /**
     * Shared binder for transfer and car rental pages. putImageViewId is the drawable for the
     * bottom image and drawableId the drawable for the header image. In this layout img_1 is the
     * route map, img_2 edit, img_3 chat and img_4 documents.
     */
    private void bindCarTransferView(View view, TripService service, int putImageViewId, int drawableId) {
        ImageView serviceImage =  view.findViewById(R.id.iv_service_image);
        TripDetailsServiceLineDataView pickUpDateDropOffDate =  view.findViewById(R.id.txt_departure_arrival_date);
        TripDetailsServiceLineDataView textTimePickUp =  view.findViewById(R.id.txt_local_time_city);
        TripDetailsServiceLineDataView company = view.findViewById(R.id.tdsldw_company_name);
        TripDetailsServiceLineDataView pickupDropOff = view.findViewById(R.id.tdsldw_departure_arrival_city_airports);
        TripDetailsServiceLineDataView pickupDropOffHours =  view.findViewById(R.id.tdsldw_departure_arrival);
        TripDetailsServiceLineWithTimeInterval timeInterval =  view.findViewById(R.id.txt_time_interval_view);
        String pickUpRaw = service.getStartDate();
        TripDetailsServiceLineDataView category = view.findViewById(R.id.tdsldw_car_type);
        String dropOffRaw = service.getEndDate();
        // The interval view shows only the two local times; its middle duration is hidden just
        // below.
        timeInterval.setTimes(DateUtils.formatTimeForLocale(pickUpRaw, context), DateUtils.formatTimeForLocale(dropOffRaw, context));
        pickUpDateDropOffDate.setValues(DateUtils.formatMediumDate(pickUpRaw), DateUtils.formatMediumDate(dropOffRaw));

        timeInterval.getInterval().setVisibility(View.INVISIBLE);

        // Fills the city and address line and the local time line from the departure and
        // destination cities.
        setDateTimeLines(service, pickupDropOff, textTimePickUp);
        pickupDropOffHours.setValues(context.getString(R.string.pick_up), context.getString(R.string.drop_off));
        ImageLoader.loadImage(context, serviceImage, drawableId);

        setCompanyName(service, company);
        // bottomImage was found by findViews on this same page before binding.
        ImageLoader.loadImage(context, bottomImage, putImageViewId);
        // Refreshes both cities and sets the welcome line from the destination city.
        loadCityInfo(service);
        TripDetailsCounterView counterView = view.findViewById(R.id.tc);
        ServiceOptionsView serviceOptionsView = view.findViewById(R.id.options);
        AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new CounterScrollListener(counterView, serviceOptionsView));
        ImageView editServiceButton = serviceOptionsView.findViewById(R.id.img_2);
        ImageView routeButton = serviceOptionsView.findViewById(R.id.img_1);
        setupRouteMap(service, routeButton);
        setupEditClick(service, editServiceButton, null);
        counterView.showCountdown(service.getStartDate(), service.getEndDate());
        category.setValues(context.getString(R.string.category), service.getCategory());
        ImageView chat = serviceOptionsView.findViewById(R.id.img_3);
        setupChatClick(chat, service);
        ImageView document = serviceOptionsView.findViewById(R.id.img_4);
        setupDocumentsClick(document, service);
    }

    /**
     * An icon is usable when both coordinates are non-zero or an address is non-empty. A click
     * opens the map at the coordinates when both are non-zero and otherwise searches the address;
     * for example lat 0 with lng 12.5 and an address falls back to the address. A dimmed icon gets
     * no listener here.
     */
    private void setupLocationLink(ImageView imageLocation, final double lat, final double lng, final String address) {
        boolean isMapAvailable = false;
        if ((lat != 0 && lng != 0) || (address != null && !address.equals(""))) {
            imageLocation.getDrawable().mutate().setAlpha(255);
            isMapAvailable = true;
        } else {
            imageLocation.getDrawable().mutate().setAlpha(85);
        }
        if (isMapAvailable) {
            imageLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lat != 0 && lng != 0) {
                        AppUtils.openMap(context, new GeoPoint(lat + "", lng + ""), null);
                    } else {
                        AppUtils.openMap(context, null, address);
                    }
                }
            });
        }
    }

    /**
     * Picks the airport to show for a flight: the departure airport of the first segment whose
     * departure string sorts after now and whose airport is in the database. A past segment only
     * counts when it is the last one, and then its arrival airport is used. For segments A (past)
     * and B (future) the result is B's departure airport; if both are past it is B's arrival
     * airport.
     */
    private void setupAirportLink(ImageView imageLocation, final List<FlightSegment> segments) {
        String airportName = null;
        boolean found = false;
        for (int i = 0; i < segments.size(); i++) {
            String departureTime = segments.get(i).getDepartureDate();
            // Dates are compared as strings, so this relies on departure dates and
            // DateUtils.getNowDateTime sharing a format that sorts chronologically.
            if (departureTime.compareTo(DateUtils.getNowDateTime()) > 0) {
                if (segments.get(i).getDepartureAirportId() != null) {
                    Airport airport = DatabaseHelper.getInstance().getAirport(UUID.fromString(segments.get(i).getDepartureAirportId()));
                    if (airport != null) {
                        airportName = airport.getName();
                        found = true;
                        break;
                    }
                }
            } else {
                if (i == segments.size() - 1 && segments.get(i).getArrivalAirportId() != null) {
                    Airport airport = DatabaseHelper.getInstance().getAirport(UUID.fromString(segments.get(i).getArrivalAirportId()));
                    if (airport != null) {
                        airportName = airport.getName();
                        found = true;
                        break;
                    }
                }
            }
        }

        // The listener is attached either way; with no airport found a tap shows a toast instead
        // of opening the map.
        if (found) {
            imageLocation.getDrawable().mutate().setAlpha(255);
        } else {
            imageLocation.getDrawable().mutate().setAlpha(85);
        }

        // Copies into final locals so the anonymous click listener can capture them.
        final String finalAirportName = airportName;
        final boolean finalFound = found;
        imageLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalFound) {
                    AppUtils.openMap(context, null, finalAirportName);
                } else {
                    Toast.makeText(context, context.getString(R.string.address_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The documents icon is always clickable; the activity receives the service guid as a string
     * under "service_guid".
     */
    private void setupDocumentsClick(ImageView document, final TripService service) {
        document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent documents = new Intent(context, DocumentsActivity.class);
                documents.putExtra("service_guid", service.getGuid().toString());
                context.startActivity(documents);
            }
        });
    }

    /**
     * An empty or null value hides the value view but keeps its space (INVISIBLE), and removes the
     * title from the layout (GONE).
     */
    private void setTextOrHide(TextView textField, TextView title, String textToPut) {
        if (textToPut == null || textToPut.equals("")) {
            textField.setVisibility(View.INVISIBLE);
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            textField.setVisibility(View.VISIBLE);
            textField.setText(textToPut);
        }
    }

    /**
     * A null value leaves whatever text the view already has.
     */
    private void setTextIfNotNull(TextView textField, String textToPut) {
        if (textToPut != null)
            textField.setText(textToPut);
    }

    /**
     * Counts open and closed alerts across all given segments. Open alerts win: 2 open and 3
     * closed show "2" on a red circle; 0 open and 3 closed show "3" on a grey circle; none at all
     * removes the badge. Tapping with any alert hands the segments and trip id to the
     * FlightListener.
     */
    private void setupFlightAlerts(Collection<FlightAlert> flightAlerts, ImageView alertIcon, TextView numberOfAlerts, final ArrayList<FlightSegment> segments) {
        int closedCount = 0;
        int activeCount = 0;
        for (FlightAlert alert : flightAlerts) {
            if (!alert.isClosed())
                activeCount++;
            else
                closedCount++;
        }
        if (activeCount != 0) {
            numberOfAlerts.setText(activeCount + "");
            numberOfAlerts.setVisibility(View.VISIBLE);
            numberOfAlerts.setBackgroundResource(R.drawable.circle_image_red);
        } else {
            if (closedCount == 0) {
                numberOfAlerts.setVisibility(View.GONE);
            } else {
                numberOfAlerts.setText(closedCount + "");
                numberOfAlerts.setVisibility(View.VISIBLE);
                numberOfAlerts.setBackgroundResource(R.drawable.circle_image_grey);
            }
        }

        if (activeCount == 0 && closedCount == 0) {
            alertIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, context.getString(R.string.no_flight_alerts), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            alertIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FlightListener) context).onFlightsUpdated(segments, tripId);
                }
            });

        }

    }

    /**
     * Reads the location from the accommodation record and wires the map icon; with a null record
     * the location icon is left as the layout set it.
     */
    private void setupAccommodationMap(AccommodationService accommodation, ImageView location) {
        double latitude = 0;
        double longitude = 0;
        String address = null;
        if (accommodation != null) {
            latitude = accommodation.getLatitude();
            longitude = accommodation.getLongitude();
            address = accommodation.getAddress();
            setupLocationLink(location, latitude, longitude, address);
        }
    }

    /**
     * Falls back to a generic destination welcome when the city or its name is null.
     */
    private void setCityWelcome(City city, TextView welcome) {
        String name = null;
        if (city != null) {
            name = city.getName();
        }
        if (name == null) {
            welcome.setText(context.getString(R.string.welcome_to_destination).toUpperCase());
        } else {
            welcome.setText(context.getString(R.string.welcome_to, name).toUpperCase());
        }
    }

    //Handling event when user clicks on checkin
    private void setupCheckIn(final FlightSegment segment, ImageView checkin) {
        Supplier supplier = segment.getSupplier();
        if (supplier != null) {
            try {
                // The supplier is refreshed from the database so its check-in URL is loaded; a
                // failed refresh skips the listener entirely.
                DatabaseHelper.getInstance().getSupplierDao().refresh(supplier);
                final String checkinUrl = supplier.getCheckinUrl();
                if (checkinUrl == null || segment.getDepartureDate().compareTo(DateUtils.getNowDateTime()) <= 0)
                    checkin.getDrawable().mutate().setAlpha(85);
                else
                    checkin.getDrawable().mutate().setAlpha(255);

                checkin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A departure string equal to now falls through to the not-available
                        // toast, since it is neither after nor before now.
                        if (checkinUrl != null && segment.getDepartureDate().compareTo(DateUtils.getNowDateTime()) > 0) {
                            ((OnCheckinDetailsSelectedListener) context).onCheckinDetailsSelected(segment.getFlightNumber(), segment.getBookingRef(), segment.getTicketNumber(), checkinUrl);
                        } else if (segment.getDepartureDate().compareTo(DateUtils.getNowDateTime()) < 0) {
                            Toast.makeText(App.getAppContext(), context.getString(R.string.checkin_time_passed), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(App.getAppContext(), context.getString(R.string.chechin_not_available), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the destination and departure cities from the database, then writes the welcome
     * line into the destinationView found by findViews.
     */
    private void loadCityInfo(TripService service) {
        City city = service.getDestinationCity();
        try {
            DatabaseHelper.getInstance().getCityDao().refresh(city);
            DatabaseHelper.getInstance().getCityDao().refresh(service.getDepartureCity());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        setCityWelcome(city, destinationView);
    }

    /**
     * Unknown type strings get a layout from getLayoutForType but no binding here, so their page
     * shows the layout as inflated.
     */
    private void bindServiceView(TripService service, View view, int position) {
        switch (service.getType()) {
            case "accommodation":
                bindAccommodationView(view, service);
                break;
            case "transfer":
                // Transfer and car rental share one binder and differ only in the two drawables
                // passed.
                bindCarTransferView(view, service, R.drawable.ic_transfer_bottom_image, R.drawable.transfer_image);
                break;
            case "carRental":
                bindCarTransferView(view, service, R.drawable.image_car_rental_placeholder, R.drawable.rent_a_car);
                break;
            case "flight":
                // Flight pages take the position rather than the service, since bindFlightView
                // looks the service up again and keys the page by its guid.
                bindFlightView(view, position);
                break;

        }
    }

    private void setupRouteMap(TripService service, ImageView routeButton) {

        // This uses the same string comparison of dates as the airport link. A future start date
        // opens the pick-up location.
        if (service.getStartDate().compareTo(DateUtils.getNowDateTime()) > 0) {
            // Once the start has passed, the same icon points to the drop-off location instead.
            setupLocationLink(routeButton, service.getPickUpLatitude(), service.getPickUpLongitude(), service.getPickUpAddress());
        } else {
            setupLocationLink(routeButton, service.getDropOffLatitude(), service.getDropOffLongitude(), service.getDropOffAddress());
        }
    }

    /**
     * Editing is allowed only when an account is set, the service is editable and its account guid
     * equals the current account's guid; otherwise the icon is dimmed and gets no listener.
     * segments is only used for flight services.
     */
    private void setupEditClick(final TripService tripService, ImageView edit, final ArrayList<FlightSegment> segments) {
        boolean isOwner = account != null && tripService.isEditable() && tripService.getAccountGuid() != null && tripService.getAccountGuid().equals(account.getGuid().toString());
        if (isOwner) {
            edit.getDrawable().mutate().setAlpha(255);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent edit = null;
                    boolean isFlight = false;
                    boolean isAccommodation = false;
                    switch (tripService.getType()) {
                        case "transfer":
                        case "carRental":
                        // default shares the transfer and car rental branch, so any type other
                        // than flight or accommodation opens TransferActivity, and only
                        // "carRental" opens CarRentalActivity.
                        default:
                            edit = new Intent(context, (tripService.getType().equals("carRental")) ? CarRentalActivity.class : TransferActivity.class);
                            break;
                        case "flight":
                            isFlight = true;
                            edit = new Intent(context, FlightSegmentsActivity.class);
                            break;
                        case "accommodation":
                            isAccommodation = true;
                            edit = new Intent(context, AccommodationActivity.class);
                            edit.putExtra("accommodationService", tripService);
                            edit.putExtra("accommodationServiceEdit", true);
                            break;
                    }
                    // Each target activity takes different extras: flights get "edit", the segment
                    // list and the service; accommodation gets the service under its own keys plus
                    // the trip; the rest get "isEdit" and the service. All three get the trip.
                    if (isFlight) {
                        edit.putExtra("trip", trip);
                        edit.putExtra("edit", true);
                        edit.putExtra("flightSegments", segments);
                        edit.putExtra("tripService", tripService);
                    } else if (isAccommodation) {
                        edit.putExtra("trip", trip);
                    } else {
                        edit.putExtra("trip", trip);
                        edit.putExtra("isEdit", true);
                        edit.putExtra("tripService", tripService);
                    }
                    context.startActivity(edit);

                }
            });
        } else {
            edit.getDrawable().mutate().setAlpha(85);
        }
    }

    /**
     * Shows the supplier name and makes the company line visible; with no supplier the line keeps
     * its layout visibility.
     */
    private void setCompanyName(TripService service, TripDetailsServiceLineDataView company) {
        Supplier supplier = null;
        try {
            supplier = service.getSupplier();
            //Refreshing to get fields of supplier
            DatabaseHelper.getInstance().getSupplierDao().refresh(supplier);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (supplier != null) {
            company.setValues(context.getString(R.string.company_name), supplier.getName());
            company.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds two columns: the first line holds the city name and address on separate lines, the
     * second the city name followed by the time label. A missing city shows " - " and an empty
     * address "-"; with departure city Rome and no destination the columns read "Rome" over the
     * pick-up address and " - " over the drop-off address.
     */
    private void setDateTimeLines(TripService service, TripDetailsServiceLineDataView dateTimeLine, TripDetailsServiceLineDataView timeLine) {
        String pickUpCity = " - ";
        String dropOffCity = " - ";
        String pickUpTimeCity;
        String dropOffTimeCity;
        City city = service.getDepartureCity();
        City dropOffCityObject = service.getDestinationCity();
        try {
            DatabaseHelper.getInstance().getCityDao().refresh(city);
            DatabaseHelper.getInstance().getCityDao().refresh(dropOffCityObject);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The three branches together fill each name from whichever city object is non-null,
        // keeping " - " for a null one.
        if (dropOffCityObject != null && city != null) {
            pickUpCity = city.getName();
            dropOffCity = dropOffCityObject.getName();
        } else if (dropOffCityObject == null && city != null) {
            pickUpCity = city.getName();
        } else if (dropOffCityObject != null) {
            dropOffCity = dropOffCityObject.getName();
        }

        String pickUpAddress = service.getPickUpAddress();
        if (pickUpAddress == null || pickUpAddress.equals("")) pickUpAddress = "-";
        String dropOffAddress = service.getDropOffAddress();
        if (dropOffAddress == null || dropOffAddress.equals("")) dropOffAddress = "-";

        pickUpTimeCity = pickUpCity + " " + context.getString(R.string.time);
        dropOffTimeCity = dropOffCity + " " + context.getString(R.string.time);

        dateTimeLine.setValues(pickUpCity + "\n" + pickUpAddress, dropOffCity + "\n" + dropOffAddress);
        timeLine.setValues(pickUpTimeCity, dropOffTimeCity);
    }

    /**
     * Unknown service types fall back to the car rental layout.
     */
    private int getLayoutForType(String serviceType) {
        switch (serviceType) {
            case "flight":
                return R.layout.flight_layout;
            case "accommodation":
                return R.layout.fragment_hotel;
            case "carRental":
                return R.layout.rent_a_car_layout;
            case "transfer":
                return R.layout.fragment_transfer;
            default:
                return R.layout.rent_a_car_layout;
        }
    }

    /**
     * Fills a flight page: segment list, alert badge, edit, chat, documents, check-in and airport
     * icons. In this layout img_1 is check-in, img_2 the alert icon, img_3 edit, img_4 airport,
     * img_5 chat and img_6 documents.
     */
    private void bindFlightView(View view, int position) {
        TripService serviceRaw = services.get(position);
        // Registers the page so refreshSegment can find it by service guid later.
        flightPages.put(serviceRaw.getGuid(), view);
        ArrayList<FlightSegment> segments = new ArrayList<>(DatabaseHelper.getInstance().getFlightSegments(serviceRaw.getGuid()));
        // Segment relations are loaded before the adapter, alerts and check-in read them.
        AppUtils.loadSegmentRelations(segments);
        TripDetailsCounterView counterView = view.findViewById(R.id.tc);
        ServiceOptionsView serviceOptions = view.findViewById(R.id.options);
        // The options header shows an outbound or return plane according to the service direction.
        serviceOptions.setDrawable(getPlaneIcon(serviceRaw.getDirection()));
        AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new CounterScrollListener(counterView, serviceOptions));
        ImageView serviceImage = view.findViewById(R.id.iv_service_image);
        counterView.showCountdown(serviceRaw.getStartDate(), serviceRaw.getEndDate());
        ImageLoader.loadImage(context, serviceImage, R.drawable.ic_placeholder_flight);

        // recyclerView, adapter, alertIcon and alertNumberView are fields that get overwritten by
        // each flight page built. refreshSegment points them back at its service's page through
        // flightPages.
        recyclerView = view.findViewById(R.id.rcv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The last argument is the same ownership test used by setupEditClick, telling the segment
        // adapter whether the current account may edit this flight.
        adapter = new TripSegmentAdapter(context, segments, trip, serviceRaw,
                account != null && serviceRaw.isEditable() && serviceRaw.getAccountGuid() != null && serviceRaw.getAccountGuid().equals(account.getGuid().toString()));
        recyclerView.setAdapter(adapter);

        alertNumberView = view.findViewById(R.id.alert_number);
        alertIcon = view.findViewById(R.id.img_2);

        // Alerts of every segment are merged so the badge counts the whole flight service.
        List<FlightAlert> alerts = new ArrayList<>();
        for (FlightSegment s : segments) {
            alerts.addAll(DatabaseHelper.getInstance().getFlightAlerts(s.getGuid().toString()));
        }
        setupFlightAlerts(alerts, alertIcon, alertNumberView, segments);

        ImageView edit = serviceOptions.findViewById(R.id.img_3);
        setupEditClick(serviceRaw, edit, segments);

        ImageView checkIn = serviceOptions.findViewById(R.id.img_1);
        ImageView airport = serviceOptions.findViewById(R.id.img_4);
        ImageView chat = serviceOptions.findViewById(R.id.img_5);
        ImageView document = serviceOptions.findViewById(R.id.img_6);
        setupChatClick(chat, serviceRaw);
        setupDocumentsClick(document, serviceRaw);
        // Check-in is only wired for the first segment, and only when the flight has segments.
        if (segments.size() != 0) {
            setupCheckIn(segments.get(0), checkIn);
        }
        setupAirportLink(airport, segments);
    }

    /**
     * The listener is attached in both cases; a missing number shows a toast instead of calling.
     * The context must be a TripDetailsActivity for the call to start.
     */
    private void setupPhoneClick(ImageView phone, final String selectedNumber) {
        final boolean isPhoneAvailable = selectedNumber != null && !selectedNumber.equals("");
        if (isPhoneAvailable) {
            phone.getDrawable().mutate().setAlpha(255);
        } else {
            phone.getDrawable().mutate().setAlpha(85);
        }

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPhoneAvailable) {
                    ((TripDetailsActivity) context).startCall(selectedNumber);
                } else {
                    Toast.makeText(context, context.getString(R.string.phone_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Chat needs the service's account guid and chat id, and the trip must not be archived;
     * otherwise the icon is dimmed with no listener. The service guid is passed as
     * "trip_service_GUID".
     */
    private void setupChatClick(ImageView chat, final TripService service) {
        boolean isChatAvailable = service.getAccountGuid() != null && service.getChatId() != null && !trip.isArchived();
        if (isChatAvailable) {
            chat.getDrawable().mutate().setAlpha(255);
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent flightDetails = new Intent(context, ChatActivity.class);
                    flightDetails.putExtra("trip_service_GUID", service.getGuid().toString());
                    context.startActivity(flightDetails);
                }
            });
        } else {
            chat.getDrawable().mutate().setAlpha(85);
        }
    }

    /**
     * An empty or null address dims the icon, and a tap then shows a toast instead of composing
     * mail.
     */
    private void setupEmailClick(ImageView email, final String selectedEmail) {
        final boolean isEmailAvailable = selectedEmail != null && !selectedEmail.equals("");

        if (isEmailAvailable) {
            email.getDrawable().mutate().setAlpha(255);
        } else {
            email.getDrawable().mutate().setAlpha(85);
        }

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEmailAvailable) {
                    AppUtils.sendEmail(context, selectedEmail);
                } else {
                    Toast.makeText(App.getAppContext(), context.getString(R.string.email_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openWebsite(String websiteRaw) {
        Intent browser = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (!websiteRaw.contains("http")) {
            websiteRaw = "http://" + websiteRaw;
        }
        uri = Uri.parse(websiteRaw);
        browser.setData(uri);
        context.startActivity(browser);
    }


    /**
     * Only the exact string "outbound" selects the outbound plane; null or any other direction
     * selects the return icon.
     */
    public Drawable getPlaneIcon(String directionType) {
        return directionType != null && directionType.equals("outbound") ? context.getResources().getDrawable(R.drawable.ic_plane) : context.getResources().getDrawable(R.drawable.ic_flight_back);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup view;
        if (services == null || services.size() == 0) {
            view = (ViewGroup) createEmptyView(inflater, container);
        } else {
            TripService serviceRaw = services.get(position);
            view = (ViewGroup) inflater.inflate(getLayoutForType(serviceRaw.getType()), container, false);
            // findViews must run before binding, since the transfer and car rental binders write
            // into the views it finds.
            findViews(view);
            bindServiceView(serviceRaw, view, position);
        }
        // The page is added to the container and returned as its own key, which isViewFromObject
        // relies on.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Usable when the address is non-empty; the listener is attached either way and a tap with no
     * address shows a toast.
     */
    public void setupWebsiteClick(ImageView web, final String website) {
        final boolean isWebAvailable = website != null && !website.equals("");

        if (isWebAvailable)
            web.getDrawable().mutate().setAlpha(255);
        else
            web.getDrawable().mutate().setAlpha(85);

        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isWebAvailable) {
                    openWebsite(website);
                } else {
                    Toast.makeText(App.getAppContext(), context.getString(R.string.website_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Does nothing until the service's flight page has been bound, so a service that is not a
     * flight is skipped. The position argument is a segment index within that page's list, not a
     * pager position.
     */
    public void refreshSegment(UUID serviceGuid, int position) {
        // Segments are reloaded from the database so the alert counts reflect the current data.
        ArrayList<FlightSegment> segments = new ArrayList<>(DatabaseHelper.getInstance().getFlightSegments(serviceGuid));
        View page = flightPages.get(serviceGuid);
        if (page == null) return;
        // Reads the adapter back from the stored page instead of trusting the fields, which may
        // belong to another flight page built later.
        adapter = (TripSegmentAdapter) ((RecyclerView) page.findViewById(R.id.rcv)).getAdapter();
        alertIcon = page.findViewById(R.id.img_2);
        alertNumberView = page.findViewById(R.id.alert_number);
        // Only the given row of the segment list is redrawn.
        adapter.refreshItem(position);
        List<FlightAlert> alerts = new ArrayList<>();
        for (FlightSegment s : segments) {
            alerts.addAll(DatabaseHelper.getInstance().getFlightAlerts(s.getGuid().toString()));
        }
        // Re-evaluates the badge and replaces the alert icon's listener with one holding the
        // freshly loaded segments.
        setupFlightAlerts(alerts, alertIcon, alertNumberView, segments);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public int getCount() {
        // An empty or null list still reports one page so the placeholder can be shown.
        if (services == null || services.size() == 0) {
            return 1;
        } else {
            return services.size();
        }
    }

    /**
     * Overwrites the shared bottom image and destination fields with this page's views; layouts
     * lacking those ids leave them null.
     */
    public void findViews(View root) {
        bottomImage = root.findViewById(R.id.iv_bottom);
        destinationView = root.findViewById(R.id.tv_destination);
    }

    // Scales the counter and then the options away as the app bar collapses, and back as it expands
    class CounterScrollListener implements AppBarLayout.OnOffsetChangedListener {

        TripDetailsCounterView counterView;
        ServiceOptionsView optionsView;
        /**
         * Track the last animated state so each hide or show animation starts once per crossing
         * rather than on every offset change.
         */
        boolean counterVisible = true;
        boolean optionsVisible = true;

        public CounterScrollListener(TripDetailsCounterView counterView, ServiceOptionsView optionsView) {
            this.counterView = counterView;
            this.optionsView = optionsView;
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The range is measured once and stored on the adapter, so every page's listener
            // reuses the first measured value.
            if (scrollRange == 0) {
                scrollRange = appBarLayout.getTotalScrollRange();
            }
            final int scroll = Math.abs(verticalOffset) * 100 / scrollRange;

            // The else makes one callback hide at most one view; a jump straight past 25 hides the
            // counter now and the options on the next callback.
            if (scroll >= 15 && counterVisible) {
                counterVisible = false;
                ViewPropertyAnimator animator = counterView.animate();
                animator.scaleY(0).scaleX(0).setDuration(200).start();
            } else if (scroll >= 25 && optionsVisible) {
                optionsVisible = false;
                ViewPropertyAnimator animator = optionsView.animate();
                animator.scaleY(0).scaleX(0).setDuration(200).start();
            }

            // Showing uses the default animation duration, while hiding uses 200 ms.
            if (scroll <= 15 && !counterVisible) {
                counterVisible = true;
                ViewPropertyAnimator animator = counterView.animate();
                animator.scaleY(1).scaleX(1).start();
            } else if (scroll <= 25 && !optionsVisible) {
                optionsVisible = true;
                ViewPropertyAnimator animator = optionsView.animate();
                animator.scaleY(1).scaleX(1).start();
            }
        }

    }
}
