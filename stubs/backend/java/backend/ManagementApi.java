package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Check-in management: the events a user manages, support mode, registrant counts and lists, and the
 * sync of check-ins made on a device. A registration's Status is its check-in at the event (or at the
 * main sub-level); with a SubID, the status at that sub-level is the Status of its SubLevelList entry.
 * Refunded or deleted registrations are not listed.
 */
final class ManagementApi {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ManagementApi() {
    }

    static void register(Backend backend) {
        backend.route(EventApi.QPASS + "ActivitySearchAllForManagement_V1_5_1", call -> managed(backend, call));
        backend.route(EventApi.QPASS + "ActivityChangeSupportModeStatus_V1_4", call -> supportMode(backend, call));
        backend.route(EventApi.QPASS + "ActivityGetRegisterCountForManagement", call -> count(backend, call));
        backend.route(EventApi.QPASS + "ActivityGetRegisterForManagementHead_V1_3", call -> heads(backend, call, null));
        backend.route(EventApi.QPASS + "ActivityRegisterSyncListByTimeHead_V1_3",
                call -> heads(backend, call, call.json().optString("ModifyTime")));
        backend.route(EventApi.QPASS + "ActivityRegisterSync_V1_5_1", call -> sync(backend, call));
    }

    static String now() {
        return LocalDateTime.now(ZoneId.of("Asia/Taipei")).format(TIME);
    }

    /** The events of the company whose Managers hold the user, with IsExpired from their end time. */
    private static Backend.Reply managed(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        JSONObject company = backend.find("companies", "CompanyID", query.optString("CompanyID"));
        JSONArray found = new JSONArray();
        for (JSONObject event : Backend.each(backend.list("events"))) {
            boolean manager = false;
            JSONArray managers = event.optJSONArray("Managers");
            for (int i = 0; managers != null && i < managers.length(); i++) {
                manager |= managers.getString(i).equalsIgnoreCase(query.optString("UserEmail"));
            }
            if (!manager || company == null || !event.optString("CompanyID").equals(company.getString("CompanyID"))) {
                continue;
            }
            JSONObject item = new JSONObject().put("CompanyID", company.getString("CompanyID"))
                    .put("CompanyName", company.optString("CompanyName"));
            for (String key : new String[]{"ActivityID", "ActivityName", "ActivityStartTime", "ActivityEndTime",
                    "Anonymous", "SupportMode", "IsSubLevel"}) {
                item.put(key, event.optString(key));
            }
            item.put("IsExpired", event.getString("ActivityEndTime").compareTo(now()) < 0 ? "Y" : "N");
            JSONArray tickets = new JSONArray();
            for (JSONObject ticket : Backend.each(event.optJSONArray("TicketList"))) {
                JSONObject t = new JSONObject();
                for (String key : new String[]{"TicketID", "TicketName", "Address", "TicketNum", "TicketDateStart",
                        "TicketDateEnd", "SupportMode", "SupportModeStatus", "IsUploadSeat"}) {
                    t.put(key, ticket.optString(key));
                }
                tickets.put(t);
            }
            JSONArray subs = new JSONArray();
            for (JSONObject sub : Backend.each(event.optJSONArray("SubLevelList"))) {
                subs.put(new JSONObject().put("ActivityID", event.getString("ActivityID")).put("SubID", sub.optString("SubID"))
                        .put("SubName", sub.optString("SubName")).put("Remark", sub.optString("Remark"))
                        .put("IsMain", sub.optString("IsMain")));
            }
            found.put(item.put("TicketList", tickets).put("SubLevelList", subs));
        }
        return Backend.Reply.json(new JSONObject().put("ResultList", found));
    }

    static JSONObject ticket(Backend backend, String activityId, String ticketId) throws Exception {
        JSONObject event = backend.find("events", "ActivityID", activityId);
        for (JSONObject ticket : Backend.each(event == null ? null : event.optJSONArray("TicketList"))) {
            if (ticket.getString("TicketID").equals(ticketId)) {
                return ticket;
            }
        }
        return null;
    }

    /** Stores the ticket's new SupportModeStatus (S: check-in with stand-by, Y: seats released). */
    private static Backend.Reply supportMode(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        JSONObject ticket = ticket(backend, query.optString("ActivityID"), query.optString("TicketID"));
        String status = query.optString("Status");
        if (ticket == null || !"2".equals(ticket.optString("SupportMode")) || !(status.equals("S") || status.equals("Y"))) {
            return Backend.Reply.json(new JSONObject().put("Result", false).put("Message", "No such stand-by ticket")
                    .put("SupportModeStatus", ticket == null ? "" : ticket.optString("SupportModeStatus")));
        }
        ticket.put("SupportModeStatus", status);
        return Backend.Reply.json(new JSONObject().put("Result", true).put("Message", "Support mode changed")
                .put("SupportModeStatus", status));
    }

