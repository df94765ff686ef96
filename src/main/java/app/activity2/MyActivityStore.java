/*
 * Keeps the user's activity and ticket records in the local table "ActivityCloudMyActivity"
 * through the CloudTable base class, turning ActivityDetail objects into rows and rows back into
 * ActivityDetail objects. Writes go through insertAll, which adds many rows in one bulk call, and
 * updateActivity, which finds rows by activity, ticket and serial; deleteAll empties the table.
 * queryByActivityId and queryByTicket return lists of fully filled objects. queryUpcoming and
 * queryPast return only activity IDs, split by end time against the current GMT+8 clock.
 * findLatestActivity and findValidActivity fold the matching rows into one object. Every column
 * name is written out as a string literal in each method, so a renamed column must be changed in
 * all of them.
 */
package app.activity2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.activity.model.ActivityDetail;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Storage helper for one table; delete2, bulkInsert, query2, rawQuery2 and update2 come from
 * CloudTable, and this class only builds the arguments for them and maps the results.
 */
public class MyActivityStore extends CloudTable{

	public MyActivityStore(Context context) {
		// The table name given to the base class also appears in the raw SQL of queryUpcoming,
		// queryPast, findLatestActivity and findValidActivity, so a rename must change both
		// places.
		super(context, "ActivityCloudMyActivity");
	}
	
	/**
	 * Calls delete2 with no selection and no arguments and passes back whatever count delete2
	 * returns.
	 */
	public int deleteAll() {
		return super.delete2(null, null);
	}

	public int insertAll(ArrayList arrayList) {
		int count = 0;
		
		// Treats a null list as empty, so the count > 0 check below protects both the array
		// allocation and the call to bulkInsert.
		count = (null == arrayList) ? 0 : arrayList.size();

		
	    if (count > 0) {
	    	// One ContentValues per list element, filled by index so content[i] always belongs to
	    	// arrayList.get(i).
	    	ContentValues content[] = new ContentValues[count];

	    	
	        for (int i=0;i<count;i++) {
	        	  ContentValues values = new ContentValues();
	        	  
	        	  ActivityDetail info = (ActivityDetail) arrayList.get(i);
	        	  
	        	  // These column keys must match the names read back through getColumnIndexOrThrow
	        	  // in the query methods, or reads of the inserted rows will throw.
	        	  values.put("ActivityID", info.getActivityId());
	        	  values.put("ActivityName", info.getActivityName());
	        	  values.put("ActivityStartTime", info.getActivityStartTime());
	        	  values.put("ActivityEndTime", info.getActivityEndTime());
	        	  values.put("ActivityDescription", info.getActivityDescription());
	        	  values.put("ContactWindow", info.getContactWindow());
	        	  values.put("ContactEmail", info.getContactEmail());
	        	  values.put("ContactTel", info.getContactTel());
				  values.put("TicketCount", info.getTicketCount());	        	  
	        	  values.put("Organizer", info.getOrganizer());
	        	  
	        	  
	        	  // Playbill and PlaybillName are written here and read back by all four full-row
	        	  // readers.
	        	  values.put("Playbill", info.getPlaybill());
	        	  values.put("PlaybillName", info.getPlaybillName());
	        	  
	        	  values.put("TicketID", info.getTicketId());
				  values.put("TicketName", info.getTicketName());
				  values.put("DateStart", info.getDateStart());
	        	  values.put("DateEnd", info.getDateEnd());
	        	  values.put("TimeStart", info.getTimeStart());	        	  
	        	  values.put("TimeEnd", info.getTimeEnd());
				  values.put("Address", info.getAddress());
				  values.put("RegisterMail", info.getRegisterMail());
				  values.put("RegisterName", info.getRegisterName());
				  values.put("RegisterTel", info.getRegisterTel());
				  values.put("Serial", info.getSerial());
				  values.put("Remark", info.getRemark());
				  values.put("SID", info.getSid());
				  values.put("Verify", info.getVerify());
				  values.put("DeleteFlag", info.getDeleteFlag());
				  values.put("RefundStatus", info.getRefundStatus());
				  values.put("TicketRefundStatus", info.getTicketRefundStatus());
				  values.put("RefundStartDate", info.getRefundStartDate());
				  values.put("RefundEndDate", info.getRefundEndDate());
				  values.put("SignUpMember", info.getSignUpMember());
				  values.put("DrawLotsStatus",  info.getDrawLotsStatus());
				  values.put("Status", info.getStatus());
				  
	        	  // A fresh ContentValues is built for each row, so no value carries over from the
	        	  // previous element.
	        	  content[i] = values;
	        }
	        
	        // count is replaced here, so the caller learns how many rows bulkInsert reports rather
	        // than how many were offered.
	        count = super.bulkInsert(content);
	    }	
		return count;
	}
	
