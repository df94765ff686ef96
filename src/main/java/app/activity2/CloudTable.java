/*
 * Gives each table-specific subclass the same query, insert, update, delete and raw-SQL operations
 * over one table in the shared database from CloudDatabaseHelper. Writes that change rows notify a
 * content URI obtained for the table name, and the cursors returned by the query methods watch
 * that same URI, so their observers re-query after changes. Selections and SQL pass through
 * TextEscaper.escape first, except in delete2 and runStatement.
 */
package app.activity2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import app.attrs.TextEscaper;
import com.taltario.activitycloud.ShareFileProvider;

public abstract class CloudTable {
    private CloudDatabaseHelper dbHelper;//内部数据库管理器
    private Context context;//应用上下文
    private String tableName;//管理的表名
    private Uri contentUri;//变更通知使用的Uri

    public CloudTable(Context from, String tableName) {
        // Only the application context is kept, while the content URI is built from the caller's
        // context.
        Context applicationContext = from.getApplicationContext();
        dbHelper  = CloudDatabaseHelper.getInstance(applicationContext);
        context = applicationContext;
        this.tableName = tableName;
        contentUri = ShareFileProvider.getTableUri(from,tableName);
    }

    /**
     * 更新表格内容，有更新时发出变更通知。
     *
     * @return 更改的行数
     */
    public int update2(ContentValues values, String selection, String[] argSQL) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the selection is escaped; values and argSQL are bound as given.
        int rowsUpdated = db.update(tableName, values, TextEscaper.escape(selection), argSQL);
        if (rowsUpdated > 0) {
            context.getContentResolver().notifyChange(contentUri, null);
        }
        return rowsUpdated;
    }

    /**
     * 在一个事务中批量插入表格内容，跳过null项，遇到插入失败即停止并提交已插入的部分；有插入时发出变更通知。
     *
     * @return 插入的行数
     */
    public int bulkInsert( ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int numInserted = 0;
        // A null array throws NullPointerException here, before any transaction begins.
        final int length = values.length;
        db.beginTransaction();
        try {
            for (int i = 0; i < length; i++) {
                // Null entries are skipped and not counted. The first insert that returns -1 ends
                // the loop, yet the rows already inserted still commit. For [a, null, c, d] where
                // c fails, a is stored, d is never tried and 1 is returned.
                if(values[i]!=null) {
                    long rowId = db.insert(tableName, null, values[i]);
                    if (rowId < 0) {
                        break;
                    }
                    ++numInserted;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (numInserted > 0) {
            context.getContentResolver().notifyChange(contentUri, null);
        }
        return numInserted;
    }

    /**
     * 执行原始查询，返回的Cursor会监听本表的变更通知。
     */
    public Cursor rawQuery2(String rawSQL, String[] complex) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sql = TextEscaper.escape(rawSQL);
        Cursor cursor = database.rawQuery(sql, complex);
        if (cursor != null) {
            // Registering the URI lets an observer of this cursor react to the notifyChange calls
            // made by this table's write methods.
            cursor.setNotificationUri(context.getContentResolver(), contentUri);
        }
        return cursor;
    }

    /**
     * 查询本表（不分组），返回的Cursor会监听本表的变更通知。
     */
    public Cursor query2(String[] from, String complex, String[] complexData, String sortby) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String frome = TextEscaper.escape(complex);
        String groupby = null;
        Cursor cursor = database.query(tableName, from, frome, complexData, groupby, null, sortby);
        if (cursor != null) {
            cursor.setNotificationUri(context.getContentResolver(), contentUri);
        }
        return cursor;
    }

    /**
     * Works like query2 but passes a GROUP BY clause; HAVING is always null.
     */
    public Cursor queryGrouped(String[] from, String complex, String[] complexData, String groupby, String sortby) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String frome = TextEscaper.escape(complex);
        Cursor cursor = database.query(tableName, from, frome, complexData, groupby, null, sortby);
        if (cursor != null) {
            cursor.setNotificationUri(context.getContentResolver(), contentUri);
        }
        return cursor;
    }

    /**
     * 删除表格内容，有删除时发出变更通知。
     *
     * @return 删除的行数
     */
    public int delete2(String where, String[] argSQL) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The where clause is passed unescaped, unlike the selections in update2 and the query
        // methods.
        int count = db.delete(tableName, where, argSQL);
        if (count > 0) {
            context.getContentResolver().notifyChange(contentUri, null);
        }
        return count;
    }

    /**
     * 在事务中执行一条更新语句。
     * @return 始终返回0
     */
    public int runStatement(String sql) {
        SQLiteDatabase writeDB=dbHelper.getWritableDatabase();
        writeDB.beginTransaction();
        try {
            SQLiteStatement statement= writeDB.compileStatement(sql);

            // Rows changed here send no change notification, so observers of contentUri are not
            // told; the sql text is not escaped.
            statement.executeUpdateDelete();
            writeDB.setTransactionSuccessful();
        } finally {
            writeDB.endTransaction();
        }
        return 0;
    }

    /**
     * 执行sql语句（先经TextEscaper处理）。
     */
    public void execute(String sql){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Runs without a transaction of its own and sends no change notification.
        db.execSQL(TextEscaper.escape(sql));
    }

}
