/*
 * Renders one flight segment as a card with airport codes and cities, times, airline logo and name
 * and a drawn arrow, or a placeholder when no segment is bound. Each constructor inflates the
 * layout and reads the showStopover attribute; initAttributes then calls findViews, which applies
 * that flag to the stopover row. bindSegment fills or clears the views, may refresh or fetch the
 * supplier through DatabaseHelper on the calling thread, calls updateStopover and then sets the
 * stopover, edit and options visibility. The stopoverVisible field is shared by these steps and is
 * overwritten by each bind.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;

public class FlightSegmentView extends RelativeLayout {

    TextView stopoverText;

    TextView departureCode, arrivalCode;

    TextView departureHour, arrivalHour;

    TextView departureCity;

    TextView arrivalLocation;

    TextView airlineName;

    TextView tapHereText;

    LinearLayout placeholderLayout;

    LinearLayout stopoverLayout;

    ImageView arrowView;

    ImageView airlineLogo;

    ImageView stopoverIcon;

    ImageView editIcon;

    ImageView optionsIcon;

    /**
     * Starts from the showStopover attribute, which defaults to true, and is replaced by each
     * bindSegment call; updateStopover reads it.
     */
    boolean stopoverVisible;

    public FlightSegmentView(Context context) {
        super(context);


        LayoutInflater.from(context).inflate(R.layout.segment_edit_segments_layout, this);
        // findViews runs inside initAttributes, so the inflate above must come first.
        initAttributes(null, 0);
    }

    public FlightSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.segment_edit_segments_layout, this);
        initAttributes(attrs, 0);
    }

    public FlightSegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.segment_edit_segments_layout, this);
        initAttributes(attrs, defStyleAttr);
    }

    private String getSegmentLabel(String label){
     // Only the exact string "outbound" gives the departure label; any other value, including
     // other casing, gives the return label, and a null label throws.
     return label.equals("outbound") ? getContext().getString(R.string.departure) : getContext().getString(R.string.return_flight);
    }

    private void findViews() {
        stopoverText = findViewById(R.id.txt_stopover);
        stopoverIcon = findViewById(R.id.img_stopover);
        optionsIcon = findViewById(R.id.iv_options);
        airlineLogo = findViewById(R.id.img_flight_logo);
        airlineName = findViewById(R.id.txt_airline_name);
        departureCode = findViewById(R.id.txt_departure_airport_code);
        arrivalCode = findViewById(R.id.txt_arrival_airport_code);
        placeholderLayout = findViewById(R.id.ll_place_holder_search);
        arrowView = findViewById(R.id.img_arrow);
        departureHour = findViewById(R.id.txt_departure_hour);
        departureCity = findViewById(R.id.txt_departure_city);
        arrivalHour = findViewById(R.id.txt_arrival_hour);
        arrivalLocation = findViewById(R.id.txt_arrival_location);
        editIcon = findViewById(R.id.img_edit);
        tapHereText = findViewById(R.id.txt_tap_here);
        stopoverLayout = findViewById(R.id.ll_stop_over);
        // Relies on stopoverVisible already holding the attribute value, which is why
        // initAttributes reads it before calling findViews.
        stopoverLayout.setVisibility(stopoverVisible ? VISIBLE : GONE);


    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.FlightSegmentView, defStyleAttr, 0);

        // Defaults to visible.
        stopoverVisible = styledAttributes.getBoolean(R.styleable.FlightSegmentView_showStopover, true);
        styledAttributes.recycle();

        findViews();
    }

    private void drawArrowIcon(ImageView imageIcon, int color) {

        // The bitmap is 65 by 20 dp converted to pixels, so density 2 gives 130 by 40; every
        // coordinate below is scaled the same way.
        Bitmap bitmap = Bitmap.createBitmap((int) (65 * AppUtils.getDensity(App.getAppContext())), (int) (20 * AppUtils.getDensity(App.getAppContext())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = createArrowPaint();
        // Replaces the black set in createArrowPaint with the requested colour resource; the 4 px
        // stroke width is not scaled by density.
        paint.setColor(AppUtils.getColor(getContext(), color));
        paint.setStrokeWidth(4);
        // A 2 dp wide vertical bar at x 35 to 37 dp runs from the top to 19 dp, and two strokes
        // from (32,15) and (40,15) meet at (36,19) to form a downward arrowhead at its foot.
        canvas.drawRect(35 * AppUtils.getDensity(App.getAppContext()), 0 * AppUtils.getDensity(App.getAppContext()), 37 * AppUtils.getDensity(App.getAppContext()), 19 * AppUtils.getDensity(App.getAppContext()), paint);
        canvas.drawLine(32 * AppUtils.getDensity(App.getAppContext()), 15 * AppUtils.getDensity(App.getAppContext()), 36 * AppUtils.getDensity(App.getAppContext()), 19 * AppUtils.getDensity(App.getAppContext()), paint);
        canvas.drawLine(36 * AppUtils.getDensity(App.getAppContext()), 19 * AppUtils.getDensity(App.getAppContext()), 40 * AppUtils.getDensity(App.getAppContext()), 15 * AppUtils.getDensity(App.getAppContext()), paint);
        imageIcon.setImageBitmap(bitmap);
    }

    private Paint createArrowPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(AppUtils.getColor(getContext(), R.color.black));

        return paint;
    }

    public void bindSegment(FlightSegment flightSegment, boolean stopOverExist, boolean addStopOverVisibleForSegment, boolean editIconVisible, boolean addOptionsIconVisible, String segmentType) {

        Supplier supplier = null;

        if (flightSegment != null) {
            supplier = flightSegment.getSupplier();
            // With a GUID, an attached supplier is refreshed from the database, and a SQLException
            // only prints its stack trace and leaves the current values. If no supplier is
            // attached, it is looked up by GUID, and a malformed GUID makes UUID.fromString throw
            // IllegalArgumentException. Without a GUID the attached supplier is used as it is.
            if (flightSegment.getSupplierGuid() != null) {
                if (supplier != null) {
                    try {
                        DatabaseHelper.getInstance().getSupplierDao().refresh(supplier);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    supplier = DatabaseHelper.getInstance().getSupplierByGuid(UUID.fromString(flightSegment.getSupplierGuid()));
                }
            }

            if (flightSegment.getDepartureAirport() != null) {
                departureCode.setText(flightSegment.getDepartureAirport().getCode());
                // The airport holds a City; its name is shown, and nothing when the city is not loaded.
                departureCity.setText(flightSegment.getDepartureAirport().getCity() != null ? flightSegment.getDepartureAirport().getCity().getName() : "");
            } else {
                // A missing airport is only logged; the code and city views keep whatever text
                // they held before.
                Log.e("mDepartureAirport", "" + flightSegment.getDepartureAirport());
            }

            if (flightSegment.getArrivalAirport() != null) {
                arrivalCode.setText(flightSegment.getArrivalAirport().getCode());
                arrivalLocation.setText(flightSegment.getArrivalAirport().getCity() != null ? flightSegment.getArrivalAirport().getCity().getName() : "");
            } else {
                Log.e("mArrivalAirport", "" + flightSegment.getArrivalAirport());

            }


            // With no supplier the logo and airline name are left as they were.
            if (supplier != null) {
                ImageLoader.loadImage(getContext(), airlineLogo, supplier.getLogoUrl(), null, 0);
                // Code and flight number are joined with no space, then a space and the name: code
                // "XY" with flight 123 shows "XY123" followed by the name.
                airlineName.setText(supplier.getCode() + flightSegment.getFlightNumber() + " " + supplier.getName());
            }

            placeholderLayout.setVisibility(GONE);
            // A null date leaves the matching hour view unchanged.
            if (flightSegment.getDepartureDate() != null) {
                departureHour.setText(DateUtils.formatTimeForLocale(flightSegment.getDepartureDate(), getContext()));
            }
            if (flightSegment.getArrivalDate() != null) {
                arrivalHour.setText(DateUtils.formatTimeForLocale(flightSegment.getArrivalDate(), getContext()));
            }

            arrowView.setVisibility(VISIBLE);
            drawArrowIcon(arrowView, R.color.grey_upcoming);

        } else {
            ImageLoader.loadImage(getContext(), airlineLogo, "", null, 0);
            airlineName.setText("");
            departureCode.setText("");
            arrivalCode.setText("");
            placeholderLayout.setVisibility(VISIBLE);
            departureHour.setText("");
            arrivalHour.setText("");
            departureCity.setText("");
            departureHour.setText("");
            arrivalLocation.setText("");

            // INVISIBLE keeps the arrow's space in the layout, unlike GONE.
            arrowView.setVisibility(INVISIBLE);

            optionsIcon.setVisibility(GONE);
        }

        // Runs before stopoverVisible is updated below, so its else branch sees the value from the
        // attribute or from the previous bind.
        updateStopover(stopOverExist, segmentType);


        stopoverVisible = addStopOverVisibleForSegment;
        stopoverLayout.setVisibility(stopoverVisible ? VISIBLE : GONE);


        // Both icons need a bound segment; without one they are hidden whatever the flags say.
        if (editIconVisible && flightSegment != null) {
            editIcon.setVisibility(VISIBLE);
        } else {
            editIcon.setVisibility(GONE);
        }

        if (addOptionsIconVisible && flightSegment != null) {
            optionsIcon.setVisibility(VISIBLE);
        } else {
            optionsIcon.setVisibility(GONE);
        }
    }

    /**
     * A true stopoverExist sets the segment-specific text, which is left as it was when
     * segmentType is null, and hides the icon while keeping its space. Otherwise, if
     * stopoverVisible is set, the generic text and the icon are shown; if neither holds, nothing
     * changes.
     */
    public void updateStopover(boolean stopoverExist, String segmentType){
        if (stopoverExist) {

            if (getContext() != null && segmentType != null) {
                // The segment label, departure or return, is substituted into the string's format
                // specifier.
                stopoverText.setText(String.format(getContext().getString(R.string.fsw_stop_over_add_segment_details), getSegmentLabel(segmentType)));

            }

            stopoverIcon.setVisibility(INVISIBLE);
        } else if (stopoverVisible) {
            stopoverText.setText(getContext().getString(R.string.stopover));
            stopoverIcon.setVisibility(VISIBLE);
        }
    }
}
