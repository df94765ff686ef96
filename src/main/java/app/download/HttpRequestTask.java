/*
 * Runs one HTTP or HTTPS request on an AsyncTask worker thread, for the URL given as the first
 * execute argument. fetch calls connect, which gets a connection from createConnection (sent
 * through an authenticated proxy by configureProxy when one is set up) and writes a JSON body for
 * POST. The response is then read into memory or into outputPath, and progress is published along
 * the way. The result travels as Pair(status, Pair(contentType, bytes)) to onPostExecute, which
 * passes it with extras to the ResultCallback. Headers, method, output path and listeners are read
 * on the worker thread, so they must be set before execute.
 */
package app.download;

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
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import app.auth2.UserPreferences;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask: the params are Objects, the result is a Pair or null, and progress values arrive
 * as Long arrays.
 */
public class HttpRequestTask extends AsyncTask {

    private RequestMethod requestMethod = RequestMethod.GET_TASK;
    private Protocol protocol = Protocol.HTTP;
    private Context context = null;
    /**
     * Extra headers as BasicNameValuePair entries, applied in insertion order; a later entry with
     * the same name overwrites an earlier one because setRequestProperty replaces it.
     */
    private ArrayList headers = new ArrayList();
    /**
     * Pairs of String key and value that are serialized into the JSON POST body; when the list is
     * empty, a POST is sent with no body.
     */
    private ArrayList postParams = new ArrayList();
    /**
     * Holds the open connection so cancelRequest can disconnect it from another thread;
     * disconnect2 and deliverResult clear it.
     */
    private HttpURLConnection connection;
    private ResultCallback callback = null;
    /**
     * When non-null, the response body is streamed to this file path instead of being kept in
     * memory.
     */
    private String outputPath;
    private ProgressListener progressListener = null;
    /**
     * Handed back untouched to the ResultCallback so the caller can match a result to its request.
     */
    private Bundle extras;
    /**
     * Read timeout in milliseconds (60 s); the connect timeout is fixed at 20 s in
     * createConnection.
     */
    private int readTimeout = 60000;
    private String lastUrl;
    private String userAgent;
    /**
     * A proxy is used only when both credentials are non-null and the http.proxyHost and
     * http.proxyPort system properties are set.
     */
    private String proxyUser;
    private String proxyPassword;

    public interface ProgressListener {

        /**
         * progress is a whole percent of Content-Length; it is reported only when the server sent
         * a positive length.
         */
        void onProgress(int progress, long sizeDownloaded, long sizeTotal);

    }

    public enum Protocol {

        HTTP,
        HTTPS,

    }

    public interface ResultCallback {

        /**
         * result.first is the HTTP status, or -2 when connecting failed (the body is the UTF-8
         * exception text), -1 when reading the error status timed out, or 504 when the task
         * produced no result; result.second is Pair(contentType, bytes) or null.
         */
        void onResult(Pair result, Bundle extras);

    }

    public enum RequestMethod {

        POST_TASK,
        GET_TASK

    }

    public HttpRequestTask() {

        // createConnection sends this User-Agent on every request, before the added headers.
        userAgent = WebServiceTask.getDefaultUserAgent();

    }

    public HttpRequestTask(Bundle extras) {

        this.extras = extras;

        userAgent = WebServiceTask.getDefaultUserAgent();

    }

    /**
     * Builds the request: User-Agent and timeouts first, then the added headers, then an optional
     * JSON body for POST. Any exception is logged, the connection is disconnected and the exception
     * rethrown. The finally block closes the body stream.
     */
    @SuppressWarnings("unchecked")
    private HttpURLConnection connect(String urlString) throws IOException,
            JSONException {

        OutputStream out = null;
        HttpURLConnection connection = null;

        try {

            connection = createConnection(urlString);

            // These headers are applied after createConnection has set User-Agent, so an added
            // User-Agent header replaces the default.
            Iterator iterator = headers.iterator();
            while (iterator.hasNext()) {

                NameValuePair entry = (NameValuePair) iterator.next();
                connection.setRequestProperty(entry.getName(),
                        entry.getValue());

            }

            // doOutput and the method must be set before the output stream is opened.
            if (requestMethod == RequestMethod.POST_TASK) {

                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                if (postParams.size() > 0) {

                    JSONObject jsonObject = new JSONObject();
                    Iterator it = postParams.iterator();
                    while (it.hasNext()) {

                        Pair pair = (Pair) it.next();
                        jsonObject.put((String) pair.first, pair.second);

                    }

                    // The length is taken from the UTF-8 bytes, not from the string, so a
                    // multi-byte character such as é counts as two.
                    byte[] postData = jsonObject.toString().getBytes("UTF-8");

                    // Fixed-length streaming must be set before getOutputStream is called, and the
                    // number of bytes written must match this length exactly.
                    connection.setFixedLengthStreamingMode(postData.length);

                    out = new BufferedOutputStream(
                            connection.getOutputStream());
                    out.write(postData);
                    out.flush();

                }

            }

        } catch (Exception e) {

            Logger.logDebug("DownloadFileTask2", "doResponse url: " + urlString);
            Logger.logError("DownloadFileTask2", "doResponse exception: " +
                    e.getMessage(), e);

            if (connection != null) {

                connection.disconnect();

            }

            // Rethrown to fetch, which turns any failure here, including a NumberFormatException
            // from a non-numeric proxy port, into result code -2.
            throw e;

        } finally {

            if (out != null) {

                try {

                    out.close();

                } catch (IOException e) {
                }

            }

        }

        return connection;

    }

