package com.android.xlw.singledata.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                           int version) {
        super(context, databaseName, factory, version);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (context != null && instance == null) {
            synchronized (DatabaseHelper.class){
                if (context != null && instance == null) {
                    instance = new DatabaseHelper(context, "com.android.xlw.singledata.sdk", null,
                            1);
                }
            }

        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
         /*创建用户使用时间表*/
        String sql_session_time = "CREATE TABLE session_time(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "gameTimes TEXT(50)," +
                "endDate TEXT(50), " +
                " version TEXT(50), " +
                "createTime DATETIME" +
                ")";
        db.execSQL(sql_session_time);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
