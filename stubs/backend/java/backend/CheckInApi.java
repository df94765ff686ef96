package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Check-in endpoints of the management screens: a check-in or its cancel by the registration's code
 * (SID), an on-site registration, a seat confirmation, the check-in log ("registerLogs") and the
 * refund by an administrator. Every change is written to the registration and to the log.
 * The seat page itself is not served: a confirmed seat is the ticket's next free one.
 */
final class CheckInApi {
    private static final String DONE = "#4CAF50";
    private static final String ALREADY = "#FF9800";
    private static final String REFUSED = "#F44336";

    private CheckInApi() {
    }

    static void register(Backend backend) {
        backend.route(EventApi.QPASS + "ActivityRegisterCheckIn_V1_6_1", call -> checkIn(backend, call.json()));
        backend.route(EventApi.QPASS + "ActivityManualSign_V1_5_1", call -> manualSign(backend, call.json()));
        backend.route(EventApi.QPASS + "ActivityConfirmSeat_V1_6_1", call -> confirmSeat(backend, call.json()));
        backend.route(EventApi.QPASS + "ActivityGetRegisterLog", call -> registerLog(backend, call.json()));
        backend.route(EventApi.QPASS + "RefundTicketByAdmin_V1_5_1", call -> adminRefund(backend, call.json()));
    }

    /** The registration of the activity with the given SID that is neither refunded nor deleted, or null. */
    private static JSONObject registration(Backend backend, String activityId, String sid) throws Exception {
        for (JSONObject reg : Backend.each(backend.list("registrations"))) {
            if (reg.getString("SID").equals(sid) && ManagementApi.listed(reg, activityId, "")) {
                return reg;
            }
        }
        return null;
    }

    /**
     * Sets Status "Y" (checked in) or "N" (cancelled) of the code's registration, or with a SubID of
     * that check-point (the main check-point's status is the registration's too).
     */
    private static Backend.Reply checkIn(Backend backend, JSONObject query) throws Exception {
        String status = query.optString("RegisterStatus");
        JSONObject reg = registration(backend, query.optString("ActivityID"), query.optString("SID"));
        JSONObject target = reg == null || query.optString("SubID").isEmpty() ? reg : ManagementApi.subLevel(reg, query.optString("SubID"));
        String message;
        String color = REFUSED;
        if (target == null) {
            message = "查無此報名資料";
        } else if (!query.optString("TicketID").isEmpty() && !query.optString("TicketID").equals(reg.getString("TicketID"))) {
            message = "非本場次票券";
        } else if (status.equals(target.optString("Status"))) {
            message = status.equals("Y") ? "此票券已報到" : "此票券尚未報到";
            color = ALREADY;
        } else {
            message = status.equals("Y") ? "報到成功" : "取消報到成功";
            color = DONE;
            target.put("Status", status);
            if ("Y".equals(target.optString("IsMain"))) {
                reg.put("Status", status);
            }
            reg.put("ModifyTime", ManagementApi.now()).put("CheckInFrom", query.optString("CheckInFrom"));
        }
        return reply(backend, reg, query, query.optString("SID"), message, color);
    }

    /** Registers someone on the spot to the ticket (checked in at once), with the remark. */
    private static Backend.Reply manualSign(Backend backend, JSONObject query) throws Exception {
        JSONObject ticket = ManagementApi.ticket(backend, query.optString("ActivityID"), query.optString("TicketID"));
        if (ticket == null || ticket.optInt("TicketRemainder") <= 0) {
            return reply(backend, null, query, "", ticket == null ? "請選擇場次" : "名額已滿", REFUSED);
        }
        JSONObject reg = create(backend, query, ticket);
        return reply(backend, reg, query, reg.getString("SID"), "現場報名成功", DONE);
    }

    /** A manual scan: gives a stand-by registrant the ticket's next free seat, checked in. */
    private static Backend.Reply confirmSeat(Backend backend, JSONObject query) throws Exception {
        JSONObject ticket = ManagementApi.ticket(backend, query.optString("ActivityID"), query.optString("TicketID"));
        if (ticket == null || !"Y".equals(ticket.optString("IsUploadSeat"))) {
            return reply(backend, null, query, query.optString("SID"), "此場次未開放劃位", REFUSED);
        }
        int seat = 1;
        for (JSONObject reg : Backend.each(backend.list("registrations"))) {
            if (reg.getString("TicketID").equals(ticket.getString("TicketID")) && !"Y".equals(reg.optString("RefundStatus"))) {
                seat = Math.max(seat, reg.optInt("Seat") + 1);
            }
        }
        if (seat > ticket.optInt("TicketNum")) {
            return reply(backend, null, query, query.optString("SID"), "已無空位", REFUSED);
        }
        JSONObject reg = create(backend, query, ticket);
        reg.put("Seat", String.valueOf(seat)).put("CheckInType", "2");
        return reply(backend, reg, query, reg.getString("SID"), "座位 " + seat + " 劃位成功", DONE);
    }

    /** The log of the activity (and ticket), newest first, with the query string in a name, e-mail, serial or remark. */
    private static Backend.Reply registerLog(Backend backend, JSONObject query) throws Exception {
        String text = query.optString("QueryString");
        JSONArray found = new JSONArray();
        List<JSONObject> logs = Backend.each(backend.list("registerLogs"));
        Collections.reverse(logs);
        for (JSONObject log : logs) {
            boolean matches = (log.getString("UserName") + "\n" + log.getString("Register") + "\n" + log.getInt("Serial")
                    + "\n" + log.getString("StatusRemark")).contains(text);
            if (log.getString("ActivityID").equals(query.optString("ActivityID")) && matches
                    && (query.optString("TicketID").isEmpty() || log.getString("TicketID").equals(query.optString("TicketID")))) {
                found.put(log);
            }
        }
        return Backend.Reply.json(new JSONObject().put("ResultList", found));
    }

