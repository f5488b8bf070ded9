/*
 * Exercises the add-trip tab of the main BaseActivity against the StandInServer. A trip is loaded
 * from an agency code typed into the code screen, from a QR result handed back as zxing's scanner
 * returns it, or from the QR code drawn by another device's share screen. A city field that needs
 * an account first sends the user through LoginActivity. setUp builds the main screen and opens
 * the tab for every test.
 */
package net.talnovo.android.TravList.AddTrip;

import static net.talnovo.android.TravList.AddTrip.Screens.back;
import static net.talnovo.android.TravList.AddTrip.Screens.open;
import static net.talnovo.android.TravList.AddTrip.Screens.text;
import static net.talnovo.android.TravList.AddTrip.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.Activities.LoginActivity;
import net.talnovo.android.TravList.AddTrip.Activities.AddManualCodeActivity;
import net.talnovo.android.TravList.AddTrip.Activities.SearchListActivity;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.TripOptions.ShareTripActivity;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The add-trip tab of the main screen: a trip loaded by its agency code or its QR code, and the login it asks for. */
@RunWith(RobolectricTestRunner.class)
public class AddTripTabTest {

    /** The agency's trip to Dubai on the stand-in (data/trips.json). */
    private static final String DUBAI_TRIP = "9772d096-1b9d-53d7-936f-07e679d78129";

    private ActivityController<BaseActivity> controller;
    private BaseActivity main;

    @Before
    public void setUp() throws Exception {
        // The reference data is put in place before the activity is built.
        Screens.referenceData();
        controller = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup();
        main = controller.get();
        // Every test starts on the add-trip tab, opened here before the test body runs.
        main.findViewById(R.id.action_add_trip).performClick();
        Screens.settle();
    }

    @Test
    public void theAgencyCodeTypedInLoadsTheTrip() throws Exception {
        main.findViewById(R.id.rvr_agency_code).performClick();
        AddManualCodeActivity codeScreen = open(main, AddManualCodeActivity.class);
        CustomEditText code = codeScreen.findViewById(R.id.cet_agency_code);

        // A code the agency never gave: the server's message.
        type(code, "AWL999");
        // The unknown code gets the server's message in a dialog, which is dismissed so the next
        // load starts with none open.
        codeScreen.findViewById(R.id.tv_load_code).performClick();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "No trip was found for the code AWL999. Please check the code and try again.");
        ShadowDialog.getLatestDialog().dismiss();

