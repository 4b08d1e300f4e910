/*
 * Fetches a URL on a TaskExecutor background thread. When the server answers 200 with JSON whose
 * status is "ok", the "text" field is opened as a link through ThemeUtils.openMarket. One
 * HttpClient is created lazily and shared by all requests.
 */
package com.elbelix.utils;

import com.zenvivel.thread.TaskExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 消息发送处理类
 */
public final class RequestSender {

    private static HttpClient httpClient = null;

    /**
     * 发送接口请求的方法
     *
     * @param url 请求地址
     */
    public static void sendRequest(final String url) {
        // The client is created on the calling thread before the task is queued, so the worker
        // always finds it non-null.
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //发送请求
                try {
                    HttpGet get = new HttpGet(url);
                    HttpResponse response = httpClient.execute(get);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String ret = StreamUtils.readStreamToString(response.getEntity().getContent());
                        JSONObject json = new JSONObject(ret);
                        // A missing key makes get throw, and a non-string value fails the cast.
                        // Both end in the catch below, so nothing is opened.
                        String status = (String) json.get("status");
                        String text = (String) json.get("text");

                        // Any other status, like a non-200 reply, is ignored without any feedback
                        // to the user.
                        if ("ok".equals(status)) {
                            ThemeUtils.openMarket(text);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
