/*
 * Stores error reports in the errorlog table and moves them through an upload cycle recorded in
 * the sendstate column. insertError adds a row with device details and leaves sendstate null.
 * getUnsent reads up to 30 pending rows. markSending sets those rows to "I" so later reads skip
 * them, and updateSendState sets "Y" or "N" once the upload result is known. trimOld limits how
 * many rows are kept. All SQL runs through the LogTable base, which uses the shared
 * TrackerDbHelper.
 */
package app.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.DeviceLogInfo;
import app.model.ErrorLogEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ErrorLogTable extends LogTable {

    public ErrorLogTable(Context appContext){
        // The name passed here must match the errorlog table that TrackerDbHelper.onCreate
        // creates, because every base-class call targets this name.
        super(appContext, "errorlog");
    }

    public int insertError(DeviceLogInfo info, String errorType, String log){
        ContentValues values = new ContentValues();

        Date now = new Date();
        // trimOld sorts and compares createdate as text, so every row must use this same pattern.
        // A new formatter is built on each call.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).format(now);
        // sendstate is not set here, so the new row starts as null, and both getUnsent queries
        // match null.
        values.put("createdate", date);
        values.put("uuid", info.uuid);
        values.put("campuserid", info.campUserId);
        values.put("errortype", errorType);
        values.put("logmessage", log);

        values.put("appname", info.appName);
        values.put("appplatform", info.appPlatform);
        values.put("appversion", info.appVersion);
        values.put("appbuildversion", info.appBuildVersion);
        values.put("apposversion", info.appOsVersion);
        values.put("phonebrand", info.phoneBrand);
        values.put("phonemodel", info.phoneModel);
        values.put("longitude", info.longitude);
        values.put("latitude", info.latitude);

        // This is the new row id cast to int. The base returns 0 when it has no helper, and SQLite
        // insert gives -1 when the insert fails.
        int insertId = super.insert(values);

        return insertId;
    }



    /**
     * Returns the number of rows changed. A null or empty array returns 0 and does not touch the
     * database.
     */
    public int markSending(ErrorLogEntry[] entries){
        if (entries == null || entries.length <= 0) {
            return 0;
        }

        // Builds a clause such as "(_id = 4) OR (_id = 7)" from each entry's info.id. The ids are
        // numbers and are appended directly, with no bound parameters.
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < entries.length; i++) {
            if (i > 0) {
                sb.append(" OR ");
            }
            sb.append('(');
            sb.append("_id");
            sb.append(" = ");
            sb.append(entries[i].info.id);
            sb.append(')');
        }

        ContentValues values = new ContentValues();
        // Neither getUnsent filter matches "I", so marked rows are not read again until
        // updateSendState sets them to "N" or "Y".
        values.put("sendstate", "I");
        int rowsUpdate = super.update(values, sb.toString(), null);

        return rowsUpdate;
    }

    /**
     * Uses the same id clause as markSending. A true result writes "Y", which trimOld counts and
     * deletes. A false result writes "N", which getUnsent(false) returns again.
     */
    public int updateSendState(ErrorLogEntry[] entries, boolean success){
        if (entries == null || entries.length <= 0) {
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < entries.length; i++) {
            if (i > 0) {
                sb.append(" OR ");
            }
            sb.append('(');
            sb.append("_id");
            sb.append(" = ");
            sb.append(entries[i].info.id);
            sb.append(')');
        }

        ContentValues values = new ContentValues();
        values.put("sendstate", success ? "Y" : "N");
        int rowUpdates = super.update(values, sb.toString(), null);

        return rowUpdates;
    }

    /**
     * If more than maxCount rows are already sent, every sent row is deleted and the call ends
     * there. Otherwise, once the table holds over 60000 rows in any state, the oldest rows are
     * deleted so about 50000 remain.
     */
    public void trimOld(int maxCount){
        long total1 = super.countWhere("sendstate = 'Y'", null);
        if(total1 > maxCount){
            String sqlDeleteSend = "Delete from errorlog where  sendstate = 'Y'";
            super.execute(sqlDeleteSend);
            return;
        }

        long total2 = super.count();
        if(total2 <= 60000){
            return;
        }

        String time = null;

        // Example: with 70000 rows, index is 20000. The query returns the 20000 oldest createdate
        // values in ascending order, and moveToLast takes the 20000th as the cutoff.
        long index = total2 - 50000;
        String selectMinDateSql = "select createdate from errorlog order by createdate limit " + index;
        Cursor cursor = super.queryWritable(selectMinDateSql, null);
        if (cursor != null) {
            int columnCreateDate = 0;
            if (cursor.moveToLast()) {

                time = cursor.getString(columnCreateDate);
            }
            cursor.close();
        }

        // An empty result leaves time null, and the method returns without deleting anything.
        if(time == null || time.length() <= 0){
            return;
        }

        // Deletes every row whose createdate text is at or before the cutoff, whatever its
        // sendstate, including unsent rows. Rows that share the cutoff timestamp all go, so
        // slightly fewer than 50000 can remain.
        String clearSql = "Delete from errorlog where createdate <= '" + time+"'";
        super.execute(clearSql);
    }

    /**
     * With Y true, only rows never marked (sendstate null) are returned. With Y false, failed "N"
     * rows are included too. At most 30 rows are returned, lowest _id first. Returns null rather
     * than an empty array when no row matches.
     */
    public ErrorLogEntry[] getUnsent(boolean Y){
        ErrorLogEntry[] vRes = null;
        String querySql = Y ? "select * from errorlog where sendstate is null order by _id limit 30"  : "select * from errorlog where sendstate is null or sendstate = 'N' order by _id limit 30";
        Cursor cursor = super.queryReadable(querySql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ArrayList<ErrorLogEntry> list = new ArrayList<>();
                int columnIndex = 0;
                do {

                    ErrorLogEntry entry = new ErrorLogEntry();

                    DeviceLogInfo i = new DeviceLogInfo();
                    // Columns are read by position from select *, so this order must follow the
                    // errorlog CREATE TABLE in TrackerDbHelper. Adding or moving a column there
                    // shifts every read below.
                    i.id = cursor.getInt(columnIndex++);
                    i.createDate = cursor.getString(columnIndex++);
                    // Skips column 2, sendstate, which is not copied into the entry.
                    columnIndex++;
                    i.uuid = cursor.getString(columnIndex++);
                    i.campUserId = cursor.getString(columnIndex++);
                    entry.errorType = cursor.getString(columnIndex++);
                    entry.logMessage = cursor.getString(columnIndex++);
                    i.appName = cursor.getString(columnIndex++);

                    i.appPlatform = cursor.getString(columnIndex++);
                    i.appVersion = cursor.getString(columnIndex++);
                    i.appBuildVersion = cursor.getString(columnIndex++);
                    i.appOsVersion = cursor.getString(columnIndex++);
                    i.phoneBrand = cursor.getString(columnIndex++);
                    i.phoneModel = cursor.getString(columnIndex++);
                    i.longitude = cursor.getString(columnIndex++);
                    i.latitude = cursor.getString(columnIndex++);

                    entry.info = i;

                    // Resets the index so the next row is read again from column 0.
                    columnIndex = 0;
                    list.add(entry);
                } while (cursor.moveToNext());
                if (list.size() > 0) {
                    vRes = new ErrorLogEntry[list.size()];
                    list.toArray(vRes);
                }


            }
            cursor.close();
        }

        return vRes;

    }


}
