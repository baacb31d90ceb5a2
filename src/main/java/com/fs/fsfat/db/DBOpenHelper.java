/*
 * Creates the fat.db file and its three tables on first open: fatdata and fatdatalocal with
 * identical measurement columns, and member for profiles. onUpgrade only reruns onCreate. Because
 * of the "if not exists" clauses, existing tables and rows are left as they are, so a column
 * change needs more than raising DATABASE_VERSION.
 */
package com.fs.fsfat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xutils.common.util.LogUtil;

public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * 数据本文件名称
     */
    public static final String DATABASE_NAME = "fat.db";
    /**
     * 数据本版本，从版本1开始
     */
    public static final int DATABASE_VERSION = 1;
    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        LogUtil.e("-----DBOpenHelper-----");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every measurement is stored as VARCHAR text; only _id and accountid are integer columns.
        db.execSQL("create table if not exists fatdata(_id INTEGER PRIMARY KEY AUTOINCREMENT, accountid INT, memberid VARCHAR, datatime VARCHAR," +
                "water VARCHAR,bmi VARCHAR,weight VARCHAR,fat VARCHAR,muscle VARCHAR,bone VARCHAR,heat VARCHAR,age VARCHAR,viscus VARCHAR,dataid VARCHAR,height VARCHAR,resister VARCHAR)");
        db.execSQL("create table if not exists fatdatalocal(_id INTEGER PRIMARY KEY AUTOINCREMENT, accountid INT, memberid VARCHAR, datatime VARCHAR," +
                "water VARCHAR,bmi VARCHAR,weight VARCHAR,fat VARCHAR,muscle VARCHAR,bone VARCHAR,heat VARCHAR,age VARCHAR,viscus VARCHAR,dataid VARCHAR,height VARCHAR,resister VARCHAR)");
        // DBManager.addMember inserts by position, so it depends on this column order.
        db.execSQL("create table if not exists member(_id INTEGER PRIMARY KEY AUTOINCREMENT,accountid VARCHAR,memberid VARCHAR,name VARCHAR(50),level VARCHAR,height VARCHAR,gender VARCHAR,birth VARCHAR,avatar mediumtext)");
        LogUtil.e("------OnCreate----");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        LogUtil.e("-----onUpgrade----------");
    }
}