    private HttpURLConnection createConnection(String urlString)
            throws IOException {

        URL url = new URL(urlString);
        // Runs for every connection; as a side effect, it may install a process-wide default
        // Authenticator.
        Proxy proxy = configureProxy(null);
        HttpURLConnection connection;
        if (protocol == Protocol.HTTP) {

            if (proxy != null) {

                connection =
                        (HttpURLConnection) url.openConnection(proxy);

            } else {

                connection = (HttpURLConnection) url.openConnection();

            }

        } else {

            if (proxy != null) {

                connection =
                        (HttpsURLConnection) url.openConnection(proxy);

            } else {

                connection = (HttpsURLConnection) url.openConnection();

            }

        }

        // The read timeout applies to each blocking read; a read that stalls raises
        // SocketTimeoutException.
        connection.setReadTimeout(readTimeout);
        connection.setConnectTimeout(20000);
        connection.setRequestProperty("User-Agent", userAgent);

        return connection;

    }

    private Proxy configureProxy(ProxyAuthenticator authenticator) {

        // Proxy settings come from JVM system properties; a non-numeric port makes parseInt throw
        // NumberFormatException.
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        int proxyPortInt = Integer.parseInt(proxyPort == null ? "-1" :
                proxyPort);

        if (proxyHost != null && proxyPortInt != -1 &&
                proxyUser != null && proxyPassword != null) {

            // createUnresolved keeps the host name as given, so ProxyAuthenticator can compare it
            // by name through getHostString.
            InetSocketAddress address =
                    InetSocketAddress.createUnresolved(proxyHost,
                            proxyPortInt);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, address);

            if (authenticator == null) {

                authenticator = new ProxyAuthenticator();

            }

            authenticator.setProxyCredentials(address, proxyUser,
                    proxyPassword);
            // setDefault replaces the authenticator for the whole process; it answers challenges
            // from any connection but gives credentials only for this proxy.
            Authenticator.setDefault(authenticator);

            return proxy;

        }

