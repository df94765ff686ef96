package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Notices and push tokens (host api.service.example, /serviceapi/api/): a user's notices ("notices",
 * one record per notice and receiver), newest first in pages after a last MsgId; read marks; the
 * device token each user registered for push ("pushTokens"). A user record with NoticesReset "Y" has
 * had its notices reset: the list replies carry Reset, which asks the app to log out.
 */
final class NoticeApi {
    static final String BASE = "/serviceapi/api/campapp/";

    private NoticeApi() {
    }

    static void register(Backend backend) {
        backend.route(BASE + "GetMessageList", call -> messageList(backend, call));
        backend.route(BASE + "UpdateMessageReadStatus", call -> readStatus(backend, call));
        backend.route(BASE + "RegisterService", call -> registerService(backend, call));
    }

    /** The caller's user, when the call has a valid session and the service's headers; else null. */
    private static JSONObject caller(Backend backend, Backend.Call call) throws Exception {
        if (!"stub-container".equals(call.header("ContainerName"))
                || !"stub-authentication-code".equals(call.header("AuthenticationCode"))
                || !"stub-roles".equals(call.header("Roles"))) {
            return null;
        }
        return TokenApi.holder(backend, call.bearer());
    }

    private static Backend.Reply denied() {
        return Backend.Reply.text(401, "Unauthorized");
    }

    /** One page of the receiver's notices with MsgId below LastMsgId (0: from the newest). */
    private static Backend.Reply messageList(Backend backend, Backend.Call call) throws Exception {
        JSONObject user = caller(backend, call);
        if (user == null) {
            return denied();
        }
        JSONObject query = call.json();
        String receiver = query.optString("ReceiverUserId");
        long last = query.optLong("LastMsgId");
        int size = query.optInt("PageSize", 10);
        List<JSONObject> notices = Backend.each(backend.list("notices"));
        notices.sort((a, b) -> Long.compare(b.optLong("MsgId"), a.optLong("MsgId")));
        JSONArray page = new JSONArray();
        for (JSONObject notice : notices) {
            if (page.length() < size && notice.optString("ReceiverUserId").equalsIgnoreCase(receiver)
                    && (last <= 0 || notice.optLong("MsgId") < last)) {
                JSONObject item = new JSONObject(notice.toString());
                item.remove("ReceiverUserId");
                page.put(item);
            }
        }
        JSONObject receiverUser = backend.find("users", "UserId", receiver);
        boolean reset = receiverUser != null && "Y".equals(receiverUser.optString("NoticesReset"));
        return Backend.Reply.json(new JSONObject().put("code", "0").put("message", "")
                .put("data", new JSONObject().put("Reset", reset).put("Messages", page)));
    }

    /** Sets the read status of one notice of the receiver. */
    private static Backend.Reply readStatus(Backend backend, Backend.Call call) throws Exception {
        if (caller(backend, call) == null) {
            return denied();
        }
        JSONObject query = call.json();
        for (JSONObject notice : Backend.each(backend.list("notices"))) {
            if (notice.optLong("MsgId") == query.optLong("MsgId")
                    && notice.optString("ReceiverUserId").equalsIgnoreCase(query.optString("ReceiverUserId"))) {
                notice.put("ReadStatus", query.optString("ReadStatus", "R"));
                return Backend.Reply.json(true);
            }
        }
        return Backend.Reply.text(404, "no such message");
    }

    /** Keeps the user's device token for the app and service; answers true, or false for another user. */
    private static Backend.Reply registerService(Backend backend, Backend.Call call) throws Exception {
        JSONObject user = caller(backend, call);
        if (user == null) {
            return denied();
        }
        JSONObject body = call.json();
        if (!user.getString("UserId").equalsIgnoreCase(body.optString("UserId"))) {
            return Backend.Reply.json(false);
        }
        JSONObject entry = null;
        for (JSONObject token : Backend.each(backend.list("pushTokens"))) {
            if (token.getString("UserId").equalsIgnoreCase(body.optString("UserId"))
                    && token.optString("AppName").equals(body.optString("AppName"))
                    && token.optString("ServiceId").equals(body.optString("ServiceId"))) {
                entry = token;
            }
        }
        if (entry == null) {
            entry = new JSONObject();
            backend.list("pushTokens").put(entry);
        }
        for (String key : new String[]{"UserId", "AppPlatform", "AppName", "ServiceId", "AppVersion"}) {
            entry.put(key, body.optString(key));
        }
        entry.put("DeviceToken", body.optString("NewDeviceToken"));
        return Backend.Reply.json(true);
    }
}