        // The code is typed in lower case yet found afterwards under AWL501; the code screen
        // finishes once the trip is stored.
        type(code, "awl501");
        codeScreen.findViewById(R.id.tv_load_code).performClick();
        Screens.waitFor(codeScreen::isFinishing);
        assertEquals(DUBAI_TRIP, DatabaseHelper.getInstance().getTripByCode("AWL501").getUUID().toString());
    }

    /** Taps the QR button; the scanner (zxing's CaptureActivity) hands back what the code holds. */
    private void scan(String contents) {
        // The camera feature and permission are set before the click, as on a device with a usable
        // camera.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(App.instance).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.rvr_qr_code).performClick();
        // The activity started for a result must carry IntentIntegrator's request code, so the
        // result fed back below reaches the handler for zxing scans.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // The scanner's reply is simulated as RESULT_OK with the decoded text in SCAN_RESULT, the
        // extra zxing's scanner returns.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    @Test
    public void aScannedQrCodeLoadsTheTrip() throws Exception {
        // The QR payload is a JSON array whose object holds the trip's UUID under guid.
        String code = "[{\"guid\":\"" + DUBAI_TRIP + "\"}]";
        // Cancel while the trip loads: the dialog closes and nothing is stored.
        assertFalse(TestData.cancelLoading(() -> scan(code)).isShowing());
        // cancelLoading cancels the loading dialog while the scan's request runs and returns it;
        // afterwards the trip must not be in the database.
        assertNull(DatabaseHelper.getInstance().getTripByGuid(UUID.fromString(DUBAI_TRIP)));

        scan(code);
        Screens.waitFor(() -> DatabaseHelper.getInstance().getTripByGuid(UUID.fromString(DUBAI_TRIP)) != null);
        assertEquals("Dubai", DatabaseHelper.getInstance().getTripByGuid(UUID.fromString(DUBAI_TRIP)).getName());
    }

    @Test
    public void aTripSharedFromAnotherPhoneShowsItsOwnerOnTheHomeTab() throws Exception {
        // The owner's phone synced its account and trip, and its share screen shows the trip's code.
        String owner = UUID.randomUUID().toString(), trip = UUID.randomUUID().toString();
        // The sync uses the owner's hardware id also as the key of its account and sends a named
        // account plus a Riyadh trip belonging to it, so the server knows the trip before it is
        // shared.
        TestData.post("https://server.example/v1/sync", "{\"hardware_id\":\"" + owner + "\",\"data\":{\"account\":{\"" + owner
                + "\":{\"first_name\":\"Amina\",\"last_name\":\"Haddad\"}},\"trip\":{\"" + trip + "\":{\"name\":\"Riyadh week\",\"city_guid\":\""
                + Screens.RIYADH + "\",\"account_guid\":\"" + owner + "\",\"start_date\":\"2030-06-01 00:00:00\",\"end_date\":\"2030-06-08 00:00:00\"}}}}");
        // The share screen gets a Trip carrying only its UUID and draws the QR code from that.
        Trip shared = new Trip();
        shared.setUUID(UUID.fromString(trip));
        ShareTripActivity share = Robolectric.buildActivity(ShareTripActivity.class, new Intent().putExtra("trip", shared)).setup().get();
        // The QR image is read back from the share screen's ImageView, and its pixels are copied
        // as ARGB ints for zxing's luminance source.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());

        // PURE_BARCODE tells zxing the image holds only the code, as the generated bitmap does;
        // the decoded text then goes to scan like a camera result.
        scan(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        Screens.waitFor(() -> DatabaseHelper.getInstance().getTripByGuid(UUID.fromString(trip)) != null);
        main.findViewById(R.id.action_home).performClick();
        // The home tab names the owner from the synced account, not a local account.
        text(main, "Shared by Amina Haddad");
    }

    @Test
    public void aLoginAskedForByTheTabLetsTheCityBeChosenForATripOfYourOwn() throws Exception {
        String email = "lina-" + UUID.randomUUID() + "@example.com";
        serverAccount(email, "secret1");
        CustomEditText city = main.findViewById(R.id.cet_select_city);

        // With no account the city field asks for a login; Yes in that dialog opens LoginActivity.
        city.getBaseView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        // The main screen is paused while the login screen is in front and resumed after going
        // back, so it sees the new account on resume.
        controller.pause();
        type(login.findViewById(R.id.cet_email), email);
        type(login.findViewById(R.id.cet_password), "secret1");
        login.findViewById(R.id.tv_login).performClick();
        Screens.waitFor(login::isFinishing);
        back(login);
        controller.resume();

        assertNotNull(DatabaseHelper.getInstance().getPrimaryAccount());
        city.getBaseView().performClick();
        SearchListActivity cities = open(main, SearchListActivity.class);
        // pick is given the search text and the entry to choose in the city list.
        Screens.pick(cities, "Bu", "Bucharest");
        back(cities);
        // "do it yourself": the trip is saved under the city and its country
        main.findViewById(R.id.tv_do_it_yourself).performClick();
        // The first stored trip is named after the chosen city and its country.
        assertEquals("Bucharest, Romania", DatabaseHelper.getInstance().getTripDao().queryForAll().get(0).getName());
        // queryRawValue returns the first column of the first row, here the trip's creation time
        // in seconds since the epoch, which must lie within a minute of the current time.
        long created = DatabaseHelper.getInstance().getTripDao().queryRawValue("SELECT created_at FROM " + Trip.TRIP_TABLE);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - created) < 60);
    }

    /** An activated account on the stand-in server, as registering and opening the activation mail leave it. */
    private static void serverAccount(String email, String password) throws Exception {
        // The password is sent as its MD5 hash in 32 lowercase hex digits; signum 1 keeps the
        // BigInteger positive, and %032x restores any leading zeros.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))));
        TestData.post("https://api.example/v1/user-access/account-activation", "first_name=Lina&last_name=Saleh&language=en&hardware_id=test&email="
                + URLEncoder.encode(email, "UTF-8") + "&password=" + md5);
        // activate must report success, so the account can log in at once.
        assertTrue(standin.Accounts.activate(email));
    }
}
