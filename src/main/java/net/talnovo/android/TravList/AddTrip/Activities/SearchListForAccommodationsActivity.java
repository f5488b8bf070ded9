/*
 * Shows hotels found by a HotelSearchTask for the city passed in the launch intent. It returns
 * either the chosen service or a manually named AccommodationService to the caller under the
 * "accommodationService" extra. loadData reads the city and starts the task. showAccommodations
 * sorts the given list, binds it to an AccommodationAdapter and only then registers the search
 * watcher. Filtering switches between the list and a view that offers manual entry. The loading
 * dialog's cancel reaches onComplete, which stops the task.
 */
package net.talnovo.android.TravList.AddTrip.Activities;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.adapters.AccommodationAdapter;
import net.talnovo.android.TravList.AddTrip.tasks.HotelSearchTask;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.AccommodationService;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.UI.AccountsDialog;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.Util.AppUtils;

/**
 * Activity similar to {@link SearchListActivity} but shows results returned from a hotel
 * search request instead of searching through the local database.
 */
public class SearchListForAccommodationsActivity extends FormActivity implements AccommodationAdapter.AccommodationSelectListener,
		AccountsDialog.AccountsDialogListener {
	private EditText searchInput;
	private RecyclerView resultList;
	private City city;
	private AccommodationAdapter adapter;
	/**
	 * Replaced by the list given to showAccommodations, which sorts it in place and shares it with
	 * the adapter.
	 */
	private List<AccommodationService> services = new ArrayList<>();
	private CircularProgressView progressView;
	private TextView emptyView;
	/**
	 * Kept so onComplete can cancel the request and dismiss the task's dialog.
	 */
	private HotelSearchTask task;

	@Override
	public void onAccommodationSelected(AccommodationService selectedService) {
		Intent result = new Intent();
		result.putExtra("accommodationService", selectedService);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public boolean useSlideAnimation() {
		return false;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.accommodations);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.database_list_items;
	}

	@Override
	public boolean showHomeButton() {
		return true;
	}

	@Override
	public void initViews() {
		resultList = findViewById(R.id.rv_list_items);
		progressView = findViewById(R.id.cpv_loader);
		searchInput = findViewById(R.id.et_search);
		// Shown when filtering leaves no rows; clicking it creates a manual entry.
		emptyView = findViewById(R.id.tv_save);
	}

	@Override
	public void loadData() {
		readCityFromIntent();

		task = new HotelSearchTask(this, getString(R.string.downloading_services));
		// Needs the "city" extra, since the search is keyed by the city's UUID string.
		task.execute(city.getUUID().toString());
	}

	@Override
	public void setupListeners() {
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//If the user doesn't find the hotel they can enter a name manually
				Intent result = new Intent();
				// The manual service carries the typed name, a fresh UUID and the primary account.
				// It is returned under the same extra as a picked result, so callers handle both
				// the same way.
				AccommodationService service = new AccommodationService();
				service.setName(searchInput.getText().toString());
				service.setManual(true);
				service.setUUID(UUID.randomUUID());
				service.setAccountId(DatabaseHelper.getInstance().getPrimaryAccount().getUUID().toString());

				result.putExtra("accommodationService", service);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	/**
	 * Registered once the results are shown, because applyFilter uses the adapter created in
	 * showAccommodations.
	 */
	private void registerSearchWatcher() {
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field refilters with an empty constraint, which restores the full
				// list.
				if (TextUtils.isEmpty(s)) {
					applyFilter("");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text shows the list and hides the manual entry view; any other text is
				// used as a filter.
				if (TextUtils.isEmpty(s.toString())) {
					resultList.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					applyFilter(s.toString());
				}
			}
		};
		searchInput.addTextChangedListener(textWatcher);
	}

	/**
	 * Filters the displayed data depending on the input into the search view.
	 *
	 * @param constraint the user's input into the search field.
	 */
	private void applyFilter(String constraint) {
		adapter.getFilter().filter(constraint, new Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				// Checks the adapter's item count after filtering. Zero hides the list and shows
				// the manual entry view instead.
				if (resultList.getAdapter().getItemCount() > 0) {
					resultList.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					resultList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void readCityFromIntent() {
		if (getIntent() != null) {
			city = (City) getIntent().getSerializableExtra("city");
		}
	}

	/**
	 * The given list is kept and sorted in place by name, ignoring case; services without a name
	 * come last.
	 */
	public void showAccommodations(List<AccommodationService> services) {
		this.services = services;
		Collections.sort(this.services, new Comparator<AccommodationService>() {
			public int compareServices(AccommodationService left, AccommodationService right) {
				// When both names are present they compare ignoring case, so "berlin Inn" sorts
				// before "Central". If only one side lacks a name, that service goes last; two
				// missing names compare equal.
				if (left.getName() != null && right.getName() != null) {
					return left.getName().compareToIgnoreCase(right.getName());
				}
				return left.getName() != null ? -1 : right.getName() != null ? 1 : 0;
			}

			@Override
			public int compare(AccommodationService o1, AccommodationService o2) {
				return compareServices(o1, o2);
			}
		});
		adapter = new AccommodationAdapter(this, this.services);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		resultList.setHasFixedSize(true);
		resultList.setLayoutManager(llm);
		resultList.setAdapter(adapter);
		progressView.setVisibility(View.GONE);

		registerSearchWatcher();
	}

	/**
	 * Cancel on the loading dialog stops the search and closes the dialog.
	 */
	@Override
	public void onComplete() {
		// Stops the request, cancels the task with interruption allowed, then closes the task's
		// dialog.
		task.cancelRequest();
		task.cancel(true);
		task.getDialog().dismiss();
	}

	@Override
	public void onNoClicked() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard tied to the search field whenever the screen is paused.
		AppUtils.hideKeyboard(searchInput);
	}
}
