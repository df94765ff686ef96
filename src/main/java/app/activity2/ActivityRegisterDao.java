/*
 * Stores activity registrations and their check-in state in one database table, reached only
 * through the inherited CloudTable helpers (update2, delete2, bulkInsert, query2, rawQuery2,
 * runStatement, execute). Rows arrive in bulk through insertAll. updateCheckInStatus records a
 * check-in and sets ModifyFlag to Y and SyncFlag to N, findUnsynced later gathers exactly those
 * flagged rows, and markSynced or updateSyncFlag rewrites SyncFlag afterwards. Filters are
 * assembled as SQL text, with single text values passed through escape and an empty-string
 * argument meaning "do not filter on this column". Every list reader copies cursor columns into
 * new ActivityRegister objects and returns null, not an empty list, when nothing matches.
 */
package app.activity2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.activity.model.ActivityRegister;
import app.download.Utils;
import app.resources.ChineseConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no per-instance state beyond what CloudTable keeps, so its methods can be called in any
 * order. The flag columns ModifyFlag and SyncFlag are the only link between the writers and
 * findUnsynced.
 */
public class ActivityRegisterDao extends CloudTable {

    /**
     * 活動狀態資料表
     */
    private  final static String TABLE_NAME="ActivityRegister";

    /**
     * Hands TABLE_NAME to CloudTable so the inherited helpers act on this table. Several raw SQL
     * strings below spell ActivityRegister literally instead of using TABLE_NAME, so renaming the
     * table means changing both the constant and those strings.
     */
    public ActivityRegisterDao(Context ctx) { super(ctx, TABLE_NAME); }

    /**
     * Doubles every single quote so the value stays inside the surrounding '...' literal when
     * concatenated into SQL. For example, O'Neil becomes O''Neil. A null input is returned as null
     * unchanged. Other characters, including % and _, are left as they are.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     *
     * @param sid sid
     * @param activityID 活動id
     * @param status 是否報到
     * @param FromApp 報到來源
     * @param ticketID 票種
     * @param subID 子活動
     * @return update after
     */
    public int updateCheckInStatus(String sid, String activityID, String status, String FromApp, String ticketID, String subID) {
        // The ContentValues below hold only the columns being changed. update2 applies them to
        // every row the where text selects, so a check-in can touch several rows at once.
        ContentValues cv = new ContentValues();

        // The time is formatted with a 24-hour "yyyy-MM-dd HH:mm:ss" pattern, giving 19
        // characters. That is the layout the datetime(ModifyTime) ordering in the readers below
        // parses, so changing the pattern would change how those lists sort.
        Date date = Utils.getTaipeiTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String modifyTime = sdf.format(date);

        cv.put("Status", status);
        // ModifyFlag Y together with SyncFlag N is exactly the pair findUnsynced selects on.
        // Dropping either line would leave the check-in out of the unsynced list.
        cv.put("ModifyFlag", "Y");
        cv.put("SyncFlag", "N");
        // The source label is stored as given. insertAll always writes an empty CheckInFrom, so
        // this method is the only place shown that fills it.
        cv.put("CheckInFrom", FromApp);
        cv.put("ModifyTime", modifyTime);


        // SID and ActivityID are always part of the match. An empty subID or ticketID drops that
        // column from the filter. For example, sid "S1", activityID "A1", ticketID "" and subID ""
        // update every row of S1 in A1, across all tickets and sub-activities.
        String where = "SID = '" + escape(sid) + "' And ActivityID='" + escape(activityID) + "'";
        // subID and ticketID must not be null, because equals is called on them directly and would
        // throw NullPointerException.
        if(!subID.equals("")) {
            where = where + " And SubID='" + escape(subID) + "'";
        }
        if(!ticketID.equals("")) {
            where = where + " And TicketID='" + escape(ticketID) + "'";
        }

        // Returns whatever update2 reports for this ContentValues and where text. No selection
        // arguments are used, since all values are already inlined.
        return super.update2(cv, where, null);
    }

    /**
     * Writes the given value into SyncFlag for one SID. Unlike updateCheckInStatus, this touches
     * neither ModifyFlag nor ModifyTime.
     */
    public int updateSyncFlag(String sid, String status, String ticketID, String SubID) {
        ContentValues cv = new ContentValues();
        cv.put("SyncFlag", status);
        // The filter has no ActivityID term, so a SID that appears under several activities is
        // updated in all of them. This holds unless SubID or TicketID narrows it.
        String where = "SID = '" + escape(sid) + "'";
        if(!SubID.equals("")) {
            where = where + " And SubID='" + escape(SubID) + "'";
        }
        if(!ticketID.equals("")) {
            where = where + " And TicketID='" + escape(ticketID) + "'";
        }
        return super.update2(cv, where, null);
    }

    /**
     * inSid is substituted verbatim inside IN (...), so the caller must pass a ready list of
     * quoted SIDs, such as 'S1','S2'. Only activityID and subID go through escape here.
     */
    public void markSynced(String activityID, String inSid, String subID) {
        String sql = "";
        // With a non-empty subID only rows of that sub-activity are marked. Otherwise every listed
        // SID in the activity gets SyncFlag Y, whatever its SubID.
        if(!subID.equals("")){
            sql=String.format("UPDATE ActivityRegister set SyncFlag='Y'  WHERE ActivityID='" + escape(activityID) + "'  and SubID='" + escape(subID) + "' and SID IN (%s);",inSid);
        }else{
            sql=String.format("UPDATE ActivityRegister set SyncFlag='Y'  WHERE ActivityID='" + escape(activityID) + "'  and SID IN (%s);",inSid);
        }
        super.runStatement(sql);
    }


    /**
     * Passes no where clause to delete2, so no row filter is applied. The result is whatever
     * delete2 returns.
     */
    public int deleteAll() {
        return super.delete2(null, null);
    }

