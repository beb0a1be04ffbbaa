/*
 * Presents a non-cancellable two-button dialog. The constructor sets the message and finds both
 * buttons. leftClick and rightClick each set one button's label and listener and return the same
 * instance, so they can be chained before show. Back press and outside touches are ignored, so
 * only a button listener that calls dismiss closes it.
 */
package com.jalrator.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalrator.com.R;

public class ConfimDialog {

    Dialog dialog;
    TextView confim_text,left_tv,right_tv;
    public ConfimDialog(Context context,String title){
        LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_confims);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        confim_text=dialog.findViewById(R.id.confim_text);
        confim_text.setText(title);
        left_tv=dialog.findViewById(R.id.left_tv);
        right_tv=dialog.findViewById(R.id.right_tv);
    }
    /**
     * Calling this again replaces the earlier label and listener instead of adding a second
     * listener.
     */
    public ConfimDialog leftClick(String left_tv_text, View.OnClickListener left_tv_click) {
        left_tv.setText(left_tv_text);
        left_tv.setOnClickListener(left_tv_click);
        return this;
    }
    public ConfimDialog rightClick(String right_tv_text, View.OnClickListener right_tv_click) {
        right_tv.setText(right_tv_text);
        right_tv.setOnClickListener(right_tv_click);
        return this;
    }

    public void show() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

}
