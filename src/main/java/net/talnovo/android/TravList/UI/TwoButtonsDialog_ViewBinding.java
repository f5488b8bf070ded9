package net.talnovo.android.TravList.UI;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import net.talnovo.android.AlAwali.R;

/**
 * Wires the views and click handlers of TwoButtonsDialog; the ids used here must exist in the
 * inflated layout.
 */
public class TwoButtonsDialog_ViewBinding implements Unbinder {
  private TwoButtonsDialog target;

  private View noButtonView;

  private View yesButtonView;

  public TwoButtonsDialog_ViewBinding(final TwoButtonsDialog target, View source) {
    this.target = target;

    View view;
    target.dialogImageTitle = b_2.a(source, R.id.img_title, "field 'dialogImageTitle'", ImageView.class);
    target.dialogTitle = b_2.a(source, R.id.txt_title, "field 'dialogTitle'", TextView.class);
    target.dialogMessage = b_2.a(source, R.id.txt_dialog_text, "field 'dialogMessage'", TextView.class);
    // This view is also used as the click target, so the same id has to serve as both the button
    // field and the cancel click handler.
    view = b_2.a(source, R.id.txt_no, "field 'noButton' and method 'onCancelClicked'");
    target.noButton = b_2.b(view, R.id.txt_no, "field 'noButton'", TextView.class);
    noButtonView = view;
    // A tap on the no button is forwarded to onCancelClicked, which then dismisses the dialog.
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View p0) {
        target.onCancelClicked();
      }
    });
    view = b_2.a(source, R.id.txt_yes, "field 'yesButton' and method 'onYesClicked'");
    target.yesButton = b_2.b(view, R.id.txt_yes, "field 'yesButton'", TextView.class);
    yesButtonView = view;
    // A tap on the yes button is forwarded to onYesClicked, which then dismisses the dialog.
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View p0) {
        target.onYesClicked();
      }
    });
    target.separationBar = b_2.a(source, R.id.separation_bar, "field 'separationBar'");
  }
}
