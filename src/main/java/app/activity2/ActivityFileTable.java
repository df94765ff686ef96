/*
 * Stores Activity2 objects as rows of the ActivityFile table through the CloudTable helpers:
 * insertActivities turns a list into one bulk insert, queryActivities reads rows back into new
 * Activity2 objects, and clearAll empties the table. The columns ActivityID, ActivityName,
 * ActivityStartTime and ActivityEndTime are filled from activityId, fileName, fileExt and filePath
 * in that order. They are read back as the four Activity2 constructor arguments in the same column
 * order, so a change to one method's mapping needs the matching change in the other.
 */
package app.activity2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.activity.model.Activity2;

import java.util.ArrayList;

public class ActivityFileTable extends CloudTable {
	public ActivityFileTable(Context context) {
		super(context, "ActivityFile");
	}

	/**
	 * Passes a null where clause and null args to delete2, so no row is filtered out; the count
	 * returned is whatever delete2 returns.
	 */
	public int clearAll() {
		String whereClause = null;
		String[] whereArgs = null;
		int result = 0;
		result = super.delete2(whereClause, whereArgs);
		return result;
	}

	public int insertActivities(ArrayList<Activity2> activities) {
		int result = 0;
		// A null or empty list gives size 0, skips the insert and returns 0.
		int size = activities == null ? 0 : activities.size();
		if (size > 0) {
			ContentValues[] cvs = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				Activity2 activity = activities.get(i);

				values.put("ActivityID", activity.getActivityId());
				values.put("ActivityName", activity.getFileName());
				values.put("ActivityStartTime", activity.getFileExt());
				values.put("ActivityEndTime", activity.getFilePath());

				cvs[i] = values;
			}
			// All rows go in one bulkInsert call, and its result is returned as is.
			result = super.bulkInsert(cvs);
		}

		return result;
	}

	public ArrayList<Activity2> queryActivities(String companyId,String activityId){
		Cursor cursor = null;
		String selection;
		String[] selectionArgs = null;
		// Three cases: both ids non-empty match ActivityID against companyId and ActivityEndTime
		// against activityId; only companyId non-empty matches ActivityID alone; anything else,
		// including an empty companyId, selects every row through 1=1. A null argument is not
		// equal to the empty string, so it counts as non-empty here.
		if(!"".equals(companyId) && !"".equals(activityId)){
			selection="ActivityID=? AND ActivityEndTime=?";
			selectionArgs = new String[] { companyId, activityId };
		}else if (!"".equals(companyId) && "".equals(activityId)) {
			selection="ActivityID=?";
			selectionArgs = new String[] { companyId };
		}else {
			selection = "1=1";
		}
		String orderBy =null;

		// Stays null when the query gives no cursor or zero rows, so callers get null rather than
		// an empty list.
		ArrayList<Activity2> reArrayList = null;
		cursor = super.query2(null, selection, selectionArgs, orderBy);
		if (cursor != null) {
			int resultNum = cursor.getCount();
			if (resultNum > 0) {
				reArrayList = new ArrayList<Activity2>();

				// moveToFirst runs before the do-while because count > 0 is already known; the
				// loop reads the current row, then advances until moveToNext returns false.
				cursor.moveToFirst();
				do {
					String ActivityID = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
					String ActivityName= cursor.getString(cursor.getColumnIndexOrThrow("ActivityName"));
					String ActivityStartTime= cursor.getString(cursor.getColumnIndexOrThrow("ActivityStartTime"));
					String ActivityEndTime = cursor.getString(cursor.getColumnIndexOrThrow("ActivityEndTime"));

					Activity2 activity=new Activity2(ActivityID, ActivityName,ActivityStartTime,ActivityEndTime);

					reArrayList.add(activity);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}

		return reArrayList;
	}

}
