/*
 * Shows a dialog offering three document sources (camera, gallery and PDF) and passes the user's
 * pick to the host context, which must implement the nested listener interface. Build it through
 * newInstance, which stores a title, a message and an image resource id in the fragment arguments.
 * onCreateView reads them back, using default strings and hiding the image when no usable values
 * were given. The listener is held only between onAttach and onDetach, and each option click calls
 * it and then dismisses the dialog.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.DeviceUtils;

/**
 * Dialog used to add document options
 */
public class AddDocumentDialog extends android.support.v4.app.DialogFragment {
    DocumentSourceListener listener;
    @BindView(R.id.camera_option) TextView cameraButton;
    @BindView(R.id.gallery_option) TextView galleryOption;
    @BindView(R.id.pdf_option) TextView pdfOption;
    @BindView(R.id.txt_title) TextView dialogTitle;
    @BindView(R.id.txt_dialog_text) TextView dialogMessage;
    @BindView(R.id.img_title) ImageView dialogImageTitle;

    /**
     * The bundle keys must match the ones onCreateView reads. A null or empty title or message
     * selects the default text, and an imageId of 0 or less hides the title image.
     */
    public static AddDocumentDialog newInstance(String title, String msg, int imageId){
        Bundle b = new Bundle();
        b.putString("key title", title);
        b.putString("key message", msg);
        b.putInt("key title resource", imageId);
        AddDocumentDialog dialog = new AddDocumentDialog();
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if(window == null) return;
        // Wrapping both dimensions lets the dialog shrink to fit its content.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With no arguments nothing is inflated, so a dialog made with the plain constructor
        // instead of newInstance shows no content.
        if(args == null) return null;
        View view = inflater.inflate(R.layout.add_document_dialog, container, false);
        // Binding fills the annotated view fields, so it must run before any of them are used
        // below.
        ButterKnife.bind(this, view);
        // For example, a missing or empty title falls back to R.string.document, and a missing or
        // empty message falls back to R.string.select_document_source.
        dialogTitle.setText(args.containsKey("key title") && !TextUtils.isEmpty(args.getString("key title"))
                ? args.getString("key title") : getString(R.string.document));
        dialogMessage.setText(args.containsKey("key message") && !TextUtils.isEmpty(args.getString("key message"))
                ? args.getString("key message") : getString(R.string.select_document_source));
        if(args.containsKey("key title resource") && args.getInt("key title resource") > 0)
            dialogImageTitle.setImageResource(args.getInt("key title resource"));
        else dialogImageTitle.setVisibility(View.GONE);
        // Only the camera option depends on hardware; gallery and PDF stay visible.
        if(!DeviceUtils.hasCamera(getActivity()))
            cameraButton.setVisibility(View.GONE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // The title feature is requested here, before the returned view becomes the dialog
        // content, because window features cannot be requested once content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting here makes a host that lacks the listener fail when the dialog attaches
            // rather than on the first click.
            listener = (DocumentSourceListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement TwoButtonsDialogCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the dialog from holding the host after it detaches.
        listener = null;
    }

    /**
     * Each handler notifies the listener first and then dismisses, so the host gets the choice
     * before the dialog closes.
     */
    @OnClick(R.id.camera_option)
    void onCameraClicked(){ listener.onCameraChosen(); dismiss(); }

    @OnClick(R.id.gallery_option)
    void onGalleryClicked(){ listener.onGalleryChosen(); dismiss(); }

    @OnClick(R.id.pdf_option)
    void onPdfClicked(){ listener.onPdfChosen(); dismiss(); }

    public interface DocumentSourceListener{
        void onCameraChosen();
        void onGalleryChosen();
        void onPdfChosen();
    }
}
