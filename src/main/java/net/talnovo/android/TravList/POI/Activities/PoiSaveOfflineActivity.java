/*
 * Saves a destination's images for offline use. loadData reads a Destination and labels from the
 * intent. The first tap on the download button while the network is connected gathers every image
 * URL from the slideshow, the sections and their points of interest, shows the total and starts
 * one ImageLoader call per non-empty URL, passing it the count labels and the total. onComplete
 * switches the button to a done state and writes a flag file, after which the next tap closes the
 * screen.
 */
package net.talnovo.android.TravList.POI.Activities;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.destination.Destination;
import net.talnovo.android.TravList.Models.destination.Icon;
import net.talnovo.android.TravList.Models.destination.ImageCaption;
import net.talnovo.android.TravList.Models.destination.PointOfInterest;
import net.talnovo.android.TravList.Models.destination.Section;
import net.talnovo.android.TravList.Models.destination.SectionList;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.analytics.ActionCategory;

public class PoiSaveOfflineActivity extends FormActivity {

    ImageView backgroundImage;
    RelativeLayout downloadButton;
    CircularProgressView progressView;
    ImageView downloadLogo;
    TextView downloadLabel;
    TextView failedLabel;
    TextView downloadingLabel;
    TextView totalNumberLabel;
    TextView destinationNameLabel;
    LinearLayout downloadContainer;

    /**
     * totalFiles is rebuilt by collectFileUrls on the first tap; downloadStarted and
     * downloadComplete give the button its three states: idle, downloading and done.
     */
    int downloadedFiles = 0;
    int totalFiles;
    LinkedList<String> fileUrls;
    boolean downloadStarted;
    boolean downloadComplete;
    Destination destination;
    SectionList sections;
    String destinationName;
    private String blurUrl;
    private String destinationIso;

    /**
     * The URL first goes through stripQuery with the screen width and a height of 210 times
     * getDensity; ImageLoader gets the same size, both count labels, the total as a string and the
     * background view.
     */
    private void loadFileThumbnail(String fileUrl) {

        ImageLoader.loadImage(AppUtils.stripQuery(AppUtils.getScreenWidth(App.getAppContext()),
                (int) (AppUtils.getDensity(App.getAppContext()) * 210), fileUrl),
                AppUtils.getScreenWidth(App.getAppContext()),
                (int) (AppUtils.getDensity(App.getAppContext()) * 210),
                downloadLabel, failedLabel, this, totalFiles + "", backgroundImage);

    }

