/*
 * Performs a password-grant login on a background thread and hands one LoginResult to a callback
 * on the UI thread. doInBackground posts the user's credentials, with the client id and secret as
 * HTTP Basic authentication, to a token endpoint read from string resources. It then decodes the
 * returned token's claims locally to check the login name and expiry and to decide whether a
 * second factor is needed. Network and HTTP failures become an error message taken from the
 * server's error body. onPreExecute may show a progress dialog, and deliverResult, reached through
 * onPostExecute, dismisses it before calling the listener given to setListener.
 */
package app.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.taltario.activitycloud.R;

import app.auth2.LoadingDialog;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String varargs passed to execute are never read; every input comes from the constructor
 * fields.
 */
public class LoginTask extends AsyncTask<String, Void, LoginTask.LoginResult> {

    private Context context;
    private String clientId;
    private String clientSecret;

    private String username;
    private String password;

    private LoginCallback listener;

    // 進度
    private String progressMessage;
    private boolean showProgress = false;
    /**
     * Public reference that showProgressDialog replaces and deliverResult dismisses and clears.
     */
    public ProgressDialog progressDialog = null;

    public LoginTask(Context context, String username, String password, String clientId, String clientSecret) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * Does nothing while progressMessage is null. A dialog that is still showing is dismissed
     * first, and the new dialog from LoadingDialog.showProgress replaces the reference in every
     * case.
     */
    private void showProgressDialog() {
        if (this.progressMessage != null) {
            if (progressDialog != null) {
                try {
                    if ( progressDialog.isShowing() ) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e){}
            }
            progressDialog = LoadingDialog.showProgress(context, this.progressMessage);
        }
    }

