package com.android.xlw.singledata.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.xlw.singledata.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionDao {

    private static SessionDao instance;
    private Context context;
    private DatabaseHelper helper;
    private long lastQueriedId = -1;//最后一次查询到的记录ID

    private SessionDao(Context context) {
        if (helper == null && context != null) {
            this.context = context.getApplicationContext();
            helper = DatabaseHelper.getInstance(this.context);
        }
    }

    public static SessionDao getInstance(Context context) {
        if (instance == null && context != null) {
            synchronized (SessionDao.class) {
                if (instance == null) {
                    instance = new SessionDao(context);
                }
            }
        }
        return instance;
    }


    public void saveSession(String gameTimes, String endDate, String version, String createTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("gameTimes", gameTimes);
        Logger.info("SingleDataApi", "gameTimes:" + gameTimes);
        contentValues.put("endDate", endDate);
        contentValues.put("version", version);
        contentValues.put("createTime", createTime);
        insertValues(contentValues, "session_time");
    }

    /**
     * 清理已查询上报的记录，上报期间新保存的记录留待下次上报
     */
    public void clearSessions() {
        clearTable("session_time", "id <= ?", new String[]{String.valueOf(lastQueriedId)});
    }

    public List<Map<String, Object>> querySessions() {
        synchronized (SessionDao.class) {
            Cursor cursor = queryRecentCursor();
            List<Map<String, Object>> list = new ArrayList<>();
            int count = cursor.getCount();
            Logger.info("SingleDataApi", "count:" + count);
            String[] columnNames = cursor.getColumnNames();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                Map<String, Object> map = new HashMap<>();
                for (int i1 = 0; i1 < columnNames.length; i1++) {
                    if ("id".equals(columnNames[i1])) {
                        lastQueriedId = Math.max(lastQueriedId, cursor.getLong(i1));
                    }
                    if ("createTime".equals(columnNames[i1]) || "id".equals(columnNames[i1])) {
                        continue;
                    }

                    map.put(columnNames[i1], cursor.getString(i1));
                }
                list.add(map);
            }

            cursor.close();
            return list;
        }
    }

    /**
     * 插入数据
     *
     * @param values    key/value数据集
     * @param tableName 数据表名
     */
    private void insertValues(ContentValues values, String tableName) {
        synchronized (SessionDao.class) {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.insert(tableName, null, values);
        }
    }

    /**
     * 前两天至今天的数据
     * @return 查询结果游标
     */
    private Cursor queryRecentCursor(){
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql="select * from session_time where createTime between datetime('now','-2 days','start of day') and datetime('now','1 days','start of day')";
        return database.rawQuery(sql,null);
    }

    /**
     * 删除表数据
     *
     * @param tableName 数据表名
     * @param whereClause 删除条件
     * @param whereArgs 条件参数
     */
    private void clearTable(String tableName, String whereClause, String[] whereArgs) {
        synchronized (SessionDao.class) {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.delete(tableName, whereClause, whereArgs);
        }

    }
}
