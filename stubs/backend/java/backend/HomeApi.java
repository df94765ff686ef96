package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The public sign-up: an event's tickets, form fields and bound data for one user, and the sign-up
 * itself, which creates registrations and lowers the tickets' remaining counts. A ticket's
 * LimitPerUser is how many of it one user may hold.
 */
final class HomeApi {
    private static final String[] TICKET_KEYS = {"TicketID", "TicketName", "TicketDateStart", "TicketDateEnd",
            "TicketDateStartBooking", "TicketDateEndBooking", "BookingStatus", "TicketNum", "TicketNumCheck", "Address",
            "Remark", "Verify", "TicketRemainder", "RefundStatus", "RefundSelf", "RefundStartDate", "RefundEndDate",
            "DrawLotsStatus", "DrawLotsStartDate", "LessTicket", "SeatDistribute", "IsDataBind",
            "ThirdPartyPaymentStatus", "Deposit", "Deductible"};

    private HomeApi() {
    }

    static void register(Backend backend) {
        backend.route(EventApi.QPASS + "ActivityTicketInfo_V1_5_1", call -> ticketInfo(backend, call));
        backend.route(EventApi.QPASS + "ActivityGetRegisterDataBind", call -> dataBind(backend, call));
        backend.route(EventApi.QPASS + "ActivityRegisterSignUpWithoutCode_V1_5_1", call -> signUp(backend, call));
    }

    /**
     * The event's sign-up settings and tickets for the user (Email): TicketNum is how many the user
     * may still choose, BookingStatus "X" once the user holds as many as allowed.
     */
    private static Backend.Reply ticketInfo(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        String email = query.optString("Email");
        JSONObject event = backend.find("events", "ActivityID", query.optString("ActivityID"));
        if (event == null) {
            return Backend.Reply.text(404, "no such activity");
        }
        JSONObject info = new JSONObject();
        for (String key : new String[]{"ActivityID", "ActivityName", "Anonymous", "OpenTo", "ShowRegisterAndTicket",
                "TicketLimitType", "TicketLimitLower", "TicketLimitUpper", "LimitTicketTypeAll", "LimitTicketAll",
                "FieldList", "GroupFieldList"}) {
            info.put(key, event.get(key));
        }
        JSONArray tickets = new JSONArray();
        for (JSONObject ticket : Backend.each(event.getJSONArray("TicketList"))) {
            JSONObject item = new JSONObject();
            for (String key : TICKET_KEYS) {
                item.put(key, ticket.optString(key));
            }
            int allowed = ticket.getInt("LimitPerUser") - held(backend, ticket, email);
            item.put("TicketNum", String.valueOf(Math.max(0, Math.min(allowed, ticket.getInt("TicketRemainder")))));
            if (allowed <= 0) {
                item.put("BookingStatus", "X");
            }
            tickets.put(item);
        }
        info.put("TicketList", tickets);
        info.put("DataBindList", bound(backend, null, email));
        return Backend.Reply.json(info);
    }

    /** The values bound to the user (Email) for a ticket. */
    private static Backend.Reply dataBind(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        JSONArray list = bound(backend, query.optString("TicketID"), query.optString("Email"));
        return Backend.Reply.json(new JSONObject().put("Result", list.length() > 0 ? "Y" : "N")
                .put("Message", list.length() > 0 ? "" : "No bound data").put("DataBindList", list));
    }

