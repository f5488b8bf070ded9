/*
 * Wraps a label, an auto-complete edit field, an icon, an error line and an overlay text in one
 * layout, and switches between the overlay and the edit field as text is set, tapped, cleared or
 * flagged invalid. Each constructor inflates the layout, reads the styled attributes, looks up the
 * child views and then configures them, and the last step depends on fields filled by the first
 * three. The labelRaised flag is shared by the focus listener, the click handler, setEditTextData
 * and the validators, so the label's scale-down animation plays once until the field is emptied
 * again.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.AnimationHelper;
import net.talnovo.android.TravList.Util.AppUtils;

public class CustomEditText extends RelativeLayout {

    boolean enabled;

    TextView labelView;
    TextView errorView;
    TextView baseView;
    /**
     * Looked up with a cast to AutoCompleteTextView, so the layout's edt_details view must be of
     * that type or construction throws ClassCastException.
     */
    EditText editText;

    ImageView icon;
    Drawable iconDrawable;
    String labelText;

    boolean errorStyle;
    boolean rotateIcon;
    /**
     * True while the label is in its scaled-down, raised state; every path checks it before
     * starting the scale-down animation, so the animation does not replay.
     */
    boolean labelRaised;
    int inputType;
    boolean showIcon;
    boolean showIconOnText;

    TextWatcher textWatcher;

    public CustomEditText(Context context) {
        super(context);
        // Inflating with this as root attaches the children directly to this layout, which is what
        // lets findViews find them.
        LayoutInflater.from(context).inflate(R.layout.custom_edit_text, this);
        initAttributes(null, 0);
        findViews();
        setupViews();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_edit_text, this);
        initAttributes(attrs, 0);
        findViews();
        setupViews();

    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.custom_edit_text, this);
        initAttributes(attrs, defStyleAttr);
        findViews();
        setupViews();
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEditText, defStyleAttr, 0);

        this.labelText = styledAttributes.getString(R.styleable.CustomEditText_label);
        this.enabled = styledAttributes.getBoolean(R.styleable.CustomEditText_enabled, true);
        this.iconDrawable = styledAttributes.getDrawable(R.styleable.CustomEditText_iconSrc);
        this.inputType = styledAttributes.getInteger(R.styleable.CustomEditText_inputType, InputType.TYPE_CLASS_TEXT);
        this.errorStyle = styledAttributes.getBoolean(R.styleable.CustomEditText_errorStyle, true);
        this.rotateIcon = styledAttributes.getBoolean(R.styleable.CustomEditText_rotateIcon, true);
        this.showIcon = styledAttributes.getBoolean(R.styleable.CustomEditText_showIcon, false);
        this.showIconOnText = styledAttributes.getBoolean(R.styleable.CustomEditText_showIconOnText, false);

        styledAttributes.recycle();
    }

    private void findViews() {
        labelView = findViewById(R.id.txt_label);
        editText = (AutoCompleteTextView) findViewById(R.id.edt_details);
        icon = findViewById(R.id.img_icon);
        errorView = findViewById(R.id.txt_error);
        baseView = findViewById(R.id.txt_overlay);
    }

    private void setupViews() {
        updateIconVisibility();
        // Only assigns the textWatcher field, and its return value is ignored; it must run before
        // that field is registered below.
        getTextWatcher();
        alignTextForRtl();
        rotateIconForRtl();
        editText.addTextChangedListener(textWatcher);
        editText.setEnabled(enabled);
        // The attribute's value carries its own class (TYPE_CLASS_TEXT when absent), so it is
        // applied as given.
        editText.setInputType(inputType);
        labelView.setText(labelText);
        editText.setTextColor(Color.BLACK);
        // Puts every new instance in the empty state: edit field hidden, overlay shown, label
        // reset with a 0 ms animation and labelRaised false.
        setEditTextData(null);
        setupListeners();
        // The background is red only when errorStyle is set; the text watcher swaps it for the
        // normal shape once the text is non-empty.
        setBackgroundResource(errorStyle ? R.drawable.custom_edit_shape_red : R.drawable.custom_edit_text_shape);
    }

    private void setupListeners() {
        // Losing focus with empty text scales the label back over 200 ms and clears labelRaised;
        // gaining focus with empty text raises the label if needed and hides the error line.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (editText.getText().length() == 0) {
                        AnimationHelper.startScaleEditTextAnimation(labelView, getContext(), 200);
                        labelRaised = false;
                    }
                } else if (editText.getText() == null || editText.getText().toString().equals("")) {
                    if (!labelRaised) {
                        AnimationHelper.startScaleDownAnimation(labelView, getContext());
                        labelRaised = true;
                    }
                    errorView.setVisibility(GONE);
                }
            }
        });

        // The label and edit field get click handlers only if enabled at construction, but the
        // overlay always gets one, and that handler checks enabled again at each click.
        if (enabled) {
            setOnClick(labelView);
            setOnClick(editText);
        }

        setOnClick(baseView);
    }

    private TextWatcher getTextWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorView.setVisibility(GONE);
                // Every edit hides the error line; with errorStyle, non-empty text gets the normal
                // shape and empty text the red one, while without errorStyle the background is
                // left alone.
                if (s.length() > 0 && errorStyle) {
                    setBackgroundResource(R.drawable.custom_edit_text_shape);
                } else if (errorStyle) {
                    setBackgroundResource(R.drawable.custom_edit_shape_red);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return textWatcher;
    }

    private void updateIconVisibility(){
        if (iconDrawable != null && showIcon){
            icon.setImageDrawable(iconDrawable);
        } else {
            icon.setVisibility(GONE);
        }
    }

    private void updateIconForText() {
        // Called after non-empty text is set; with showIconOnText the stored drawable is shown and
        // made visible.
        if (showIconOnText && editText.getText().toString() != null){
            icon.setImageDrawable(iconDrawable);
            icon.setVisibility(VISIBLE);
        }
    }

    private void animateLabelUp() {
        if (!labelRaised) {
            AnimationHelper.startScaleDownAnimation(labelView, getContext());
            labelRaised = true;
        }
    }

    private void rotateIconForRtl() {
        if (AppUtils.isRtl(getContext()) && icon != null && rotateIcon) {
            icon.setRotation(180);
        }
    }

    private void alignTextForRtl() {
        if (AppUtils.isRtl(getContext())) {
            editText.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Shared click handler: when enabled and the edit field is hidden (empty state or after
     * setError), it swaps the overlay for the field, hides the error and raises the label, then
     * focuses the field and opens the keyboard.
     */
    private void setOnClick(View v) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enabled) {
                    if (editText.getVisibility() == GONE) {
                        errorView.setVisibility(GONE);
                        editText.setVisibility(VISIBLE);
                        if (enabled)
                            baseView.setVisibility(GONE);
                        if (!labelRaised) {
                            AnimationHelper.startScaleDownAnimation(labelView, getContext());
                            labelRaised = true;
                        }
                    }
                editText.requestFocus();
                AppUtils.showKeyboard(editText, getContext());
                }
            }
        });
        // Each setOnClick call replaces the edit field's long-click listener; returning false
        // leaves the long press unconsumed, so default handling still runs.
        editText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * For example, text "abc" with minLength 5 gives 3 < 5, so the label is raised, the error
     * shows the formatted 5 and false is returned.
     */
    public boolean validateMinLength(int minLength) {
        if (getEditTextString().length() >= minLength)
            return true;
        else {
            animateLabelUp();
            setError(getContext().getString(R.string.min_text_length, String.valueOf(AppUtils.formatNumber(minLength))));
            return false;
        }
    }

    public boolean validateNotEmpty() {
        // Does not call setError: the error line is shown with whatever text it last held, and the
        // edit field is not hidden.
        if (editText.getText().toString().length() == 0) {
            errorView.setVisibility(VISIBLE);
            baseView.setVisibility(VISIBLE);
            animateLabelUp();
            return false;
        } else {
            return true;
        }

    }

    public boolean isValidPassword() {
        // Six characters is the minimum; "abc12", with 5 characters, fails and shows the password
        // error.
        if (getEditTextString().length() < 6) {
            setError(getContext().getString(R.string.password_length_error));
            animateLabelUp();
            return false;
        } else {
            return true;
        }
    }

    public boolean validateEmail() {
        // Emptiness is checked on the raw text and the pattern on the trimmed text, so surrounding
        // spaces are tolerated and whitespace-only input reaches the matcher as an empty string.
        if (!TextUtils.isEmpty(getEditTextString())
                && Patterns.EMAIL_ADDRESS.matcher(getEditTextString().trim()).matches()) {
            return true;
        } else {
            animateLabelUp();
            setError(getContext().getString(R.string.invalid_email_address));
            return false;
        }
    }

    public boolean hasMinLength(int minLength) {
        return validateMinLength(minLength);
    }

    public boolean isValidEmail() {
        return validateEmail();
    }

    public View getBaseView() {
        return baseView;
    }

    public String getEditTextString() {
        return editText.getText().toString();
    }

    public ImageView getmIcon() {
        return icon;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        editText.removeTextChangedListener(textWatcher);
        textWatcher = null;
    }

    public void setEditTextColor(int resourceId) {
        // Passes the value straight to the error line's setTextColor, so it is used as a colour
        // int; the edit field's text stays black.
        errorView.setTextColor(resourceId);
    }

    public void setEditTextData(final String data) {

        // Null, empty and the literal string "null" all count as no data: the field is cleared and
        // hidden, the overlay is shown and the label is reset at once; the icon is hidden only
        // when showIcon is false.
        if (data == null || data.equals("") || data.equals("null")) {
            editText.setText("");
            editText.setVisibility(GONE);
            baseView.setVisibility(VISIBLE);
            AnimationHelper.startScaleEditTextAnimation(labelView, getContext(), 0);
            labelRaised = false;
            if (!showIcon){icon.setVisibility(GONE);}
        } else {
            editText.setText(data);
            // The swap to a visible field and raised label happens only from the hidden state; if
            // the field is already shown, only its text changes.
            if (editText.getVisibility() != VISIBLE) {
                if (!labelRaised) {
                    AnimationHelper.startScaleDownAnimation(labelView, getContext());
                    labelRaised = true;
                }
                editText.setVisibility(VISIBLE);
                if (enabled)
                baseView.setVisibility(GONE);
                errorView.setVisibility(GONE);
            }
            updateIconForText();
    }
        editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
    }

    /**
     * Hides the edit field and shows the overlay and error; a later tap on the overlay, when
     * enabled, hides the error and brings the field back.
     */
    public void setError(String error) {
        editText.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        baseView.setVisibility(VISIBLE);
        errorView.setText(error);
    }

    /**
     * Updates the enabled field, which gates the overlay's click, as well as the views and
     * background.
     */
    public void setViews(boolean enabled) {
        this.enabled = enabled;
        editText.setEnabled(enabled);
        labelView.setEnabled(enabled);
        baseView.setEnabled(enabled);
        // The background is grey when disabled and the normal shape when enabled; the red
        // errorStyle shape is not chosen here.
        setBackgroundResource(!enabled ? R.drawable.rectangle_round_grey : R.drawable.custom_edit_text_shape);
    }

    public void setmLabel(String labelText) {
        this.labelView.setText(labelText);
    }
}
