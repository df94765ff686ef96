/*
 * Keeps information entries for activities in the InfoZone table, written from and read back into
 * InfoZone objects. Rows can be dropped for one activity or all at once, inserted as one bulk
 * batch, and listed for an activity in SortNum order.
 */
package app.activity2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.activity.model.InfoZone;

import java.util.ArrayList;

public class InfoZoneTable extends CloudTable {
	public InfoZoneTable(Context context) {
		super(context, "InfoZone");
	}

	/**
	 * Removes every row whose ActivityID equals the argument and returns delete2's result.
	 */
	public int deleteByActivity(String activityID) {
		int result = 0;

		result = super.delete2("ActivityID= ?", new String[] { activityID });
		return result;
	}

	/**
	 * A null where clause makes delete2 remove all entries of every activity.
	 */
	public int clearAll() {
		int result = 0;

		String whereClause = null;
		String[] whereArgs = null;
		result = super.delete2(whereClause, whereArgs);
		
		return result;
	}

	public int insertItems(ArrayList<InfoZone> items) {
		int result = 0;
		// A null or empty list gives size 0 and returns 0 with no insert.
		int size = items == null ? 0 : items.size();
		if (size > 0) {
			ContentValues[] cvs = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				InfoZone item = items.get(i);

				values.put("ActivityID", item.getActivityId());
				values.put("InfoID", item.getInfoId());
				values.put("ShortSubject", item.getShortSubject());
				values.put("Subject", item.getSubject());
				values.put("Content", item.getContent());
				values.put("SortNum", item.getSortNum());

				cvs[i] = values;
			}

			result = super.bulkInsert(cvs);
		}

		return result;
	}

	public ArrayList<InfoZone> queryByActivity(String activityID){
		Cursor cursor = null;
		String selection;
		String[] selectionArgs = null;
		// An empty activityID drops the filter and returns entries of every activity.
		if(!"".equals(activityID)){
			selection = "ActivityID=?";
			selectionArgs = new String[] { activityID };
		}else{
			selection = "1=1";
		}
		// Rows come back lowest SortNum first.
		String orderBy = "SortNum ASC";

		// Stays null when nothing matches, so callers must check for null.
		ArrayList<InfoZone> reArrayList = null;
		cursor = super.query2(null, selection, selectionArgs, orderBy);
		if (cursor != null) {
			int resultNum = cursor.getCount();
			if (resultNum > 0) {
				reArrayList = new ArrayList<InfoZone>();

				cursor.moveToFirst();
				do {
					String activityId = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
					String infoid= cursor.getString(cursor.getColumnIndexOrThrow("InfoID"));
					String shortSubject= cursor.getString(cursor.getColumnIndexOrThrow("ShortSubject"));
					String subject = cursor.getString(cursor.getColumnIndexOrThrow("Subject"));
					String content = cursor.getString(cursor.getColumnIndexOrThrow("Content"));
					String sortnum= cursor.getString(cursor.getColumnIndexOrThrow("SortNum"));
					// Constructor arguments follow the column reads above: activity id, info id,
					// short subject, subject, content, sort number.
					InfoZone item = new InfoZone(activityId, infoid,shortSubject,subject,content,sortnum);
					reArrayList.add(item);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}

		return reArrayList;
	}

}
