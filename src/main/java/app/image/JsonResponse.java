package app.image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON response object.
 *
 * <p>
 * Holds the "code", "message" and "data" values of a response.
 * The data type selects how "data" is read: "1" as an object,
 * "2" as an array, "3" as a plain string.
 * </p>
 */

public class JsonResponse {

    private String code;

    private String message;

    private JSONObject dataObject;

    private JSONArray dataArray;

    private String dataString;

    /**
     * Constructs the object from string input.
     *
     * @param input the input JSON string
     * @throws JSONException if unable to construct an object from the input
     */

    public JsonResponse(String input, String dataType)
            throws JSONException {

        // Throws only if the input is not JSON; missing fields are handled by the other
        // constructor.
        this(new JSONObject(input), dataType);
    }

    /**
     * Constructs the object from {@link JSONObject}.
     *
     * @param object JSON object
     */

    public JsonResponse(JSONObject object, String dataType) {
        // A missing "code", "message" or "data" is printed and swallowed, leaving the later fields
        // null.
        try {
            code = object.getString("code");
            message = object.getString("message");

            // Any other data type reads only code and message.
            if (dataType.equals("1")){
                // "data" must be a JSON string holding serialized JSON; an empty string gives a
                // null result instead of a parse error.
                String strData = object.getString("data");
                if (strData != null && strData.length() > 0) {
                    dataObject = new JSONObject(strData);
                } else {
                    dataObject = null;
                }
            }else if (dataType.equals("2")){
                String strData = object.getString("data");
                if (strData != null && strData.length() > 0) {
                    dataArray = new JSONArray(strData);
                } else {
                    dataArray = null;
                }
            }else if (dataType.equals("3")){
                String strData = object.getString("data");
                dataString = strData;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the response code.
     *
     * @return the response code
     */

    public String getCode() {

        return code;
    }

    /**
     * Gets the data object if any,
     * or null if none.
     *
     * @return data object
     */

    public JSONObject getDataObject() {

        return dataObject;
    }

    /**
     * Gets the response message if any,
     * or null if none.
     *
     * @return response message
     */

    public String getMessage() {

        return message;
    }

}
