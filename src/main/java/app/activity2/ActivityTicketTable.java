/*
 * Caches each activity's tickets in the ActivityManagementTicket table. insertTickets writes a
 * batch of ActivityTicket objects under one ActivityID and stamps each row with the current time
 * as SyncTime; queryByActivity and queryTicket read tickets back into ActivityTicket objects, and
 * querySyncTime returns one ticket's stored SyncTime. updateUploadSeat and updateSupportMode
 * change columns by TicketID alone, across every activity holding that ticket id. deleteNotIn
 * prunes rows through an activity-id exclusion list.
 */
package app.activity2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.activity.model.ActivityTicket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActivityTicketTable extends CloudTable {
	public ActivityTicketTable(Context context) {
		super(context, "ActivityManagementTicket");
	}

	/**
	 * A null where clause deletes every ticket row.
	 */
	public int clearAll() {
		int result = 0;
		String whereClause = null;
		String[] whereArgs = null;
		result = super.delete2(whereClause, whereArgs);
		
		return result;
	}

	/**
	 * ids is joined into the SQL unchanged and must be a parenthesised list such as ('A1','A2');
	 * tickets of any other activity are deleted.
	 */
	public int deleteNotIn(String ids) {
		int result = 0;

		String sql = "Delete  From ActivityManagementTicket Where ActivityID not in "+ ids;
		result = super.runStatement(sql);
		return result;
	}	

	/**
	 * activityID is written into every row, since no ActivityID is taken from the ticket objects;
	 * a null or empty list returns 0 without an insert.
	 */
	public int insertTickets(ArrayList<ActivityTicket> ticketList,String activityID) {
		int result = 0;
		int size = ticketList == null ? 0 : ticketList.size();
		if (size > 0) {
			ContentValues[] cvs = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				ActivityTicket ticket = ticketList.get(i);
				values.put("ActivityID", activityID);
				values.put("TicketID", ticket.getTicketId());
				values.put("TicketName", ticket.getTicketName());
				values.put("Address", ticket.getAddress());
				values.put("TicketNum", ticket.getTicketNum());
				values.put("TicketDateStart", ticket.getTicketDateStart());
				values.put("TicketDateEnd", ticket.getTicketDateEnd());
				values.put("SupportMode", ticket.getSupportMode());
				values.put("SupportModeStatus", ticket.getSupportModeStatus());
				values.put("IsUploadSeat", ticket.getIsUploadSeat());

			    // The formatter and current time are built per ticket in the default time zone, so
			    // rows in one batch can differ by a second when the loop crosses a second
			    // boundary.
			    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
				java.util.Date currentTime = new java.util.Date();
				String dateString = formatter.format(currentTime);  
				
				values.put("SyncTime", dateString);

				cvs[i] = values;
			}

			result = super.bulkInsert(cvs);
		}

		return result;
	}

	/**
	 * An empty id selects all tickets; with orderBy null no row order is requested.
	 */
	public ArrayList<ActivityTicket> queryByActivity(String activityID){
		Cursor cursor = null;
		String selection;
		String[] selectionArgs = null;
		if(!"".equals(activityID)){
			selection = "ActivityID=?";
			selectionArgs = new String[] { activityID };
		}else{
			selection = "1=1";
		}
		String orderBy = null;

		// Stays null when no row matches, so callers must check for null.
		ArrayList<ActivityTicket> reArrayList = null;
		cursor = super.query2(null, selection, selectionArgs, orderBy);
		if (cursor != null) {
			int resultNum = cursor.getCount();
			if (resultNum > 0) {
				reArrayList = new ArrayList<ActivityTicket>();

				cursor.moveToFirst();
				do {
					String ticketID = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
					String ticketName= cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));
					String address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
					String ticketNum = cursor.getString(cursor.getColumnIndexOrThrow("TicketNum"));
					String ticketDateStart = cursor.getString(cursor.getColumnIndexOrThrow("TicketDateStart"));	
					String ticketDateEnd = cursor.getString(cursor.getColumnIndexOrThrow("TicketDateEnd"));					
					String supportMode = cursor.getString(cursor.getColumnIndexOrThrow("SupportMode"));
					String supportModeStatus= cursor.getString(cursor.getColumnIndexOrThrow("SupportModeStatus"));
					String isUploadSeat= cursor.getString(cursor.getColumnIndexOrThrow("IsUploadSeat"));
					
					// The ActivityID column is not copied into the item, so returned tickets carry
					// only the ticket columns.
					ActivityTicket item = new ActivityTicket();
					item.setTicketId(ticketID);
					item.setTicketName(ticketName);
					item.setAddress(address);
					item.setTicketDateEnd(ticketDateEnd);
					item.setTicketDateStart(ticketDateStart);
					item.setSupportMode(supportMode);					
					item.setSupportModeStatus(supportModeStatus);
					item.setTicketNum(ticketNum);
					item.setIsUploadSeat(isUploadSeat);
					
					reArrayList.add(item);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}

		return reArrayList;
	}	

	/**
	 * These checks call equals on the arguments, so a null activityID, or a null ticketid with a
	 * non-empty activityID, throws NullPointerException. Both set selects one ticket of one
	 * activity; activity only selects all its tickets; an empty activityID selects every row
	 * whatever ticketid holds.
	 */
	public ArrayList<ActivityTicket> queryTicket(String activityID,String ticketid){
		Cursor cursor = null;
		String selection;
		
		String[] selectionArgs = null;
		if(!activityID.equals("") && !ticketid.equals("")){
			selection = "ActivityID=? and TicketID=?";
			selectionArgs = new String[] { activityID, ticketid };
		}
		else if(!activityID.equals("") && ticketid.equals("")){
			selection = "ActivityID=?";
			selectionArgs = new String[] { activityID };
		}
		else{
			selection = "1=1";
		}
		
		String orderBy = null;

		ArrayList<ActivityTicket> reArrayList = null;
		cursor = super.query2(null, selection, selectionArgs, orderBy);
		if (cursor != null) {
			int resultNum = cursor.getCount();
			if (resultNum > 0) {
				reArrayList = new ArrayList<ActivityTicket>();

				cursor.moveToFirst();
				do {
					String ticketID = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
					String ticketName= cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));
					String address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
					String ticketNum = cursor.getString(cursor.getColumnIndexOrThrow("TicketNum"));
					String ticketDateStart = cursor.getString(cursor.getColumnIndexOrThrow("TicketDateStart"));	
					String ticketDateEnd = cursor.getString(cursor.getColumnIndexOrThrow("TicketDateEnd"));					
					String supportMode = cursor.getString(cursor.getColumnIndexOrThrow("SupportMode"));
					String supportModeStatus= cursor.getString(cursor.getColumnIndexOrThrow("SupportModeStatus"));
					String isUploadSeat= cursor.getString(cursor.getColumnIndexOrThrow("IsUploadSeat"));
					
					ActivityTicket item = new ActivityTicket();
					item.setTicketId(ticketID);
					item.setTicketName(ticketName);

					item.setAddress(address);
					item.setTicketNum(ticketNum);
					item.setTicketDateEnd(ticketDateEnd);
					item.setTicketDateStart(ticketDateStart);
					item.setSupportMode(supportMode);					
					item.setSupportModeStatus(supportModeStatus);
					item.setIsUploadSeat(isUploadSeat);
					reArrayList.add(item);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}

		return reArrayList;
	}

	// 該活動的票券資料 最新時間
	public String querySyncTime(String activityID, String ticketid)
	{
		// A non-empty activityID filters on both ActivityID and TicketID; an empty one reads the
		// first row of the whole table. Only the first row's SyncTime is used, and "" is returned
		// when there is no cursor or no row.
		Cursor cursor = null;
		String selection;
		String[] selectionArgs = null;
		if(!"".equals(activityID)){
			selection = "ActivityID=? and TicketID=?";
			selectionArgs = new String[] { activityID, ticketid };
		}else{
			selection = "1=1";
		}
		String orderBy = null;
		
		String syncTime = "";
		
		cursor = super.query2(null, selection, selectionArgs, orderBy);
		if (cursor != null)
		{		
			// moveToFirst returns false on an empty cursor, so no getCount check is needed before
			// reading.
			if (cursor.moveToFirst()) {
				syncTime = cursor.getString(cursor.getColumnIndexOrThrow("SyncTime"));
			}
			
			cursor.close();
			cursor = null;
		}		
		
		return syncTime;		
	}

	/**
	 * Matches by TicketID only, so the flag changes on rows with that ticket id under any
	 * activity; m is stored unchanged.
	 */
	public int updateUploadSeat(String ticketid,String m) {
		int result = 0;
		String status;
		status=m;
		ContentValues values = new ContentValues();
		values.put("IsUploadSeat", status);
		result = super.update2(values, "TicketID = ?", new String[] { ticketid });
 	       return result;
	       }

	/**
	 * Sets SupportMode and SupportModeStatus together on every row with this TicketID, whatever
	 * its activity.
	 */
	public int updateSupportMode(String ticketid,String SMode,String SModeStatus) {
		int result = 0;
		String s1,s2;
		s1=SMode;
		s2=SModeStatus;
		ContentValues values = new ContentValues();
		values.put("SupportMode", s1);
		values.put("SupportModeStatus", s2);
		result = super.update2(values, "TicketID = ?", new String[] { ticketid });
 	       return result;
	       }
	
}
