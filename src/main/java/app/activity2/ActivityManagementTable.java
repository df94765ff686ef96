/*
 * Keeps a local copy of activity records (company, activity, time window, flags and sync time) in
 * the ActivityManagement table. Records arrive as ActivityItem lists and go in through one bulk
 * insert; queryByActivity turns rows back into ActivityItem objects, latest start time first.
 * updateActivity overwrites the editable columns of one activity, and updateSyncTime stamps the
 * current time on it. deleteNotIn prunes rows whose ActivityID is outside a caller-built list, so
 * the caller must pass a ready SQL list expression.
 */
package app.activity2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.activity.model.ActivityItem;
import app.download.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActivityManagementTable extends CloudTable {
	public ActivityManagementTable(Context context) {
		super(context, "ActivityManagement");
	}

	/**
	 * A null where clause makes delete2 apply to every row of the table.
	 */
	public int clearAll() {
		int result = 0;

		String whereClause = null;
		String[] whereArgs = null;
		result = super.delete2(whereClause, whereArgs);
		
		return result;
	}

	/**
	 * ids is appended unchanged after "not in", so it must already be a parenthesised SQL list
	 * such as ('A1','A2'); with that value the statement keeps the rows for A1 and A2 and deletes
	 * all others. The result is whatever runStatement returns.
	 */
	public int deleteNotIn(String ids) {
		int result = 0;

		String sql = "Delete  From ActivityManagement Where ActivityID not in "+ ids;
		result = super.runStatement(sql);
		return result;
	}

	/**
	 * Each ActivityItem becomes one row with all eleven columns set; a null or empty list returns
	 * 0 without touching the table.
	 */
	public int insertManagements(ArrayList<ActivityItem> manList) {
		int result = 0;
		int size = manList == null ? 0 : manList.size();
		if (size > 0) {
			ContentValues[] cvs = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				ActivityItem item = manList.get(i);
				values.put("CompanyID", item.getCompanyId());
				values.put("CompanyName", item.getCompanyName());
				values.put("ActivityID", item.getActivityId());
				values.put("ActivityName", item.getActivityName());
				values.put("ActivityStartTime", item.getActivityStartTime());
				values.put("ActivityEndTime", item.getActivityEndTime());
				values.put("Anonymous", item.getAnonymous());			
				values.put("IsExpired", item.getIsExpired());
				values.put("SupportMode", item.getSupportMode());
				values.put("IsSubLevel", item.getIsSubLevel());
				values.put("SyncTime", item.getSyncTime());
				cvs[i] = values;
			}

			result = super.bulkInsert(cvs);
		}

		return result;
	}

	public ArrayList<ActivityItem> queryByActivity(String activityID){
		Cursor cursor = null;
		String selection;
		String[] selectionArgs = null;
		// A non-empty id (null included, since "".equals(null) is false) filters on ActivityID; an
		// empty string returns every activity.
		if(!"".equals(activityID)){
			selection = "ActivityID=?";
			selectionArgs = new String[] { activityID };
		}else{
			selection = "1=1";
		}
		// Rows come back with the highest ActivityStartTime first.
		String orderBy = "ActivityStartTime Desc";

		// Stays null when there is no cursor or no matching row, so callers must check for null
		// rather than for an empty list.
		ArrayList<ActivityItem> reArrayList = null;
		cursor = super.query2(null, selection, selectionArgs, orderBy);
		if (cursor != null) {
			int resultNum = cursor.getCount();
			if (resultNum > 0) {
				reArrayList = new ArrayList<ActivityItem>();

				cursor.moveToFirst();
				do {
					String companyID = cursor.getString(cursor.getColumnIndexOrThrow("CompanyID"));
					String companyName= cursor.getString(cursor.getColumnIndexOrThrow("CompanyName"));
					String activityId = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
					String activityName = cursor.getString(cursor.getColumnIndexOrThrow("ActivityName"));
					String activityStartTime = cursor.getString(cursor.getColumnIndexOrThrow("ActivityStartTime"));
					String activityEndTime = cursor.getString(cursor.getColumnIndexOrThrow("ActivityEndTime"));
					String anonymous = cursor.getString(cursor.getColumnIndexOrThrow("Anonymous"));					
					String isExpired = cursor.getString(cursor.getColumnIndexOrThrow("IsExpired"));
					String syncTime= cursor.getString(cursor.getColumnIndexOrThrow("SyncTime"));
					String supportMode = cursor.getString(cursor.getColumnIndexOrThrow("SupportMode"));
					String isSubLevel= cursor.getString(cursor.getColumnIndexOrThrow("IsSubLevel"));
					
					// Values are copied column by column through setters, so a new column needs
					// both a put in insertManagements and a read here.
					ActivityItem item = new ActivityItem();
					item.setCompanyId(companyID);
					item.setCompanyName(companyName);
					item.setActivityId(activityId);
					item.setActivityName(activityName);
					item.setActivityStartTime(activityStartTime);
					item.setActivityEndTime(activityEndTime);
					item.setAnonymous(anonymous);
					item.setIsExpired(isExpired);
					item.setSyncTime(syncTime);
					item.setSupportMode(supportMode);
					item.setIsSubLevel(isSubLevel);
					reArrayList.add(item);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}

		return reArrayList;
	}

	/**
	 * Updates name, time window, SupportMode, IsSubLevel and IsExpired on rows whose ActivityID
	 * equals the item's id. CompanyID, CompanyName, Anonymous and SyncTime keep their stored
	 * values, and update2's result is returned.
	 */
	public int updateActivity(ActivityItem item)
	{
		ContentValues values = new ContentValues();
		values.put("ActivityName",   item.getActivityName());
		values.put("ActivityStartTime",  item.getActivityStartTime());
		values.put("ActivityEndTime",  item.getActivityEndTime());
		values.put("SupportMode",  item.getSupportMode());
		values.put("IsSubLevel", item.getIsSubLevel());
		values.put("IsExpired", item.getIsExpired());
		
		String whereClause = "ActivityID = ?";
		String[] whereArgs = new String[] { item.getActivityId() };
		
		return super.update2(values, whereClause, whereArgs);
		
	}	

	public int updateSyncTime(String activityID)
	{ 
		 // Formats the value from Utils.getTaipeiTime() as year-month-day and 24-hour time, which
		 // is the text stored in SyncTime; a new formatter is built on each call.
		 SimpleDateFormat fmtDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 String currentTime=fmtDateTime.format(Utils.getTaipeiTime());
		
		ContentValues values = new ContentValues();
		values.put("SyncTime", currentTime);		
		
		String whereClause = "ActivityID = ?";
		String[] whereArgs = new String[] { activityID };
		
		return super.update2(values, whereClause, whereArgs);
		
	}	
	

}
