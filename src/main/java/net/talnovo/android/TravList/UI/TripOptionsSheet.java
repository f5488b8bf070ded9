/*
 * A bottom sheet built from a trip and a layout id passed through its fragment arguments.
 * setupDialog reads those arguments, inflates the layout, and then picks one of two setups. With a
 * trip it fills a grid through ServiceAdapter; without one it wires the departure, return and
 * cancel rows. Row taps report 0, 1 or 2 to the hosting context, which must implement
 * TripOptionsSheetListener.
 */
package net.talnovo.android.TravList.UI;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.Trip;

public class TripOptionsSheet extends android.support.design.widget.BottomSheetDialogFragment {
  private LinearLayout departureLayout;
  private LinearLayout returnLayout;
  private TextView cancelView;
  private Trip trip;
  View contentView;
  private int layoutResource;

  public static TripOptionsSheet newInstance(Trip trip, int layoutResource) {
    TripOptionsSheet instance = new TripOptionsSheet();
    Bundle args = new Bundle();
    // Keeping both values in the arguments lets them survive fragment recreation, which is why the
    // trip must be Serializable.
    args.putSerializable("trip", trip);
    args.putInt("layoutResource", layoutResource);
    instance.setArguments(args);
    return instance;
  }

  // Callback interface for trip option selection
  public interface TripOptionsSheetListener {
    void onOptionSelected(int option); // 0: departure, 1: return, 2: cancel
  }

  @Override
  public void setupDialog(Dialog dialog, int style) {
    super.setupDialog(dialog, style);
    // Must run before inflating, since layoutResource and trip are only filled here.
    readArguments();
    contentView = View.inflate(getContext(), layoutResource, null);
    dialog.setContentView(contentView);
    if (trip != null) {
      GridView gridview = contentView.findViewById(R.id.gridview);
      ServiceAdapter serviceAdapter = new ServiceAdapter(getContext(), trip);
      gridview.setAdapter(serviceAdapter);
    } else {
      setupViews(contentView);
    }
  }

  /**
   * With no arguments, both fields keep their defaults: trip null and layoutResource 0.
   */
  void readArguments() {
    if (getArguments() != null) {
      trip = (Trip) getArguments().getSerializable("trip");
      layoutResource = getArguments().getInt("layoutResource");
    }
  }

  /**
   * The layout must contain ll_departure, ll_return and tv_cancel. The listeners only report the
   * choice and leave dismissing the sheet to the host.
   */
  public void setupViews(View view) {
    departureLayout = view.findViewById(R.id.ll_departure);
    returnLayout = view.findViewById(R.id.ll_return);
    cancelView = view.findViewById(R.id.tv_cancel);

    // Set click listeners for each option
    returnLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((TripOptionsSheetListener) getContext()).onOptionSelected(1);
      }
    });
    departureLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((TripOptionsSheetListener) getContext()).onOptionSelected(0);
      }
    });
    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((TripOptionsSheetListener) getContext()).onOptionSelected(2);
      }
    });
  }
}