    /** Whether the registration is of the activity (and ticket, when given) and still valid. */
    static boolean listed(JSONObject reg, String activityId, String ticketId) {
        return reg.optString("ActivityID").equals(activityId) && (ticketId.isEmpty() || reg.optString("TicketID").equals(ticketId))
                && !"Y".equals(reg.optString("RefundStatus")) && !"Y".equals(reg.optString("DeleteFlag"));
    }

    /** The sub-level entry of the registration, or null. */
    static JSONObject subLevel(JSONObject reg, String subId) throws Exception {
        for (JSONObject sub : Backend.each(reg.optJSONArray("SubLevelList"))) {
            if (sub.optString("SubID").equals(subId)) {
                return sub;
            }
        }
        return null;
    }

    private static Backend.Reply count(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        int count = 0;
        for (JSONObject reg : Backend.each(backend.list("registrations"))) {
            if (listed(reg, query.optString("ActivityID"), query.optString("TicketID"))) {
                count++;
            }
        }
        return Backend.Reply.json(new JSONObject().put("RegisterCount", String.valueOf(count)));
    }

    /** The registrants of the activity / ticket / sub-level, all or those changed since the given time. */
    private static Backend.Reply heads(Backend backend, Backend.Call call, String since) throws Exception {
        JSONObject query = call.json();
        String subId = query.optString("SubID");
        JSONArray found = new JSONArray();
        for (JSONObject reg : Backend.each(backend.list("registrations"))) {
            if (!listed(reg, query.optString("ActivityID"), query.optString("TicketID"))
                    || (since != null && !since.isEmpty() && reg.optString("ModifyTime").compareTo(since) < 0)) {
                continue;
            }
            JSONObject item = new JSONObject();
            for (String key : new String[]{"SID", "ActivityID", "TicketID", "RegisterName", "RegisterNameTraditional",
                    "RegisterNameSimplified", "RegisterEmail", "Remark", "Serial", "Status", "ModifyTime", "VIP",
                    "CheckInType", "SubID"}) {
                item.put(key, reg.optString(key));
            }
            if (!subId.isEmpty()) {
                JSONObject sub = subLevel(reg, subId);
                item.put("SubID", subId).put("Status", sub == null ? "N" : sub.optString("Status", "N"));
            }
            found.put(item.put("TicketName", SharedApi.ticketName(backend, reg)));
        }
        return Backend.Reply.json(new JSONObject().put("ResultList", found));
    }

    /** Applies the uploaded check-in statuses to the registrations and logs each change. */
    private static Backend.Reply sync(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        String activityId = query.optString("ActivityID");
        String subId = query.optString("SubID");
        JSONObject event = backend.find("events", "ActivityID", activityId);
        int applied = 0;
        for (JSONObject change : Backend.each(query.optJSONArray("ActivityRegisterList"))) {
            JSONObject reg = null;
            for (JSONObject r : Backend.each(backend.list("registrations"))) {
                if (r.optString("SID").equals(change.optString("SID")) && listed(r, activityId, change.optString("TicketID"))) {
                    reg = r;
                }
            }
            JSONObject sub = reg == null || subId.isEmpty() ? null : subLevel(reg, subId);
            if (reg == null || (!subId.isEmpty() && sub == null)) {
                continue;
            }
            String status = change.optString("Status");
            if (sub != null) {
                sub.put("Status", status);
            }
            if (sub == null || "Y".equals(sub.optString("IsMain"))) {
                reg.put("Status", status);
            }
            reg.put("CheckInFrom", change.optString("CheckInFrom")).put("ModifyTime", change.optString("ModifyTime", now()));
            backend.list("registerLogs").put(new JSONObject().put("ActivityID", activityId).put("TicketID", reg.optString("TicketID"))
                    .put("SID", reg.optString("SID")).put("SubID", subId)
                    .put("ActivityName", event == null ? "" : event.optString("ActivityName"))
                    .put("TicketName", SharedApi.ticketName(backend, reg)).put("UserName", reg.optString("RegisterName"))
                    .put("Register", reg.optString("RegisterEmail")).put("Serial", reg.optInt("Serial"))
                    .put("RegisterStatus", status).put("StatusRemark", "Y".equals(status) ? "Checked in (sync)" : "Check-in cancelled (sync)")
                    .put("Device", query.optString("Device")).put("DeviceID", query.optString("DeviceID"))
                    .put("CreateUser", query.optString("ModifyUser")).put("CheckTime", reg.optString("ModifyTime"))
                    .put("CredatTime", now()).put("SystemRemark", "sync"));
            applied++;
        }
        return Backend.Reply.json(new JSONObject().put("ResultSync", true).put("Message", applied + " synced"));
    }
}
