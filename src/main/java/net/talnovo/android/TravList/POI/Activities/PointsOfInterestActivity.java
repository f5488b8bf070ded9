/*
 * Builds a city guide screen for the trip passed in the intent. loadData starts
 * DestinationLoadTask behind a download dialog. onDestinationLoaded then either turns that dialog
 * into an error that closes the screen, or fills the image slideshow, puts the sections into a
 * fixed order and lists them, with each one opening PoiSectionActivity. The slideshow advances
 * every five seconds through a Handler, is restarted by each page change and is stopped in onStop.
 * Each onResume also refreshes the weather through WeatherForecastTask and updates the offline
 * button from a small flag file in the app's data directory. The facts, forecast, save-offline,
 * section and map screens all receive the guide's icon address as their blurred backdrop.
 */
package net.talnovo.android.TravList.POI.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.destination.CacheRecord;
import net.talnovo.android.TravList.Models.destination.Destination;
import net.talnovo.android.TravList.Models.destination.Section;
import net.talnovo.android.TravList.POI.adapters.DestinationImagePagerAdapter;
import net.talnovo.android.TravList.POI.adapters.PoiOptionsAdapter;
import net.talnovo.android.TravList.POI.callbacks.PoiOptionCallback;
import net.talnovo.android.TravList.POI.tasks.DestinationLoadTask;
import net.talnovo.android.TravList.POI.tasks.WeatherForecastTask;
import net.talnovo.android.TravList.UI.AccountsDialog;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.UI.PageTransformer;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;

public class PointsOfInterestActivity extends FormActivity implements PoiOptionCallback, AccountsDialog.AccountsDialogListener {
    private RelativeLayout factsLayout;
    private ImageView weatherIcon;
    private TextView temperatureView;
    private TextView dateView;
    private RelativeLayout weatherLayout;
    private ImageView blurredImage;
    private LinearLayout container;
    /**
     * Null until onForecastLoaded runs; while it is null, the weather click shows a not-available
     * toast instead.
     */
    private ArrayList<CacheRecord> forecast;
    RelativeLayout saveOfflineLayout;
    View sliderOptions;
    ImageView galleryButton;
    private ViewPager slideShow;
    /**
     * Position of the visible slide, set by onPageSelected and advanceSlide and shown one-based by
     * updateSlideNumber.
     */
    private int slideIndex = 0;
    private TextView slideNumber;
    private Trip trip;
    ImageView saveOfflineIcon;
    TextView offlineText;
    /**
     * Created once, on the first startAutoSlide, and then reused, so removeCallbacks in
     * stopAutoSlide removes every pending post of it.
     */
    Runnable slideRunnable;
    private RecyclerView sectionList;
    /**
     * A Handler created without a looper binds to the constructing thread, here the main thread,
     * so slide changes run on the UI thread.
     */
    private Handler handler = new Handler();
    private ArrayList<Section> sections;
    /**
     * Null until onDestinationLoaded succeeds; openFacts, openSaveOffline, openForecast, iconUrl
     * and onAllSelected all dereference it.
     */
    private Destination poiResponse;
    private DestinationImagePagerAdapter slideAdapter;
    private DestinationLoadTask loadTask;
    private City city;
    private AccountsDialog loadingDialog;
    /**
     * Mirrors the flag file as last read by updateSaveOfflineButton; it decides between the delete
     * dialog and the save screen.
     */
    boolean isOffline;
    CircularProgressView blurProgress;

    private void updateSlideNumber() {
        if (!AppUtils.isRtl(PointsOfInterestActivity.this)) {
            // Example: slideIndex 2 with 5 slides reads "3/5"; in right-to-left layouts the two
            // numbers are swapped, giving "5/3".
            slideNumber.setText(AppUtils.formatNumber(slideIndex + 1) + "/" + AppUtils.formatNumber(slideAdapter.getCount()));
        } else {
            slideNumber.setText(AppUtils.formatNumber(slideAdapter.getCount()) + "/" + AppUtils.formatNumber(slideIndex + 1));
        }

    }

    private void startAutoSlide() {
        // The runnable does not repost itself. setCurrentItem fires onPageSelected when the page
        // changes, and that stops and restarts the timer, which keeps the five-second cycle going.
        if (slideRunnable == null) {
            slideRunnable = new Runnable() {
                @Override
                public void run() {
                    advanceSlide();
                    slideShow.setCurrentItem(slideIndex, true);
                }
            };
        }
        // Each call adds one more pending post, which is why onPageSelected calls stopAutoSlide
        // first.
        handler.postDelayed(slideRunnable, 5000L);

    }

    private void stopAutoSlide() {
        handler.removeCallbacks(slideRunnable);
    }

