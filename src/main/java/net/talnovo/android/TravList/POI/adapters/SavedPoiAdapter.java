package net.talnovo.android.TravList.POI.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.destination.MetaEntry;
import net.talnovo.android.TravList.Models.destination.PointOfInterest;
import net.talnovo.android.TravList.Models.destination.Section;
import net.talnovo.android.TravList.POI.Activities.POIActivity;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

/**
 *  Adapter listing saved points of interest grouped under section headers
 */
public class SavedPoiAdapter extends ArrayAdapter<PointOfInterest>{

    SavedPoiViewHolder holder;
    Context context;
    String iso;
    String blurredUrl;
    ArrayList<PointOfInterest> pois;
    /**
     * Rows container includes headers and points, array of type object
     * to check the type of the row when setting data and create view
     */
    ArrayList<Object> rows = new ArrayList<>();
    /**
     * Holds the index into pois, not into rows, of the first item of each section.
     */
    ArrayList<Integer> headerPositions = new ArrayList<>();

    public SavedPoiAdapter(Context context, String blurredUrl,String iso) {
        super(context, android.R.layout.list_content);
        this.context = context;
        this.pois = new ArrayList<>();
        this.blurredUrl = blurredUrl;
        this.iso = iso;
        // Runs with a null iso when the caller passes null, since the field is set just before.
        rebuildRows();
    }

    /**
     * Helper method to bind UI components
     * @param view view to find components in
     */
    private void bindViews(View view) {
        holder.title = view.findViewById(R.id.txt_title);
        holder.description = view.findViewById(R.id.txt_description);
    }

    /**
     * Helper method to set list itemsClick listener
     * @param view view to apply listener to
     * @param poi Item to bind to the view
     */
    private void setItemClickListener(View view, final PointOfInterest poi){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the sections activity
                Intent intent = new Intent(context, POIActivity.class);
                intent.putExtra("sections", poi);
                intent.putExtra("iso", iso);
                intent.putExtra("sectionsBlurredUrl", blurredUrl);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Helper method to bind data items
     * @param item item to bind to view
     */
    private void bindPoi(PointOfInterest item){

        holder.title.setText(item.getTitle());
        // An item with no meta entries shows an empty description.
        MetaEntry metaEntry =  item.getMeta().size() != 0 ? item.getMeta().get(0) : null;
        String value = metaEntry != null ? (String) metaEntry.getContent(): "";
        holder.description.setText(value);
    }

    private void bindHeader(Section section){
            // The section index is used as a drawable resource id.
            holder.icon.setBackgroundDrawable(context.getResources().getDrawable(section.getIndex()));
            holder.icon.setPadding((int)(AppUtils.getDensity(App.getAppContext())*7),  (int)(AppUtils.getDensity(App.getAppContext())*7),  (int)(AppUtils.getDensity(App.getAppContext())*7),  (int)(AppUtils.getDensity(App.getAppContext())*7));
            holder.title.setText(section.getName());
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
    }

    /**
     * Helper method to create section
     * @param poi PointOfInterest contains the section info.
     * @return new Section holding the section name and icon
     */
    private Section createHeader(PointOfInterest poi){
        Section header = new Section();
        header.setName(poi.getSectionName());
        header.setIndex(poi.getSectionIcon());
        return header;
    }

    /**
     * Helper method to build row sequence list by inserting header before group or items
     */
    private void rebuildRows(){

        // Everything is rebuilt from saved storage, so rows and headerPositions never hold stale
        // entries.
        rows.clear();
        headerPositions.clear();
        pois.clear();
        pois = AppUtils.loadSavedPois(iso);
        // Sorting by section name makes equal sections adjacent, which the header insertion below
        // relies on.
        sortPois();

        for (int i = 0; i < pois.size(); i++) {
            if (i== 0){
                rows.add(createHeader(pois.get(0)));
                rows.add(pois.get(0));
                headerPositions.add(i);
            } else {
                // A header is inserted only when the section name differs from the previous item,
                // e.g. sections A, A, B give header A, item, item, header B, item.
                if (pois.get(i).getSectionName().equals(pois.get(i-1).getSectionName())){
                    rows.add(pois.get(i));
                } else {
                    rows.add(createHeader(pois.get(i)));
                    rows.add(pois.get(i));
                    headerPositions.add(i);
                }
            }
        }
    }

    private void bindHeaderViews(View view){
        holder.icon = view.findViewById(R.id.img_option_icon);
        holder.title =  view.findViewById(R.id.txt_options_name);
    }

    private void sortPois(){
        Collections.sort(pois, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                PointOfInterest f = (PointOfInterest)first;
                PointOfInterest s = (PointOfInterest)second;
                return f.getSectionName().compareTo(s.getSectionName());
            }
        });
    }

    /**
     * Call after saved POIs change; reloads from storage and refreshes the list.
     */
    public void reload(){
        this.rebuildRows();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (rows.get(position) instanceof Section){
            return 0;
        }
        return 1;
    }

    /**
     * Must match the two values from getItemViewType so header and item views are recycled
     * separately.
     */
    @Override
    public int getViewTypeCount() { return 2; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Binds POI to row

        Object item = rows.get(position);

        holder = new SavedPoiViewHolder();

        // Binds view components
        if (convertView == null){
             if (item instanceof PointOfInterest){
                 // The context must be an Activity or this cast throws ClassCastException.
                 convertView = ((Activity)this.context).getLayoutInflater().inflate(R.layout.poi_saved_row, parent, false);
                 bindViews(convertView);
             } else {
                 // Section header
                 convertView = ((Activity)this.context).getLayoutInflater().inflate(R.layout.poi_saved_item_header, parent, false);
                 bindHeaderViews(convertView);
             }
            convertView.setTag(holder);
        }else {
            holder = (SavedPoiViewHolder)convertView.getTag();
        }

        if (item instanceof Section){
            bindHeader((Section) item);
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.black_transparent));
            // Header rows are forced to 50 dp tall.
            convertView.getLayoutParams().height = (int)(AppUtils.getDensity(App.getAppContext())*50);

        } else {
            bindPoi((PointOfInterest) item);
            // Resets the background in case the view was colored for a header earlier.
            convertView.setBackgroundColor(0);
            setItemClickListener(convertView,(PointOfInterest)item);
        }

        return convertView;
    }

    // View holder for saved rows and section headers
    static class SavedPoiViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
    }
}
