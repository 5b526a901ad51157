/*
 * Startup screen: when the network is up, it waits five seconds on a background thread, posts a
 * version check, and then, using the reply, starts an update, moves on to the next screen, or
 * stops. It then requests an AES-wrapped token. Requests go to getData with codes 102 and 103, and
 * handleMsg routes messages with those codes to analyticMethod and getCreate. The order matters:
 * threadWelcome must load both URLs before any request is built, and analyticMethod must store the
 * RSA key and verRsa before getDatas encrypts with them. getCreate decrypts with the same AES key
 * field that getDatas generated.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.AesEntity;
import com.valrodor.crowd.entity.AesTokenEntity;
import com.valrodor.crowd.entity.GetVerRsaEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESFive;
import com.valrodor.crowd.utils.Constants;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.RSAUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.UpdateManager;
import com.valrodor.crowd.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Welcome页面
 */
public class WelcomeActvity extends BaseActivity {


    /**
     * Created with this activity; analyticMethod gives it the phone and calls checkUpdate only
     * when the version reply carries non-empty app info.
     */
    private UpdateManager manager = new UpdateManager(this);
    File file;
    private Context context;

    /**
     * URL for the version check (code 102), read from resources inside threadWelcome; it stays
     * null until that thread has run.
     */
    private String initApp;

    /**
     * URL for the token request (code 103), loaded together with initApp.
     */
    private String createAes;

    /**
     * Phone saved under "phone", read in onCreate; it goes to the update manager and, when
     * non-empty, to ShowActivity as an extra.
     */
    String phone;

    private SharedPreferences sharedPreferences;
    /**
     * Static so getHashMap can read the last parsed version reply without an instance; it holds an
     * empty entity until analyticMethod replaces it.
     */
    private static GetVerRsaEntity getVerRsaEntity = new GetVerRsaEntity();

