/*
 * Request callbacks: a request number with a result string, or an error string.
 */
package com.valrodor.crowd.listener;

/**
 * 描述  请求监听
 */

public interface  RequestListener {

    void  onComplete(int reqnum, String str);

    void onException(String str);
}
