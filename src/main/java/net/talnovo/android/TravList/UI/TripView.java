/*
 * Declares TripView, an empty class with no fields or methods.
 */
package net.talnovo.android.TravList.UI;

public class TripView
{
}