    @Override
    protected LoginResult doInBackground(String... strings) {
        // Results are gathered in locals and packed into one LoginResult at the end, so each path
        // sets only the values it knows and the rest keep these defaults.
        String mobileAccessToken = null;
        int tokenExpiresIn = 0;
        // 沒有取得有效 token 時維持 true
        boolean otpRequired = true;
        boolean mfaRecommended = false;
        boolean otpSetupRequired = false;
        String errorMessage = null;

        String userId = null;
        String companyId = null;
        String firstName = null;
        String lastName = null;
        String emailAddress = null;

        String tokenUrl = context.getString(R.string.cmplibrary_api_url_get_token);
        String apiKey = context.getString(R.string.api_key_get_token);
        String credential = clientId+":"+clientSecret;
        // The Basic header value is base64 of "clientId:clientSecret"; NO_WRAP stops Android's
        // encoder from appending a line break, which would end up inside the header value.
        byte[] encodedBase64 = Base64.encode(credential.getBytes(), Base64.NO_WRAP);
        String encodeResult = new String(encodedBase64);

        HttpURLConnection urlConnection = null;
        DataOutputStream out = null;
        InputStream in = null;
        // 網路連線
        try {
            URL url = new URL(tokenUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            urlConnection.setRequestProperty("Authorization", "Basic " + encodeResult);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("x-api-key", apiKey);
            // Username and password are URL-encoded as UTF-8 so characters such as & or = cannot
            // split the form fields; the client credentials travel only in the header.
            String urlParameters = "grant_type=password&username="+ URLEncoder.encode(username, "UTF-8") + "&password="+URLEncoder.encode(password, "UTF-8");
            out = new DataOutputStream(urlConnection.getOutputStream());
            out.writeBytes(urlParameters);
            out.flush();

            // API 回應
            in = urlConnection.getInputStream();
            // 讀取各行
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line;
            // Lines are joined without separators, which is harmless for JSON because line breaks
            // between its tokens are only whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            String result = sb.toString();
            try {
                // 取得 Token
                JSONObject jsonObj = new JSONObject(result);
                // Both keys must be present: if expires_in is missing, getInt throws after the
                // token was read, and the catch below resets the token to null.
                mobileAccessToken = jsonObj.getString("access_token"); //存token
                tokenExpiresIn = jsonObj.getInt("expires_in"); //token有效時間

            } catch (JSONException e1) {
                // 解析錯誤訊息
                mobileAccessToken = null;
                // Fallback reads the same body as an error reply and builds "description,type"; if
                // either key is missing, errorMessage stays null.
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String errorType = jsonObj.getString("error");
                    String errorDesc = jsonObj.getString("error_description");
                    errorMessage = errorDesc+","+errorType;
                } catch (JSONException e2) {
                }
            }

            // 有取得 token 才解析
            if (mobileAccessToken!=null) {
                Claims chkCampClaims = null;
                try {
                    // 去掉簽章後解析 token
                    JwtParser parser = Jwts.parser();
                    String strNotSTCertJwt = mobileAccessToken;
                    // Only the signature segment is dropped, so parseClaimsJwt accepts the token
                    // as unsigned: for "h.p.s" lastDot is 3 and the result is "h.p.". A token with
                    // no dot, or one already ending in '.', is passed on unchanged.
                    int lastDot = mobileAccessToken.lastIndexOf('.');
                    if (lastDot > 0 && lastDot < mobileAccessToken.length() - 1) {
                        strNotSTCertJwt = mobileAccessToken.substring(0, lastDot + 1);
                    }
                    Jwt chkNotSTCertJwt = parser.parseClaimsJwt(strNotSTCertJwt);
                    chkCampClaims = (Claims) chkNotSTCertJwt.getBody();
                    String chkUserName = chkCampClaims.get("camp:name", String.class);
                    Date chkExp = chkCampClaims.getExpiration();
                    Date now = new Date();
                    // 加強判斷使用者帳號是否相同
                    if (username.equalsIgnoreCase(chkUserName) && (chkExp == null || !now.after(chkExp))) {
                        // 判斷是否需要二次認證
                        boolean mustDo2FA = false;
                        // Issuers starting with the fixed prefix skip the OTP claim, leaving
                        // mustDo2FA false. Otherwise an otp-setup value of "P" sets both
                        // otpSetupRequired and mustDo2FA, "Y" sets only mustDo2FA, and any other
                        // value or null sets neither.
                        if (!chkCampClaims.get("iss", String.class).startsWith("https://auth.example")) {
                            String tmpOtpSetup = chkCampClaims.get("urn:camp:oauth:otp-setup", String.class);
                            otpSetupRequired = "P".equalsIgnoreCase(tmpOtpSetup);
                            mustDo2FA = otpSetupRequired | "Y".equalsIgnoreCase(tmpOtpSetup);
                        }
                        // When a second factor is needed, only userId and the MFA recommendation
                        // are filled; company and profile fields stay null.
                        if (mustDo2FA) {
                            otpRequired = true;
                            mfaRecommended = "Y".equalsIgnoreCase(chkCampClaims.get("urn:camp:oauth:mfarec", String.class));
                            userId = chkCampClaims.get("nameid", String.class);
                        } else {
                            otpRequired = false;
                            userId = chkCampClaims.get("nameid", String.class);
                            companyId = chkCampClaims.get("urn:camp:company:id", String.class);
                            firstName = chkCampClaims.get("given_name", String.class);
                            lastName = chkCampClaims.get("family_name", String.class);
                            emailAddress = chkCampClaims.get("email", String.class);
                        }
                    } else {
                        // A name mismatch or a past expiry discards the token, so the caller gets
                        // no token, an error message and otpRequired still true.
                        mobileAccessToken = null;
                        tokenExpiresIn = 0;
                        errorMessage = "無效的token！";
                    }
                } catch (PrematureJwtException ex1) {
                    // 未生效
                    Claims claims = ex1.getClaims();
                    // The parser throws this when the token's not-before time is still in the
                    // future, but it carries the decoded claims, which then get the same name,
                    // expiry and OTP checks as the normal path.
                    String chkUserName = claims.get("camp:name", String.class);
                    Date chkExp = claims.getExpiration();
                    Date now = new Date();
                    // 加強判斷使用者帳號是否相同
                    if (username.equalsIgnoreCase(chkUserName) && (chkExp == null || !now.after(chkExp))) {
                        // 判斷是否需要二次認證
                        boolean mustDo2FA = false;
                        if (!claims.get("iss", String.class).startsWith("https://auth.example")) {
                            String tmpOtpSetup = claims.get("urn:camp:oauth:otp-setup", String.class);
                            otpSetupRequired = "P".equalsIgnoreCase(tmpOtpSetup);
                            mustDo2FA = "Y".equalsIgnoreCase(tmpOtpSetup) | otpSetupRequired;
                        }
                        if (mustDo2FA) {
                            otpRequired = true;
                            mfaRecommended = "Y".equalsIgnoreCase(claims.get("urn:camp:oauth:mfarec", String.class));
                            userId = claims.get("nameid", String.class);
                        } else {
                            otpRequired = false;
                            userId = claims.get("nameid", String.class);
                            companyId = claims.get("urn:camp:company:id", String.class);
                            firstName = claims.get("given_name", String.class);
                            lastName = claims.get("family_name", String.class);
                            emailAddress = claims.get("email", String.class);
                        }
                    } else {
                        mobileAccessToken = null;
                        tokenExpiresIn = 0;
                        errorMessage = "無效的token！";
                    }
                } catch (Exception ex2) {
                    // Any other failure, such as a malformed token or a null iss claim in the
                    // normal path, ends here and is dropped, so the result keeps the token but
                    // with otpRequired true and no user fields.
                    ex2.getMessage();
                }
            }

        } catch (IOException e) {
            // HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so HTTP errors
            // reach this branch as well as connection failures.
            e.printStackTrace();
            // 讀取伺服器回傳的錯誤內容
            if (urlConnection != null) {
                InputStream errorStream = null;
                BufferedReader errorReader = null;
                try {
                    int responseCode = urlConnection.getResponseCode();
                    errorStream = urlConnection.getErrorStream();
                    // A 200 or 404 status, or no error body, yields an empty message rather than
                    // null.
                    if (errorStream == null || responseCode == 200 || responseCode == 404) {
                        errorMessage = "";
                    } else {
                        errorReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
                        StringBuffer errorSb = new StringBuffer();
                        String errorLine;
                        while ((errorLine = errorReader.readLine()) != null) {
                            errorSb.append(errorLine);
                        }
                        String errorBody = errorSb.toString();
                        try {
                            JSONObject errorJson = new JSONObject(errorBody);
                            // A JSON error body becomes "description error"; a non-JSON body, or
                            // one without error_description, is kept as raw text.
                            errorBody = errorJson.getString("error_description") + " " + errorJson.optString("error", "");
                        } catch (JSONException e1) {
                        }
                        errorMessage = errorBody;
                    }
                } catch (SocketTimeoutException e1) {
                    // This catch has to precede the IOException catch because
                    // SocketTimeoutException is a subclass of it.
                    errorMessage = "SocketTimeoutException";
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    if (errorStream != null) {
                        try {
                            errorStream.close();
                        } catch (IOException e1) {
                        }
                    }
                    if (errorReader != null) {
                        try {
                            errorReader.close();
                        } catch (IOException e1) {
                        }
                    }
                }
            }
        } finally {
            // Runs on every path. On success the input stream was already closed through the
            // reader, and any IOException from the second close is ignored.
            if (out!=null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in!=null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection!=null) {
                urlConnection.disconnect();
            }
        }

        // loginName is always the username the user typed, not a value from the token.
        LoginResult result = new LoginResult(mobileAccessToken, tokenExpiresIn, errorMessage, otpRequired, mfaRecommended, otpSetupRequired, userId, companyId, firstName, lastName, emailAddress, username);
        return result;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        if (this.showProgress) {
            this.showProgressDialog();
        }
    }

