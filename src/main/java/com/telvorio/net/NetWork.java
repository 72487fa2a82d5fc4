/*
 * Runs one HTTP request on a new background thread and hands the outcome back through a Handler as
 * a NetMessage. startConnection stores the JSON body, URL and method, then run sends GET or DELETE
 * when the body is null and PUT or POST otherwise. Each path reads the response only on HTTP 200,
 * parses its integer Code field, and posts that code with the body. OnThreadConn is a separate
 * static, blocking variant that returns the raw body string to its caller.
 */
package com.telvorio.net;

import android.content.Context;
import android.os.Handler;

import com.telvorio.common.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         网络请求，包括上传数据和获取数据
 */
public class NetWork implements Runnable {
    public static final String TAG="NetWork";
    Handler mHandler;
    INetWork netWork;
    String url;
    JSONObject obj;
    String type;
    Context mContext;

    public NetWork(Context context, Handler handler, INetWork iNetWork) {
        this.mContext = context;
        mHandler = handler;
        netWork = iNetWork;
    }

    /**
     * The started thread reads these fields in run, so they must be set before start, as done
     * here.
     */
    public void startConnection(JSONObject json, String url, String type) {
        obj = json;
        this.url = url;
        this.type = type;
        new Thread(this).start();
    }

    @Override
    public void run() {

        L.e("---请求URL---",url);
        // A null body selects the read path, and type then picks GET or DELETE inside connection.
        if (obj == null)
            connection(url);// 获取请求
        else {
            uploadData(obj, url, type);// 上传数据
        }
    }

    /**
     * 提交数据的的连接（PUT和POST方法）
     *
     * @param obj
     * @param url
     * @param type
     */
    public void uploadData(JSONObject obj, String url, String type) {
        String fromNet = "";
        OutputStream outStream;
        HttpURLConnection conn = null;
        byte[] data = obj.toString().getBytes();
        L.e("---请求参数---",obj.toString());
        // Only PUT and POST are handled here. The JSON text is sent as the request body, encoded
        // with the platform default charset.
        if (type.equals("PUT")) {
            conn = NetUtil.putConnectionService(data, url);
        } else if (type.equals("POST")) {
            conn = NetUtil.postConnectionService(data, url);
        }
        try {

            outStream = conn.getOutputStream();
            outStream.write(data);// 写入请求的字符串
            outStream.flush();
            // A non-200 response leaves fromNet empty, and the JSON parsing below then fails.
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                fromNet = new String(NetUtil.readInputStream(inputStream),
                        "utf-8");
            }
            outStream.close();

        } catch (Exception e) {
            L.e(TAG, e);
            fromNet = "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // code stays 0 unless the body parses and holds an integer Code field. For example, the
        // body {"Code":3} posts code 3, which sends the user to the login screen.
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(fromNet);
            code = jsonObject.getInt("Code");
        } catch (JSONException e) {
            L.e(TAG, e);
            fromNet = "";
            // fromNet is cleared first, so the finally block posts an empty body.
            return;
        } finally {
            // 解析失败时也以code为0通知结果
            L.e(TAG, "返回结果： " + fromNet);
            mHandler.post(new NetMessage(netWork, mContext, code, fromNet));
        }

    }

    /**
     * 获取数据(返回字符串)
     */
    public static String OnThreadConn(JSONObject obj, String url, String type) {
        // Runs on the caller's thread and blocks until the response is read. Any method name other
        // than PUT, POST or DELETE opens a GET connection. Returns an empty string on a non-200
        // response or an I/O error.
        String fromNet = "";
        OutputStream outStream;
        HttpURLConnection conn = null;
        byte[] data = null;
        if (obj != null)
            data = obj.toString().getBytes();
        if (type.equals("PUT")) {
            conn = NetUtil.putConnectionService(data, url);
        } else if (type.equals("POST")) {
            conn = NetUtil.postConnectionService(data, url);
        } else if (type.equals("DELETE")) {
            conn = NetUtil.deleteConnectionService(url);
        } else {
            conn = NetUtil.getConnectionService(url);
        }
        // GET and DELETE send no body, so only the response is read.
        if (type.equals("GET") || type.equals("DELETE")) {
            try {
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    fromNet = new String(NetUtil.readInputStream(inputStream),
                            "utf-8");

                }
            } catch (IOException e1) {
                e1.printStackTrace();
                fromNet = "";
            }
        } else {
            // PUT and POST write the body and close the stream before asking for the response
            // code.
            try {
                outStream = conn.getOutputStream();
                outStream.write(data);// 写入请求的字符串
                outStream.flush();
                outStream.close();
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    fromNet = new String(NetUtil.readInputStream(inputStream),
                            "utf-8");
                }
            } catch (Exception e) {
                L.e(TAG, e);
                e.printStackTrace();
                fromNet = "";
            }
        }
        if (conn != null)
            conn.disconnect();

        return fromNet;

    }

    /**
     * 获取数据(有数据返回)
     *
     * @param url
     */
    public void connection(String url) {
        // Reads the response of a GET or DELETE, chosen by the type field set in startConnection,
        // then parses Code the same way uploadData does.
        String fromNet = "";
        L.e(TAG,"请求参数："+url);
        HttpURLConnection conn = null;
        if (type.equals("DELETE"))// 删除数据
            conn = NetUtil.deleteConnectionService(url);
        else {
            conn = NetUtil.getConnectionService(url);
        }
        try {
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                fromNet = new String(NetUtil.readInputStream(inputStream),
                        "utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            fromNet = "";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(fromNet);
            code = jsonObject.getInt("Code");
            // On success the body is re-serialised from the parsed object, so the callback gets
            // the same fields in JSONObject's own formatting.
            if (code == 1)
                fromNet = jsonObject.toString();
        } catch (JSONException e) {
            L.e(TAG, e);
            fromNet = "";
            return;
        } finally {
            // 解析失败时也以code为0通知结果
            L.e(TAG, "get:code:" + code + "  " + fromNet);
            mHandler.post(new NetMessage(netWork, mContext, code, fromNet));
        }

    }


}