	/**
	 * With an empty activityId the selection stays "1=1" with no arguments and every row comes
	 * back, refunded ones included. Any other value, null too, limits the result to that
	 * ActivityID and drops rows whose RefundStatus is 'Y'. A null argument therefore binds the
	 * text "null", because String.valueOf of a null String reference yields "null". Returns null,
	 * not an empty list, when nothing matches.
	 */
	public ArrayList queryByActivityId(String activityId) {
		Cursor cursor;
    	String selection = "1=1";
    	ArrayList list=null;
    	
    	String[] selectionArgs = null;
    	
    	if (!"".equals(activityId)) {
    		// In SQL, NULL<>'Y' is not true, so rows whose RefundStatus is NULL are left out along
    		// with the refunded ones.
    		selection = "ActivityID=? and RefundStatus<>'Y'";
    		selectionArgs = new String[] { String.valueOf(activityId) };
    	}

		// Sorts by the DeleteFlag text in ascending order, so rows group by flag value; within a
		// group the order is whatever the database gives.
		String orderBy = "DeleteFlag ASC";
	        
		cursor = super.query2(null, selection, selectionArgs, orderBy);
				
		// list stays null when the cursor is null or has no rows, so callers must check for null
		// before they iterate.
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				list = new ArrayList();
				
				// Safe to start a do-while after moveToFirst because getCount() > 0 was just
				// checked; the loop stops when moveToNext returns false past the last row.
				cursor.moveToFirst();
				do {
					// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
					// from the result, so every column named here must exist in the table.
					String activityID = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
			    	String activityName = cursor.getString(cursor.getColumnIndexOrThrow("ActivityName"));
			    	String activityStartTime = cursor.getString(cursor.getColumnIndexOrThrow("ActivityStartTime"));
			    	String activityEndTime = cursor.getString(cursor.getColumnIndexOrThrow("ActivityEndTime"));
			    	String activityDescription = cursor.getString(cursor.getColumnIndexOrThrow("ActivityDescription"));
			    	String contactWindow = cursor.getString(cursor.getColumnIndexOrThrow("ContactWindow"));
			    	String contactEmail = cursor.getString(cursor.getColumnIndexOrThrow("ContactEmail"));
			    	String contactTel = cursor.getString(cursor.getColumnIndexOrThrow("ContactTel"));
			    	String ticketCount = cursor.getString(cursor.getColumnIndexOrThrow("TicketCount"));
			    	String organizer = cursor.getString(cursor.getColumnIndexOrThrow("Organizer"));
			    	String playbill = cursor.getString(cursor.getColumnIndexOrThrow("Playbill"));
			    	String playbillName = cursor.getString(cursor.getColumnIndexOrThrow("PlaybillName"));
			    	
			    	String ticketID = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
			    	String ticketName = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));
			    	String dateStart = cursor.getString(cursor.getColumnIndexOrThrow("DateStart"));
			    	String dateEnd = cursor.getString(cursor.getColumnIndexOrThrow("DateEnd"));
			    	String timeStart = cursor.getString(cursor.getColumnIndexOrThrow("TimeStart"));
					String timeEnd = cursor.getString(cursor.getColumnIndexOrThrow("TimeEnd"));
					String registerName = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
					String address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
					String registerMail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterMail"));
					String registerTel = cursor.getString(cursor.getColumnIndexOrThrow("RegisterTel"));
					String serial = cursor.getString(cursor.getColumnIndexOrThrow("Serial"));
					String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
					String sid = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
					String verify = cursor.getString(cursor.getColumnIndexOrThrow("Verify"));
					String deleteFlag = cursor.getString(cursor.getColumnIndexOrThrow("DeleteFlag"));
					String refundStatus = cursor.getString(cursor.getColumnIndexOrThrow("RefundStatus"));
					String ticketrefundStatus = cursor.getString(cursor.getColumnIndexOrThrow("TicketRefundStatus"));
					String refundsdate = cursor.getString(cursor.getColumnIndexOrThrow("RefundStartDate"));
					String refundedate = cursor.getString(cursor.getColumnIndexOrThrow("RefundEndDate"));
					String signUpMember = cursor.getString(cursor.getColumnIndexOrThrow("SignUpMember"));
					String drawLotsStatus = cursor.getString(cursor.getColumnIndexOrThrow("DrawLotsStatus"));

			
					// A new ActivityDetail per row, so list entries do not share state; the Status
					// column is not read in this method, unlike queryByTicket.
					ActivityDetail m= new ActivityDetail();
					m.setActivityId(activityID);
					m.setActivityName(activityName);
					m.setActivityStartTime(activityStartTime);
					m.setActivityEndTime(activityEndTime);
					m.setActivityDescription(activityDescription);
					m.setContactWindow(contactWindow);
					m.setContactEmail(contactEmail);
					m.setContactTel(contactTel);
					m.setTicketCount(ticketCount);
					m.setOrganizer(organizer);
					
