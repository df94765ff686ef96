/*
 * Fetches an OAuth access token on a background thread using a JWT-bearer grant, and checks the
 * token's claims against the expected user before handing it to a TokenListener. The caller builds
 * the task, sets the listener and executes it. AsyncTask runs onPreExecute on the UI thread,
 * requestToken inside doInBackground, and deliverResult from onPostExecute back on the UI thread.
 * The result travels as a three-element array holding the token, its expiry and an error message.
 */
package app.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.taltario.activitycloud.R;

import io.jsonwebtoken.Claims;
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

import app.auth2.LoadingDialog;

public class TokenFetchTask extends AsyncTask {
    private String userId = null;
    private String clientId = null;
    private String clientSecret = null;
    private String apiKey = null;
    private String assertion = null;

    private TokenListener listener = null;
    private Context context = null;
    private String message = null;
    /**
     * Cleared by deliverResult after dismissing it; showDialog replaces it when a message is set.
     */
    public ProgressDialog progressDialog = null;
    private boolean showProgress = false;

    /**
     * Returns {token, expires_in, errorMessage}. A rejected token gives null and 0. errorMessage
     * is null when the token is accepted, when a 200 reply held no readable access_token, or when
     * no error details could be read.
     */
    protected Object[] requestToken(String... params) {
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        InputStream errorStream = null;
        JSONObject jsonObject = null;

        String token = null;
        int tokenExpired = 0;
        int res = 0;
        String postContent = null;
        StringBuffer stringBuffer = null;
        String message = null;

        // This default is returned only when a token was parsed but then failed the claim checks.
        String errorMessage = "帳號不正確！";
        String urlAddress = context.getString(R.string.cmplibrary_api_url_get_token);
        context.getString(R.string.kci);
        context.getString(R.string.kcs);
        try
        {
            URL url = new URL(urlAddress);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST"); //Method 為Post
            connection.setDoInput(true); //允許讀入
            connection.setDoOutput(true); //允許寫出
            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            connection.setRequestProperty("x-api-key", this.apiKey);
            connection.setRequestProperty("Authorization", "Bearer " + assertion);

            //要傳遞的資料
            postContent = "client_secret=" +  URLEncoder.encode(clientSecret, "UTF-8");
            // clientId and clientSecret must be non-null, because encoding null throws a
            // NullPointerException that the IOException handler below does not catch.
            postContent += "&client_id=" + URLEncoder.encode(clientId, "UTF-8");
            postContent += "&grant_type=urn:ietf:params:oauth:grant-type:jwt-bearer";

            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(postContent); //設定傳遞資料
            outputStream.flush(); // 清除緩衝區

            // For a 4xx or 5xx status this throws IOException, which sends control to the catch
            // block that reads the error stream.
            inputStream = connection.getInputStream();

            // 取得伺服器回應內容
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

            JSONObject json;
            token =null;
            tokenExpired = 0;
            // A body that is not JSON, or that lacks access_token or expires_in, leaves token
            // null; the else branch further down then clears errorMessage.
            try {
                postContent = sb.toString();
                json = new JSONObject(postContent);
                token = json.getString("access_token");
                tokenExpired = json.getInt("expires_in");
            } catch (JSONException e) {
                token = null;
            }

            if(token != null){
                try {
                    JwtParser jwtParser = Jwts.parser();
                    String token2 = null;
                    // Keeps everything up to and including the last dot so parseClaimsJwt, which
                    // reads unsigned tokens, can read the claims; for "h.p.s" the last dot is at 3
                    // and token2 is "h.p.". A token with no dot, a leading dot or a trailing dot
                    // is passed unchanged.
                    int dotCount = token.lastIndexOf('.');
                    if(dotCount <= 0 || dotCount >= (token.length() - 1))
                    {
                        token2 = token;
                    }
                    else
                    {
                        token2 = token.substring(0, dotCount+1);
                    }
                    Claims claims = jwtParser.parseClaimsJwt(token2).getBody();
                    String userIdOfToken = claims.get("nameid", String.class);
                    // Holds the exp claim; this and not-before may be null when the token omits
                    // them.
                    Date issuedDate = claims.getExpiration();
                    Date notBeforeDate = claims.getNotBefore();
                    Date now = new Date();
                    // Passes only if nameid equals userId ignoring case ("Amy" matches "amy") and
                    // not-before is absent or already reached. A null userId throws here, and the
                    // generic catch rejects the token.
                    if(userId.equalsIgnoreCase(userIdOfToken) &&
                            (notBeforeDate == null || !now.before(notBeforeDate)) ){

                        // An expiration already in the past rejects the token; otherwise clearing
                        // errorMessage marks the token as accepted.
                        if(issuedDate != null && now.after(issuedDate)){
                            token = null;
                            tokenExpired = 0;
                        }else{
                            errorMessage = null;
                        }
                    }else{
                        token = null;
                        tokenExpired = 0;
                    }
                } catch (PrematureJwtException mje){
                    Claims claims = mje.getClaims();
                    String userIdOfToken = claims.get("nameid", String.class);
                    Date issuedDate = claims.getExpiration();
                    Date notBeforeDate = claims.getNotBefore();
                    Date now = new Date();
                    if(userId.equalsIgnoreCase(userIdOfToken) &&
                            (notBeforeDate == null || !now.before(notBeforeDate)) ){
                        if(issuedDate != null && now.after(issuedDate)){
                            token = null;
                            tokenExpired = 0;
                        }else{
                            errorMessage = null;
                        }
                    }else{
                        token = null;
                        tokenExpired = 0;
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    token = null;
                    tokenExpired = 0;
                }
            } else {
                // No token came out of the 200 reply, so both token and message come back null.
                errorMessage = null;
            }
        }catch (IOException e) {
            e.printStackTrace();
            token = null;
            tokenExpired = 0;
            if (connection != null) {
                try {
                    res = connection.getResponseCode();
                    message = "";
                    errorStream = connection.getErrorStream();
                    // The error body is read only for statuses other than 200 and 404; a 404 or a
                    // missing error stream yields a message like "404, ".
                    if (errorStream != null && res != 200 && res != 404) {
                        // 取得失敗內容
                        bufferedReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
                        stringBuffer = new StringBuffer();
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuffer.append(line);
                        }
                        message = stringBuffer.toString();
                        try {
                            jsonObject = new JSONObject(message);
                            // When the body is JSON with error_description, that text replaces the
                            // raw body, so a 400 with {"error_description":"invalid_client"}
                            // becomes "400, invalid_client"; otherwise the raw body is kept.
                            message = jsonObject.getString("error_description");
                        } catch (JSONException ex) {
                        }
                    }
                    errorMessage = res + ", " + message;
                }
                catch (SocketTimeoutException te){
                    errorMessage = "SocketTimeoutException";
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    // Any other failure while reading the status or error body yields a null
                    // message.
                    errorMessage = null;
                }
                finally {
                    if (errorStream != null) {
                        try {
                            errorStream.close();
                        } catch (IOException ex) {
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            } else {
                errorMessage = null;
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new Object[] { token, tokenExpired, errorMessage };
    }

    /**
     * The dialog is dismissed first, with any exception swallowed, so the listener still runs.
     * result[1] always holds an Integer built from an int, so unboxing it cannot fail.
     */
    protected void deliverResult(Object[] result) {
        try {
            if(progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch (Exception ex){}
        if(listener != null)
            listener.onResult(context, (String)result[0], (Integer)result[1], (String)result[2]);
    }

    /**
     * The listener is set separately and must be in place before onPostExecute runs, or the result
     * is dropped.
     */
    public TokenFetchTask(Context context, String userId, String clientId, String clientSecret, String apiKey, String assertion) {
        this.context = context;
        this.userId = userId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.apiKey = apiKey;
        this.assertion = assertion;
    }

    @Override
    protected void onPreExecute()
    {
        if(showProgress == true)
            showDialog();
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        // Runs off the UI thread; the arguments given to execute are not passed on.
        return requestToken();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Object[])result);
    }

    public void setListener(TokenListener listener) {
        this.listener = listener;
    }

    public interface TokenListener{
        public void onResult(Context context, String token, int expired, String message);
    }


    /**
     * Does nothing while message is null; otherwise a dialog that is still showing is dismissed
     * first so that only one stays open.
     */
    private void showDialog(){
        if(this.message != null){
            if(progressDialog != null)
            {
                try {
                    if(progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }catch (Exception ex){
                }
            }
            progressDialog = LoadingDialog.showProgress(this.context, this.message);
        }
    }

}
