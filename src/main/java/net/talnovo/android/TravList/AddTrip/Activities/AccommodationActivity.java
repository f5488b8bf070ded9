package net.talnovo.android.TravList.AddTrip.Activities;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.TimePickerActivity;
import net.talnovo.android.TravList.Models.AccommodationService;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.analytics.ActionCategory;

/**
 * Activity for adding or editing an accommodation service of a trip
 */
public class AccommodationActivity extends FormActivity implements AccountsDialog.AccountsDialogListener {

	private LinearLayout deleteLayout;
	private AccommodationService accommodationService;
	private AccountsDialog deleteDialog;
	private boolean isEditMode;
	private TripService tripService;
	private TextView saveView;

	private CustomEditText cityField;
	private CustomEditText nameField;
	private CustomEditText startDateField;
	private CustomEditText endDateField;
	private CustomEditText addressField;
	private CustomEditText ratingField;
	private CustomEditText bookingRefField;
	private CustomEditText confirmationField;
	private String checkInDate;
	private String checkOutDate;
	private CustomEditText mealPlanField;
	private City selectedCity;
	private Trip trip;
	private CustomEditText telephoneField;
	private CustomEditText emailField;
	private CustomEditText websiteField;
	private boolean pickingCheckIn;

	/**
	 * load the selected city from guid if it is present into selectedCity
	 */
	private void loadCity() {
		if (accommodationService != null && accommodationService.getCityGUID() != null) {
			selectedCity = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(accommodationService.getCityGUID()));
		}
	}

	/**
	 * compare the typed hotel name with the name of the selected accommodation
	 */
	private void checkNameChanged() {
		if (accommodationService != null && (accommodationService.isApproved() || accommodationService.getAccountId() != null)
				&& !nameField.getEditTextString().equals(accommodationService.getName())) {
		}
	}

	/**
	 * add a text watcher to the name field that checks the name after every change
	 */
	private void addNameWatcher() {
		nameField.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				checkNameChanged();
			}
		});
	}

	/**
	 * count the stars shown in the rating field
	 *
	 * @return the number of stars as text, or null if the rating field is empty
	 */
	private String buildRatingText() {
		// The star count is the length of the star string, so a field showing three stars gives
		// "3"; an empty field gives null and the category or stars are cleared.
		return TextUtils.isEmpty(ratingField.getEditTextString()) ? null : ratingField.getEditTextString().length() + "";
	}

	/**
	 * populate all fields with the data from the accommodation service and trip service
	 *
	 * @param isAppFilled true to take the details from the accommodation service, false to take them from the trip service
	 */
	private void populateFields(boolean isAppFilled) {
		// checkNameChanged has an empty body, so this call has no effect.
		checkNameChanged();
		if (accommodationService != null) {
			nameField.setEditTextData(accommodationService.getName());

			// isAppFilled picks the source: true (after a hotel search) uses the accommodation's
			// own details, false (opening an edit) uses the values saved on the trip service.
			ratingField.setEditTextData(
					AppUtils.buildStarString(this, isAppFilled ? accommodationService.getStars() : tripService.getCategory()));
			addressField.setEditTextData(isAppFilled ? accommodationService.getAddress() : tripService.getHotelAddress());
			telephoneField.setEditTextData(isAppFilled ? accommodationService.getTelephone() : tripService.getHotelTelephone());
			emailField.setEditTextData(isAppFilled ? accommodationService.getEmail() : tripService.getHotelEmail());
			websiteField.setEditTextData(isAppFilled ? accommodationService.getWebsite() : tripService.getHotelWebsite());
		}

		// Booking data and dates exist only on an existing trip service, so they are loaded only
		// when an edit opens; a hotel picked later keeps what the user typed.
		if (isEditMode && !isAppFilled) {
			bookingRefField.setEditTextData(tripService.getBookingRef());
			confirmationField.setEditTextData(tripService.getConfirmationNumber());
			mealPlanField.setEditTextData(tripService.getMealPlan());
			checkInDate = tripService.getStartDate();
			checkOutDate = tripService.getEndDate();
			updateDateFields();
		}
	}

	/**
	 * set the selected meal plan
	 *
	 * @param data required data
	 */
	private void setMealPlanFromIntent(Intent data) {
		if (data != null) {
			String result = data.getStringExtra("selectedItem");
			mealPlanField.setEditTextData(result);
		}
	}

	/**
	 * set a star based rating from an Intent data
	 *
	 * @param data Intent holding the data of the number
	 */
	private void setRatingFromIntent(Intent data) {
		if (data != null) {
			String result = data.getStringExtra("selectedItem");
			ratingField.setEditTextData(AppUtils.buildStarString(this, result));
			if (tripService != null) {
				tripService.setCategory(buildRatingText());
			}
		}
	}

	/**
	 * save the input of the form into the database depending if we are updating or adding
	 */
	private void saveAccommodation() {

		//Validate all the inputs
		if (cityField.validateNotEmpty() & nameField.validateNotEmpty() & endDateField.validateNotEmpty()
				& startDateField.validateNotEmpty()) {
			//build a tripService object with the updates of the fields
			buildTripService();

			//save the trip service
			DatabaseHelper.getInstance().saveTripService(tripService, true);
			// Runs after the save so the trip date range takes in this service's new dates; null
			// means no service is being removed.
			AppUtils.updateTripRange(trip, tripService, null);
			finish();
		}
	}

	/**
	 * show the date part (first 10 characters) of the check-in and check-out dates
	 */
	private void updateDateFields() {
		// Keeps only the first 10 characters, the date part, so "2024-05-01 23:59:00" shows as
		// "2024-05-01"; shorter or equal values are shown unchanged and a null date leaves the
		// field as it is.
		if (checkOutDate != null && checkOutDate.length() > 10) {
			endDateField.setEditTextData(checkOutDate.substring(0, 10));
		} else if (checkOutDate != null) {
			endDateField.setEditTextData(checkOutDate);
		}

		if (checkInDate != null && checkInDate.length() > 10) {
			startDateField.setEditTextData(checkInDate.substring(0, 10));
		} else if (checkInDate != null) {
			startDateField.setEditTextData(checkInDate);
		}
	}

	/**
	 * get all the extra populated with the intent that launched the activity
	 */
	private void readIntentExtras() {
		if (getIntent() != null) {
			selectedCity = (City) getIntent().getSerializableExtra("city");
			tripService = (TripService) getIntent().getSerializableExtra("accommodationService");
			if (tripService != null) {
				accommodationService = tripService.getAccommodationService();
			}
			// Defaults to add mode when the extra is missing; edit mode also requires the
			// "accommodationService" extra, since edit paths dereference tripService.
			isEditMode = getIntent().getBooleanExtra("accommodationServiceEdit", false);
			trip = (Trip) getIntent().getSerializableExtra("trip");
		}
	}

	/**
	 * build a new trip service or modify the existing one depending on the mode and return it
	 *
	 * @return the updated trip service
	 */
	private TripService buildTripService() {

		//if not in editing mode create a new trip service
		if (!isEditMode) {
			tripService = new TripService();
		}

		//set all the attributes of the trip service using the form fields
		tripService.setStartDate(checkInDate != null && checkInDate.length() <= 10 ? checkInDate + " 23:59:00" : checkInDate);
		tripService.setEndDate(checkOutDate != null && checkOutDate.length() <= 10 ? checkOutDate + " 23:59:00" : checkOutDate);
		// A created-at of 0 marks a service never saved, so the creation time is set once and kept
		// on later edits.
		if (tripService.getCreatedAt() == 0) {
			tripService.setCreatedAt(DateUtils.getUptimeSeconds());
		}
		// Must run before setAccommodationService and setHotelGUID below, because it creates
		// accommodationService when null and both of those lines dereference it.
		updateAccommodationService();
		tripService.setUpdatedAt(DateUtils.getUptimeSeconds());
		tripService.setManual(true);
		// Requires a primary account to exist; getPrimaryAccount() is dereferenced here with no
		// null check.
		tripService.setAccountGUID(DatabaseHelper.getInstance().getPrimaryAccount().getUUID().toString());
		tripService.setBookingRef(bookingRefField.getEditTextString());
		tripService.setConfirmationNumber(confirmationField.getEditTextString());
		tripService.setMealPlan(mealPlanField.getEditTextString());
		tripService.setType("accommodation");

		// Requires the "trip" extra to have been passed; trip is dereferenced here with no null
		// check.
		tripService.setTripGUID(trip.getUUID().toString());
		tripService.setHotelAddress(addressField.getEditTextString());
		tripService.setHotelEmail(emailField.getEditTextString());
		tripService.setHotelTelephone(telephoneField.getEditTextString());
		tripService.setHotelWebsite(websiteField.getEditTextString());
		tripService.setCategory(buildRatingText());

		// The accommodation is attached only when it is manual or has an account id, the same rule
		// updateAccommodationService uses for copying the detail fields; otherwise only the hotel
		// GUID links it.
		tripService.setAccommodationService(accommodationService.isManual() || !TextUtils.isEmpty(accommodationService.getAccountId()) ?
				accommodationService : null);
		tripService.setHotelGUID(accommodationService.getUUID().toString());
		//return the new created tripService.
		return tripService;
	}

	/**
	 * load the trip service data into the current trip service and update the form
	 */
	private void loadForEdit() {
		//show the delete linear layout
		deleteLayout.setVisibility(View.VISIBLE);

		//get the accommodation data from the current trip service
		accommodationService = tripService.getAccommodationService();

		App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(),
				"Open Edit service", "Accommodation");
		//load the city data
		loadCity();

		//set the selected city name into the city text view for edit
		if (selectedCity != null) {
			cityField.setEditTextData(selectedCity.getName());
		}

		//populate all the fields
		populateFields(false);
	}

	/**
	 * update and build the current accommodation service using the form data
	 */
	private void updateAccommodationService() {
		//if no accommodation service assign a new one
		if (accommodationService == null) {
			accommodationService = new AccommodationService();
			accommodationService.setUUID(UUID.randomUUID());
			accommodationService.setAccountId(DatabaseHelper.getInstance().getPrimaryAccount().getUUID().toString());
		}

		//in case of new city or city not set before
		if (accommodationService.getCityGUID() == null || !accommodationService.getCityGUID().equals(selectedCity.getUUID().toString())) {
			accommodationService.setCityGUID(selectedCity.getUUID().toString());
		}

		//only for a manual service or one with an account, update the detail fields
		if (accommodationService.isManual() || !TextUtils.isEmpty(accommodationService.getAccountId())) {
			accommodationService.setAddress(addressField.getEditTextString());
			accommodationService.setStars(buildRatingText());
			if (accommodationService.getCreatedAt() == 0) {
				accommodationService.setCreatedAt(DateUtils.getUptimeSeconds());
			}
			accommodationService.setUpdatedAt(DateUtils.getUptimeSeconds());
			accommodationService.setTelephone(telephoneField.getEditTextString());
			accommodationService.setEmail(emailField.getEditTextString());
			accommodationService.setWebsite(websiteField.getEditTextString());
			accommodationService.setName(nameField.getEditTextString());
		}
	}

	@Override
	public void initViews() {
		cityField = findViewById(R.id.cet_city);
		startDateField = findViewById(R.id.cet_start_date);
		endDateField = findViewById(R.id.cet_end_date);
		nameField = findViewById(R.id.cet_accommodation_name);
		saveView = findViewById(R.id.tv_save);
		mealPlanField = findViewById(R.id.cet_meal_plan);
		addressField = findViewById(R.id.cet_address);
		ratingField = findViewById(R.id.cet_rating);
		telephoneField = findViewById(R.id.cet_telephone);
		emailField = findViewById(R.id.cet_email);
		websiteField = findViewById(R.id.cet_website);
		bookingRefField = findViewById(R.id.cet_booking_ref);
		deleteLayout = findViewById(R.id.ll_delete);
		confirmationField = findViewById(R.id.cet_confirmation_number);
	}

	@Override
	public void loadData() {
		//read required data from the intent
		readIntentExtras();

		//set the selected city name
		if (selectedCity != null) {
			cityField.setEditTextData(selectedCity.getName());
		}

		//load the data of the service in case of edit mode
		if (isEditMode) {
			loadForEdit();
		}

		//add text watcher to the name field
		addNameWatcher();
	}

	@Override
	public void setupListeners() {

		//on clicking the save label
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(),
						"Save", "");
				//save this accommodation service in the database
				saveAccommodation();
			}
		});

		//on clicking on the rating field we open search activity to select a rating
		ratingField.getBaseView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//open the search for list with strings
				Intent intent = new Intent(AccommodationActivity.this, SearchListWithStringsActivity.class);
				intent.putExtra("title", getString(R.string.accommodation_rating));
				intent.putExtra("type", 2);
				startActivityForResult(intent, 14);
			}
		});

		//on clicking the select city text view
		cityField.getBaseView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(),
						"Open Search city", "");
				//open the search for city activity
				Intent intent = new Intent(AccommodationActivity.this, SearchListActivity.class);
				startActivityForResult(intent, 10);
			}
		});

		//on clicking the check-in date field
		startDateField.getBaseView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//open the date picker activity
				pickingCheckIn = true;
				Intent intent = new Intent(AccommodationActivity.this, TimePickerActivity.class);
				intent.putExtra("timePickerType", TimePickerActivity.PickerType.DATE);
				intent.putExtra("date min", DateUtils.getTodayDate());
				if (!TextUtils.isEmpty(checkInDate)) {
					intent.putExtra("date", checkInDate);
				}
				intent.putExtra("timePickerTitle", getString(R.string.check_in));
				// Both date pickers share request code 11; pickingCheckIn, set just before
				// launching, routes the result.
				startActivityForResult(intent, 11);
			}
		});

		//on clicking the check-out date field
		endDateField.getBaseView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//open the date picker activity
				pickingCheckIn = false;
				Intent intent = new Intent(AccommodationActivity.this, TimePickerActivity.class);
				intent.putExtra("timePickerType", TimePickerActivity.PickerType.DATE);
				// Check-out can't be picked earlier than check-in, or than today when no check-in
				// is set yet.
				intent.putExtra("date min",
						!TextUtils.isEmpty(checkInDate) ? checkInDate : DateUtils.getTodayDate());
				if (!TextUtils.isEmpty(checkOutDate)) {
					intent.putExtra("date", checkOutDate);
				}
				intent.putExtra("timePickerTitle", getString(R.string.check_out));
				startActivityForResult(intent, 11);
			}
		});

		//on clicking the meal text view
		mealPlanField.getBaseView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//open a search list with strings
				Intent intent = new Intent(AccommodationActivity.this, SearchListWithStringsActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("title", getString(R.string.meal));
				startActivityForResult(intent, 12);
			}
		});

		//on clicking the accommodation name field, search hotels only with a city and a network connection
		nameField.getBaseView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A hotel search is opened only when a city is chosen and the network is up; with
				// no city, validation flags the field and nothing opens.
				if (cityField.validateNotEmpty() && AppUtils.isNetworkConnected(AccommodationActivity.this)) {
					App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(),
							"Open Search hotel", "");
					//open search for accommodations activity
					Intent hotelsIntent = new Intent(AccommodationActivity.this, SearchListForAccommodationsActivity.class);
					hotelsIntent.putExtra("city", selectedCity);
					hotelsIntent.putExtra("accommodationName", nameField.getEditTextString());
					startActivityForResult(hotelsIntent, 13);
				} else if (cityField.validateNotEmpty()) {
					Toast.makeText(AccommodationActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
				}
			}
		});

		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//show the confirm dialog
				deleteDialog = new AccountsDialog(AccommodationActivity.this, 1);
				deleteDialog.show();
				deleteDialog.setTitleText(getString(R.string.accommodation_delete_alert_title));
				deleteDialog.setMessageText(getString(R.string.service_delete_alert_details));
			}
		});
	}

	@Override
	public boolean showHomeButton() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//in case of city search activity result
		if (requestCode == 10) {
			if (resultCode == Activity.RESULT_OK) {
				//set the name of the selected city into city text view
				String cityGuid = data.getStringExtra("guid");
				if (cityGuid != null) {
					selectedCity = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(cityGuid));
				}

				if (selectedCity != null) {
					cityField.setEditTextData(selectedCity.getName());
				}
			}
		} else if (requestCode == 11) {//result of date selection
			if (resultCode == Activity.RESULT_OK) {
				if (pickingCheckIn) {
					checkInDate = data.getStringExtra("checkin");
					try {
						// When no check-out exists or it falls before the new check-in, check-out
						// moves to one day after check-in, keeping only the date part: a check-in
						// of "2024-05-01" gives "2024-05-02".
						if (TextUtils.isEmpty(checkOutDate) || DateUtils.getMillisDifference(checkOutDate,
								checkInDate) < 0) {
							checkOutDate = DateUtils.addDuration(checkInDate, 0, 0, 1, 0, 0, 0).substring(0, 10);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					// The picker returns its date under "checkin" for both pickers; pickingCheckIn
					// tells which field it belongs to.
					checkOutDate = data.getStringExtra("checkin");
				}
				updateDateFields();
			}
		} else if (requestCode == 12) {//result of selecting a meal plan
			if (resultCode == Activity.RESULT_OK) {
				setMealPlanFromIntent(data);
			}
		} else if (requestCode == 14) {//result of selecting star rating
			if (resultCode == Activity.RESULT_OK) {
				setRatingFromIntent(data);
			}
		} else if (requestCode == 13) {//result of searching for hotels, and after selecting a hotel from search
			//set the selected accommodation name
			if (resultCode == Activity.RESULT_OK) {
				// Replaces the current accommodation with the one picked in the search, then fills
				// the fields from its own details.
				accommodationService = (AccommodationService) data.getSerializableExtra("accommodationService");

				populateFields(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.trackScreen(((App) getApplication()).getTracker(), "Edit accommodation");
	}

	/**
	 * use the slide animation for this activity
	 *
	 * @return true to use slide animation, false otherwise
	 */
	@Override
	public boolean useSlideAnimation() {
		return true;
	}

	/**
	 * get the layout resource file related to the child class
	 *
	 * @return layout resources
	 */
	@Override
	public int getLayoutResource() {
		return R.layout.create_accommodation_fragment;
	}

	/**
	 * get the title text related to the child activity
	 *
	 * @return title text
	 */
	@Override
	public String getTitleText() {
		return getString(isEditMode ? R.string.edit_accommodation : R.string.add_accommodation);
	}

	/**
	 * called when the delete operation is confirmed
	 */
	@Override
	public void onComplete() {
		//mark the trip service as deleted and save it
		tripService.setDeleted(true);
		tripService.setUpdatedAt(DateUtils.getUptimeSeconds());
		DatabaseHelper.getInstance().saveTripService(tripService, true);

		//update the time range of the trip by the deletion
		AppUtils.updateTripRange(trip, tripService, tripService.getUUID());

		deleteDialog.dismiss();
		finish();
	}

	/**
	 * called when the cancel button is selected
	 */
	@Override
	public void onNoClicked() {
		// Assumes the dialog was shown, since deleteDialog is set only by the delete click.
		deleteDialog.dismiss();
	}
}
