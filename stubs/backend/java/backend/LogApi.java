package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The usage and error logs that the app uploads (host api.service.example, the app's string
 * log_web_service_address): each endpoint takes a JSON array of entries, checks the x-api-key
 * (log_api_key) and stores every entry as received in its list of the data.
 */
final class LogApi {
    static final String PATH = "/serviceapi/api/ClientLog/";
    static final String API_KEY = "stub-log-api-key";

    private LogApi() {
    }

    static void register(Backend backend) {
        backend.route(PATH + "OpenAppLogMulti", call -> store(backend, call, "openAppLogs"));
        backend.route(PATH + "HistoryLogMulti", call -> store(backend, call, "historyLogs"));
        backend.route(PATH + "ErrorLogMulti", call -> store(backend, call, "errorLogs"));
    }

    private static Backend.Reply store(Backend backend, Backend.Call call, String list) throws Exception {
        if (!API_KEY.equals(call.header("x-api-key"))) {
            return Backend.Reply.json(401, new JSONObject().put("code", "401").put("message", "invalid api key").put("data", ""));
        }
        JSONArray entries = new JSONArray(call.body);
        JSONArray stored = backend.list(list);
        for (JSONObject entry : Backend.each(entries)) {
            stored.put(entry);
        }
        return Backend.Reply.json(new JSONObject().put("code", "0").put("message", "")
                .put("data", new JSONObject().put("Count", entries.length())));
    }
}
