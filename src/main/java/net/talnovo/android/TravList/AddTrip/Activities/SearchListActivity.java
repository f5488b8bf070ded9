/*
 * Lets the user pick one row from a local database search and returns its guid to the caller. The
 * searchType launch extra, read in onCreate, chooses the title, whether a code column is shown and
 * which DatabaseHelper query runs. The first list comes from a CityCursorLoader started in
 * loadData. Each later edit of the search field refilters the cursor adapter through queryCursor.
 * Tapping a row's title finishes with RESULT_OK and a "guid" extra.
 */
package net.talnovo.android.TravList.AddTrip.Activities;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.loaders.CityCursorLoader;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.CursorRecyclerAdapter;
import net.talnovo.android.TravList.Helper.FormActivity;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.Util.AppUtils;

/**
 * Activity that is able to search in different categories depending on different contexts
 * launching it. Different data can also be displayed depending on the context.
 */
public class SearchListActivity extends FormActivity implements LoaderManager.LoaderCallbacks {
	private EditText searchInput;
	private RecyclerView resultList;
	/**
	 * An anonymous CursorRecyclerAdapter built in loadData. showResults swaps loader cursors into
	 * it, and its FilterQueryProvider supplies filtered cursors.
	 */
	private CursorRecyclerAdapter<SearchResultHolder> resultAdapter;
	private int searchType;
	private CircularProgressView progressView;
	private TextView placeHolderView;
	/**
	 * True for searchType 1, 2 and 5, whose rows show the code column under the name.
	 */
	private boolean showCode;

	@Override
	public boolean useSlideAnimation() {
		return true;
	}

	@Override
	public String getTitleText() {
		return searchTitle();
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
		searchInput = findViewById(R.id.et_search);
		progressView = findViewById(R.id.cpv_loader);
		placeHolderView = findViewById(R.id.tv_place_holder);
	}

	@Override
	public void loadData() {
		// Loader id 0 uses this activity as callbacks. forceLoad starts the first query, whose
		// cursor arrives in onLoadFinished.
		getLoaderManager().initLoader(0, null, this).forceLoad();
		resultAdapter = new CursorRecyclerAdapter(null) {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return inflateRow(parent, viewType);
			}

			@Override
			public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
				bindViewHolder((SearchResultHolder) viewHolder, cursor);
			}

			public SearchResultHolder inflateRow(ViewGroup parent, int viewType) {
				View itemView = LayoutInflater.from(parent.getContext()).
						inflate(R.layout.row_view, parent, false);

				return new SearchResultHolder(itemView);
			}

			public void bindViewHolder(SearchResultHolder holder, Cursor cursor) {
				// Moves the shared cursor to this holder's position before reading the name, code
				// and guid columns.
				cursor.moveToPosition(holder.getAdapterPosition());
				holder.titleView.setText(cursor.getString(cursor.getColumnIndex("name")));
				// detailsView is made visible only when codes are shown.
				if (showCode) {
					holder.detailsView.setText(cursor.getString(cursor.getColumnIndex("code")));
					holder.detailsView.setVisibility(View.VISIBLE);
				}
				// The guid is kept as the title's tag so the click handler can return it without
				// reading the cursor again.
				holder.titleView.setTag(cursor.getString(cursor.getColumnIndex("guid")));
				holder.titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String guid = (String) v.getTag();
						Intent returnIntent = new Intent();
						// Callers read the result under "guid" and look it up themselves, for
						// example CarRentalActivity with getCityByGuid or getSupplierByGuid.
						returnIntent.putExtra("guid", guid);
						setResult(RESULT_OK, returnIntent);
						SearchListActivity.this.finish();
					}
				});
			}
		};
		// Filtering replaces the adapter's cursor with the query result for the typed text.
		resultAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				return queryCursor(constraint);
			}
		});

		resultList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		resultList.setLayoutManager(llm);
		resultList.setAdapter(resultAdapter);

		addSearchWatcher();
	}

	/**
	 * Queries the database for different data and display it in the list.
	 *
	 * @param constraint search input.
	 */
	private Cursor queryCursor(CharSequence constraint) {
		// Types: 1 suppliers by name or code, 2 airports, 3 car-rental suppliers, 4 transfer
		// suppliers, 5 currency rates, anything else cities. Keep this in step with
		// searchTitle and hasCodeColumn.
		switch (searchType) {
			case 2:
				return DatabaseHelper.getInstance().searchAirports(constraint.toString());
			case 3:
				return DatabaseHelper.getInstance().searchSuppliersByType(constraint.toString(),
						"carRental");
			case 4:
				return DatabaseHelper.getInstance().searchSuppliersByType(constraint.toString(),
						"transfer");
			case 1:
				return DatabaseHelper.getInstance().searchSuppliersByNameOrCode(constraint.toString());
			case 5:
				return DatabaseHelper.getInstance().searchCurrencyRates(constraint.toString());

		}
		return DatabaseHelper.getInstance().searchCityNames(constraint.toString());
	}

	@Override
	public void setupListeners() {

	}

	private void addSearchWatcher() {
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including clearing the field, reruns the filter with the full
				// current text.
				resultAdapter.getFilter().filter(s.toString());
			}
		};
		searchInput.addTextChangedListener(textWatcher);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		readSearchType();
		// hasCodeColumn reads searchType, so readSearchType must stay before it.
		showCode = hasCodeColumn();

		// Both searchType and showCode hold their values before super.onCreate runs.
		super.onCreate(savedInstanceState);
	}

	private void readSearchType() {
		if (getIntent() != null) {
			searchType = getIntent().getIntExtra("searchType", 0);
		}
	}

	private String searchTitle() {
		int title;
		// Types 3 and 4 both use the suppliers title. Unknown types fall back to cities, matching
		// queryCursor's default.
		switch (searchType) {
			case 2:
				title = R.string.airports;
				break;
			case 3:
				return getString(R.string.suppliers);
			case 4:
				return getString(R.string.suppliers);
			case 1:
				title = R.string.airlines;
				break;
			case 5:
				title = R.string.select_currency;
				break;
			default:
				title = R.string.cities;
		}
		return getString(title);
	}

	private boolean hasCodeColumn() {
		switch (searchType) {
			case 2:
			case 1:
			case 5:
				return true;
			case 3:
			case 4:
				return false;
			default:
				return false;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CityCursorLoader(this, searchType);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showResults(loader, (Cursor) data);
	}

	public void showResults(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor leaves the list and placeholder untouched. The placeholder shows only for
		// an empty result, and the spinner is hidden in every case.
		if (cursor != null) {
			resultAdapter.swapCursor(cursor);

			if (cursor.getCount() == 0) {
				placeHolderView.setVisibility(View.VISIBLE);
			} else {
				placeHolderView.setVisibility(View.GONE);
			}
		}
		progressView.setVisibility(View.GONE);
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	class SearchResultHolder extends RecyclerView.ViewHolder {

		private TextView titleView;
		private TextView detailsView;

		SearchResultHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.row_title);
			detailsView = itemView.findViewById(R.id.tv_details);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.hideKeyboard(searchInput);
	}
}