    /**
     * ActivityID and TicketID are always required. A non-empty SubID narrows the delete to that
     * sub-activity, while an empty one removes the ticket's rows under every SubID.
     */
    public int deleteByTicket(String activityID, String ticket, String SubID) {
        String where = "";
        if(!SubID.equals("")) {
            where += "ActivityID='" + escape(activityID) + "' AND TicketID='" + escape(ticket) + "' AND SubID='" + escape(SubID) + "' ";
        } else {
            where += "ActivityID='" + escape(activityID) + "' AND TicketID='" + escape(ticket) + "' ";
        }
        return super.delete2(where, null);
    }
    /**
     *
     * @param activityID 要保留的活動ID
     * @return delete資料筆數
     */
    public int deleteExcludingActivities(String activityID){
        // activityID is appended raw after NOT IN, so it must already be a parenthesised SQL list
        // such as ('A1','A2'). Quotes inside it are not doubled here. The count comes from
        // runStatement.
        String sql="Delete  From "+TABLE_NAME+" Where ActivityID not in "+activityID;
        return super.runStatement(sql);
    }
    /**
     * 依SID刪除曾經報到過的資料
     *
     * @param sid
     */
    public void deleteRegistration(String activityID, String sid) {
        // Removes one SID from one activity regardless of ticket or SubID, because neither column
        // appears in the filter.
        String sql = String.format("DELETE FROM ActivityRegister WHERE ActivityID='" + escape(activityID) + "'  and SID='" + escape(sid) + "';");
        super.execute(sql);
    }

    /**
     * 依SID刪除曾經報到過的資料
     *
     * @param inSid 要刪除的報到狀態SID集合
     */
    public void deleteRegistrations(String activityID, String inSid, String SubID) {
        String sql = "";
        // As in markSynced, inSid is spliced unchanged into IN (...) and must be a ready, quoted,
        // comma-separated list. A non-empty SubID restricts the delete to that sub-activity.
        if(!SubID.equals("")) {
            sql = String.format("DELETE FROM ActivityRegister WHERE ActivityID='" + escape(activityID) + "'  and SubID='" + escape(SubID) + "'and SID IN (%s);", inSid);
        } else {
            sql = String.format("DELETE FROM ActivityRegister WHERE ActivityID='" + escape(activityID) + "'  and SID IN (%s);", inSid);
        }
        super.execute(sql);
    }

    /**
     * 將全部報到狀態的名單匯入
     *
     * @param registrations 報到狀態list
     * @return 匯入結果筆數
     */
    public int insertAll(ArrayList<ActivityRegister> registrations) {
        // A null or empty list returns 0 without touching the table.
        int count = (registrations == null) ? 0 : registrations.size();
        if (count > 0) {
            ContentValues[] cvs = new ContentValues[count];
            ContentValues cv = null;
            for (int i = 0; i < count; i++) {
                // A fresh ContentValues is built for each element. Reusing one object would make
                // every array slot point at the same row values.
                cv = new ContentValues();
                ActivityRegister r = registrations.get(i);

                cv.put("SID", r.getSid());
                cv.put("ActivityID", r.getActivityId());
                cv.put("TicketID", r.getTicketId());
                cv.put("TicketName", r.getTicketName());
                cv.put("RegisterName", r.getRegisterName());
                cv.put("RegisterNameTraditional", r.getRegisterNameTraditional());
                cv.put("RegisterNameSimplified", r.getRegisterNameSimplified());
                cv.put("RegisterEmail", r.getRegisterEmail());

                cv.put("Serial", r.getSerial());
                cv.put("Status", r.getStatus());
                cv.put("ModifyTime", r.getModifyTime());
                cv.put("ModifyFlag", r.getModifyFlag());
                cv.put("SyncFlag", r.getSyncFlag());
                // CheckInFrom is always stored as an empty string here, whatever the
                // ActivityRegister holds. The source is set later by updateCheckInStatus.
                cv.put("CheckInFrom", "");
                cv.put("VIP", r.getVip());
                cv.put("CheckInType",r.getCheckInType());
                cv.put("SubID", r.getSubId());
                cv.put("Remark", r.getRemark());
                cvs[i] = cv;
            }
            // count is replaced by the value bulkInsert returns, so the result may differ from the
            // list size.
            count = super.bulkInsert(cvs);
        }
        return count;
    }

