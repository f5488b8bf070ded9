/*
 * Form screen that creates or edits one transfer service of a trip. initViews reads the extras
 * (trip, tripService, isEdit) and binds the fields. loadData fetches the primary account and, when
 * editing, fills the form from the stored service. setupListeners opens picker screens under
 * request codes 10 (city), 11 (date), 12 (category) and 15 (supplier); onActivityResult routes
 * each result back, using the isDropOffCity and isDropOffDate flags set just before launch to tell
 * pick-up from drop-off. Save validates, updates the supplier, copies the form into tripService
 * and stores it. Delete goes through an AccountsDialog whose onComplete marks the service deleted.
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

public class TransferActivity extends FormActivity implements AccountsDialog.AccountsDialogListener {
    private LinearLayout deleteButton;
    private AccountsDialog deleteDialog;
    private CustomEditText companyNameField;
    private CustomEditText categoryField;
    private CustomEditText pickUpDateField;
    private CustomEditText pickUpCityField;
    private CustomEditText pickUpAddressField;
    private CustomEditText dropOffDateField;
    private CustomEditText dropOffCityField;
    private CustomEditText dropOffAddressField;

    /**
     * Records which date field opened the picker, because both date pickers share request code 11.
     */
    private boolean isDropOffDate;
    private Trip trip;
    private TripService tripService;

    private TextView saveButton;
    private String category;
    private City pickUpCity;
    private City dropOffCity;
    /**
     * Records which city field opened the search, because both city pickers share request code 10.
     */
    private boolean isDropOffCity;
    /**
     * Cached pick-up date string. It preselects the pick-up picker and sets the minimum for the
     * drop-off picker.
     */
    private String checkInDate;
    private String dropOffDate;
    /**
     * True when an existing service was passed in to edit. It controls the title, the form prefill
     * and whether the delete button is shown.
     */
    private boolean isEdit;
    private Supplier supplier;
    private Account account;

    /**
     * Copies the two cached date strings into their fields after a
     * date result.
     */
    private void showDates() {
        dropOffDateField.setEditTextData(dropOffDate);
        pickUpDateField.setEditTextData(checkInDate);
    }

    /**
     * Called from initViews, so trip, tripService and isEdit are set before loadData uses them.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            trip = (Trip) getIntent().getSerializableExtra("trip");
            tripService = (TripService) getIntent().getSerializableExtra("tripService");
            isEdit = getIntent().getBooleanExtra("isEdit", false);
        }
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public boolean useSlideAnimation() {
        return true;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.create_transfer_fragment;
    }

    /**
     * Copies the form into tripService, creating a new one when none was passed in. It reads
     * pickUpCity, dropOffCity, account, trip and supplier directly, so these must already be set.
     * saveTransfer runs saveSupplier first so that supplier is set.
     */
    private void fillTripService() {
        if (tripService == null) {
            tripService = new TripService();
        }
        tripService.setCategory(categoryField.getEditTextString());
        tripService.setStartDate(pickUpDateField.getEditTextString());
        tripService.setPickupLocationCityGUID(pickUpCity.getGUID().toString());
        // createdAt is only set while it is still 0, so editing keeps the original creation time,
        // while updatedAt is refreshed on every save.
        if (tripService.getCreatedAt() == 0)
            tripService.setCreatedAt(DateUtils.getUptimeSeconds());

        tripService.setUpdatedAt(DateUtils.getUptimeSeconds());
        tripService.setDropoffLocationCityGUID(dropOffCity.getGUID().toString());
        tripService.setPickUpCity(pickUpCity);
        tripService.setAccountGUID(account.getGUID().toString());
        tripService.setDropoffLocationCountryGUID(dropOffCity.getCountryGUID());
        tripService.setPickupLocationCountryGUID(pickUpCity.getCountryGUID());
        tripService.setPickupLocationAddress(pickUpAddressField.getEditTextString());
        tripService.setEndDate(dropOffDateField.getEditTextString());
        tripService.setDropOffCity(dropOffCity);
        tripService.setDropoffLocationAddress(dropOffAddressField.getEditTextString());
        tripService.setManual(true);
        tripService.setTripGUID(trip.getGUID().toString());
        // Because && binds tighter than ||, both alternatives require a non-null supplier. A
        // supplier whose type is null or anything other than "transfer" is retagged as "transfer".
        if (supplier != null && supplier.getType() != null && !supplier.getType().equals("transfer") || supplier != null && supplier.getType() == null) {
            supplier.setType("transfer");
        }
        tripService.setSupplier(supplier);
        tripService.setSupplierId(supplier.getGUID().toString());
        tripService.setType("transfer");
    }

    private void saveTransfer() {
        // Only the two dates and the two cities are required. Company, category and addresses may
        // be left empty.
        if (pickUpDateField.validateNotEmpty() && pickUpCityField.validateNotEmpty() && dropOffDateField.validateNotEmpty()
                && dropOffCityField.validateNotEmpty()) {

            // saveSupplier must run before fillTripService, which reads the supplier's GUID.
            saveSupplier();
            fillTripService();
            DatabaseHelper.getInstance().saveTripService(tripService, true);
            // Saving passes null as the third argument, while deletion in onComplete passes the
            // deleted flag.
            AppUtils.updateTripRange(trip, tripService, null);
            finish();
        }
    }

    /**
     * Refreshes both cities and the supplier through their DAOs so that their names are loaded,
     * then fills the fields. It also caches the dates so the pickers open on them.
     */
    private void loadExistingTransfer() {
        if (isEdit) {
            // pass name of the screen to the tracker
            App.trackScreen(((App) getApplication()).getTracker(), "Edit transfer");
            categoryField.setEditTextData(tripService.getCategory());
            try {
                DatabaseHelper.getInstance().getCityDao().refresh(tripService.getPickUpCity());
                pickUpCity = tripService.getPickUpCity();
                DatabaseHelper.getInstance().getCityDao().refresh(tripService.getDropOffCity());
                dropOffCity = tripService.getDropOffCity();
                supplier = tripService.getSupplier();
                DatabaseHelper.getInstance().getSupplierDao().refresh(supplier);

            } catch (SQLException e) {
                // On a database error the method carries on. Any city or supplier not yet assigned
                // stays null, and the null checks below skip its field.
                e.printStackTrace();
            }
            checkInDate = tripService.getStartDate();
            pickUpDateField.setEditTextData(tripService.getStartDate());
            if (pickUpCity != null) {
                pickUpCityField.setEditTextData(pickUpCity.getName());

            }
            pickUpAddressField.setEditTextData(tripService.getPickupLocationAddress());
            if (supplier != null) {
                companyNameField.setEditTextData(supplier.getName());
            }
            dropOffDate = tripService.getEndDate();
            dropOffDateField.setEditTextData(tripService.getEndDate());
            if (dropOffCity != null) {
                dropOffCityField.setEditTextData(dropOffCity.getName());
            }
            dropOffAddressField.setEditTextData(tripService.getDropoffLocationAddress());
            // Delete is only offered for an existing service, which is the only case where
            // tripService is known to be set for onComplete.
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the typed company name differs from the current supplier's name, or the supplier has no
     * name, the supplier gets a fresh GUID, the account and a new createdAt. A changed name
     * therefore gets a new identity instead of renaming the existing record. For example, picking
     * supplier "A" and then typing "B" yields a new GUID named "B".
     */
    private void saveSupplier() {
        if (companyNameField != null) {
            if (supplier == null)
                supplier = new Supplier();
            if (supplier.getName() == null || supplier.getName() != null && !supplier.getName().equals(companyNameField.getEditTextString())) {
                supplier.setGUID(UUID.randomUUID());
                supplier.setAccountGUID(account.getGUID().toString());
                supplier.setCreatedAt(DateUtils.getUptimeSeconds());
            }
            supplier.setName(companyNameField.getEditTextString());
            supplier.setUpdatedAt(DateUtils.getUptimeSeconds());
        }
    }

    @Override
    public String getTitleText() {
        return getString((isEdit) ? R.string.edit_transfer : R.string.add_transfer);
    }

    @Override
    public void initViews() {
        readIntentExtras();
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
        account = DatabaseHelper.getInstance().getPrimaryAccount();
        if (isEdit) {
            loadExistingTransfer();
        }
    }

    @Override
    public void setupListeners() {
        pickUpDateField.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDropOffDate = false;
                Intent intent = new Intent(TransferActivity.this, TimePickerActivity.class);
                intent.putExtra("timePickerType", TimePickerActivity.PickerType.DATE_AND_TIME);
                // A pick-up date cannot be earlier than today. The picker opens on the cached date
                // when one exists.
                intent.putExtra("date min", DateUtils.getTodayDate());
                if (!TextUtils.isEmpty(checkInDate)) {
                    intent.putExtra("date", checkInDate);
                }
                intent.putExtra("timePickerTitle", getString(R.string.pick_up_date));
                startActivityForResult(intent, 11);
            }
        });
        dropOffDateField.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDropOffDate = true;
                Intent intent = new Intent(TransferActivity.this, TimePickerActivity.class);
                intent.putExtra("timePickerType", TimePickerActivity.PickerType.DATE_AND_TIME);
                // The drop-off minimum is the chosen pick-up date when there is one, otherwise
                // today.
                String minDate = !TextUtils.isEmpty(checkInDate) ? checkInDate : DateUtils.getTodayDate();
                intent.putExtra("date min", minDate);
                if (!TextUtils.isEmpty(dropOffDate)) {
                    intent.putExtra("date", dropOffDate);
                }
                intent.putExtra("timePickerTitle", getString(R.string.drop_off_date));
                startActivityForResult(intent, 11);
            }
        });
        pickUpCityField.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDropOffCity = false;
                App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(), "Open Select pick-up city", "");
                // The city search result returns under request code 10, and isDropOffCity tells
                // onActivityResult which field it belongs to.
                startActivityForResult(new Intent(TransferActivity.this, SearchListActivity.class), 10);
            }
        });
        dropOffCityField.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDropOffCity = true;
                startActivityForResult(new Intent(TransferActivity.this, SearchListActivity.class), 10);
                App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(), "Open Select drop-off city", "");
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTransfer();
                App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(), "Save", "");

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is the dialog's listener, so confirming calls onComplete and
                // cancelling calls onNoClicked.
                deleteDialog = new AccountsDialog(TransferActivity.this, 1);
                deleteDialog.show();
                deleteDialog.setTitleText(getString(R.string.transfer_service));
                deleteDialog.setMessageText(getString(R.string.service_delete_alert_details));
            }
        });
        companyNameField.getmIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransferActivity.this,
                        SearchListActivity.class);
                intent.putExtra("searchType", 4);
                // The chosen supplier's GUID comes back under request code 15.
                startActivityForResult(intent, 15);
            }
        });

        categoryField.getmIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransferActivity.this,
                        SearchListWithStringsActivity.class);
                intent.putExtra("title", getString(R.string.categories));
                // Type 0 makes SearchListWithStringsActivity show the transfer_categories array.
                // The choice returns under request code 12.
                intent.putExtra("type", 0);
                startActivityForResult(intent, 12);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a city is chosen, the other city is filled with the same city if it is still
        // empty. For example, choosing a drop-off city first sets both pick-up and drop-off to it.
        if (requestCode == 10) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (isDropOffCity) {
                String guid = data.getStringExtra("guid");
                if (guid != null) {
                    dropOffCity = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(guid));
                }
                // When no guid is returned, the city keeps its earlier value. The method only
                // stops if that value is null.
                if (dropOffCity == null) return;
                dropOffCityField.setEditTextData(dropOffCity.getName());
                if (pickUpCity == null) {
                    pickUpCity = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(guid));
                    pickUpCityField.setEditTextData(pickUpCity.getName());
                }
            } else {
                String guid = data.getStringExtra("guid");
                if (guid != null) {
                    pickUpCity = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(guid));
                }
                if (pickUpCity == null) return;
                pickUpCityField.setEditTextData(pickUpCity.getName());
                if (dropOffCity == null) {
                    dropOffCity = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(guid));
                    dropOffCityField.setEditTextData(dropOffCity.getName());
                }
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                if (isDropOffDate) {
                    // Changing the drop-off date never adjusts the pick-up date.
                    dropOffDate = data.getStringExtra("checkin");
                } else {
                    checkInDate = data.getStringExtra("checkin");
                    try {
                        // When a drop-off date exists and getMillisDifference reports it as
                        // negative against the new pick-up date, the drop-off is replaced with a
                        // value derived from the pick-up date through addDuration. On a parse
                        // error, the drop-off date is kept.
                        if (!TextUtils.isEmpty(dropOffDate) && DateUtils.getMillisDifference(dropOffDate, checkInDate) < 0) {
                            dropOffDate = DateUtils.addDuration(checkInDate, 0, 0, 1, 0, 0, 0);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Rewrites both date fields, since a pick-up change may also have moved the
                // drop-off date.
                showDates();
            }
        } else if (requestCode == 15) {
            if (resultCode != RESULT_OK) {
                return;
            }
            String guid = data.getStringExtra("guid");
            if (guid != null) {
                supplier = DatabaseHelper.getInstance().getSupplierByGuid(UUID.fromString(guid));
            }
            if (supplier == null) return;
            companyNameField.setEditTextData(supplier.getName());
        } else if (requestCode == 12) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // The value is whatever SearchListWithStringsActivity returned for type 0, which is
            // the chosen string itself.
            category = data.getStringExtra("selectedItem");
            categoryField.setEditTextData(category);
        }
    }

    /**
     * Deletion is soft. The service is flagged deleted, its updatedAt is refreshed, and it is
     * saved again rather than removed. The trip range is then updated with that flag before the
     * dialog closes and the screen finishes.
     */
    @Override
    public void onComplete() {
        tripService.setDeleted(true);
        App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(), "Remove", "");
        tripService.setUpdatedAt(DateUtils.getUptimeSeconds());
        DatabaseHelper.getInstance().saveTripService(tripService, true);
        AppUtils.updateTripRange(trip, tripService, tripService.isDeleted());
        deleteDialog.dismiss();
        finish();
    }


    /**
     * Cancelling only closes the dialog and leaves the service and the form unchanged.
     */
    @Override
    public void onNoClicked() {
        deleteDialog.dismiss();
    }
}
