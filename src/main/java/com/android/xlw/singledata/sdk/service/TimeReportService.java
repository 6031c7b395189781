/*
 * Uploads locally stored play-session records to a report endpoint when the service is created,
 * then stops the service. It reads sessions through SessionDao and stops at once if there are
 * none. Otherwise it builds a parameter map from the user id, the game and channel ids, a
 * signature and the JSON-encoded sessions, and sends it with RequestTask on its cachedThreadPool.
 * The callback clears the stored sessions only when the reply parses with errorNum 0, and it ends
 * by calling stopSelf, so unsent records stay stored for the next run.
 */
package com.android.xlw.singledata.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.xlw.singledata.sdk.db.SessionDao;
import com.android.xlw.singledata.sdk.net.RequestTask;
import com.android.xlw.singledata.sdk.net.ResponseCallback;
import com.android.xlw.singledata.sdk.util.ConfigReader;
import com.android.xlw.singledata.sdk.util.GameDataStore;
import com.android.xlw.singledata.sdk.util.JsonUtils;
import com.android.xlw.singledata.sdk.util.Logger;
import com.android.xlw.singledata.sdk.util.SignUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeReportService extends Service {


    /**
     * Returning null means clients cannot bind, so the service runs only when it is started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("SingleDataApi", "上报服务器创建");
        // The upload starts in onCreate, which runs once per service instance, so further start
        // requests while the service is alive do not send again.
        uploadTimeRecords(this.getApplicationContext());
    }

    private void uploadTimeRecords(final Context context) {
        List<?> sessions = SessionDao.getInstance(context).querySessions();
        // Nothing to send, so stop here, because no callback will be created to stop the service
        // later.
        if (sessions.size() == 0) {
            Logger.warn("SingleDataApi", "没有需要上报的时间数据");
            stopSelf();
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("action", "gameTimes");
        paramsMap.put("gameUserId", GameDataStore.getGameUserId(context));
        paramsMap.put("gameId", ConfigReader.getString(getApplication(), "GAME_ID"));
        paramsMap.put("channelId", ConfigReader.getString(getApplication(), "CHANNEL_ID"));
        // The signature covers only the JSON of action, gameUserId, gameId and channelId; sign and
        // gameTimeData are added afterwards and are not part of it.
        String sign = SignUtils.sign(JsonUtils.toJson(paramsMap));
        paramsMap.put("sign", sign);
        String mapList = JsonUtils.toJson(sessions);
        // The sessions go in as one JSON string value inside the map, not as nested structured
        // data.
        paramsMap.put("gameTimeData", mapList);
        Logger.info("SingleDataApi", "mapList:" + mapList);
        ResponseCallback reportTime = new ResponseCallback() {
            @Override
            public void onResponse(String data, String errorMessage) {
                // Null or empty data skips parsing and leaves the stored sessions untouched; the
                // service still stops below.
                if (!TextUtils.isEmpty(data)) {
                    Logger.warn("SingleDataApi", "data:" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int errorNum = jsonObject.getInt("errorNum");
                        // Only errorNum 0 counts as success; any other value keeps the sessions so
                        // a later run sends them again.
                        if (errorNum == 0) {
                            Logger.warn("SingleDataApi", "action:" + jsonObject.getString("action") + ",message:" + jsonObject.getString("message"));
                            //上报成功，清理已上报的记录
                            SessionDao.getInstance(context).clearSessions();
                            Logger.info("SingleDataApi", "清理历史上报信息");
                        } else {
                            Logger.warn("SingleDataApi", "上报失败,errorNum:" + errorNum + ",message:" + jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        stopSelf();
                    }
                }
                stopSelf();

            }
        };
        RequestTask requestTask = new RequestTask(getApplication(), "http://report.example/index/index", reportTime);
        // The request is asynchronous, so onCreate returns before any reply and the service stays
        // alive until the callback calls stopSelf.
        requestTask.executeOnExecutor(RequestTask.cachedThreadPool, paramsMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("SingleDataApi", "上报服务销毁");
    }

}
