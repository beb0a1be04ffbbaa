/*
 * Shows a full-height dialog with one line of text that the user cannot cancel, and hides it by
 * itself 20 seconds after it appears. seTextShow sets the text and, only while the dialog is
 * hidden, stores a tag, arms the timer and shows the dialog. dismiss() closes it regardless of
 * tag, dismiss(tag) closes it only for the stored tag, and both cancel the timer.
 */
package com.jalrator.com.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.jalrator.com.R;

public class LoadingDialog {
    Handler handler = new Handler();
    Dialog dialog;
    TextView loading_text;
    private HideRunnable mHideRunnable;
    String tag;

    public class HideRunnable implements Runnable {
        @Override
        public void run() {
            dismiss();
        }
    }



    public final static String OnlinePupop = "OnlinePupop";
    public final static String Online_sign = "Online_sign";
    public final static String OSSAccessEidt = "Eidt";
    public final static String OSSAccesspreview = "preview";
    public final static String OSSAccessdraft = "draft";
    public final static String OSSAccessSts = "save";
    public final static String PRODUCT= "product_my";

    public LoadingDialog(Context context) {
        this(context, "正在请求数据");
    }

    public LoadingDialog(Context context, String text) {
        LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_loading_layout);
        // Only a dismiss call or the 20-second timer can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        loading_text = (TextView) dialog.findViewById(R.id.loading_text);
        loading_text.setText(text);
        mHideRunnable = new HideRunnable();
    }

    public void seTextShow(String text ,String tag){
        if(dialog!=null && loading_text != null){
            loading_text.setText(text);
            // When the dialog is already visible only the text changes: the first tag and timer
            // stay, so a dismiss with the new tag will not close it.
            if(!dialog.isShowing()) {
                // Removing first keeps at most one auto-hide pending.
                handler.removeCallbacks(mHideRunnable);
                handler.postDelayed(mHideRunnable, 20 *1000);
                this.tag = tag;
                dialog.show();
            }
        }
    }

    public void setTextShow(String text){
        if(dialog!=null && loading_text != null){
            loading_text.setText(text);
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void dismiss(){
        if(dialog!=null && dialog.isShowing()){
            handler.removeCallbacks(mHideRunnable);
            dialog.dismiss();
        }
    }
    public void dismiss(String tag){
        if(dialog!=null && dialog.isShowing()){
            // TextUtils.equals treats two nulls as equal, so dismiss(null) closes a dialog that
            // was shown with a null tag.
            if (TextUtils.equals(tag, this.tag)) {
                handler.removeCallbacks(mHideRunnable);
                dialog.dismiss();
            }
        }
    }
}
