/*
 * Builds a modal consent dialog whose body text links three document titles to local asset pages,
 * with two buttons whose labels and actions come from the caller. The constructor inflates the
 * layout, finds the views and styles the text straight away. Each link reports its page path
 * through the listener held in the click field, and that field is read only when a link is tapped,
 * so onTextListener may be called after construction. Back press and outside touch are disabled,
 * so the dialog closes only when a button listener calls dismiss.
 */
package com.jalrator.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalrator.com.R;

public class AgreementDialog {
    TextView confim_text;
    /**
     * This text must contain each of the three titles searched for in setAgreementText, written
     * exactly as there, or their span offsets cannot be found.
     */
    String agreement="请你务必审慎阅读、充分理解相关“用户协议”、“隐私政策”和“知识产权”等各条款，为了向你提供即时通讯、直播、内容分享等服务，我们需要你的手机：设备唯一标识（IDFA、IMEI、IMSI、设备MAC地址、软件列表、设备序列号、android ID）、自启动功能、设备信息、系统类型及版本号、屏幕密度及分辨率、日志信息（包括您的搜索查询内容、浏览记录、播放记录、播放时长、IP地址、崩溃记录）、设备位置（包括通过gps、wifi信号接入点和基站传感器信息获得的位置信息）、网络类型、设备安装列表等个人信息（你可以阅读“隐私政策”了解详细信息）。你可以“设置”中查看个人信息， 联系客服更改、删除个人信息品管理你的授权。\n" +
            "你可以阅读《服务协议》、《隐私政策》和《第三方SDK列表》了解详细信息。如您同意我们的理解各项条款，请点击“同意”开始接受我们的服务";
    /**
     * Receives the asset page path of the tapped title; opening that page is up to the
     * implementer.
     */
    public interface  OnContentListener{
        void onClick(String url);
    }
    TextView left_tv,right_tv;
    Dialog dialog;
   Context mContext;
    public AgreementDialog(Context context) {
        mContext=context;
        LayoutInflater.from(mContext);
        dialog = new Dialog(mContext, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_agreement);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        confim_text=dialog.findViewById(R.id.confim_text);
        left_tv=dialog.findViewById(R.id.left_tv);
        right_tv=dialog.findViewById(R.id.right_tv);
        setAgreementText();
    }
    /**
     * Finds the first occurrence of each title and covers it with a clickable span and a blue
     * colour span over the same range. Each end offset adds the title length in chars: 6 for
     * 《服务协议》 and 《隐私政策》, 10 for 《第三方SDK列表》. These numbers must change if a title changes. If a
     * title is absent, indexOf gives -1 and setSpan throws on the negative start.
     */
    public void setAgreementText( ){
        final SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(agreement);
        int index1 = agreement.indexOf("《服务协议》");
        int index2 = agreement.indexOf("《隐私政策》");
        int index3 = agreement.indexOf("《第三方SDK列表》");

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // With no listener set, a tap does nothing.
                if ( click!=null) {
                     click.onClick("file:///android_asset/www/yhxx.html");
                }
            }


        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if ( click!=null) {
                     click.onClick("file:///android_asset/www/yszc.html");
                }
            }


        };

        ClickableSpan clickableSpan3= new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if ( click!=null) {
                     click.onClick("file:///android_asset/www/SDK.html");
                }
            }

        };

        spannable.setSpan(clickableSpan1, index1, index1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#03A9F4"));
        spannable.setSpan(colorSpan, index1, index1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(clickableSpan2, index2, index2 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#03A9F4"));
        spannable.setSpan(colorSpan2, index2, index2 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(clickableSpan3, index3, index3 + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(Color.parseColor("#03A9F4"));
        spannable.setSpan(colorSpan3, index3, index3 + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        confim_text.setMovementMethod(LinkMovementMethod.getInstance());
        confim_text.setText(spannable);
    }

    /**
     * Sets the left button's label and listener and returns this, so calls can be chained before
     * show.
     */
    public AgreementDialog leftClick(String cancel,  View.OnClickListener left_tv_click) {
        left_tv.setText(cancel);
        left_tv.setOnClickListener(left_tv_click);
        return this;
    }
    public AgreementDialog rightClick(String ok,  View.OnClickListener right_tv_click) {
        right_tv.setText(ok);
        right_tv.setOnClickListener(right_tv_click);
        return this;
    }
    /**
     * Public and mutable; each span reads it at the moment of the tap.
     */
    public OnContentListener click;
    public void onTextListener(OnContentListener click) {
        this.click=click;
    }

    /**
     * Calling show while the dialog is already visible does nothing; dismiss likewise ignores a
     * hidden dialog.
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
