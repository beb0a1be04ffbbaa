package com.jalrator.com;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** One dialog at a time with a title and a cancel button, such as "下载PDF中..." while a file loads. */
public class DialogTitle {
    private static Dialog dialog;

    public static void showDialog(Context context, String title, View.OnClickListener cancel) {
        DismissDialog();
        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(title);
        TextView button = dialog.findViewById(R.id.ok_tv);
        button.setText(R.string.dialog_title_cancel);
        button.setOnClickListener(cancel);
        dialog.show();
    }

    public static void DismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