    @Override
    protected void onPostExecute(LoginResult loginResult) {
        // Runs on the UI thread and delegates to deliverResult, so a subclass can override the
        // delivery step alone.
        this.deliverResult(loginResult);
    }

    /**
     * The dialog is dismissed before the listener runs, and any exception from dismiss is ignored.
     * With no listener set, the result is dropped.
     */
    protected void deliverResult(LoginResult loginResult)
    {
        // 關閉 ProgressDialog
        try {
            // 關閉 ProgressDialog
            if (progressDialog!=null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {

        }
        // callback 呼叫結果
        if (listener != null) {
            listener.onLoginResult(context, loginResult);
        }
    }

    /**
     * Must be set before onPostExecute runs, or the result is never seen.
     */
    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    /**
     * accessToken is null whenever login failed or the token was rejected; errorMessage may then
     * be null, empty or text from the server.
     */
    public static class LoginResult {
        public String accessToken;
        /**
         * Value of expires_in from the token response, and 0 when no token was kept.
         */
        public int expiresIn;
        public String errorMessage;
        /**
         * True both when a second factor is needed and when no usable token was obtained, so
         * callers must check accessToken first.
         */
        public boolean otpRequired;
        public boolean mfaRecommended;
        /**
         * True only when the otp-setup claim was "P".
         */
        public boolean otpSetupRequired;
        public String userId;
        public String companyId;
        /**
         * givenName, familyName and email, like companyId, are filled only when no second factor
         * is required.
         */
        public String givenName;
        public String familyName;
        public String email;
        public String loginName;

        public LoginResult(String accessToken, int expiresIn, String errorMessage, boolean otpRequired, boolean mfaRecommended, boolean otpSetupRequired, String userId, String companyId, String givenName, String familyName, String email, String loginName) {
            this.accessToken = accessToken;
            this.expiresIn = expiresIn;
            this.errorMessage = errorMessage;
            this.otpRequired = otpRequired;
            this.mfaRecommended = mfaRecommended;
            this.otpSetupRequired = otpSetupRequired;
            this.userId = userId;
            this.companyId = companyId;
            this.givenName = givenName;
            this.familyName = familyName;
            this.email = email;
            this.loginName = loginName;
        }
    }
    /**
     * Called on the UI thread with the task's own context and the single result.
     */
    public interface LoginCallback {
        void onLoginResult(Context context, LoginResult result);
    }

}
