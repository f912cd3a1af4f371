/*
 * Opens or creates the private database file watch.db and creates its sleep, heart and step tables
 * while the stored schema version is below 1. Each construction overwrites the static instance
 * that getInstance returns, so one must be built before code such as HealthDataQuery looks it up.
 * query and execute pass raw SQL straight through, and callers close the cursors that query
 * returns.
 */
package com.brinoto.jyou.watch.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.brinoto.jyou.watch.utils.LogUtil;

public class DatabaseHelper {
    private static String DB_TAG = "WatchDataBase";
    private static DatabaseHelper instance = null;
    private Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        instance = this;
        this.context = context;
        try {
            this.database = this.context.openOrCreateDatabase("watch.db", Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            LogUtil.logErrorMessageWithTag(DB_TAG, e.toString());
        }
        upgradeDatabase();
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    public Cursor query(String sql) {
        return this.database.rawQuery(sql, null);
    }

    public void upgradeDatabase() {
        if (this.database != null) {
            int version = this.database.getVersion();
            LogUtil.logErrorWithTag("hcc", "version : " + version);
            if (version < 1) {
                this.database.execSQL("CREATE TABLE sleep (sleep_id INTEGER  PRIMARY KEY autoincrement, sleep_time INTEGER, sleep_type INTEGER, create_time TEXT, net_sleep_id TEXT, sync BOOLEAN, net_user_id TEXT);");
                this.database.execSQL("CREATE TABLE heart (heart_id INTEGER  PRIMARY KEY autoincrement, heart_data TEXT, create_time TEXT, net_heart_id TEXT, sync BOOLEAN, net_user_id TEXT);");
                this.database.execSQL("CREATE TABLE step (step_id INTEGER  PRIMARY KEY autoincrement, step_data INTEGER, step_target INTEGER, step_type INTEGER, calories INTEGER, create_time TEXT, net_step_id TEXT, sync BOOLEAN, net_user_id TEXT);");
            }
            // Runs on every open; once the version is 1 the check above skips the CREATE
            // statements, so the tables are made only on first creation.
            this.database.setVersion(1);
        }
    }

    public void execute(String sql) {
        this.database.execSQL(sql);
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
