package app.notice.data;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import app.restapi.BaseRestApi;

/**
 * Marks one notice read ("R") for its receiver on the server, so the next MessageLoader page shows
 * it read.
 */
public class MessageReadRequest extends BaseRestApi {
    private ArrayList<Pair> params = new ArrayList<>();

    public MessageReadRequest(Context context, int msgId, String receiverUserId, String solutionId) {
        super(context, "https://api.service.example/serviceapi/api/", "campapp/UpdateMessageReadStatus");
        params.add(new Pair<String, Object>("MsgId", msgId));
        params.add(new Pair<String, Object>("ReceiverUserId", receiverUserId));
        params.add(new Pair<String, Object>("SolutionId", solutionId));
        params.add(new Pair<String, Object>("ReadStatus", "R"));
    }

    @Override
    public void onResult(Pair<Integer, String> responseData) {
        Log.v("API_UpdateMessageReadStatus", responseData == null ? "no response" : "status " + responseData.first);
    }

    public void send() {
        super.post(params, null, MessageLoader.serviceHeaders(context));
    }
}
