package com.jalrator.com;

import android.content.Context;
import android.view.View;

import com.jalrator.com.dialog.OKAlertDialog;

/** One dialog at a time with a title and a cancel button, such as "下载PDF中..." while a file loads. */
public class DialogTitle {
    private static OKAlertDialog dialog;

    public static void showDialog(Context context, String title, View.OnClickListener cancel) {
        DismissDialog();
        dialog = new OKAlertDialog(context, title).okClick(context.getString(R.string.dialog_title_cancel), cancel);
        dialog.show();
    }

    public static void DismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
