/*
 * Logs each app launch as a row in openapplog, with device details including the device token, and
 * tracks its upload through the sendstate column. Entries here are plain DeviceLogInfo objects, so
 * markSending and updateSendState read the row id directly from each info. getUnsent returns
 * pending launches in batches of 30. trimOld limits growth with the same sent-count and 60000-row
 * rules as the other log tables.
 */
package app.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.DeviceLogInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OpenAppLogTable extends LogTable {
    public OpenAppLogTable(Context context){
        super(context, "openapplog");
    }

    /**
     * Copies every DeviceLogInfo field except id and createDate into a new row. createdate is
     * stamped here, and sendstate is left null so the row counts as unsent.
     */
    public int insertAppOpen(DeviceLogInfo i) {
        ContentValues values = new ContentValues();
        Date now = new Date();
        // The createdate text pattern must stay fixed, because trimOld orders and deletes rows by
        // comparing these strings.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).format(now);
        values.put("createdate", date);
        values.put("uuid", i.uuid);
        values.put("campuserid", i.campUserId);
        values.put("appname", i.appName);
        values.put("appplatform", i.appPlatform);
        values.put("appversion", i.appVersion);
        values.put("appbuildversion", i.appBuildVersion);
        values.put("apposversion", i.appOsVersion);
        values.put("phonebrand", i.phoneBrand);
        values.put("phonemodel", i.phoneModel);
        values.put("devicetoken", i.deviceToken);
        values.put("longitude", i.longitude);
        values.put("latitude", i.latitude);

        // Returns the new row id, -1 when SQLite rejects the insert, or 0 when the base has no
        // helper.
        int rowId = super.insert(values);

        return rowId;
    }

    /**
     * Marks the rows with "I" so getUnsent excludes them until a result is recorded. Null or empty
     * input returns 0 with no query run.
     */
    public int markSending(DeviceLogInfo[] infos) {
        if (infos == null || infos.length <= 0) {
            return 0;
        }

        // For ids 3 and 8 the clause is "(_id = 3) OR (_id = 8)". The ids come from infos[i].id,
        // as filled in by getUnsent.
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < infos.length; i++) {
            if (i > 0) {
                sb.append(" OR ");
            }
            sb.append('(');
            sb.append("_id");
            sb.append(" = ");
            sb.append(infos[i].id);
            sb.append(')');
        }

        ContentValues values = new ContentValues();
        values.put("sendstate", "I");
        int rowsUpdate = super.update(values, sb.toString(), null);

        return rowsUpdate;
    }

    /**
     * success sets "Y", which trimOld may later delete in bulk. failure sets "N", which
     * getUnsent(false) returns again. Returns the number of rows changed.
     */
    public int updateSendState(DeviceLogInfo[] infos, boolean success) {
        if (infos == null || infos.length <= 0) {
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < infos.length; i++) {
            if (i > 0) {
                sb.append(" OR ");
            }
            sb.append('(');
            sb.append("_id");
            sb.append(" = ");
            sb.append(infos[i].id);
            sb.append(')');
        }

        ContentValues values = new ContentValues();
        values.put("sendstate", success ? "Y" : "N");
        int rowUpdates = super.update(values, sb.toString(), null);

        return rowUpdates;
    }

    /**
     * Example: with maxCount 400 and 500 sent rows, all 500 sent rows are deleted and the method
     * returns. With 400 or fewer sent rows, it checks whether the whole table exceeds 60000.
     */
    public void trimOld(int maxCount){
        long total1 = super.countWhere("sendstate = 'Y'", null);
        if(total1 > maxCount){
            String sqlDeleteSend = "Delete from openapplog where  sendstate = 'Y'";
            super.execute(sqlDeleteSend);
            return;
        }

        long total2 = super.count();
        if(total2 <= 60000){
            return;
        }

        String time = null;

        // total2 is above 60000, so index is at least 10001. The last of the index oldest
        // createdate values marks where roughly 50000 newer rows begin.
        long index = total2 - 50000;
        String selectMinDateSql = "select createdate from openapplog order by createdate limit " + index;
        Cursor cursor = super.queryWritable(selectMinDateSql, null);
        if (cursor != null) {
            int columnCreateDate = 0;
            if (cursor.moveToLast()) {

                time = cursor.getString(columnCreateDate);
            }
            cursor.close();
        }

        // No row means no cutoff, so nothing is deleted.
        if(time == null || time.length() <= 0){
            return;
        }

        // Deletes every row at or before the cutoff timestamp, including unsent ones.
        String clearSql = "Delete from openapplog where createdate <= '" + time+"'";
        super.execute(clearSql);
    }


    /**
     * Y true returns only never-marked rows. Y false also returns "N" rows. Returns at most 30
     * rows, lowest _id first, or null when none match.
     */
    public DeviceLogInfo[] getUnsent(boolean Y){
        DeviceLogInfo[]vRes = null;
        String querySql = Y ? "select * from openapplog where sendstate is null order by _id limit 30"  : "select * from openapplog where sendstate is null or sendstate = 'N' order by _id limit 30";
        Cursor cursor = super.queryReadable(querySql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ArrayList<DeviceLogInfo> list = new ArrayList<>();
                int columnIndex = 0;
                do {
                    DeviceLogInfo i = new DeviceLogInfo();
                    // The read order must follow the openapplog columns in
                    // TrackerDbHelper.onCreate.
                    i.id = cursor.getInt(columnIndex++);
                    i.createDate = cursor.getString(columnIndex++);
                    // Skips column 2, sendstate.
                    columnIndex++;
                    i.uuid = cursor.getString(columnIndex++);
                    i.campUserId = cursor.getString(columnIndex++);
                    i.appName = cursor.getString(columnIndex++);
                    i.appPlatform = cursor.getString(columnIndex++);
                    i.appVersion = cursor.getString(columnIndex++);
                    i.appBuildVersion = cursor.getString(columnIndex++);
                    i.appOsVersion = cursor.getString(columnIndex++);
                    i.phoneBrand = cursor.getString(columnIndex++);
                    i.phoneModel = cursor.getString(columnIndex++);
                    // Column 12, devicetoken, exists only in this table's schema.
                    i.deviceToken = cursor.getString(columnIndex++);
                    i.longitude = cursor.getString(columnIndex++);
                    i.latitude = cursor.getString(columnIndex++);

                    // Resets the index so the next row is read from column 0.
                    columnIndex = 0;
                    list.add(i);
                } while (cursor.moveToNext());
                if (list.size() > 0) {
                    vRes = new DeviceLogInfo[list.size()];
                    list.toArray(vRes);
                }


            }
            cursor.close();
        }

        return vRes;
    }
}
