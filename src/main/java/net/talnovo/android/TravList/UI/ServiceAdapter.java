/*
 * Shows four fixed travel services (flight, accommodation, transfer, car rental) as icon-and-label
 * rows for one trip, and sends a row tap to the hosting context through the ServiceClickListener
 * callbacks. The constructor builds the item list once, getView reuses rows through a ViewHolder,
 * and bindClickListener maps each position to one callback. List order, the count returned by
 * getCount and the switch cases must stay in step, because position alone decides both the row's
 * content and its callback.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.Trip;

public class ServiceAdapter extends BaseAdapter {

    /**
     * Used for string lookup and, at click time, cast to ServiceClickListener, so the hosting
     * context must implement that interface or a tap throws ClassCastException.
     */
    private Context context;

    private LayoutInflater inflater;

    /**
     * Filled once in the constructor; index 0 to 3 is flight, accommodation, transfer, car rental,
     * matching the cases in bindClickListener.
     */
    List<ServiceItem> items;
    /**
     * Passed unchanged to every callback so the host knows which trip the tapped service belongs
     * to.
     */
    private Trip trip;


    public ServiceAdapter(Context context, Trip trip) {
        this.context = context;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.trip = trip;

        createItems();


    }

    /**
     * Labels are resolved from the context here, so they follow the locale in effect when the
     * adapter is built.
     */
    private void createItems() {
        items = new ArrayList<ServiceItem>();
        items.add(new ServiceItem(R.drawable.ic_plane, context.getString(R.string.flight)));
        items.add(new ServiceItem(R.drawable.ic_hotel, context.getString(R.string.accommodation)));
        items.add(new ServiceItem(R.drawable.ic_transfer_image, context.getString(R.string.transfer)));
        items.add(new ServiceItem(R.drawable.ic_car, context.getString(R.string.car_rental)));


    }

    @Override
    public int getCount() {
        // Fixed at four to match the four entries added in createItems; adding a service means
        // changing this count, the list and the switch together.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the ServiceItem; a caller that wants the item must index
        // items itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        View newView = convertView;

        // A null convertView means no row is available for reuse, so a new row is inflated and its
        // child views are looked up once and kept in the tag.
        if (newView == null) {

            holder = new ViewHolder();

            // Passing parent with attachToRoot false lets the row take its layout params from the
            // list without adding it twice.
            newView = inflater.inflate(R.layout.list_with_text_and_image, parent,
                    false);

            holder.title = newView.findViewById(R.id.tv_service_name);
            holder.icon = newView.findViewById(R.id.iv_service);
            holder.container = newView.findViewById(R.id.container);


            newView.setTag(holder);
        } else {

            // A recycled row already carries its holder, so no findViewById lookup is repeated.
            holder = (ViewHolder) newView.getTag();
        }


        holder.title.setText(items.get(position).getText());
        holder.icon.setImageResource(items.get(position).getImageResId());
        // Bound on every call, so a recycled row fires the service of the position it now shows.
        bindClickListener(position, holder);

        return newView;
    }

    private void bindClickListener(final int position, ViewHolder holder) {
        // Position 0 opens flight, 1 accommodation, 2 transfer and 3 car rental; any other
        // position sets no listener, so such a row would keep the listener of its last use.
        switch (position) {
            case 0:

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ServiceClickListener) context).onFlightClick(trip);
                    }
                });
                break;
            case 1:
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ServiceClickListener) context).onAccommodationClick(trip);

                    }
                });
                break;
            case 2:
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ServiceClickListener) context).onTransferClick(trip);
                    }
                });
                break;
            case 3:
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((ServiceClickListener) context).onCarRentalClick(trip);

                    }
                });

        }

    }

    /**
     * Implemented by the context given to the adapter; each method receives the adapter's trip.
     */
    public interface ServiceClickListener {
        void onAccommodationClick(Trip trip);

        void onFlightClick(Trip trip);

        void onTransferClick(Trip trip);

        void onCarRentalClick(Trip trip);
    }

    /**
     * Caches a row's child views in the row tag; container is the view that takes the tap.
     */
    static class ViewHolder {
        TextView title;
        ImageView icon;
        LinearLayout container;
    }

    /**
     * Pairs a drawable resource id with its already-resolved label.
     */
    class ServiceItem {
        String text;
        int imageResId;

        public ServiceItem(int imageResId,String text) {
            this.imageResId = imageResId;
            this.text = text;
        }


        public String getText() {
            return text;
        }

        public int getImageResId() {
            return imageResId;
        }


    }
}
