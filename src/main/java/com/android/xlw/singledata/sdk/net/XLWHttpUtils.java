package com.android.xlw.singledata.sdk.net;

import android.content.Context;

import com.android.xlw.singledata.sdk.util.Logger;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

public class XLWHttpUtils {

    /**
     * 以POST方式请求数据
     *
     * @param context 上下文
     * @param reqUrl  请求路径
     * @param params  请求参数
     * @return 请求结果
     */
    public static HttpResult postRequest(Context context, String reqUrl, Map<String, Object> params) {

        String url = reqUrl + ParamBuilder.buildQuery(params);
        try {
            Logger.debug("url", URLDecoder.decode(url,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("XLWHttpUtils", "没有可用网络连接");
            return new HttpResult(ResultCode.HTTP_ERROR, "没有可用网络连接", "");
        }
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        try {
            String param = ParamBuilder.buildBody(params);
            Logger.info("SingleDataApi", "param:" + param);
            URL u = new URL(reqUrl);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Content-Length", String.valueOf(param.getBytes().length));
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();
            dos = new DataOutputStream(connection.getOutputStream());
            dos.write(param.getBytes());
            Logger.info("XLWHttpUtils", "params:"+param);
            dos.flush();
            dos.close();

            Logger.debug("XLWHttpUtils", "respinseCode:" + connection.getResponseCode());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                String info = StreamUtils.readStream(inputStream);
                return new HttpResult(ResultCode.HTTP_OK, "请求成功", info);
            } else {
                Logger.debug("XLWHttpUtils", "Post方式请求失败,response返回码：" + connection.getResponseCode());
                return new HttpResult(ResultCode.HTTP_ERROR, "请求失败,http返回码:" + connection.getResponseCode(), "");
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new HttpResult(ResultCode.HTTP_ERROR, e.getMessage(), null);
        } finally {
            Logger.debug("XLWHttpUtils", "关闭所有的连接");
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * 请求结果
     */
    public enum ResultCode {
        HTTP_OK,
        HTTP_ERROR
    }

    /**
     * 网络请求结果封装类
     */
    public static class HttpResult {
        private ResultCode resultCode;// 状态码
        private String data;
        private String message;

        public HttpResult(ResultCode resultCode, String message, String data) {
            this.resultCode = resultCode;
            this.data = data;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public String getData() {
            return data;
        }
    }

}
