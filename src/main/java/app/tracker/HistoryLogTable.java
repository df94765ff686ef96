/*
 * Records user events in the historylog table. Each row has five event, action and tag slots. An
 * insert fills slot 1, and also slot 3 when a location is requested. Rows go through the same
 * sendstate cycle: null, then "I" from markSending, then "Y" or "N" from updateSendState.
 * getUnsent returns batches of 30, and trimOld keeps the table size bounded.
 */
package app.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.DeviceLogInfo;
import app.model.HistoryLogEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryLogTable extends LogTable {
    public HistoryLogTable(Context context){
        super(context, "historylog");
    }

    public int insertEvent(DeviceLogInfo i, String event, String action, String otherData) {
        // Same as insertEventWithLoc with hasLoc false, so only slot 1 is written.
        return insertEventWithLoc(i, event, action, otherData, false);
    }

    /**
     * The event, action and otherData arguments go to event1, action1 and tag1. The otherdata
     * column is not set here, so getUnsent reads it back as null for rows inserted this way.
     */
    public int insertEventWithLoc(DeviceLogInfo i, String event, String action, String otherData, boolean hasLoc) {
        ContentValues value = new ContentValues();

        Date now = new Date();
        // trimOld sorts and deletes by this createdate text, so the pattern must match the one
        // used on existing rows.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).format(now);
        value.put("createdate", date);
        value.put("uuid", i.uuid);
        value.put("campuserid", i.campUserId);
        value.put("appname", i.appName);
        value.put("appplatform", i.appPlatform);


        value.put("event1", event);
        value.put("action1", action);
        value.put("tag1", otherData);

        // With hasLoc, slot 3 holds the label "Location" and the text "latitude,longitude". For
        // example, latitude "1.5" and longitude "2.5" give "1.5,2.5", and a null field becomes
        // "null" through string concatenation. Slots 2, 4 and 5 stay null.
        if (hasLoc) {
            value.put("event3", "Location");
            value.put("action3", i.latitude + "," + i.longitude);
            value.put("tag3", "");
        }

        // Returns the new row id, -1 if SQLite rejects the insert, or 0 if the base has no helper.
        int rowId = super.insert(value);

        return rowId;
    }

    /**
     * Moves the given rows to "I" so getUnsent stops returning them while an upload is in
     * progress. Returns the number of rows changed, or 0 for null or empty input.
     */
    public int markSending(HistoryLogEntry[] entries){

        if (entries == null || entries.length <= 0) {
            return 0;
        }

        // Each entry adds "(_id = n)", joined by " OR ". Three entries with ids 1, 2 and 3 give
        // "(_id = 1) OR (_id = 2) OR (_id = 3)".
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
        values.put("sendstate", "I");
        int rowsUpdate = super.update(values, sb.toString(), null);

        return rowsUpdate;
    }
    /**
     * Ends the upload cycle for these rows. "Y" makes them eligible for trimOld's bulk delete. "N"
     * puts them back into getUnsent(false).
     */
    public int updateSendState(HistoryLogEntry[] entries, boolean success){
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
     * Example: with sent rows under maxCount and 60001 rows in total, index is 10001. The 10001st
     * oldest createdate becomes the cutoff, and rows at or before it are deleted, leaving about
     * 50000.
     */
    public void trimOld(int maxCount){
        long total1 = super.countWhere("sendstate = 'Y'", null);
        if(total1 > maxCount){
            String sqlDeleteSend = "Delete from historylog where  sendstate = 'Y'";
            super.execute(sqlDeleteSend);
            return;
        }

        long total2 = super.count();
        if(total2 <= 60000){
            return;
        }

        String time = null;

        long index = total2 - 50000;
        String selectMinDateSql = "select createdate from historylog order by createdate limit " + index;
        // The caller must close this cursor. It is closed below whether or not a row was found.
        Cursor cursor = super.queryWritable(selectMinDateSql, null);
        if (cursor != null) {
            int columnCreateDate = 0;
            if (cursor.moveToLast()) {

                time = cursor.getString(columnCreateDate);
            }
            cursor.close();
        }

        // With no rows read there is no cutoff, and nothing is deleted.
        if(time == null || time.length() <= 0){
            return;
        }

        // Rows in every sendstate are deleted, so old unsent events can be lost here.
        String clearSql = "Delete from historylog where createdate <= '" + time+"'";
        super.execute(clearSql);
    }

    /**
     * Y true returns only null-state rows. Y false also returns "N" rows for retry. The batch is
     * capped at 30, lowest _id first, and null is returned when nothing matches.
     */
    public HistoryLogEntry[] getUnsent(boolean Y ){

        HistoryLogEntry[] vRes = null;
        String querySql = Y ? "select * from historylog where sendstate is null order by _id limit 30"  : "select * from historylog where sendstate is null or sendstate = 'N' order by _id limit 30";
        Cursor cursor = super.queryReadable(querySql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ArrayList<HistoryLogEntry> list = new ArrayList<HistoryLogEntry>();
                int columnIndex = 0;
                do {
                    HistoryLogEntry entry = new HistoryLogEntry();

                    DeviceLogInfo i = new DeviceLogInfo();
                    // Positional reads follow the historylog schema: _id, createdate, sendstate
                    // (skipped), uuid, campuserid, appname, appplatform.
                    i.id = cursor.getInt(columnIndex++);
                    i.createDate = cursor.getString(columnIndex++);
                    columnIndex++;
                    i.uuid = cursor.getString(columnIndex++);
                    i.campUserId = cursor.getString(columnIndex++);
                    i.appName = cursor.getString(columnIndex++);
                    i.appPlatform = cursor.getString(columnIndex++);

                    // Reads columns 7 to 21 in three passes, five events, then five actions, then
                    // five tags, matching the schema order. Array index 0 holds slot 1, so the
                    // location from insertEventWithLoc appears at index 2.
                    String[] event = new String[5], action = new String[5], tag = new String[5];
                    for(int j = 0; j<5; j++){
                        event[j] = cursor.getString(columnIndex++);
                    }
                    for(int j = 0; j<5; j++){
                        action[j] = cursor.getString(columnIndex++);
                    }
                    for(int j = 0; j<5; j++){
                        tag[j] = cursor.getString(columnIndex++);
                    }

                    entry.events = event;
                    entry.actions = action;
                    entry.tags = tag;
                    // Column 22 is otherdata, the last column of the table.
                    entry.otherData = cursor.getString(columnIndex++);

                    entry.info = i;

                    // Resets the index for the next row.
                    columnIndex = 0;
                    list.add(entry);
                } while (cursor.moveToNext());
                if (list.size() > 0) {
                    vRes = new HistoryLogEntry[list.size()];
                    list.toArray(vRes);
                }


            }
            cursor.close();
        }

        return vRes;
    }
}
