/*
 * Builds a row that inflates its own layout and shows a text, coloured and paired with an image,
 * in either an editable field or a plain label, all taken from XML attributes. Each constructor
 * inflates first, then reads attributes, then binds views. That order matters because bindViews
 * looks up the inflated children and updateViews applies the fields that readAttributes has just
 * set. After construction the attributes are not read again, and setText changes the shown text.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;

public class RowWithImageAndDeviders extends RelativeLayout {

    private String text;
    private int textColor;
    private Drawable imageDrawable;
    private EditText editText;
    private ImageView image;
    private TextView label;
    private boolean editable;

    public RowWithImageAndDeviders(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.row_with_image_and_deviders, this);
        // A null attribute set leaves every attribute at its default: no text, no image, the
        // bottom bar colour and a read-only label.
        readAttributes(null, 0);
        bindViews();
    }

    public RowWithImageAndDeviders(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.row_with_image_and_deviders, this);
        readAttributes(attrs, 0);
        bindViews();
    }

    public RowWithImageAndDeviders(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.row_with_image_and_deviders, this);
        readAttributes(attrs, defStyleAttr);
        bindViews();
    }

    private void onAttributesLoaded() {

    }

    /**
     * Text colour defaults to the bottom bar colour and editable to false.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RowWithImageAndDeviders, defStyle, 0);

        // A missing rowText gives null, and the view then shows no text.
        text = a.getString(R.styleable.RowWithImageAndDeviders_rowText);
        textColor = a.getColor(R.styleable.RowWithImageAndDeviders_rowTextColor,
                getResources().getColor(R.color.bottom_bar_color));
        imageDrawable = a.getDrawable(R.styleable.RowWithImageAndDeviders_rowImage);
        editable = a.getBoolean(R.styleable.RowWithImageAndDeviders_editable, false);

        a.recycle();
        onAttributesLoaded();
    }

    /**
     * Must run after inflation, since each lookup searches the children the layout added to this
     * row.
     */
    private void bindViews() {
        editText = findViewById(R.id.txt_row);
        image = findViewById(R.id.img_row);
        label = findViewById(R.id.tv_row);
        updateViews();
    }

    /**
     * Exactly one of the two text views is visible, and only that one gets the colour. The edit
     * field is also disabled when the row is not editable, so it stays read-only even if something
     * else makes it visible.
     */
    private void updateViews() {
        if (editable) {
            editText.setText(text);
            editText.setVisibility(VISIBLE);
            label.setVisibility(GONE);
            editText.setTextColor(textColor);
        } else {
            label.setText(text);
            label.setVisibility(VISIBLE);
            editText.setVisibility(GONE);
            label.setTextColor(textColor);
        }
        image.setImageDrawable(imageDrawable);
        editText.setEnabled(editable);
    }

    /**
     * Returns the edit field even when the row is not editable and the field is hidden.
     */
    public EditText getmRowEditText() {
        return editText;
    }

    /**
     * Writes to both the edit field and the label, so whichever of them is visible shows the text.
     */
    public void setText(String text) {
        editText.setText(text);
        label.setText(text);
    }
}
