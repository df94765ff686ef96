/*
 * Base for the three log tables. It binds one table name to the shared TrackerDbHelper and wraps
 * insert, update, count, raw SQL and raw queries against that table. Subclasses build their SQL or
 * ContentValues and pass them here.
 */
package app.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public abstract class LogTable {

    private TrackerDbHelper helper;
    private String tableName;

    public LogTable(Context appContext, String tableName){
        // The helper reference is captured once. After TrackerDbHelper.closeDataBase, this object
        // keeps using the helper it got at construction, while newly built tables get the new
        // instance.
        helper = TrackerDbHelper.getInstance(appContext.getApplicationContext());
        this.tableName = tableName;
    }

    public int insert(ContentValues values) {
        if (helper == null) {
            return 0;
        }
        long insertRow = helper.getWritableDatabase().insert(tableName, null, values);
        // SQLiteDatabase.insert returns a long row id, or -1 on failure. It is narrowed to int for
        // callers.
        return (int) insertRow;
    }

    public int update(ContentValues values, String whereClause,String[] whereParams) {
        int updateRow = 0;
        if (helper == null) {
            return 0;
        }
        updateRow = helper.getWritableDatabase().update(tableName, values,
                whereClause,whereParams);

        return updateRow;
    }

    /**
     * Counts every row regardless of sendstate. trimOld compares this count with its 60000
     * threshold.
     */
    public long count(){
        SQLiteDatabase  db = helper.getWritableDatabase();
        String sql = "SELECT COUNT(*) FROM "+tableName;
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        return count;
    }

    /**
     * whereSql is a clause without the WHERE keyword. DatabaseUtils.queryNumEntries counts the
     * whole table when it is null.
     */
    public long countWhere(String whereSql, String[] whereSqlParams){
        SQLiteDatabase db = helper.getReadableDatabase();
        long total = DatabaseUtils.queryNumEntries(db, tableName, whereSql, whereSqlParams);
        return total;
    }

    public void execute(String sql){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryReadable(String sql, String[] sqlParams){
        SQLiteDatabase db = helper.getReadableDatabase();
        return db.rawQuery(sql, sqlParams);
    }

    /**
     * Same as queryReadable but opened through the writable database. trimOld reads through this
     * before deleting.
     */
    public Cursor queryWritable(String sql, String[] sqlParams){
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.rawQuery(sql, sqlParams);
    }
}
