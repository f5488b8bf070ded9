/*
 * Pager adapter that shows one trip card per page. instantiateItem inflates the card, bindViews
 * stores its child views in the adapter's fields, and bindTrip and its helpers fill those views
 * from the Trip and from DatabaseHelper lookups of active services, flight segments, vendor and
 * owner account. The view fields are shared and overwritten for every page, so each helper acts on
 * the most recently inflated card and must run after bindViews for that card. Taps on options, the
 * image and saved places go to the listener passed in, while attractions and service rows cast the
 * context to TripActionListener and TripListener.
 */
package net.talnovo.android.TravList.trips.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Country;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Models.Vendor;
import net.talnovo.android.TravList.UI.TripAlertView;
import net.talnovo.android.TravList.UI.TripCounter;
import net.talnovo.android.TravList.UI.WeatherView;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.Util.TextCountDownTimer;
import net.talnovo.android.TravList.home.adapters.ServiceAdapter;
import net.talnovo.android.TravList.trips.alerts.TripActionListener;
import net.talnovo.android.TravList.trips.alerts.TripListener;

public class TripPagerAdapter extends PagerAdapter {

    private Context context; //CONTEXT ACTIVITATE
    /**
     * Backing list for getCount and instantiateItem; pager positions index straight into it.
     */
    private List<Trip> trips;
    /**
     * These view fields, down to countryImage, belong to whichever card bindViews ran on last;
     * they are not kept per page.
     */
    private TextView tripNameView; //NUME TRIP
    private RecyclerView servicesList;
    private TextView timeIntervalView; //TEXT DATA
    private ImageView logoView; //POZA AGENCY
    private TextView weekView; //SAPTAMANA
    private TextView statusView; //STATUS TRIP
    private RelativeLayout destinationCityLayout;
    private WeatherView weatherView;
    private TripCounter nextServiceCounter;
    private LinearLayout attractionsLayout;
    private TextView poiDestinationView;
    private LinearLayout poiSavedLayout;
    private TextView poiSavedCountView;
    private TextView timerView; //NR ZILE
    private ImageView serviceIcon;
    private View dividerView;
    private TextView nextServiceLabel;
    private ImageView countryImage;

    // listener actions
    private TripActionListener listener;
    /**
     * Holds only the latest timer made by startCountdown; a later page replaces the reference
     * without touching the earlier timer.
     */
    private TextCountDownTimer countDown;
    private ServiceAdapter servicesAdapter;
    private WeatherView weatherSummaryView;
    private TripAlertView alertsView;
    /**
     * Account handed to each ServiceAdapter; the shared-owner lookup in bindTrip uses a separate
     * local variable of the same name.
     */
    private Account account;

    public TripPagerAdapter(Context context, List<Trip> trips, TripActionListener listener, Account account) {
        this.context = context;
        this.trips = trips;
        this.account = account;
        this.listener = listener;
    }

