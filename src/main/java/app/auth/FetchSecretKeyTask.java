/*
 * Obtains an MFA secret key from a token endpoint on a background thread and hands it, or an error
 * message, to a listener on the main thread. doInBackground posts the client id and secret as a
 * form body, with an API key header and the bearer access token, then reads the JSON reply and
 * extracts secretKey. onPostExecute passes the two-slot result through deliverResult. Either the
 * key or the message may be null, and both are null when the body lacks a readable key, so
 * listeners must handle that case.
 */
package app.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.taltario.activitycloud.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the secret key from the token server.
 */
public class FetchSecretKeyTask extends AsyncTask<String, Void, Object[]> {
    public interface FetchSecretKeyListener {
        void onResult(Context context, String secretKey, String errMessage);
    }

    private Context context;

    private String clientId;
    private String clientSecret;
    private String accessToken;
    private FetchSecretKeyListener listener;

    public FetchSecretKeyTask(Context context, String clientId, String clientSecret, String accessToken) {
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.accessToken = accessToken;
    }

    /**
     * The varargs passed to execute are ignored; all inputs come from the constructor fields and
     * string resources.
     */
    protected Object[] doInBackground(String... strings) {
        String target = context.getString(R.string.cmplibrary_api_url_get_token);
        String apiKey = context.getString(R.string.api_key_get_token);
        HttpURLConnection conn = null;
        DataOutputStream os = null;
        InputStream is = null;
        InputStream es = null;
        BufferedReader br = null;
        String t = null;
        String errMessage = null;
        JSONObject result = null;

        try {
            URL url = new URL(target);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("x-api-key", apiKey);
            conn.setRequestProperty("Authorization", "Bearer " + accessToken);

            // Both credentials are URL-encoded so that characters such as & or = in them cannot
            // split the form body.
            String content = "";
            content += "client_secret=" + URLEncoder.encode(this.clientSecret, "UTF-8");
            content += "&client_id="   + URLEncoder.encode(this.clientId,     "UTF-8");
            content += "&grant_type=urn:ietf:params:oauth:mfakey";

            os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes(content);
            os.flush();

            is = conn.getInputStream();
            StringBuffer sb = new StringBuffer();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();

            t = sb.toString();
            result = new JSONObject(t);
            // getString throws JSONException when the key is absent, and the first catch turns
            // that into a null key with no message.
            String newMfaKey = result.getString("secretKey");
            t = newMfaKey;

        } catch (JSONException cause) {
            // a body without a readable key yields neither key nor message
            t = null;

        } catch (IOException cause) {
            if (conn != null) {
                try {
                    // getResponseCode can itself fail, for example on a timeout, and the inner
                    // catches map that to the message SocketTimeoutException or to null.
                    int responseCode = conn.getResponseCode();
                    es = conn.getErrorStream();
                    // From here on, the message is at least an empty string, so a 404 reply or one
                    // without an error body yields empty text rather than null. A failure before
                    // the connection opened keeps it null.
                    errMessage = "";

                    if (es != null && responseCode != 200 && responseCode != 404) {
                        String line;
                        br = new BufferedReader(new InputStreamReader(es, "UTF-8"));
                        StringBuffer sb = new StringBuffer();
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }

                        String json = sb.toString();
                        // the raw error body is reported when it is not the expected JSON
                        errMessage = json;

                        try {
                            result = new JSONObject(json);
                            // A JSON error body becomes its error_description plus a space and the
                            // error value. If error_description is missing, the JSONException
                            // leaves the raw body as the message.
                            errMessage = result.getString("error_description") + " " + result.optString("error", "");
                        } catch (JSONException cause2) {
                        }
                    }
                } catch (SocketTimeoutException cause1) {
                    errMessage = "SocketTimeoutException";
                } catch (IOException cause2) {
                    errMessage = null;
                } finally {
                    if (es != null) {
                        try {
                            es.close();
                        } catch (IOException cause3) {
                        }
                    }

                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException cause4) {
                        }
                    }
                }

            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException cause3) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException cause4) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Only the first two slots are used: index 0 holds the key and index 1 the message, which
        // deliverResult casts back to String.
        Object[] output = new Object[8];
        output[0] = t;
        output[1] = errMessage;
        return output;
    }

    protected void deliverResult(Object[] result) {
        if (this.listener != null) {
            listener.onResult(context, (String) result[0], (String) result[1]);
        }
    }

    public void setListener(FetchSecretKeyListener listener) {
        this.listener = listener;
    }

    /**
     * onPostExecute runs on the main thread after doInBackground, so the listener is read at that
     * point and may be set any time before the task finishes.
     */
    @Override
    protected void onPostExecute(Object[] result) {
        this.deliverResult(result);
    }
}
