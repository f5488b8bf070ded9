/*
 * Creates or edits a manually entered car rental TripService for a trip. The launch extras give
 * the trip, an optional existing service and an edit flag. In edit mode the form is filled from
 * the stored service and its refreshed cities and supplier. The city, date and supplier fields
 * open SearchListActivity or TimePickerActivity for a result, and onActivityResult stores the
 * picked values in fields that trySave later copies into the service. Saving writes the service
 * through DatabaseHelper and updates the trip's range; deleting marks the service deleted and
 * saves it the same way.
 */
package net.talnovo.android.TravList.AddTrip.Activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.TimePickerActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.analytics.ActionCategory;

/**
 * Activity that is able to both save a new manual car rental
 * service as well as to edit an existing one.
 */
public class CarRentalActivity extends FormActivity
		implements AccountsDialog.AccountsDialogListener {

	private CustomEditText companyNameField;
	private CustomEditText categoryField;
	private CustomEditText pickUpDateField;
	private CustomEditText pickUpCityField;
	private CustomEditText pickUpAddressField;
	private CustomEditText dropOffDateField;
	private CustomEditText dropOffCityField;
	private CustomEditText dropOffAddressField;
	private TextView saveButton;
	private LinearLayout deleteButton;
	/**
	 * The selected cities. trySave requires both city fields to be non-empty, and fillTripService
	 * reads each city's UUID and country GUID.
	 */
	private City pickUpCity;
	private City dropOffCity;
	private Trip trip;
	private boolean editMode;
	/**
	 * The supplier is picked from the list or loaded in edit mode. updateSupplier creates it if
	 * absent and may give it a new identity before fillTripService reads it.
	 */
	private Supplier supplier;
	private TripService tripService;
	/**
	 * Date strings come from the picker's "checkin" extra. They set each picker's initial and
	 * minimum date, and showDates writes them to the form.
	 */
	private String pickUpDate;
	private String dropOffDate;
	private Account account;
	private AccountsDialog deleteDialog;
	/**
	 * Both date pickers share request code 11 and both city pickers share code 10. These flags,
	 * set on click, tell onActivityResult which field a result belongs to.
	 */
	private boolean pickingDropOffDate;
	private boolean pickingDropOffCity;

	@Override
	public boolean useSlideAnimation() {
		return true;
	}

	@Override
	public String getTitleText() {
		return getString(editMode ? R.string.edit_car_rental : R.string.add_car_rental);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.create_car_rental_fragment;
	}

	@Override
	public boolean showHomeButton() {
		return true;
	}

	@Override
	public void initViews() {
		// readIntent fills editMode, trip and tripService, which getTitleText, loadForEdit,
		// trySave and onComplete all depend on.
		readIntent();

		companyNameField = findViewById(R.id.cet_company_name);
		categoryField = findViewById(R.id.cet_category);
		pickUpDateField = findViewById(R.id.cet_pick_up_date);
		pickUpCityField = findViewById(R.id.cet_pick_up_city);
		pickUpAddressField = findViewById(R.id.cet_pick_up_address);
		dropOffDateField = findViewById(R.id.cet_drop_off_date);
		dropOffCityField = findViewById(R.id.cet_drop_off_city);
		dropOffAddressField = findViewById(R.id.cet_drop_off_address);
		saveButton = findViewById(R.id.ll_save);
		deleteButton = findViewById(R.id.ll_delete);
	}

	@Override
	public void loadData() {
		// The primary account supplies the account GUID for the saved service and for any new
		// supplier.
		account = DatabaseHelper.getInstance().getPrimaryAccount();

		if (editMode) {
			App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(),
					"Open Edit service", "Car rental");
		}
		loadForEdit();
	}

	@Override
	public void setupListeners() {
		pickUpDateField.getBaseView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickingDropOffDate = false;
				Intent timePickerIntent = new Intent(CarRentalActivity.this, TimePickerActivity.class);
				timePickerIntent.putExtra("timePickerType", TimePickerActivity.PickerType.DATE_AND_TIME);
				// Pick-up cannot be earlier than today. An already chosen date is passed so the
				// picker opens on it.
				timePickerIntent.putExtra("date min", DateUtils.getTodayDate());
				if (!TextUtils.isEmpty(pickUpDate)) {
					timePickerIntent.putExtra("date", pickUpDate);
				}
				timePickerIntent.putExtra("timePickerTitle", getString(R.string.pick_up_date));
				startActivityForResult(timePickerIntent, 11);
			}
		});

		dropOffDateField.getBaseView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickingDropOffDate = true;
				Intent timePickerIntent = new Intent(CarRentalActivity.this, TimePickerActivity.class);
				timePickerIntent.putExtra("timePickerType", TimePickerActivity.PickerType.DATE_AND_TIME);
				// Drop-off's earliest selectable date is the pick-up date when one is set,
				// otherwise today.
				timePickerIntent.putExtra("date min", !TextUtils.isEmpty(pickUpDate) ? pickUpDate :
						DateUtils.getTodayDate());
				if (!TextUtils.isEmpty(dropOffDate)) {
					timePickerIntent.putExtra("date", dropOffDate);
				}
				timePickerIntent.putExtra("timePickerTitle", getString(R.string.drop_off_date));
				startActivityForResult(timePickerIntent, 11);
			}
		});

		pickUpCityField.getBaseView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickingDropOffCity = false;
				App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(),
						"Open Select pick-up city", "");
				// With no searchType extra, SearchListActivity searches city names and returns the
				// chosen row's guid.
				Intent cityList = new Intent(CarRentalActivity.this, SearchListActivity.class);
				startActivityForResult(cityList, 10);
			}
		});

		dropOffCityField.getBaseView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickingDropOffCity = true;
				App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(),
						"Open Select drop-off city", "");
				Intent cityList = new Intent(CarRentalActivity.this, SearchListActivity.class);
				startActivityForResult(cityList, 10);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trySave();

				App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(),
						"Save", "");
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog answers through this activity's listener methods: onComplete performs
				// the delete and onNoClicked only closes it.
				deleteDialog = new AccountsDialog(CarRentalActivity.this, 1);
				deleteDialog.show();
				deleteDialog.setTitleText(getString(R.string.car_rental_delete_alert_title));
				deleteDialog.setMessageText(getString(R.string.service_delete_alert_details));
			}
		});

		// Only the field's icon opens the supplier list. searchType 3 lists car-rental suppliers,
		// and request 15 stores the picked one.
		companyNameField.getmIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent supplierList = new Intent(CarRentalActivity.this, SearchListActivity.class);
				supplierList.putExtra("searchType", 3);
				startActivityForResult(supplierList, 15);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 is a city pick. The chosen city fills the targeted field, and if the other
		// city is still empty it is set to the same city. For example, picking Paris as drop-off
		// with no pick-up set makes both cities Paris.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				if (pickingDropOffCity) {
					String guid = data.getStringExtra("guid");
					if (guid != null) {
						dropOffCity = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(guid));
					}
					// Stops here when no drop-off city is known, leaving the field text as it was.
					if (dropOffCity == null) {
						return;
					}
					dropOffCityField.setEditTextData(dropOffCity.getName());
					if (pickUpCity != null) {
						return;
					}
					pickUpCity = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(guid));
					pickUpCityField.setEditTextData(pickUpCity.getName());
				} else {
					String guid = data.getStringExtra("guid");
					if (guid != null) {
						pickUpCity = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(guid));
					}
					if (pickUpCity == null) {
						return;
					}
					pickUpCityField.setEditTextData(pickUpCity.getName());
					if (dropOffCity != null) {
						return;
					}
					dropOffCity = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(guid));
					dropOffCityField.setEditTextData(dropOffCity.getName());
				}
			}
		} else if (requestCode == 11) {
			if (resultCode == RESULT_OK) {

				// The picker returns its value under "checkin" for both the pick-up and drop-off
				// fields.
				if (pickingDropOffDate) {
					dropOffDate = data.getStringExtra("checkin");
				} else {
					pickUpDate = data.getStringExtra("checkin");
					// If the new pick-up is later than the current drop-off (a negative millis
					// difference), drop-off moves to a time computed from the new pick-up by
					// DateUtils.addDuration. A parse failure leaves both dates as chosen.
					try {
						if (!TextUtils.isEmpty(dropOffDate)
								&& DateUtils.getMillisDifference(dropOffDate, pickUpDate) < 0) {
							dropOffDate = DateUtils.addDuration(pickUpDate, 0, 0, 1, 0, 0, 0);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Writes both dates to the form, including a drop-off adjusted above.
				showDates();
			}
		} else if (requestCode == 15) {
			if (resultCode == RESULT_OK) {
				// Returns without touching the company field when no supplier results.
				String guid = data.getStringExtra("guid");
				if (guid != null) {
					supplier = DatabaseHelper.getInstance().getSupplierByGuid(UUID.fromString(guid));
				}
				if (supplier == null) {
					return;
				}
				companyNameField.setEditTextData(supplier.getName());
			}
		}
	}

	/**
	 * Reads the intent data that launched this activity and caches it.
	 */
	private void readIntent() {
		if (getIntent() != null) {
			// Edit mode expects "tripService" to be present, because loadForEdit reads it
			// directly. "receivedCity" preselects the pick-up city.
			trip = (Trip) getIntent().getSerializableExtra("trip");
			tripService = (TripService) getIntent().getSerializableExtra("tripService");
			editMode = getIntent().getBooleanExtra("isEdit", false);
			pickUpCity = (City) getIntent().getSerializableExtra("receivedCity");
		}
	}

	/**
	 * Fills the values from the form into the trip service.
	 */
	private void fillTripService() {
		// Updates the service passed in for editing in place. A new TripService is built only when
		// none was supplied.
		if (tripService == null) {
			tripService = new TripService();
		}
		tripService.setCategory(categoryField.getEditTextString());
		tripService.setStartDate(pickUpDateField.getEditTextString());
		tripService.setPickupLocationCityGUID(pickUpCity.getUUID().toString());
		// createdAt is set only while it is still 0, so only on the first save. updatedAt is
		// refreshed on every save.
		if (tripService.getCreatedAt() == 0) {
			tripService.setCreatedAt(DateUtils.getUptimeSeconds());
		}
		tripService.setUpdatedAt(DateUtils.getUptimeSeconds());
		tripService.setDropoffLocationCityGUID(dropOffCity.getUUID().toString());
		tripService.setPickUpCity(pickUpCity);
		tripService.setAccountGUID(account.getUUID().toString());
		tripService.setDropoffLocationCountryGUID(dropOffCity.getCountryGUID());
		tripService.setPickupLocationCountryGUID(pickUpCity.getCountryGUID());
		tripService.setPickupLocationAddress(pickUpAddressField.getEditTextString());
		tripService.setEndDate(dropOffDateField.getEditTextString());
		tripService.setDropOffCity(dropOffCity);
		tripService.setManual(true);
		tripService.setDropoffLocationAddress(dropOffAddressField.getEditTextString());
		tripService.setTripGUID(trip.getUUID().toString());
		// A supplier with no type or a different type is retagged as carRental. For example, one
		// typed "transfer" becomes "carRental" before it is attached.
		if (supplier != null && supplier.getType() != null && !supplier.getType().equals("carRental")
				|| supplier != null && supplier.getType() == null) {
			supplier.setType("carRental");
		}
		tripService.setSupplier(supplier);
		// Relies on updateSupplier having created a supplier when none was picked.
		tripService.setSupplierId(supplier.getUUID().toString());
		tripService.setType("carRental");
	}

	/**
	 * Checks whether all the required fields are filled properly. If they are the
	 * data is saved locally, the trip range is updated and the activity is closed.
	 */
	private void trySave() {
		// Only the dates and cities are required; company, category and addresses may be left
		// empty.
		if (pickUpDateField.validateNotEmpty() && pickUpCityField.validateNotEmpty()
				&& dropOffDateField.validateNotEmpty() && dropOffCityField.validateNotEmpty()) {
			// updateSupplier must run before fillTripService, which reads the supplier and its
			// UUID.
			updateSupplier();
			fillTripService();
			DatabaseHelper.getInstance().saveTripService(tripService, true);
			// The third argument is null here, whereas onComplete passes the deleted service's
			// UUID.
			AppUtils.updateTripRange(trip, tripService, null);

			finish();
		}
	}

	/**
	 * Fills the form fields with the trip service / car rental data when
	 * an existing car rental is edited.
	 */
	private void loadForEdit() {
		if (editMode) {
			// Each DAO refresh reloads the referenced city or supplier from the database before
			// its name is shown. An SQLException skips the remaining refreshes and assignments in
			// the block.
			categoryField.setEditTextData(tripService.getCategory());
			try {
				DatabaseHelper.getInstance().getCityDao().refresh(tripService.getPickUpCity());
				pickUpCity = tripService.getPickUpCity();
				DatabaseHelper.getInstance().getCityDao().refresh(tripService.getDropOffCity());
				dropOffCity = tripService.getDropOffCity();
				supplier = tripService.getSupplier();
				DatabaseHelper.getInstance().getSupplierDao().refresh(supplier);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Dates are also cached in fields so the pickers open on them and use pickUpDate as
			// the drop-off minimum.
			pickUpDate = tripService.getStartDate();
			pickUpDateField.setEditTextData(tripService.getStartDate());
			if (pickUpCity != null) {
				pickUpCityField.setEditTextData(pickUpCity.getName());
			}
			pickUpAddressField.setEditTextData(tripService.getPickupLocationAddress());
			companyNameField.setEditTextData(supplier.getName());
			dropOffDate = tripService.getEndDate();
			dropOffDateField.setEditTextData(tripService.getEndDate());
			if (dropOffCity != null) {
				dropOffCityField.setEditTextData(dropOffCity.getName());
			}
			dropOffAddressField.setEditTextData(tripService.getDropoffLocationAddress());
			// Delete is offered only when an existing service is being edited.
			deleteButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills in the provider / supplier data from the form. A changed name
	 * creates a new supplier.
	 */
	private void updateSupplier() {
		if (companyNameField != null) {
			if (supplier == null) {
				supplier = new Supplier();
			}
			// A supplier with no name, or with a name that differs from the typed one, gets a
			// fresh UUID, account and creation time. For example, typing "Blue Cars" over a picked
			// "Red Cars" saves a supplier with a new UUID instead of renaming the stored one.
			if (supplier.getName() == null || supplier.getName() != null
					&& !supplier.getName().equals(companyNameField.getEditTextString())) {
				supplier.setUUID(UUID.randomUUID());
				supplier.setAccountGUID(account.getUUID().toString());
				supplier.setCreatedAt(DateUtils.getUptimeSeconds());
			}
			supplier.setName(companyNameField.getEditTextString());
		}
	}

	@Override
	public void onComplete() {
		// Deletion only sets the deleted flag and updatedAt, then saves with the same
		// saveTripService call used for saving. The trip range is then recalculated with this
		// service's UUID.
		tripService.setDeleted(true);
		tripService.setUpdatedAt(DateUtils.getUptimeSeconds());
		DatabaseHelper.getInstance().saveTripService(tripService, true);
		AppUtils.updateTripRange(trip, tripService, tripService.getUUID());
		deleteDialog.dismiss();

		App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(), "Remove", "");

		finish();
	}

	@Override
	public void onNoClicked() {
		deleteDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();

		App.trackScreen(((App) getApplication()).getTracker(), "Edit car rental");
	}

	/**
	 * Writes both date fields from the cached strings; it is called after each date pick.
	 */
	private void showDates() {
		dropOffDateField.setEditTextData(dropOffDate);
		pickUpDateField.setEditTextData(pickUpDate);
	}
}
