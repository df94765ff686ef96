/*
 * The token endpoint checks the x-api-key header, then branches on grant_type. The password grant
 * also needs the Basic client header and a user's matching Password; the device, bearer, OTP and
 * MFA-key grants defer to other classes. Any success gets a token that issue builds: an unsigned
 * JWT (alg none, base64url claims, empty third part), with {LoginId, exp} appended to "tokens".
 * holder decodes a bearer's claims and returns the user named by camp:name while exp has not
 * passed. sessionExpired checks the bearer's exp, or else the newest exp recorded for the user
 * named by the body's email.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Sign-in service stand-in (a plain one, not rebuilt): the token endpoint checks the client and the
 * user's password against the data file and issues unsigned JWTs carrying the claims the app reads,
 * with a real expiry. Every issued token is kept under "tokens" ({LoginId, exp}).
 */
final class TokenApi {
    static final String PATH = "/campapi/token";
    static final String API_KEY = "stub-token-api-key";
    static final String CLIENT = "stub-client-id:stub-client-secret";
    static final String ISSUER = "https://api.service.example/campapi";
    static final long LIFETIME = 3600;

    private TokenApi() {
    }

    static void register(Backend backend) {
        backend.route(PATH, call -> token(backend, call));
    }

    private static Backend.Reply token(Backend backend, Backend.Call call) throws Exception {
        if (!API_KEY.equals(call.header("x-api-key"))) {
            return Backend.Reply.json(403, new JSONObject().put("message", "Forbidden"));
        }
        Map<String, String> form = call.form();
        String grant = form.getOrDefault("grant_type", "");
        JSONObject user;
        if (grant.equals("password")) {
            String basic = "Basic " + Base64.getEncoder().encodeToString(CLIENT.getBytes(StandardCharsets.UTF_8));
            if (!basic.equals(call.header("Authorization"))) {
                return error(401, "invalid_client", "The client is not known.");
            }
            user = backend.find("users", "LoginId", form.getOrDefault("username", ""));
            if (user == null || !user.getString("Password").equals(form.get("password"))) {
                return error(400, "invalid_grant", "The user name or password is incorrect.");
            }
        } else if (grant.equals("urn:ietf:params:oauth:face-rec")) {
            user = AccountApi.deviceHolder(backend, form);
            if (user == null) {
                return error(400, "invalid_grant", "The device is not registered.");
            }
        } else if (grant.equals("urn:ietf:params:oauth:grant-type:jwt-bearer")) {
            user = holder(backend, call.bearer());
            if (user == null) {
                return error(400, "invalid_grant", "The token is not valid.");
            }
        } else if (grant.equals(LoginApi.OTP_GRANT)) {
            user = LoginApi.otp(backend, call.bearer(), form);
            if (user == null) {
                return error(400, "invalid_grant", "The one-time code is not correct.");
            }
        } else if (grant.equals(LoginApi.MFAKEY_GRANT)) {
            return LoginApi.mfaKey(backend, call.bearer());
        } else {
            return error(400, "unsupported_grant_type", "The grant type is not supported.");
        }
        return Backend.Reply.json(new JSONObject().put("access_token", issue(backend, user, LIFETIME))
                .put("token_type", "bearer").put("expires_in", LIFETIME));
    }

    static Backend.Reply error(int status, String error, String description) throws JSONException {
        return Backend.Reply.json(status, new JSONObject().put("error", error).put("error_description", description));
    }

    /** Issues a token for the user, valid for the given seconds (negative: already expired). */
    static String issue(Backend backend, JSONObject user, long seconds) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject claims = new JSONObject()
                .put("camp:name", user.getString("LoginId"))
                .put("nameid", user.getString("UserId"))
                .put("urn:camp:company:id", user.optString("CompanyID"))
                .put("given_name", user.optString("GivenName"))
                .put("family_name", user.optString("FamilyName"))
                .put("email", user.optString("Email"))
                .put("urn:camp:oauth:otp-setup", user.optString("OtpSetup", "N"))
                .put("urn:camp:oauth:mfarec", user.optString("MfaRecommended", "N"))
                .put("iss", ISSUER)
                .put("iat", now)
                .put("exp", now + seconds);
        backend.list("tokens").put(new JSONObject().put("LoginId", user.getString("LoginId")).put("exp", now + seconds));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** The claims of a token this stand-in issued, or null. */
    static JSONObject claims(String token) {
        try {
            String[] parts = token.split("\\.");
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    /** The user holding a token that has not expired, or null. */
    static JSONObject holder(Backend backend, String token) throws Exception {
        JSONObject claims = token == null ? null : claims(token);
        if (claims == null || claims.optLong("exp") < System.currentTimeMillis() / 1000) {
            return null;
        }
        return backend.find("users", "LoginId", claims.optString("camp:name"));
    }

    /**
     * Whether the call comes from a session whose token has expired: its bearer token, or else the
     * newest token issued to the user its JSON body names (Email, UserEmail or RegisterEmail).
     */
    static boolean sessionExpired(Backend backend, Backend.Call call) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String bearer = call.bearer();
        if (bearer != null) {
            JSONObject claims = claims(bearer);
            return claims != null && claims.optLong("exp") < now;
        }
        if (!call.body.startsWith("{")) {
            return false;
        }
        JSONObject body = call.json();
        String email = body.optString("Email", body.optString("UserEmail", body.optString("RegisterEmail")));
        JSONObject user = email.isEmpty() ? null : backend.find("users", "Email", email);
        if (user == null) {
            user = email.isEmpty() ? null : backend.find("users", "LoginId", email);
        }
        if (user == null) {
            return false;
        }
        long newest = -1;
        JSONArray tokens = backend.list("tokens");
        for (JSONObject token : Backend.each(tokens)) {
            if (token.getString("LoginId").equalsIgnoreCase(user.getString("LoginId"))) {
                newest = Math.max(newest, token.getLong("exp"));
            }
        }
        return newest >= 0 && newest < now;
    }
}
