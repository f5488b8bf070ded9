/*
 * Panel that offers to copy the flight number, booking reference or ticket number to the clipboard
 * before opening an airline check-in page in a browser, or to open the page without copying.
 * newInstance packs the four strings into the arguments, and onCreate reads them back. The base
 * class then calls updateVisibility, which hides rows whose value is missing, and
 * setClickListeners, which wires each row. Each row handler copies its value, opens the URL,
 * removes this fragment and logs a screen view and an event to the analytics tracker.
 */
package net.talnovo.android.TravList.TripDetails.checkin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.analytics.ActionCategory;

public class CheckinCopyOptionFragment extends BaseCheckinFragment{

    /**
     * openCheckinUrl may overwrite this with a prefixed URL, so a later call sees the value that
     * already has a scheme and leaves it unchanged.
     */
    String checkinUrl;
    String flightNumber;
    String bookingRef;
    String ticketNumber;
    TextView openWithoutCopyButton;
    TextView cancelButton;
    LinearLayout bookingRefView;
    LinearLayout ticketNumberView;
    LinearLayout flightNumberView;
    LinearLayout containerLayout2;

    /**
     * Values travel in the arguments bundle so they survive recreation; read back in onCreate
     * under the same keys.
     */
    public static CheckinCopyOptionFragment newInstance(String flightNumber, String bookingRef, String ticketNumber, String checkinUrl){

        CheckinCopyOptionFragment checkinCopyOptionFragment = new CheckinCopyOptionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("flightNumber", flightNumber);
        bundle.putString("bookingRef", bookingRef);
        bundle.putString("ticketNumber", ticketNumber);
        bundle.putString("checkinUrl", checkinUrl);
        checkinCopyOptionFragment.setArguments(bundle);
        return checkinCopyOptionFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is not built through newInstance. The four fields
        // then stay null and updateVisibility hides all three copy rows.
        if(getArguments() != null){
            flightNumber = getArguments().getString("flightNumber");
            ticketNumber = getArguments().getString("ticketNumber");
            bookingRef = getArguments().getString("bookingRef");
            checkinUrl = getArguments().getString("checkinUrl");
        }
    }

    /*
    * Opens the check-in URL in a browser, adding a scheme
    * if it has none
    * */
    private void openCheckinUrl(){
        if (!checkinUrl.contains("http")){
            checkinUrl = "http://" + checkinUrl;
        }
        Intent checkinIntentWeb = new Intent(Intent.ACTION_VIEW);
        checkinIntentWeb.setData(Uri.parse(checkinUrl));
        startActivity(checkinIntentWeb);
    }

    /*
    * Copies the passed data into the clip board and shows
    * a toast if that fails
    * */
    private void copyToClipboard(String data){
        ClipboardManager clipboard = (ClipboardManager)App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", data);
        // If the clipboard call throws, the user gets a not_available toast instead of a crash.
        // getContext() there needs the fragment to be attached.
        try{
            clipboard.setPrimaryClip(clip);
        }catch (Exception ex){
            Toast.makeText(App.getContext(), getContext().getString(R.string.not_available), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void bindViews(View view) {
        openWithoutCopyButton = view.findViewById(R.id.txt_open_without_copying);
        cancelButton = view.findViewById(R.id.txt_cancel);
        bookingRefView = view.findViewById(R.id.txt_booking_ref);
        ticketNumberView = view.findViewById(R.id.txt_ticket_number);
        flightNumberView = view.findViewById(R.id.txt_flight_number);
        containerLayout2 = view.findViewById(R.id.ll_container);
    }

    @Override
    public void setClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the cancel path checks getActivity() for null; the other handlers assume the fragment
                // is still attached.
                if(getActivity() != null)
                    getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        openWithoutCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCheckinUrl();
                // This removes the fragment through a direct transaction, unlike the cancel button
                // and the outside tap, which pop the back stack.
                getActivity().getSupportFragmentManager().beginTransaction().remove(CheckinCopyOptionFragment.this).commit();
                // The cast needs App.getContext() to return the App application object.
                App.trackScreen(((App)App.getContext()).getTracker(), "Online checkIn");
                App.trackEvent(((App)App.getContext()).getTracker(), ActionCategory.UI_ACTION.toString(), "Checkin online", "Open without copying");

            }
        });
        bookingRefView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is copied before the browser opens, so it is already on the clipboard
                // when the check-in page appears.
                copyToClipboard(bookingRef);
                openCheckinUrl();
                getActivity().getSupportFragmentManager().beginTransaction().remove(CheckinCopyOptionFragment.this).commit();
                App.trackScreen(((App)App.getContext()).getTracker(), "Online checkIn");
                App.trackEvent(((App)App.getContext()).getTracker(), ActionCategory.UI_ACTION.toString(), "Checkin online with booking ref", "Booking ref");
            }
        });
        ticketNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(ticketNumber);
                openCheckinUrl();
                getActivity().getSupportFragmentManager().beginTransaction().remove(CheckinCopyOptionFragment.this).commit();
                App.trackScreen(((App)App.getContext()).getTracker(), "Online checkin");
                App.trackEvent(((App)App.getContext()).getTracker(), ActionCategory.UI_ACTION.toString(), "Checkin online with ticket number", "Ticket number");

            }
        });
        flightNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(flightNumber);
                openCheckinUrl();
                getActivity().getSupportFragmentManager().beginTransaction().remove(CheckinCopyOptionFragment.this).commit();
                App.trackScreen(((App)App.getContext()).getTracker(), "Online checkin");
                App.trackEvent(((App)App.getContext()).getTracker(), ActionCategory.UI_ACTION.toString(), "Checkin online with flight number", "Flight number");

            }
        });
    }

    @Override
    public void updateVisibility() {
        // A value hides its row when it is null, empty or the literal text "null". For example, a
        // bookingRef of "null" sets bookingRefView to GONE. Nothing sets a row back to VISIBLE, so
        // shown rows rely on the layout's default visibility. The open-without-copying button is
        // never hidden.
        if (flightNumber == null || flightNumber.equals("null") || flightNumber.equals("")) {
            flightNumberView.setVisibility(View.GONE);
        }
        if (bookingRef == null || bookingRef.equals("null") || bookingRef.equals("")) {
            bookingRefView.setVisibility(View.GONE);
        }
        if (ticketNumber == null || ticketNumber.equals("null") || ticketNumber.equals("")) {
            ticketNumberView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        // This layout must provide rl_entire_view and ll_container for the base class, plus the
        // five ids bound in bindViews.
        return R.layout.fragment_copy_option_for_checkin_online;
    }
}
