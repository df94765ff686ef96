/*
 * Opens the SQLite database and defines the three log tables. A single instance, created on first
 * use, is shared by every LogTable. closeDataBase closes it and drops the reference, so the next
 * getInstance opens a new one. The schema is at version 1, and version changes add no tables or
 * columns.
 */
package app.tracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.download.Logger;

public class TrackerDbHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "apptracker.db";// 数据库文件名
    private static final int DB_VERSION = 1;

    private TrackerDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private static TrackerDbHelper instance;

    /**
     * Creates the instance on first call from the application context and returns the same object
     * afterwards. The context passed to later calls is ignored.
     */
    public static TrackerDbHelper getInstance(Context appContext) {
        if (instance == null) {
            instance = new TrackerDbHelper(appContext.getApplicationContext());
        }

        return instance;
    }

    /**
     * Does nothing when no instance exists. After closing, the reference is cleared so getInstance
     * builds a new helper.
     */
    public static void closeDataBase(){
        if(instance == null){
            return;
        }
        instance.close();
        instance = null;
        Logger.logInfo("DataBaseHelper", "closeDataBase");
    }

    /**
     * 当应用程序初始运行时，表示数据库文件还不存在，此方法会创建出数据库文件，创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table starts with _id, createdate and sendstate. The getUnsent methods read
        // columns by position, so the column order in these statements must match those reads.
        String str = "CREATE TABLE IF NOT EXISTS openapplog (_id INTEGER PRIMARY KEY,createdate TEXT,sendstate TEXT,uuid TEXT,campuserid TEXT,appname TEXT,appplatform TEXT,appversion TEXT,appbuildversion TEXT,apposversion TEXT,phonebrand TEXT,phonemodel TEXT,devicetoken TEXT,longitude TEXT,latitude TEXT )";
        db.execSQL(str);

        str = "CREATE TABLE IF NOT EXISTS historylog (_id INTEGER PRIMARY KEY,createdate TEXT,sendstate TEXT,uuid TEXT,campuserid TEXT,appname TEXT,appplatform TEXT,event1 TEXT,event2 TEXT,event3 TEXT,event4 TEXT,event5 TEXT,action1 TEXT,action2 TEXT,action3 TEXT,action4 TEXT,action5 TEXT,tag1 TEXT,tag2 TEXT,tag3 TEXT,tag4 TEXT,tag5 TEXT,otherdata TEXT )";
        db.execSQL(str);

        str = "CREATE TABLE IF NOT EXISTS errorlog (_id INTEGER PRIMARY KEY,createdate TEXT,sendstate TEXT,uuid TEXT,campuserid TEXT,errortype TEXT,logmessage TEXT,appname TEXT,appplatform TEXT,appversion TEXT,appbuildversion TEXT,apposversion TEXT,phonebrand TEXT,phonemodel TEXT,longitude TEXT,latitude TEXT )";
        db.execSQL(str);
    }

    /**
     * A downgrade goes through onUpgrade, which takes the else branch and runs onCreate. IF NOT
     * EXISTS keeps existing tables and their rows.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.logInfo("DataBaseHelper", "" + oldVersion + ":" + newVersion);

        // For a higher version, a transaction is opened and ended with no statements, so no schema
        // change happens.
        boolean toVersionsNew = newVersion > oldVersion;

        if (toVersionsNew) {
            db.beginTransaction();
            db.endTransaction();
        } else {
            onCreate(db);
        }

    }
}
