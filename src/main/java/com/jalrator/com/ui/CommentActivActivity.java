/*
 * Lists course evaluations and posts new ones. init reads CoursefID, Name and bh from the intent
 * and calls getData, which requests "evaluation_list". When status is 1, the rows replace list,
 * and recycleAdapter either creates the CommentAdapter or refreshes it. Sending reads the star
 * mark and commentText from that adapter, posts "insert_evaluation" through commentSumbit, and
 * reloads the list once a response arrives. Leaving by the back button or the back key returns
 * RESULT_OK.
 */
package com.jalrator.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrator.com.R;
import com.jalrator.com.client.TaskCon;
import com.jalrator.com.pojo.CommentPojo;
import com.jalrator.com.ui.adapter.CommentAdapter;
import com.jalrator.com.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivActivity extends Activity implements View.OnClickListener{
    private ImageView back_commit;
    private TextView send_commit;
    private RecyclerView comment_recycler;
    /**
     * Stays null until the first successful list load. The send handler checks for null before
     * calling commits, which reads the adapter.
     */
    public CommentAdapter adapter;
    private String Name;
    private String CoursefID;
    private String bh;
    /**
     * The adapter is built over this same list object, so the list is changed in place with clear
     * and addAll rather than replaced.
     */
    public List<CommentPojo> list = new ArrayList<>();
    public static final String ACTIVITY_MIAN = "Mian";
    public static final String ACTIVITY_VIDEO = "Video";
    private String Type = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activ_comment);
        init();
    }
    public void init() {
        Intent intent= getIntent();
        Type = intent.getStringExtra("Activity");
        CoursefID = getIntent().getStringExtra("CoursefID");
        Name = getIntent().getStringExtra("Name");
        bh = getIntent().getStringExtra("bh");
        back_commit = findViewById(R.id.back_commit);
        send_commit = findViewById(R.id.send_commit);
        comment_recycler = findViewById(R.id.comment_recycler);
        back_commit.setOnClickListener(this);
        send_commit.setOnClickListener(this);
        getData();


    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_commit:
               // The back button and the back key both set RESULT_OK with an empty intent, so the
               // caller gets the same result either way.
               setResult(RESULT_OK, new Intent());
                finish();
                break;

            case R.id.send_commit:
                // Before a list has loaded there is no input row, so there is nothing to send.
                if (adapter == null) {
                    break;
                }
                // The limit counts the chars held in adapter.commentText: 100 chars are sent, 101 are
                // rejected.
                if(adapter.commentText.length() > 100){
                    Toast.makeText(this,"评论字数不能超过100字",Toast.LENGTH_SHORT).show();
                }else {
                    commits();
                }
                break;


        }

    }
    /**
     * Only starts the request; the list changes later, inside the Success callback of
     * getCommentList.
     */
    public void getData(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("ktype", "evaluation_list");
        params.put("CoursefID", CoursefID);
        getCommentList(params);
    }


    /**
     * Runs only from the send handler, after the adapter null check and the length check, so
     * adapter is set here.
     */
    public void commits(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("ktype", "insert_evaluation");
        params.put("name", Name);
        params.put("CoursefID", CoursefID);
        params.put("bh", bh);
        // The getStarMark() result is sent in its string form.
        params.put("EValue", adapter.getStarMark()+"");
        params.put("Content", adapter.commentText);
        commentSumbit("https://api.host.example/myxsApi2019/pingjia20190305.php",params);
    }
    /**
     * The first call builds the adapter, a vertical layout manager and a divider of size 10, so
     * the decoration is added only once. Later calls only notify the adapter and scroll back to
     * row 0.
     */
    public void recycleAdapter(){
        if (adapter == null) {
            adapter = new CommentAdapter(this, list);
            LinearLayoutManager li = new LinearLayoutManager(this);
            li.setOrientation(LinearLayoutManager.VERTICAL);
            comment_recycler.setLayoutManager(li);
            comment_recycler.addItemDecoration(new RecycleViewDivider(
                    this, LinearLayoutManager.VERTICAL, 10,getResources().getColor(R.color.recycler_decoration)));
            //设置Adapter
            comment_recycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            //数据集变化后,通知adapter
            comment_recycler.scrollToPosition(0);
            //滚动到首行
            comment_recycler.setFocusable(false);
        }

    }
    /**
     * The response must be JSON with an int "status". A status of 1 means a "data" array of rows;
     * any other status shows the "msg" text.
     */
    public void getCommentList(Map<String, String> params) {
        TaskCon taskCon = new TaskCon("name", "https://api.host.example/myxsApi2019/pingjia20190305.php", params, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int status =  object.getInt("status");
                    if(status == 1){
                        JSONArray array = object.getJSONArray("data");
                        // The rows are read into a new list, headed by the empty first row, and
                        // replace the shown ones only once all are read, so a reload replaces the
                        // list rather than appending to it and a failed one keeps the shown rows.
                        List<CommentPojo> rows = new ArrayList<>();
                        rows.add(new CommentPojo());
                        for(int i =0;i<array.length();i++){
                            JSONObject obj = array.getJSONObject(i);
                            CommentPojo pojo = new CommentPojo();

                            pojo.setContent(obj.getString("Content"));
                            pojo.setDate(obj.getString("CreateTime"));
                            // A missing or non-numeric EValue throws here; the catch below then
                            // skips recycleAdapter, and list keeps its rows.
                            pojo.setLevel(obj.getInt("EValue"));
                            pojo.setPhone(obj.getString("UserName"));
                            pojo.setPosition(obj.getString("position"));
                            pojo.setHeadImg(obj.getString("head_photo"));
                            rows.add(pojo);
                        }
                        list.clear();
                        list.addAll(rows);
                        recycleAdapter();
                    }else {
                        // A missing "msg" throws here and goes to the catch, so no toast is shown.
                        Toast.makeText(CommentActivActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any JSON error lands here: it is printed, and list and the adapter keep
                    // their current rows.
                    e.printStackTrace();
                }

            }
            @Override
            public void fail(String result) {
                // A failed request shows a toast and leaves the shown rows in place.
                Toast.makeText(CommentActivActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
        taskCon.execute();
    }
    /**
     * "status" is not read here. Any response that parses as JSON and has a "msg" shows it and
     * starts a reload.
     */
    public void commentSumbit(String url ,Map<String, String> params){
        TaskCon taskCon = new TaskCon("name",  url, params, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    Toast.makeText(CommentActivActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    // getData only starts a request, so commentText is cleared before the reloaded
                    // list arrives.
                    getData();
                    // If getString("msg") throws, the catch skips both the reload and the clearing
                    // of commentText, so the typed text stays.
                    adapter.commentText = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void fail(String result) {
                Toast.makeText(CommentActivActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
        taskCon.execute();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the result and finishes, then still returns what the superclass
        // returns.
        if (keyCode == KeyEvent.KEYCODE_BACK ){
            setResult(RESULT_OK, new Intent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