    private void openFacts() {
        Intent i = new Intent(this, FactsActivity.class);
        i.putExtra("facts", poiResponse.getFacts());
        i.putExtra("mCityName", trip.getCity().getName());
        i.putExtra("mDescription", poiResponse.getDescription());
        i.putExtra("blurred", iconUrl());
        startActivity(i);

    }

    private void openSaveOffline() {
        Intent i = new Intent(this, PoiSaveOfflineActivity.class);
        i.putExtra("destination", poiResponse);
        i.putExtra("destinationIso", trip.getCity().getIso());
        i.putExtra("blurUrl", iconUrl());
        i.putExtra("destinationName", poiResponse.getName());
        startActivity(i);

    }

    /** The guide's icon address, which the next screens blur; null for a guide without an icon. */
    private String iconUrl() {
        return poiResponse.getIcon() != null ? poiResponse.getIcon().getUrl() : null;
    }

    private void openForecast() {
        Intent i = new Intent(this, WeatherForecastActivity.class);
        // The guide's name, not an iso code, is passed under the "iso" key.
        i.putExtra("iso", poiResponse.getName());
        i.putExtra("blurred", iconUrl());
        i.putExtra("forecast", forecast);
        startActivity(i);
    }

    private void resetWeatherIconSize() {
        // Layout params are in pixels, so this is 60 px at any density; it is used when no
        // forecast arrives.
        weatherIcon.getLayoutParams().height = 60;
        weatherIcon.getLayoutParams().width = 60;
    }

    private void showDate() {
        // Both ends of the range are now, so the text is today's date followed by the day name.
        dateView.setText(DateUtils.formatDateRange(DateUtils.getNowDateTime(), DateUtils.getNowDateTime(), true) + ", " + DateUtils.getDayName(DateUtils.getNowDateTime(), true));
    }

    private void setupSections() {
        //Where the sections list is created and populated
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Tells the RecyclerView that changes to its items will not change the size of the list
        // view itself.
        sectionList.setHasFixedSize(true);
        sectionList.setLayoutManager(linearLayoutManager);
        PoiOptionsAdapter adapter = new PoiOptionsAdapter(this, poiResponse.getSections().getSections());
        sectionList.setAdapter(adapter);
    }

    private void showDeleteDialog() {
        // deletion dialog for offline data
        loadingDialog = new AccountsDialog(this, 1);
        loadingDialog.show();
        loadingDialog.setTitleText(getString(R.string.delete_offline_data));
        loadingDialog.setMessageText(getString(R.string.delete_offline_data_details));

    }

    private void showDownloadDialog() {
        // Shown before the load task starts; onDestinationLoaded reuses this same instance to
        // dismiss it or to report a failure.
        loadingDialog = new AccountsDialog(this, 0);
        loadingDialog.show();
        loadingDialog.setMessageText(getString(R.string.ad_download));
    }

    /**
     * Moves the section at position i to a fixed slot by its iso key and assigns its icon, the
     * resource later shown by PoiSectionActivity. Unknown keys stay in place; the lodging keys are
     * also marked unselected.
     */
    private void applySectionOrder(String sectionIso, int i) {
        // Example: for [shopping, thecity], i = 0 leaves shopping in place because slot 6 lies
        // after it; at i = 1, thecity moves to slot 0, giving [thecity, shopping].
        // "essentialinformation" shares slot 0 with "thecity", so whichever of the two is
        // processed later ends up first.
        switch (sectionIso) {
            case "thecity":
                moveSection(true, 0, i, R.drawable.ic_the_city);
                break;
            case "doandsee":
                moveSection(true, 1, i, R.drawable.ic_do_and_see);
                break;
            case "events":
                moveSection(true, 2, i, R.drawable.ic_custom);
                break;
            case "dining":
            case "eating":
                moveSection(true, 3, i, R.drawable.ic_dinner);
                break;
            case "cafes":
                moveSection(true, 4, i, R.drawable.ic_coffee);
                break;
            case "barsandnightlife":
                moveSection(true, 5, i, R.drawable.ic_bar_and_nights);
                break;
            case "shopping":
                moveSection(true, 6, i, R.drawable.ic_custom);
                break;
            case "essentialinformation":
                moveSection(true, 0, i, R.drawable.ic_custom);
                break;
            case "hostels":
            case "camping":
            case "sleeping":
                // Slot i + 1 always lies after i, so these cases and the default never move a
                // section; they differ only in the selected flag.
                moveSection(false, i + 1, i, R.drawable.ic_custom);
                break;
            case "nearby":
            default:
                moveSection(true, i + 1, i, R.drawable.ic_custom);
        }
        // Stores the list back on the response after every section, so that setupSections and
        // onAllSelected read the reordered sequence.
        poiResponse.getSections().setSections(sections);
    }

