/*
 * Stores sub-levels of each activity in the SubLevel table, carried in the generic Contact model:
 * name holds ActivityID, email SubID, phone SubName, address IsMain and website Remark.
 * insertLevels, both queries and updateSubLevel all rely on that mapping. queryMainByActivity
 * narrows to rows whose IsMain is 'Y', and updateSubLevel rewrites a row found by ActivityID and
 * SubID.
 */
package app.activity2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.activity.model.Contact;

import java.util.ArrayList;

public class SubLevelTable extends CloudTable {
	public SubLevelTable(Context context) {
		super(context, "SubLevel");
	}
 
	 
	// 清除
	public int clearAll() {
		// A null where clause removes the sub-levels of every activity.
		int result = 0;

		String whereClause = null;
		String[] whereArgs = null;
		result = super.delete2(whereClause, whereArgs);
		
		return result;
	}

	
	// 新增
	public int insertLevels(ArrayList<Contact> levelList) {
		int result = 0;
		// A null or empty list gives size 0 and returns 0 with no insert.
		int size = levelList == null ? 0 : levelList.size();
		if (size > 0) {
			ContentValues[] cvs = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				Contact level = levelList.get(i);

				values.put("ActivityID", level.getName());
				values.put("SubID", level.getEmail());
				values.put("SubName", level.getPhone());
				values.put("IsMain", level.getAddress());
				values.put("Remark", level.getWebsite());
				
				cvs[i] = values;
			}

			result = super.bulkInsert(cvs);
		}

		return result;
	}
	

	// 查詢單筆
	public ArrayList<Contact> queryBySubId(String activityId, String subId){

		Cursor cursor = null;
		String selection;

		String[] selectionArgs = null;
		// Activity set with an empty subId gives that activity's rows; both set gives one
		// sub-level; an empty activityId gives every row. A null subId throws NullPointerException
		// unless activityId is empty, because subId.equals is then reached.
		if(!"".equals(activityId) && subId.equals("")){
			selection = "ActivityID=?";
			selectionArgs = new String[] { activityId };
		}else if(!activityId.equals("") && !subId.equals("")){
			selection = "ActivityID=?  and SubID=?";
			selectionArgs = new String[] { activityId, subId };
		}
		else{
			selection = "1=1";
		}
		// Rows are ordered by IsMain descending.
		String orderBy = "IsMain Desc";

		// Stays null when nothing matches, so callers must check for null.
		ArrayList<Contact> reArrayList = null;
		cursor = super.query2(null, selection, selectionArgs, orderBy);
		if (cursor != null) {
			int resultNum = cursor.getCount();
			if (resultNum > 0) {
				reArrayList = new ArrayList<Contact>();

				cursor.moveToFirst();
				do {
					String ActivityID = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
					String subID= cursor.getString(cursor.getColumnIndexOrThrow("SubID"));
					String subName= cursor.getString(cursor.getColumnIndexOrThrow("SubName"));
					String isMain = cursor.getString(cursor.getColumnIndexOrThrow("IsMain"));
					String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
					Contact item = new Contact();
					item.setName(ActivityID);
					item.setEmail(subID);
					item.setPhone(subName);
					item.setAddress(isMain);
					item.setWebsite(remark);

					reArrayList.add(item);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}

		return reArrayList;
	}

	public ArrayList<Contact> queryMainByActivity(String activityID){
		Cursor cursor = null;
		String selection;
		String[] selectionArgs = null;
		if(!"".equals(activityID)){
			// 'Y' is a literal in the SQL, so only rows whose IsMain is exactly Y qualify; an
			// empty activityID drops both filters and returns every row, main or not.
			selection = "ActivityID=? AND IsMain='Y'";
			selectionArgs = new String[] { activityID };
		}else{
			selection = "1=1";
		}
		// With an activity given every row has IsMain 'Y', so this order only changes the result
		// in the 1=1 case.
		String orderBy = "IsMain Desc";

		ArrayList<Contact> reArrayList = null;
		cursor = super.query2(null, selection, selectionArgs, orderBy);
		if (cursor != null) {
			int resultNum = cursor.getCount();
			if (resultNum > 0) {
				reArrayList = new ArrayList<Contact>();

				cursor.moveToFirst();
				do {
					String ActivityID = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
					String subID= cursor.getString(cursor.getColumnIndexOrThrow("SubID"));
					String subName= cursor.getString(cursor.getColumnIndexOrThrow("SubName"));
					String isMain = cursor.getString(cursor.getColumnIndexOrThrow("IsMain"));
					String remark = cursor.getString(cursor.getColumnIndexOrThrow("Remark"));
					Contact item = new Contact();
					item.setName(ActivityID);
					item.setEmail(subID);
					item.setPhone(subName);
					item.setAddress(isMain);
					item.setWebsite(remark);

					reArrayList.add(item);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}

		return reArrayList;
	}

	/**
	 * Overwrites SubName, IsMain and Remark on the row matched by both ActivityID and SubID; the
	 * two keys are not changed, and update2's result is returned.
	 */
	public int updateSubLevel(String activityid, String subid ,String subname ,String ismain, String remark)
	{
		int result = 0;
		String activityID=activityid;
		String subID= subid ;
		String subName=subname;
		String isMain=ismain;
		String Remark= remark;
		
		
		ContentValues values = new ContentValues();
		values.put("SubName", subName);
		values.put("IsMain", isMain);
		values.put("Remark", Remark);
		result = super.update2(values, "ActivityID = ? and SubID=?", new String[] { activityID, subID });
 	       return result;
	       }

	
}
