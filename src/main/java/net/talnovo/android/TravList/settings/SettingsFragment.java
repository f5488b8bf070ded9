/*
 * Shows the settings tab. Two switches read and write notification flags in SharedPrefs as soon as
 * they are toggled, and the other rows pass their clicks to the host activity through
 * SettingsListener. onAttach casts the host to SettingsListener, so a host that does not implement
 * it fails with ClassCastException when attaching, and onDetach clears the reference. onResume
 * records the screen view and refreshes the quiet hours text, so an interval changed on another
 * screen shows when the tab returns.
 */
package net.talnovo.android.TravList.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.analytics.TrackedScreen;

/**
 * The settings tab. The notification switches are saved in SharedPrefs here; every other row is
 * handed to the host activity, which must implement {@link SettingsListener}.
 */
public class SettingsFragment extends Fragment {

    /**
     * Set only between onAttach and onDetach; the click handlers below use it without a null
     * check.
     */
    private SettingsListener listener;
    private SwitchCompat pushSwitch, quietHoursSwitch;
    private TextView quietHoursView;

    public static SettingsFragment newInstance() {
        SettingsFragment f = new SettingsFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (SettingsListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        pushSwitch = v.findViewById(R.id.sw_push_notifications);
        quietHoursSwitch = v.findViewById(R.id.sw_quiet_hours);
        quietHoursView = v.findViewById(R.id.tv_quiet_hours_interval);

        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger a write back to SharedPrefs.
        pushSwitch.setChecked(SharedPrefs.isPushNotificationEnabled(getContext()));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is saved at once; there is no separate save step.
                SharedPrefs.setPushNotificationEnabled(getContext(), isChecked);
            }
        });

        // Same order as the push switch: set first, then listen, so restoring the value saves
        // nothing.
        quietHoursSwitch.setChecked(SharedPrefs.isQuietHoursEnabled(getContext()));
        quietHoursSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.setQuietHoursEnabled(getContext(), isChecked);
            }
        });

        // The whole quiet hours row opens the interval editor through the host; the switch inside
        // it only toggles the flag.
        v.findViewById(R.id.ll_quiet_hours).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onQuietHoursClick();
            }
        });
        v.findViewById(R.id.tv_manage_accounts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAccountsClick();
            }
        });
        // The add-new-trip row is wired to the agency code callback.
        v.findViewById(R.id.tv_add_new_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAgencyCodeClick();
            }
        });
        v.findViewById(R.id.tv_my_documents).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDocumentsClick();
            }
        });
        v.findViewById(R.id.tv_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAboutClick();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, so each return to the tab counts as a view.
        App.trackScreen(((App) getActivity().getApplication()).getTracker(), TrackedScreen.SETTINGS.toString());

        // the quiet hours come back from the time picker as "HH:mm:00"
        String start = SharedPrefs.getQuietHoursStart(getContext());
        String end = SharedPrefs.getQuietHoursEnd(getContext());
        // At least five characters are needed for substring(0, 5) to keep the hours and minutes,
        // e.g. "22:00:00" and "07:00:00" show "22:00 - 07:00"; if either value is shorter, the row
        // is hidden.
        if (start.length() >= 5 && end.length() >= 5) {
            quietHoursView.setVisibility(View.VISIBLE);
            quietHoursView.setText(start.substring(0, 5) + " - " + end.substring(0, 5));
        } else {
            quietHoursView.setVisibility(View.GONE);
        }
    }

    /**
     * The host activity implements this; each method receives the click of one row.
     */
    public interface SettingsListener {
        void onQuietHoursClick();

        void onAccountsClick();

        void onAgencyCodeClick();

        void onDocumentsClick();

        void onAboutClick();
    }
}
