/*
 * Obtains an access token from a token endpoint on a background thread and hands the result to a
 * TokenCallback on the main thread. The constructor captures the client credentials, an optional
 * one-time password, the caller's bearer token and an expected camp name. execute runs
 * requestToken, and its eight-element result array goes through onPostExecute to deliverResult.
 * requestToken posts a form-encoded grant request and reads the JSON reply. It then decodes the
 * returned JWT's claims without verifying a signature, and takes user details only when the camp
 * claim matches and the token has not expired.
 */
package app.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taltario.activitycloud.R;

import app.auth2.CookieUtils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Header;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.PrematureJwtException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result array order is accessToken, expiresIn, userId, companyId, givenName, familyName,
 * email, errMsg, and deliverResult depends on exactly these positions and types.
 */
public class TokenRequestTask2 extends AsyncTask<String, Void, Object[]> {
    private TokenCallback listener;
    private String clientId;
    private String clientSecret;
    /**
     * Bearer token sent in the Authorization header of the request; it is separate from the token
     * the request returns.
     */
    private String accessToken;
    /**
     * When null or empty the request uses the JWT bearer grant, otherwise the OTP grant with this
     * value added as the OTP field.
     */
    private String otp;
    /**
     * Expected camp, compared case-insensitively with the token's camp:name claim and passed back
     * unchanged to the callback.
     */
    private String campName;
    private Context context;

    // Interface definition for a callback to be invoked when a task is finished.
    public interface TokenCallback {
        void onTokenReceived(Context context, String accessToken, int expiresIn, String userId,
                             String companyId, String givenName, String familyName,
                             String email, String error, String campName);
    }

    /**
     * When true, Set-Cookie headers from the exchange are handed to CookieUtils; it stays false
     * unless the seven-argument constructor is used.
     */
    private boolean storeCookies = false;