    private void collectFileUrls() {

        // URL order is the slideshow images first, then for each section its own image followed by
        // the images of each of its points of interest.
        fileUrls = new LinkedList<>();
        ArrayList<Section> sectionsList = sections.getSections();

        ArrayList<Icon> destinationImages = destination.getSlideshow().getItems();
        // totalFiles counts every entry, empty ones included; for example, 3 slideshow images and
        // 2 sections whose POIs hold 2 and 1 images give 3 + 2 + 3 = 8.
        totalFiles = destinationImages.size();
        for (int i = 0; i < destinationImages.size(); i++) {
            fileUrls.add(destinationImages.get(i).getUrl());
        }

        for (int i = 0; i < sectionsList.size(); i++) {
            // Adds one for the section image, counted even when that URL is empty.
            totalFiles++;
            fileUrls.add(sectionsList.get(i).getImage());

            ArrayList<PointOfInterest> poiList = sectionsList.get(i).getPointsOfInterest().getItems();
            for (int j = 0; j < poiList.size(); j++) {
                ArrayList<ImageCaption> poiImages = poiList.get(j).getImages().getItems();
                totalFiles += poiImages.size();
                for (int k = 0; k < poiImages.size(); k++) {
                    fileUrls.add(poiImages.get(k).getContent());
                }
            }
        }

        // Loads start as soon as the list is built, before the click handler sets the total label.
        loadFileThumbnails();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            destination = (Destination) getIntent().getSerializableExtra("destination");
            // sections is taken from the destination rather than from a separate extra, so the
            // destination extra must be present.
            sections = destination.getSections();
            destinationName = getIntent().getStringExtra("destinationName");
            blurUrl = getIntent().getStringExtra("blurUrl");
            destinationIso = getIntent().getStringExtra("destinationIso");
        }
    }

    @Override
    public void initViews() {
        backgroundImage = findViewById(R.id.img_background);
        downloadButton = findViewById(R.id.rl_download);
        progressView = findViewById(R.id.cp_circular_progress);
        downloadLogo = findViewById(R.id.img_download_logo);
        downloadLabel = findViewById(R.id.txt_download);
        failedLabel = findViewById(R.id.txt_failed);
        downloadingLabel = findViewById(R.id.txt_downloading);
        totalNumberLabel = findViewById(R.id.txt_total_number);
        destinationNameLabel = findViewById(R.id.txt_destination_name);
        downloadContainer = findViewById(R.id.ll_download);
    }

    @Override
    public void loadData() {
        readIntentExtras();
        ImageLoader.loadImage(this, backgroundImage, blurUrl, null);
        destinationNameLabel.setText(destinationName);
    }

    @Override
    public void setupListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Done state: a tap after onComplete only logs the event and closes the screen.
                if (downloadComplete) {

                    App app = (App) App.getAppContext();
                    App.trackEvent(app.getTracker(), ActionCategory.UI_ACTION.toString(), "Done", "Done");
                    finish();

                } else {

                    // With no network a toast is shown, even while a download is running; while
                    // connected and already started, a tap does nothing.
                    if (AppUtils.isNetworkConnected(App.getAppContext())) {

                        if (!downloadStarted) {

                            //Here start downloads
                            App app = (App) App.getAppContext();
                            App.trackEvent(app.getTracker(), ActionCategory.UI_ACTION.toString(), "Download", "Download");
                            downloadStarted = true;
                            // Both counters are reset to "0" before collectFileUrls starts any
                            // load.
                            downloadLabel.setText("0");
                            failedLabel.setText("0");

                            collectFileUrls();

                            // Produces text such as "8 files", which includes empty URLs that are
                            // never loaded.
                            String totalNumberString = totalFiles + " files";
                            totalNumberLabel.setText(totalNumberString);

                            // Resource 0 clears the background so the progress view shows in its
                            // place.
                            downloadButton.setBackgroundResource(0);
                            progressView.setVisibility(View.VISIBLE);
                            downloadLogo.setVisibility(View.GONE);
                            downloadLabel.setTextColor(getResources().getColor(R.color.orange));
                            downloadingLabel.setVisibility(View.VISIBLE);
                            totalNumberLabel.setVisibility(View.VISIBLE);
                        }


                    } else {
                        Toast.makeText(PoiSaveOfflineActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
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
        App app = (App) getApplication();
        App.trackScreen(app.getTracker(), "Attractions save offline");
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_poidownload_offline_guide;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.save_offline_data);
    }

    public void onComplete() {
        // Set first so the next tap takes the done branch; the rest hides the progress and count
        // views and shows a white check mark on a blue circle.
        downloadComplete = true;
        progressView.setVisibility(View.GONE);
        downloadButton.setBackgroundResource(R.drawable.circle_image_blue);
        downloadLogo.setColorFilter(Color.WHITE);
        downloadLogo.setImageResource(R.drawable.ic_checked);
        downloadLogo.setVisibility(View.VISIBLE);
        totalNumberLabel.setVisibility(View.GONE);
        downloadLabel.setVisibility(View.GONE);
        downloadingLabel.setText(R.string.done);

        //write a flag on disk that saved offline is available
        writeSavedFlag();
    }

    /**
     * Writes the word "saved" to "<iso>savedFile" in the app data directory, replacing any earlier
     * content; an IOException is only printed.
     */
    public void writeSavedFlag() {
        try {
            FileWriter writer = new FileWriter(App.getAppContext().getApplicationInfo().dataDir +
                    "/" + destinationIso + "savedFile");
            writer.write("saved");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private int progressCount = 0;

    public void loadFileThumbnails() {
        for (String fileUrl : fileUrls) {
            // TextUtils.isEmpty is true for null and "", so those URLs are skipped and the loads
            // started can be fewer than totalFiles.
            if (!TextUtils.isEmpty(fileUrl)) {
                loadFileThumbnail(fileUrl);
            }
        }
    }
}
