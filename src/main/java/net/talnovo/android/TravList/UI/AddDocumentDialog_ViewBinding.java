package net.talnovo.android.TravList.UI;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import net.talnovo.android.AlAwali.R;

public class AddDocumentDialog_ViewBinding implements Unbinder {
  private AddDocumentDialog target;

  public AddDocumentDialog_ViewBinding(AddDocumentDialog target, View source) {
    this.target = target;

    // Fields are looked up in the inflated view by id; the quoted names are used in the error
    // raised when a required view is missing or has the wrong type.
    target.dialogImageTitle = butterknife.a.b_2.a(source, R.id.img_title, "field 'dialogImageTitle'", ImageView.class);
    target.dialogTitle = butterknife.a.b_2.a(source, R.id.txt_title, "field 'dialogTitle'", TextView.class);
    target.dialogMessage = butterknife.a.b_2.a(source, R.id.txt_dialog_text, "field 'dialogMessage'", TextView.class);
    View view;
    // A clickable option is looked up as a plain View first, then cast to TextView for the field,
    // so one lookup serves both the field and its click handler.
    view = butterknife.a.b_2.a(source, R.id.camera_option, "field 'cameraButton' and method 'onCameraClicked'");
    target.cameraButton = butterknife.a.b_2.b(view, R.id.camera_option, "field 'cameraButton'", TextView.class);
    // The clicked views are also kept here so the binding holds them alongside the target.
    cameraOptionView = view;
    // Each option's click is sent to the matching handler on the dialog; the same pattern repeats
    // for gallery and PDF.
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.onCameraClicked();
      }
    });
    view = butterknife.a.b_2.a(source, R.id.gallery_option, "field 'galleryOption' and method 'onGalleryClicked'");
    target.galleryOption = butterknife.a.b_2.b(view, R.id.gallery_option, "field 'galleryOption'", TextView.class);
    galleryOptionView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.onGalleryClicked();
      }
    });
    view = butterknife.a.b_2.a(source, R.id.pdf_option, "field 'pdfOption' and method 'onPdfClicked'");
    target.pdfOption = butterknife.a.b_2.b(view, R.id.pdf_option, "field 'pdfOption'", TextView.class);
    pdfOptionView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.onPdfClicked();
      }
    });
  }

  private View cameraOptionView;
  private View galleryOptionView;
  private View pdfOptionView;
}
