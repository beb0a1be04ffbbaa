/*
 * Sends an employee sign-in request when the tv_daka view is tapped. onCreate copies four intent
 * extras into fields through initIntent before it sets the click listener, and qiandao puts three
 * of those fields in a parameter map and starts a TaskCon request whose success and failure
 * callbacks do nothing with the response.
 */
package com.jalrator.com.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrator.com.R;
import com.jalrator.com.client.TaskCon;

import java.util.HashMap;
import java.util.Map;

public class AttendanceActivity extends AppCompatActivity {
    private String emp_keyid;
    private String sign_ip;
    private String device_info;
    private String url_port;
    TextView tv_daka;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        tv_daka=findViewById(R.id.tv_daka);
        initIntent();
        tv_daka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                qiandao();
            }
        });
    }
    /**
     * An extra missing from the intent leaves its field null, and that null goes into the
     * parameter map unchanged.
     */
    public void initIntent(){
        emp_keyid=getIntent().getStringExtra("emp_keyid");
        sign_ip=getIntent().getStringExtra("sign_ip");
        device_info=getIntent().getStringExtra("device_info");
        url_port=getIntent().getStringExtra("url_port");
    };

    private void qiandao(){
        Map<String,String> params=new HashMap<>();
        params.put("emp_keyid",emp_keyid);
        params.put("sign_ip",sign_ip);
        params.put("device_info",device_info);
        // The page passes the sign-in server as url_port (host:port); the fixed address is the fallback.
        String host = TextUtils.isEmpty(url_port) ? "203.0.113.10:3001" : url_port;
        // url_port only picks the host and port; the path after it is fixed.
        TaskCon taskCon = new TaskCon("","http://" + host + "/pick/employee_work_app/sign_in_ty_app", params, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {

            }

            @Override
            public void fail(String result) {

            }
        });

        // Each tap creates and executes a new TaskCon with the same parameters.
        taskCon.execute();
    }
}
