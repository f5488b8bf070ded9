/*
 * Shows a central service button surrounded by up to seven icon slots placed on a circle, with the
 * icons chosen by a service type attribute. Each constructor inflates the layout and reads the
 * attributes, then calls setup. setup loads the icon array, finds the slots and the central
 * button, gives the button the serviceIcon drawable, and finally places and fills the slots. The
 * order matters because layoutSlots indexes both iconArray and the slot views.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.talnovo.android.AlAwali.R;

public class ServiceOptionsView extends RelativeLayout {
    TripDetailsServiceButtons serviceButtons;
    /**
     * Icon resources for the current service type, indexed in the same order as the slots.
     */
    TypedArray iconArray;
    ImageView slot1, slot2, slot3, slot4, slot5, slot6, slot7;
    ImageView[] slots;
    /**
     * Only the first seven slots can be shown, but the angle step still uses the full count.
     */
    int slotCount;
    /**
     * Must be 0 to 3. Any other value leaves iconArray null, and layoutSlots then throws on the
     * first slot it shows.
     */
    int serviceType;
    Drawable serviceIcon;

    public ServiceOptionsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.service_options_constraint_layout, this);
        readAttributes(null, 0);
        setup();
    }

    public ServiceOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.service_options_constraint_layout, this);
        readAttributes(attrs, 0);
        setup();
    }

    public ServiceOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.service_options_constraint_layout, this);
        readAttributes(attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        loadIconArray();
        findSlots();
        serviceButtons.setIcon(serviceIcon);
        layoutSlots();
    }

    /**
     * Slot count defaults to 3 and service type to 0.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ServiceOptionsView, defStyle, 0);

        slotCount = a.getInteger(R.styleable.ServiceOptionsView_slotCount, 3);
        serviceIcon = a.getDrawable(R.styleable.ServiceOptionsView_serviceIcon);
        serviceType = a.getInteger(R.styleable.ServiceOptionsView_serviceType, 0);
        a.recycle();
    }

    /**
     * The cast needs ConstraintLayout params, so the slot must sit in a ConstraintLayout. Setting
     * the params back makes the new angle take effect.
     */
    private void setSlotAngle(ImageView imageView, int angle) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.circleAngle = angle;
        imageView.setLayoutParams(layoutParams);
    }

    private void loadIconArray() {
        switch (serviceType) {
            case 0:
                iconArray = getResources().obtainTypedArray(R.array.flight);
                break;
            case 1:
            // Types 1 and 2 share the car rental icons.
            case 2:
                iconArray = getResources().obtainTypedArray(R.array.car_rental);
                break;
            case 3:
                iconArray = getResources().obtainTypedArray(R.array.hotel);
                break;
        }
    }

    private void findSlots() {
        slot1 = findViewById(R.id.img_1);
        slot2 = findViewById(R.id.img_2);
        slot3 = findViewById(R.id.img_3);
        slot4 = findViewById(R.id.img_4);
        slot5 = findViewById(R.id.img_5);
        slot6 = findViewById(R.id.img_6);
        slot7 = findViewById(R.id.img_7);
        slots = new ImageView[]{slot1, slot2, slot3, slot4, slot5, slot6, slot7};
        serviceButtons = findViewById(R.id.service_type_image);
    }

    /**
     * Spreads the used slots evenly across 180 degrees starting at 270; with 3 slots the step is
     * 90, giving 270, 360 and 450. A single slot sits at 270. Slots past the count, or already
     * hidden, are set to GONE.
     */
    private void layoutSlots() {
        // Integer division sets the step: 4 slots give 60 (270, 330, 390, 450), and 7 slots give
        // 30. A count of zero or less hides every slot.
        int angle = slotCount > 1 ? 180 / (slotCount - 1) : 0;
        for (int i = 0; i < slots.length; i++) {
            if (i < slotCount && slots[i].getVisibility() == VISIBLE) {
                setSlotAngle(slots[i], 270 + (angle * i));
                // Slot i shows entry i of the icon array; a missing entry gives resource id 0.
                slots[i].setImageResource(iconArray.getResourceId(i, 0));
            } else {
                slots[i].setVisibility(GONE);
            }
        }
    }

    /**
     * Replaces the icon that setup set from the serviceIcon attribute.
     */
    public void setDrawable(Drawable d) {
        serviceButtons.setIcon(d);
    }

}