    /**
     * @param subID 子活動
     * @return 報到狀態的list
     */
    public ArrayList<ActivityRegister> findRegistrations(String activity, String ticket, int Serial, String subID) {
        // Stays null unless the query yields at least one row. Callers must therefore check for
        // null rather than for an empty list.
        ArrayList<ActivityRegister> s = null;
        String where = "1=1";
        // The branches are picked by which of activity, ticket and Serial are set. Every chosen
        // filter except the final fallback also excludes CheckInType '4'. For example, activity
        // "A", ticket "" and Serial 5 fit no earlier branch and fall to "1=1", which selects every
        // row with no CheckInType filter.
        if (ticket.equals("") && Serial == 0 && !activity.equals("")) {
            where = "ActivityID='" + escape(activity) + "' and CheckInType!='4' ";
        } else if (!ticket.equals("") && Serial == 0 && activity.equals("")) {
            where = "TicketID='" + escape(ticket) + "' and CheckInType!='4' ";
        } else if (!ticket.equals("") && !activity.equals("") && Serial == 0) {
            where = "ActivityID='" + escape(activity) + "' and TicketID='" + escape(ticket) + "' and CheckInType!='4' ";
        } else if (!ticket.equals("") && !activity.equals("") && Serial != 0) {
            where = "ActivityID='" + escape(activity) + "' and TicketID='" + escape(ticket) + "' and Serial=" + Serial + " and CheckInType!='4' ";
        } else {
            where = "1=1";
        }
        // The SubID term is appended after the branch choice, so it also narrows the "1=1"
        // fallback.
        if(!subID.equals("")){
            where += " and SubID='" + escape(subID) + "'";
        }

        // Only the where text is passed to query2. The column list, selection arguments and
        // ordering are null, so the row order is whatever the table gives.
        Cursor cursor = super.query2(null, where, null, null);
        if (cursor != null) {
            // getCount guards the do-while below. Without it, moveToFirst on an empty cursor would
            // leave no valid row to read in the first iteration.
            if (cursor.getCount() > 0) {
                s = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a
                    // named column. A schema change therefore fails here rather than yielding
                    // silent nulls.
                    String sid = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
                    String activityID = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
                    String ticketID = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
                    String ticketName = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));

                    String registerName = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
                    String registerNameTraditional = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameTraditional"));
                    String registerNameSimplified = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameSimplified"));
                    String registerEmail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterEmail"));
                    // Serial is read as an int, unlike the other columns, which are copied as
                    // strings.
                    int serial = cursor.getInt(cursor.getColumnIndexOrThrow("Serial"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                    String modifyTime = cursor.getString(cursor.getColumnIndexOrThrow("ModifyTime"));
                    String modifyFlag = cursor.getString(cursor.getColumnIndexOrThrow("ModifyFlag"));
                    String syncFlag = cursor.getString(cursor.getColumnIndexOrThrow("SyncFlag"));
                    String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
                    String checkInFrom = cursor.getString(cursor.getColumnIndexOrThrow("CheckInFrom"));
                    String vip = cursor.getString(cursor.getColumnIndexOrThrow("VIP"));
                    String checkInType = cursor.getString(cursor.getColumnIndexOrThrow("CheckInType"));
                    String subID2 = cursor.getString(cursor.getColumnIndexOrThrow("SubID"));
                    ActivityRegister r = new ActivityRegister();
                    r.setSid(sid);
                    r.setActivityId(activityID);
                    r.setTicketId(ticketID);
                    r.setTicketName(ticketName);
                    r.setRegisterName(registerName);
                    r.setRegisterNameTraditional(registerNameTraditional);
                    r.setRegisterNameSimplified(registerNameSimplified);
                    r.setRegisterEmail(registerEmail);
                    r.setSerial(serial);
                    r.setStatus(status);
                    r.setModifyTime(modifyTime);
                    r.setModifyFlag(modifyFlag);
                    r.setSyncFlag(syncFlag);
                    r.setRemark(remark);
                    r.setCheckInFrom(checkInFrom);
                    r.setVip(vip);
                    r.setCheckInType(checkInType);
                    r.setSubId(subID2);
                    s.add(r);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
            // The cursor is closed whether or not it held rows, so the returned list owns no
            // database resources.
            cursor.close();
        }
        return s;
    }

    /**
     * 將關鍵字做模糊比對
     *
     * @param key 搜尋參數
     * @return 報到狀態的list
     * docs：進行報到狀態的搜尋
     */
    public ArrayList<ActivityRegister> searchRegistrations(String inActivity, String ticket, String key, boolean boolBack, String subID) {
        ArrayList<ActivityRegister> s = null;
        // matches() below tests the whole key against this pattern, so "123" counts as numeric but
        // "12a" and "" do not. Only a numeric key adds the exact Serial comparison. The matcher
        // keeps the original key, but digits contain no quotes, so doubling quotes later cannot
        // change the result.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(key);
        String where = "1=1";
        String keyChinese = "";
        try {
            // keyChinese is an extra term matched only against Remark. If convert throws, it stays
            // the empty string.
            keyChinese = ChineseConverter.getInstance().convert(key);
        }catch (Exception e){
            // 轉換失敗時以空字串比對
        }
        // 將單引號跳脫，避免SQL語法錯誤
        key = key.replace("'", "''");
        // Guards the replace call in case convert returns null, which would otherwise throw
        // NullPointerException.
        if (keyChinese != null) {
            keyChinese = keyChinese.replace("'", "''");
        }
        // The first four branches cover every non-empty key: numeric or not, with or without a
        // ticket. The last two run only when the key is empty. ActivityID is always included once
        // a key is given, even if inActivity is empty. For example, key "0912" with a ticket adds
        // Serial='0912', while "Li" only uses the LIKE terms.
        if (!key.equals("") && key.length() > 0 && isNum.matches() && !ticket.equals("")) {
            where = "ActivityID='" + escape(inActivity) + "' and TicketID='" + escape(ticket) + "' and "
                    + "(RegisterName like '%" + key + "%'  or  RegisterNameTraditional like '%" + key + "%' or  RegisterNameSimplified like '%" + key + "%' or  Remark like '%" + key + "%' or  Remark like '%" + keyChinese + "%' or  RegisterEmail like '%" + key + "%'  or Serial='" + key + "' )";
        } else if (!key.equals("") && key.length() > 0 && !isNum.matches() && !ticket.equals(""))  {
            where = "ActivityID='" + escape(inActivity) + "' and TicketID='" + escape(ticket) + "' and  "
                    + "(RegisterName like '%" + key + "%'  or  RegisterNameTraditional like '%" + key + "%' or  RegisterNameSimplified like '%" + key + "%' or  Remark like '%" + key + "%' or  Remark like '%" + keyChinese + "%' or  RegisterEmail like '%" + key + "%' )";
        } else if (!key.equals("") && key.length() > 0 && !isNum.matches() && ticket.equals("")){
            where = "ActivityID='" + escape(inActivity) + "' and "
                    + "( RegisterName like '%" + key + "%'  or  RegisterNameTraditional like '%" + key + "%' or  RegisterNameSimplified like '%" + key + "%' or  Remark like '%" + key + "%' or  Remark like '%" + keyChinese + "%' or  RegisterEmail like '%" + key + "%' )";
        } else if (key != "" && key.length() > 0 && isNum.matches() && ticket.equals("")) {
            where = "ActivityID='" + escape(inActivity) + "' and "
                    + "(RegisterName like '%" + key + "%'  or  RegisterNameTraditional like '%" + key + "%' or  RegisterNameSimplified like '%" + key + "%' or  Remark like '%" + key + "%' or  Remark like '%" + keyChinese + "%' or  RegisterEmail like '%" + key + "%'  or Serial='" + key + "' )";
        } else if (!inActivity.equals("") && !ticket.equals(""))  {
            where = "ActivityID='" + escape(inActivity) + "' and TicketID='" + escape(ticket) + "'";
        } else if (!inActivity.equals("") && ticket.equals(""))  {
            where = "ActivityID='" + escape(inActivity) + "'";
        }
        // Appended after every branch, including "1=1", so SubID narrows even an unfiltered
        // search.
        if (!subID.equals("")) {
            where += " and SubID='" + escape(subID) + "'";
        }

        Cursor cursor;
        // The sort keys are Status, then newest ModifyTime, then lowest Serial. With text statuses
        // such as 'N' and 'Y', boolBack true lists 'Y' rows first and false lists 'N' rows first.
        // The datetime call expects the yyyy-MM-dd HH:mm:ss text written by updateCheckInStatus.
        if (boolBack) {
            cursor = super.query2(null, where, null, "Status Desc,datetime(ModifyTime) DESC ,Serial ASC  ");
        } else {
            cursor = super.query2(null, where, null, "Status Asc ,datetime(ModifyTime) DESC , Serial ASC   ");
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                s = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    String sid = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
                    String activityID = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
                    String ticketID = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
                    String ticketName = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));

                    String registerName = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
                    String registerNameTraditional = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameTraditional"));
                    String registerNameSimplified = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameSimplified"));
                    String registerEmail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterEmail"));
                    int serial = cursor.getInt(cursor.getColumnIndexOrThrow("Serial"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                    String modifyTime = cursor.getString(cursor.getColumnIndexOrThrow("ModifyTime"));
                    String modifyFlag = cursor.getString(cursor.getColumnIndexOrThrow("ModifyFlag"));
                    String syncFlag = cursor.getString(cursor.getColumnIndexOrThrow("SyncFlag"));
                    String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
                    String checkInFrom = cursor.getString(cursor.getColumnIndexOrThrow("CheckInFrom"));
                    String vip = cursor.getString(cursor.getColumnIndexOrThrow("VIP"));
                    String checkInType = cursor.getString(cursor.getColumnIndexOrThrow("CheckInType"));
                    String subID2 = cursor.getString(cursor.getColumnIndexOrThrow("SubID"));
                    ActivityRegister r = new ActivityRegister();
                    r.setSid(sid);
                    r.setActivityId(activityID);
                    r.setTicketId(ticketID);
                    r.setTicketName(ticketName);
                    r.setRegisterName(registerName);
                    r.setRegisterNameTraditional(registerNameTraditional);
                    r.setRegisterNameSimplified(registerNameSimplified);
                    r.setRegisterEmail(registerEmail);
                    r.setSerial(serial);
                    r.setStatus(status);
                    r.setModifyTime(modifyTime);
                    r.setModifyFlag(modifyFlag);
                    r.setSyncFlag(syncFlag);
                    r.setRemark(remark);
                    r.setCheckInFrom(checkInFrom);
                    r.setVip(vip);
                    r.setCheckInType(checkInType);
                    r.setSubId(subID2);
                    s.add(r);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        }
        return s;
    }

    /**
     * 取得已完成報到的數量
     *
     * @param roomID 依票種搜尋
     * @return 報到的人數
     * docs：當有進行過報到的會得到結果
     */
    public int countCheckedIn(String activityID, String roomID, String subID) {
        // roomID is matched against the TicketID column. An empty activityID leaves the filter at
        // "1=1" with no Status term, so the result then counts rows of any status.
        int count = 0;
        String where = "1=1";
        if (!activityID.equals("") && roomID.equals("")) {
            where = "ActivityID='" + escape(activityID) + "' AND Status='Y'";
        } else if (!activityID.equals("") && !roomID.equals("")) {
            where = "ActivityID='" + escape(activityID) + "' AND TicketID='" + escape(roomID) + "' AND Status='Y'";
        }
        if (!subID.equals("")) {
            where += " and SubID='" + escape(subID) + "'";
        }

        // The count is taken from cursor.getCount after selecting whole rows, so it equals the
        // number of matching rows. A missing cursor yields 0.
        Cursor cursor = super.query2(null, where, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * @param sid SID
     * @return 報到狀態
     * docs：取出sid目前的報到狀態
     */
    public String getStatus(String sid, String SubID) {
        // Returns the Status of the first matching row, or "" when no row matches or no cursor
        // comes back.
        String status = "";
        String where = "1=1";
        if (sid != "") {
            where = "SID='" + escape(sid) + "'";
        }
        // For a non-empty sid, the SubID term is always added, even when SubID is empty. For
        // example, sid "S1" and SubID "" give SID='S1' AND SubID='', which matches only rows whose
        // SubID is the empty string.
        if (!sid.equals("")) {
            where += " AND SubID='" + escape(SubID) + "'";
        }
        Cursor cursor = super.query2(null, where, null, null);
        if (cursor != null) {
            // moveToFirst returns false on an empty cursor. That keeps status at "" without a
            // separate count check.
            if (cursor.moveToFirst()) {
                status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
            }
            cursor.close();
        }
        return status;
    }


    /**
     * 取最後100筆報到資料，
     *
     * @param activityID activity id
     * @param ticketID   票種
     * @param boolBack   desc 或asc
     * @return 報到list
     * docs：報到後的歷史報到紀錄
     */
    public ArrayList<ActivityRegister> listRecent(String activityID, String ticketID, boolean boolBack, String subID) {

        // The query is raw SQL against the literal table name, capped by LIMIT 100 after sorting.
        // It is therefore the first 100 rows in the chosen order, not the whole activity.
        ArrayList<ActivityRegister> s = null;
        String sql = "";
        String subSid = "";

        // subSid ends with And so it can sit directly before the ActivityID term. For example,
        // subID "B" gives Where SubID='B' And ActivityID='A'. With an empty subID the prefix
        // vanishes and the clause starts at ActivityID.
        if (!subID.equals("")) {
            subSid = " SubID='" + escape(subID) + "' And ";
        }

        // The else branch is taken whenever ticketID is non-empty or activityID is empty, and it
        // filters on both columns. An empty activityID thus matches ActivityID=''.
        if (!activityID.equals("") && ticketID.equals("")) {
            if (boolBack) {
                sql = "Select * From ActivityRegister Where " + subSid + " ActivityID='" + escape(activityID) + "'  ORDER BY Status Desc, datetime(ModifyTime)  DESC LIMIT 100";
            } else {
                sql = "Select * From ActivityRegister Where " + subSid + " ActivityID='" + escape(activityID) + "'  ORDER BY Status asc, datetime(ModifyTime)  DESC LIMIT 100";
            }
        } else {
            if (boolBack) {
                sql = "Select * From ActivityRegister Where " + subSid + " ActivityID='" + escape(activityID) + "' And TicketID='" + escape(ticketID) + "' ORDER BY Status Desc,datetime(ModifyTime)  DESC  LIMIT 100";
            } else {
                sql = "Select * From ActivityRegister Where " + subSid + " ActivityID='" + escape(activityID) + "' And TicketID='" + escape(ticketID) + "' ORDER BY Status Asc,datetime(ModifyTime)  DESC  LIMIT 100";
            }
        }
        // rawQuery2 receives the full SELECT with no arguments. Only the values already passed
        // through escape are protected from stray quotes.
        Cursor cursor = super.rawQuery2(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                s = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    String sid = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
                    String activityid = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
                    String ticketid = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
                    String ticketname = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
                    String pname = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameTraditional"));
                    String cname = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameSimplified"));
                    String memberemail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterEmail"));
                    int serial = cursor.getInt(cursor.getColumnIndexOrThrow("Serial"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                    String modifytime = cursor.getString(cursor.getColumnIndexOrThrow("ModifyTime"));
                    String modifyflag = cursor.getString(cursor.getColumnIndexOrThrow("ModifyFlag"));
                    String syncflag = cursor.getString(cursor.getColumnIndexOrThrow("SyncFlag"));
                    String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
                    // This reader copies SubID but not CheckInFrom, VIP or CheckInType. Those
                    // fields of the returned objects are never set here.
                    String subID2 = cursor.getString(cursor.getColumnIndexOrThrow("SubID"));
                    ActivityRegister r = new ActivityRegister();
                    r.setSid(sid);
                    r.setActivityId(activityid);
                    r.setTicketId(ticketid);
                    r.setTicketName(ticketname);
                    r.setRegisterName(name);
                    r.setRegisterNameTraditional(pname);
                    r.setRegisterNameSimplified(cname);
                    r.setRegisterEmail(memberemail);
                    r.setSerial(serial);
                    r.setStatus(status);
                    r.setModifyTime(modifytime);
                    r.setModifyFlag(modifyflag);
                    r.setSyncFlag(syncflag);
                    r.setRemark(remark);
                    r.setSubId(subID2);
                    s.add(r);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        }

        return s;
    }

    /**
     * 取報到類型3的資料
     *
     * @param activityID activity id
     * @param ticketID   票種
     * @return 報到list
     * docs：報到後的歷史報到紀錄
     */
    public ArrayList<ActivityRegister> listCheckInType3(String activityID, String ticketID, String subID) {

        // Keeps only rows with CheckInType '3', newest first within Status descending, with no row
        // cap. The subSid prefix works the same way as in listRecent.
        ArrayList<ActivityRegister> s = null;
        String sql = "";
        String subSid = "";

        if (!subID.equals("")) {
            subSid = " SubID='" + escape(subID) + "' And ";
        }

        // A non-empty ticketID, or an empty activityID, leads to the second query, which also
        // requires TicketID.
        if (!activityID.equals("") && ticketID.equals("")) {
            sql = "Select * From ActivityRegister Where  " + subSid + " ActivityID='" + escape(activityID) + "'   And CheckInType='3'  ORDER BY Status Desc, datetime(ModifyTime)  DESC ";
        } else {
            sql = "Select * From ActivityRegister Where  " + subSid + " ActivityID='" + escape(activityID) + "' And TicketID='" + escape(ticketID) + "'   And CheckInType='3'  ORDER BY Status Desc,datetime(ModifyTime)  DESC";
        }
        Cursor cursor = super.rawQuery2(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                s = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    String sid = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
                    String activityid = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
                    String ticketid = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
                    String ticketname = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
                    String pname = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameTraditional"));
                    String cname = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameSimplified"));
                    String memberemail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterEmail"));
                    int serial = cursor.getInt(cursor.getColumnIndexOrThrow("Serial"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                    String modifytime = cursor.getString(cursor.getColumnIndexOrThrow("ModifyTime"));
                    String modifyflag = cursor.getString(cursor.getColumnIndexOrThrow("ModifyFlag"));
                    String syncflag = cursor.getString(cursor.getColumnIndexOrThrow("SyncFlag"));
                    String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
                    // SubID, CheckInFrom, VIP and CheckInType are not read here, so those fields
                    // stay unset on the returned objects.
                    ActivityRegister r = new ActivityRegister();
                    r.setSid(sid);
                    r.setActivityId(activityid);
                    r.setTicketId(ticketid);
                    r.setTicketName(ticketname);
                    r.setRegisterName(name);
                    r.setRegisterNameTraditional(pname);
                    r.setRegisterNameSimplified(cname);
                    r.setRegisterEmail(memberemail);
                    r.setSerial(serial);
                    r.setStatus(status);
                    r.setModifyTime(modifytime);
                    r.setModifyFlag(modifyflag);
                    r.setSyncFlag(syncflag);
                    r.setRemark(remark);
                    s.add(r);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        }

        return s;
    }

    /**
     * 取最後報到的資料
     *
     * @param activityID activityID
     * @param ticketID   票種
     * @param boolBack   是否只取報到類型2
     * @return 報到list
     * docs：報到後的歷史報到紀錄
     */
    public ArrayList<ActivityRegister> listCheckedInByType(String activityID, String ticketID, boolean boolBack, String subID) {
        // Returns only checked-in rows (Status 'Y'). boolBack selects CheckInType '2' alone, while
        // false selects the other types: excluding '2' and '4' when a ticket is given, and
        // excluding only '4' when it is not.
        ArrayList<ActivityRegister> s = null;
        String sql = "";
        String subSid = "";

        if (!subID.equals("")) {
            subSid = " SubID='" + escape(subID) + "' And ";
        }

        // With an empty activityID none of the four branches applies and sql stays the empty
        // string.
        if (!activityID.equals("") && !ticketID.equals("") && boolBack) {
            sql = "Select *  From ActivityRegister Where " + subSid + "  Status='Y' And ActivityID='" + escape(activityID) + "'  And TicketID='" + escape(ticketID) + "' And CheckInType='2' And CheckInType<>'4' ORDER BY Status Desc, datetime(ModifyTime)  DESC ";
        } else if (!activityID.equals("") && !ticketID.equals("") && !boolBack){
            sql = "Select *  From ActivityRegister Where " + subSid + "  Status='Y' And ActivityID='" + escape(activityID) + "'  And TicketID='" + escape(ticketID) + "' And CheckInType not in ('2','4')  ORDER BY Status Desc, datetime(ModifyTime)  DESC ";
        } else if (!activityID.equals("") && ticketID.equals("") && boolBack) {
            sql = "Select *  From ActivityRegister Where " + subSid + "  Status='Y' And ActivityID='" + escape(activityID) + "'  And CheckInType='2'   ORDER BY Status Desc, datetime(ModifyTime)  DESC ";
        } else if (!activityID.equals("") && ticketID.equals("") && !boolBack) {
            sql = "Select *  From ActivityRegister Where " + subSid + " Status='Y' And ActivityID='" + escape(activityID) + "' And CheckInType<>'4'  ORDER BY Status Desc, datetime(ModifyTime)  DESC ";
        }
        // Status is fixed to 'Y' by every query here, so the Status Desc key never reorders rows
        // and only ModifyTime decides the order.
        Cursor cursor = super.rawQuery2(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                s = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    String sid = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
                    String activityid = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
                    String ticketid = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
                    String ticketname = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
                    String pname = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameTraditional"));
                    String cname = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameSimplified"));
                    String memberemail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterEmail"));
                    int serial = cursor.getInt(cursor.getColumnIndexOrThrow("Serial"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                    String modifytime = cursor.getString(cursor.getColumnIndexOrThrow("ModifyTime"));
                    String modifyflag = cursor.getString(cursor.getColumnIndexOrThrow("ModifyFlag"));
                    String syncflag = cursor.getString(cursor.getColumnIndexOrThrow("SyncFlag"));
                    String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
                    // CheckInType is copied so callers can tell type-2 rows from the others when
                    // boolBack is false. SubID, CheckInFrom and VIP are not read.
                    String checkInType = cursor.getString(cursor.getColumnIndexOrThrow("CheckInType"));

                    ActivityRegister r = new ActivityRegister();
                    r.setSid(sid);
                    r.setActivityId(activityid);
                    r.setTicketId(ticketid);
                    r.setTicketName(ticketname);
                    r.setRegisterName(name);
                    r.setRegisterNameTraditional(pname);
                    r.setRegisterNameSimplified(cname);
                    r.setRegisterEmail(memberemail);
                    r.setSerial(serial);
                    r.setStatus(status);
                    r.setModifyTime(modifytime);
                    r.setModifyFlag(modifyflag);
                    r.setSyncFlag(syncflag);
                    r.setRemark(remark);
                    r.setCheckInType(checkInType);
                    s.add(r);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        }

        return s;
    }

    /**
     * 將關鍵字做模糊比對
     *
     * @param activityID activityID
     * @param ticketID ticketID
     * @param key key
     * @param boolBack boolBack
     * @param SubID SubID
     * @return 報到list
     * docs：進行報到狀態的搜尋
     */
    public ArrayList<ActivityRegister> searchRegistrationsLimited(String activityID, String ticketID, String key, boolean boolBack, String SubID) {
        // Builds the same filters as searchRegistrations, branch for branch. The only difference
        // is that at most 100 rows come back.
        ArrayList<ActivityRegister> s = null;

        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(key);

        String where = "1=1";

        String keyChinese = "";
        try {
            keyChinese = ChineseConverter.getInstance().convert(key);
        }catch (Exception e){
            // 轉換失敗時以空字串比對
        }
        // 將單引號跳脫，避免SQL語法錯誤
        key = key.replace("'", "''");
        if (keyChinese != null) {
            keyChinese = keyChinese.replace("'", "''");
        }

        // As in searchRegistrations, an all-digit key adds an exact Serial test and any non-empty
        // key searches both name columns, Remark and RegisterEmail. The converted keyChinese form
        // is compared with Remark only.
        if (!key.equals("") && key.length() > 0 && isNum.matches() && !ticketID.equals("")){
            where = "ActivityID='" + escape(activityID) + "' and TicketID='" + escape(ticketID) + "' and "
                    + "(RegisterName like '%" + key + "%'  or  RegisterNameTraditional like '%" + key + "%' or  RegisterNameSimplified like '%" + key + "%' or  Remark like '%" + key + "%' or  Remark like '%" + keyChinese + "%' or  RegisterEmail like '%" + key + "%'  or Serial='" + key + "' )";
        } else if (!key.equals("") && key.length() > 0 && !isNum.matches() && !ticketID.equals(""))
        {
            where = "ActivityID='" + escape(activityID) + "' and TicketID='" + escape(ticketID) + "' and  "
                    + "(RegisterName like '%" + key + "%'  or  RegisterNameTraditional like '%" + key + "%' or  RegisterNameSimplified like '%" + key + "%' or  Remark like '%" + key + "%' or  Remark like '%" + keyChinese + "%' or  RegisterEmail like '%" + key + "%' )";
        } else if (!key.equals("") && key.length() > 0 && !isNum.matches() && ticketID.equals("")){
            where = "ActivityID='" + escape(activityID) + "' and "
                    + "( RegisterName like '%" + key + "%'  or  RegisterNameTraditional like '%" + key + "%' or  RegisterNameSimplified like '%" + key + "%' or  Remark like '%" + key + "%' or  Remark like '%" + keyChinese + "%' or  RegisterEmail like '%" + key + "%' )";
        } else if (key != "" && key.length() > 0 && isNum.matches() && ticketID.equals(""))
        {
            where = "ActivityID='" + escape(activityID) + "' and "
                    + "(RegisterName like '%" + key + "%'  or  RegisterNameTraditional like '%" + key + "%' or  RegisterNameSimplified like '%" + key + "%' or  Remark like '%" + key + "%' or  Remark like '%" + keyChinese + "%' or  RegisterEmail like '%" + key + "%'  or Serial='" + key + "' )";
        }
        else if (!activityID.equals("") && !ticketID.equals(""))
        {
            where = "ActivityID='" + escape(activityID) + "' and TicketID='" + escape(ticketID) + "'";
        }
        else if (!activityID.equals("") && ticketID.equals(""))
        {
            where = "ActivityID='" + escape(activityID) + "'";
        }

        if (!SubID.equals("")) {
            where += " and SubID='" + escape(SubID) + "'";
        }

        Cursor cursor;
        if (boolBack) {
            // LIMIT 100 is appended to the order-by text handed to query2, so the cap is applied
            // after sorting by Status, ModifyTime and Serial.
            cursor = super.query2(null, where, null, "Status Desc,datetime(ModifyTime) DESC ,Serial ASC  LIMIT 100 ");
        } else {
            cursor = super.query2(null, where, null, "Status Asc ,datetime(ModifyTime) DESC , Serial ASC  LIMIT 100 ");
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                s = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    String sid = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
                    String activityid = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
                    String ticketid = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
                    String ticketname = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
                    String pname = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameTraditional"));
                    String cname = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameSimplified"));
                    String memberemail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterEmail"));
                    int serial = cursor.getInt(cursor.getColumnIndexOrThrow("Serial"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                    String modifytime = cursor.getString(cursor.getColumnIndexOrThrow("ModifyTime"));
                    String modifyflag = cursor.getString(cursor.getColumnIndexOrThrow("ModifyFlag"));
                    String syncflag = cursor.getString(cursor.getColumnIndexOrThrow("SyncFlag"));
                    String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
                    String checkInFrom = cursor.getString(cursor.getColumnIndexOrThrow("CheckInFrom"));
                    String vip = cursor.getString(cursor.getColumnIndexOrThrow("VIP"));
                    String checkInType = cursor.getString(cursor.getColumnIndexOrThrow("CheckInType"));
                    String subID2 = cursor.getString(cursor.getColumnIndexOrThrow("SubID"));
                    ActivityRegister r = new ActivityRegister();
                    r.setSid(sid);
                    r.setActivityId(activityid);
                    r.setTicketId(ticketid);
                    r.setTicketName(ticketname);
                    r.setRegisterName(name);
                    r.setRegisterNameTraditional(pname);
                    r.setRegisterNameSimplified(cname);
                    r.setRegisterEmail(memberemail);
                    r.setSerial(serial);
                    r.setStatus(status);
                    r.setModifyTime(modifytime);
                    r.setModifyFlag(modifyflag);
                    r.setSyncFlag(syncflag);
                    r.setRemark(remark);
                    r.setCheckInFrom(checkInFrom);
                    r.setVip(vip);
                    r.setCheckInType(checkInType);
                    r.setSubId(subID2);
                    s.add(r);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        }
        return s;
    }

    /**
     * roomID is compared with the ActivityID column and activityID with TicketID. An empty
     * activityID drops the TicketID term. Every branch keeps only rows with ModifyFlag Y and
     * SyncFlag N, the pair updateCheckInStatus writes.
     */
    public ArrayList<ActivityRegister> findUnsynced(String roomID, String activityID, String subID) {
        ArrayList<ActivityRegister> s = null;
        String where="";
        // The else branch repeats the second filter, so an empty roomID yields ActivityID=''.
        if(roomID.equals("")==false && activityID.equals("")==false){
            where = "ActivityID='" + escape(roomID) + "'  AND TicketID='" + escape(activityID) + "' AND ModifyFlag='Y' And SyncFlag='N' ";
        } else if(roomID.equals("")==false && activityID.equals("")==true){
            where = "ActivityID='" + escape(roomID) + "'  AND ModifyFlag='Y' And SyncFlag='N' ";
        } else {
            where = "ActivityID='" + escape(roomID) + "'  AND ModifyFlag='Y' And SyncFlag='N' ";
        }

        if (!subID.equals("")) {
            where += " and SubID='" + escape(subID) + "'";
        }

        // No ordering is requested. Callers that pass these rows on, for example to build the
        // inSid list for markSynced, get them in table order.
        Cursor cursor = super.query2(null, where, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                s = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    String sid = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
                    String activityID2 = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
                    String ticketID = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
                    String ticketName = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));

                    String registerName = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
                    String registerNameTraditional = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameTraditional"));
                    String registerNameSimplified = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameSimplified"));
                    String registerEmail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterEmail"));
                    int serial = cursor.getInt(cursor.getColumnIndexOrThrow("Serial"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                    String modifyTime = cursor.getString(cursor.getColumnIndexOrThrow("ModifyTime"));
                    String modifyFlag = cursor.getString(cursor.getColumnIndexOrThrow("ModifyFlag"));
                    String syncFlag = cursor.getString(cursor.getColumnIndexOrThrow("SyncFlag"));
                    String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
                    String checkInFrom = cursor.getString(cursor.getColumnIndexOrThrow("CheckInFrom"));
                    String vip = cursor.getString(cursor.getColumnIndexOrThrow("VIP"));
                    String checkInType = cursor.getString(cursor.getColumnIndexOrThrow("CheckInType"));
                    String subID2 = cursor.getString(cursor.getColumnIndexOrThrow("SubID"));
                    ActivityRegister r = new ActivityRegister();
                    r.setSid(sid);
                    r.setActivityId(activityID2);
                    r.setTicketId(ticketID);
                    r.setTicketName(ticketName);
                    r.setRegisterName(registerName);
                    r.setRegisterNameTraditional(registerNameTraditional);
                    r.setRegisterNameSimplified(registerNameSimplified);
                    r.setRegisterEmail(registerEmail);
                    r.setSerial(serial);
                    r.setStatus(status);
                    r.setModifyTime(modifyTime);
                    r.setModifyFlag(modifyFlag);
                    r.setSyncFlag(syncFlag);
                    r.setRemark(remark);
                    r.setCheckInFrom(checkInFrom);
                    r.setVip(vip);
                    r.setCheckInType(checkInType);
                    r.setSubId(subID2);
                    s.add(r);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        }
        return s;
    }

    /**
     * @param sid SID
     * @return 報到狀態list
     * docs：用SID找出報到狀態
     */
    public ArrayList<ActivityRegister> findBySid(String sid, String activityID, String subID) {
        // For a non-empty sid, the filter requires both SID and ActivityID. The ActivityID term is
        // present even when activityID is empty.
        ArrayList<ActivityRegister> s = null;
        String where = "1=1";
        if (sid != "") {
            where = "SID='" + escape(sid) + "' AND ActivityID='" + escape(activityID) + "'";
        }

        if (!subID.equals("")) {
            where += " and SubID='" + escape(subID) + "'";
        }

        Cursor cursor = super.query2(null, where, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                s = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    String sid2 = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
                    String activityID2 = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
                    String ticketID = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
                    String ticketName = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));

                    String registerName = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
                    String registerNameTraditional = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameTraditional"));
                    String registerNameSimplified = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameSimplified"));
                    String registerEmail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterEmail"));
                    int serial = cursor.getInt(cursor.getColumnIndexOrThrow("Serial"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                    String modifyTime = cursor.getString(cursor.getColumnIndexOrThrow("ModifyTime"));
                    String modifyFlag = cursor.getString(cursor.getColumnIndexOrThrow("ModifyFlag"));
                    String syncFlag = cursor.getString(cursor.getColumnIndexOrThrow("SyncFlag"));
                    String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
                    String checkInFrom = cursor.getString(cursor.getColumnIndexOrThrow("CheckInFrom"));
                    String vip = cursor.getString(cursor.getColumnIndexOrThrow("VIP"));
                    String checkInType = cursor.getString(cursor.getColumnIndexOrThrow("CheckInType"));
                    String subID2 = cursor.getString(cursor.getColumnIndexOrThrow("SubID"));
                    ActivityRegister r = new ActivityRegister();
                    r.setSid(sid2);
                    r.setActivityId(activityID2);
                    r.setTicketId(ticketID);
                    r.setTicketName(ticketName);
                    r.setRegisterName(registerName);
                    r.setRegisterNameTraditional(registerNameTraditional);
                    r.setRegisterNameSimplified(registerNameSimplified);
                    r.setRegisterEmail(registerEmail);
                    r.setSerial(serial);
                    r.setStatus(status);
                    r.setModifyTime(modifyTime);
                    r.setModifyFlag(modifyFlag);
                    r.setSyncFlag(syncFlag);
                    r.setRemark(remark);
                    r.setCheckInFrom(checkInFrom);
                    r.setVip(vip);
                    r.setCheckInType(checkInType);
                    r.setSubId(subID2);
                    s.add(r);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        }

        return s;
    }

    public ArrayList<ActivityRegister> findBySidTicket(String sid, String activityID, String ticketID, String subID) {
        ArrayList<ActivityRegister> s = null;
        String where = "1=1";
        // SID and ActivityID must both be non-empty for any filter to apply. If either is empty,
        // the filter stays "1=1", narrowed only by SubID. A non-empty ticketID adds the TicketID
        // term.
        if (!sid.equals("") && !activityID.equals("") && !ticketID.equals("")) {
            where = "SID='" + escape(sid) + "' AND TicketID='" + escape(ticketID) +"' AND ActivityID='" + escape(activityID) + "'";
        } else if (!sid.equals("") && !activityID.equals("") && ticketID.equals("")) {
            where = "SID='" + escape(sid) + "' AND ActivityID='" + escape(activityID) + "'";
        }

        if (!subID.equals("")) {
            where += " and SubID='" + escape(subID) + "'";
        }
        Cursor cursor = super.query2(null, where, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                s = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    String sid2 = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
                    String activityID2 = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
                    String ticketID2 = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
                    String ticketName = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));

                    String registerName = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
                    String registerNameTraditional = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameTraditional"));
                    String registerNameSimplified = cursor.getString(cursor.getColumnIndexOrThrow("RegisterNameSimplified"));
                    String registerEmail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterEmail"));
                    int serial = cursor.getInt(cursor.getColumnIndexOrThrow("Serial"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                    String modifyTime = cursor.getString(cursor.getColumnIndexOrThrow("ModifyTime"));
                    String modifyFlag = cursor.getString(cursor.getColumnIndexOrThrow("ModifyFlag"));
                    String syncFlag = cursor.getString(cursor.getColumnIndexOrThrow("SyncFlag"));
                    String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
                    String checkInFrom = cursor.getString(cursor.getColumnIndexOrThrow("CheckInFrom"));
                    String vip = cursor.getString(cursor.getColumnIndexOrThrow("VIP"));
                    String checkInType = cursor.getString(cursor.getColumnIndexOrThrow("CheckInType"));
                    String subID2 = cursor.getString(cursor.getColumnIndexOrThrow("SubID"));
                    ActivityRegister r = new ActivityRegister();
                    r.setSid(sid2);
                    r.setActivityId(activityID2);
                    r.setTicketId(ticketID2);
                    r.setTicketName(ticketName);
                    r.setRegisterName(registerName);
                    r.setRegisterNameTraditional(registerNameTraditional);
                    r.setRegisterNameSimplified(registerNameSimplified);
                    r.setRegisterEmail(registerEmail);
                    r.setSerial(serial);
                    r.setStatus(status);
                    r.setModifyTime(modifyTime);
                    r.setModifyFlag(modifyFlag);
                    r.setSyncFlag(syncFlag);
                    r.setRemark(remark);
                    r.setCheckInFrom(checkInFrom);
                    r.setVip(vip);
                    r.setCheckInType(checkInType);
                    r.setSubId(subID2);
                    s.add(r);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        }

        return s;
    }

    /**
     * @param sid SID
     * @return VIP
     * docs：找出該名單有否被設定為VIP
     */
    public String getVip(String sid) {
        // Returns the VIP value of the first row with this SID, or "" when none matches. Neither
        // ActivityID nor SubID is part of the filter.
        String vip = "";
        String where = "1=1";
        // For a non-empty sid, the reference comparison is true and the filter is SID alone. If
        // the SID exists under several activities, whichever row comes first supplies the result.
        if (sid != "") {
            where = "SID='" + escape(sid) + "'";
        }
        Cursor cursor = super.query2(null, where, null, null);
        if (cursor != null) {
            // moveToFirst returns false for an empty cursor, so vip keeps its initial "".
            if (cursor.moveToFirst()) {
                vip = cursor.getString(cursor.getColumnIndexOrThrow("VIP"));
            }
            cursor.close();
        }
        return vip;
    }
}
