/*
 * Requests an access token by POSTing a form-encoded client-credentials body to an address held in
 * a string resource, then reads `access_token` and `expires_in` from the JSON reply. It checks the
 * token's claims against the login name and the current time. The result is a three-slot array of
 * token, lifetime and error text. `AsyncTask` runs `fetchAccessToken` on a worker thread through
 * `doInBackground`, and `onPostExecute` passes the array to `notifyResult` on the main thread. The
 * listener must therefore be set with `setListener` before `execute`, or the result is dropped.
 */
package app.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.taltario.activitycloud.R;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.PrematureJwtException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth2.CookieUtils;

public class TokenRequestTask extends AsyncTask {
    private String clientSecret;
    private String clientId;
    private String username;
    /**
     * Callback for the result; when it is null at delivery time, `notifyResult` does nothing and
     * the result is lost.
     */
    private TokenCallback listener;
    private Context context;
    private String apiKey;
    private String bearerToken;
    private boolean storeCookies = false;  // 是否儲存cookies

    public interface TokenCallback {
        void onResult(Context context, String token, int expires_in, String errorMessage);
    }

    /**
     * Without a device id, `fetchAccessToken` sends the jwt-bearer grant, and `username` is used
     * only for the claim check.
     */
    public TokenRequestTask(Context context, String username, String clientId, String clientSecret, String apiKey, String bearerToken){
        this.context = context;
        this.username = username;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.apiKey = apiKey;
        this.bearerToken = bearerToken;
    }

    /**
     * A non-empty device id switches the request to the face-rec grant, which also sends
     * `username` and `device_id` in the body.
     */
    public TokenRequestTask(Context context, String username, String clientId, String clientSecret, String apiKey, String bearerToken, String deviceId){
        this(context, username, clientId, clientSecret, apiKey, bearerToken);
        this.deviceId = deviceId;
    }

    private String deviceId;

