/*
 * Shows a single-button message dialog. The constructor sets the message text, okClick supplies
 * the button label and listener, and show and dismiss act only when the visibility would actually
 * change.
 */
package com.jalrator.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalrator.com.R;

public class OKAlertDialog {
    Dialog dialog;
    TextView alert_text,ok_tv;
    public OKAlertDialog(Context context,String title){
        LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_alert);
        // Neither an outside tap nor back press closes it, so the listener passed to okClick has
        // to call dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        alert_text=dialog.findViewById(R.id.alert_text);
        alert_text.setText(title);
        ok_tv=dialog.findViewById(R.id.ok_tv);
    }
    public OKAlertDialog okClick(String ok_text, View.OnClickListener ok_tv_click) {
        ok_tv.setText(ok_text);
        ok_tv.setOnClickListener(ok_tv_click);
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
