/*
 * Feeds a RecyclerView with a vertical timeline for one trip: a header row with the trip name, one
 * row per flight segment, and a closing footer row. Each row's left-hand graphic is drawn into a
 * new bitmap at bind time from density-scaled coordinates, and is mirrored when the layout is
 * right-to-left. On every bind, a segment row queries the database for that segment's alerts. It
 * shows the unread or read count and the last alert's status, and forwards taps to the hosting
 * context as a FlightAlertListener. The segment drawing helpers share one Paint per bitmap, so
 * each sets the colour, style and shadow it needs, and the call order decides which layer sits on
 * top.
 */
package net.talnovo.android.TravList.FlightAlert.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.FlightAlert.listeners.FlightAlertListener;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

public class FlightAlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Segment rows follow this collection's iteration order: row n shows the element at index n -
     * 1 of toArray().
     */
    private Collection<FlightSegment> segments;
    /**
     * Supplies resources, colours and the right-to-left check, and is cast to FlightAlertListener
     * when a segment is tapped, so it must implement that interface.
     */
    private Context context;
    /**
     * Shown only in the header row.
     */
    private String tripName;

    public FlightAlertAdapter(Context context, Collection<FlightSegment> segments, String tripName) {
        this.context = context;
        this.segments = segments;
        this.tripName = tripName;
    }


    // The segment rows read their alerts from the database when bound, so a rebind shows the
    // current state.
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one header and one footer around the segments; with 3 segments the list has 5 rows,
        // and an empty collection still shows both the header and the footer.
        return segments.size() + 2;
    }

    /**
     * Type 0 is the header at position 0, type 1 covers positions 1 to segments.size(), and type 2
     * is the footer; with 3 segments, position 4 gets type 2.
     */
    @Override
    public int getItemViewType(int position) {
        // first position is header
        return position == 0 ? 0 : position > 0 && position <= segments.size() ? 1 : 2;
    }

    @Override
    public FlightAlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every view type uses the one holder class, so this cast holds for all rows.
        bindViewHolder((FlightAlertViewHolder) holder, position);
    }

    public void bindViewHolder(FlightAlertViewHolder holder, final int position) {
        if (position == 0) {
            drawFirstItem(holder.timelineView, holder.tripNameView);
        } else if (position > 0 && position <= segments.size()) {
            // The alerts are looked up again on each bind, keyed by the segment UUID's string
            // form. The lookup must return a list, empty when there are none, because its size is
            // read below.
            List<FlightAlert> alerts =
                    DatabaseHelper.getInstance().getFlightAlertsBySegment(((FlightSegment) segments.toArray()[position - 1]).getUUID().toString());

            // A segment with no alerts shows its route with none, and its row opens nothing.
            setAlertStats(alerts, holder);
            // Segment rows always use timeline type 1, the 115dp-tall variant with a dot, an arrow
            // and a plane.
            drawTimelineIcon(holder.timelineView, 1, position);
            setRouteText(((FlightSegment) segments.toArray()[position - 1]).getDepartureAirportGUID(),
                    ((FlightSegment) segments.toArray()[position - 1]).getArrivalAirportGUID(), holder);
            if (alerts.size() > 0) {
                // Shows the status of the last alert in the order the database returned them.
                holder.lastStatusView.setText(alerts.get(alerts.size() - 1).getStatus());
                // Captured for the click handler together with the bound position, so a tap
                // reports the alerts loaded at this bind.
                final List<FlightAlert> finalAlerts = alerts;
                holder.containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FlightAlertListener) context).onSegmentAlertsClick(finalAlerts, position, ((FlightSegment) segments.toArray()[position - 1]).getUUID().toString());
                    }
                });
            } else {
                // Clears the texts and the listener so that a recycled holder does not keep
                // another segment's status, date or tap target.
                holder.lastStatusView.setText("");
                holder.lastStatusDateView.setText("");
                holder.containerView.setOnClickListener(null);
            }
        } else
            drawBottomIcon(holder.bottomView);

    }

    /**
     * Type 0 inflates the header layout, type 1 the segment row, and any other type the footer
     * line.
     */
    public FlightAlertViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int viewId;
        if (viewType == 0)
            viewId = R.layout.fragment_trips_alert_list_item_with_head;
        else
            viewId = viewType == 1 ? R.layout.fragment_trips_alert_list_item : R.layout.bottom_line_layout;
        View view = LayoutInflater.from(parent.getContext()).
                inflate(viewId, parent, false);
        FlightAlertViewHolder viewHolder = new FlightAlertViewHolder(view);
        return viewHolder;
    }


    /**
     * Its only caller passes type 1, and position is handed on to drawTimelineLine.
     */
    private void drawTimelineIcon(ImageView iconView, int type, int position) {
        drawTimeline(iconView, type, position);
    }

    /**
     * Counts unread and read alerts in one pass. Each iteration overwrites the date text, so it
     * ends with the date of the last alert iterated; an empty list leaves the text untouched. Any
     * unread alert takes priority: 3 alerts with 1 unread show 1 and an untinted bell, while 2
     * read alerts and 0 unread show 2 with a grey tint.
     */
    private void setAlertStats(Collection<FlightAlert> alerts, FlightAlertViewHolder holder) {
        int newAlerts = 0;
        int oldAlerts = 0;
        for (FlightAlert alert : alerts) {
            if (!alert.isRead())
                newAlerts++;
            else
                oldAlerts++;
            holder.lastStatusDateView.setText(context.getString(R.string.last_alert, AppUtils.formatDateTime(alert.getDate())));
        }

        if (newAlerts != 0) {
            holder.alertNumberView.setText("" + newAlerts);
            // A filter colour of 0 is fully transparent, so the bell keeps its own colours.
            holder.bellView.setColorFilter(0);
        } else {
            holder.alertNumberView.setText("" + oldAlerts);
            holder.bellView.setColorFilter(AppUtils.getColor(context, R.color.grey_upcoming));
        }
    }

    /**
     * Draws the layers back to front on one Paint: the vertical line, the shadowed dot over it,
     * the white arrow, then the plane inside the dot. The offset from getTimelineOffset places the
     * dot and the arrow; for type 1 it is 30, which puts the dot's centre 54dp down.
     */
    private void drawTimeline(ImageView timelineView, int type, int position) {
        float density = AppUtils.getDensity(App.getAppContext());
        Bitmap bitmap = createIconBitmap(type, density);
        int position_y = getTimelineOffset(type);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = createPaint();
        drawTimelineLine(position, canvas, density, paint);
        drawDot(paint, canvas, density, position_y);
        drawArrow(paint, density, position_y, canvas);
        drawPlane(type, density, position, paint, canvas);
        timelineView.setImageBitmap(bitmap);
    }

    /**
     * UUID.fromString throws IllegalArgumentException for a malformed GUID string. When only one
     * airport is found, its name is shown alone with a trailing space. When neither is found, the
     * text is left as it was.
     */
    private void setRouteText(String departureAirportGuid, String arrivalAirportGuid, FlightAlertViewHolder holder) {
        Airport departureAirport = DatabaseHelper.getInstance().getAirportByGuid(UUID.fromString(departureAirportGuid));
        Airport arrivalAirport = DatabaseHelper.getInstance().getAirportByGuid(UUID.fromString(arrivalAirportGuid));
        if (departureAirport != null && arrivalAirport != null)
            holder.segmentView.setText(departureAirport.getName() + " - " + arrivalAirport.getName());
        else if (departureAirport != null && arrivalAirport == null)
            holder.segmentView.setText(departureAirport.getName() + " ");
        else if (departureAirport == null && arrivalAirport != null)
            holder.segmentView.setText(arrivalAirport.getName() + " ");
    }


    /**
     * Vertical start in dp for the dot and arrow: 77 for type 0, 30 for every other type.
     */
    private int getTimelineOffset(int type) {
        return type == 0 ? 77 : 30;
    }

    /**
     * Base paint for each drawing routine; every caller replaces the colour before drawing.
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(AppUtils.getColor(context, R.color.light_grey_upcoming));
        return paint;
    }


    /**
     * Draws the footer into a bitmap as wide as the screen and 36dp tall: a line from the top down
     * to 32dp, ending in a ring centred 27dp down. Because the bitmap spans the screen,
     * right-to-left mode measures x back from the screen's right edge rather than using the 50dp
     * icon coordinates.
     */
    private void drawBottomIcon(ImageView iconView) {
        Bitmap bitmap = Bitmap.createBitmap(AppUtils.getScreenWidth(App.getAppContext()), (int) (36 * AppUtils.getDensity(App.getAppContext())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = createPaint();
        paint.setColor(AppUtils.getColor(context, R.color.grey_upcoming));
        canvas.drawRect(!AppUtils.isRtl(context) ? 18 * AppUtils.getDensity(App.getAppContext()) : AppUtils.getScreenWidth(App.getAppContext()) - 21 * AppUtils.getDensity(App.getAppContext())
                , 0, !AppUtils.isRtl(context) ? 20 * AppUtils.getDensity(App.getAppContext()) : AppUtils.getScreenWidth(App.getAppContext()) - 19 * AppUtils.getDensity(App.getAppContext())
                , 32 * AppUtils.getDensity(App.getAppContext()), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(!AppUtils.isRtl(context) ? 19 * AppUtils.getDensity(App.getAppContext()) : AppUtils.getScreenWidth(App.getAppContext()) - 20 * AppUtils.getDensity(App.getAppContext()),
                27 * AppUtils.getDensity(App.getAppContext()), 6 * AppUtils.getDensity(App.getAppContext()), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(AppUtils.getColor(context, R.color.grey_alerts));
        canvas.drawCircle(!AppUtils.isRtl(context) ? 19 * AppUtils.getDensity(App.getAppContext()) : AppUtils.getScreenWidth(App.getAppContext()) - 20 * AppUtils.getDensity(App.getAppContext()),
                27 * AppUtils.getDensity(App.getAppContext()), 4 * AppUtils.getDensity(App.getAppContext()), paint);
        iconView.setImageBitmap(bitmap);
    }

    /**
     * Draws the header graphic in a 50dp by 58dp bitmap: a ring centred 30dp down, with a line
     * from it to the bottom edge where the first segment row's line continues. The ring's centre x
     * of 19dp left-to-right and 30dp right-to-left matches the dot in the segment rows.
     */
    private void drawFirstItem(ImageView iconView, TextView tripNameView) {
        float density = AppUtils.getDensity(App.getAppContext());
        Bitmap bitmap = createIconBitmap(0, density);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = createPaint();
        paint.setColor(AppUtils.getColor(context, R.color.grey_upcoming));
        paint.setStyle(Paint.Style.FILL);
        if (!AppUtils.isRtl(context)) {
            canvas.drawRect(18 * AppUtils.getDensity(App.getAppContext()), 30 * AppUtils.getDensity(context), 20 * AppUtils.getDensity(App.getAppContext())
                    , 58 * AppUtils.getDensity(App.getAppContext()), paint);
            canvas.drawCircle(19 * density, 30 * density, 6 * density, paint);
        } else {
            canvas.drawRect(29 * AppUtils.getDensity(App.getAppContext()), 30 * AppUtils.getDensity(context), 31 * AppUtils.getDensity(App.getAppContext())
                    , 58 * AppUtils.getDensity(App.getAppContext()), paint);
            canvas.drawCircle(30 * density, 30 * density, 6 * density, paint);
        }
        // Painting the 4dp inner disc over the 6dp outer one leaves a 2dp grey_upcoming ring.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(AppUtils.getColor(context, R.color.grey_alerts));
        if (!AppUtils.isRtl(context)) {
            canvas.drawCircle(19 * density, 30 * density, 4 * density, paint);
        } else
            canvas.drawCircle(30 * density, 30 * density, 4 * density, paint);
        iconView.setImageBitmap(bitmap);
        tripNameView.setText(tripName);
    }

    /**
     * Draws a white triangle whose tip points toward the dot. Left-to-right, the base lies on the
     * bitmap's 50dp edge and the tip sits at x = 37dp; right-to-left, the base is at x = 0 and the
     * tip at 13dp. For type 1, position_y of 30 puts the left-to-right points at y 52, 41 and
     * 62dp.
     */
    private void drawArrow(Paint paint, float density, int position_y, Canvas canvas) {
        // Stroke width is in raw pixels, not scaled by density like the coordinates.
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        Point point_AA;
        Point point_BB;
        Point point_CC;

        if (!AppUtils.isRtl(context)) {
            point_AA = new Point((int) (37 * density), (int) ((position_y + 22) * density));
            point_BB = new Point((int) (50 * density), (int) ((position_y + 11) * density));
            point_CC = new Point((int) (50 * density), (int) ((position_y + 32) * density));
            paint.setShadowLayer(5, 1, 10, AppUtils.getColor(context, R.color.grey_upcoming));
        } else {
            point_AA = new Point((int) (0 * density), (int) ((position_y + 14) * density));
            point_BB = new Point((int) (13 * density), (int) ((position_y + 23) * density));
            point_CC = new Point((int) (0 * density), (int) ((position_y + 33) * density));
            paint.setShadowLayer(3, 5, 5, AppUtils.getColor(context, R.color.grey_upcoming));
        }
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(point_AA.x, point_AA.y);
        path.lineTo(point_CC.x, point_CC.y);
        path.lineTo(point_BB.x, point_BB.y);
        path.lineTo(point_AA.x, point_AA.y);
        path.close();
        canvas.drawPath(path, paint);
        // Clears the shadow so the plane drawn next on the same Paint has none; this method's own
        // shadow had already replaced the one set by drawDot.
        paint.clearShadowLayer();
    }

    /**
     * Draws a shadowed grey disc of 14dp radius, centred 24dp below the offset at x 19dp
     * left-to-right or 30dp right-to-left. Its shadow stays on the Paint until drawArrow replaces
     * it.
     */
    private void drawDot(Paint paint, Canvas canvas, float density, int offsett) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(AppUtils.getColor(context, R.color.grey_upcoming));
        int x;
        if (!AppUtils.isRtl(context)) {
            x = 19;
            paint.setShadowLayer(5, -5, 5, AppUtils.getColor(context, R.color.grey));
        } else {
            x = 30;
            paint.setShadowLayer(5, 3, 6, AppUtils.getColor(context, R.color.grey));
        }
        canvas.drawCircle(x * density, (offsett + 24) * density, 14 * density, paint);
    }

    /**
     * Left-to-right, the line spans x 18 to 20dp. Its 165dp bottom exceeds the 115dp segment
     * bitmap, so the canvas clips it to the full height. Only position 0 in left-to-right mode
     * starts 24dp down; segment rows are bound from position 1, so their line starts at the top.
     */
    private void drawTimelineLine(int position, Canvas canvas, float density, Paint paint) {
        paint.setColor(AppUtils.getColor(context, R.color.grey_upcoming));
        int leftMargin_v, rightMargin_v, topMargin_v;
        float rightMargin, leftMargin, topMargin;
        if (!AppUtils.isRtl(context)) {
            leftMargin_v = 18;
            rightMargin_v = 20;
            if (position == 0) {
                topMargin_v = 24;
                leftMargin = leftMargin_v * density;
                topMargin = topMargin_v * density;
            } else {
                topMargin = 0;
                leftMargin = leftMargin_v * density;
            }
            rightMargin = rightMargin_v * density;

        } else {
            leftMargin_v = 31;
            rightMargin_v = 29;
            topMargin = 0;
            leftMargin = leftMargin_v * density;
            rightMargin = rightMargin_v * density;
        }
        canvas.drawRect(
                leftMargin,//left - x0
                topMargin,//top - y0
                rightMargin//right - x1
                , 165 * density,//bottom -y1
                paint);
    }

    /**
     * Only non-header types get the plane, decoded from resources on every call. Its top-left 50dp
     * square is scaled into a 20dp square centred near (20, 55)dp left-to-right or (31, 55)dp
     * right-to-left, inside the type-1 dot.
     */
    private void drawPlane(int type, float density, int position, Paint paint, Canvas canvas) {
        if (type != 0) {
            Bitmap bitmapPlane;
            Rect rectPlanne;
            Rect rectPlanne_dst;
            if (!AppUtils.isRtl(context)) {
                bitmapPlane = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_plane);
                rectPlanne = new Rect(0, 0, (int) (50 * density), (int) (50 * density));
                rectPlanne_dst = new Rect(((int) (10 * density)), (int) ((45) * density), (int) (30 * density), (int) (65 * density));
            } else {
                bitmapPlane = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_plane);
                rectPlanne = new Rect(0, 0, (int) (50 * density), (int) (50 * density));
                rectPlanne_dst = new Rect(((int) (21 * density)), (int) ((45) * density), (int) (41 * density), (int) (65 * density));
            }
            canvas.drawBitmap(bitmapPlane, rectPlanne, rectPlanne_dst, paint);
        }
    }

    /**
     * Type 0 gives a 50dp by 58dp bitmap and any other type 50dp by 115dp; with a density of 2.0,
     * the type-1 bitmap is 100 by 230 pixels.
     */
    private Bitmap createIconBitmap(int type, float density) {
        Bitmap bitmap;
        if (type == 0) {
            bitmap = Bitmap.createBitmap((int) (50 * density), (int) (58 * density), Bitmap.Config.ARGB_8888);

        } else {
            bitmap = Bitmap.createBitmap((int) (50.0f * density), (int) (115.0f * density), Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }


    /**
     * One holder serves all three layouts; each field is looked up by id and stays null when the
     * inflated layout lacks that id.
     */
    class FlightAlertViewHolder extends RecyclerView.ViewHolder {
        TextView alertNumberView;
        TextView tripNameView;
        TextView lastStatusView;
        TextView segmentView;
        TextView lastStatusDateView;
        ImageView timelineView;
        ImageView bellView;
        ImageView bottomView;
        RelativeLayout containerView;

        FlightAlertViewHolder(View itemView) {
            super(itemView);
            alertNumberView = itemView.findViewById(R.id.txt_alert_number);
            timelineView = itemView.findViewById(R.id.img_timeline);
            tripNameView = itemView.findViewById(R.id.txt_trip_name);
            lastStatusDateView = itemView.findViewById(R.id.tv_last_status_date);
            lastStatusView = itemView.findViewById(R.id.txt_last_status);
            segmentView = itemView.findViewById(R.id.txt_segment);
            bellView = itemView.findViewById(R.id.img_alert_bell);
            bottomView = itemView.findViewById(R.id.img_bottom);
            containerView = itemView.findViewById(R.id.container);
        }
    }
}
