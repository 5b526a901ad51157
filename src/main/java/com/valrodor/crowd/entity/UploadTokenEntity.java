/*
 * Bean that bundles a result code, a message, a Cookie, a user id and a head_oss string, with an
 * empty constructor and an all-fields constructor. The type only stores values and checks none of
 * them.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 * 用途: 用户保存https上传的相应参数
 */

public class UploadTokenEntity implements Serializable {

    /**
     * result, cookie and msg are public, while userId and head_oss are private, so only the last
     * two must go through their accessors.
     */
    public int result;
    public Cookie cookie;
    public String msg;
    private String userId;
    private String head_oss;

    public UploadTokenEntity() {
    }

    public UploadTokenEntity(int result, Cookie cookie, String msg, String userId, String head_oss) {
        this.result = result;
        this.cookie = cookie;
        this.msg = msg;
        this.userId = userId;
        this.head_oss = head_oss;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Cookie getCookie() {
        return cookie;
    }

    public void setCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHead_oss() {
        return head_oss;
    }

    public void setHead_oss(String head_oss) {
        this.head_oss = head_oss;
    }


    @Override
    public String toString() {
        // The cookie is rendered by Cookie's own toString, and a null cookie appears as the text
        // null.
        return "UploadTokenEntity{" +
                "result=" + result +
                ", cookie=" + cookie +
                ", msg='" + msg + '\'' +
                ", userId='" + userId + '\'' +
                ", head_oss='" + head_oss + '\'' +
                '}';
    }
}
