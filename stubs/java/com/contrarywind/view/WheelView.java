// Stand-in for Android-PickerView's WheelView: a framework NumberPicker that shows a label after each value.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class WheelView extends NumberPicker {
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabel(final String label) {
        setFormatter(new Formatter() {
            @Override
            public String format(int value) {
                return label == null ? String.valueOf(value) : value + label;
            }
        });
    }
}
