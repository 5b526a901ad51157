/*
 * Shows one bag offer and lets the user grab it or close the dialog; its send and receive sites,
 * start and end times and commission arrive as intent extras. Grabbing encrypts the bag id and a
 * timestamp with the AES key stored in SharedUtil as "careteAesKey". The result is Base64-encoded
 * and posted with app details and the stored token pair under request code 100. handleMsg takes
 * that same code, decrypts the inner reply with the same key, saves the refreshed cookie, then
 * opens a success or failure window and closes this one.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.DialogTokenEntity;
import com.valrodor.crowd.entity.NoticeEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESFive;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener serves both the grab button and the close image, so onClick tells them apart by
 * view id.
 */
public class DialogQiangbaoActivity extends BaseActivity implements View.OnClickListener {

    private TextView fPlace, tPlace;
    private TextView fTime, tTime;
    private TextView bagNumber, reword;
    private ImageView img_exit;
    private Button btnOK;
    /**
     * Base64 text of the last encrypted grab request; only grabBag writes it.
     */
    private String finllyCode;
    private Context mContext;
    /**
     * Bag id from the "bagId" extra, sent as the "id" field of the grab request.
     */
    private String id;
    private String Site_send_name;
    private String Site_receive_name;
    private String Time_start;
    private String Time_end;
    private String Commission;

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 100:
                String json = msg.getData().getString("json");
                NoticeEntity  dialogEntity = GsonUtils.json2bean(json, NoticeEntity.class);
                // Result 1 on the outer envelope means its "aes" field carries an encrypted inner
                // reply; any other result shows the envelope's message and leaves the dialog open.
                if(dialogEntity.getResult() == 1) {
                    String aes = dialogEntity.getAes();
                    try {
                        // The reply is Base64 text that decrypts with the key grabBag encrypts
                        // with. The bytes are read as UTF-8, trimmed and passed through
                        // AESFive.filter before parsing.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(aes), SharedUtil.getString(mContext, "careteAesKey"));
                        String filterText = AESFive.filter(new String(jsonByte, "UTF-8").trim());
                        DialogTokenEntity vcEntity = GsonUtils.json2bean(filterText, DialogTokenEntity.class);
                        if(vcEntity.getResult() == 1) {
                            // The cookie name goes under "token" and its value under
                            // "tokenValues". grabBag later sends them as one parameter named by
                            // the former, so both branches store them and the next request carries
                            // the current pair.
                            SharedUtil.setString(mContext, "token", vcEntity.cookie.name);
                            SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
                            // The inner message is passed under the "faileMsg" extra even on
                            // success.
                            Intent intent = new Intent(this,BagSuccessWindowActivity.class);
                            intent.putExtra("faileMsg", vcEntity.getMsg());
                            startActivity(intent);
                            finish();
                        }
                        else{
                            SharedUtil.setString(mContext, "token", vcEntity.cookie.name);
                            SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
                            startActivity(new Intent(this, BagFailWindowActivity.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showMessage(mContext, "请求出错");
                    }
                }
                else{
                    Utils.showMessage(mContext,dialogEntity.getMsg());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, which is why it follows super directly.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_qiangbao);

        mContext=this;

        // init runs before the extras are read because the setText calls below need the views it
        // looks up.
        init();
        Intent intent=getIntent();
        id=intent.getStringExtra("bagId");
        Site_send_name=intent.getStringExtra("Site_send_name");
        Site_receive_name=intent.getStringExtra("Site_receive_name");
        Time_start=intent.getStringExtra("Time_start");
        Time_end=intent.getStringExtra("Time_end");
        Commission=intent.getStringExtra("Commission");

        fPlace.setText(Site_send_name);
        tPlace.setText(Site_receive_name);
        fTime.setText(Time_start);
        tTime.setText(Time_end);
        reword.setText(Commission);
    }

    private void init() {
        // 抢包信息的TextView
        fPlace = (TextView) findViewById(R.id.txt_ok_from_place);
        tPlace = (TextView) findViewById(R.id.txt_ok_to_place);
        fTime = (TextView) findViewById(R.id.txt_ok_from_time);
        tTime = (TextView) findViewById(R.id.txt_ok_to_time);
        bagNumber = (TextView) findViewById(R.id.txt_ok_number);
        reword = (TextView) findViewById(R.id.txt_ok_reword);
        // 抢包按钮
        btnOK = (Button) findViewById(R.id.btn_ok_grab_bag);
        btnOK.setOnClickListener(this);
        // 点击关闭的按钮
        img_exit = (ImageView) findViewById(R.id.image_exit_dialog);
        img_exit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_exit_dialog:
                finish();
                break;
            case R.id.btn_ok_grab_bag:
                grabBag();
                break;
        }
    }

    private void grabBag() {
        // Without a network the user is told so and no request is built.
        if (Utils.isNetworkAvailable(mContext)) {
            String time = TimeUtils.TimeData();
            String grabBagUrl = getResources().getString(R.string.ccd_grabBag_url);
            Map<String, Object> oj = new HashMap<>();
            // The payload is a JSON object holding the bag id and the current time, serialized by
            // fastjson before encryption.
            oj.put("id", id);
            oj.put("time", time);
            try {
                byte[] encryptCode = AESFive.encrypt(JSONObject.toJSONString(oj), SharedUtil.getString(mContext, "careteAesKey"));
                finllyCode = Base64.encode(encryptCode);
                TCParameters params = new TCParameters();
                params.add("aes", finllyCode);
                params.add("verApp", versionName);
                params.add("app", "com.valrodor.crowd");
                params.add("platform", "Android");
                // The parameter name is whatever string was stored under "token", and its value is
                // the "tokenValues" string.
                params.add(SharedUtil.getString(mContext,"token"),SharedUtil.getString(mContext,"tokenValues"));
                getData(100, grabBagUrl, params, "POST");
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showMessage(mContext, "请求出错");
            }
        } else {
            Utils.showMessage(mContext, "请链接网络");
        }

    }

    @Override
    public void getData(int requestCode, String url, TCParameters params, String method) {
        super.getData(requestCode, url, params, method);
    }

}
