package backend;

import org.bouncycastle.util.encoders.Base32;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Login endpoints of the CAMP API: company information (signed with a checkCode) and company logos,
 * a forgotten password or login id, the MFA reset; and the second-factor grants of the token
 * endpoint (one-time codes are TOTP, RFC 6238, of each user's OtpSecret). What the server sends by
 * SMS or e-mail is kept under "outbox" ({UserId, NoticeType, To, Purpose, VerifyCode, Code, Text,
 * Expires}), where it is read as the user reads the message.
 */
final class LoginApi {
    static final String OTP_GRANT = "urn:ietf:params:oauth:OTP";
    static final String MFAKEY_GRANT = "urn:ietf:params:oauth:mfakey";
    /** Seconds that a checkCode or a sent code stays valid. */
    private static final long VALID = 600;

    private LoginApi() {
    }

    static void register(Backend backend) {
        backend.route(AccountApi.CAMP + "CAMPApp/GetCompanyInformation", call -> companyInformation(backend, call));
        backend.route("/campapi/files/", LoginApi::file);
        backend.route(AccountApi.CAMP + "User/ForgetPW", call -> forgetPassword(backend, call));
        backend.route(AccountApi.CAMP + "User/VerifySMSCode", call -> verifySmsCode(backend, call));
        backend.route(AccountApi.CAMP + "User/VerifyResetPassword", call -> resetPassword(backend, call));
        backend.route(AccountApi.CAMP + "CampApp/SendCAMPVerifyCode", call -> sendVerifyCode(backend, call));
        backend.route(AccountApi.CAMP + "CampApp/ResetUserMFAConfig", call -> resetMfa(backend, call));
    }

    private static Backend.Reply companyInformation(Backend backend, Backend.Call call) throws Exception {
        String companyId = call.query.getOrDefault("CompanyId", "");
        if (!checkCodeValid(companyId, call.query.getOrDefault("checkCode", ""))) {
            return AccountApi.envelope("1", "The check code is not valid.", null);
        }
        JSONObject company = backend.find("companies", "CompanyID", companyId);
        if (company == null) {
            return AccountApi.envelope("1", "No company has the code " + companyId + ".", null);
        }
        JSONObject data = new JSONObject();
        for (String key : new String[]{"LoginShortDescription", "LoginLongDescription", "CompanyLogoPath", "CompanyName"}) {
            data.put(key, company.optString(key));
        }
        return AccountApi.envelope("0", "", data);
    }

    /**
     * checkCode = the first 4 of 8 digits (unix seconds modulo 10^8) + sha512hex(companyId + the 8
     * digits) + their last 4, made within VALID seconds of now.
     */
    private static boolean checkCodeValid(String companyId, String checkCode) throws Exception {
        if (!checkCode.matches("\\d{4}[0-9a-f]{128}\\d{4}")) {
            return false;
        }
        String time = checkCode.substring(0, 4) + checkCode.substring(132);
        long age = Math.floorMod(System.currentTimeMillis() / 1000 - Long.parseLong(time), 100000000L);
        byte[] hash = MessageDigest.getInstance("SHA-512").digest((companyId + time).getBytes(StandardCharsets.UTF_8));
        return (age <= VALID || age >= 100000000L - VALID) && checkCode.substring(4, 132).equals(HexFormat.of().formatHex(hash));
    }

    /** A company logo from stubs/backend/files. */
    private static Backend.Reply file(Backend.Call call) throws Exception {
        File file = new File("stubs/backend/files", new File(call.path).getName());
        if (!file.isFile()) {
            return Backend.Reply.text(404, "no such file");
        }
        return new Backend.Reply(200, "image/png", Files.readAllBytes(file.toPath()));
    }

    /**
     * A forgotten login id (IsForgetLoginId Y, by Email) is e-mailed; a forgotten password (by
     * LoginId) gets a code by SMS, checked by VerifySMSCode and VerifyResetPassword.
     */
    private static Backend.Reply forgetPassword(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        boolean forgetLoginId = "Y".equals(query.optString("IsForgetLoginId"));
        JSONObject user = forgetLoginId ? backend.find("users", "Email", query.optString("Email"))
                : backend.find("users", "LoginId", query.optString("LoginId"));
        if (user == null) {
            return AccountApi.envelope("2", "No account was found.", null);
        }
        if (forgetLoginId) {
            send(backend, user, "Email", "LoginId").put("Text", "Your login ID is " + user.getString("LoginId") + ".");
            return AccountApi.envelope("0", "", new JSONObject().put("NoticeType", "Email").put("VerifyCode", "").put("Mobile", ""));
        }
        JSONObject sent = send(backend, user, "SMS", "ResetPassword");
        return AccountApi.envelope("0", "", new JSONObject().put("NoticeType", "SMS").put("VerifyCode", sent.getString("VerifyCode"))
                .put("Mobile", user.optString("Mobile")));
    }

    /** Sends the user a new code (by SMS to the mobile, or by e-mail) for the purpose, kept in the outbox. */
    private static JSONObject send(Backend backend, JSONObject user, String noticeType, String purpose) throws Exception {
        SecureRandom random = new SecureRandom();
        JSONObject sent = new JSONObject().put("UserId", user.getString("UserId")).put("NoticeType", noticeType)
                .put("To", noticeType.equals("SMS") ? user.optString("Mobile") : user.optString("Email"))
                .put("Purpose", purpose).put("VerifyCode", Long.toHexString(random.nextLong()))
                .put("Code", String.format("%06d", random.nextInt(1000000)))
                .put("Expires", System.currentTimeMillis() / 1000 + VALID);
        backend.list("outbox").put(sent);
        return sent;
    }

    /** The index in the outbox of the unexpired code whose field has the value and whose Code is code, or -1. */
    private static int sentCode(Backend backend, String field, String value, String purpose, String code) throws Exception {
        JSONArray outbox = backend.list("outbox");
        for (int i = outbox.length() - 1; i >= 0; i--) {
            JSONObject sent = outbox.getJSONObject(i);
            if (sent.getString(field).equals(value) && sent.getString("Purpose").equals(purpose)
                    && sent.getString("Code").equals(code) && sent.getLong("Expires") >= System.currentTimeMillis() / 1000) {
                return i;
            }
        }
        return -1;
    }

    private static Backend.Reply verifySmsCode(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        if (sentCode(backend, "VerifyCode", query.optString("VerifyCode"), "ResetPassword", query.optString("Code")) < 0) {
            return AccountApi.envelope("2", "The verification code is not correct.", null);
        }
        return AccountApi.envelope("0", "", new JSONObject().put("result", true));
    }

    /** Sets the new password of the code's user, if it keeps the PasswordRule of the data file's items. */
    private static Backend.Reply resetPassword(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        int index = sentCode(backend, "VerifyCode", query.optString("VerifyCode"), "ResetPassword", query.optString("Code"));
        if (index < 0) {
            return AccountApi.envelope("2", "The verification code is not correct.", null);
        }
        JSONObject rule = backend.data().getJSONObject("items").getJSONArray("PasswordRule").getJSONObject(0);
        if (!query.optString("Password").matches(rule.getString("ItemValue"))) {
            return AccountApi.envelope("2", rule.getString("ItemText"), null);
        }
        JSONObject sent = (JSONObject) backend.list("outbox").remove(index);
        backend.find("users", "UserId", sent.getString("UserId")).put("Password", query.getString("Password"));
        return AccountApi.envelope("0", "", new JSONObject().put("result", true));
    }

    /** Sends the signed-in user (the bearer token's) an SMS code for resetting the second factor. */
    private static Backend.Reply sendVerifyCode(Backend backend, Backend.Call call) throws Exception {
        JSONObject user = TokenApi.holder(backend, call.bearer());
        if (user == null || !user.getString("UserId").equalsIgnoreCase(call.json().optString("UserId"))) {
            return AccountApi.envelope("2", "The user is not signed in.", null);
        }
        send(backend, user, "SMS", "ResetMFA");
        return AccountApi.envelope("0", "", new JSONObject().put("Success", true).put("NoticeType", "SMS").put("Email", "")
                .put("Mobile", user.optString("Mobile")).put("Message", ""));
    }

    /** With the code sent for it, drops the user's secret key: the next login sets the second factor up anew. */
    private static Backend.Reply resetMfa(Backend backend, Backend.Call call) throws Exception {
        JSONObject query = call.json();
        int index = sentCode(backend, "UserId", query.optString("UserId"), "ResetMFA", query.optString("Code"));
        if (index < 0) {
            return AccountApi.envelope("2", "The verification code is not correct.", null);
        }
        backend.list("outbox").remove(index);
        JSONObject user = backend.find("users", "UserId", query.getString("UserId"));
        user.remove("OtpSecret");
        user.put("OtpSetup", "P").put("MfaRecommended", "N");
        return AccountApi.envelope("0", "", new JSONObject().put("result", true));
    }

    /** The mfakey grant: the secret key of the token's user, made on first setup. */
    static Backend.Reply mfaKey(Backend backend, String token) throws Exception {
        JSONObject user = TokenApi.holder(backend, token);
        if (user == null) {
            return TokenApi.error(400, "invalid_grant", "The token is not valid.");
        }
        if (user.optString("OtpSecret").isEmpty()) {
            byte[] key = new byte[10];
            new SecureRandom().nextBytes(key);
            user.put("OtpSecret", Base32.toBase32String(key));
        }
        return Backend.Reply.json(new JSONObject().put("secretKey", user.getString("OtpSecret")));
    }

    /**
     * The OTP grant: when the code is the current one-time code of the token's user (one 30 s step
     * either side), the second factor counts as set up, and the user's claims for the new token no
     * longer ask for it; else null.
     */
    static JSONObject otp(Backend backend, String token, Map<String, String> form) throws Exception {
        JSONObject user = TokenApi.holder(backend, token);
        String secret = user == null ? "" : user.optString("OtpSecret");
        long step = System.currentTimeMillis() / 30000;
        for (long s = step - 1; !secret.isEmpty() && s <= step + 1; s++) {
            if (totp(secret, s).equals(form.get("OTP"))) {
                user.put("OtpSetup", "Y").put("MfaRecommended", "Y");
                return new JSONObject(user.toString()).put("OtpSetup", "N");
            }
        }
        return null;
    }

    /** RFC 6238: HMAC-SHA1 of the 30 s step under the base32 secret, truncated to 6 digits. */
    private static String totp(String secret, long step) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(Base32.decode(secret), "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        int offset = hash[hash.length - 1] & 0xf;
        return String.format("%06d", (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000);
    }
}
