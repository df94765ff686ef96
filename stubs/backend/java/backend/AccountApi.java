package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Account upkeep: the published app version, the account check at start (InitAPP), password and
 * mobile number changes, the devices registered for biometric login (per user under "Devices", the
 * code sent for a registration under "DeviceCode"), the agreement and sign-up, and the login record
 * of ActivityLogin. Users carry the flags NeedResetPassword, NeedResetPasswordMsg, NeedModifyMobile
 * and PasswordIsExpired ("Y"), which the changes clear.
 */
final class AccountApi {
    static final String CAMP = "/campapi/api/";

    private AccountApi() {
    }

    static void register(Backend backend) {
        backend.route(EventApi.QPASS + "AppVersion/", call -> Backend.Reply.json(backend.data().getJSONObject("appVersion")));
        backend.route(EventApi.QPASS + "ActivityLogin", call -> activityLogin(backend, call));
        backend.route(CAMP + "CampApp/InitAPP", call -> initApp(backend, call));
        backend.route(CAMP + "CAMPApp/UpdatePassword", call -> updatePassword(backend, call));
        backend.route(CAMP + "CampApp/UpdateMobile", call -> updateMobile(backend, call));
        backend.route(CAMP + "CampApp/RegisterUserDevice", call -> registerDevice(backend, call));
        backend.route(CAMP + "CampApp/DeleteUserDevice", call -> deviceOf(backend, call, true));
        backend.route(CAMP + "CampApp/CheckUserDevice", call -> deviceOf(backend, call, false));
        backend.route(CAMP + "User/Agreement", call -> agreement(backend, call));
        backend.route(CAMP + "User/Register", call -> register(backend, call));
    }

