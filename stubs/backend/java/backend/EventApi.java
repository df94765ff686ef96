package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/** The public event list and the playbill images of the events (host api.activitycloud.example). */
final class EventApi {
    static final String QPASS = "/qpass/";

    private EventApi() {
    }

    static void register(Backend backend) {
        backend.route(QPASS + "ActivitySearchAll_V1_6_1", call -> searchAll(backend, call));
        backend.route(QPASS + "file/downloadplaybill", EventApi::playbill);
    }

    /** Events of the given status ("open"), of the given company or of none, with their files. */
    private static Backend.Reply searchAll(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        String company = query.optString("CompanyID");
        JSONArray found = new JSONArray();
        for (JSONObject event : Backend.each(backend.list("events"))) {
            boolean ofCompany = company.isEmpty() || event.optString("CompanyID").isEmpty()
                    || event.optString("CompanyID").equals(company);
            if (event.optString("Status").equalsIgnoreCase(query.optString("Status")) && ofCompany) {
                JSONObject item = new JSONObject();
                for (String key : new String[]{"ActivityID", "ActivityName", "ActivityStartTime", "ActivityEndTime",
                        "ActivityDescription", "ContactWindow", "ContactEmail", "ContactTel", "Organizer",
                        "BookingStatus", "Playbill", "PlaybillName", "IsNoNeedSign", "NoNeedSignRemark"}) {
                    item.put(key, event.optString(key));
                }
                item.put("TicketCount", event.optJSONArray("TicketList") == null ? 0 : event.getJSONArray("TicketList").length());
                item.put("FileList", event.optJSONArray("FileList") == null ? new JSONArray() : event.getJSONArray("FileList"));
                found.put(item);
            }
        }
        return Backend.Reply.json(found);
    }

    /** A playbill image from stubs/backend/files. */
    private static Backend.Reply playbill(Backend.Call call) throws Exception {
        File file = new File("stubs/backend/files", new File(call.query.getOrDefault("pic", "")).getName());
        if (!file.isFile()) {
            return Backend.Reply.text(404, "no such file");
        }
        return new Backend.Reply(200, "image/png", Files.readAllBytes(file.toPath()));
    }
}
