/*
 * Shows a searchable list of fixed strings, picked by the integer "type" extra, and returns the
 * tapped entry to the calling screen. onCreate first reads the extras and loads the matching
 * string array, and only then hands over to the superclass, so the title and items are already set
 * when the superclass starts. loadData wraps the items in a StringListAdapter, hides the loader
 * and attaches a watcher that filters the adapter on every edit of the search field. A tap arrives
 * through onStringSelected, which returns the value under "selectedItem" with RESULT_OK and closes
 * the screen.
 */
package net.talnovo.android.TravList.AddTrip.Activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.adapters.StringListAdapter;
import net.talnovo.android.TravList.Helper.FormActivity;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.Util.AppUtils;

public class SearchListWithStringsActivity extends FormActivity implements StringListAdapter.StringSelectListener {
    private String title;
    private int listType;
    private StringListAdapter adapter;
    private List<String> items;
    private CircularProgressView loader;
    private EditText searchField;
    private RecyclerView recyclerView;

    private void readIntentExtras() {
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            listType = getIntent().getIntExtra("type", 0); // 0 = transfer categories, 1 = mealPlans, 2= accommodation stars
        }
    }

    /**
     * Maps listType to a string-array resource. Any type other than 0, 1 or 2 gives an empty list,
     * so the screen shows nothing rather than failing. Arrays.asList returns a fixed-size list
     * backed by the array.
     */
    private void loadItems() {
        List<String> items;
        switch (listType) {
            case 0:
                items = Arrays.asList(getResources().getStringArray(R.array.transfer_categories));
                break;
            case 1:
                items = Arrays.asList(getResources().getStringArray(R.array.meal_plan_list));
                break;
            case 2:
                items = Arrays.asList(getResources().getStringArray(R.array.accommodation_stars));
                break;
            default:
                items = new ArrayList<>();
                break;

        }
        this.items = items;
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.database_list_items;
    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    public void initViews() {
        this.recyclerView = findViewById(R.id.rv_list_items);
        loader = findViewById(R.id.cpv_loader);
        searchField = findViewById(R.id.et_search);
    }


    @Override
    public void loadData() {
        // Relies on items having been set by loadItems in onCreate before this runs.
        adapter = new StringListAdapter(this, items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // The list comes from local resources, so the loader is hidden as soon as the adapter is
        // attached.
        loader.setVisibility(View.GONE);
        addSearchWatcher();
    }

    private void addSearchWatcher() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Passes the whole current text to the adapter's filter after each change, not
                // just the typed character.
                adapter.getFilter().filter(editable.toString());
            }
        });
    }


    @Override
    public void setupListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These two calls come before super.onCreate so that title and items are ready before the
        // superclass does its setup.
        readIntentExtras();
        loadItems();
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStringSelected(String item) {
        Intent resultIntent = new Intent();
        // For type 2 the caller receives the length of the chosen string instead of the string
        // itself. For example, an entry of three characters is returned as "3".
        resultIntent.putExtra("selectedItem", listType == 2 ? item.length() + "" : item);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen pauses, for example after a selection finishes
        // it.
        AppUtils.hideKeyboard(searchField);
    }
}
