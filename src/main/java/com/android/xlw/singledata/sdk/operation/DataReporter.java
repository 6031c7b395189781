package com.android.xlw.singledata.sdk.operation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.xlw.singledata.sdk.interf.RegistCallback;
import com.android.xlw.singledata.sdk.net.RequestTask;
import com.android.xlw.singledata.sdk.net.ResponseCallback;
import com.android.xlw.singledata.sdk.util.DeviceInfo;
import com.android.xlw.singledata.sdk.util.GameDataStore;
import com.android.xlw.singledata.sdk.util.JsonUtils;
import com.android.xlw.singledata.sdk.util.Logger;
import com.android.xlw.singledata.sdk.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataReporter {

    private static DataReporter instance;

    private DataReporter() {

    }

    public static DataReporter getInstance() {
        if (instance == null) {
            synchronized (DataReporter.class) {
                if (instance == null) {
                    instance = new DataReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 注册
     *
     * @param context   上下文
     * @param game_id   游戏ID
     * @param chanel_id 渠道ID
     * @param callback  回调接口，向外部通知注册情况
     */
    public void register(final Context context, String game_id, String chanel_id, final RegistCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "registerUser");
        map.put("gameId", game_id);

        String deviceId = DeviceInfo.getDeviceId(context);
        map.put("deviceId", deviceId);
        String appVersion = DeviceInfo.getAppVersion(context);
        map.put("version", appVersion);
        map.put("channelId", chanel_id);
        String str = JsonUtils.toJson(map);
        //签名
        String sign = SignUtils.sign(str);
        map.put("sign", sign);
        RequestTask task = new RequestTask(context, "http://stats.example/index/index", new ResponseCallback() {
            @Override
            public void onResponse(String data, String msg) {
                if (!TextUtils.isEmpty(data)) {
                    Logger.e("SingleDataApi", "data:" + data);
                    try {

                        JSONObject jsonObject = new JSONObject(data);
                        int errorNum = jsonObject.getInt("errorNum");
                        if (errorNum == 0) {
                            String gameUserId = jsonObject.getString("gameUserId");
                            if (!TextUtils.isEmpty(gameUserId)) {
                                Logger.e("SingleDataApi", "用户唯一标识请求成功,gameUserId:" + gameUserId);
                                GameDataStore.setGameUserId(context, gameUserId);
                                //回调通知注册成功
                                if (callback != null) {
                                    callback.registSuccess();
                                }
                            }
                        } else {
                            String message = jsonObject.getString("message");
                            Logger.e("SingleDataApi", "唯一标识获取失败,errorNum:" + errorNum + ",message:" + message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        task.executeOnExecutor(RequestTask.cachedThreadPool, map);
    }

    /**
     * 获取用户登录session
     *
     * @param context   上下文
     * @param activity  当前界面
     * @param chanel_id 渠道ID
     * @param date      当前时间
     * @param game_id   游戏ID
     */
    public void login(Context context, Activity activity, String chanel_id, String date, String game_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "loginStart");
        map.put("channelId", chanel_id); //游戏渠道ID
        map.put("date", date); //时间
        map.put("deviceId", DeviceInfo.getDeviceId(context)); //设备号
        map.put("gameId", game_id);       //游戏id
        String gameUserId = GameDataStore.getGameUserId(context);
        map.put("gameUserId", gameUserId);//用户唯一标识
        map.put("mac", DeviceInfo.getMacAddress(context));         //mac地址
        String mobileType = DeviceInfo.getDeviceModel();
        map.put("mobileType", mobileType);//设备型号
        map.put("networkType", DeviceInfo.getNetworkType(context));//网络类型
        map.put("os", "android"); //operation system
        String osVersion = DeviceInfo.getOsVersion();
        map.put("osVersion", osVersion);            //安卓系统版本号
        String appVersion = DeviceInfo.getAppVersion(context);
        map.put("version", appVersion);          //版本号
        String operatorName = DeviceInfo.getOperatorName(context);
        map.put("carrierno", operatorName);        //运营商名称
        String imsi = DeviceInfo.getImsi(context);
        map.put("imsi", imsi);
        String lac = DeviceInfo.getLac(context);
        map.put("lac", lac);
        String screenWidth = String.valueOf(DeviceInfo.getScreenWidth(context));
        map.put("screenwidth",screenWidth);
        String screenHeight = String.valueOf(DeviceInfo.getScreenHeight(context));
        map.put("screenheight", screenHeight);
        String screenOrientation = String.valueOf(DeviceInfo.getScreenOrientation(activity));
        map.put("orientation", screenOrientation);
        String androidId = DeviceInfo.getAndroidId(context);
        map.put("o1", androidId);
        String packageName = DeviceInfo.getPackageName(context);
        map.put("pkgname",packageName);
        String bssid = DeviceInfo.getBssid(context);
        map.put("bssid",bssid);
        String screenDensity = DeviceInfo.getScreenDensity(activity);
        map.put("dpr",screenDensity);
        String screenSizeLevel = DeviceInfo.getScreenSizeLevel(context);
        map.put("devicetype",screenSizeLevel);
        String simOperator = DeviceInfo.getSimOperator(context);
        map.put("plmn",simOperator);
        String longitude = DeviceInfo.getLongitude(context);
        map.put("lon",longitude);
        String latitude = DeviceInfo.getLatitude(context);
        map.put("lat",latitude);
        String userAgent = DeviceInfo.getUserAgent(context);
        map.put("ua",userAgent);
        map.put("gpid", "o1");
        map.put("secure", "0");
        String str = JsonUtils.toJson(map);
        //签名
        String sign = SignUtils.sign(str);
        map.put("sign", sign);
        map.put("referer", "");
        sendRequest(context, map, "http://stats.example/index/index");
    }

    /**
     * 获得道具
     */
    public void reward(Context context, String game_id, String chanel_id, String item, String itemNumber, String reason, String remainingAmount) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "reward");
        map.put("gameUserId", GameDataStore.getGameUserId(context));//用户唯一标识
        map.put("gameId", game_id);//游戏ID
        String appVersion = DeviceInfo.getAppVersion(context);
        map.put("version", appVersion);//版本号
        map.put("channelId", chanel_id);//渠道号
        map.put("item", item);//奖励项目
        map.put("itemNumber", itemNumber);//奖励数量
        map.put("reason", reason);//奖励的原因
        map.put("remainingAmount", remainingAmount);//剩余数量
        String str = JsonUtils.toJson(map);
        //签名
        String sign = SignUtils.sign(str);
        map.put("sign", sign);
        sendRequest(context, map, "http://stats.example/index/index");
    }

    /**
     * 消费
     */
    public void consume(Context context, String game_id, String chanel_id, String item, String itemNumber, String reason, String remainingAmount) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "consume");
        map.put("gameUserId", GameDataStore.getGameUserId(context));//用户唯一标识
        map.put("gameId", game_id);//游戏ID
        map.put("version", DeviceInfo.getAppVersion(context));//版本号
        map.put("channelId", chanel_id);//渠道号
        map.put("item", item);//消费项目
        map.put("itemNumber", itemNumber);//消费数量
        map.put("reason", reason);//消费的原因
        map.put("remainingAmount", remainingAmount);//消费剩余数量
        String str = JsonUtils.toJson(map);
        //签名
        String sign = SignUtils.sign(str);
        map.put("sign", sign);
        sendRequest(context, map, "http://stats.example/index/index");
    }

    /**
     * 开始任务
     */
    public void beginMission(Context context, String game_id, String chanel_id,String mission_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "beginMission");
        map.put("gameUserId", GameDataStore.getGameUserId(context));//用户唯一标识
        map.put("gameId", game_id);//游戏ID
        map.put("version", DeviceInfo.getAppVersion(context));//版本号
        map.put("channelId", chanel_id);//渠道号
        map.put("missionId", mission_id);
        String str = JsonUtils.toJson(map);
        //签名
        String sign = SignUtils.sign(str);
        map.put("sign", sign);
        sendRequest(context, map, "http://stats.example/index/index");
    }
    /**
     * 完成任务
     */
    public void completeMission(Context context, String game_id, String chanel_id, String mission_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "complateMission");
        map.put("gameUserId", GameDataStore.getGameUserId(context));//用户唯一标识
        map.put("gameId", game_id);//游戏ID
        map.put("version", DeviceInfo.getAppVersion(context));//版本号
        map.put("channelId", chanel_id);//渠道号

        map.put("missionId", mission_id); //任务ID
        String str = JsonUtils.toJson(map);
        //签名
        String sign = SignUtils.sign(str);
        map.put("sign", sign);
        sendRequest(context, map, "http://stats.example/index/index");
    }

    /**
     * mission未完成时提交结果
     */
    public void failMission(Context context, String game_id, String chanel_id, String reason, String mission_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "failedMission");
        map.put("gameUserId", GameDataStore.getGameUserId(context));//用户唯一标识
        map.put("gameId", game_id);//游戏ID
        map.put("version", DeviceInfo.getAppVersion(context));//版本号
        map.put("channelId", chanel_id);//渠道号
        map.put("reason", reason);//任务失败原因
        map.put("missionId", mission_id);
        String str = JsonUtils.toJson(map);
        //签名
        String sign = SignUtils.sign(str);
        map.put("sign", sign);
        sendRequest(context, map, "http://stats.example/index/index");
    }

    /**
     * 提交用户等级
     */
    public void userLevel(Context context, String game_id, String chanel_id, String level) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "userLevel");
        map.put("gameUserId", GameDataStore.getGameUserId(context));//用户唯一标识
        map.put("gameId", game_id);//游戏ID
        map.put("version", DeviceInfo.getAppVersion(context));//版本号
        map.put("channelId", chanel_id);//渠道号
        map.put("level", level);
        String str = JsonUtils.toJson(map);
        //签名
        String sign = SignUtils.sign(str);
        map.put("sign", sign);
        sendRequest(context, map, "http://stats.example/index/index");
    }

    /**
     * 用户自定义
     */
    public void custom(Context context, String game_id, String chanel_id, String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "custom");
        map.put("gameUserId", GameDataStore.getGameUserId(context));//用户唯一标识
        map.put("gameId", game_id);//游戏ID
        map.put("version", DeviceInfo.getAppVersion(context));//版本号
        map.put("channelId", chanel_id);//渠道号
        map.put("customName", key);
        map.put("customValue", value);
        String str = JsonUtils.toJson(map);
        //签名
        String sign = SignUtils.sign(str);
        map.put("sign", sign);
        sendRequest(context, map, "http://stats.example/index/index");
    }

    /**
     * 发送网络请求
     */
    private void sendRequest(final Context context, Map<String, Object> map, String action) {
        RequestTask task = new RequestTask(context, action, new ResponseCallback() {
            @Override
            public void onResponse(String data, String msg) {
                if (!TextUtils.isEmpty(data)) {
                    Logger.e("SingleDataApi", "data:" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int errorNum = jsonObject.getInt("errorNum");
                        String action = jsonObject.getString("action");
                        if (errorNum == 0) {
                            String message = jsonObject.getString("message");
                            Logger.e("SingleDataApi", "action:" + action + ",message:" + message);
                        } else {
                            String message = jsonObject.getString("message");
                            Logger.e("SingleDataApi", "action:" + action + ",errorNum:" + errorNum + ",message:" + message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        task.executeOnExecutor(RequestTask.cachedThreadPool, map);
    }
}
