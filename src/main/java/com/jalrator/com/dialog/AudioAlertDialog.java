/*
 * Shows a non-cancellable notice with a title, the current date and a learning-duration line, all
 * filled in once by the constructor. okClick sets the label and action of the only button. That
 * action has to call dismiss, since back press and outside touch are disabled.
 */
package com.jalrator.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrator.com.R;
import com.jalrator.com.util.DateUtil;

public class AudioAlertDialog {

    Dialog dialog;
    TextView alert_title,alert_audio_date,alert_audio_time_date;
    Button ok_tv;

    public AudioAlertDialog(Context context,String source,String duration) {

        LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_audio_alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // initView must run before the setText calls below, because it assigns the view fields
        // they use.
        initView(dialog);
        alert_title.setText(source);
        // Shows the current date at construction time. The duration argument is shown after the fixed
        // prefix on the next line.
        alert_audio_date.setText(DateUtil.getNowDate());
        alert_audio_time_date.setText("您本次学习时长："+duration);

    }

    /**
     * Looks up the four views in the content view that is already set. Calling it again only
     * reassigns the same fields.
     */
    public  void initView(Dialog  dialog){
        alert_title=dialog.findViewById(R.id.alert_title);
        alert_audio_date=dialog.findViewById(R.id.alert_audio_date);
        alert_audio_time_date=dialog.findViewById(R.id.alert_audio_time_date);
        ok_tv=dialog.findViewById(R.id.ok_tv);
    }

    public AudioAlertDialog okClick(String ok, View.OnClickListener ok_tv_click) {
        ok_tv.setText(ok);
        ok_tv.setOnClickListener(ok_tv_click);
        return this;
    }

    /**
     * Calls made while the dialog is visible are ignored.
     */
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
