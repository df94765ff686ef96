/*
 * Runs a password-grant login on a background thread and hands the signed-in user's details to a
 * callback. It posts form-encoded credentials with a Basic authorization header and reads
 * access_token from the JSON reply. It then parses the token's claims and returns them as a
 * six-element array. doInBackground delegates to authenticate, and onPostExecute passes that array
 * to notifyResult, which unpacks it by position. Context, username and password are fixed at
 * construction; execute arguments are ignored. The callback must be set before the task finishes,
 * or the result is dropped.
 */
package app.company;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.taltario.activitycloud.R;

import app.attrs.TextEscaper;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.PrematureJwtException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, String, String[]> {

    public interface LoginCallback {
        void onLoginResult(Context ctx, String nameId, String companyId, String givenName, String familyName, String email, String errMsg, String userName);
    }

    private Context context;
    private String username;
    private String password;
    private LoginCallback callback;

    public LoginTask(Context context, String username, String password) {
        this.context = context;
        this.username = username;
        this.password = password;
    }

    /**
     * Send username+password, pick the token and claims from the response
     *
     * @param ignoredParams do nothing
     * @return the string array containing the claims of the token
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    protected String[] authenticate(String... ignoredParams) {
        String apiUrl = "";
        String errMsg = null;
        String token = null;

        Claims claims;

        String nameid = null, companyid = null, givenname = null, familyname = null, email = null;

        BufferedReader bufferedreader = null;
        DataOutputStream output = null;

        String keyphrase = context.getString(R.string.kc);
        // The string resource is Base64-encoded without line breaks so it fits on one header line
        // as the Basic credential.
        byte[] keydata = Base64.encode(keyphrase.getBytes(), Base64.NO_WRAP);
        String enockey = new String(keydata);

        try {

            URL url = new URL(apiUrl);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Basic " + enockey);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Only the password is URL-encoded here; the username goes into the form body as
            // given.
            String paswdenc = URLEncoder.encode(password, "UTF-8");
            String param = "grant_type=password" + "&username=" + this.username + "&password=" + paswdenc;

            output = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char of the escaped form string.
            output.writeBytes(TextEscaper.escape(param));
            output.flush();
            output.close();

            bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

            StringBuilder stringBuilder = new StringBuilder();

            String tmp;

            while ((tmp = bufferedreader.readLine()) != null) {
                stringBuilder.append(tmp);
            }

            bufferedreader.close();

            String resultString = stringBuilder.toString();

            try {
                JSONObject jresult = new JSONObject(resultString);
                // If the reply is not JSON or lacks access_token, token stays null, the claim
                // block is skipped, and every returned field is null.
                token = jresult.getString("access_token");
            } catch (JSONException jex) {
                // no usable token in the response
            }

            if (token != null) {
                try {
                    JwtParser jwtParser = Jwts.parser();
                    int idx = token.lastIndexOf('.');
                    String validTokenString = token;
                    // This keeps everything up to and including the last dot, dropping the final
                    // segment, so parseClaimsJwt gets an unsigned header.payload. form. For
                    // "a.b.c", idx is 3 and the string becomes "a.b.". A token already ending in a
                    // dot, like "a.b.", has idx equal to length minus 1 and is left unchanged.
                    if (idx > 0 && idx < token.length() - 1) {
                        validTokenString = token.substring(0, idx + 1);
                    }
                    claims = (Claims) jwtParser.parseClaimsJwt(validTokenString).getBody();
                    nameid = (String) claims.get("nameid", String.class);
                    companyid = (String) claims.get("urn:camp:company:id", String.class);
                    givenname = (String) claims.get("given_name", String.class);
                    familyname = (String) claims.get("family_name", String.class);
                    email = (String) claims.get("email", String.class);
                } catch (PrematureJwtException pe) {
                    claims = pe.getClaims();
                    nameid = (String) claims.get("nameid", String.class);
                    companyid = (String) claims.get("urn:camp:company:id", String.class);
                    givenname = (String) claims.get("given_name", String.class);
                    familyname = (String) claims.get("family_name", String.class);
                    email = (String) claims.get("email", String.class);
                } catch (Exception ex) {
                    // Any other parse failure clears every claim so no partial identity is
                    // returned.
                    nameid = null;
                    companyid = null;
                    givenname = null;
                    familyname = null;
                    email = null;
                    ex.getMessage();
                }

                Map<String, List<String>> headers = connection.getHeaderFields();
                if (headers != null) {
                    List<String> cookies = headers.get("Set-Cookie");
                }
            }
        } catch (IOException ex) {
            // On a network failure, the fields not yet filled stay null and the array is still
            // returned.
            ex.printStackTrace();
        } finally {
            try {
                if (output != null) output.close();
            } catch (Exception ex) {
            }
            try {
                if (bufferedreader != null) bufferedreader.close();
            } catch (Exception ex) {
            }
        }

        // Positions 0 to 4 hold nameid, company id, given name, family name and email; position 5
        // holds errMsg. notifyResult reads them in the same order.
        return new String[]{nameid, companyid, givenname, familyname, email, errMsg};
    }

    /**
     * Notify callback with login result
     *
     * @param result array of string carrying information about the user and token
     */
    protected void notifyResult(String[] result) {
        if (callback != null) {
            String id = result[0];
            String companyId = result[1];
            String givenName = result[2];
            String lastName = result[3];
            String email = result[4];
            String errMsg = result[5];
            // The username from construction is passed along, since it is not part of the result
            // array.
            callback.onLoginResult(context, id, companyId, givenName, lastName, email, errMsg, username);
        }
    }

    @Override
    protected String[] doInBackground(String... params) {
        return authenticate(params);
    }

    @Override
    protected void onPostExecute(String[] result) {
        notifyResult(result);
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }
}