    /** Refunds a registration for its administrator, returning the deductible and the deposit as asked. */
    private static Backend.Reply adminRefund(Backend backend, JSONObject query) throws Exception {
        JSONObject reg = registration(backend, query.optString("ActivityID"), query.optString("SID"));
        JSONObject result = new JSONObject().put("Result", "false").put("Qrcode", "");
        if (reg == null || !reg.getString("Serial").equals(query.optString("Serial"))) {
            return Backend.Reply.json(result.put("Message", "查無此報名資料"));
        }
        reg.put("RefundStatus", "Y").put("ModifyTime", ManagementApi.now())
                .put("IsReturnDeductible", query.optString("IsReturnDeductible", "N"))
                .put("IsReturnDePosit", query.optString("IsReturnDePosit", "N"));
        JSONObject ticket = ManagementApi.ticket(backend, reg.getString("ActivityID"), reg.getString("TicketID"));
        ticket.put("TicketRemainder", String.valueOf(ticket.optInt("TicketRemainder") + 1));
        return Backend.Reply.json(result.put("Result", "true").put("Message", "退票成功").put("Qrcode", reg.getString("SID")));
    }

    /** A new registration on the spot, checked in: on-site ("3"), or stand-by ("2") in support mode "2". */
    private static JSONObject create(Backend backend, JSONObject query, JSONObject ticket) throws Exception {
        int sid = 0;
        int serial = 0;
        for (JSONObject reg : Backend.each(backend.list("registrations"))) {
            sid = Math.max(sid, Integer.parseInt(reg.getString("SID").replaceAll("\\D", "")));
            serial = reg.getString("ActivityID").equals(query.optString("ActivityID")) ? Math.max(serial, reg.getInt("Serial")) : serial;
        }
        String name = "現場報名 " + (serial + 1);
        JSONObject reg = new JSONObject().put("SID", String.format("S%04d", sid + 1)).put("Serial", String.valueOf(serial + 1))
                .put("ActivityID", query.optString("ActivityID")).put("TicketID", ticket.getString("TicketID"))
                .put("RegisterEmail", "").put("RegisterName", name).put("RegisterNameTraditional", name)
                .put("RegisterNameSimplified", name).put("RegisterTel", "").put("Status", "Y").put("Verify", "Y")
                .put("RefundStatus", "N").put("DeleteFlag", "N").put("DrawLotsStatus", "").put("Remark", query.optString("Remark"))
                .put("VIP", "N").put("CheckInType", "2".equals(ticket.optString("SupportMode")) ? "2" : "3")
                .put("CheckInFrom", "M").put("SubID", query.optString("SubID")).put("ModifyTime", ManagementApi.now())
                .put("QPayStatus_Deductible", "N").put("QPayStatus_DePosit", "N").put("CreateUser", query.optString("CreateUser"))
                .put("RegisterFieldList", new JSONArray()).put("SubLevelList", new JSONArray());
        backend.list("registrations").put(reg);
        ticket.put("TicketRemainder", String.valueOf(Math.max(0, ticket.optInt("TicketRemainder") - 1)));
        return reg;
    }

    /** The reply of a check-in, an on-site registration and a seat, logged with the code it was asked for. */
    private static Backend.Reply reply(Backend backend, JSONObject reg, JSONObject query, String code, String message, String color) throws Exception {
        String status = query.optString("RegisterStatus", reg == null ? "" : reg.getString("Status"));
        log(backend, reg == null ? new JSONObject().put("SID", code).put("Serial", "0").put("RegisterEmail", code)
                .put("ActivityID", query.optString("ActivityID")).put("TicketID", query.optString("TicketID")) : reg,
                query, status, message);
        boolean done = color.equals(DONE);
        return Backend.Reply.json(new JSONObject().put("RegisterName", reg == null ? "" : reg.optString("RegisterName"))
                .put("Message", message).put("VIP", reg == null ? "N" : reg.optString("VIP", "N"))
                .put("SystemRemark", reg == null ? "" : reg.optString("Remark")).put("ColorCode", color)
                .put("IsOpenSeat", reg != null && !reg.optString("Seat").isEmpty() ? "Y" : "N").put("Result", done));
    }

    /** One entry of the check-in log. */
    private static void log(Backend backend, JSONObject reg, JSONObject query, String status, String remark) throws Exception {
        JSONObject event = backend.find("events", "ActivityID", reg.getString("ActivityID"));
        String time = ManagementApi.now();
        backend.list("registerLogs").put(new JSONObject().put("ActivityID", reg.getString("ActivityID"))
                .put("TicketID", reg.getString("TicketID")).put("SID", reg.getString("SID")).put("SubID", query.optString("SubID"))
                .put("ActivityName", event == null ? "" : event.getString("ActivityName"))
                .put("TicketName", SharedApi.ticketName(backend, reg))
                .put("UserName", reg.optString("RegisterName")).put("Register", reg.optString("RegisterEmail"))
                .put("Serial", reg.getInt("Serial")).put("RegisterStatus", status).put("StatusRemark", remark)
                .put("Device", query.optString("Device")).put("DeviceID", query.optString("DeviceID", query.optString("CreateBy")))
                .put("CreateUser", query.optString("ModifyUser", query.optString("CreateUser"))).put("CheckTime", time).put("CredatTime", time)
                .put("SystemRemark", reg.optString("Remark")));
    }
}
