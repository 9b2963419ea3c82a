/*
 * Wraps an AlertDialog built from a custom confirm layout with a title, a message and two buttons.
 * Builder inflates that layout once and writes the texts straight into its views, and build
 * creates the dialog and wires up both buttons. Each button calls its listener, if one is set, and
 * then dismisses the dialog. The dialog cannot be cancelled, so outside taps and back presses do
 * not close it, and its window background is transparent.
 */
package com.tencent.klevin.ads.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.klevin.R;

public class ConfirmDialog {
    private AlertDialog dialog;

    /**
     * Private, so instances come only from Builder.build.
     */
    private ConfirmDialog(AlertDialog.Builder builder) {
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public static class Builder {
        private AlertDialog.Builder builder;
        private PositiveListener positiveListener;
        private NegativeListener negativeListener;
        private TextView titleView;
        private TextView messageView;
        private Button negativeButton;
        private Button positiveButton;

        /**
         * The inflated view is handed to the AlertDialog.Builder here, so the setters change views
         * that already exist and can be called in any order before build.
         */
        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
            LayoutInflater factory = LayoutInflater.from(context);
            View view = factory.inflate(R.layout.klevin_dialog_confim, null);
            titleView = (TextView)view.findViewById(R.id.klevin_close_title);
            messageView = (TextView)view.findViewById(R.id.klevin_close_message);
            negativeButton = (Button)view.findViewById(R.id.klevin_close_negativeButton);
            positiveButton = (Button)view.findViewById(R.id.klevin_close_positiveButton);
            builder.setView(view);
        }

        public Builder setTitle(String title) {
            titleView.setText(title);
            return this;
        }

        public Builder setMessage(String message) {
            messageView.setText(message);
            return this;
        }

        public Builder setNegativeButton(String text, NegativeListener negativeListener) {
            negativeButton.setText(text);
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setPositiveButton(String text, PositiveListener positiveListener) {
            positiveButton.setText(text);
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * The click handlers read the listener fields when clicked, so a listener set after build
         * still takes effect. The listener callback runs before the dialog is dismissed.
         */
        public ConfirmDialog build() {
            final ConfirmDialog dialog = new ConfirmDialog(builder);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (negativeListener != null) {
                        negativeListener.onNegativeClick();
                    }
                    dialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (positiveListener != null) {
                        positiveListener.onPositiveClick();
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }

    public interface NegativeListener {
        void onNegativeClick();
    }

    public interface PositiveListener {
        void onPositiveClick();
    }
}
