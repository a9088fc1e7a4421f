/*
 * Delete-confirmation popup that reports a yes or no answer through ConfirmListener. Its views are
 * bound lazily on the first showTip. The sure button reports true and closes through the parent
 * dismiss, which bypasses this class's override. Any call to dismiss, including from the cancel
 * button, reports false.
 */
package com.sydabex.tvshop.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.qualeria.base.popup.DelayDismissPopup;

public class HistoryDeletePopup extends DelayDismissPopup {
    private TextView sureButton;
    private TextView cancelButton;
    private TextView tipText;

    private HistoryDeletePopup.ConfirmListener listener;

    /**
     * Guards bindViews so the click listeners are attached only once.
     */
    private boolean inflated = false;

    private void bindViews(View rootView) {
        inflated = true;

        cancelButton = rootView.findViewById(R.id.btnCancle);
        sureButton = rootView.findViewById(R.id.btnSure);
        tipText = rootView.findViewById(R.id.ivTip);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onResult(true);
                }
                // Calling the parent dismiss skips the override below, so the listener does not
                // receive false after true.
                HistoryDeletePopup.super.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public HistoryDeletePopup(ViewGroup parent) {
        super(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.window_history_delete, null);
        setContentView(rootView);
    }

    public void setListener(HistoryDeletePopup.ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Focus goes to the sure button after showing, so the first key press confirms.
     */
    public void showTip(String msg) {
        if (!inflated) {
            bindViews(getContentView());
        }
        tipText.setText(msg);
        super.showAtAnchor();
        sureButton.requestFocus();
    }


    @Override
    public void dismiss() {

        if (listener != null) {
            listener.onResult(false);
        }
        super.dismiss();
    }

    public interface ConfirmListener {
        void onResult(boolean success);
    }
}
