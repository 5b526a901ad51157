/*
 * Stores and reads two string values in the private "userinfo" SharedPreferences file. The editor
 * is created once in the constructor and reused by every setter.
 */
package com.valrodor.crowd.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;


    public SPUtils(Context context) {
        sp = context.getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    // 设置用户的手机号
    public void setSjh(String sjh) {
        editor.putString("USER_SJH",sjh);
        // commit writes synchronously on the calling thread; its success flag is ignored.
        editor.commit();
    }

    // 获取用户的手机号
    public String getSjh() {
        // Returns an empty string when nothing has been stored yet.
        return  sp.getString("USER_SJH", "");
    }


    // 设置用户的身份证号
    public void setSfz(String sfz) {
        editor.putString("SFZ",sfz);
        editor.commit();
    }

    // 获取用户的身份证号
    public String getSfz() {
        return  sp.getString("SFZ", "");
    }



}