    /**
     * Random key from RSAUtils.getUUID, made fresh on each getDatas call; getCreate decrypts the
     * reply with this field, so it must not change between sending code 103 and handling its
     * reply.
     */
    private String careteAesKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        context = this;
        // Read before the network check so it is ready both for the update manager and for
        // navigation.
        phone = SharedUtil.getString( context, "phone" );
        //判断网络
        boolean connected = Utils.isNetworkAvailable(context);
        // With no network, no request is made and the screen closes itself; otherwise the delayed
        // version check starts.
        if (!connected) {
            timeSleep();
        } else {
            threadWelcome();
        }

    }

    /**
     * 网络不可用后，1秒后finish();
     */
    private void timeSleep() {
        Toast.makeText( context, "请您开启网络并再次启动项目！！", Toast.LENGTH_LONG ).show();

        // Runs finish on the Timer's own thread after 1000 ms, so the long toast is shown before
        // the screen closes.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };
        //规定时间后结束
        timer.schedule( task, 1000 );
    }

    /***
     * 获取版本更新
     */
    private void getVarResData() {
        //请求时拼接的key、value
        TCParameters tcParameters = new TCParameters();
        // versionName is inherited; verRsa is sent as the literal "0" here, and the reply supplies
        // the verRsa that getDatas later sends.
        tcParameters.add( "verApp", versionName );
        tcParameters.add( "app", "com.valrodor.crowd" );
        tcParameters.add( "platform", "Android" );
        tcParameters.add( "verRsa", "0" );
        //请求网络，传参
        getData( 102, initApp, tcParameters, "POST" );
    }


    /**
     * Builds the token request: a JSON map of the new AES key and the current time is
     * RSA-encrypted with the stored "keyRsa", Base64-encoded and sent as "rsa", along with the
     * stored verRsa and the app fields. Both branches add the same fields. When both "token" and
     * "tokenValues" are stored, one more parameter is added, named by the stored token. If
     * encryption throws, none of the fields are added yet, so the request is sent with no
     * parameters.
     */
    private void getDatas() {
        //  判断 token是否为空。如果为空，则进来为第一次进入，如果不为空
        //  则下次进入，直接走 if 里面的获取aes 和token 操作

        String token = SharedUtil.getString( this, "token" );
        String tokenValuse = SharedUtil.getString( this, "tokenValues" );

        careteAesKey = RSAUtils.getUUID();

        // Also saved to preferences, but getCreate decrypts with the field, not with this stored
        // copy.
        SharedUtil.setString( context, "careteAesKey", careteAesKey );
        String timeDate = TimeUtils.TimeData();

        TCParameters tcParameters = new TCParameters();
        if (null != token && !"".equals( token ) && null != tokenValuse && !"".equals( tokenValuse )) {
            Map<String, String> mapkey = new HashMap<>();
            mapkey.put( "key", careteAesKey );
            mapkey.put( "time", timeDate );

            try {
                //  RSA加密
                byte[] publics = RSAUtils.encryptByPublicKey( JSONObject.toJSONString( mapkey ).getBytes(),
                        SharedUtil.getString( context, "keyRsa" ) );
                //  RSA 加密后的key并转json字符串格式
                String stringMapKey = Base64.encode( publics );
                //  在获取验证版本的时放在Shareutils里面的verRsa
                tcParameters.add( "verRsa", SharedUtil.getString( context, "verRsa" ) );
                tcParameters.add( "rsa", stringMapKey );
                tcParameters.add( "verApp", versionName );
                tcParameters.add( "app", "com.valrodor.crowd" );
                tcParameters.add( "platform", "Android" );

                // The parameter name is the stored token value itself, and its value is
                // tokenValues.
                tcParameters.add( token, tokenValuse );
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Map<String, String> mapkey = new HashMap<>();
            mapkey.put( "key", careteAesKey );
            mapkey.put( "time", timeDate );

            try {
                //  RSA加密
                byte[] publics = RSAUtils.encryptByPublicKey( JSONObject.toJSONString( mapkey ).getBytes(),
                        SharedUtil.getString( context, "keyRsa" ) );
                //  RSA 加密后的key并转json字符串格式
                String stringMapKey = Base64.encode( publics );
                //  在获取验证版本的时放在Shareutils里面的verRsa
                tcParameters.add( "verRsa", SharedUtil.getString( context, "verRsa" ) );
                tcParameters.add( "rsa", stringMapKey );
                tcParameters.add( "verApp", versionName );
                tcParameters.add( "app", "com.valrodor.crowd" );
                tcParameters.add( "platform", "Android" );
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //完成之后获取token
        getData( 103, createAes, tcParameters, "POST" );
    }

    /**
     * 接收handler发来的信息
     */
    @Override
    public void handleMsg(Message msg) {

        // Codes 102 and 103 match the request codes passed to getData in getVarResData and
        // getDatas; any other code is ignored.
        switch (msg.what) {
            case 102:
                analyticMethod( msg.getData().getString( "json" ) );

                break;
            case 103:
                getCreate( msg.getData().getString( "json" ) );
                break;
            default:

                break;
        }
    }

    /**
     * 用此方法检查version
     *
     * @param jsonString
     */
    private void analyticMethod(String jsonString) {

        //    将获取到的返回值json字符串去掉-----BEGIN PUBLIC KEY-----和-----END PUBLIC KEY-----
        getVerRsaEntity = GsonUtils.json2bean( jsonString.trim().replace( "-----BEGIN PUBLIC KEY-----", "" )
                .replace( "-----END PUBLIC KEY-----", "" ).replace( "\\/n", "" ), GetVerRsaEntity.class );


        // Result 1 with non-empty app info starts the update flow. Result 1 with empty app info
        // continues to navigation. Result 0 shows the server message and stops here. Any other
        // value does neither.
        if (getVerRsaEntity.getResult() == 1) {
            // The update branch and the navigation branch both fall through to the key storage and
            // the token request below.
            String updateSay = getVerRsaEntity.getAppInfo();
            if (null != updateSay && !"".equals( updateSay )) {
                manager.setInfo( phone, this );
                manager.checkUpdate();
            } else {
                getVersionCodeAfter();
            }
        } else if (getVerRsaEntity.getResult() == 0) {
            Utils.showMessage( context, getVerRsaEntity.getMsg() );
            return;
        }


        //  将获取到的值verRsa和KeyRsa分的存在sharedPreferences
        SharedUtil.setString( context, "verRsa", getVerRsaEntity.verRsa );
        // getDatas reads back the verRsa and keyRsa stored here, so these writes must come before
        // the call below; they run for every result except 0.
        SharedUtil.setString( context, "keyRsa", getVerRsaEntity.keyRsa );

        // Sends the token request with code 103, so getCreate is reached only after a version
        // reply whose result is not 0.
        getDatas();


    }

    /**
     * Reads the static entity, so "version", "url" and "name" hold the verApp, appUrl and appInfo
     * of the last reply parsed by analyticMethod.
     */
    public static HashMap<String, String> getHashMap() {
        HashMap<String, String> updateversionHashMap = new HashMap<>();
        updateversionHashMap.put( "version", getVerRsaEntity.getVerApp() );
        updateversionHashMap.put( "url", getVerRsaEntity.getAppUrl() );
        updateversionHashMap.put( "name", getVerRsaEntity.getAppInfo() );
        return updateversionHashMap;
    }

    /***
     * 获取Aes解析token
     */
    private void getCreate(String jsonString) {

        // Result 1 means the reply carries an encrypted token; result 0 shows the server message;
        // any other value does nothing.
        AesEntity aEntity = GsonUtils.json2bean( jsonString, AesEntity.class );

        try {

            if (aEntity.getResult() == 1) {
                //   将获取到的aes串解密
                String json = aEntity.getAes();

                // The payload is Base64-decoded, then decrypted with careteAesKey, the key that
                // getDatas sent inside "rsa".
                byte[] bytesK = Base64.decode( json );
                byte[] bytesResult = AESFive.decrypt( bytesK, careteAesKey );

                // The decrypted bytes are read as UTF-8, trimmed and passed through AESFive.filter
                // before the JSON is parsed.
                AesTokenEntity atEntity = GsonUtils.json2bean( AESFive.filter( new String(bytesResult, "UTF-8").trim() ), AesTokenEntity.class );
                // On result 1 the cookie name and token are stored quietly; on any other result
                // the message is shown and the cookie is stored anyway.
                if (atEntity.getResult() == 1) {

                    //  将获取到的token 和 tokenValues分的存在sharedPreferences
                    SharedUtil.setString( context, "token", atEntity.cookie.name );
                    SharedUtil.setString( context, "tokenValues", atEntity.cookie.token );

                } else {

                    Utils.showMessage( context, atEntity.getMsg() );
                    SharedUtil.setString( context, "token", atEntity.cookie.name );
                    SharedUtil.setString( context, "tokenValues", atEntity.cookie.token );

                }

            } else if (aEntity.getResult() == 0) {

                Utils.showMessage( context, aEntity.getMsg() );

            }


        } catch (Exception e) {
            // A failure while decoding, decrypting or parsing is printed, and nothing is stored.
            e.printStackTrace();
        }

    }


    /**
     * 检查本地目录并跳转页面
     */
    public void getVersionCodeAfter() {

        // Navigation needs mounted external storage; without it a toast is shown and the screen
        // closes.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            // The app's root folder on the SD card; whether it exists decides the next screen.
            String rootPath = Utils.getSDCardPath() + Constants.ROOTPATH;
            file = new File( rootPath );

            // An existing root directory leads to ShowActivity, with the stored phone when it is
            // non-empty. A missing one is created and FlushActivity is opened.
            if (file.exists()) {
                // The phone extra is added only when a non-empty phone was stored; in both cases
                // ShowActivity opens and this screen finishes.
                if (null != phone && !phone.equals( "" )) {
                    Intent mIntent = new Intent( this, ShowActivity.class );
                    mIntent.putExtra( "phone", phone );
                    startActivity( mIntent );
                    finish();
                } else {
                    Intent mIntent = new Intent( context, ShowActivity.class );
                    startActivity( mIntent );
                    finish();
                }

            } else {
                // The folder is created before FlushActivity opens, so a later launch that finds
                // it goes to ShowActivity.
                file.mkdirs();
                Intent intent = new Intent( this, FlushActivity.class );
                startActivity( intent );
                finish();
            }

        } else {

            Toast.makeText( this, "本地SDCard未加载", Toast.LENGTH_SHORT ).show();
            finish();
        }
    }


    /**
     * 开启子线程，延时后请求版本信息
     */
    public void threadWelcome() {
        // The five-second wait and the resource lookups run off the UI thread; any exception,
        // including an interrupted sleep, is printed and no request is sent.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 子线程睡眠5秒
                    Thread.sleep( 5 * 1000 );

                    initApp = getResources().getString( R.string.ccd_init_url );
                    createAes = getResources().getString( R.string.ccd_createAes_url );
                    context = WelcomeActvity.this;
                    getVarResData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
