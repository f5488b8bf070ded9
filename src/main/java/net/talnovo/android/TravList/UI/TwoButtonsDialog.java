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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.talnovo.android.AlAwali.R;

/**
 * Shows a dialog with a yes button and an optional no button.
 * The activity that shows this dialog MUST implement the "TwoButtonsDialogCallbacks" interface.
 */
public class TwoButtonsDialog extends android.support.v4.app.DialogFragment {
    /**
     * Set in onAttach() when the fragment attaches and cleared in onDetach(), so it is non-null only while the
     * fragment is attached; the click handlers dereference it without a check.
     */
    TwoButtonsDialogCallbacks callbacks;

    @BindView(R.id.img_title) ImageView dialogImageTitle;
    @BindView(R.id.txt_title) TextView dialogTitle;
    @BindView(R.id.txt_dialog_text) TextView dialogMessage;
    @BindView(R.id.txt_no) TextView noButton;
    @BindView(R.id.txt_yes) TextView yesButton;
    @BindView(R.id.separation_bar) View separationBar;


    /**
     * Identifies the dialog in the callbacks.
     */
    private int dialogCode = 0;

    /**
     * @param code returned to identify which dialog called the callback
     * @param dialogTitleResource picture widget on the top(heading).
     * @param shouldUseTwoButtons true/false is a check that ensures the dialog loads with two buttons(if true) or one button if false
     * @param noButtonText text to be displayed in the no/left button if @shouldUseTwoButtons is set to true else pass null.
     * @param yesButtonText text to be displayed in the yes/right button.
     */
    public static TwoButtonsDialog newInstance(final int code, String title, String message, final int dialogTitleResource,
                                               boolean shouldUseTwoButtons, String noButtonText, String yesButtonText){
        // The argument keys here must match the strings read back in the view-building method
        // exactly, or that method falls back to defaults.
        Bundle args = new Bundle();
        args.putInt("key code", code);
        args.putString("key title", title);
        args.putString("key message", message);
        args.putInt("key title resource", dialogTitleResource);
        args.putBoolean("key use two buttons", shouldUseTwoButtons);
        args.putString("key button one text", noButtonText);
        args.putString("key button two text", yesButtonText);

        TwoButtonsDialog fragment = new TwoButtonsDialog();
        // Passing the values through the arguments Bundle instead of fields keeps them available
        // when the fragment is recreated through the empty constructor.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * the interface defines a way for the activity to be communicated with.
     */
    public interface TwoButtonsDialogCallbacks {
        void onNoClicked(int dialogCode);
        void onYesClicked(int dialogCode);
    }

    public TwoButtonsDialog() {
        // Mandatory empty constructor
    }


    /**
     * customize and adjust the size of the Dialog
     */
    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Window window = this.getDialog().getWindow();
        // The window can be null when there is no dialog window yet, so the layout change is
        // skipped instead of throwing.
        if (window == null)
            return;

        // enable dialog customize
        // Both dimensions are WRAP_CONTENT, so the dialog sizes itself to the inflated layout.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * builds the dialog view from the arguments
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        // Without arguments no view is built, so newInstance() is the only supported way to create
        // this dialog.
        if (bundle == null) // safety check
            return null;

        // will load the UI of the dialog
        View v = inflater.inflate(R.layout.two_buttons_dialog, container, false);

        // Bind Butterknife views
        ButterKnife.bind(this, v);

        // get the arguments that were set up by the newInstance() function
        dialogCode = bundle.getInt("key code");

        // A missing key, null or empty title all fall back to the same string resource used for
        // the message.
        if(bundle.containsKey("key title") && !TextUtils.isEmpty(bundle.getString("key title")))
            dialogTitle.setText(bundle.getString("key title"));
        else
            dialogTitle.setText(getString(R.string.save)); // fall back to a generic title

        if(bundle.containsKey("key message") && !TextUtils.isEmpty(bundle.getString("key message")))
            dialogMessage.setText(bundle.getString("key message"));
        else
            dialogMessage.setText(getString(R.string.save)); // fall back to a generic message

        // Only positive resource ids are shown; 0, the default for a missing key, hides the image
        // entirely.
        if(bundle.containsKey("key title resource") && bundle.getInt("key title resource") > 0)
            dialogImageTitle.setImageResource(bundle.getInt("key title resource"));
        else
            dialogImageTitle.setVisibility(View.GONE);


        // A missing key reads as false, so the single-button layout is the default.
        if(!bundle.getBoolean("key use two buttons")){
            noButton.setVisibility(View.GONE); // Don't display the close button
            separationBar.setVisibility(View.GONE); // Don't display the little bar to separate 'no' and 'yes'
        }

        // A null or empty button text keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(bundle.getString("key button one text")))
            noButton.setText(bundle.getString("key button one text"));

        if (!TextUtils.isEmpty(bundle.getString("key button two text")))
            yesButton.setText(bundle.getString("key button two text"));


        // transparent background
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // no title bar
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Both window calls above run while the view is being created, before the dialog is shown.
        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // safety check
        try{
            // The host context must implement the callbacks interface; otherwise attaching fails
            // immediately with a descriptive message instead of failing later on a click.
            callbacks = (TwoButtonsDialogCallbacks) context;
        }
        catch(ClassCastException cce){
            throw new ClassCastException(context.toString() + " must implement TwoButtonsDialogCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding on to the old host.
        callbacks = null;
    }

    @OnClick(R.id.txt_no)
    void onCancelClicked(){
        // The callback runs before dismissal, so the host receives the code while the dialog is
        // still showing.
        callbacks.onNoClicked(dialogCode);
        this.dismiss();
    }

    @OnClick(R.id.txt_yes)
    void onYesClicked(){
        callbacks.onYesClicked(dialogCode);
        this.dismiss();
    }
}
