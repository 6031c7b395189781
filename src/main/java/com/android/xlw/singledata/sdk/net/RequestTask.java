package com.android.xlw.singledata.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.android.xlw.singledata.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestTask extends AsyncTask<Map<String, Object>, Integer, Map<String, String>> {

    private Context context;
    private String url;
    private ResponseCallback callback;

    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(7);
    public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();


    public RequestTask(Context context, String url, ResponseCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Map<String, String> request(Map<String, Object>... params) {
        Map<String, Object> objectMap = params[0];
        XLWHttpUtils.HttpResult result = XLWHttpUtils.postRequest(context, url, objectMap);
        String message = result.getMessage(); //获取message
        String data = result.getData(); //从服务器获取数据
        Map<String, String> responseMap = new HashMap<>();
        responseMap.put("msg", message);
        responseMap.put("data", data);
        Logger.e("RequestTask", "data:" + responseMap.get("data"));
        return responseMap;
    }

    /**
     * 根据返回值返回相应请求数据
     *
     * @param map 请求结果
     */
    protected void deliverResult(Map<String, String> map) {
        super.onPostExecute(map);
        String data = map.get("data");
        String msg = map.get("msg");
        if (callback != null) {
            callback.onResponse(data, msg);
        }
    }

    @Override
    protected Map<String, String> doInBackground(Map<String, Object>... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(Map<String, String> stringStringMap) {
        deliverResult(stringStringMap);
    }
}
