/*
 * Deletes one history entry. onCreate starts a frame animation and at once posts the encrypted id
 * and timestamp under request code 1000. handleMsg takes that code, decrypts the inner reply with
 * the stored AES key and saves the refreshed cookie pair. It then either opens
 * HistoryIsDeletedActivity or shows the server message; every path except a thrown exception
 * closes this screen.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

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

public class HistoryIsDeletingActivity extends BaseActivity {

    /**
     * Base64 text of the last encrypted delete payload, set in deleteHistory.
     */
    private String finllyId;
    private Context mContext;
    private ImageView mImageView;
    private String id;


    @Override
    public void handleMsg(Message msg) {
        switch (msg.what){
            case 1000:
                String json = msg.getData().getString("json");
                NoticeEntity  deleteOrderHistoryEntity = GsonUtils.json2bean(json, NoticeEntity.class);
                if(deleteOrderHistoryEntity.getResult() == 1) {
                    String aes = deleteOrderHistoryEntity.getAes();

                    try {
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(aes), SharedUtil.getString(mContext, "careteAesKey"));
                        String filterText = AESFive.filter(new String(jsonByte, "UTF-8").trim());
                        DialogTokenEntity vcEntity = GsonUtils.json2bean(filterText, DialogTokenEntity.class);
                        // Both branches store the cookie before leaving, so the token pair stays
                        // current whichever way the deletion went.
                        if(vcEntity.getResult() == 1) {
                            SharedUtil.setString(mContext,"token", vcEntity.cookie.name);
                            SharedUtil.setString(mContext,"tokenValues", vcEntity.cookie.token);
                            startActivity(new Intent(this,HistoryIsDeletedActivity.class));
                            finish();
                        }
                        else{
                            SharedUtil.setString(mContext,"token", vcEntity.cookie.name);
                            SharedUtil.setString(mContext,"tokenValues", vcEntity.cookie.token);
                            // On a failure reply the message is shown and this screen closes.
                            Utils.showMessage(mContext, vcEntity.getMsg());
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Utils.showMessage(mContext, deleteOrderHistoryEntity.getMsg());
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history_is_deleting);
        // deleteHistory is the only method that assigns mContext, which handleMsg reads.
        startAnima();
        deleteHistory();
    }

    public void startAnima(){
        mImageView = (ImageView) findViewById(R.id.iv_history_is_deleting);
        // The cast below only works if this drawable is an animation list, since getBackground
        // returns the drawable just set.
        mImageView.setBackgroundResource(R.drawable.anima);
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImageView.getBackground();
        mAnimationDrawable.start();

    }

    public void deleteHistory(){
        mContext=this;
        Intent intent=getIntent();
        // The id comes from the "id" extra set by HistoryIsDeleteActivity and goes into the
        // payload next to the current time.
        id=intent.getStringExtra("id");
        String time = TimeUtils.TimeData();
        String deleteHistoryUrl = getResources().getString(R.string.deleteHistoryBags_url);
        Map<String,Object> oj = new HashMap<>();
        oj.put("id",id);
        oj.put("time",time);
        try {
            byte[] encryptCode = AESFive.encrypt(JSONObject.toJSONString(oj), SharedUtil.getString(mContext, "careteAesKey"));
            finllyId = Base64.encode(encryptCode);
            TCParameters params = new TCParameters();
            params.add("aes",finllyId);
            // The version field is the literal "1.0" here.
            params.add("verApp","1.0");
            params.add("app","com.valrodor.crowd");
            params.add("platform", "Android");
            // The stored token string names the parameter and tokenValues is its value, the pair
            // saved from the previous reply.
            params.add(SharedUtil.getString(mContext,"token"),SharedUtil.getString(mContext,"tokenValues"));
            getData(1000,deleteHistoryUrl,params,"POST");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