        // A null return makes createConnection call openConnection without an explicit proxy.
        return null;

    }

    /**
     * Reads the body in 1 KB chunks into memory. It returns null when cancelled or on an I/O
     * error, and any partial body is dropped.
     */
    private byte[] readToBytes(InputStream in, long totalSize) {

        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int count;
            long readCount = 0;
            // Cancellation is checked before each read, so the loop stops at most one chunk after
            // a cancel.
            while (!isCancelled() && (count = in.read(buf)) != -1) {

                baos.write(buf, 0, count);

                // getContentLength gives -1 when the length is unknown, and in that case no
                // progress is published.
                if (totalSize > 0) {

                    readCount += count;
                    // For example, 512000 of 1024000 bytes gives 100*512000/1024000 = 50.
                    long percent = 100 * readCount / totalSize;
                    publishProgress(new Long[]{percent, readCount, totalSize});

                }

            }

            if (isCancelled()) {

                return null;

            }

            return baos.toByteArray();

        } catch (IOException e) {

            Logger.logError("DownloadFileTask2", e.getMessage(), e);

        }


        return null;

    }

    /**
     * Streams the body to outputPath. It returns an empty array as a success marker, because the
     * data is on disk. After a cancel or an I/O error it returns null and deletes the file.
     */
    private byte[] readToFile(InputStream in, long totalSize,
                              String outputPath) {

        // Checked before the file is opened, so a task that was already cancelled neither creates
        // nor truncates it.
        if (isCancelled()) {

            return null;

        }

        FileOutputStream out = null;
        byte[] bytes = null;
        try {

            out = new FileOutputStream(outputPath);
            byte[] buf = new byte[1024];
            int count;
            long readCount = 0;
            while (!isCancelled() && (count = in.read(buf)) != -1) {

                out.write(buf, 0, count);

                if (totalSize > 0) {

                    readCount += count;
                    long percent = 100 * readCount / totalSize;
                    publishProgress(new Long[]{percent, readCount, totalSize});

                }

            }

            // A cancel during the loop leaves bytes null, so the partial file is removed below.
            if (!isCancelled()) {

                bytes = new byte[0];

            }

        } catch (IOException e) {

            Logger.logError("DownloadFileTask2", e.getMessage(), e);

        }

        // The stream is closed before the delete below, so the file handle is released first.
        if (out != null) {

            try {

                out.close();

            } catch (Exception e) {
            }

        }

        if (bytes == null) {

            File file = new File(outputPath);
            file.delete();

        }

        return bytes;

    }

    public void addHeader(String name, String value) {

        headers.add(new BasicNameValuePair(name, value));

    }

    /**
     * Only params[0] is used, and it is also stored in lastUrl. Returns null if the task is
     * cancelled before or right after connecting.
     */
    protected Pair fetch(String... params) {

        String stringUrl = params[0];
        lastUrl = stringUrl;
        if (isCancelled()) {

            return null;

        }

        HttpURLConnection connection = null;
        Pair result = null;
        try {

            connection = connect(stringUrl);

        } catch (Exception e) {

            // Failure text such as "UnknownHostException: message" is returned as UTF-8 bytes,
            // with status -2 and no content type; a null message becomes the text "null".
            String errorMessage = e.getClass().getSimpleName() + ": " +
                    e.getMessage();
            byte[] errorBytes = null;
            try {

                errorBytes = errorMessage.getBytes("UTF-8");

            } catch (Exception ex) {
            }

            return new Pair(-2, new Pair(null, errorBytes));

        }

        // A cancel that arrives while connecting drops the open connection instead of reading from
        // it.
        if (connection == null || isCancelled()) {

            if (connection != null) {

                connection.disconnect();

            }

            return null;

        }

        // Stored in the field so that cancelRequest can disconnect it from another thread while
        // the body is being read.
        this.connection = connection;

        InputStream inputStream = null;
        try {

            // getInputStream comes first because, for error statuses, HttpURLConnection throws
            // IOException here; this routes 4xx and 5xx responses to the error branch below.
            inputStream = connection.getInputStream();
            int statusCode = connection.getResponseCode();
            // The value is -1 when the server sent no Content-Length or the length exceeds int;
            // the read helpers then skip progress.
            int contentLength = connection.getContentLength();
            String contentType = connection.getContentType();
            if (contentType == null) {

                contentType = "";

            }

            byte[] bytes;
            if (outputPath != null) {

                bytes = readToFile(inputStream, contentLength, outputPath);

            } else {

                bytes = readToBytes(inputStream, contentLength);

            }

            // A failed read without a cancel leaves result null, which deliverResult reports as
            // 504; after a cancel, the pair carries null bytes and goes to onCancelled.
            if (bytes != null || isCancelled()) {
                result = new Pair(statusCode, new Pair(contentType, bytes));
            }

        } catch (IllegalStateException e) {

            Logger.logError("DownloadFileTask2", e.getMessage(), e);

        } catch (IOException e) {

            Logger.logDebug("DownloadFileTask2", "url: " + stringUrl);
            Logger.logError("DownloadFileTask2", "exception: " +
                    e.getMessage(), e);

            InputStream errorIn = null;
            BufferedReader reader = null;
            try {

                int statusCode = connection.getResponseCode();

                Logger.logDebug("DownloadFileTask2", "statusCode: " +
                        statusCode);

                errorIn = connection.getErrorStream();
                String errorMessage = "";
                // The error body is read only for statuses other than 200 and 404; otherwise the
                // message stays empty and the result holds an empty byte array.
                if (errorIn != null && statusCode != 200 && statusCode != 404) {

                    reader = new BufferedReader(new InputStreamReader(errorIn,
                            "UTF-8"));
                    StringBuffer bf = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {

                        bf.append(line);

                    }

                    errorMessage = bf.toString();

                    Logger.logDebug("DownloadFileTask2", "errorMessage: " +
                            errorMessage);

                }

                result = new Pair(statusCode,
                        new Pair(null, errorMessage.getBytes("UTF-8")));

            } catch (SocketTimeoutException ee) {

                // If getResponseCode itself times out, the result is -1 with no body; other I/O
                // failures here leave result null.
                result = new Pair(-1, null);

            } catch (IOException ee) {
            } finally {

                if (errorIn != null) {

                    try {

                        errorIn.close();

                    } catch (IOException ee) {
                    }

                }

                if (reader != null) {

                    try {

                        reader.close();

                    } catch (IOException ee) {
                    }

                }

            }

        } finally {

            if (inputStream != null) {

                try {

                    inputStream.close();

                } catch (IOException e) {
                }

            }

            // Always disconnects, though the connection field keeps its reference until
            // disconnect2 or deliverResult clears it.
            connection.disconnect();

        }

        return result;

    }

    /**
     * cancel(true) interrupts the worker, and closing the connection also unblocks a read stuck on
     * the socket. If the task had already finished or been cancelled, it returns false and nothing
     * is disconnected.
     */
    public boolean cancelRequest() {

        boolean result = this.cancel(true);

        if (result) {

            disconnect2(null);

        }

        return result;

    }

    @Override
    protected Object doInBackground(Object[] params) {

        // execute passes Object[]; copying into a String[] lets fetch take String varargs, and a
        // non-String argument throws ArrayStoreException.
        return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));

    }

    public String getOutputPath() {

        return outputPath;

    }

    /**
     * The result argument is ignored, and any exception from disconnect is swallowed, because the
     * worker may already have closed the connection.
     */
    protected void disconnect2(Pair result) {

        if (connection != null) {

            try {

                connection.disconnect();

            } catch (Exception e) {
            }

        }

        this.connection = null;

    }

    /**
     * A null result reaches the callback as Pair(504, null).
     */
    protected void deliverResult(Pair result) {

        this.connection = null;

        if (callback != null) {

            if (result != null) {

                callback.onResult(new Pair((Integer) result.first,
                        (Pair) result.second), extras);

            } else {

                callback.onResult(new Pair(504, null), extras);

            }

        }

        if (!isCancelled() && context != null) {

            if (result != null) {

                if ((Integer) result.first != 200) {

                    UserPreferences systemPrefs = new UserPreferences(context);
                    systemPrefs.getCurrentUser();

                    if ((Integer) result.first != -1) {

                        if ((Integer) result.first == -2) {

                            try {

                                new String((byte[]) ((Pair) result.second).second, "UTF-8");

                            } catch (Exception e) {
                            }

                        } else if ((Integer) result.first != 404) {

                            try {

                                new String((byte[]) ((Pair) result.second).second, "UTF-8");

                            } catch (Exception e) {
                            }

                        }

                    }

                }

            } else {

                UserPreferences systemPrefs = new UserPreferences(context);
                systemPrefs.getCurrentUser();

            }

        }

    }

    /**
     * Values arrive in the order the read helpers publish them: percent, bytes read, total length.
     */
    protected void reportProgress(Long... percentages) {

        if (progressListener != null) {

            progressListener.onProgress(percentages[0].intValue(),
                    percentages[1], percentages[2]);

        }

    }

    public void setCallback(ResultCallback callback) {

        this.callback = callback;

    }

    public void setOutputPath(String outputPath) {

        this.outputPath = outputPath;

    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so the callback is not told
     * about a cancelled request.
     */
    @Override
    protected void onCancelled(Object result) {

        disconnect2((Pair) result);

    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Pair) result);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Object[] percentages) {
        // The cast holds because publishProgress received a Long[], which AsyncTask delivers as
        // the varargs array.
        reportProgress((Long[]) percentages);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * configureProxy installs this as the process default; it gives the proxy credentials only to
     * challenges from the configured proxy host and port.
     */
    private class ProxyAuthenticator extends Authenticator {

        private InetSocketAddress proxyAddress;
        private String username;
        private String password;
        private String defaultUser;
        private String defaultPassword;

        public ProxyAuthenticator() {
        }

        public void setProxyCredentials(InetSocketAddress socketAddress,
                                        String username, String password) {

            this.proxyAddress = socketAddress;
            this.username = username;
            this.password = password;

        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {

            if (proxyAddress != null && username != null && password != null) {

                // Host names are compared case-insensitively, and a null requesting host never
                // matches. Other challenges fall through to the default pair, or get null, which
                // means no credentials.
                if (proxyAddress.getHostString().
                        equalsIgnoreCase(getRequestingHost()) &&
                        proxyAddress.getPort() == getRequestingPort()) {

                    return new PasswordAuthentication(username,
                            password.toCharArray());

                }

            }

            if (defaultUser != null && defaultPassword != null) {

                return new PasswordAuthentication(defaultUser,
                        defaultPassword.toCharArray());

            }

            return null;

        }

    }

}
