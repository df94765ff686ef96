package app.notice.data;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.taltario.activitycloud.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.auth2.LocalizedStrings;
import app.data.ApiResponse;
import app.image.NameValue;
import app.image.ProductInfo;
import app.restapi.BaseRestApi;

/**
 * Loads one page of the user's notices after a last message id (0 for the first page) and hands
 * them on as ProductInfo items: title as name, content as description, short content as icon URL,
 * type (H, T, A, C, CI) as thumb URL, read status (I or R) as note, date as label, icon URL as tag.
 * The server may answer with Reset, which asks the app to drop its local data and log out.
 */
public class MessageLoader extends BaseRestApi {
    public interface LoadCallback {
        /**
         * result is null when the request failed.
         */
        default void onLoaded(Context context, ArrayList<ProductInfo> result, boolean reset) {
            onLoad(context, result, reset);
        }

        default void onLoad(Context context, ArrayList result, boolean reset) {
        }
    }

    private LoadCallback callback;
    private ArrayList<Pair> params = new ArrayList<>();

    public MessageLoader(Context context, String userId, String userName, boolean loadMore, int pageSize, long lastMsgId, String solutionId, String solutionKey, boolean showProgress) {
        this(context, userId, userName, loadMore, pageSize, lastMsgId, showProgress);
        params.add(new Pair<String, Object>("SolutionId", solutionId));
        params.add(new Pair<String, Object>("SolutionKey", solutionKey));
    }

    public MessageLoader(Context context, String userId, String userName, boolean loadMore, int pageSize, long lastMsgId, boolean showProgress) {
        super(context, "https://api.service.example/serviceapi/api/", "campapp/GetMessageList", showProgress);
        params.add(new Pair<String, Object>("ReceiverUserId", userId));
        params.add(new Pair<String, Object>("UserName", userName));
        params.add(new Pair<String, Object>("LoadMore", loadMore));
        params.add(new Pair<String, Object>("PageSize", pageSize));
        params.add(new Pair<String, Object>("LastMsgId", lastMsgId));
    }

    @Override
    public void onResult(Pair<Integer, String> responseData) {
        ArrayList<ProductInfo> result = null;
        boolean reset = false;
        if (responseData != null && responseData.first == 200) {
            try {
                ApiResponse response = new ApiResponse(responseData.second, "1");
                if (response.getCode().equals("0")) {
                    JSONObject dataObj = response.getData();
                    reset = dataObj.optBoolean("Reset");
                    JSONArray messages = dataObj.getJSONArray("Messages");
                    result = new ArrayList<>();
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject msg = messages.getJSONObject(i);
                        result.add(new ProductInfo(msg.getInt("MsgId"), msg.getString("MessageTitle"),
                                msg.getString("MessageContent"), msg.getString("ShortContent"),
                                msg.getString("MessageType"), msg.getString("ReadStatus"),
                                msg.getString("CreateDate"), msg.optString("IconUrl"),
                                null, null, null, null, null));
                    }
                } else {
                    Log.v("API_GetMessageList", "code " + response.getCode());
                }
            } catch (Exception e) {
                Log.e("API_GetMessageList", "bad response", e);
                result = null;
            }
        }
        if (callback != null) {
            callback.onLoaded(context, result, reset);
        }
    }

    /**
     * The service's headers; BaseRestApi adds the bearer token to each POST.
     */
    static ArrayList<NameValue> serviceHeaders(Context context) {
        ArrayList<NameValue> headers = new ArrayList<>();
        headers.add(new NameValue("ContainerName", LocalizedStrings.getKhcString(context)));
        headers.add(new NameValue("AuthenticationCode", LocalizedStrings.getKhaString(context)));
        headers.add(new NameValue("Roles", LocalizedStrings.getKhrString(context)));
        return headers;
    }

    public void load() {
        super.post(params, context.getString(R.string.loading_data), serviceHeaders(context));
    }

    public void execute() {
        load();
    }

    public void cancel() {
        cancel3();
    }

    public void setLoadCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void setCallback(LoadCallback callback) {
        setLoadCallback(callback);
    }
}
