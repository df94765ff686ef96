/*
 * Parses a JSON reply that carries code, message and data fields. The caller's return type decides
 * whether data is parsed as a JSON object, parsed as an array or kept as raw text; only the object
 * form is exposed by a getter.
 */
package app.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

	private String code;
	private String message;
	
	private JSONArray dataArray;
	private JSONObject dataObject;
	private String dataString;
	
	public ApiResponse(String strJSON, String returnType) throws JSONException {
		this(new JSONObject(strJSON), returnType);
	}
	
	public ApiResponse(JSONObject json, String returnType) throws JSONException {
		code = json.getString("code");
		message = json.getString("message");
		
		// getString throws if data is missing. Type "1" gives an object, "2" an array and "3" the
		// raw text; an empty string leaves the target null. Any other type leaves all three data
		// fields null.
		String data = json.getString("data");
		if(returnType.equals("1")) {
			if(data != null && data.length() > 0)
				dataObject = new JSONObject(data);
			else
				dataObject = null;
		} else if(returnType.equals("2")) {
			if(data != null && data.length() > 0)
				dataArray = new JSONArray(data);
			else
				dataArray = null;
		} else if(returnType.equals("3")) {
			dataString = data;
		}
	}

	public JSONObject getData() {
		return dataObject;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
	
}
