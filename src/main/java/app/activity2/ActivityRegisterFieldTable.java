/*
 * Stores per-ticket registration field values in the ActivityRegisterField table, using the
 * generic Document model as a carrier: title holds ActivityID, author TicketID, count Serial, url
 * FieldName, summary FieldData, size FieldOrder and mimeType ModifyTime. insertFields and
 * queryFields apply that mapping in both directions, so both must change together. Rows can be
 * removed all at once, by an activity-id exclusion list, or one field set at a time by activity,
 * ticket and serial.
 */
package app.activity2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.activity.model.Document;

import java.util.ArrayList;

public class ActivityRegisterFieldTable extends CloudTable {
	public ActivityRegisterFieldTable(Context context) {
		super(context, "ActivityRegisterField");
	}

	/**
	 * A null where clause empties the whole table.
	 */
	public int clearAll() {
		int result = 0;

		String whereClause = null;
		String[] whereArgs = null;
		result = super.delete2(whereClause, whereArgs);
		
		return result;
	}

	/**
	 * ids goes into the SQL text unchanged, so it must be a parenthesised list such as
	 * ('A1','A2'); rows whose ActivityID is outside that list are deleted.
	 */
	public int deleteNotIn(String ids) {
		int result = 0;

		String sql = "Delete  From ActivityRegisterField Where ActivityID not in "+ ids;
		result = super.runStatement(sql);
		return result;
	}	

	/**
	 * Removes only rows matching all three keys; serial is bound as a string argument like the two
	 * ids.
	 */
	public int deleteField(String activityID,String ticketID,String serial) {
		int result = 0;
		String whereClause = null;
		String[] whereArgs = null;		
		whereClause = "ActivityID=? AND TicketID=? AND Serial=?";
		whereArgs = new String[] { activityID, ticketID, serial };
		result = super.delete2(whereClause, whereArgs);
		return result;	   
	}

	public int insertFields(ArrayList<Document> fields) {
		int result = 0;
		// A null or empty list gives size 0 and returns 0 with no insert.
		int size = fields == null ? 0 : fields.size();
		if (size > 0) {
			ContentValues[] cvs = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				Document field = fields.get(i);

				values.put("ActivityID", field.getTitle());
				values.put("TicketID", field.getAuthor());
				values.put("Serial", field.getCount());
				values.put("FieldName", field.getUrl());
				values.put("FieldData", field.getSummary());
				values.put("FieldOrder", field.getSize());
				values.put("ModifyTime", field.getMimeType());

				cvs[i] = values;
			}

			result = super.bulkInsert(cvs);
		}

		return result;
	}

	public ArrayList<Document> queryFields(String activityId, String ticketId, int serial){
		Cursor cursor = null;
		String selection;
		String[] selectionArgs = null;
		
		//註冊欄位查詢條件
		if(("".equals(ticketId) && serial==0) && !"".equals(activityId)){
			selection="ActivityID=?";
			selectionArgs = new String[] { activityId };
		}
		else if((!"".equals(ticketId) && serial==0) && "".equals(activityId)){
			selection="TicketID=?";
			selectionArgs = new String[] { ticketId };
		}
		else if( (!"".equals(ticketId) && !"".equals(activityId)) && serial==0){
			selection="ActivityID=? and TicketID=?";
			selectionArgs = new String[] { activityId, ticketId };
		}
		else if( (!"".equals(ticketId) && !"".equals(activityId)) && serial!=0){
			// The serial is an int joined into the SQL text rather than bound; for serial 3 the
			// clause ends in Serial=3.
			selection = "ActivityID=? and TicketID=? and Serial="+serial;
			selectionArgs = new String[] { activityId, ticketId };
		}
		else{
			selection = "1=1";
		}
		
		// Rows come back in ascending Serial order.
		String orderBy = "Serial ASC";
		
		// Stays null when nothing matches, so callers must check for null.
		ArrayList<Document> reArrayList = null;
		cursor = super.query2(null, selection, selectionArgs, orderBy);
		if (cursor != null) {
			int resultNum = cursor.getCount();
			if (resultNum > 0) {
				reArrayList = new ArrayList<Document>();

				cursor.moveToFirst();
				do {
					String activityID = cursor.getString(cursor.getColumnIndexOrThrow("ActivityID"));
					String ticketID = cursor.getString(cursor.getColumnIndexOrThrow("TicketID"));
					// Serial and FieldOrder are read with getInt, while the other columns are read
					// as strings.
					int serialx = cursor.getInt(cursor.getColumnIndexOrThrow("Serial"));
					String fieldName = cursor.getString(cursor.getColumnIndexOrThrow("FieldName"));
					String fieldData = cursor.getString(cursor.getColumnIndexOrThrow("FieldData"));
					int fieldOrder = cursor.getInt(cursor.getColumnIndexOrThrow("FieldOrder"));
					String modifytime = cursor.getString(cursor.getColumnIndexOrThrow("ModifyTime"));

					Document x=new Document();
					x.setTitle(activityID);
					x.setAuthor(ticketID);
					x.setCount(serialx);
					x.setUrl(fieldName);
					x.setSummary(fieldData);
					x.setSize(fieldOrder);
					x.setMimeType(modifytime);
					reArrayList.add(x);
					
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}

		return reArrayList;
	}

}
