/*
 * Builder collects a title, a message and two button texts with their listeners. createView then
 * inflates dialog_custom, fills or hides each part, and sets the result as the content of a new
 * CustomDialog with the Dialog style. The setters only store values, so they must be called before
 * createView or createNew; a dialog that is already built doesn't see later changes. Each create
 * call builds a new dialog from the stored values.
 */
package com.lorlano.smallstore.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;

/**
 * The app's confirm dialog: a title, a message, a content view and two buttons, built through
 * {@link Builder}.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Activity activity;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Builds the dialog with the given view as its content.
         */
        public CustomDialog createView(View contentView) {
            final CustomDialog dialog = new CustomDialog(activity, R.style.Dialog);
            // The layout is inflated with no parent, and setContentView below attaches it to the
            // dialog's window.
            View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_custom, null);
            TextView titleTv = (TextView) layout.findViewById(R.id.dialog_title);
            TextView messageTv = (TextView) layout.findViewById(R.id.dialog_message);
            TextView positiveTv = (TextView) layout.findViewById(R.id.positiveButton);
            TextView negativeTv = (TextView) layout.findViewById(R.id.negativeButton);
            FrameLayout content = (FrameLayout) layout.findViewById(R.id.dialog_content);

            // TextUtils.isEmpty treats null and "" the same, so either one hides the title; the
            // same goes for the message.
            if (TextUtils.isEmpty(title)) {
                titleTv.setVisibility(View.GONE);
            } else {
                titleTv.setText(title);
            }
            if (TextUtils.isEmpty(message)) {
                messageTv.setVisibility(View.GONE);
            } else {
                messageTv.setText(message);
            }
            // The content view goes into the FrameLayout; with null the frame stays empty.
            if (contentView != null) {
                content.addView(contentView);
            }
            // Buttons are hidden only when their text is null, unlike title and message, so an
            // empty string still shows a blank button that can be clicked.
            setButton(dialog, positiveTv, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, negativeTv, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Builds the dialog with the given layout as its content.
         */
        public CustomDialog createNew(int layoutId) {
            // Because the view is inflated with no parent, the layout_ attributes on its root are
            // not applied, and it gets the FrameLayout's default params when createView adds it.
            return createView(LayoutInflater.from(activity).inflate(layoutId, null));
        }

        private void setButton(final CustomDialog dialog, TextView button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener takes over closing: it receives the dialog and the
                    // BUTTON_POSITIVE or BUTTON_NEGATIVE code, and the dialog stays open unless
                    // the listener dismisses it. With no listener, a click just dismisses.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
