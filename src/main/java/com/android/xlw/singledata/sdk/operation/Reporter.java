/*
 * Starts TimeReportService with an explicit intent from the given context. The upload itself runs
 * in that service, not here.
 */
package com.android.xlw.singledata.sdk.operation;

import android.content.Context;
import android.content.Intent;

import com.android.xlw.singledata.sdk.service.TimeReportService;

/**
 * 游戏时长上报
 */
public class Reporter {

    /**
     * 启动上报服务，上传本地记录的游戏时长
     */
    public static void reportTime(Context context) {
        context.startService(new Intent(context, TimeReportService.class));
    }
}
