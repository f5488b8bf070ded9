/*
 * Shows either the full text or a shortened copy ending in five dots, chosen by the trimmed flag,
 * which starts true. Every setText stores the original, rebuilds the copy and displays the chosen
 * one at 14 dip.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;

public class ExpandableTextView extends TextView {

    private boolean trimmed = true;

    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;

    private int trimLength;


    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        this.trimLength = typedArray.getInt(R.styleable.ExpandableTextView_trimLength, 200);
        // Text from the layout was set during super, before trimLength was known.
        trimmedText = trimText(originalText);
        typedArray.recycle();
    }

    /**
     * Reads the originalText field, not its argument, so callers set that field first. A
     * 250-character text with trimLength 200 keeps characters 0 to 200, which is 201 characters,
     * plus the dots; texts of 200 characters or fewer are kept whole.
     */
    private CharSequence trimText(CharSequence text) {

        if (originalText != null && originalText.length() > trimLength) {
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(".....");
        }

        return originalText;
    }

    private CharSequence getDisplayableText() {
        return trimmed ? trimmedText : originalText;
    }

    public void updateDisplayText() {
        // Calls super so the shortened text is not stored back as the original.
        super.setText(getDisplayableText(), bufferType);
    }

    public CharSequence getOriginalText() {
        return originalText;
    }


    public int getTrimLength() {
        return trimLength;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        trimmedText = trimText(text);
        bufferType = type;
        updateDisplayText();
        // Reapplied after each setText, overriding any text size set in between.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    }

    public void setTrim(boolean trim) {
        this.trimmed = trim;
        updateDisplayText();
        requestFocusFromTouch();
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        trimmedText = trimText(originalText);
        updateDisplayText();

    }
}
