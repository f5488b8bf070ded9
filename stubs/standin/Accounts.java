/*
 * Part of the stand-in server (see StandInServer): the user-access endpoints of api.example
 * (account-activation, account-activation-resend, auth, forgot-password, change-password,
 * change-email, logout) and the account photo upload (upload-files/upload-mobile/account/<guid>)
 * that the Accounts screens call. Accounts are kept in memory with the md5 password the app
 * sends, and so is the account each device last logged in to; e-mails (activation, password
 * reset) are not sent, only counted.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class Accounts {

    private static final String USER_ACCESS = "api.example/v1/user-access/";
    private static final String UPLOAD = "api.example/v1/upload-files/upload-mobile/account/";

    /** One stored account. */
    private static final class Stored {
        final UUID guid = UUID.randomUUID();
        String firstName, lastName, email, password, image = "";
        boolean activated;
        long createdAt, updatedAt;
        byte[] photo;
        int mailsSent;
    }

    private static final Map<String, Stored> byEmail = new HashMap<>();
    private static final Map<String, Stored> byGuid = new HashMap<>();
    /** hardware id -> the account last logged in to on that device. */
    private static final Map<String, Stored> byDevice = new HashMap<>();
    private static StandInServer server;

    private Accounts() {
    }

    static void register(StandInServer server) {
        Accounts.server = server;
        server.on(USER_ACCESS + "account-activation", Accounts::createAccount);
        server.on(USER_ACCESS + "account-activation-resend", form -> mailSent(byEmail(form)));
        server.on(USER_ACCESS + "auth", Accounts::logIn);
        server.on(USER_ACCESS + "forgot-password", form -> mailSent(byEmail(form)));
        server.on(USER_ACCESS + "change-password", Accounts::changePassword);
        server.on(USER_ACCESS + "change-email", Accounts::changeEmail);
        server.on(USER_ACCESS + "logout", form -> {
            Stored account = byGuid(form);
            JsonObject answer = new JsonObject();
            answer.addProperty("guid", account.guid.toString());
            return answer;
        });
    }

    /**
     * Stands in for the link of the activation e-mail being opened: the account is activated
     * from then on. Returns false when no account has this e-mail.
     */
    public static synchronized boolean activate(String email) {
        Stored account = byEmail.get(key(email));
        if (account == null) return false;
        account.activated = true;
        return true;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static synchronized JsonElement createAccount(Map<String, String> form) throws StandInServer.ApiError {
        String email = form.get("email");
        if (email == null || form.get("password") == null || form.get("first_name") == null || form.get("last_name") == null)
            throw new StandInServer.ApiError(400, "Please fill in all the fields.");
        if (byEmail.containsKey(key(email)))
            throw new StandInServer.ApiError(409, "An account with this e-mail address already exists.");
        Stored account = new Stored();
        account.firstName = form.get("first_name");
        account.lastName = form.get("last_name");
        account.email = email.trim();
        account.password = form.get("password");
        account.createdAt = account.updatedAt = System.currentTimeMillis() / 1000;
        account.mailsSent = 1;
        byEmail.put(key(email), account);
        byGuid.put(account.guid.toString(), account);
        server.onPlain(UPLOAD + account.guid, upload -> uploadPhoto(account, upload));
        return json(account);
    }

    private static synchronized JsonElement logIn(Map<String, String> form) throws StandInServer.ApiError {
        Stored account = byEmail.get(key(form.get("email")));
        if (account == null || !account.password.equals(form.get("password")))
            throw new StandInServer.ApiError(401, "The e-mail address or the password is wrong.");
        if (form.get("hardware_id") != null) byDevice.put(form.get("hardware_id"), account);
        return json(account);
    }

    /** The guid of the account last logged in to on the device, or null. */
    static synchronized String loggedIn(String device) {
        Stored account = byDevice.get(device);
        return account == null ? null : account.guid.toString();
    }

    private static synchronized JsonElement changePassword(Map<String, String> form) throws StandInServer.ApiError {
        Stored account = byGuid(form);
        if (!account.password.equals(form.get("old_password")))
            throw new StandInServer.ApiError(401, "The current password is wrong.");
        account.password = form.get("password");
        account.updatedAt = System.currentTimeMillis() / 1000;
        return json(account);
    }

    private static synchronized JsonElement changeEmail(Map<String, String> form) throws StandInServer.ApiError {
        Stored account = byGuid(form);
        if (!account.password.equals(form.get("password")))
            throw new StandInServer.ApiError(401, "The password is wrong.");
        String email = form.get("email");
        if (email == null || email.trim().isEmpty())
            throw new StandInServer.ApiError(400, "Please enter an e-mail address.");
        Stored other = byEmail.get(key(email));
        if (other != null && other != account)
            throw new StandInServer.ApiError(409, "An account with this e-mail address already exists.");
        byEmail.remove(key(account.email));
        account.email = email.trim();
        byEmail.put(key(email), account);
        account.updatedAt = System.currentTimeMillis() / 1000;
        return json(account);
    }

    /** The photo upload answers {"image": url} as it is (ImageUploadTask reads it so). */
    private static synchronized JsonElement uploadPhoto(Stored account, Map<String, String> form) throws StandInServer.ApiError {
        String file = form.get("file");
        if (file == null || file.isEmpty())
            throw new StandInServer.ApiError(400, "No file was sent.");
        account.photo = StandInServer.bytes(file);
        account.image = "https://api.example/v1/upload-files/account/" + account.guid + "/" + form.get("file.filename");
        account.updatedAt = System.currentTimeMillis() / 1000;
        JsonObject answer = new JsonObject();
        answer.addProperty("image", account.image);
        return answer;
    }

    private static synchronized Stored byEmail(Map<String, String> form) throws StandInServer.ApiError {
        Stored account = byEmail.get(key(form.get("email")));
        if (account == null)
            throw new StandInServer.ApiError(404, "There is no account with this e-mail address.");
        return account;
    }

    private static synchronized Stored byGuid(Map<String, String> form) throws StandInServer.ApiError {
        Stored account = byGuid.get(String.valueOf(form.get("guid")));
        if (account == null)
            throw new StandInServer.ApiError(404, "This account does not exist.");
        return account;
    }

    /** An activation or password reset e-mail "sent" to the account: answers where it went. */
    private static synchronized JsonElement mailSent(Stored account) {
        account.mailsSent++;
        JsonObject answer = new JsonObject();
        answer.addProperty("email", account.email);
        answer.addProperty("sent", account.mailsSent);
        return answer;
    }

    /** The account as the app's Account model reads it. */
    private static JsonObject json(Stored account) {
        JsonObject json = new JsonObject();
        json.addProperty("guid", account.guid.toString());
        json.addProperty("first_name", account.firstName);
        json.addProperty("last_name", account.lastName);
        json.addProperty("email", account.email);
        json.addProperty("image", account.image);
        json.addProperty("activated", account.activated);
        json.addProperty("deleted", false);
        json.addProperty("created_at", account.createdAt);
        json.addProperty("updated_at", account.updatedAt);
        return json;
    }
}
