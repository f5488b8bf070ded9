/*
 * Lists points of interest for search, each row showing an icon, a title and a distance label, and
 * opens POIActivity for the tapped one. allItems and displayedItems start as the same list.
 * PoiSearchFilter builds a new list from allItems using its keywords. publishResults then swaps
 * displayedItems, passes the result to the fragment tagged "poiSearchFragment" and refreshes, so
 * getView always shows the last filter result.
 */
package net.talnovo.android.TravList.POI.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.destination.PointOfInterest;
import net.talnovo.android.TravList.POI.Activities.POIActivity;
import net.talnovo.android.TravList.POI.PoiSearchFragment;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

public class PoiSearchAdapter extends ArrayAdapter {

    Context context;
    FragmentActivity activity;
    String iso;
    String blurredUrl;
    /**
     * The source for every filter pass; it is never replaced, so one filter does not narrow the
     * next.
     */
    ArrayList<PointOfInterest> allItems;
    /**
     * Replaced by each filter result; getCount, getItem and getView all read it.
     */
    ArrayList<PointOfInterest> displayedItems;
    /**
     * Reassigned by each getView call and used by bindViews and bindItem during that call.
     */
    PoiSearchViewHolder holder;
    PoiSearchFilter filter = new PoiSearchFilter();


    public PoiSearchAdapter(ArrayList<PointOfInterest> items, Context context, FragmentActivity activity, String blurredUrl, String iso) {
        super(context, android.R.layout.list_content,items);
        this.context = context;
        this.activity = activity;
        this.blurredUrl = blurredUrl;
        this.iso = iso;
        this.displayedItems = items;
        this.allItems = items;
    }

    /**
     *  Helper method to bind UI components
     * @param view View to find components in
     */
    private void bindViews(View view) {
        holder.icon = view.findViewById(R.id.img_option_icon);
        holder.count = view.findViewById(R.id.txt_count);
        holder.name = view.findViewById(R.id.txt_options_name);
    }

    /**
     * Helper method to set list itemsClick listener
     * @param view view to apply listener to
     * @param poi Item to bind to the view
     * @param blurredUrl Blurred image to pass to POIActivity
     * @param saved Not used
     */
    private void setItemClickListener(View view, final PointOfInterest poi, final String blurredUrl, final boolean saved, final String iso){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the sections activity
                Intent intent = new Intent(activity,POIActivity.class);
                // POIActivity receives the POI under "sections", the blurred image under
                // "sectionsBlurredUrl" and the ISO code under "iso".
                intent.putExtra("sections",poi);
                intent.putExtra("sectionsBlurredUrl",blurredUrl);
                intent.putExtra("iso",iso);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Helper method to bind data items
     * @param item item to bind to the view
     */
    private void bindItem(PointOfInterest item){

        // The count value is stored as the section icon and also used as the drawable resource id
        // for the icon background.
        item.setSectionIcon(item.getCount());
        holder.icon.setBackgroundDrawable(activity.getResources().getDrawable(item.getCount()));
        // Padding is 7 density-independent pixels on each side, e.g. 14 px at a density of 2.
        holder.icon.setPadding ( (int)(AppUtils.getDensity(App.getAppContext())*7) ,  (int)(AppUtils.getDensity(App.getAppContext())*7) ,  (int)(AppUtils.getDensity(App.getAppContext())*7) ,  (int)(AppUtils.getDensity(App.getAppContext())*7));
        holder.name.setText(item.getTitle());

        // Check if this item has distance
        if (item.getLabel().equals("0") || item.getLocation().getCoordinates().getLatitude() == 0){
            holder.count.setVisibility(View.GONE);
        }else {
            holder.count.setText(item.getLabel() + " km");
            holder.count.setVisibility(View.VISIBLE);
        }

    }

    public PointOfInterest getPoiAt(int position){
        return displayedItems.get(position);
    }


    @Override
    public int getCount() {
        // With no list, the adapter reports one row.
        if (displayedItems != null)
         return displayedItems.size();
        else
            return 1;
    }

    @Override
    public Filter getFilter() { return filter; }

    @Override
    public Object getItem(int position) {
        return this.getPoiAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Binds POI to row
        PointOfInterest item = displayedItems.get(position);
        // A new view needs a fresh holder; a recycled view replaces it with the holder stored in
        // its tag.
        holder = new PoiSearchViewHolder();

        // Binds view components
        if (convertView == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.search_item_poi, parent, false);
            bindViews(convertView);
            convertView.setTag(holder);
        }else {
            holder = (PoiSearchViewHolder)convertView.getTag();
        }

        bindItem(item);

        // Set on every bind so a recycled row opens the item it now shows.
        setItemClickListener(convertView,item,blurredUrl,true,iso);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public class PoiSearchFilter extends Filter{

        /**
         * keywords[0] is the search word or null, and keywords[1] is the maximum distance as a
         * decimal string; setKeywords must be called with both before filtering.
         */
        String[] keywords;

        public void setKeywords(String ... keywords){ this.keywords= keywords; }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            int allItemsSize = allItems.size();
            ArrayList<PointOfInterest> temp = new ArrayList<>(allItemsSize);
            for (int i = 0; i< allItemsSize; i++){

                String itemTitle = allItems.get(i).getTitle();
                // Each item's label is read as its distance, so every label must parse as a
                // number.
                double itemDistance = Double.valueOf(allItems.get(i).getLabel());
                /* Check if search constraint word exist and distance is within the range entered */
                if ((keywords[0] != null && itemTitle.toLowerCase().contains(keywords[0]) && itemDistance < Double.valueOf(keywords[1])) || (keywords[0] == null && itemDistance < Double.valueOf(keywords[1])))
                    temp.add(allItems.get(i));

            }
            filterResults.values = temp;
            filterResults.count = temp.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the new one and leaves allItems untouched.
            displayedItems = (ArrayList<PointOfInterest>)results.values;
            // Force update search fragment
            PoiSearchFragment poiSearchFragment = (PoiSearchFragment)activity.getSupportFragmentManager().findFragmentByTag("poiSearchFragment");
            if (poiSearchFragment != null) {
                poiSearchFragment.updateResults(displayedItems);
            }
            // Refreshes this adapter's own rows after the fragment has been updated.
            notifyDataSetChanged();
        }
    }

    // View holder for search rows
    static class PoiSearchViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
    }
}
