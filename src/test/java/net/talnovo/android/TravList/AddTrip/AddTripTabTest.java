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

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.Activities.LoginActivity;
import net.talnovo.android.TravList.AddTrip.Activities.AddManualCodeActivity;
import net.talnovo.android.TravList.AddTrip.Activities.SearchListActivity;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.TestData;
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
        Screens.referenceData();
        controller = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup();
        main = controller.get();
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
        codeScreen.findViewById(R.id.tv_load_code).performClick();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "No trip was found for the code AWL999. Please check the code and try again.");
        ShadowDialog.getLatestDialog().dismiss();

        type(code, "awl501");
        codeScreen.findViewById(R.id.tv_load_code).performClick();
        Screens.waitFor(codeScreen::isFinishing);
        assertEquals(DUBAI_TRIP, DatabaseHelper.getInstance().getTripByCode("AWL501").getUUID().toString());
    }

    @Test
    public void aScannedQrCodeLoadsTheTrip() throws Exception {
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(App.instance).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.rvr_qr_code).performClick();

        // The scanner (zxing's CaptureActivity) hands back what the code holds.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        Intent payload = new Intent().putExtra("SCAN_RESULT", "[{\"guid\":\"" + DUBAI_TRIP + "\"}]");
        // Cancel while the trip loads: the dialog closes and nothing is stored.
        assertFalse(TestData.cancelLoading(() -> shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, payload)).isShowing());
        assertNull(DatabaseHelper.getInstance().getTripByGuid(UUID.fromString(DUBAI_TRIP)));

        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, payload);
        Screens.waitFor(() -> DatabaseHelper.getInstance().getTripByGuid(UUID.fromString(DUBAI_TRIP)) != null);
        assertEquals("Dubai", DatabaseHelper.getInstance().getTripByGuid(UUID.fromString(DUBAI_TRIP)).getName());
    }

    @Test
    public void aLoginAskedForByTheTabLetsTheCityBeChosen() throws Exception {
        String email = "lina-" + UUID.randomUUID() + "@example.com";
        serverAccount(email, "secret1");
        CustomEditText city = main.findViewById(R.id.cet_select_city);

        city.getBaseView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        controller.pause();
        type(login.findViewById(R.id.cet_email), email);
        type(login.findViewById(R.id.cet_password), "secret1");
        login.findViewById(R.id.tv_login).performClick();
        Screens.waitFor(login::isFinishing);
        back(login);
        controller.resume();

        assertNotNull(DatabaseHelper.getInstance().getPrimaryAccount());
        city.getBaseView().performClick();
        assertNotNull(open(main, SearchListActivity.class));
    }

    /** An activated account on the stand-in server, as registering and opening the activation mail leave it. */
    private static void serverAccount(String email, String password) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))));
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/v1/user-access/account-activation").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("first_name=Lina&last_name=Saleh&language=en&hardware_id=test&email=" + URLEncoder.encode(email, "UTF-8")
                    + "&password=" + md5).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        assertTrue(standin.Accounts.activate(email));
    }
}
