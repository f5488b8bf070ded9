package net.talnovo.android.TravList.Tools;

import android.app.Activity;

import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.UUID;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.ChatMessage;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Models.Vendor;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.DateUtils;

import org.robolectric.Robolectric;

/**
 * Accounts, vendors, trips, threads and messages for the chat tests, made from the JSON the sync
 * delivers and stored through DatabaseHelper's own save methods; and forms filled in as a user does.
 */
final class Chats {

    private static final Gson GSON = new Gson();

    private Chats() {
    }

    /**
     * Built from the sync's JSON instead of setters. The email goes in unescaped, so it must hold
     * no quote or backslash. A random guid keeps accounts apart.
     */
    static Account primaryAccount(String email) {
        Account account = GSON.fromJson("{\"guid\":\"" + UUID.randomUUID() + "\",\"email\":\"" + email
                + "\",\"is_primary\":true,\"is_active\":true}", Account.class);
        DatabaseHelper.getInstance().saveAsPrimaryAccount(account);
        return account;
    }

    /**
     * As with the account, the name is spliced into the JSON unescaped.
     */
    static Vendor vendor(String name) throws SQLException {
        Vendor vendor = GSON.fromJson("{\"guid\":\"" + UUID.randomUUID() + "\",\"name\":\"" + name + "\"}", Vendor.class);
        DatabaseHelper.getInstance().getVendorDao().createOrUpdate(vendor);
        return vendor;
    }

    /** A trip of the account with one service booked through the vendor. */
    static TripService tripWith(Account account, Vendor vendor) {
        Trip trip = new Trip();
        trip.setUUID(UUID.randomUUID());
        trip.setName("Trip with " + vendor.getName());
        trip.setAccountGUID(account.getUUID().toString());
        // Fixed dates far ahead keep the trip in the future on any run.
        trip.setStartDate("2099-05-01 10:00:00");
        trip.setEndDate("2099-05-08 10:00:00");
        DatabaseHelper.getInstance().saveTrip(trip, false);
        TripService service = GSON.fromJson("{\"guid\":\"" + UUID.randomUUID() + "\",\"vendor_guid\":\""
                + vendor.getUUID() + "\",\"account_guid\":\"" + account.getUUID() + "\",\"trip_guid\":\""
                + trip.getUUID() + "\",\"type\":\"flight\"}", TripService.class);
        DatabaseHelper.getInstance().saveTripService(service, false);
        return service;
    }

    static ChatThread thread(Account account, Vendor vendor) {
        ChatThread thread = new ChatThread();
        thread.setUUID(UUID.randomUUID());
        thread.setAccount(account);
        thread.setAccountGUID(account.getUUID().toString());
        thread.setVendor(vendor);
        thread.setVendorGUID(vendor.getUUID().toString());
        thread.setCreatedAt(DateUtils.getUptimeSeconds());
        DatabaseHelper.getInstance().saveChatThread(thread, false);
        return thread;
    }

    /** A message as the sync stores it: the user's own carry the account as sender. */
    static ChatMessage message(ChatThread thread, String text, boolean fromUser, long createdAt) {
        ChatMessage message = new ChatMessage();
        message.setUUID(UUID.randomUUID());
        message.setThreadGUID(thread.getUUID().toString());
        message.setText(text);
        message.setCreatedAt(createdAt);
        message.setSynced(true);
        // Only the user's own messages get a sender. The vendor's have none, and those are what
        // the unread counts in the tests count.
        if (fromUser) message.setSenderGUID(thread.getAccountGUID());
        DatabaseHelper.getInstance().saveChatMessage(message, false);
        return message;
    }

    /** Opens the form, types each text into the field (id, text, id, text...) before it and taps the button. */
    static <T extends Activity> T fill(Class<T> form, int button, Object... fields) {
        T activity = Robolectric.buildActivity(form).setup().get();
        // fields alternate id and text. An odd length fails on the last id, and each id must name
        // a CustomEditText.
        for (int i = 0; i < fields.length; i += 2) {
            ((CustomEditText) activity.findViewById((Integer) fields[i])).getEditText().setText((String) fields[i + 1]);
        }
        // The activity is returned after the tap so callers can check what it started.
        activity.findViewById(button).performClick();
        return activity;
    }
}
