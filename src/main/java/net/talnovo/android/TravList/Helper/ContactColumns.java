/*
 * Groups column names in three ranked slots. Each value array pairs index by index with its type
 * array, so index 1 gives secondary_phone with secondary_phone_type and secondary_email with
 * secondary_email_type.
 */
package net.talnovo.android.TravList.Helper;

public final class ContactColumns {


    public static final String[] phoneColumns = {
            "phone",
            "secondary_phone",
            "tertiary_phone"};

    public static final  String[] phoneTypeColumns = {
            "phone_type",
            "secondary_phone_type",
            "tertiary_phone_type"};


    public static final String[] emailColumns = {
            "email",
            "secondary_email",
            "tertiary_email"};

    public static final  String[] emailTypeColumns = {
            "email_type",
            "secondary_email_type",
            "tertiary_email_type"};
}
