/*
 * Stores sub-level entries keyed by SID in the RegisterSubLevel table, carried in the generic
 * Address model: street holds SID, postcode SubID, district SubName, country Status and region
 * IsMain. insertSubLevels writes with that mapping and querySubLevels rebuilds Address objects,
 * sorted on IsMain and then SubName.
 */
package app.activity2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.activity.model.Address;

import java.util.ArrayList;

public class RegisterSubLevelTable extends CloudTable {
	public RegisterSubLevelTable(Context context) {
		super(context, "RegisterSubLevel");
	}

	/**
	 * Deletes every row with the given SID and returns delete2's result.
	 */
	public int deleteBySid(String sid) {
		int result = 0;

		result = super.delete2("SID= ?", new String[] { sid });
		return result;
	}

	public int clearAll() {
		int result = 0;

		String whereClause = null;
		String[] whereArgs = null;
		result = super.delete2(whereClause, whereArgs);
		
		return result;
	}

	public int insertSubLevels(ArrayList<Address> items) {
		int result = 0;
		// A null or empty list gives size 0 and returns 0 with no insert.
		int size = items == null ? 0 : items.size();
		if (size > 0) {
			ContentValues[] cvs = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				Address item = items.get(i);

				values.put("SID", item.getStreet());
				values.put("SubID", item.getPostcode());
				values.put("SubName", item.getDistrict());
				values.put("Status", item.getCountry());
				values.put("IsMain", item.getRegion());

				cvs[i] = values;
			}

			result = super.bulkInsert(cvs);
		}

		return result;
	}

	public ArrayList<Address> querySubLevels(String sid){
		Cursor cursor = null;
		String selection;
		String[] selectionArgs = null;
		if(!"".equals(sid)){
			selection = "SID=?";
			selectionArgs = new String[] { sid };
		}else{
			selection = "1=1";
		}
		// Rows with the higher IsMain value come first, and within each IsMain value SubName sorts
		// alphabetically; an empty sid lists every SID's entries in that order.
		String orderBy = "IsMain DESC,SubName ASC";

		// Stays null when nothing matches, so callers must check for null.
		ArrayList<Address> reArrayList = null;
		cursor = super.query2(null, selection, selectionArgs, orderBy);
		if (cursor != null) {
			int resultNum = cursor.getCount();
			if (resultNum > 0) {
				reArrayList = new ArrayList<Address>();

				cursor.moveToFirst();
				do {
					String SID = cursor.getString(cursor.getColumnIndexOrThrow("SID"));
					String s1= cursor.getString(cursor.getColumnIndexOrThrow("SubID"));
					String s2= cursor.getString(cursor.getColumnIndexOrThrow("SubName"));
					String s3 = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
					String s4 = cursor.getString(cursor.getColumnIndexOrThrow("IsMain"));
					// The constructor receives SubName before SubID (s2, s1), so its argument
					// order differs from the column read order.
					Address item = new Address(SID, s2,s1,s3,s4);
					reArrayList.add(item);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}

		return reArrayList;
	}
}
