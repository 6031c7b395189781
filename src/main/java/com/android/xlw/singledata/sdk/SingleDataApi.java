/*
 * Turns the host game's lifecycle calls and gameplay events into saved session-length records and
 * event reports. init runs on the main thread; it reads the channel and game IDs from config and
 * stamps a start time. onLoginStart registers a first-time user and then logs in; for a known user
 * it first tries to rebuild an unreported session from the timer record, then logs in. onPause and
 * onResume bracket background periods: a pause of more than 10 seconds closes the old session,
 * saves it through SessionDao and reports it. onEixtGame saves the last session and clears the
 * stored times. The event methods pass to DataReporter only after checkParameters passes.
 */
package com.android.xlw.singledata.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.xlw.singledata.sdk.db.SessionDao;
import com.android.xlw.singledata.sdk.interf.RegistCallback;
import com.android.xlw.singledata.sdk.net.NetworkUtils;
import com.android.xlw.singledata.sdk.operation.DataReporter;
import com.android.xlw.singledata.sdk.operation.Reporter;
import com.android.xlw.singledata.sdk.util.ActivityTracker;
import com.android.xlw.singledata.sdk.util.ConfigReader;
import com.android.xlw.singledata.sdk.util.DeviceInfo;
import com.android.xlw.singledata.sdk.util.GameDataStore;
import com.android.xlw.singledata.sdk.util.Logger;
import com.android.xlw.singledata.sdk.util.ReportTimer;
import com.android.xlw.singledata.sdk.util.TimeFormat;

/**
 * 数据上报接口类
 */

public class SingleDataApi {

    /**
     * Lazily created single instance; mContext, mChannelId and gameId are assigned only inside
     * init's posted runnable, so every other method sees them unset until that runnable has run.
     */
    private static SingleDataApi singleDataApi;
    private Context mContext;
    private String mChannelId = "";//渠道ID
    private String gameId;
    /**
     * In-memory start time set by init; onLoginStart persists it and passes it to login as text,
     * while onResume replaces the persisted copy with the resume time.
     */
    private long gameStartTime;//游戏启动时间
    /**
     * Bound to the main looper, so the runnables from init and onLoginStart run on the main thread
     * in the order they were posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private SingleDataApi() {

    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from building two instances.
     */
    public static SingleDataApi getInstance() {
        if (singleDataApi == null) {
            synchronized (SingleDataApi.class) {
                if (singleDataApi == null) {
                    singleDataApi = new SingleDataApi();
                }
            }
        }
        return singleDataApi;
    }

    /**
     * 设置日志是否可用
     */
    public boolean isDebug(boolean enable) {
        // Sets the global Logger switch and hands the argument back unchanged.
        Logger.enabled = enable;
        return enable;
    }