    /**
     * Any arguments are ignored; all inputs come from the fields. The returned array always holds
     * the token or null, the lifetime in seconds (0 when rejected) and an error text or null, in
     * that order, which `notifyResult` relies on.
     */
    protected Object[] fetchAccessToken(String... params) {
        int expires_in = 0;
        String token = null;
        // 預設為帳號不符的訊息，驗證通過或其他情況時清除
        String errorMessage = "\u5e33\u865f\u4e0d\u6b63\u78ba\uff01";

        // The endpoint comes from a string resource, so `context` must be able to resolve
        // resources when this runs.
        String address = this.context.getString(R.string.cmplibrary_api_url_get_token);
        URL url;
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        InputStream inputStream = null;
        InputStream errorStream = null;   // 錯誤時才使用
        DataOutputStream os = null;
        try {
            url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("x-api-key", this.apiKey);
            urlConnection.setRequestProperty("Authorization", "Bearer " + bearerToken);

            String postData = "";

            // `TextUtils.isEmpty` is true for both null and "", so either value for `deviceId`
            // selects the jwt-bearer branch.
            if (TextUtils.isEmpty(this.deviceId)) {
                postData = "client_secret=" + URLEncoder.encode(clientSecret, "UTF-8") +
                        "&client_id=" + URLEncoder.encode(clientId, "UTF-8") +
                        "&grant_type=urn:ietf:params:oauth:grant-type:jwt-bearer";
            } else {
                postData = "client_secret=" + URLEncoder.encode(clientSecret, "UTF-8") +
                        "&client_id=" + URLEncoder.encode(clientId, "UTF-8") +
                        "&grant_type=urn:ietf:params:oauth:face-rec" +
                        "&username=" + URLEncoder.encode(this.username, "UTF-8") +
                        "&device_id=" + URLEncoder.encode(this.deviceId, "UTF-8");
            }
            // Writing the body opens the connection, so network failures from here on go to the
            // `IOException` handler.
            os = new DataOutputStream(urlConnection.getOutputStream());
            os.writeBytes(postData);
            os.flush();

            // `HttpURLConnection` throws an `IOException` here for error statuses such as 400 or
            // 401. In that case the body is read in the catch block from the error stream instead.
            inputStream = urlConnection.getInputStream();

            // 取回回傳資料
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String line;
            // `readLine` drops line breaks, so the reply is joined into one string; JSON parsing
            // does not depend on those breaks.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            if (reader != null) {
                reader.close();
            }
            String result = buffer.toString();
            token = null;
            try {
                // A reply without `access_token` or an integer `expires_in` throws `JSONException`
                // and leaves token null. If `access_token` was read but `expires_in` failed, the
                // token is nulled again here.
                JSONObject json = new JSONObject(result);
                token = json.getString("access_token");
                expires_in = json.getInt("expires_in");
            } catch (JSONException e) {
                token = null;
            }

            // 檢查登入帳號是否與回傳token紀錄帳號相符、是否在有效期限內
            if (token != null) {
                try {
                    JwtParser parser = Jwts.parser();
                    String strippedToken = token;
                    // 去掉簽章部分，只保留到最後一個"."，以便當作未簽章的JWT解析
                    int lastIndexofSeparator = strippedToken.lastIndexOf('.');
                    if (lastIndexofSeparator > 0 && lastIndexofSeparator < strippedToken.length() - 1) {
                        strippedToken = strippedToken.substring(0, lastIndexofSeparator + 1);
                    }

                    Jwt<?, Claims> tokenObject;
                    tokenObject = parser.parseClaimsJwt(strippedToken);

                    Claims claims = tokenObject.getBody();

                    // The account in the `nameid` claim is compared to `username` ignoring case,
                    // so "Alice" matches "alice".
                    String token_user = claims.get("nameid", String.class);
                    // A token without an exp claim gives null here and is treated as not expired.
                    Date expireDatetime = claims.getExpiration();
                    Date nowDatetime = new Date();

                    // Both rejection branches keep the default error message set above, so the
                    // caller gets a null token together with that text.
                    if (!this.username.equalsIgnoreCase(token_user)) {
                        // 登入帳號與權杖不相符
                        token = null;
                        expires_in = 0;
                    } else if (expireDatetime != null && nowDatetime.after(expireDatetime)) {
                        // 權杖過期
                        token = null;
                        expires_in = 0;
                    } else {
                        errorMessage = null;
                    }
                } catch (PrematureJwtException e) {  // 權杖的nbf時間尚未到
                    // jjwt raises this when the nbf claim lies in the future, but still exposes
                    // the claims. The same user and expiry checks are repeated, so such a token is
                    // accepted when they pass.
                    Claims claims = e.getClaims();

                    String token_user = claims.get("nameid", String.class);
                    Date expireDatetime = claims.getExpiration();
                    Date nowDatetime = new Date();

                    if (!this.username.equalsIgnoreCase(token_user)) {
                        // 登入帳號與權杖不相符
                        token = null;
                        expires_in = 0;
                    } else if (expireDatetime != null && nowDatetime.after(expireDatetime)) {
                        // 權杖過期
                        token = null;
                        expires_in = 0;
                    } else {
                        errorMessage = null;
                    }
                } catch (Exception e) {
                    String error = e.getMessage();
                    errorMessage = null;
                }

            } else {
                errorMessage = null;
            }

            // 儲存回應中的 cookies
            if (storeCookies) {
                Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
                // handling cookies
                if (headerFields != null) {
                    List<String> cookiesHeader = headerFields.get("Set-Cookie");
                    if(cookiesHeader != null) {
                        // On API level 30 and above the cookie address is given with a scheme
                        // prefix; below that, only the domain is passed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            CookieUtils.setCookies(context, "https://.cloudservice.example", cookiesHeader);
                        } else {
                            CookieUtils.setCookies(context, ".cloudservice.example", cookiesHeader);
                        }
                    }
                }
            }

        } catch (IOException ex) {
            // The error text is cleared first and replaced by "status, description" only when a
            // connection object exists. A failure before `openConnection` returns therefore yields
            // a null token with a null message.
            errorMessage = null;

            ex.printStackTrace();

            BufferedReader reader1 = null;
            try {
                if (urlConnection != null) {
                    // After a failed `getInputStream`, this returns the status the server already
                    // sent. With no response at all it may throw again, and a timeout is handled
                    // below.
                    int responseCode = urlConnection.getResponseCode();  // 獲取HTTP狀態碼
                    errorStream = urlConnection.getErrorStream();  // 獲取錯誤訊息的流
                    StringBuffer errorBuffer;
                    String errorDescription = "";

                    // The error body is read only when an error stream exists and the status is
                    // neither 200 nor 404. Otherwise the description stays empty, e.g. a 404 gives
                    // "404, ".
                    if (errorStream != null && (responseCode != 200 && responseCode != 404)) {
                        // 錯誤時的訊息流
                        reader1 = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
                        errorBuffer = new StringBuffer();
                        String line;
                        while ((line = reader1.readLine()) != null) {
                            errorBuffer.append(line);
                        }

                        errorDescription = errorBuffer.toString();

                        // 檢查是否為 JSON 格式
                        try {
                            JSONObject jsonObject = new JSONObject(errorDescription);
                            // A JSON error body such as {"error_description":"invalid client"}
                            // with status 400 becomes "400, invalid client". A non-JSON body, or
                            // one without this field, is kept as raw text.
                            errorDescription = jsonObject.getString("error_description");  // 獲取 JSON 中的 error_description 欄位
                        } catch (JSONException jsonEx) {
                            // 不是 JSON 格式，保留原始錯誤描述
                        }
                    }

                    // 返回錯誤代碼與錯誤訊息
                    errorMessage = responseCode + ", " + errorDescription;
                }
            } catch (SocketTimeoutException timeoutEx) {
                // 捕獲連接逾時錯誤
                errorMessage = "SocketTimeoutException";
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The error stream and its reader are closed here whether or not reading them
                // succeeded, and close failures are ignored.
                if (errorStream != null) {
                    try {
                        errorStream.close();
                    } catch (IOException ex2) {
                    }
                }
                if (reader1 != null) {
                    try {
                        reader1.close();
                    } catch (IOException ex2) {
                    }
                }
            }
        } finally {
            // This cleanup runs on success and failure alike. The request stream, response stream
            // and connection are released before the result is built.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex2) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex2) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // `expires_in` is boxed to an `Integer`; the `(int)` cast in `notifyResult` unboxes it.
        Object[] obj = new Object[]{token, expires_in, errorMessage};
        return obj;
    }

    /**
     * Unpacks the array in the fixed order token, lifetime, message. The listener is read at
     * delivery time, so one set after `execute` but before completion still receives the result.
     */
    protected void notifyResult(Object[] obj) {
        if (listener != null) {
            listener.onResult(context, (String)obj[0], (int)obj[1], (String)obj[2]);
        }
    }

    public void setListener(TokenCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on the `AsyncTask` worker thread, so the blocking network call stays off the main
        // thread.
        return this.fetchAccessToken();
    }

    @Override
    protected void onPostExecute(Object object) {
        // Runs on the main thread after `doInBackground` returns, so the callback may touch UI
        // state.
        this.notifyResult((Object[]) object);
    }
}
