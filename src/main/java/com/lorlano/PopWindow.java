package com.lorlano;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorlano.smallstore.R;

/**
 * A popup over a dimmed screen: PopUp slides the view up from the bottom as an action sheet,
 * PopDown drops it below an anchor. A tap on the dimmed part dismisses it.
 */
public class PopWindow {

    public enum PopWindowStyle {
        PopUp, PopDown
    }

    private PopupWindow popupWindow;

    private PopWindow(Activity activity, PopWindowStyle style, View view) {
        View root = LayoutInflater.from(activity).inflate(R.layout.pop_window, null);
        FrameLayout content = (FrameLayout) root.findViewById(R.id.pop_window_content);
        ((FrameLayout.LayoutParams) content.getLayoutParams()).gravity =
                style == PopWindowStyle.PopDown ? Gravity.TOP : Gravity.BOTTOM;
        content.addView(view);
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (style == PopWindowStyle.PopUp) {
            popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Taps on the content itself must not reach the dimmed background.
        content.setClickable(true);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {
        private Activity activity;
        private PopWindowStyle style = PopWindowStyle.PopUp;
        private View view;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setStyle(PopWindowStyle style) {
            this.style = style;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Shows the popup over the whole screen.
         */
        public PopWindow show() {
            PopWindow popWindow = new PopWindow(activity, style, view);
            popWindow.popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            return popWindow;
        }

        /**
         * Shows the popup below the anchor, covering the rest of the screen.
         */
        public PopWindow show(RelativeLayout anchor) {
            PopWindow popWindow = new PopWindow(activity, style, view);
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            popWindow.popupWindow.setHeight(activity.getWindow().getDecorView().getHeight() - location[1] - anchor.getHeight());
            popWindow.popupWindow.showAsDropDown(anchor);
            return popWindow;
        }
    }
}
