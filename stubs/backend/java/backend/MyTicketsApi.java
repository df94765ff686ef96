package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

/**
 * A user's own registrations (the my-tickets page) and the user's own refund of one of them.
 * Times of the data file are wall-clock times of GMT+8, as the app reads them.
 */
final class MyTicketsApi {
    /** The image a refunded ticket shows instead of its QR code (the refund's Qrcode). */
    static final File REFUNDED_IMAGE = new File("stubs/backend/files/refunded.png");

    private MyTicketsApi() {
    }

    static void register(Backend backend) {
        backend.route(EventApi.QPASS + "ActivityGetRegisterSignUp_V1_6_1", call -> signUpList(backend, call));
        backend.route(EventApi.QPASS + "RefundTicket_V1_5_1", call -> refund(backend, call));
    }

    /**
     * The registrations of RegisterEmail, each with its event and ticket; deleted ones only with
     * IsReturnDelete Y, those of ended events not with IsHideExpired Y.
     */
    private static Backend.Reply signUpList(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        String now = now("yyyy-MM-dd HH:mm:ss");
        JSONArray found = new JSONArray();
        for (JSONObject reg : Backend.each(backend.list("registrations"))) {
            JSONObject event = backend.find("events", "ActivityID", reg.getString("ActivityID"));
            JSONObject ticket = ticket(event, reg.getString("TicketID"));
            if (event == null || ticket == null || !reg.getString("RegisterEmail").equalsIgnoreCase(query.optString("RegisterEmail"))
                    || ("Y".equals(reg.optString("DeleteFlag")) && !"Y".equals(query.optString("IsReturnDelete")))
                    || ("Y".equals(query.optString("IsHideExpired")) && event.getString("ActivityEndTime").compareTo(now) < 0)) {
                continue;
            }
            JSONObject item = new JSONObject();
            for (String key : new String[]{"ActivityID", "ActivityName", "ActivityStartTime", "ActivityEndTime",
                    "ActivityDescription", "ContactWindow", "ContactEmail", "ContactTel", "Organizer", "Playbill", "PlaybillName"}) {
                item.put(key, event.optString(key));
            }
            for (String key : new String[]{"TicketID", "RegisterName", "RegisterTel", "Serial", "Status", "Qrcode", "Remark",
                    "SID", "Verify", "DeleteFlag", "RefundStatus", "SignUpMember", "DrawLotsStatus"}) {
                item.put(key, reg.optString(key));
            }
            String[] start = ticket.getString("TicketDateStart").split(" ");
            String[] end = ticket.getString("TicketDateEnd").split(" ");
            item.put("TicketCount", event.getJSONArray("TicketList").length())
                    .put("TicketName", ticket.getString("TicketName"))
                    .put("DateStart", start[0]).put("TimeStart", start.length > 1 ? start[1] : "")
                    .put("DateEnd", end[0]).put("TimeEnd", end.length > 1 ? end[1] : "")
                    .put("RegisterMail", reg.getString("RegisterEmail"))
                    .put("Address", ticket.optString("Address"))
                    .put("TicketRefundStatus", ticket.optString("RefundStatus"))
                    .put("RefundStartDate", ticket.optString("RefundStartDate"))
                    .put("RefundEndDate", ticket.optString("RefundEndDate"))
                    .put("FileList", list(event, "FileList"))
                    .put("InfoZoneList", list(event, "InfoZoneList"))
                    .put("SubLevelList", list(reg, "SubLevelList"));
            found.put(item);
        }
        return Backend.Reply.json(new JSONObject().put("ResultList", found));
    }

    /**
     * The user's refund of an own registration, inside its ticket's refund window: the registration
     * is marked refunded and its place goes back to the ticket.
     */
    private static Backend.Reply refund(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        JSONObject reg = backend.find("registrations", "SID", query.optString("SID"));
        JSONObject event = reg == null ? null : backend.find("events", "ActivityID", reg.getString("ActivityID"));
        JSONObject ticket = event == null ? null : ticket(event, reg.getString("TicketID"));
        String now = now("yyyy-MM-dd HH:mm");
        String message;
        if (ticket == null || !reg.getString("ActivityID").equals(query.optString("ActivityID"))
                || !reg.getString("TicketID").equals(query.optString("TicketID"))
                || !reg.getString("Serial").equals(query.optString("Serial"))
                || !reg.getString("RegisterEmail").equalsIgnoreCase(query.optString("UserID"))) {
            message = "No such registration of this user.";
        } else if ("Y".equals(reg.optString("RefundStatus"))) {
            message = "The ticket is already refunded.";
        } else if (!"Y".equals(ticket.optString("RefundStatus"))
                || now.compareTo(ticket.optString("RefundStartDate")) <= 0 || now.compareTo(ticket.optString("RefundEndDate")) >= 0) {
            message = "The ticket cannot be refunded now.";
        } else {
            reg.put("RefundStatus", "Y").put("ModifyTime", now("yyyy-MM-dd HH:mm:ss"));
            ticket.put("TicketRemainder", String.valueOf(Integer.parseInt(ticket.optString("TicketRemainder", "0")) + 1));
            String image = Base64.getEncoder().encodeToString(Files.readAllBytes(REFUNDED_IMAGE.toPath()));
            return Backend.Reply.json(new JSONObject().put("Result", "true").put("Message", "The ticket is refunded.")
                    .put("Qrcode", image));
        }
        return Backend.Reply.json(new JSONObject().put("Result", "false").put("Message", message).put("Qrcode", ""));
    }

    private static JSONObject ticket(JSONObject event, String ticketId) throws Exception {
        for (JSONObject ticket : Backend.each(event == null ? null : event.optJSONArray("TicketList"))) {
            if (ticket.getString("TicketID").equals(ticketId)) {
                return ticket;
            }
        }
        return null;
    }

    private static JSONArray list(JSONObject record, String name) {
        JSONArray list = record.optJSONArray(name);
        return list == null ? new JSONArray() : list;
    }

    private static String now(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }
}