    private static JSONArray bound(Backend backend, String ticketId, String email) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject event : Backend.each(backend.list("events"))) {
            for (JSONObject row : Backend.each(event.optJSONArray("DataBindList"))) {
                if (row.getString("Email").equalsIgnoreCase(email)
                        && (ticketId == null || row.getString("TicketID").equals(ticketId))) {
                    list.put(row);
                }
            }
        }
        return list;
    }

    /** How many registrations of the ticket the user holds, refunded and deleted ones aside. */
    private static int held(Backend backend, JSONObject ticket, String email) throws Exception {
        int count = 0;
        for (JSONObject reg : Backend.each(backend.list("registrations"))) {
            if (reg.getString("TicketID").equals(ticket.getString("TicketID"))
                    && reg.getString("RegisterEmail").equalsIgnoreCase(email)
                    && !"Y".equals(reg.optString("RefundStatus")) && !"Y".equals(reg.optString("DeleteFlag"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * One registration per item of ActivityRegisterSignUpInList; an item the ticket's status, the
     * user's limit or the remaining count refuses gets Result "N" and the reason.
     */
    private static Backend.Reply signUp(Backend backend, Backend.Call call) throws Exception {
        JSONArray results = new JSONArray();
        for (JSONObject item : Backend.each(call.json().getJSONArray("ActivityRegisterSignUpInList"))) {
            JSONObject event = backend.find("events", "ActivityID", item.optString("ActivityID"));
            JSONObject ticket = null;
            for (JSONObject t : Backend.each(event == null ? null : event.getJSONArray("TicketList"))) {
                if (t.getString("TicketID").equals(item.optString("TicketID"))) {
                    ticket = t;
                }
            }
            String email = item.optString("UserEmail");
            String refused = null;
            if (ticket == null) {
                refused = "No such ticket";
            } else if (!"Y".equals(ticket.getString("BookingStatus"))) {
                refused = "Sign-up for this ticket is not open";
            } else if (held(backend, ticket, email) >= ticket.getInt("LimitPerUser")) {
                refused = "You may sign up for at most " + ticket.getInt("LimitPerUser") + " of this ticket";
            } else if (ticket.getInt("TicketRemainder") <= 0) {
                refused = "No tickets left";
            }
            JSONObject reg = refused == null ? register(backend, event, ticket, item) : new JSONObject();
            results.put(result(event, ticket, reg, email, refused));
        }
        return Backend.Reply.json(new JSONObject().put("ResultList", results));
    }

    private static JSONObject register(Backend backend, JSONObject event, JSONObject ticket, JSONObject item) throws Exception {
        JSONArray regs = backend.list("registrations");
        int sid = 0;
        int serial = 0;
        for (JSONObject reg : Backend.each(regs)) {
            String number = reg.getString("SID").replaceAll("\\D", "");
            sid = Math.max(sid, number.isEmpty() ? 0 : Integer.parseInt(number));
            if (reg.getString("ActivityID").equals(event.getString("ActivityID"))) {
                serial = Math.max(serial, Integer.parseInt(reg.getString("Serial")));
            }
        }
        JSONObject user = backend.find("users", "Email", item.optString("UserEmail"));
        String name = user == null ? "" : user.getString("GivenName") + " " + user.getString("FamilyName");
        String tel = user == null ? "" : user.getString("Mobile");
        JSONArray fields = new JSONArray();
        for (String list : new String[]{"FieldList", "FieldGroupList"}) {
            for (JSONObject field : Backend.each(item.optJSONArray(list))) {
                // the answers to the name and phone fields name the registrant
                if (field.getString("FieldFormat").equals("name")) {
                    name = field.getString("FieldValue");
                } else if (field.getString("FieldFormat").equals("tel")) {
                    tel = field.getString("FieldValue");
                }
                fields.put(new JSONObject().put("FieldName", field.getString("FieldName"))
                        .put("FieldData", field.getString("FieldValue")).put("FieldOrder", field.get("FieldOrder").toString()));
            }
        }
        JSONArray subLevels = new JSONArray();
        for (JSONObject sub : Backend.each(event.optJSONArray("SubLevelList"))) {
            subLevels.put(new JSONObject().put("SubID", sub.getString("SubID")).put("SubName", sub.getString("SubName"))
                    .put("Status", "N").put("IsMain", sub.optString("IsMain")));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        JSONObject reg = new JSONObject()
                .put("SID", String.format("S%04d", sid + 1))
                .put("Serial", String.valueOf(serial + 1))
                .put("ActivityID", event.getString("ActivityID"))
                .put("TicketID", ticket.getString("TicketID"))
                .put("RegisterEmail", item.optString("UserEmail"))
                .put("RegisterName", name)
                .put("RegisterNameTraditional", name)
                .put("RegisterNameSimplified", name)
                .put("RegisterTel", tel)
                .put("Status", "N")
                .put("Verify", "Y".equals(ticket.getString("Verify")) ? "N" : "Y")
                .put("RefundStatus", "N")
                .put("DeleteFlag", "N")
                .put("DrawLotsStatus", "")
                .put("Remark", "")
                .put("VIP", "N")
                .put("CheckInType", "")
                .put("CheckInFrom", "")
                .put("SubID", "")
                .put("ModifyTime", format.format(new Date()))
                .put("QPayStatus_Deductible", "N")
                .put("QPayStatus_DePosit", "N")
                .put("RegisterFieldList", fields)
                .put("SubLevelList", subLevels);
        regs.put(reg);
        ticket.put("TicketRemainder", String.valueOf(ticket.getInt("TicketRemainder") - 1));
        return reg;
    }

    /** One entry of the sign-up's ResultList: the registration made, or the reason it was refused. */
    private static JSONObject result(JSONObject event, JSONObject ticket, JSONObject reg, String email, String refused)
            throws Exception {
        JSONObject e = event == null ? new JSONObject() : event;
        JSONObject t = ticket == null ? new JSONObject() : ticket;
        String[] start = (t.optString("TicketDateStart") + " ").split(" ", -1);
        String[] end = (t.optString("TicketDateEnd") + " ").split(" ", -1);
        String message = refused != null ? refused
                : "Y".equals(reg.getString("Verify")) ? "Sign-up complete" : "Sign-up complete, waiting for the organizer's approval";
        return new JSONObject()
                .put("ActivityID", e.optString("ActivityID"))
                .put("ActivityName", e.optString("ActivityName"))
                .put("TicketID", t.optString("TicketID"))
                .put("TicketName", t.optString("TicketName"))
                .put("DateStart", start[0])
                .put("DateEnd", end[0])
                .put("TimeStart", start[1])
                .put("TimeEnd", end[1])
                .put("RegisterMail", email)
                .put("RegisterName", reg.optString("RegisterName"))
                .put("RegisterTel", reg.optString("RegisterTel"))
                .put("SID", reg.optString("SID"))
                .put("Serial", reg.optString("Serial"))
                .put("Status", reg.optString("Status"))
                .put("Message", message)
                .put("Qrcode", "")
                .put("Result", refused == null ? "Y" : "N")
                .put("Remark", t.optString("Remark"))
                .put("Verify", reg.optString("Verify"))
                .put("RefundStatus", reg.optString("RefundStatus"))
                .put("TicketRefundStatus", t.optString("RefundStatus"))
                .put("RefundStartDate", t.optString("RefundStartDate"))
                .put("RefundEndDate", t.optString("RefundEndDate"))
                .put("SignUpMember", "")
                .put("Playbill", e.optString("Playbill"))
                .put("PlaybillName", e.optString("PlaybillName"))
                .put("InfoZoneList", refused == null && e.has("InfoZoneList") ? e.getJSONArray("InfoZoneList") : new JSONArray())
                .put("SubLevelList", reg.optJSONArray("SubLevelList") == null ? new JSONArray() : reg.getJSONArray("SubLevelList"));
    }
}
