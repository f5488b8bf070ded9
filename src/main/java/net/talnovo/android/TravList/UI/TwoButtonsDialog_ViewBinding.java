/*
 * Connects a TwoButtonsDialog to its inflated view. The constructor looks up each required id,
 * stores the views in the dialog's fields, and routes taps on txt_no and txt_yes to
 * onCancelClicked and onYesClicked. unbind reverses this by clearing the fields and the click
 * listeners, and may run only once.
 */
package net.talnovo.android.TravList.UI;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.talnovo.android.AlAwali.R;

public class TwoButtonsDialog_ViewBinding implements Unbinder {
  private TwoButtonsDialog target;

  /**
   * The button views are kept here so that unbind can still remove their listeners after the
   * dialog's own fields are cleared.
   */
  private View noButtonView;

  private View yesButtonView;

  public TwoButtonsDialog_ViewBinding(final TwoButtonsDialog target, View source) {
    this.target = target;

    View view;
    target.dialogImageTitle = Utils.findRequiredViewAsType(source, R.id.img_title, "field 'dialogImageTitle'", ImageView.class);
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'dialogTitle'", TextView.class);
    target.dialogMessage = Utils.findRequiredViewAsType(source, R.id.txt_dialog_text, "field 'dialogMessage'", TextView.class);
    // findRequiredView throws an exception naming the field and method when the id is absent, so a
    // layout missing either button cannot bind.
    view = Utils.findRequiredView(source, R.id.txt_no, "field 'noButton' and method 'onCancelClicked'");
    target.noButton = Utils.castView(view, R.id.txt_no, "field 'noButton'", TextView.class);
    noButtonView = view;
    // The debouncing listener suppresses rapid repeated taps, so a quick double tap does not call
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_yes, "field 'yesButton' and method 'onYesClicked'");
    target.yesButton = Utils.castView(view, R.id.txt_yes, "field 'yesButton'", TextView.class);
    yesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYesClicked();
      }
    });
    target.separationBar = Utils.findRequiredView(source, R.id.separation_bar, "field 'separationBar'");
  }

  @Override
  public void unbind() {
    TwoButtonsDialog target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogImageTitle = null;
    target.dialogTitle = null;
    target.dialogMessage = null;
    target.noButton = null;
    target.yesButton = null;
    target.separationBar = null;

    noButtonView.setOnClickListener(null);
    noButtonView = null;
    yesButtonView.setOnClickListener(null);
    yesButtonView = null;
  }
}
