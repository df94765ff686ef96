package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * Endpoints that several parts of the app call: a registration's details, attachment files (DFS) and
 * the item lists of the CAMP API (country codes, password rule, notices on the second factor).
 */
final class SharedApi {
    private SharedApi() {
    }

    static void register(Backend backend) {
        backend.route(EventApi.QPASS + "ActivityGetRegisterForManagementItem_V1_5_1", call -> registerItem(backend, call));
        backend.route(EventApi.QPASS + "ActivityGetDfsFile", SharedApi::dfsFile);
        backend.route("/campapi/api/CampApp/GetItems", call -> items(backend, call));
    }

    /** The registration with the given SID of the given activity, with its form fields and check-points. */
    private static Backend.Reply registerItem(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        JSONArray found = new JSONArray();
        for (JSONObject reg : Backend.each(backend.list("registrations"))) {
            if (reg.getString("SID").equals(query.optString("SID"))
                    && reg.getString("ActivityID").equals(query.optString("ActivityID"))) {
                JSONObject item = new JSONObject(reg.toString());
                item.put("TicketName", ticketName(backend, reg));
                found.put(item);
            }
        }
        return Backend.Reply.json(new JSONObject().put("ResultList", found));
    }

    static String ticketName(Backend backend, JSONObject reg) throws Exception {
        JSONObject event = backend.find("events", "ActivityID", reg.getString("ActivityID"));
        for (JSONObject ticket : Backend.each(event == null ? null : event.getJSONArray("TicketList"))) {
            if (ticket.getString("TicketID").equals(reg.getString("TicketID"))) {
                return ticket.getString("TicketName");
            }
        }
        return "";
    }

    /** The bytes of a stored file: DfsPath names a file under stubs/backend/files. */
    private static Backend.Reply dfsFile(Backend.Call call) throws Exception {
        File file = new File("stubs/backend/files", call.json().optString("DfsPath"));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(new File("stubs/backend/files").getCanonicalPath())) {
            return Backend.Reply.text(404, "no such file");
        }
        return new Backend.Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /** The items of a list ("items" of the data file, by ItemName), a bare array. */
    private static Backend.Reply items(Backend backend, Backend.Call call) throws Exception {
        JSONArray items = backend.data().getJSONObject("items").optJSONArray(call.json().optString("ItemName"));
        return Backend.Reply.json(items == null ? new JSONArray() : items);
    }
}
