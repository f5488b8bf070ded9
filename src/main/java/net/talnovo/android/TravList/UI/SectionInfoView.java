/*
 * A title and info text pair inflated from fact_poiview; setSection fills both, or hides the whole
 * view when there is no info to show.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;

public class SectionInfoView extends RelativeLayout {

    TextView titleView;
    TextView  infoView;

    public SectionInfoView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.fact_poiview, this);
        bindViews();
    }

    private void bindViews() {
        titleView = findViewById(R.id.txt_section_title);
        infoView = findViewById(R.id.txt_section_info);
    }

    public void setSection(String sectionTitle, String sectionInfo) {
        // The literal string "null" counts as missing, as do null and the empty string, so a title
        // is never shown without info.
        if (sectionInfo == null || sectionInfo.equals("null") || sectionInfo.equals("")) {
            this.setVisibility(GONE);
        } else {
            titleView.setText(sectionTitle);
            infoView.setText(sectionInfo);
        }
    }
}