    /**
     * Status 0 shows the new label, 1 the updated label and 2 hides the view; any other value
     * leaves the view's text and visibility unchanged. bindTrip may overwrite this later for
     * shared trips.
     */
    private void updateStatus(int status, TextView statusView) {
        switch (status) {
            case 0:
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(context.getString(R.string.trip_status_new));
                break;
            case 1:
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(context.getString(R.string.trip_status_updated));
                break;
            case 2:
                statusView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * sends the selected trip to the listener when the options view is tapped
     */
    private void setOptionsListener(View optionsImageView, final Trip trip) {
        optionsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTripOptionsClick(trip);
            }
        });
    }

    /**
     * updates the poi saved numbers
     */
    private void updatePoiCount(LinearLayout goToSavedPoi, TextView savePoiNumber, String tripGuid) {
        // A null or "0" count hides the saved-places view. Otherwise left-to-right layouts show
        // e.g. "x 3", while right-to-left layouts parse the count as an integer, pass it through
        // formatNumber and add a trailing space, each with its own background.
        String savedPoiNumber = AppUtils.loadSavedPoiNumber(tripGuid);
        if (savedPoiNumber != null && !savedPoiNumber.equals("0")) {
            goToSavedPoi.setVisibility(View.VISIBLE);

            if (!AppUtils.isRtl(context)) {
                savePoiNumber.setText("x " + savedPoiNumber);
                goToSavedPoi.setBackgroundResource(R.drawable.poi_favourites_drawable);
            } else {
                savePoiNumber.setText(AppUtils.formatNumber(Integer.valueOf(savedPoiNumber)) + " ");
                goToSavedPoi.setBackgroundResource(R.drawable.poi_favourites_drawable_ar);
            }

        } else {
            goToSavedPoi.setVisibility(View.GONE);
        }
    }

    public static void styleCentered(TextView textView) {
        // Replaces the view's params with fresh wrap-content RelativeLayout params, centred
        // horizontally with 10 dp left, top and right margins and none at the bottom; at density
        // 2.0 that is 20 px each. The cast holds because the params just set are RelativeLayout
        // ones.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins((int) (AppUtils.getDensity(App.getAppContext()) * 10.0F), (int) (AppUtils.getDensity(App.getAppContext()) * 10.0F), (int) (AppUtils.getDensity(App.getAppContext()) * 10.0F), 0);
        textView.setLayoutParams(params);
    }

    /**
     * loads the flight segments of all flight services into the alerts view
     */
    private void loadFlightAlerts(Collection<TripService> services, TripAlertView alertsView, String tripName) {
        // Only services whose type equals "flight" contribute; their segments are appended in
        // service order, null lists are skipped, and an empty list is still passed so updateAlerts
        // runs on every bind.
        List<FlightSegment> allSegments = new ArrayList<>();
        Iterator<TripService> iterator = services.iterator();
        while (iterator.hasNext()) {
            TripService service = iterator.next();
            if (service.getType().equals("flight")) {
                List<FlightSegment> segments = DatabaseHelper.getInstance().getSegmentsByService(service.getGuid());
                if (segments != null) {
                    allSegments.addAll(segments);
                }
            }
        }
        alertsView.updateAlerts(allSegments, tripName);
    }

    /**
     * shows the next service or hides its views when there are no services
     */
    private void updateNextService(List<TripService> services) {
        // A null or empty list hides the four next-service views; otherwise they are shown before
        // startCountdown fills the timer and icon.
        if (services == null || services.size() == 0) {
            hideServiceViews();
        } else {
            showServiceViews();
            startCountdown(services);
        }
    }

    /**
     * sets the adapter of the services list
     */
    private void setupServicesList(List<TripService> services, Trip trip) {
        servicesList.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        servicesList.setLayoutManager(layoutManager);

        // cast the context to the default listener to process the actions
        servicesAdapter = new ServiceAdapter(context, trip, services, (TripListener) context, account);
        servicesList.setAdapter(servicesAdapter);

        servicesAdapter.notifyDataSetChanged();

    }

    /**
     * this is bound to the trip image
     */
    private void setCountryListener(final Trip trip) {
        countryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTripClick(trip, 0);
            }
        });
    }

    /**
     * fill the default trip image
     */
    private void loadCityImage(Trip trip, ImageView countryImage) {
        // Preference order: the city image when the city has a URL, else the country image even if
        // its URL is null, else a null URL.
        String imageUrl = null;
        City city = trip.getCity();

        // load the city image
        if (city != null && city.getImageUrl() != null) {
            imageUrl = trip.getCity().getImageUrl();
            ImageLoader.loadImage(this.context, countryImage, imageUrl, null, R.drawable.no_img);
        } else {
            // load the country image
            if (trip.getCountry() != null) {
                imageUrl = trip.getCountry().getImageUrl();
                ImageLoader.loadImage(this.context, countryImage, imageUrl, null, R.drawable.no_img);
            } else {
                ImageLoader.loadImage(this.context, countryImage, null, null, R.drawable.no_img);
            }
        }
    }

    /**
     * loads the next service and initialise the date timer
     */
    private void startCountdown(List<TripService> services) {
        // Walks the services in list order and stops at the first whose start is not in the past.
        // The gap is counted in two-day periods: 5 days is 432,000,000 ms, divided by 172,800,000
        // gives 2, so relative text is shown; 3 days gives 1, so a TextCountDownTimer ticking
        // every 1000 ms is built on timerView. Text therefore applies from four days out.
        long days;
        for (int i = 0; i < services.size(); i++) {
            String nextServiceDate = services.get(i).getStartDate();
            long milis = DateUtils.getMillisBetween(DateUtils.getNowDateTime(), nextServiceDate);

            // number of two-day periods left
            days = milis / (1000 * 60 * 60 * 24 * 2);

            if (days >= 2) {
                //show days
                timerView.setText(DateUtils.getTimeAgoText(DateUtils.getNowDateTime(), services.get(i).getStartDate()));
                serviceIcon.setImageResource(ServiceAdapter.getServiceIcon(services.get(i).getType(), services.get(i).getSubType()));
                return;
            } else if (days < 2) {
                // A service that has already started is skipped; if it is the last one, the card
                // shows the ongoing label with its icon. Integer division rounds toward zero, so a
                // start one day ago gives 0 periods and lands here.
                if (milis < 0) {
                    //it's in the past
                    if (i == services.size() - 1) {
                        timerView.setText(context.getString(R.string.ongoing));
                        serviceIcon.setImageResource(ServiceAdapter.getServiceIcon(services.get(i).getType(), services.get(i).getSubType()));
                    }
                    continue;
                }
                //start countdown for seconds
                countDown = new TextCountDownTimer(milis, 1000, timerView);
                serviceIcon.setImageResource(ServiceAdapter.getServiceIcon(services.get(i).getType(), services.get(i).getSubType()));
                return;
            }
        }
    }

    /**
     * attaches the listener for the saved POI view
     */
    private void setPoiListener(final Trip trip) {
        poiSavedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSavedAttractionsClick(trip);
            }
        });
    }

    /**
     * associate instance and layout elements
     */
    private void bindViews(View view) {
        // Must run on each newly inflated card before any helper touches the view fields.
        tripNameView = view.findViewById(R.id.tv_trip_name);
        servicesList = view.findViewById(R.id.rv_services);
        timeIntervalView = view.findViewById(R.id.tv_time_interval);
        logoView = view.findViewById(R.id.img_logo);

        weekView = view.findViewById(R.id.tv_week);
        statusView = view.findViewById(R.id.tv_trip_status);

        destinationCityLayout = view.findViewById(R.id.rl_destination_city);

        weatherView = view.findViewById(R.id.wv_weather);
        nextServiceCounter = view.findViewById(R.id.tc_next_service_counter);

        attractionsLayout = view.findViewById(R.id.ll_attractions);
        poiDestinationView = view.findViewById(R.id.txt_poi_destination);

        poiSavedLayout = view.findViewById(R.id.ll_poi_saved);
        poiSavedCountView = view.findViewById(R.id.txt_poi_saved_number);

        timerView = view.findViewById(R.id.tv_timer);

        serviceIcon = view.findViewById(R.id.iv_service);

        dividerView = view.findViewById(R.id.v_devider);
        nextServiceLabel = view.findViewById(R.id.tv_your_next_service);

        countryImage = view.findViewById(R.id.iv_country);
        // Uses the same id as weatherView, so both fields refer to one view.
        weatherSummaryView = view.findViewById(R.id.wv_weather);
        alertsView = view.findViewById(R.id.av_alerts);
    }

    /**
     * fill the logo image if we have an associated vendor
     */
    private void loadVendorLogo(List<TripService> tripServices) {
        // Only the first service with a vendor guid is looked up; the loop stops there even if no
        // vendor matches. Without a vendor, an empty URL is passed to the loader.
        Vendor s = null;

        Iterator<TripService> iterator = tripServices.iterator();
        while (iterator.hasNext()) {
            TripService tripService = iterator.next();

            if (tripService.getVendorGuid() != null) {
                s = DatabaseHelper.getInstance().getVendorByGuid(UUID.fromString(tripService.getVendorGuid()));
                break;
            }
        }

        if (s != null) {
            ImageLoader.loadImage(this.context, logoView, s.getLogoUrl(), null, 0);
        } else {
            ImageLoader.loadImage(this.context, logoView, "", null, 0);
        }
    }

    /**
     * binds the data with the view
     */
    private void bindTrip(Trip trip) {
        // Past means the end date sorts before now; such cards are greyed and re-laid out before
        // their content is filled.
        if(isPast(trip)) {
            applyPastStyle();
        }
        if (trip.getStartDate() != null) {
            timeIntervalView.setVisibility(View.VISIBLE);
            timeIntervalView.setText(DateUtils.formatDateRange(trip.getStartDate(), trip.getEndDate(), isPast(trip)));
        } else {
            timeIntervalView.setVisibility(View.GONE);
        }

        // Fills the services list, flight alerts, next-service timer and vendor logo from the
        // trip's active services.
        loadServices(trip);
        styleForPast(trip);

        tripNameView.setText(trip.getName());

        // Shows e.g. "Week 23" from the start date's week of year; a null or empty start date
        // hides it.
        if (trip.getStartDate() != null && !trip.getStartDate().equals("")) {
            weekView.setVisibility(View.VISIBLE);
            weekView.setText(this.context.getString(R.string.week) + " " + DateUtils.getWeekOfYear(trip.getStartDate()));
        } else {
            weekView.setVisibility(View.GONE);
        }

        updateStatus(trip.getStatus(), statusView);
        refreshCity(trip);
        refreshCountry(trip);

        // The attractions entry needs a city with both a name and a guid; refreshCity has already
        // tried to load a missing name.
        if (trip.getCity() != null && trip.getCity().getName() != null && trip.getCity().getGuid() != null) {
            poiDestinationView.setText(this.context.getResources().getString(R.string.attractions, trip.getCity().getName()));
            attractionsLayout.setVisibility(View.VISIBLE);
        } else {
            attractionsLayout.setVisibility(View.GONE);
        }

        // show the name of the account that shared the trip
        if (trip.isShared()) {
            // Shared trips override the status set by updateStatus: the owner's first and last
            // name follow the label, or the label stands alone when no local account matches.
            statusView.setVisibility(View.VISIBLE);
            Account account = DatabaseHelper.getInstance().findAccountByGuid(UUID.fromString(trip.getOwnerGuid()));

            statusView.setText(this.context.getString(R.string.shared_by) + (account != null ? " " + account.getFirstName() + " " + account.getLastName() : ""));
        }

        weatherSummaryView.setWeather(BaseActivity.findTripWeather(trip.getGuid()));

        // attach the default trips image
        loadCityImage(trip, countryImage);

        // This tap uses the context, not the listener field, so the hosting context must implement
        // TripActionListener or the cast throws.
        attractionsLayout.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     // the context is expected to implement the listener
                                                     ((TripActionListener) context).onAttractionsClick(trip);
                                                 }
                                             });

        // With no city, the empty key gives no count, which hides the saved POI view. The count is
        // kept under the city's iso, as POIActivity writes it.
        if (trip.getCity() != null) {
            updatePoiCount(poiSavedLayout, poiSavedCountView, trip.getCity().getIso());
        } else {
            updatePoiCount(poiSavedLayout, poiSavedCountView, "");
        }
    }

    /**
     * finds if the trip's date is in past
     */
    private boolean isPast(Trip trip) {
        // Compares the end date with now as strings, so the result follows time order only while
        // both share one fixed-width, most-significant-first format. A null end date is never
        // past.
        return trip.getEndDate() != null && trip.getEndDate().compareTo(DateUtils.getNowDateTime()) < 0;
    }

    /**
     * hides the next service views
     */
    private void hideServiceViews() {
        nextServiceLabel.setVisibility(View.GONE);
        serviceIcon.setVisibility(View.GONE);
        timerView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
    }

    /**
     * loads the list of services
     */
    private void loadServices(Trip trip) {
        // A null result becomes an empty list so the helpers below get a list; empty then hides
        // the next-service views and gives the logo an empty URL.
        List<TripService> tripServices = DatabaseHelper.getInstance().getActiveTripServices(trip.getGuid());
        if (tripServices == null) {
            tripServices = new ArrayList<>();
        }

        setupServicesList(tripServices, trip);
        // load for the showed trip the flight alerts
        loadFlightAlerts(tripServices, alertsView, trip.getName());
        // we must start the counter timer
        updateNextService(tripServices);

        // we also need to compare the agency and attach the agency logo
        loadVendorLogo(tripServices);
    }

    /**
     * shows the next service views
     */
    private void showServiceViews() {
        nextServiceLabel.setVisibility(View.VISIBLE);
        serviceIcon.setVisibility(View.VISIBLE);
        timerView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
    }

    /**
     * changes the style of the trips in past
     */
    private void styleForPast(Trip trip) {
        // style for the trip in the past
        if (isPast(trip)) {
            // Past trips get the grey outline on the attractions entry; other trips keep the
            // layout's own background.
            attractionsLayout.setBackgroundResource(R.drawable.poi_contur_grey);
        }
    }

    private void refreshCity(Trip trip) {
        // make sure the city is loaded
        City city = trip.getCity();
        // Refreshes only when the name is missing, meaning the city was loaded by its id only.
        if (city == null || city.getName() != null) {
            return;
        }
        try {
            DatabaseHelper.getInstance().getCityDao().refresh(city);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    private void refreshCountry(Trip trip) {
        Country country = trip.getCountry();
        // Same rule as for the city: only a country with no name is refreshed, and on a database
        // error binding continues with the name still null.
        if (country == null || country.getName() != null) {
            return;
        }
        try {
            DatabaseHelper.getInstance().getCountryDao().refresh(country);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated without attaching so the card is filled first and then added once; the returned
        // layout is the page key compared in isViewFromObject.
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.trip_view_home_layout, container, false);

        // modify the layout
        setOptionsListener(layout.findViewById(R.id.iv_options), trips.get(position));

        bindViews(layout);
        setCountryListener(trips.get(position));
        bindTrip(trips.get(position));


        container.addView(layout);

        // attach the interaction actions with the saved POI
        setPoiListener(trips.get(position));

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the card view itself, so removing that view drops the page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, matching the layout returned as the key.
        return view == object;
    }

    @Override
    public int getCount() {
        // Page count is the size of the trips list given to the constructor.
        return trips.size();
    }

    public void positionBelowInterval(TextView textView) {
        // Places the view under the time interval and centres it horizontally; the new params
        // replace any earlier rules and margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.tv_time_interval);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(params);
    }

    public void applyPastStyle() {
        // Greys the name and city area, whitens the week, hides weather and counter, and
        // re-centres the interval with the week under it; it uses the view fields, so bindViews
        // must have run for this card.
        tripNameView.setTextColor(AppUtils.getColor(context, R.color.grey_upcoming));
        destinationCityLayout.setBackgroundColor(AppUtils.getColor(context, R.color.grey_city));
        weekView.setTextColor(AppUtils.getColor(context, R.color.white));
        weatherView.setVisibility(View.GONE);
        nextServiceCounter.setVisibility(View.GONE);
        styleCentered(timeIntervalView);
        positionBelowInterval(weekView);
    }
}