    /**
     * SDK初始化
     */
    public void init(final Activity activity) {
        // Posted rather than run in place, so the fields are filled in later; an event method
        // called right after init can still find them empty.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("SingleDataApi", "init");
                if (activity == null) {
                    Logger.debug("SingleDataApi", "init failed, context is null");
                    return;
                }
                ActivityTracker.attach(activity);
                mContext = activity.getApplicationContext();
                //读取渠道ID
                mChannelId = ConfigReader.getString(mContext, "CHANNEL_ID");
                // Each early return leaves the fields after it unset, for example gameId stays
                // null when the channel id is missing, so later checks keep failing.
                if (TextUtils.isEmpty(mChannelId)) {
                    Logger.debug("SingleDataApi", "init failed, channelId is null");
                    return;
                }
                //读取游戏ID
                gameId = ConfigReader.getString(mContext, "GAME_ID");
                if (TextUtils.isEmpty(gameId)) {
                    Logger.debug("SingleDataApi", "init failed, gameId is null");
                    return;
                }
                // 设置游戏挂起时间为无效时间
                GameDataStore.clearGameOnPauseTime(mContext);
                // 记录游戏启动时间
                gameStartTime = System.currentTimeMillis();

                Logger.debug("SingleDataApi", "init success");
            }
        });

    }

    /**
     * 游戏切换到前台
     *
     * @param applicationContext 上下文
     */
    public void onResume(@NonNull Context applicationContext) {
        Logger.debug("SingleDataApi", "onResume事件触发");

        // Read once so that the gap test and the new stored start time use the same instant.
        long nowTime = System.currentTimeMillis();

        // 获取游戏挂起时间
        long gameOnPauseTime = GameDataStore.getGameOnPauseTime(applicationContext);

        // -1L is read as "no pause recorded", and such a resume counts as the same session.
        // Example: pause at 1,000,000 ms, resume at 1,015,000 gives a gap of 15,000 > 10,000, so
        // the old session is closed.
        if (gameOnPauseTime != -1L && nowTime - gameOnPauseTime > 10 * 1000) {
            // 如果游戏挂起时间与当前时间在10秒之内代表同一个会话，超出10秒算新打开一个会话并记录游戏运行时长
            Logger.info("SingleDataApi", "onResume 新的会话");

            // A local that hides the field: this is the persisted start time, not the one init
            // kept in memory.
            long gameStartTime = GameDataStore.getGameStartTime(applicationContext);
            // 计算上次游戏启动到游戏退出使用时间
            long gameLaunchPauseTotal = (gameOnPauseTime - gameStartTime) / 1000;
            // 判断时间数据是否异常，如果异常，不进行上报处理
            boolean isError = (gameStartTime == -1L) | (gameOnPauseTime <= gameStartTime) | (gameLaunchPauseTotal <= 0);

            // The length is in whole seconds, so a session under one second is rejected. Example:
            // start 1,000,000 and pause 1,000,900 give 900 / 1000 = 0.
            if (isError) {
                Logger.debug("SingleDataApi", "时间数据异常，不进行上报");
            } else {
                Logger.info("SingleDataApi", "起始时间：" + TimeFormat.formatTime(gameStartTime) + ",结束时间：" + TimeFormat.formatTime(gameOnPauseTime));
                //时间数据无异常，保存记录，记录游戏时长
                SessionDao.getInstance(applicationContext)
                        .saveSession(String.valueOf(gameLaunchPauseTotal), String.valueOf(gameOnPauseTime),
                                DeviceInfo.getAppVersion(applicationContext), TimeFormat.formatDate(gameOnPauseTime));

                //上传当前会话数据
                if (TextUtils.isEmpty(GameDataStore.getGameUserId(applicationContext))) {
                    Logger.info("SingleDataApi", "gameUserId is null");
                } else {
                    // With no user id the saved session is not reported here; the new start time
                    // below is still written.
                    Reporter.reportTime(applicationContext);
                }
            }

            //更新游戏启动时间，这里需要记录游戏启动到前台的时间
            GameDataStore.setGameStartTime(applicationContext, nowTime);

        } else {
            // Reached both for a gap of 10 seconds or less and when no pause time was stored.
            Logger.info("SingleDataApi", "onResume 是同一个会话");
        }
        // 运行计时定时器
        ReportTimer.startTimer(applicationContext);
        // 用户返回了当前正在运行的app，设置游戏挂起时间为无效时间
        GameDataStore.clearGameOnPauseTime(applicationContext);

    }

    /**
     * 游戏切换到后台
     *
     * @param applicationContext 上下文
     */
    public void onPause(@NonNull Context applicationContext) {
        // Stops the timer and stamps the pause time that onResume later measures the gap and the
        // session end against.
        Logger.debug("SingleDataApi", "onPause");
        /**
         * 在游戏切换到后台或游戏挂起时候需要进行停止计时器，程序相应恢复后台应当再次启动计时器开启新的运行周期，记学记录游戏挂起时间
         *
         */
        ReportTimer.cancelTimer();
        GameDataStore.setGameOnPauseTimeToNow(applicationContext);
    }

    /**
     * 登录事件
     */
    public void onLoginStart(final Activity activity) {
        // Posted to the same main-thread queue as init, so when called after init it runs after
        // init's runnable.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                Logger.debug("SingleDataApi", "登录事件触发");
                if (mContext == null) {
                    Logger.debug("SingleDataApi", "context is null");
                    return;
                }
                if (TextUtils.isEmpty(mChannelId)) {
                    Logger.debug("SingleDataApi", "channelId is null");
                    return;
                }
                if (TextUtils.isEmpty(gameId)) {
                    Logger.debug("SingleDataApi", "gameId is null");
                    return;
                }
                // No user id yet: login and the time report happen only in the registration
                // callback, so with no network neither runs in this call, but the start time below
                // is still stored.
                if (TextUtils.isEmpty(GameDataStore.getGameUserId(mContext))) {
                    Logger.debug("SingleDataApi", "gameUserId is null, need to fetch promptly");

                    if (NetworkUtils.isNetworkConnected(mContext)) {
                        DataReporter.getInstance().register(mContext, gameId, mChannelId, new RegistCallback() {
                            @Override
                            public void registSuccess() {
                                // login receives the in-memory start time from init, not the
                                // persisted one.
                                DataReporter.getInstance().login(mContext, activity, mChannelId, String.valueOf(gameStartTime), gameId);
                                Reporter.reportTime(mContext);
                            }
                        });
                    } else {
                        Logger.debug("SingleDataApi", "没有可用网络");
                    }

                } else {
                    // 用户是老用户，需要判断是否需要上报上次游戏的游戏时长
                    Logger.debug("SingleDataApi", "不是新用户,用户唯一标识为:" + GameDataStore.getGameUserId(mContext));
                    // Any value other than -1L means the previous run's start time was never
                    // cleared, so its session length may not have been reported.
                    long oldGameStartTime = GameDataStore.getGameStartTime(mContext);
                    // 判断上次游戏启动时间是否有效，如果有效则说明游戏时长没有进行上报
                    if (oldGameStartTime != -1L) {

                        Logger.debug("SingleDataApi", "上次游戏启动时间:" + TimeFormat.formatTime(oldGameStartTime));
                        Logger.info("SingleDataApi", "上次的游戏时长没有上报？上次运行可能被强制关闭或程序崩溃，从计时器中记录的信息来追溯运行时长，如果合法，进行上报");
                        // 读取计时器中记录的时间
                        long lastTime = GameDataStore.getStickTimerRecord(mContext);
                        Logger.info("SingleDataApi", "计时器中记录的时间：" + TimeFormat.formatTime(lastTime));
                        // 计算上次游戏启动到游戏退出使用时间
                        long gameLaunchPauseTotal = (lastTime - oldGameStartTime) / 1000;
                        // The timer record is accepted only if it lies after the old start, before
                        // now, and gives at least one second. Example: start 1,000,000 and record
                        // 1,600,000 give 600 s.
                        if (lastTime > oldGameStartTime && System.currentTimeMillis() > lastTime && gameLaunchPauseTotal > 0) {

                            SessionDao.getInstance(mContext).saveSession(String.valueOf(gameLaunchPauseTotal), String.valueOf(lastTime), DeviceInfo.getAppVersion(mContext), TimeFormat.formatDate(lastTime));
                            Logger.info("SingleDataApi", "计时器中记录的时间数据合法，进行上报");
                            Reporter.reportTime(mContext);

                        } else {
                            Logger.info("SingleDataApi", "计时器中记录的时间数据不合法，不进行上报");
                        }

                    } else {
                        Logger.info("SingleDataApi", "上次的游戏时长在上次游戏退出时候已经上报");
                    }

                    // A known user logs in whether or not the recovery above saved anything.
                    DataReporter.getInstance().login(mContext, activity, mChannelId, String.valueOf(gameStartTime), gameId);
                }
                // 无论如何都要记录游戏启动时间
                GameDataStore.setGameStartTime(mContext, gameStartTime);
            }
        });
    }

    /**
     * 点击游戏退出按钮触发游戏完全退出时的事件
     */
    public void onEixtGame(final Activity activity) {
        // Runs right away on the caller's thread, unlike init and onLoginStart.
        Logger.debug("SingleDataApi", "eixtGame事件");
        // 游戏完全退出让计时器停止吧
        ReportTimer.cancelTimer();

        // These returns skip the clearing at the end, so the stored start and end times stay in
        // place.
        if (mContext == null) {
            Logger.debug("SingleDataApi", "context is null");
            return;
        }
        if (TextUtils.isEmpty(mChannelId)) {
            Logger.debug("SingleDataApi", "channelId is null");
            return;
        }
        if (TextUtils.isEmpty(gameId)) {
            Logger.debug("SingleDataApi", "gameId is null");
            return;
        }
        // 记录最终的退出时间
        GameDataStore.setGameEndTimeToNow(mContext);
        // 获取完全退出的游戏的游戏启动时间
        final long gameStartTime = GameDataStore.getGameStartTime(mContext);
        // 获取完全退出的游戏的结束时间
        long gameEndTime = GameDataStore.getGameEndTime(mContext);
        // 计算游戏时长
        long gameTotalTime = (gameEndTime - gameStartTime) / 1000;

        // 判断时间数据是否异常
        boolean isError = (gameStartTime == -1L) | (gameEndTime <= gameStartTime) | (gameTotalTime <= 0);

        // Example: stored start 2,000,000 and end 2,120,000 give (120,000) / 1000 = 120 s, which
        // is saved.
        if (isError) {
            Logger.debug("SingleDataApi", "时间数据异常，不进行上报");
        } else {
            Logger.info("SingleDataApi", "起始时间：" + TimeFormat.formatTime(gameStartTime) + ",结束时间：" + TimeFormat.formatTime(gameEndTime));
            // Saved before the user-id check, so the record exists even when registration cannot
            // run yet.
            SessionDao.getInstance(mContext).saveSession(String.valueOf(gameTotalTime), String.valueOf(gameEndTime), DeviceInfo.getAppVersion(mContext), TimeFormat.formatDate(gameEndTime));

            if (TextUtils.isEmpty(GameDataStore.getGameUserId(mContext))) {
                Logger.info("SingleDataApi", "gameUserId is null, need to fetch promptly");
                if (NetworkUtils.isNetworkConnected(mContext)) {
                    DataReporter.getInstance().register(mContext, gameId, mChannelId, new RegistCallback() {
                        @Override
                        public void registSuccess() {
                            // Uses the final local read from the store at exit; clearing the store
                            // afterwards does not change the captured value.
                            DataReporter.getInstance().login(mContext, activity, mChannelId, String.valueOf(gameStartTime), gameId);
                            // 执行上报
                            Reporter.reportTime(mContext);
                        }
                    });
                } else {
                    Logger.info("SingleDataApi", "没有可用网络");
                }
            } else {
                // 执行上报
                Reporter.reportTime(mContext);
            }
        }
        // 清除时间记录
        GameDataStore.clearGameEndTime(mContext);
        // Both clears run on the error and success paths alike, once the three id checks have
        // passed.
        GameDataStore.clearGameStartTime(mContext);
    }

    /**
     * 金币获赠
     *
     * @param rewardName        奖励名称
     * @param virtualCoinsTotal 虚拟货币
     * @param rewardReason      获赠释义
     * @param virtualRemaining  剩余虚拟货币
     */
    public void onReward(String rewardName, String virtualCoinsTotal, String rewardReason, String virtualRemaining) {
        // Logged before the checks, so a dropped event still shows up in the log.
        Logger.debug("SingleDataApi", "金币获赠记录接口触发,奖励名称:" + rewardName + ",虚拟货币金额:" + virtualCoinsTotal + ",获赠理由:" + rewardReason + ",当前剩余虚拟货币:" + virtualRemaining);
        if (!checkParameters()) {
            return;
        }
        // Like every event method, passes the context, game id and channel id that init read.
        DataReporter.getInstance().reward(mContext, gameId, mChannelId, rewardName, virtualCoinsTotal, rewardReason, virtualRemaining);
    }

    /**
     * 虚拟物品使用
     *
     * @param virtualGoodsName 虚拟物品名称
     * @param virtualGoodsTotal 消耗物品数量
     * @param consumeReason    使用理由
     * @param virtualRemaining 剩余虚拟物品
     */
    public void onConsume(String virtualGoodsName, String virtualGoodsTotal, String consumeReason, String virtualRemaining) {
        Logger.debug("SingleDataApi", "虚拟物品使用接口触发,虚拟物品名称:" + virtualGoodsName + ",消耗物品数量:" + virtualGoodsTotal + ",理由:" + consumeReason + ",当前剩余虚拟货币:" + virtualRemaining);
        if (!checkParameters()) {
            return;
        }
        DataReporter.getInstance().consume(mContext, gameId, mChannelId, virtualGoodsName, virtualGoodsTotal, consumeReason, virtualRemaining);
    }

    /**
     * 开始关卡提交
     *
     * @param missionID 关卡
     */
    public void onBeginMission(String missionID) {
        Logger.debug("SingleDataApi", "开始关卡接口触发,关卡ID:" + missionID);
        if (!checkParameters()) {
            return;
        }
        // Mission events take the same route: checks first, then one DataReporter call carrying
        // the ids.
        DataReporter.getInstance().beginMission(mContext, gameId, mChannelId, missionID);
    }

    /**
     * 结束关卡提交
     */
    public void onComplateMission(String missionID) {
        Logger.debug("SingleDataApi", "开始结束接口触发,关卡ID:" + missionID);
        if (!checkParameters()) {
            return;
        }
        DataReporter.getInstance().completeMission(mContext, gameId, mChannelId, missionID);
    }

    /**
     * 关卡失败等级提交
     *
     * @param failReason 失败理由
     * @param missionID  关卡ID
     */
    public void onFailedMission(String failReason, String missionID) {
        Logger.debug("SingleDataApi", "开始失败接口触发,关卡ID:" + missionID + ",失败理由:" + failReason);
        if (!checkParameters()) {
            return;
        }
        // Note the argument order: failure reason comes before mission id, both here and in the
        // call.
        DataReporter.getInstance().failMission(mContext, gameId, mChannelId, failReason, missionID);
    }

    /**
     * 辅助数据提交
     *
     * @param level 用户等级
     */
    public void onUserLevel(String level) {
        Logger.debug("SingleDataApi", "玩家升级接口触发,玩家等级:" + level);
        if (!checkParameters()) {
            return;
        }
        DataReporter.getInstance().userLevel(mContext, gameId, mChannelId, level);
    }

    /**
     * 自定义数据提交
     *
     * @param customEvent 自定义事件
     * @param customValue 自定义事件值
     */
    public void onCustom(String customEvent, String customValue) {
        Logger.debug("SingleDataApi", "自定义事件触发,自定义事件名称:" + customEvent + ", 自定义事件值:" + customValue);
        if (!checkParameters()) {
            return;
        }
        // The custom name and value are forwarded as given, with no check of their own.
        DataReporter.getInstance().custom(mContext, gameId, mChannelId, customEvent, customValue);
    }

    /**
     * 检查参数
     *
     * @return false when an id, the context or the gameUserId is missing, so the event is not sent
     */
    private boolean checkParameters() {
        // Checks run in a fixed order and stop at the first gap; the last one means events sent
        // before registration has stored a user id are dropped, not held back.
        if (mContext == null) {
            Logger.debug("SingleDataApi", "context is null");
            return false;
        }
        if (TextUtils.isEmpty(mChannelId)) {
            Logger.debug("SingleDataApi", "channelId is null");
            return false;
        }
        if (TextUtils.isEmpty(gameId)) {
            Logger.debug("SingleDataApi", "gameId is null");
            return false;
        }
        if (TextUtils.isEmpty(GameDataStore.getGameUserId(mContext))) {
            Logger.debug("SingleDataApi", "gameUserId is null");
            return false;
        }
        // Reached only when the context, both ids and a stored user id are all present.
        return true;
    }

}
