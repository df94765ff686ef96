/*
 * Runs one HTTP GET or JSON POST on an AsyncTask worker thread and returns a pair of status code
 * and (content type, body bytes). doInBackground calls request, which opens the connection through
 * prepareConnection, createConnection and configureProxy. It then either buffers the response in
 * memory or streams it to savePath, publishing progress when the length is known. onPostExecute
 * hands the result to deliverResult, which calls the callback and logs failures, while onCancelled
 * only disconnects. The open connection is kept in a field so the main thread can abort it while
 * the worker is blocked reading.
 */
package app.auth2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestTask extends AsyncTask<String, Long, Pair<Integer, Pair<String, byte[]>>> {

    private static final String TAG = "DownloadFileTask2";

    /**
     * GET_TASK needs no setup in prepareConnection because GET is the connection's default method.
     */
    public enum RequestMethod {
        POST_TASK,  // POST json body
        GET_TASK
    }

    /**
     * Chooses which connection class the opened connection is cast to; it is taken from this
     * field, not from the URL.
     */
    public enum Scheme {
        HTTP,
        HTTPS
    }

    /**
     * Called on the main thread by deliverResult; result.first is the HTTP status or a local code
     * (-1 timeout, -2 setup failure, 504 when request produced no result), and extras is the
     * task's bundle.
     */
    public interface ResponseCallback {
        void onResult(Pair<Integer, Pair<String, byte[]>> result, Bundle extras);
    }

    private class ProxyAuthenticator extends Authenticator {
        private InetSocketAddress address;
        private String user;
        private String password;
        private String fallbackUser;
        private String fallbackPassword;

        public ProxyAuthenticator() {
        }

        public void setCredentials(InetSocketAddress address, String user, String password) {
            this.address = address;
            this.user = user;
            this.password = password;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            // Proxy credentials are given only when the requesting host matches ignoring case and
            // the port matches exactly; e.g. a stored "Host":8080 answers a request for
            // "host":8080, but a request on port 3128 falls through to the fallback pair.
            if (address != null && user != null && password != null
                    && address.getHostString().equalsIgnoreCase(getRequestingHost())
                    && address.getPort() == getRequestingPort()) {
                return new PasswordAuthentication(user, password.toCharArray());
            }
            if (fallbackUser != null && fallbackPassword != null) {
                return new PasswordAuthentication(fallbackUser, fallbackPassword.toCharArray());
            }
            // Returning null lets the connection proceed without credentials.
            return null;
        }
    }

    private Context context = null;
    private String userAgent;
    /**
     * Written by request on the worker thread and cleared by disconnectConnection or deliverResult
     * on the main thread, so a cancel can abort a blocked read.
     */
    private HttpURLConnection connection;
    private RequestMethod requestMethod = RequestMethod.GET_TASK;
    private Scheme scheme = Scheme.HTTP;
    private String proxyUser;
    private String proxyPassword;
    private String url;
    /**
     * When non-null, the response is streamed to this file and the result body is an empty array
     * instead of the content.
     */
    private String savePath;
    private ArrayList<NameValuePair> headers = new ArrayList<>();
    private ArrayList<Pair<String, Object>> postParams = new ArrayList<>();
    /**
     * Read timeout only; the connect timeout is fixed at 10000 ms in createConnection.
     */
    private int timeoutMillis = 30000;
    private ResponseCallback callback = null;
    private Bundle extras;

    public HttpRequestTask(Context context) {
        this.context = context;
        this.userAgent = WebServiceTask.getUserAgent(context);
    }

    private HttpURLConnection prepareConnection(String url) throws IOException, JSONException {
        HttpURLConnection connection = null;
        BufferedOutputStream output = null;
        try {
            connection = createConnection(url);
            // Custom headers are set after createConnection sets User-Agent, so a header named
            // User-Agent replaces the default one.
            for (NameValuePair header : headers)
                connection.setRequestProperty(header.getName(), header.getValue());
            if (requestMethod == RequestMethod.GET_TASK) {
            } else if (requestMethod == RequestMethod.POST_TASK) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                if (postParams.size() > 0) {
                    JSONObject obj = new JSONObject();
                    // JSONObject.put overwrites, so with duplicate keys the later pair wins.
                    for (Pair pair : postParams)
                        obj.put((String) pair.first, pair.second);
                    // The fixed length must be the UTF-8 byte count, not the character count:
                    // {"a":"é"} is 9 characters but 10 bytes.
                    byte[] outputBytes = obj.toString().getBytes("UTF-8");
                    connection.setFixedLengthStreamingMode(outputBytes.length);
                    output = new BufferedOutputStream(connection.getOutputStream());
                    output.write(outputBytes);
                    output.flush();
                }
            }
        } catch (Exception e) {
            Logger.logInfo(TAG, "doResponse url: " + url);
            Logger.logError(TAG, "doResponse exception: " + e.getMessage(), e);
            // The half-set-up connection is closed before rethrowing; request turns the exception
            // into a -2 result.
            if (connection != null)
                connection.disconnect();
            throw e;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
        return connection;
    }

    private HttpURLConnection createConnection(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection;
        // A null authenticator makes configureProxy create a new one each time a proxy is in use.
        Proxy proxy = configureProxy(null);
        if (scheme == Scheme.HTTP) {
            if (proxy != null)
                connection = (HttpURLConnection) url.openConnection(proxy);
            else
                connection = (HttpURLConnection) url.openConnection();
        } else {
            if (proxy != null)
                connection = (HttpsURLConnection) url.openConnection(proxy);
            else
                connection = (HttpsURLConnection) url.openConnection();
        }
        // The 30000 ms default read timeout applies per read, so a slow download can take far
        // longer in total as long as data keeps arriving.
        connection.setReadTimeout(timeoutMillis);
        connection.setConnectTimeout(10000);
        connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }

    private Proxy configureProxy(ProxyAuthenticator custom) {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPortStr = System.getProperty("http.proxyPort");
        // A missing port property becomes -1, which the next check treats as "no proxy".
        int proxyPort = Integer.parseInt(proxyPortStr != null ? proxyPortStr : "-1");
        // A proxy is used only when host, port, user and password are all present; otherwise the
        // connection goes direct and no authenticator is installed.
        if (proxyHost != null && proxyPort != -1 && proxyUser != null && proxyPassword != null) {
            // The host is left unresolved so name lookup happens when the connection is made.
            InetSocketAddress address = InetSocketAddress.createUnresolved(proxyHost, proxyPort);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
            if (custom == null)
                custom = new ProxyAuthenticator();
            custom.setCredentials(address, proxyUser, proxyPassword);
            // Authenticator.setDefault is process-wide, so this replaces any authenticator
            // installed elsewhere in the app.
            Authenticator.setDefault(custom);
            return proxy;
        }
        return null;
    }

    private byte[] readToBytes(InputStream input, long size) {
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            int result;
            byte[] buffer = new byte[1024];
            long downloadedSize = 0;
            while (!isCancelled() && (result = input.read(buffer)) != -1) {
                output.write(buffer, 0, result);
                // getContentLength returns -1 when the length is unknown, so progress is published
                // only for a known size; e.g. size 2048 after one 1024-byte read gives (50, 1024,
                // 2048).
                if (size > 0) {
                    downloadedSize += result;
                    publishProgress(100 * downloadedSize / size, downloadedSize, size);
                }
            }
        } catch (IOException e) {
            Logger.logError(TAG, e.getMessage(), e);
            return null;
        }
        // A cancelled read returns null even if bytes were read, so request never delivers a
        // truncated body as complete.
        if (isCancelled())
            return null;
        return output.toByteArray();
    }

    private byte[] saveToFile(InputStream input, long size, String filepath) {
        byte[] body = null;
        if (isCancelled())
            return null;
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(filepath);
            byte[] data = new byte[1024];
            long downloadedSize = 0;
            int result;
            while (!isCancelled() && (result = input.read(data)) != -1) {
                output.write(data, 0, result);
                if (size > 0) {
                    downloadedSize += result;
                    publishProgress(100 * downloadedSize / size, downloadedSize, size);
                }
            }
            // An empty array marks a complete write; the content itself stays on disk.
            if (!isCancelled())
                body = new byte[0];
        } catch (IOException e) {
            Logger.logError(TAG, e.getMessage(), e);
        }
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
            }
        }
        // On read or write failure, or cancellation, the partly written file is deleted so no
        // incomplete file remains at filepath.
        if (body == null)
            (new File(filepath)).delete();
        return body;
    }

    protected Pair<Integer, Pair<String, byte[]>> request(String... params) {
        // Stored in a field so deliverResult can include the URL in its log messages.
        url = params[0];
        if (isCancelled())
            return null;
        Pair<Integer, Pair<String, byte[]>> entry = null;
        HttpURLConnection connection = null;
        Exception connectionError = null;
        try {
            connection = prepareConnection(url);
        } catch (Exception e) {
            connectionError = e;
            byte[] body = null;
            try {
                // The error body becomes "SimpleClassName: message" so deliverResult can log it;
                // if encoding fails the body stays null.
                body = (connectionError.getClass().getSimpleName() + ": " + connectionError.getMessage()).getBytes("UTF-8");
            } catch (Exception ee) {
            }
            // -2 marks a failure to set up the connection
            entry = new Pair<>(-2, new Pair<>(null, body));
        }
        // A setup failure returns the -2 entry; a cancel after setup returns the entry as it
        // stands, null when setup succeeded.
        if (connection == null || isCancelled()) {
            if (connection != null)
                connection.disconnect();
            return entry;
        }
        // Published so disconnectConnection can abort this connection from the main thread.
        this.connection = connection;
        InputStream input = null;
        try {
            // getInputStream throws IOException for error statuses, so those responses are handled
            // in the IOException branch below, not here.
            input = connection.getInputStream();
            int code = connection.getResponseCode();
            int length = connection.getContentLength();
            String type = connection.getContentType();
            if (type == null)
                type = "";
            byte[] body;
            if (savePath != null)
                body = saveToFile(input, length, savePath);
            else
                body = readToBytes(input, length);
            // After a cancel, body is null but an entry is still built with the code and type; a
            // null body without cancel leaves entry null.
            if (body != null || isCancelled())
                entry = new Pair<>(code, new Pair<>(type, body));
        } catch (IllegalStateException e) {
            Logger.logError(TAG, e.getMessage(), e);
        } catch (IOException e) {
            final String TAG = "DownloadFileTask2";
            Logger.logInfo(TAG, "url: " + url);
            Logger.logError(TAG, "exception: " + e.getMessage(), e);
            int statusCode = -1;
            InputStream errorStream = null;
            BufferedReader reader = null;
            try {
                // The status is read again here because the exception came from getInputStream; a
                // timeout during this read yields -1.
                statusCode = connection.getResponseCode();
                Logger.logInfo(TAG, "statusCode: " + statusCode);
                errorStream = connection.getErrorStream();
                String errorMessage = "";
                // Bodies of 200 and 404 responses are not read, so those statuses reach the
                // callback with an empty message.
                if (errorStream != null
                        && statusCode != 200
                        && statusCode != 404) {
                    reader = new BufferedReader(new InputStreamReader(errorStream,
                            "UTF-8"));
                    String line = null;
                    StringBuffer responseData = new StringBuffer();
                    while ((line = reader.readLine()) != null) {
                        responseData.append(line);
                    }
                    errorMessage = responseData.toString();
                    Logger.logInfo(TAG, "errorMessage: " + errorMessage);
                }
                // The content type is null in every error entry, unlike the success path which
                // uses "".
                entry = new Pair<>(statusCode, new Pair<>(null, errorMessage.getBytes("UTF-8")));
            } catch (SocketTimeoutException ste) {
                // -1 marks a timeout
                entry = new Pair<>(-1, null);
            } catch (IOException ioe) {
            } finally {
                if (errorStream != null) {
                    try {
                        errorStream.close();
                    } catch (IOException e1) {
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                    }
                }
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            // Disconnect runs on every path after setup, including success, so the connection is
            // never reused by this task.
            connection.disconnect();
        }
        return entry;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Pair<Integer, Pair<String, byte[]>> doInBackground(String... params) {
        return request(params);
    }

    protected void handleProgress(Long... values) {
    }

    /**
     * Aborts the connection stored by request, ignoring any error from a connection already
     * closed, and clears the field.
     */
    protected void disconnectConnection(Pair<Integer, Pair<String, byte[]>> result) {
        try {
            if (connection != null)
                connection.disconnect();
        } catch (Exception e) {
        }
        connection = null;
    }

    protected void deliverResult(Pair<Integer, Pair<String, byte[]>> result) {
        // The worker has already disconnected by now, so only the reference is dropped.
        connection = null;
        // A null result reaches the callback as 504 with no body; a non-null result is passed as a
        // new outer pair sharing the same inner pair.
        if (callback != null)
            if (result != null)
                callback.onResult(new Pair<>(result.first, result.second), extras);
            else
                callback.onResult(new Pair<Integer, Pair<String, byte[]>>(504, null), extras);
        // Failure logging is skipped when cancelled or without a context, but the callback above
        // has already run.
        if (isCancelled() || context == null)
            return;
        if (result != null) {
            // Only non-200 results are logged: -1 as a timeout, -2 with the exception text kept in
            // the body, and other codes except 404 with their error body.
            if (result.first != 200) {
                UserPreferences userPreferences = new UserPreferences(context);
                String user = userPreferences.getCurrentUser();
                if (result.first == -1) {
                    LogHelper.logLowPriority(context, user, url + ", SocketTimeoutException");
                } else if (result.first == -2) {
                    String message = "";
                    try {
                        message = new String(result.second.second, "UTF-8");
                    } catch (Exception ex) {
                    }
                    LogHelper.logLowPriority(context, user, url + ", ConnectionException" + ":" + message);
                } else if (result.first != 404) {
                    String message = "";
                    try {
                        message = new String(result.second.second, "UTF-8");
                    } catch (Exception ex) {
                    }
                    LogHelper.logLowPriority(context, user, url + ", error code" + ":" + result.first + ", message:" + message);
                }
            }
        } else {
            UserPreferences userPreferences = new UserPreferences(context);
            String user = userPreferences.getCurrentUser();
            // A null result here is logged as a connection failure, while the callback above saw
            // 504.
            LogHelper.logLowPriority(context, user, url + ", fail to connect");
        }
    }

    /**
     * onPostExecute reads this once, so it must be set before the task finishes to receive the
     * result.
     */
    public void setCallback(final ResponseCallback callback) {
        this.callback = callback;
    }

    protected void onProgressUpdate(Long... values) {
        // update file download progress
        handleProgress(values); // value[0]: percentage, value[1]: progress, value[2]: total
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so the callback never receives a
     * cancelled result.
     */
    @Override
    protected void onCancelled(Pair<Integer, Pair<String, byte[]>> result) {
        disconnectConnection(result);
    }

    @Override
    protected void onPostExecute(Pair<Integer, Pair<String, byte[]>> result) {
        deliverResult(result);
    }
}
