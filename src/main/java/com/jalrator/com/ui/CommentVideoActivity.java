/*
 * Posts a text comment on a video item. init reads the "i", "j", "h" and "UType" extras into name,
 * keyValue, bh and UType and finds the views. Send checks the text length and then calls commits,
 * which builds the "add_pingjia_sp" parameters and hands them to commentSumbit. Any response that
 * parses as JSON shows its "msg", sets RESULT_OK and closes the screen.
 */
package com.jalrator.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrator.com.R;
import com.jalrator.com.client.TaskCon;
import com.jalrator.com.view.StarBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentVideoActivity extends Activity implements View.OnClickListener{
    private ImageView back_commit;
    private TextView send_commit;
    private String name;
    private String keyValue;
    private String bh;
    private String UType;
    private EditText et_comment;
    private StarBar starBar;
    public static final String ACTIVITY_MIAN = "Mian";
    public static final String ACTIVITY_VIDEO = "Video";
    private String Type = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_comment);
        init();
    }
    public void init() {
        Intent intent= getIntent();
        Type = intent.getStringExtra("Activity");
        name = getIntent().getStringExtra("i") ;
        keyValue = getIntent().getStringExtra("j");
        bh = getIntent().getStringExtra("h");
        UType = getIntent().getStringExtra("UType");
        back_commit = findViewById(R.id.back_commit);
        send_commit = findViewById(R.id.send_commit);
        et_comment = findViewById(R.id.et_comment);
        starBar = findViewById(R.id.starBar);
        back_commit.setOnClickListener(this);
        send_commit.setOnClickListener(this);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_commit:
                // Finishes without setResult, so the caller gets the default RESULT_CANCELED.
                finish();
                break;
            case R.id.send_commit:
                // Counts the chars of the EditText text: 100 are sent, 101 show the toast and
                // nothing is sent.
                if(et_comment.getText().toString().length() > 100){
                    Toast.makeText(this,"评论字数不能超过100字",Toast.LENGTH_SHORT).show();
                }else {
                    commits();
                }
                break;
        }
    }

    public void commits(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("ktype", "add_pingjia_sp");
        params.put("name", name);
        params.put("KeyValue", keyValue);
        params.put("bh", bh);
        params.put("UType", UType);
        // The text is read from the EditText when Send is tapped, not stored earlier.
        params.put("Content", et_comment.getText().toString());
        commentSumbit("https://api.host.example/myxsApi2019/pingjia20190305.php",params);
    }
    public void commentSumbit(String url ,Map<String, String> params){
        TaskCon taskCon = new TaskCon("name",  url, params, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    Toast.makeText(CommentVideoActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Only a response that parses and has "msg" gets here. A parse error is
                    // printed and the activity stays open with the text still entered.
                    setResult(RESULT_OK, new Intent());
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void fail(String result) {
                // A failed request only shows a toast; the screen and the entered text stay as
                // they are.
                Toast.makeText(CommentVideoActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
        taskCon.execute();
    }

}
