/*
 * Sends params as the body of a request to url on a new background thread and hands the whole
 * response text to the callback. Because output is enabled, an HTTP URL sends a POST, and both the
 * connect and the read time out after 5000 ms. onSuccess receives the response and onError follows
 * any exception; both run on that background thread rather than the caller's.
 */
package org.cocos2dx.javascript;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class HttpHelper {
    private static String TAG = "HttpHelper";

    public static void sendRequest(final String url, final String params, final HttpCallback callback) {
        // A new thread is started on every call, so the method returns at once and requests from
        // separate calls may finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrintWriter out = null;
                BufferedReader in = null;
                String result = "";
                try {
                    URL realUrl = new URL(url);
                    // 打开和URL之间的连接
                    URLConnection conn = realUrl.openConnection();
                    // 设置通用的请求属性
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                    // 设置连接超时时间和读取超时时间
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // 发送POST请求必须设置如下两行
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // 获取URLConnection对象对应的输出流
                    out = new PrintWriter(conn.getOutputStream());
                    // 发送请求参数
                    out.print(params);
                    // flush输出流的缓冲
                    out.flush();
                    // 定义BufferedReader输入流来读取URL的响应
                    in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line = "";
                    // readLine drops line breaks, so a multi-line response reaches the callback
                    // joined into one string.
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                    callback.onSuccess(result);
                } catch (Exception e) {
                    System.out.println("POST request error" + e);
                    e.printStackTrace();
                    // Any exception ends up here, including one thrown by onSuccess itself, and
                    // the callback then hears of it only through onError with no details.
                    callback.onError();
                } finally {
                    // Both streams are closed whether the request succeeded or not; a failure
                    // while closing is only printed.
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();



    }
}
