/*
 * Loads every vendor from DatabaseHelper on a background thread through AsyncTaskLoader and caches
 * the result between starts. onStartLoading re-delivers the cached list and forces a load when the
 * content has changed or nothing is cached. deliverVendors swaps in the new list, delivers it
 * while the loader is started and clears the list it replaced. Reset and cancellation clear
 * whatever they discard.
 */
package net.talnovo.android.TravList.Tools.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Vendor;

public class VendorLoader extends AsyncTaskLoader<List<Vendor>> {

    private Context context;
    private List<Vendor> vendors;

    public VendorLoader(Context context) {
        super(context);
        this.context = context;
    }

    private void clearData(List<Vendor> vendors) {
        if (vendors != null) {
            vendors.clear();
        }
    }

    /**
     * A new list is filled, so a null from the database becomes an empty list.
     */
    public List<Vendor> loadVendors() {
        List<Vendor> list = new ArrayList<>();
        List<Vendor> fromDb = DatabaseHelper.getInstance().getVendors();
        if (fromDb != null) {
            list.addAll(fromDb);
        }
        return list;
    }

    /**
     * Data arriving after a reset is cleared. A re-delivery of the same cached object does not
     * clear it.
     */
    public void deliverVendors(List<Vendor> data) {
        if (isReset()) {
            clearData(data);
        } else {
            List<Vendor> oldVendors = this.vendors;
            this.vendors = data;
            if (isStarted()) {
                super.deliverResult(data);
            }

            if (oldVendors != null && oldVendors != data) {
                clearData(oldVendors);
            }
        }
    }

    public void cancelDelivery(List<Vendor> data) {
        super.onCanceled(data);
        clearData(data);
    }

    @Override
    public void deliverResult(List<Vendor> data) {
        deliverVendors(data);
    }

    @Override
    public List<Vendor> loadInBackground() {
        return loadVendors();
    }

    @Override
    public void onCanceled(List<Vendor> data) {
        cancelDelivery(data);
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (vendors != null) {
            clearData(vendors);
            vendors = null;
        }
    }

    /**
     * Cached vendors are shown immediately, and a reload follows only when the content changed or
     * the cache is empty.
     */
    @Override
    protected void onStartLoading() {
        if (vendors != null) {
            deliverVendors(vendors);
        }
        if (takeContentChanged() || vendors == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
