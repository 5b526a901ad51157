/*
 * Builds the invite screen. onCreate requests the invite text under request code 101. handleMsg
 * decrypts the reply with the stored AES key, refreshes the saved cookie pair and keeps the text
 * in invite_text. The QQ, WeChat, one-key panel and contact SMS paths all send that text. Until
 * the reply arrives invite_text is null, so a share started earlier carries no text. Each
 * single-platform share listener reports the outcome in a toast and closes the screen.
 */
package com.valrodor.crowd.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.InviteMsgTokenEntity;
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

public class InviteFriendsActivity extends BaseActivity {
    public static final String TAG = "InviteFriendsActivity";
    /**
     * Request code for the contact picker, matched in onActivityResult to turn the picked contact
     * into an SMS.
     */
    public static final int PICK_CONTACT_RESULT = 0;

    TextView more;
    /**
     * Invite text from the server reply; it stays null until a result-1 inner reply is decoded.
     */
    private String invite_text;
    /**
     * Base64 text of the last encrypted invite request.
     */
    private String finlly;
    private LinearLayout ll_invite_zheng,lin_no_internet;

    private Context context;


    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 101:
                Log.i("原始邀请好友json", msg.getData().getString("json"));
                String json = msg.getData().getString("json");
                NoticeEntity noticeEntity = GsonUtils.json2bean(json, NoticeEntity.class);
                Log.i("解密邀请好友json---", noticeEntity.toString());
                // When the outer result isn't 1, nothing is shown and invite_text keeps its value.
                if(noticeEntity.getResult() == 1) {
                    String aes = noticeEntity.getAes();
                    Log.i("原始AES邀请好友json---", aes.toString());

                    try {
                        // Uses the same key as the encryption in inviteFriend. The decrypted bytes
                        // are read as UTF-8, trimmed and run through AESFive.filter before
                        // parsing.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(aes), SharedUtil.getString(context, "careteAesKey"));
                        String filterText = AESFive.filter(new String(jsonByte, "UTF-8").trim());
                        InviteMsgTokenEntity vcEntity = GsonUtils.json2bean(filterText, InviteMsgTokenEntity.class);
                        Log.i("解密AES邀请好友json---", vcEntity.toString());
                        // Only a successful inner result updates invite_text; both branches save
                        // the cookie name under "token" and its value under "tokenValues".
                        if(vcEntity.getResult() == 1) {

                            SharedUtil.setString(context, "token", vcEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", vcEntity.cookie.token);

                            invite_text = vcEntity.getMessage();
                        }
                        else{
                            SharedUtil.setString(context, "token", vcEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", vcEntity.cookie.token);
                        }
                    } catch (Exception e) {
                        // Decrypt or parse failures are printed and told, and invite_text keeps its
                        // previous value.
                        e.printStackTrace();
                        Utils.showMessage(context, "请求出错");
                    }

                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        // context must be set before inviteFriend, which reads the stored key and token through
        // it.
        context = this;
        ll_invite_zheng = (LinearLayout) findViewById(R.id.ll_invite_zheng);
        lin_no_internet = (LinearLayout) findViewById(R.id.lin_no_internet);

        inviteFriend();
        initView();

    }

    private void inviteFriend(){
        if (Utils.isNetworkAvailable(context)){
            String urlInvite = getResources().getString(R.string.ccd_getInviteMsg_url); //获取邀请信息的接口
            String time = TimeUtils.TimeData();
            Map<String,Object> oj = new HashMap<String,Object>();
            // The payload holds only the current time, as JSON, before AES encryption and Base64
            // encoding.
            oj.put("time",time);
            // Any exception in this block is told to the user; no request goes out and invite_text
            // stays null.
            try {
                byte[] encry = AESFive.encrypt(JSONObject.toJSONString(oj), SharedUtil.getString(context, "careteAesKey"));
                finlly = Base64.encode(encry);
                TCParameters params = new TCParameters();
                params.add("aes",finlly);
                params.add("verApp","1.0");
                params.add("app","com.valrodor.crowd");
                params.add("platform","Android");
                // The parameter is named by the stored "token" string and takes the stored
                // "tokenValues" string as its value, the pair refreshed by the previous reply.
                params.add(SharedUtil.getString(context,"token"),SharedUtil.getString(context,"tokenValues"));
                getData(101,urlInvite,params,"POST");//发送post请求
            } catch (Exception e) {
                Utils.showMessage(context, "请求出错");
            }
        }
        else{
            Utils.showMessage(context, "请链接网络");
        }
    }

    private void initView() {
        more = (TextView) findViewById(R.id.ll_inviteFrient_more_Share);
        // This text opens the one-key share panel rather than a single platform.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
    }

    /**
     * Public and taking a View, the form an android:onClick layout attribute calls; ids not listed
     * do nothing.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.ll_inviteFrient_qqShare:
                qqshare();
                break;
            case R.id.ll_inviteFrient_contentShare:
                Intent intent = new Intent();
                // ACTION_PICK on the contacts URI lets the user choose one contact, whose URI
                // comes back in onActivityResult under PICK_CONTACT_RESULT.
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT_RESULT);
                break;
            case R.id.ll_inviteFrient_weixinShare:
                weixinshare();
                break;
            case R.id.bt_invite_friends_back:
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a null data intent stops the SMS; resultCode is not consulted.
        String[] contacts;
        switch (requestCode) {
            case PICK_CONTACT_RESULT:
                if (data != null) {
                    Uri uri = data.getData();
                    // contacts[1] holds the first phone number found for the picked contact. With
                    // none, the SMS opens without a recipient.
                    contacts = getPhoneContacts(uri);
                    //发短信
                    final Intent intentSMS = new Intent();
                    //属性
                    intentSMS.setAction(Intent.ACTION_SENDTO);
                    //数据
                    intentSMS.setData(Uri.parse("smsto:" + (contacts == null || contacts[1] == null ? "" : contacts[1])));
                    //内容
                    intentSMS.putExtra("sms_body", invite_text);
                    // sms_body carries invite_text, so a contact picked before the invite reply
                    // arrives gets a message with no text.
                    startActivity(intentSMS);
                    break;
                }
                // break leads on to the super call, while null data returns here and skips it.
                return;
        }
        // Other request codes go to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }


    //读取手机联系人的方法
    private String[] getPhoneContacts(Uri uri) {
        // Index 0 gets the display name and index 1 the first phone number. Both stay null when
        // the contact URI matches no row, and null is returned only when the query gives no
        // cursor.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            //移动到第一项
            if (!cursor.moveToFirst()) {
                cursor.close();
                return contact;
            }
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Phone rows are found by contact id. For a contact whose _ID is 7 the selection
            // becomes contact_id=7, and the first matching row supplies the number.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    //取得电话号码
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                // The phone cursor is closed whether or not it had a row, and the contact cursor
                // after it.
                phone.close();
            }
            //游标的使用完毕要关闭
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }


    private void qqshare() {
        // Each share method initialises ShareSDK itself before asking for a platform, so none
        // depends on another running first.
        ShareSDK.initSDK(this);
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle("去外地");//分享标题
        sp.setText(invite_text);//分享文本
        sp.setTitleUrl("http://share.example/app/crowd/share");  //分享网页的url
        sp.setSite("发布分享的网站名称");
        sp.setSiteUrl("发布分享网站的地址");
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // Every outcome, whether success, error or cancel, shows a toast and closes the invite
        // screen.
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Utils.showMessage(context, "分享成功");
                finish();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Utils.showMessage(context, "分享失败，错误请看log");
                Log.d(TAG, "分享错误内容" + i, throwable);
                finish();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Utils.showMessage(context, "您已取消分享");
                finish();
            }
        });
        // 执行分享
        qq.share(sp);
    }


    private void weixinshare() {
        ShareSDK.initSDK(this);
        Wechat.ShareParams sp = new Wechat.ShareParams();
        // SHARE_WEBPAGE makes this a web page share, so the url set below is the page being
        // shared.
        sp.setShareType(Platform.SHARE_WEBPAGE);  //设置分享类型为网页
        sp.setText(invite_text);   //分享文本
        sp.setTitle("分享");  //分享标题
        sp.setUrl("http://share.example/app/crowd/share");   //分享网页的url

        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        // Same outcome handling as the QQ share: a toast, then finish.
        weixin.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Utils.showMessage(context, "分享成功");
                finish();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Utils.showMessage(context, "分享失败，错误请看log");
                Log.d(TAG, "分享错误内容" + i, throwable);
                finish();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Utils.showMessage(context, "您已取消分享");
                finish();
            }
        });
        // 执行分享
        weixin.share(sp);
    }

    /**
     * Shares a fixed title and text through QZone rather than invite_text.
     */
    private void qqQzoneShare() {
        ShareSDK.initSDK(this);
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle("去外地");//分享标题
        sp.setTitleUrl("http://sharesdk.cn");  //分享网页的url
        sp.setText("去外地");//分享文本
        sp.setImageUrl("http://www.someserver.com/测试图片网络地址.jpg");//分享图片的url
        sp.setSite("发布分享的网站名称");
        sp.setSiteUrl("发布分享网站的地址");
        Platform qzone = ShareSDK.getPlatform (QZone.NAME);
        // 设置分享事件回调
        qzone.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Utils.showMessage(context, "分享成功");
                finish();
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Utils.showMessage(context, "分享失败，错误请看log");
                Log.d(TAG, "分享错误内容" + i, throwable);
                finish();
            }
            @Override
            public void onCancel(Platform platform, int i) {
                Utils.showMessage(context, "您已取消分享");
                finish();
            }
        });
        // 执行分享
        qzone.share(sp);
    }

    /**
     * Shows ShareSDK's one-key panel with invite_text so the user picks a platform. Unlike the
     * single-platform methods, it sets no action listener and never finishes the activity.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://share.example/app/crowd/share");
        // text是分享文本
        oks.setText(invite_text);
        // imagePath是图片的本地路径
        oks.setImagePath("/sdcard/CaoCaoDao.jpg");//确保SDcard下面存在此张图片
        // url是分享网页的链接
        oks.setUrl("http://share.example/app/crowd/share");
        // comment是我对这条分享的评论
        oks.setComment("去外地");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://share.example/app/crowd/share");
        // 直接分享，不显示编辑页面
        oks.setSilent(true);
        oks.show(this);
    }
}
