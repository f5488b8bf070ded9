/*
 * Shows a count badge for a trip's flight alerts and hands the trip's segments to the host screen
 * when the badge is tapped. The constructors inflate trip_alert_view_layout into this view and
 * bind the child views. updateAlerts drops null or alert-less segments from the caller's list in
 * place, then counts unseen alerts as new and seen ones as old. New alerts give a red badge with
 * the new count. Only seen alerts give a grey badge with the old count, and no alerts hide the
 * view. It then re-arms the image container's click listener, which logs an analytics event and
 * passes the pruned list and trip id to the hosting context.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.analytics.ActionCategory;
import net.talnovo.android.TravList.analytics.TrackedAction;
import net.talnovo.android.TravList.analytics.TrackedElement;
import net.talnovo.android.TravList.trips.alerts.FlightListener;

public class TripAlertView extends RelativeLayout
{
    /**
     * Bound by findViews after inflation; each constructor inflates first, so the ids are already
     * in this view's tree.
     */
    RelativeLayout imageContainer;
    ImageView alertImage;
    TextView countText;

    public TripAlertView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.trip_alert_view_layout,this);
        findViews();
    }

    public TripAlertView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.trip_alert_view_layout,this);
        findViews();
    }

    public TripAlertView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.trip_alert_view_layout,this);
        findViews();
    }

    private void findViews()
    {
        countText = findViewById(R.id.txt_offers_numbers);
        imageContainer = findViewById(R.id.rl_container_image_alert);
        alertImage = findViewById(R.id.img_alert);
    }

    /**
     * Mutates the given list, so callers must pass a modifiable list. When the badge is tapped it
     * must also be an ArrayList, because the listener casts it.
     */
    public void updateAlerts(final List<FlightSegment> segments, final String tripId)
    {
        int newAlerts = 0;
        int oldAlerts = 0;

        //compute the counts; segments without alerts are removed from the list
        if(segments != null)
        {
            for(int i=0; i< segments.size(); i++)
            {
                if(segments.get(i) == null || segments.get(i).getFlightAlerts() == null || segments.get(i).getFlightAlerts().size() == 0)
                {
                    // Removing shifts the next segment into index i, so i-- makes the loop
                    // re-check that index. For [null, B], B moves to 0 and i goes to -1, then 0.
                    segments.remove(i);
                    i--;
                    continue;
                }

                Collection<FlightAlert> segmentAlerts = segments.get(i).getFlightAlerts();

                if(segmentAlerts != null)
                {
                    for (FlightAlert alert : segmentAlerts)
                    {
                        // Seen alerts count as old, all others as new.
                        if (alert.isSeen())
                        {
                            oldAlerts++;
                        }

                        else
                        {
                            newAlerts++;
                        }
                    }
                }
            }
        }

        //apply ui logic
        if(newAlerts != 0)
        {
            //set red background
            countText.setBackgroundResource(R.drawable.alert_red_circle);
            imageContainer.setBackgroundResource(R.drawable.alert_red_circle);
            setVisibility(VISIBLE);
            // Concatenating with "" passes a String, because TextView.setText(int) would treat the
            // number as a string resource id.
            countText.setText(newAlerts + "");
        }
        else if(oldAlerts == 0)
        {
            // Also reached when segments is null, because both counts stay 0.
            setVisibility(GONE);
        }
        else
        {
            //set grey background
            countText.setBackgroundResource(R.drawable.circle_image_grey);
            imageContainer.setBackgroundResource(R.drawable.circle_image_grey);
            setVisibility(VISIBLE);
            countText.setText(oldAlerts + "");
        }

        // Replaced on every call, so a tap always uses the latest segments and tripId. It is set
        // even when the view is GONE.
        imageContainer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                App.trackEvent(App.instance.getTracker(), ActionCategory.UI_ACTION.toString(),
                        TrackedAction.OPEN_FLIGHT_ALERTS.toString(), TrackedElement.ICON.toString());
                ((FlightListener) getContext()).onFlightsUpdated((ArrayList) segments, tripId);
            }
        });
    }
}
