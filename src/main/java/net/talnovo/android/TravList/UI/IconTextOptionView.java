/*
 * A compound row that inflates icon_and_text_view into itself and offers setters for its icon,
 * colored name, divider color, count badge and an optional checkbox. Selection is held in a
 * boolean that starts true. setmSelected changes only that field, and syncCheckBox copies it onto
 * the checkbox, so callers set the value first and then sync.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.AppUtils;

public class IconTextOptionView extends RelativeLayout {

    ImageView iconView;
    TextView nameView;
    View dividerView;
    TextView countView;
    CheckBox checkBox;
    /**
     * Read by isOptionSelected; taps on the checkbox do not write back into this field.
     */
    boolean selected = true;

    public IconTextOptionView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.icon_and_text_view,this);
        bindViews();
    }


    private void bindViews() {

        iconView = findViewById(R.id.iv_option_icon);
        nameView = findViewById(R.id.tv_options_name);
        dividerView = findViewById(R.id.txt_devider);
        countView = findViewById(R.id.tv_count);
        checkBox = findViewById(R.id.checkbox_c);

    }

    public void setNameAndColor( String name, int colorResId) {
        nameView.setText(name);
        // colorResId is a color resource id resolved through getResources, not a raw color value.
        nameView.setTextColor(getResources().getColor(colorResId));
    }

    public boolean isOptionSelected() {
        return selected;
    }

    public void showCheckBox() {
        checkBox.setVisibility(View.VISIBLE);
    }

    public void syncCheckBox() {
        checkBox.setChecked(selected);
    }

    public void setCount(int count) {
        // Zero hides the count entirely; any other value is passed through AppUtils.formatNumber
        // and shown.
        if (count != 0) {
            countView.setText("" + AppUtils.formatNumber(count));
            countView.setVisibility(VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    public void setDeviderBackGround(int color) {
        dividerView.setBackgroundColor(getResources().getColor(color));
    }

    public void setmOptionsIcon(int resourceId) {
        iconView.setImageDrawable(getResources().getDrawable(resourceId));
    }

    public void setmSelected(boolean selected) {
        this.selected = selected;
    }
}
