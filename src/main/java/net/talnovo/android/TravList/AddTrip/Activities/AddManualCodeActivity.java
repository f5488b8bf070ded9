package net.talnovo.android.TravList.AddTrip.Activities;

import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Welcome.Loader.LoadTripByCodeTask;

/**
 * Activity showing the add manual code interface
 */
public class AddManualCodeActivity extends FormActivity implements AccountsDialog.AccountsDialogListener {

	private TextView detailsText;
	private CustomEditText codeField;
	private TextView loadButton;
	private LoadTripByCodeTask loadTask;

	@Override
	public void initViews() {
		detailsText = findViewById(R.id.tv_add_code_details);
		codeField = findViewById(R.id.cet_agency_code);
		loadButton = findViewById(R.id.tv_load_code);
	}

	@Override
	public void loadData() {
		//set the details of the activity with the name of the app from the resource file
		detailsText.setText(getString(R.string.agency_code_compatibility,
				getString(R.string.title_activity_travel_assist)));
	}

	@Override
	public void setupListeners() {
		//in case of clicking the arrow icon beside code field
		codeField.getmIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//validate the code against the length 6
				if (codeField.validateMinLength(6)) {
					//build a task for getting the trip and execute
					loadTask = new LoadTripByCodeTask(AddManualCodeActivity.this,
							getString(R.string.load_trips));
					loadTask.execute(codeField.getEditTextString());
				}
			}
		});

		//on clicking the load code text view
		loadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//validate the code against the length 6
				if (codeField.validateMinLength(6)) {
					//build a task for getting the trip and execute
					loadTask = new LoadTripByCodeTask(AddManualCodeActivity.this,
							getString(R.string.load_trips));
					loadTask.execute(codeField.getEditTextString());
				}
			}
		});

	}

	@Override
	public boolean showHomeButton() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.trackScreen(((App) getApplication()).getTracker(), "Add trip code manually");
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
		return R.layout.type_past_code_fragment;
	}

	/**
	 * get the title text related to the child activity
	 *
	 * @return title text
	 */
	@Override
	public String getTitleText() {
		return getString(R.string.settings_fragment_add_new_trip);
	}

	/**
	 * called when the dialog operation is confirmed
	 */
	@Override
	public void onComplete() {
		//if an operation task present cancel the task
		if (loadTask != null) {
			// The request is cancelled, then the task itself, then the loading dialog is
			// dismissed, so the dialog closes even if the task never reports back.
			loadTask.cancelRequest();
			loadTask.cancel(true);
			loadTask.getDialog().dismiss();
		}
	}

	/**
	 * called when the cancel button is selected
	 */
	@Override
	public void onNoClicked() {
		//dismiss the loading dialog
		if (loadTask != null) {
			// Only the dialog is dismissed here; the load task keeps running.
			loadTask.getDialog().dismiss();
		}
	}
}
