package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The usage and error logs that the app uploads (host api.service.example, the app's string
 * log_web_service_address; Backend checks its x-api-key, log_api_key): each endpoint takes a JSON
 * array of entries and stores every entry as received in its list of the data.
 */
final class LogApi {
    static final String PATH = "/serviceapi/api/ClientLog/";

    private LogApi() {
    }

    static void register(Backend backend) {
        backend.route(PATH + "OpenAppLogMulti", call -> store(backend, call, "openAppLogs"));
        backend.route(PATH + "HistoryLogMulti", call -> store(backend, call, "historyLogs"));
        backend.route(PATH + "ErrorLogMulti", call -> store(backend, call, "errorLogs"));
    }

    private static Backend.Reply store(Backend backend, Backend.Call call, String list) throws Exception {
        JSONArray entries = new JSONArray(call.body);
        JSONArray stored = backend.list(list);
        for (JSONObject entry : Backend.each(entries)) {
            stored.put(entry);
        }
        return Backend.Reply.json(new JSONObject().put("code", "0").put("message", "")
                .put("data", new JSONObject().put("Count", entries.length())));
    }
}
