package util;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Turns request parameters into the JSON text that WebServiceTask posts for them, for log output.
 */
public abstract class JsonFormatter {
    public static String toJson(Context context, ArrayList<? extends Pair> params) {
        JSONObject json = new JSONObject();
        // A failing pair stops the loop, but the pairs put before it are still in the output.
        try {
            for (Pair param : params) {
                json.put((String) param.first, param.second);
            }
        } catch (Exception e) {
        }
        return json.toString();
    }
}
