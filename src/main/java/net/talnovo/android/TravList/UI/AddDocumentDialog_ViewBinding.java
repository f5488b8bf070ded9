/*
 * Connects the dialog's views and click handlers to an inflated layout and later disconnects them.
 * The constructor looks up each view by id, stores it in the matching dialog field, and attaches
 * click listeners that forward to the dialog's handler methods. It keeps its own references to the
 * three clickable views so that unbind can remove their listeners. unbind works once; a second
 * call throws.
 */
package net.talnovo.android.TravList.UI;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.talnovo.android.AlAwali.R;

public class AddDocumentDialog_ViewBinding implements Unbinder {
  private AddDocumentDialog target;

  public AddDocumentDialog_ViewBinding(AddDocumentDialog target, View source) {
    this.target = target;

    // The quoted descriptions name the field, and the method where there is one, in the error
    // raised when a required view is missing or has the wrong type.
    target.dialogImageTitle = Utils.findRequiredViewAsType(source, R.id.img_title, "field 'dialogImageTitle'", ImageView.class);
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'dialogTitle'", TextView.class);
    target.dialogMessage = Utils.findRequiredViewAsType(source, R.id.txt_dialog_text, "field 'dialogMessage'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.camera_option, "field 'cameraButton' and method 'onCameraClicked'");
    target.cameraButton = Utils.castView(view, R.id.camera_option, "field 'cameraButton'", TextView.class);
    // This reference is kept only so unbind can detach the listener.
    cameraOptionView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not deliver two
    // choices.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_option, "field 'galleryOption' and method 'onGalleryClicked'");
    target.galleryOption = Utils.castView(view, R.id.gallery_option, "field 'galleryOption'", TextView.class);
    galleryOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGalleryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_option, "field 'pdfOption' and method 'onPdfClicked'");
    target.pdfOption = Utils.castView(view, R.id.pdf_option, "field 'pdfOption'", TextView.class);
    pdfOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPdfClicked();
      }
    });
  }

  private View cameraOptionView;
  private View galleryOptionView;
  private View pdfOptionView;

  @Override
  public void unbind() {
    // Nulling target first marks the bindings as cleared, and the local copy is still used to
    // reset the dialog's fields.
    AddDocumentDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogImageTitle = null;
    target.dialogTitle = null;
    target.dialogMessage = null;
    target.cameraButton = null;
    target.galleryOption = null;
    target.pdfOption = null;

    // Removing the listeners stops the views from calling into a dialog whose fields are now null.
    cameraOptionView.setOnClickListener(null);
    cameraOptionView = null;
    galleryOptionView.setOnClickListener(null);
    galleryOptionView = null;
    pdfOptionView.setOnClickListener(null);
    pdfOptionView = null;
  }
}