    /**
     * Inserting at index first shifts the original element from i to i + 1, which is why that
     * position is removed. Only a slot at or before i is taken; a section whose slot lies further
     * on stays where it is.
     */
    private void moveSection(boolean selected, int index, int i, int drawable) {
        // The index field carries the drawable resource id that PoiSectionActivity later loads as
        // the section icon.
        sections.get(i).setIndex(drawable);
        sections.get(i).setSelected(selected);
        if (index > i) return;
        // Example: index 0 and i = 3 on [a, b, c, d] give [d, a, b, c, d] after the add, and [d,
        // a, b, c] after removing position 4.
        sections.add(index, sections.get(i));
        sections.remove(i + 1);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            trip = (Trip) getIntent().getSerializableExtra("trip");
        }
    }

    private void setupSlider() {
        if (poiResponse != null && poiResponse.getSlideshow() != null)
            slideAdapter = new DestinationImagePagerAdapter(PointsOfInterestActivity.this, poiResponse.getSlideshow());
        else {
            // Falls back to the same null-slideshow adapter that initViews installs.
            slideAdapter = new DestinationImagePagerAdapter(PointsOfInterestActivity.this, null);
        }
        slideShow.setAdapter(slideAdapter);
        slideShow.setPageTransformer(false, new PageTransformer());
        slideShow.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int value) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // User swipes and automatic advances both land here, so slideIndex and the counter
                // stay in step and the five-second wait restarts after each change.
                slideIndex = position;
                updateSlideNumber();
                stopAutoSlide();
                startAutoSlide();
                slideShow.getCurrentItem();

            }
        });
        slideAdapter.notifyDataSetChanged();

        updateSlideNumber();
    }

    private void advanceSlide() {
        // Wraps to the first slide after the last one; with 4 slides, index 3 becomes 0. With no
        // slides the test is index >= -1, which also yields 0.
        if (slideIndex >= slideAdapter.getCount() - 1) {
            slideIndex = 0;
        } else {
            slideIndex++;
        }
    }

    @Override
    public void initViews() {
        blurredImage = findViewById(R.id.img_blured);
        slideShow = findViewById(R.id.vp_image_slide_show);
        // Placeholder adapter, so that updateSlideNumber and advanceSlide have a count before the
        // destination loads; setupSlider replaces it.
        slideAdapter = new DestinationImagePagerAdapter(this, null);
        slideNumber = findViewById(R.id.txt_slide_number);
        factsLayout = findViewById(R.id.rl_facts_parent);
        blurProgress=findViewById(R.id.cp_progress_blur)   ;
        dateView = findViewById(R.id.txt_date);
        weatherLayout = findViewById(R.id.ll_weather_forecast);
        weatherIcon = findViewById(R.id.img_weather_icon);
        temperatureView = findViewById(R.id.txt_temperature);
        container = findViewById(R.id.ll_container);
        sliderOptions = findViewById(R.id.ll_slider_options);
        sectionList = findViewById(R.id.rv_sections);
        galleryButton = findViewById(R.id.img_gallery);
        saveOfflineLayout = findViewById(R.id.rl_save_offline_container);
        saveOfflineIcon = findViewById(R.id.img_save_offline);
        offlineText = findViewById(R.id.txt_offline);
        blurProgress=findViewById(R.id.cp_progress_blur);
    }

    @Override
    public void loadData() {
        readIntentExtras();
        showDate();
        if (trip != null) {
            city = trip.getCity();
        }
        try {
            if (city != null) {

                // Reloads the city's fields from the database before its iso is used to key the
                // download.
                DatabaseHelper.getInstance().getCityDao().refresh(city);
                // The dialog must exist before the task runs, because onDestinationLoaded
                // dismisses it or rewrites it.
                showDownloadDialog();
                loadTask = new DestinationLoadTask(city.getIso(), this);
                loadTask.execute();

            }
        } catch (SQLException e) {
            // A database failure is only logged, which leaves the screen without a dialog and
            // without a load.
            e.printStackTrace();
        }

    }

    @Override
    public void setupListeners() {
        factsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacts();
            }
        });
        saveOfflineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOffline is set by updateSaveOfflineButton, which both onResume and
                // deleteSavedFlag call.
                if (isOffline) {
                    showDeleteDialog();
                } else {
                    openSaveOffline();
                }
            }
        });
        weatherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forecast != null) {
                    openForecast();
                } else {
                    Toast.makeText(PointsOfInterestActivity.this, getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoSlide();
        updateSlideNumber();
        updateSaveOfflineButton();
        if (poiResponse != null && poiResponse.getIcon() != null)
            ImageLoader.loadImage(App.getAppContext(), blurredImage,poiResponse.getIcon().getUrl(), blurProgress);
        // Runs on every resume with the city and country names of the trip.
        new WeatherForecastTask(this).execute(trip.getCity().getName(), trip.getCountry().getName());
        App.trackScreen(((App) getApplication()).getTracker(), "Attraction");
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAutoSlide();
    }

    @Override
    public boolean useSlideAnimation() {
        return true;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_poimain;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.attractions, trip.getCity().getName());
    }

    /**
     * Each record holds the temperature in Kelvin and an icon name; only the
     * first record is shown.
     */
    public void onForecastLoaded(ArrayList<CacheRecord> result) {
        forecast = result;
        if (forecast != null && forecast.size() != 0) {
            AppUtils.loadIconByName(forecast.get(0).getIcon(), App.getAppContext(), weatherIcon);
            // forecast temperature is in Kelvin
            temperatureView.setText(AppUtils.formatNumber((int) Math.round(Double.valueOf(forecast.get(0).getTemperature()) - 273.15)) + "\u00b0");
            temperatureView.setVisibility(View.VISIBLE);

        } else {
            resetWeatherIconSize();
        }
    }

    public void onDestinationLoaded(Destination result) {
        // A null result, or one without sections, counts as a failure: the loading dialog becomes
        // an error message whose yes button closes this screen.
        if (result == null || result.getSections() == null) {
            loadingDialog.getImageView().setVisibility(View.VISIBLE);
            loadingDialog.getProgressView().setVisibility(View.GONE);
            loadingDialog.setMessageText(getString(R.string.the_server_could_not_be_reached));
            loadingDialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.dismiss();
                    finish();
                }
            });
        } else {
            loadingDialog.dismiss();
            poiResponse = result;
            if (poiResponse != null && poiResponse.getSections() != null) {
                // Sections are reordered in place while this loop walks the same list; each is
                // moved only to an earlier slot, so none is visited twice.
                sections = poiResponse.getSections().getSections();
                // Built before the sections are reordered; it uses only the slideshow data.
                setupSlider();
                for (int i = 0; i < sections.size(); i++) {
                    applySectionOrder(sections.get(i).getIso(), i);
                }
                // Runs after the loop, so the adapter receives the final order.
                setupSections();
                if (result.getIcon() != null)
                    ImageLoader.loadImage(App.getAppContext(), blurredImage,result.getIcon().getUrl(),blurProgress);
            }
        }

    }

    @Override
    public void onOptionSelected(Section option) {


        Intent intent = new Intent(this, PoiSectionActivity.class);
        intent.putExtra("sections", option);
        // These extras are exactly the keys that PoiSectionActivity.readIntentExtras reads back.
        intent.putExtra("sectionsBlurredUrl", iconUrl());
        intent.putExtra(PoiSectionActivity.ISO_EXTRA, city.getIso());

        startActivity(intent);
    }

    @Override
    public void onComplete() {
        // The flag file is overwritten rather than removed, and the button is refreshed before the
        // dialog closes.
        deleteSavedFlag();
        loadingDialog.dismiss();
    }

    public boolean isSavedOffline(String mIso) {
        // The flag lives at the data directory plus "/", the iso and "savedFile", which is the
        // same path deleteSavedFlag writes.
        File src = new File(App.getAppContext().getApplicationInfo().dataDir + "/" + mIso + "savedFile");
        if (src.exists()) {
            try {
                FileInputStream in = new FileInputStream(src);
                // For a local file stream, available() reports the remaining length, so the whole
                // flag is read into one buffer.
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();

                // Only the exact text "saved" counts; "not saved", an empty file, a missing file
                // or a read error all give false.
                if (new String(buffer).equals("saved")) {
                    return true;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public void onNoClicked() {
        loadingDialog.dismiss();
    }

    public void updateSaveOfflineButton() {
        boolean isSaved;
        // Called from onResume, so the button is re-read from the flag file each time the screen
        // returns.
        if (isSavedOffline(city.getIso())) {
            saveOfflineIcon.setImageResource(R.drawable.ic_trash_plane);
            offlineText.setText(R.string.remove_offline_data);
            isSaved = true;
        } else {
            saveOfflineIcon.setImageResource(R.drawable.poi_save);
            saveOfflineIcon.setColorFilter(Color.WHITE);
            offlineText.setText(R.string.save_offline_data);
            isSaved = false;

        }
        isOffline = isSaved;
    }

    @Override
    public void onAllSelected() {
        Intent i = new Intent(this, MapActivity.class);
        i.putExtra("iso", city.getIso());
        i.putExtra("blurredImage", iconUrl());
        // Sends every section in the order set by applySectionOrder.
        i.putExtra("sections", poiResponse.getSections());
        startActivity(i);
    }

    public void deleteSavedFlag() {
        try {
            // Writing "not saved" makes isSavedOffline return false for this city while the file
            // itself stays in place.
            FileWriter writer = new FileWriter(App.getAppContext().getApplicationInfo().dataDir + "/" + trip.getCity().getIso() + "savedFile");
            writer.write("not saved");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateSaveOfflineButton();
    }
}