					m.setTicketId(ticketID);
					m.setTicketName(ticketName);
					m.setDateStart(dateStart);
					m.setDateEnd(dateEnd);
					m.setTimeStart(timeStart);
					m.setTimeEnd(timeEnd);
					m.setRegisterName(registerName);
					m.setRegisterTel(registerTel);
					m.setAddress(address);
					m.setRegisterMail(registerMail);
					m.setSerial(serial);
					m.setRemark(remark);
					m.setSid(sid);
					m.setVerify(verify);
					m.setDeleteFlag(deleteFlag);
					m.setRefundStatus(refundStatus);
					m.setTicketRefundStatus(ticketrefundStatus);
					m.setRefundStartDate(refundsdate);
					m.setRefundEndDate(refundedate);
					m.setSignUpMember(signUpMember);
					m.setDrawLotsStatus(drawLotsStatus);
					m.setPlaybillName(playbillName);
					m.setPlaybill(playbill);
					
					list.add(m);
				} while (cursor.moveToNext());
			}
			// Closed only when non-null; the cursor is not used again after the loop.
			cursor.close();
		}
	
    	return list;
	}
	
	/**
	 * The first parameter, activityId, is compared against the TicketID column, not ActivityID.
	 * The filter is used only when all three arguments are non-empty; if any one is "", the query
	 * falls back to "1=1" and returns every row. For example ("T1", mail, "") returns the whole
	 * table. Like queryByActivityId, it returns null when no row matches.
	 */
	public ArrayList queryByTicket(String activityId, String mail,String serial) {
		Cursor cursor;
    	String selection = "1=1";
    	ArrayList list=null;
    	
    	String[] selectionArgs = null;
    	
    	if (!"".equals(activityId) && !"".equals(mail) && !"".equals(serial)) {
    		selection = "TicketID=? and RegisterMail=? and Serial=?";
    		// String.valueOf turns a null argument into the text "null", so a null mail or serial
    		// matches only rows that hold that literal text.
    		selectionArgs = new String[] { String.valueOf(activityId), String.valueOf(mail), String.valueOf(serial) };
    	}
		// No ORDER BY, so the list follows whatever order the database returns.
		String orderBy = null;
	        
		cursor = super.query2(null, selection, selectionArgs, orderBy);
				
		if (null != cursor) { 
			if (cursor.getCount() > 0) {
				list = new ArrayList();
				
				cursor.moveToFirst();
				do {
					String activityID = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
			    	String activityName = cursor.getString(cursor.getColumnIndexOrThrow("ActivityName"));
			    	String activityStartTime = cursor.getString(cursor.getColumnIndexOrThrow("ActivityStartTime"));
			    	String activityEndTime = cursor.getString(cursor.getColumnIndexOrThrow("ActivityEndTime"));
			    	String activityDescription = cursor.getString(cursor.getColumnIndexOrThrow("ActivityDescription"));
			    	String contactWindow = cursor.getString(cursor.getColumnIndexOrThrow("ContactWindow"));
			    	String contactEmail = cursor.getString(cursor.getColumnIndexOrThrow("ContactEmail"));
			    	String contactTel = cursor.getString(cursor.getColumnIndexOrThrow("ContactTel"));
			    	String ticketCount = cursor.getString(cursor.getColumnIndexOrThrow("TicketCount"));
			    	String organizer = cursor.getString(cursor.getColumnIndexOrThrow("Organizer"));
			    	String playbill = cursor.getString(cursor.getColumnIndexOrThrow("Playbill"));
			    	String playbillName = cursor.getString(cursor.getColumnIndexOrThrow("PlaybillName"));
			    	
			    	String ticketID = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
			    	String ticketName = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));
			    	String dateStart = cursor.getString(cursor.getColumnIndexOrThrow("DateStart"));
			    	String dateEnd = cursor.getString(cursor.getColumnIndexOrThrow("DateEnd"));
			    	String timeStart = cursor.getString(cursor.getColumnIndexOrThrow("TimeStart"));
					String timeEnd = cursor.getString(cursor.getColumnIndexOrThrow("TimeEnd"));
					String registerName = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
					String registerTel = cursor.getString(cursor.getColumnIndexOrThrow("RegisterTel"));
					String address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
					String registerMail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterMail"));
					String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
					// Named sserial so it does not hide the serial parameter of this method.
					String sserial = cursor.getString(cursor.getColumnIndexOrThrow("Serial"));
					String sid = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
					String verify = cursor.getString(cursor.getColumnIndexOrThrow("Verify"));
					String deleteFlag = cursor.getString(cursor.getColumnIndexOrThrow("DeleteFlag"));
					String refundStatus = cursor.getString(cursor.getColumnIndexOrThrow("RefundStatus"));
					String ticketrefundStatus = cursor.getString(cursor.getColumnIndexOrThrow("TicketRefundStatus"));
					String refundsdate = cursor.getString(cursor.getColumnIndexOrThrow("RefundStartDate"));
					String refundedate = cursor.getString(cursor.getColumnIndexOrThrow("RefundEndDate"));
					String signUpMember = cursor.getString(cursor.getColumnIndexOrThrow("SignUpMember"));
					String drawLotsStatus = cursor.getString(cursor.getColumnIndexOrThrow("DrawLotsStatus"));
					// This reader copies Status, which queryByActivityId and findLatestActivity
					// leave out.
					String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));

			
					ActivityDetail m= new ActivityDetail();
					
					m.setActivityId(activityID);
					m.setActivityName(activityName);
					m.setActivityStartTime(activityStartTime);
					m.setActivityEndTime(activityEndTime);
					m.setActivityDescription(activityDescription);
					m.setContactWindow(contactWindow);
					m.setContactEmail(contactEmail);
					m.setContactTel(contactTel);
					m.setTicketCount(ticketCount);
					m.setOrganizer(organizer);
					
					m.setTicketId(ticketID);
					m.setTicketName(ticketName);
					m.setDateStart(dateStart);
					m.setDateEnd(dateEnd);
					m.setTimeStart(timeStart);
					m.setTimeEnd(timeEnd);
					m.setRegisterName(registerName);
					m.setRegisterTel(registerTel);
					m.setAddress(address);
					m.setRegisterMail(registerMail);
					m.setSerial(sserial);
					m.setRemark(remark);
					m.setSid(sid);
					m.setVerify(verify);
					m.setDeleteFlag(deleteFlag);
					m.setRefundStatus(refundStatus);
					m.setTicketRefundStatus(ticketrefundStatus);
					m.setRefundStartDate(refundsdate);
					m.setRefundEndDate(refundedate);
					m.setSignUpMember(signUpMember);
					m.setDrawLotsStatus(drawLotsStatus);
					m.setStatus(status);
					
					m.setPlaybillName(playbillName);
					m.setPlaybill(playbill);
					
					list.add(m);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	
    	return list;
	}


	/**
	 * Formats the current instant as "yyyy-MM-dd HH:mm:ss" in GMT+8 and compares it as text
	 * against ACTIVITYENDTIME. Text comparison follows time order only when stored end times use
	 * the same zero-padded pattern and zone. Rows ending at or after now are kept, soonest first.
	 * Returns null when none match.
	 */
	public ArrayList queryUpcoming(String actFields) {


		 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 Date date = new Date();
		 // Fixing the zone makes the cutoff independent of the device's own time zone setting;
		 // only the comparison string depends on it.
		 TimeZone tz = TimeZone.getTimeZone("GMT+8");
		 dateFormat.setTimeZone(tz);
		 String strDate = dateFormat.format(date);					
			
        String sql="select DISTINCT  "+actFields+"  from ActivityCloudMyActivity where RefundStatus<>'Y'  AND  ACTIVITYENDTIME>='"+ strDate + "' ORDER BY ACTIVITYENDTIME ASC";

        Cursor cursor=null;
        ArrayList list=null;
        
        // No placeholders in the SQL, so no bind arguments are passed.
        cursor = super.rawQuery2(sql, null);

        if (cursor != null) {
			if (cursor.getCount() > 0) {
				list = new ArrayList();
				
				cursor.moveToFirst();
				do {
					String activityID = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));

					ActivityDetail m= new ActivityDetail();
					// Only the ID is filled in; callers needing details must load them with
					// another method, such as findValidActivity.
					m.setActivityId(activityID);

					
					list.add(m);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

        
        return list;
    }

	
	/**
	 * Mirror of queryUpcoming with a strict "<" cutoff and descending order, so the most recently
	 * ended activity comes first. A non-refunded row whose end time is not NULL falls into exactly
	 * one of the two queries, since one uses >= now and the other < now. Returns null when nothing
	 * matches.
	 */
	public ArrayList queryPast(String actFields) {
		 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 Date date = new Date();
		 TimeZone tz = TimeZone.getTimeZone("GMT+8");
		 dateFormat.setTimeZone(tz);
		 String strDate = dateFormat.format(date);					
			
        String sql="select DISTINCT  "+actFields+"  from ActivityCloudMyActivity where RefundStatus<>'Y'  AND ACTIVITYENDTIME<'"+ strDate + "' ORDER BY ACTIVITYENDTIME DESC";

        Cursor cursor=null;
        ArrayList list=null;
        
        cursor = super.rawQuery2(sql, null);

        if (cursor != null) {
			if (cursor.getCount() > 0) {
				list = new ArrayList();
				
				cursor.moveToFirst();
				do {
					// As in queryUpcoming, each entry carries only its ActivityID.
					String activityID = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));

					ActivityDetail m= new ActivityDetail();
					m.setActivityId(activityID);

					
					list.add(m);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

        
        return list;
    }

	/**
	 * Picks the row with the highest _ID for this ActivityID, whatever its RefundStatus, so the
	 * loop runs at most once because of LIMIT 1. SignUpMember, DrawLotsStatus and Status are not
	 * read. When nothing matches, the result is an empty ActivityDetail, never null.
	 */
	public ActivityDetail findLatestActivity(String activityID) {
		Cursor cursor;
    	String sql = "select *  from ActivityCloudMyActivity where ActivityID=?  ORDER BY _ID DESC LIMIT 1";
    	// Created before the query so the method can return an object even when the cursor is null
    	// or empty; callers must check its fields to tell "not found" apart.
    	ActivityDetail m= new ActivityDetail();

		// activityID is bound as a parameter here; a null argument becomes the text "null" through
		// String.valueOf.
		cursor = super.rawQuery2(sql, new String[] { String.valueOf(activityID) });
				
		if (null != cursor) { 
			if (cursor.getCount() > 0) {
				
				cursor.moveToFirst();
				do {
					String activityIDx = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
			    	String activityName = cursor.getString(cursor.getColumnIndexOrThrow("ActivityName"));
			    	String activityStartTime = cursor.getString(cursor.getColumnIndexOrThrow("ActivityStartTime"));
			    	String activityEndTime = cursor.getString(cursor.getColumnIndexOrThrow("ActivityEndTime"));
			    	String activityDescription = cursor.getString(cursor.getColumnIndexOrThrow("ActivityDescription"));
			    	String contactWindow = cursor.getString(cursor.getColumnIndexOrThrow("ContactWindow"));
			    	String contactEmail = cursor.getString(cursor.getColumnIndexOrThrow("ContactEmail"));
			    	String contactTel = cursor.getString(cursor.getColumnIndexOrThrow("ContactTel"));
			    	String ticketCount = cursor.getString(cursor.getColumnIndexOrThrow("TicketCount"));
			    	String organizer = cursor.getString(cursor.getColumnIndexOrThrow("Organizer"));
			    	String playbill = cursor.getString(cursor.getColumnIndexOrThrow("Playbill"));
			    	String playbillName = cursor.getString(cursor.getColumnIndexOrThrow("PlaybillName"));
			    	
			    	String ticketID = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
			    	String ticketName = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));
			    	String dateStart = cursor.getString(cursor.getColumnIndexOrThrow("DateStart"));
			    	String dateEnd = cursor.getString(cursor.getColumnIndexOrThrow("DateEnd"));
			    	String timeStart = cursor.getString(cursor.getColumnIndexOrThrow("TimeStart"));
					String timeEnd = cursor.getString(cursor.getColumnIndexOrThrow("TimeEnd"));
					String registerName = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
					String address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
					String registerMail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterMail"));
					String registerTel = cursor.getString(cursor.getColumnIndexOrThrow("RegisterTel"));
					String serial = cursor.getString(cursor.getColumnIndexOrThrow("Serial"));
					String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
					String sid = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
					String verify = cursor.getString(cursor.getColumnIndexOrThrow("Verify"));
					String deleteFlag = cursor.getString(cursor.getColumnIndexOrThrow("DeleteFlag"));
					String refundStatus = cursor.getString(cursor.getColumnIndexOrThrow("RefundStatus"));
					String ticketrefundStatus = cursor.getString(cursor.getColumnIndexOrThrow("TicketRefundStatus"));
					String refundsdate = cursor.getString(cursor.getColumnIndexOrThrow("RefundStartDate"));
					String refundedate = cursor.getString(cursor.getColumnIndexOrThrow("RefundEndDate"));
					
					m.setActivityId(activityIDx);
					m.setActivityName(activityName);
					m.setActivityStartTime(activityStartTime);
					m.setActivityEndTime(activityEndTime);
					m.setActivityDescription(activityDescription);
					m.setContactWindow(contactWindow);
					m.setContactEmail(contactEmail);
					m.setContactTel(contactTel);
					m.setTicketCount(ticketCount);
					m.setOrganizer(organizer);
					
					m.setTicketId(ticketID);
					m.setTicketName(ticketName);
					m.setDateStart(dateStart);
					m.setDateEnd(dateEnd);
					m.setTimeStart(timeStart);
					m.setTimeEnd(timeEnd);
					m.setRegisterName(registerName);
					m.setAddress(address);
					m.setRegisterMail(registerMail);
					m.setRegisterTel(registerTel);
					m.setSerial(serial);
					m.setRemark(remark);
					m.setSid(sid);
					m.setVerify(verify);
					m.setDeleteFlag(deleteFlag);
					m.setRefundStatus(refundStatus);
					m.setTicketRefundStatus(ticketrefundStatus);
					m.setRefundStartDate(refundsdate);
					m.setRefundEndDate(refundedate);
					
					m.setPlaybillName(playbillName);
					m.setPlaybill(playbill);
					
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	
    	return m;
	}
	
	/**
	 * Merges every non-refunded row of the activity into one object. Most fields are simply
	 * overwritten on each pass, so the last row visited wins, and with no ORDER BY that order is
	 * the database's. Verify and RefundStatus are merged by the rules below. Returns an empty
	 * ActivityDetail, never null, when no row matches.
	 */
	public ActivityDetail findValidActivity(String activityID) {
		Cursor cursor;
    	String sql = "select *  from ActivityCloudMyActivity where ActivityID=? and RefundStatus<>'Y'  ";
    	// One shared object across all loop passes; this is what lets later rows override earlier
    	// ones.
    	ActivityDetail m= new ActivityDetail();

		cursor = super.rawQuery2(sql, new String[] { String.valueOf(activityID) });
				
		if (null != cursor) { 
			if (cursor.getCount() > 0) {
				
				cursor.moveToFirst();
				do {
					String activityIDx = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
			    	String activityName = cursor.getString(cursor.getColumnIndexOrThrow("ActivityName"));
			    	String activityStartTime = cursor.getString(cursor.getColumnIndexOrThrow("ActivityStartTime"));
			    	String activityEndTime = cursor.getString(cursor.getColumnIndexOrThrow("ActivityEndTime"));
			    	String activityDescription = cursor.getString(cursor.getColumnIndexOrThrow("ActivityDescription"));
			    	String contactWindow = cursor.getString(cursor.getColumnIndexOrThrow("ContactWindow"));
			    	String contactEmail = cursor.getString(cursor.getColumnIndexOrThrow("ContactEmail"));
			    	String contactTel = cursor.getString(cursor.getColumnIndexOrThrow("ContactTel"));
			    	String ticketCount = cursor.getString(cursor.getColumnIndexOrThrow("TicketCount"));
			    	String organizer = cursor.getString(cursor.getColumnIndexOrThrow("Organizer"));
			    	String playbill = cursor.getString(cursor.getColumnIndexOrThrow("Playbill"));
			    	String playbillName = cursor.getString(cursor.getColumnIndexOrThrow("PlaybillName"));
			    	
			    	String ticketID = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
			    	String ticketName = cursor.getString(cursor.getColumnIndexOrThrow("TicketName"));
			    	String dateStart = cursor.getString(cursor.getColumnIndexOrThrow("DateStart"));
			    	String dateEnd = cursor.getString(cursor.getColumnIndexOrThrow("DateEnd"));
			    	String timeStart = cursor.getString(cursor.getColumnIndexOrThrow("TimeStart"));
					String timeEnd = cursor.getString(cursor.getColumnIndexOrThrow("TimeEnd"));
					String registerName = cursor.getString(cursor.getColumnIndexOrThrow("RegisterName"));
					String address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
					String registerMail = cursor.getString(cursor.getColumnIndexOrThrow("RegisterMail"));
					String registerTel = cursor.getString(cursor.getColumnIndexOrThrow("RegisterTel"));
					String serial = cursor.getString(cursor.getColumnIndexOrThrow("Serial"));
					String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
					String sid = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
					String verify = cursor.getString(cursor.getColumnIndexOrThrow("Verify"));
					String deleteFlag = cursor.getString(cursor.getColumnIndexOrThrow("DeleteFlag"));
					String refundStatus = cursor.getString(cursor.getColumnIndexOrThrow("RefundStatus"));
					String ticketrefundStatus = cursor.getString(cursor.getColumnIndexOrThrow("TicketRefundStatus"));
					String refundsdate = cursor.getString(cursor.getColumnIndexOrThrow("RefundStartDate"));
					String refundedate = cursor.getString(cursor.getColumnIndexOrThrow("RefundEndDate"));
					String signUpMember = cursor.getString(cursor.getColumnIndexOrThrow("SignUpMember"));
					String drawLotsStatus = cursor.getString(cursor.getColumnIndexOrThrow("DrawLotsStatus"));
					
					m.setActivityId(activityIDx);
					m.setActivityName(activityName);
					m.setActivityStartTime(activityStartTime);
					m.setActivityEndTime(activityEndTime);
					m.setActivityDescription(activityDescription);
					m.setContactWindow(contactWindow);
					m.setContactEmail(contactEmail);
					m.setContactTel(contactTel);
					m.setTicketCount(ticketCount);
					m.setOrganizer(organizer);
					
					m.setTicketId(ticketID);
					m.setTicketName(ticketName);
					m.setDateStart(dateStart);
					m.setDateEnd(dateEnd);

					m.setTimeStart(timeStart);
					m.setTimeEnd(timeEnd);
					
					// DeleteFlag is overwritten on every pass, so it reflects the last row read.
					m.setDeleteFlag(deleteFlag);

					
					m.setRegisterName(registerName);
					m.setAddress(address);
					m.setRegisterMail(registerMail);
					m.setRegisterTel(registerTel);
					m.setSerial(serial);
					m.setRemark(remark);
					m.setSid(sid);
					
					// Verify is only taken from a non-refunded row while unset or still "Y" from earlier rows
					if (!"Y".equals(refundStatus) && (m.getVerify() == null || m.getVerify().equals("Y"))) {
						// Example: rows with Verify "Y", "N", "Y" give "Y" after the first row,
						// then "N"; the third row is skipped because the stored value is no longer
						// null or "Y", so the result is "N".
						m.setVerify(verify);
					}
					
					// Only the literal values "Y" or "N" are taken, and only while the stored
					// status is unset or "Y". The SQL already drops 'Y' rows, so in practice the
					// first "N" is stored and kept. If no row holds "Y" or "N", RefundStatus stays
					// unset.
					if ("Y".equals(refundStatus) || "N".equals(refundStatus)) {
						if (m.getRefundStatus() == null || "Y".equals(m.getRefundStatus())) {
							m.setRefundStatus(refundStatus);
						}
					}
	
			
					
					// From here on the last row read supplies each value, as for the fields above.
					m.setTicketRefundStatus(ticketrefundStatus);
					
					
					m.setRefundStartDate(refundsdate);
					m.setRefundEndDate(refundedate);
					
					m.setSignUpMember(signUpMember);
					m.setDrawLotsStatus(drawLotsStatus);
					
					m.setPlaybillName(playbillName);
					m.setPlaybill(playbill);
					
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	
    	// A caller can get an object mixing fields from several rows, as described above.
    	return m;
	}
	
	
	
			/**
			 * Writes every mapped column, including the three key columns, into each row that
			 * matches the ActivityID, TicketID and Serial of info. Every matching row receives
			 * identical values. The result is update2's return value, which the caller can use to
			 * find out whether anything matched.
			 */
			public int updateActivity(ActivityDetail info) {
		
			ContentValues conVals = new ContentValues();
			// The key columns are rewritten with the same values used in the where clause, so the
			// rows keep matching afterwards.
			conVals.put("ActivityID", info.getActivityId());
      	  conVals.put("ActivityName", info.getActivityName());
      	  conVals.put("ActivityStartTime", info.getActivityStartTime());
      	  conVals.put("ActivityEndTime", info.getActivityEndTime());
      	  conVals.put("ActivityDescription", info.getActivityDescription());
      	  conVals.put("ContactWindow", info.getContactWindow());
      	  conVals.put("ContactEmail", info.getContactEmail());
      	  conVals.put("ContactTel", info.getContactTel());
			  conVals.put("TicketCount", info.getTicketCount());	        	  
      	  conVals.put("Organizer", info.getOrganizer());
      	  
      	  conVals.put("TicketID", info.getTicketId());
			  conVals.put("TicketName", info.getTicketName());
			  conVals.put("DateStart", info.getDateStart());
      	  conVals.put("DateEnd", info.getDateEnd());
      	  conVals.put("TimeStart", info.getTimeStart());	        	  
      	  conVals.put("TimeEnd", info.getTimeEnd());
			  conVals.put("Address", info.getAddress());
			  conVals.put("RegisterMail", info.getRegisterMail());
			  conVals.put("RegisterName", info.getRegisterName());
			  conVals.put("RegisterTel", info.getRegisterTel());
			  conVals.put("Serial", info.getSerial());
			  conVals.put("Remark", info.getRemark());
			  conVals.put("SID", info.getSid());
			  conVals.put("Verify", info.getVerify());
			  conVals.put("DeleteFlag", info.getDeleteFlag());
			  conVals.put("RefundStatus", info.getRefundStatus());
			  conVals.put("TicketRefundStatus", info.getTicketRefundStatus());
			  conVals.put("RefundStartDate", info.getRefundStartDate());
			  conVals.put("RefundEndDate", info.getRefundEndDate());
			  conVals.put("SignUpMember", info.getSignUpMember());
			  conVals.put("DrawLotsStatus",  info.getDrawLotsStatus());
			  conVals.put("Status", info.getStatus());
			  // Playbill columns are written here as in insertAll, so an update keeps them in step
			  // with a fresh insert.
			  conVals.put("PlaybillName", info.getPlaybillName());
			  conVals.put("Playbill", info.getPlaybill());
		
		// This trio is what picks out a row for update. insertAll does not check it for
		// duplicates, so more than one row can match.
		String strWhere = "ActivityID = ? AND TicketID = ? AND Serial = ? ";
		String[] whereArgs = new String[] {
			String.valueOf(info.getActivityId()),
			String.valueOf(info.getTicketId()),
			String.valueOf(info.getSerial())
		};
		
		// Values and where clause go to update2 together; the rows changed are those the base
		// class selects with these arguments.
		return super.update2(conVals, strWhere, whereArgs);
	}
	    	
}
