/*
 * Builds a prompt dialog from the dlg_custom layout, with its window background made transparent
 * so that only the layout's own drawing shows. The Builder only stores values. create() makes the
 * dialog, fills the title and message, wires both buttons, and hides any part whose text was never
 * set. Each button click goes to the caller's DialogInterface listener along with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. create() does not show the dialog, so the caller must call
 * show() on what it returns.
 */
package com.ixdarel.android.esd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixdarel.android.esd.R;

/**
 * The app's prompt dialog: a title, a message and one or two buttons, made through its Builder.
 * The buttons' listeners dismiss the dialog themselves.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Every field starts as null, which means "hide this part". Each setter returns the builder
     * for chaining, and a later call to the same setter replaces the earlier value.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The resource id is resolved at once through the builder's context, so the text is fixed
         * when this is called, not when create() runs.
         */
        public Builder setTitle(int resId) {
            this.title = context.getString(resId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            this.message = context.getString(resId);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // The no-title feature must be requested before setContentView; Android rejects window
            // feature requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_custom);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The layout is expected to contain all four ids. A missing one makes findViewById
            // return null, and the following setText or setVisibility call would then fail.
            show((TextView) dialog.findViewById(R.id.w_dlg_title), title);
            show((TextView) dialog.findViewById(R.id.w_dlg_message), message);
            bind(dialog, (Button) dialog.findViewById(R.id.w_dlg_positive), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.w_dlg_negative), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /** A part without text is hidden. */
        private static void show(TextView view, String text) {
            if (text == null) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
            }
        }

        private static void bind(final CustomDialog dialog, Button button, String text,
                                 final DialogInterface.OnClickListener listener, final int which) {
            // A null text hides the button, but the click listener is still attached. A null
            // listener turns the click into a no-op, and because nothing here calls dismiss the
            // dialog stays open.
            show(button, text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
