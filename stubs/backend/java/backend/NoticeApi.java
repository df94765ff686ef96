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
        route(backend, "GetMessageList", NoticeApi::messageList);
        route(backend, "UpdateMessageReadStatus", NoticeApi::readStatus);
        route(backend, "RegisterService", NoticeApi::registerService);
    }

    /** An endpoint answering the user of a valid session (Backend checks the service's headers). */
    private interface UserRoute {
        Backend.Reply handle(Backend backend, JSONObject user, JSONObject body) throws Exception;
    }

    private static void route(Backend backend, String name, UserRoute route) {
        backend.route(BASE + name, call -> {
            JSONObject user = TokenApi.holder(backend, call.bearer());
            return user == null ? Backend.Reply.text(401, "Unauthorized") : route.handle(backend, user, call.json());
        });
    }

    /** One page of the receiver's notices with MsgId below LastMsgId (0: from the newest). */
    private static Backend.Reply messageList(Backend backend, JSONObject user, JSONObject query) throws Exception {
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
    private static Backend.Reply readStatus(Backend backend, JSONObject user, JSONObject query) throws Exception {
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
    private static Backend.Reply registerService(Backend backend, JSONObject user, JSONObject body) throws Exception {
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
