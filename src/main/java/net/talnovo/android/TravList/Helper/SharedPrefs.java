/*
 * Wraps Android SharedPreferences with static getters and setters for app settings, sync state and
 * device identity. Values live in two private preference files: most in "pref", while the device
 * token, last sync time and currencies to display live in "tripsOffersDeviceToken", so each key is
 * only found through its matching getter. Every setter opens an editor and calls apply, which
 * updates the in-memory values at once and writes to disk in the background. Getters fall back to
 * a default when a key was never written; only the phone id and device token default to null.
 */
package net.talnovo.android.TravList.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

public class SharedPrefs {
  /**
   * Name of the preference file that holds everything except the three keys kept under
   * "tripsOffersDeviceToken".
   */
  private static final String PREF = "pref";

  /**
   * Private: the phone id is only written by getOrCreatePhoneId, and only when none is stored, so
   * this class does not replace an existing id.
   */
  private static void setPhoneId(String id, Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
    editor.putString("phoneId", id);
    editor.apply();
  }

  public static void setImageTransferEnabled(Context context, boolean enabled) {
    SharedPreferences.Editor editor = App.getAppContext().getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
    editor.putBoolean("imageTransferEnabled", enabled);
    editor.apply();
  }

  public static void setRegisterSkipped(boolean skipped, Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
    editor.putBoolean("registerSkipped", skipped);
    editor.apply();
  }

  public static void setPushNotificationEnabled(Context context, boolean enabled) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
    editor.putBoolean("pushNotificationEnabled", enabled);
    editor.apply();
  }

  public static void setQuietHoursEnabled(Context context, boolean enabled) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
    editor.putBoolean("quietHoursEnabled", enabled);
    editor.apply();
  }

  public static void setQuietHoursStart(Context context, String start) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
    editor.putString("quietHoursStart", start);
    editor.apply();
  }

  public static void setQuietHoursEnd(Context context, String end) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
    editor.putString("quietHoursEnd", end);
    editor.apply();
  }

  public static void setDeviceToken(String token, Context context) {
    // Stored in the "tripsOffersDeviceToken" file, not in PREF; getDeviceToken reads it back from
    // that same file and returns null until this runs.
    SharedPreferences.Editor editor = context.getSharedPreferences("tripsOffersDeviceToken", Context.MODE_PRIVATE).edit();
    editor.putString("deviceToken", token);
    editor.apply();
  }

  /**
   * Written to the "tripsOffersDeviceToken" file under "last_sync"; getLastSync returns 0 before
   * the first call.
   */
  public static void saveSyncData(int time, Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("tripsOffersDeviceToken", Context.MODE_PRIVATE).edit();
    editor.putInt("last_sync", time);
    editor.apply();
  }

  public static void setLoggedIn(Context context, boolean loggedIn) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
    editor.putBoolean("loggedIn", loggedIn);
    editor.apply();
  }

  /**
   * The key contains spaces and must match getCurrenciesToDisplay exactly, which returns an empty
   * string before any write.
   */
  public static void setCurrenciesToDisplay(String currencies, Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("tripsOffersDeviceToken", Context.MODE_PRIVATE).edit();
    editor.putString("currencies to display", currencies);
    editor.apply();
  }

  /**
   * Stored under "kernelTime", which getServerTime reads back.
   */
  public static void setServerTimeElapsed(Context context, int serverTime) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
    editor.putInt("kernelTime", serverTime);
    editor.apply();
  }

  /**
   * Reads "timeDifference" as written by setServerTimeOffset; 0 until then.
   */
  public static int getServerTimeOffset(Context context) {

    return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt("timeDifference", 0);
  }

  public static void setServerTimeOffset(Context context, int difference) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
    editor.putInt("timeDifference", difference);
    editor.apply();
  }

  /**
   * True until the first successful sync clears it; the first sync sends the per-table last-update
   * markers instead of last_sync.
   */
  public static boolean isFirstSync(Context context) {
    return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean("firstSync", true);
  }

  public static void setFirstSync(Context context, boolean firstSync) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
    editor.putBoolean("firstSync", firstSync);
    editor.apply();
  }

  /**
   * Defaults to true, so a fresh install counts as logged in until setLoggedIn(context, false) is
   * stored.
   */
  public static boolean isLoggedIn(Context context) {
    return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean("loggedIn", true);
  }

  public static boolean isPushNotificationEnabled(Context context) {
    return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean("pushNotificationEnabled", false);
  }

  public static boolean isQuietHoursEnabled(Context context) {
    return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean("quietHoursEnabled", false);
  }

  public static boolean isImageTransferEnabled(Context context) {
    // Defaults to true, unlike the push and quiet-hours flags, so image transfer is on until
    // turned off.
    return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean("imageTransferEnabled", true);
  }

  public static boolean isRegisterSkipped(Context context) {
    return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean("registerSkipped", false);
  }

  public static String getOrCreatePhoneId(Context context) {
    // A null id means none was stored yet; the generated token is written with apply, which
    // updates the in-memory map at once, so the second getPhoneId below returns it without waiting
    // for the disk write.
    if (getPhoneId(context) == null)
      setPhoneId(AppUtils.generateToken(), context);

    return getPhoneId(context);
  }

  /**
   * The id sent to the server as "hardware_id": the generated phone id.
   */
  public static String getHardwareId(Context context) {
    return getOrCreatePhoneId(context);
  }

  /**
   * Quiet hours start and end are stored as plain strings with no format check here; both return
   * an empty string when unset.
   */
  public static String getQuietHoursEnd(Context context) {
    return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("quietHoursEnd", "");
  }

  public static String getQuietHoursStart(Context context) {
    return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("quietHoursStart", "");
  }

  /**
   * Returns the value stored by setServerTimeElapsed, or 0 if none.
   */
  public static int getServerTime(Context context) {
    return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt("kernelTime", 0);
  }

  public static String getPhoneId(Context context) {
    return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("phoneId", null);
  }

  public static String getDeviceToken(Context context) {
    return context.getSharedPreferences("tripsOffersDeviceToken", Context.MODE_PRIVATE).getString("deviceToken", null);
  }

  public static int getLastSync(Context context) {
    return context.getSharedPreferences("tripsOffersDeviceToken", Context.MODE_PRIVATE).getInt("last_sync", 0);
  }

  public static String getCurrenciesToDisplay(Context context) {
    return context.getSharedPreferences("tripsOffersDeviceToken", Context.MODE_PRIVATE).getString("currencies to display", "");
  }
}