    /** The CAMP API's envelope: code "0" is success, data is a JSON text. */
    static Backend.Reply envelope(String code, String message, Object data) {
        try {
            return Backend.Reply.json(new JSONObject().put("code", code).put("message", message)
                    .put("data", data == null ? "" : data.toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The user whose login of the company's events is recorded (under "logins"). */
    private static Backend.Reply activityLogin(Backend backend, Backend.Call call) throws Exception {
        JSONObject body = call.json();
        JSONObject user = backend.find("users", "Email", body.optString("Email"));
        if (user != null) {
            backend.list("logins").put(new JSONObject(body.toString()).put("LoginTime", now()));
        }
        return Backend.Reply.json(new JSONObject().put("Result", user != null));
    }

    private static Backend.Reply initApp(Backend backend, Backend.Call call) throws Exception {
        JSONObject user = backend.find("users", "UserId", call.json().optString("userId"));
        if (user == null) {
            return envelope("1", "The user is not known.", null);
        }
        JSONObject version = backend.data().getJSONObject("appVersion");
        JSONArray devices = user.optJSONArray("Devices");
        return envelope("0", "", new JSONObject()
                .put("AccountStatus", user.optString("AccountStatus", "Y"))
                .put("PasswordModifyDate", user.optString("PasswordModifyDate"))
                .put("ModifyDate", user.optString("ModifyDate"))
                .put("AppVersion", version.getString("AppVersion"))
                .put("ForcedUpdate", version.optString("ForcedUpdate", "N"))
                .put("HasDevice", devices != null && devices.length() > 0 ? "Y" : "N")
                .put("NeedResetPassword", user.optString("NeedResetPassword", "N"))
                .put("NeedResetPasswordMsg", user.optString("NeedResetPasswordMsg"))
                .put("NeedModifyMobile", user.optString("NeedModifyMobile", "N"))
                .put("PasswordIsExpired", user.optString("PasswordIsExpired", "N")));
    }

    /** Checks the old password and the server's password rule (items PasswordRule); answers {Success, Exception}. */
    private static Backend.Reply updatePassword(Backend backend, Backend.Call call) throws Exception {
        JSONObject body = call.json();
        JSONObject user = backend.find("users", "UserId", body.optString("UserId"));
        String rule = backend.data().getJSONObject("items").getJSONArray("PasswordRule").getJSONObject(0).getString("ItemValue");
        String error = null;
        if (user == null || !user.getString("Password").equals(body.optString("OldPassword"))) {
            error = "The old password is not correct.";
        } else if (!body.optString("NewPassword").matches(rule)) {
            error = "The new password does not follow the password rule.";
        } else {
            user.put("Password", body.getString("NewPassword")).put("PasswordModifyDate", now())
                    .put("NeedResetPassword", "N").put("PasswordIsExpired", "N");
        }
        return Backend.Reply.json(new JSONObject().put("Success", error == null).put("Exception", error == null ? "" : error));
    }

    private static Backend.Reply updateMobile(Backend backend, Backend.Call call) throws Exception {
        JSONObject body = call.json();
        JSONObject user = backend.find("users", "UserId", body.optString("UserId"));
        if (user == null || !user.getString("Password").equals(body.optString("Password"))) {
            return envelope("1", "The password is not correct.", null);
        }
        if (body.optString("Mobile").isEmpty() || body.optString("MobileCountryCode").isEmpty()) {
            return envelope("1", "The mobile number is required.", null);
        }
        user.put("Mobile", body.getString("Mobile")).put("MobileCountryCode", body.getString("MobileCountryCode"))
                .put("NeedModifyMobile", "N").put("ModifyDate", now());
        return envelope("0", "", new JSONObject().put("result", true));
    }

    /** Type 1 sends a code to the user (kept as DeviceCode); type 2 checks it and registers a new device id. */
    private static Backend.Reply registerDevice(Backend backend, Backend.Call call) throws Exception {
        JSONObject body = call.json();
        JSONObject user = backend.find("users", "UserId", body.optString("UserId"));
        if (user == null) {
            return envelope("1", "The user is not known.", null);
        }
        if (body.optInt("RegisterType") == 1) {
            user.put("DeviceCode", String.format("%06d", new Random().nextInt(1000000)));
            boolean sms = !user.optString("Mobile").isEmpty();
            return envelope("0", "", new JSONObject().put("Success", true).put("NoticeType", sms ? "SMS" : "Email")
                    .put("Email", user.optString("Email")).put("Mobile", user.optString("Mobile")).put("Message", ""));
        }
        if (user.optString("DeviceCode").isEmpty() || !user.getString("DeviceCode").equals(body.optString("Code"))) {
            return envelope("1", "The verification code is not correct.", null);
        }
        user.remove("DeviceCode");
        String deviceUId = UUID.randomUUID().toString();
        JSONArray devices = user.optJSONArray("Devices");
        if (devices == null) {
            devices = new JSONArray();
            user.put("Devices", devices);
        }
        devices.put(new JSONObject().put("DeviceUId", deviceUId).put("AppName", body.optString("AppName"))
                .put("AppPlatform", body.optString("AppPlatform")).put("DeviceModel", body.optString("DeviceModel")));
        return envelope("0", "", new JSONObject().put("DeviceUId", deviceUId));
    }

    /** Whether the device is registered to the user; the delete removes it. */
    private static Backend.Reply deviceOf(Backend backend, Backend.Call call, boolean delete) throws Exception {
        JSONObject body = call.json();
        JSONObject user = backend.find("users", "UserId", body.optString("UserId"));
        if (user == null) {
            return envelope("1", "The user is not known.", null);
        }
        int found = device(user, body.optString("DeviceUId"));
        if (delete && found >= 0) {
            user.getJSONArray("Devices").remove(found);
        }
        return envelope("0", "", new JSONObject().put("result", found >= 0));
    }

    /** The index of the device id in the user's Devices, or -1. */
    static int device(JSONObject user, String deviceUId) throws Exception {
        JSONArray devices = user.optJSONArray("Devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("DeviceUId").equals(deviceUId)) {
                return i;
            }
        }
        return -1;
    }

    /** The face-rec grant: the user (UserId) holding the registered device id, or null. */
    static JSONObject deviceHolder(Backend backend, Map<String, String> form) throws Exception {
        JSONObject user = backend.find("users", "UserId", form.getOrDefault("username", ""));
        boolean client = (form.get("client_id") + ":" + form.get("client_secret")).equals(TokenApi.CLIENT);
        return client && user != null && device(user, form.getOrDefault("device_id", "")) >= 0 ? user : null;
    }

    /** The agreement in the asked language ("agreements", by Langauge), else the first. */
    private static Backend.Reply agreement(Backend backend, Backend.Call call) throws Exception {
        JSONArray agreements = backend.list("agreements");
        JSONObject found = backend.find("agreements", "Langauge", call.query.getOrDefault("Language", ""));
        if (found == null && agreements.length() > 0) {
            found = agreements.getJSONObject(0);
        }
        return found == null ? envelope("1", "No agreement.", null) : envelope("0", "", found);
    }

    /** A sign-up: a new user (LoginId = UserId = Email) of the named company, who accepted a known agreement. */
    private static Backend.Reply register(Backend backend, Backend.Call call) throws Exception {
        JSONObject body = call.json();
        if (backend.find("agreements", "Id", body.optString("AgreementId")) == null) {
            return envelope("1", "The agreement is not known.", null);
        }
        if (body.optString("Email").isEmpty() || body.optString("Password").isEmpty() || body.optString("Name").isEmpty()) {
            return envelope("1", "E-mail, password and name are required.", null);
        }
        if (backend.find("users", "Email", body.getString("Email")) != null
                || backend.find("users", "LoginId", body.getString("Email")) != null) {
            return envelope("1", "This e-mail address is already registered.", null);
        }
        JSONObject user = new JSONObject(body.toString());
        user.put("CompanyID", company(backend, body.optString("CompanyName")).getString("CompanyID"));
        user.put("LoginId", body.getString("Email")).put("UserId", body.getString("Email"))
                .put("GivenName", body.getString("Name")).put("FamilyName", "")
                .put("OtpSetup", "N").put("MfaRecommended", "N").put("PasswordModifyDate", now());
        backend.list("users").put(user);
        return envelope("0", "", null);
    }

    /** The company of that name (ignoring case), or a new one of that name with the next CompanyID. */
    private static JSONObject company(Backend backend, String name) throws Exception {
        JSONObject company = backend.find("companies", "CompanyName", name);
        if (company == null) {
            long last = 0;
            for (JSONObject known : Backend.each(backend.list("companies"))) {
                last = Math.max(last, Long.parseLong(known.getString("CompanyID")));
            }
            company = new JSONObject().put("CompanyID", String.format("%08d", last + 1)).put("CompanyName", name);
            backend.list("companies").put(company);
        }
        return company;
    }
}