    public TokenRequestTask2(
            Context context,
            String campName,
            String accessToken,
            String otp,
            String clientId,
            String clientSecret) {

        this.context = context;
        this.campName = campName;
        this.accessToken = accessToken;
        this.otp = otp;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public TokenRequestTask2(
            Context context,
            String campName,
            String accessToken,
            String otp,
            String clientId,
            String clientSecret,
            boolean storeCookies) {

        // Delegating keeps all other field assignment in one constructor; only the cookie flag is
        // added here.
        this(context, campName, accessToken, otp, clientId, clientSecret);
        this.storeCookies = storeCookies;
    }

    @Override
    protected Object[] doInBackground(String... params) {
        // Runs off the main thread, so the blocking network call here does not hold up the UI.
        return requestToken(params);
    }

    @Override
    protected void onPostExecute(Object[] res) {
        // Called on the main thread with the array returned by doInBackground.
        deliverResult(res);
    }

    protected Object[] requestToken(String[] params) {

        // Both the endpoint and the x-api-key value come from string resources through the
        // context.
        String targetUrl = context.getString(R.string.cmplibrary_api_url_get_token);
        String apiKey = context.getString(R.string.api_key_get_token);

        // These locals shadow the fields; each stays null or zero unless a step below fills it,
        // and together they form the returned array.
        String accessToken = null;
        int expiresIn = 0;
        String userId = null;
        String companyId = null;
        String familyName = null;
        String givenName = null;
        String email = null;
        String errMsg = null;

        URL verifyURL = null;

        // Create connection
        HttpURLConnection myConnection = null;

        OutputStream out = null;
        InputStream is = null;
        InputStream es = null;
        BufferedReader br = null;

        try {

            // Create URL
            verifyURL = new URL(targetUrl);

            myConnection = (HttpURLConnection) verifyURL.openConnection();
            myConnection.setRequestMethod("POST");
            myConnection.setDoInput(true);
            myConnection.setDoOutput(true);
            myConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            myConnection.setRequestProperty("x-api-key", apiKey);
            myConnection.setRequestProperty("Authorization", "Bearer " + this.accessToken);

            String httpBody = null;
            // Values are URL-encoded so characters such as & or = cannot split the form fields; a
            // null clientSecret or clientId makes URLEncoder.encode throw NullPointerException,
            // which no catch here handles.
            if (TextUtils.isEmpty(otp)) {
                httpBody =   "client_secret=" + URLEncoder.encode(clientSecret, "UTF-8") +
                        "&client_id=" + URLEncoder.encode(clientId, "UTF-8") +
                        "&grant_type=urn:ietf:params:oauth:grant-type:jwt-bearer";
            } else {
                httpBody =   "client_secret=" + URLEncoder.encode(clientSecret, "UTF-8") +
                        "&client_id=" + URLEncoder.encode(clientId, "UTF-8") +
                        "&grant_type=urn:ietf:params:oauth:OTP&OTP=" + URLEncoder.encode(otp, "UTF-8");
            }

            out = new DataOutputStream(myConnection.getOutputStream());
            ((DataOutputStream) out).writeBytes(httpBody);
            ((DataOutputStream) out).flush();

            /** 接收返回值 */
            is = myConnection.getInputStream();
            // This default message survives only if a token is parsed but then rejected by the
            // camp or expiry check; every other path overwrites it.
            errMsg = "無效的token！";
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
            StringBuffer sb = new StringBuffer();
            String temp = null;
            // readLine drops line breaks, so a multi-line body is joined into one string before
            // JSON parsing.
            while ((temp = reader.readLine()) != null) {
                sb.append(temp);
            }
            reader.close();

            String res = sb.toString();

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(res);
                accessToken = jsonObject.getString("access_token");
                expiresIn = jsonObject.getInt("expires_in");
            } catch (JSONException e) {
                accessToken = null;
                expiresIn = 0;
                errMsg = null;
                try {
                    jsonObject = new JSONObject(res);
                    String error = jsonObject.getString("error");
                    String errorMessage = jsonObject.getString("error_description");
                    errMsg = errorMessage + "," + error;
                } catch (JSONException exc) {

                }
            }

            if (accessToken != null) {
                try {
                    JwtParser parser = Jwts.parser();
                    String withoutSignature = accessToken;
                    // The signature part is cut off so the parser accepts an unsigned claims JWT:
                    // for "h.p.s" the last dot is at index 3 and the string becomes "h.p.", while
                    // a token without a dot or already ending in one is passed as is.
                    int signingKeyPos = accessToken.lastIndexOf('.');
                    if(signingKeyPos > 0 && signingKeyPos < accessToken.length() - 1) {
                        withoutSignature = accessToken.substring(0, signingKeyPos+1);
                    }

                    Jwt<Header, Claims> jwt = parser.parseClaimsJwt(withoutSignature);
                    Claims claims = jwt.getBody();

                    String campName = claims.get("camp:name", String.class);
                    Date exp = claims.getExpiration();
                    Date now = new Date();

                    // A missing exp claim passes, and so does exp equal to now, because only now
                    // after exp rejects the token.
                    if (this.campName.equalsIgnoreCase(campName) && (exp == null || !now.after(exp))) {
                        userId = claims.get("nameid", String.class);
                        companyId = claims.get("urn:camp:company:id", String.class);
                        givenName = claims.get("given_name", String.class);
                        familyName = claims.get("family_name", String.class);
                        email = claims.get("email", String.class);
                        errMsg = null;
                    } else {
                        // Token belongs to another camp or has expired
                        accessToken = null;
                        expiresIn = 0;
                    }
                } catch (PrematureJwtException prejwt) {
                    String campName = prejwt.getClaims().get("camp:name", String.class);
                    Date exp = prejwt.getClaims().getExpiration();
                    Date now = new Date();

                    if (this.campName.equalsIgnoreCase(campName) && (exp == null || !now.after(exp))) {
                        userId = prejwt.getClaims().get("nameid", String.class);
                        companyId = prejwt.getClaims().get("urn:camp:company:id", String.class);
                        givenName = prejwt.getClaims().get("given_name", String.class);
                        familyName = prejwt.getClaims().get("family_name", String.class);
                        email = prejwt.getClaims().get("email", String.class);
                        errMsg = null;
                    } else {
                        accessToken = null;
                        expiresIn = 0;
                    }
                } catch (Exception exc) {
                    exc.getMessage();
                    errMsg = null;
                }

                // This sits inside the outer access-token check, which ran before the claim
                // checks, so cookies are stored whenever the reply contained a token.
                if (storeCookies) {
                    Map<String, List<String>> map = myConnection.getHeaderFields();
                    if (map != null) {
                        List<String> cookies = map.get("Set-Cookie");
                        if (cookies != null) {
                            // API level 30 and above get the cookie domain with an https scheme
                            // prefix, older levels the bare domain.
                            if (android.os.Build.VERSION.SDK_INT >= 30) {
                                CookieUtils.setCookies(context, "https://.cloud-portal.example", cookies);
                            } else {
                                CookieUtils.setCookies(context, ".cloud-portal.example", cookies);
                            }
                        }
                    }
                }
            }

        } catch (IOException e) {
            // HttpURLConnection.getInputStream throws for error status codes, so server rejections
            // arrive here as well as network failures.
            e.printStackTrace();
            errMsg = null;

            if (myConnection != null) {
                try {
                    // getResponseCode can itself throw, for example on a timeout, which the inner
                    // catches below turn into errMsg.
                    int responseCode = myConnection.getResponseCode();
                    es = myConnection.getErrorStream();
                    // A 401 whose body is {"error":"invalid_client","error_description":"bad"}
                    // yields "bad invalid_client"; a body that is not JSON, or has no
                    // error_description, is kept raw; a 404 or a missing error stream yields an
                    // empty string.
                    if (es != null && responseCode != 200 && responseCode != 404) {
                        br = new BufferedReader(new InputStreamReader(es,"UTF-8"));
                        StringBuffer sb = new StringBuffer();
                        String line;
                        while ((line = br.readLine()) != null)
                        {
                            sb.append(line);
                        }
                        errMsg = sb.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(errMsg);
                            String error = jsonObject.optString("error", "");
                            String errorMessage = jsonObject.getString("error_description");
                            errMsg = errorMessage + " " + error;
                        } catch (JSONException exc) {

                        }
                    } else {
                        errMsg = "";
                    }
                } catch (SocketTimeoutException ex) {
                    // A timeout gives this fixed text instead of a server message.
                    errMsg = "SocketTimeoutException";
                } catch (IOException ex) {
                    // Other failures here leave errMsg null, as set above.
                    ex.printStackTrace();
                } finally {
                    if (es != null) {
                        try {
                            es.close();
                        } catch (IOException ex) {
                        }
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            }

        } finally {
            // Closing the streams here covers every path, including exceptions thrown before the
            // response was read.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            // Release resources
            if (myConnection != null) {
                // Disconnect runs last, after both streams are closed.
                myConnection.disconnect();
            }
        }

        // expiresIn is autoboxed to Integer, which deliverResult casts back; on success errMsg is
        // null.
        return new Object[] {accessToken, expiresIn, userId, companyId, givenName, familyName, email, errMsg};
    }

    protected void deliverResult(Object[] res) {
        // Without a listener the result is discarded silently.
        if(listener != null) {
            // Each cast depends on the array order built by requestToken, so changing one side
            // means changing the other.
            listener.onTokenReceived(context, (String) res[0],
                                            (Integer) res[1],
                                            (String) res[2],
                                            (String) res[3],
                                            (String) res[4],
                                            (String) res[5],
                                            (String) res[6],
                                            (String) res[7],
                                            campName);
        }
    }

    /**
     * Set this before execute; the field is read on the main thread when onPostExecute runs.
     */
    public void setListener(TokenCallback listener) {
        this.listener = listener;
    }
}
