/*
 * Base class for one HTTP call. The constructor joins a base URL and an endpoint, and registers
 * this object for both result callbacks of a WebServiceTask. Subclasses then start a GET or a POST
 * through the protected helpers. Each send sets the method, dialog text and headers on that single
 * client, then runs it on the thread-pool executor unless setAsync(false) has chosen execute().
 * String results arrive in onResult, which builds, logs and may toast an error text before calling
 * the abstract onResponse; byte results arrive in onBytesResult, which does the same and ends in
 * onAfterResponse.
 */
package app.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import com.taltario.activitycloud.R;

import java.util.List;

import app.data.KeyValue;

import app.download.Logger;
import app.download.WebServiceTask;

import app.auth2.UserPreferences;

public abstract class ApiRequest implements WebServiceTask.ResultCallback {

    /**
     * Filled on the first getApiKeyName call and shared by every instance, so the resource is read
     * once and later contexts are never consulted.
     */
    private static String defaultApiKeyName = null;
    /**
     * Set only by getServerUrl. addApiKeyHeader compares against this exact String instance, so
     * until getServerUrl or getBaseUrl has run, a non-null base URL never gets the key header.
     */
    private static String defaultUrl = null;
    protected Context context;

    /**
     * Optional string resources that onResult places on their own lines before and after a toasted
     * error. Any value not above zero, such as the default -1, means none. onBytesResult ignores
     * them.
     */
    protected int prefixResId = -1;
    protected int suffixResId = -1;

    private String baseUrl;
    private WebServiceTask client = null;
    protected String fullUrl;
    /**
     * Set through setFlag. When true, both result handlers build a message for every failure,
     * including null data and negative codes, not only for 401 and 407.
     */
    protected boolean proxyAuth = false;
    private ProgressDialog progressDialog = null;
    private boolean notifyOnError = true; //report 407 responses when not in proxy auth mode
    private boolean serialExecution = false;  //run requests with execute() instead of the thread pool executor
    private boolean retryEnabled = false;
    private boolean progressEnabled = true;
    private boolean showUnauthorized = true; //build an error message from the body of 401 responses

    /**
     * Constructor where you have to provide BaseURL and Context, from this your URL is constructed.
     *
     * @param context  - Context
     * @param baseUrl  - Url of your project, base part!
     * @param endpoint - Endpoint, part that is after baseUrl should be written here
     */
    public ApiRequest(Context context, String baseUrl, String endpoint) {
        this.context = context;
        this.client = new WebServiceTask(this.context);
        // onResult receives string results and onBytesResult receives byte results for the same
        // client.
        client.setCallback(this);
        client.setResponseCallback(this::onBytesResult);
        client.setProtocol(WebServiceTask.Protocol.HTTP);
        this.baseUrl = baseUrl;
        // Plain concatenation with no separator handling: base "a/b/" with endpoint "items" gives
        // "a/b/items", while base "a/b" would give "a/bitems".
        this.fullUrl = this.baseUrl + endpoint;
    }

    /**
     * The same as above but you have to provide if you want status Bar with Progress
     *
     * @param context        - Context
     * @param baseUrl        - Url of your project, base part!
     * @param endpoint       - Endpoint, part that is after baseUrl should be written here
     * @param showProgressUi - Show Progress Status Bar
     */
    public ApiRequest(Context context, String baseUrl, String endpoint, boolean showProgressUi) {
        this(context, baseUrl, endpoint);
        client.setShowProgress(showProgressUi);
    }

    protected void getRequest(String message, List<KeyValue> headers) {
        executeGet(this.fullUrl, message, headers);
    }

    /**
     * The API key check is given baseUrl, not the url argument. Caller headers are added after the
     * key header.
     */
    private void executeGet(String url, String message, List<KeyValue> headers) {
        client.setMethod(WebServiceTask.HttpMethod.GET_TASK);
        client.setDialogMessage(message);
        addApiKeyHeader(this.baseUrl);
        if (headers != null) {
            for (KeyValue kv : headers) {
                client.addHeader(kv.getKey(), kv.getValue());
            }
        }

        // serialExecution is true only after setAsync(false), which selects execute(). Otherwise
        // the task runs on AsyncTask's shared thread pool, so several requests can overlap.
        if (serialExecution) {
            client.execute(url);
        } else {
            client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    public void setFlag(boolean enabled) {
        proxyAuth = enabled;
    }

    /**
     * Hook called at the end of onBytesResult with the same pair, after any error toast, including
     * when the pair is null. The default does nothing.
     */
    protected void onAfterResponse(Pair data) {
    }

    private String getApiKeyName(Context context) {
        if (defaultApiKeyName == null) {
            defaultApiKeyName = context.getString(R.string.cmplibrary_api_url_1_core_key);
        }
        return defaultApiKeyName;
    }

    protected static String getBaseUrl(Context context) {
        return getServerUrl(context);
    }

    protected static String getServerUrl(Context context) {
        if (defaultUrl == null) {
            defaultUrl = context.getString(R.string.cmplibrary_api_url_1_core);
        }
        return defaultUrl;
    }

    /**
     * Headers are added in a fixed order: JSON content type, charset, a Bearer token read from
     * UserPreferences, the API key when addApiKeyHeader matches, then the caller's headers.
     */
    private void executePost(String url, List<? extends Pair> dataToPost, String message, List<KeyValue> headers) {
        client.setMethod(WebServiceTask.HttpMethod.POST_TASK);
        client.setDialogMessage(message);
        client.addHeader("Content-Type", "application/json; charset=UTF-8");
        client.addHeader("Accept-Charset", "utf-8");
        UserPreferences up = new UserPreferences(context);
        up.getUserToken();
        client.addHeader("Authorization", "Bearer " + up.getUserToken());
        addApiKeyHeader(this.baseUrl);
        if (headers != null) {
            for (KeyValue kv : headers) {
                client.addHeader(kv.getKey(), kv.getValue());
            }
        }
        // Params are cleared first so pairs from an earlier POST on this client are not sent
        // again. A null list posts no params.
        client.clearParams();
        if (dataToPost != null) {
            for (Pair item : dataToPost) {
                client.addParam(item);
            }
        }
        if (serialExecution) {
            client.execute(url);
        } else {
            client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    protected void postRequest(List<? extends Pair> dataToPost, String message, List<KeyValue> headers) {
        executePost(this.fullUrl, dataToPost, message , headers);
    }

    /**
     * send, sendRequest and post are aliases that all forward their arguments unchanged to
     * postRequest.
     */
    protected void send(List<? extends Pair> dataToPost, String message, List<KeyValue> headers) {
        postRequest(dataToPost, message, headers);
    }

    protected void sendRequest(List<? extends Pair> dataToPost, String message, List<KeyValue> headers) {
        postRequest(dataToPost, message, headers);
    }

    protected void post(List<? extends Pair> dataToPost, String message, List<KeyValue> headers) {
        postRequest(dataToPost, message, headers);
    }

    public void setShowProgress(boolean showProgressUi) {
        client.setShowProgress(showProgressUi);
    }

    /**
     * Only affects requests started after this call.
     */
    public void setAsync(boolean async) {
        serialExecution = !async;
    }

    // the key header is only sent when the cached default url instance is the base url
    protected void addApiKeyHeader(String url) {
        // This is a reference comparison, so an equal URL built by concatenation or read from
        // another resource lookup does not match.
        if (defaultUrl == url) {
            client.addHeader("x-api-key", getApiKeyName(this.context));
        }
    }

    /**
     * data.first is the status code as an Integer; -2 means connection failure and -1 means socket
     * timeout. For 400 and 401, data.second must be a Pair whose second item is the body bytes,
     * which are decoded as UTF-8. If that cast or decode fails, only the generic server-error text
     * is used.
     */
    public void onBytesResult(Pair data) {
        String errMsg = null;
        if (this.proxyAuth) {
            if (data == null) {
                errMsg = context.getResources().getString(R.string.error_message_connect_failed);
            } else if (((Integer) data.first).intValue() == -2) {
                errMsg = context.getResources().getString(R.string.error_message_connect_failed);
            } else if (((Integer) data.first).intValue() == -1) {
                errMsg = context.getResources().getString(R.string.error_message_socket_timeout);
            } else if (((Integer) data.first).intValue() < 200 || ((Integer) data.first).intValue() >= 400) {
                if (((Integer) data.first).intValue() == 400) {
                    try {
                        errMsg = context.getResources().getString(R.string.error_message_server_error) + new String((byte[]) ((Pair) data.second).second, "UTF-8");
                    } catch (Exception ex) {
                        errMsg = context.getResources().getString(R.string.error_message_server_error);
                    }
                } else if (((Integer) data.first).intValue() == 407) {
                    errMsg = "proxy authorization required";
                } else if (((Integer) data.first).intValue() == 401) {
                    try {
                        errMsg = context.getResources().getString(R.string.error_message_server_error) + new String((byte[]) ((Pair) data.second).second, "UTF-8");
                    } catch (Exception ex) {
                        errMsg = context.getResources().getString(R.string.error_message_server_error);
                    }
                } else {
                    errMsg = context.getResources().getString(R.string.error_message_server_error) + "error code: " + data.first;
                }
            }
        } else if (((!this.notifyOnError) && (!this.showUnauthorized)) || data == null) {

        } else {
            // Reached outside proxy mode only with non-null data and at least one flag on. Only
            // 407 with notifyOnError, or 401 with showUnauthorized, produces a message, and one
            // status can never match both.
            if ((this.notifyOnError) && (((Integer) data.first).intValue() == 407)) {
                errMsg = "proxy authorization required";
            }
            if ((this.showUnauthorized) && (((Integer) data.first).intValue() == 401)) {
                try {
                    errMsg = context.getResources().getString(R.string.error_message_server_error) + new String((byte[]) ((Pair) data.second).second, "UTF-8");
                } catch (Exception ex) {
                    errMsg = context.getResources().getString(R.string.error_message_server_error);
                }
            }
        }
        // Every built message is logged. A 401 message is only logged, while 407, null data and
        // all other codes get the download-failed line appended and a long toast. For example,
        // proxy mode with status -1 toasts the timeout text followed by that line.
        if (errMsg != null) {
            if ((data != null) && (((Integer) data.first).intValue() == 407)) {
                errMsg += "\n" + context.getResources().getString(R.string.download_file_failed);
                Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
            } else if ((data == null) || (((Integer) data.first).intValue() != 401)) {
                errMsg += "\n" + context.getResources().getString(R.string.download_file_failed);
                Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
            }
            Logger.logDebug("RESTAPI", "handleResponse url :" + this.fullUrl);
            Logger.logDebug("RESTAPI", "handleResponse message :" + errMsg);
        }
        // Runs whether or not a message was built, so subclasses see every response, including a
        // null one.
        onAfterResponse(data);
    }

    /**
     * Same classification as onBytesResult, except that data.second is cast directly to String for
     * the 400 and 401 texts, with no fallback. The toast wraps the message in the prefix and
     * suffix resources instead of the download-failed line.
     */
    @Override
    public void onResult(Pair data) {
        String errMsg = null;
        if (this.proxyAuth) {
            if (data == null) {
                errMsg = context.getResources().getString(R.string.error_message_connect_failed);
            } else if (((Integer) data.first).intValue() == -2) {
                errMsg = context.getResources().getString(R.string.error_message_connect_failed);
            } else if (((Integer) data.first).intValue() == -1) {
                errMsg = context.getResources().getString(R.string.error_message_socket_timeout);
            } else if (((Integer) data.first).intValue() < 200 || ((Integer) data.first).intValue() >= 400) {
                if (((Integer) data.first).intValue() == 400) {
                    errMsg = context.getResources().getString(R.string.error_message_server_error) + (String) data.second;
                } else if (((Integer) data.first).intValue() == 407) {
                    errMsg = "proxy authorization required";
                } else if (((Integer) data.first).intValue() == 401) {
                    errMsg = context.getResources().getString(R.string.error_message_server_error) + (String) data.second;
                } else {
                    errMsg = context.getResources().getString(R.string.error_message_server_error) + "error code: " + data.first;
                }
            }
        } else if (((!this.notifyOnError) && (!this.showUnauthorized)) || data == null) {

        } else {
            if ((this.notifyOnError) && (((Integer) data.first).intValue() == 407)) {
                errMsg = "proxy authorization required";
            }
            if ((this.showUnauthorized) && (((Integer) data.first).intValue() == 401)) {
                errMsg = context.getResources().getString(R.string.error_message_server_error) + (String) data.second;
            }
        }
        if (errMsg != null) {
            String url = this.fullUrl;
            // Logging happens before the prefix and suffix are added, so the log shows the bare
            // message.
            Logger.logDebug("RESTAPI", "handleResponse url :" + url);
            Logger.logDebug("RESTAPI", "handleResponse message :" + errMsg);
            if ((data != null) && (((Integer) data.first).intValue() == 407)) {
                if (this.prefixResId > 0) {
                    errMsg = context.getString(this.prefixResId) + "\n" + errMsg;
                }
                if (this.suffixResId > 0) {
                    errMsg = errMsg + "\n" + context.getString(this.suffixResId);
                }
                Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
            } else if ((data == null) || (((Integer) data.first).intValue() != 401)) {
                if (this.prefixResId > 0) {
                    errMsg = context.getString(this.prefixResId) + "\n" + errMsg;
                }
                if (this.suffixResId > 0) {
                    errMsg = errMsg + "\n" + context.getString(this.suffixResId);
                }
                Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
            }
        }
        // Always called after any toast, with the pair unchanged even when it is null.
        onResponse(data);
    }

    /**
     * Subclasses must cope with a null pair, because onResult forwards it as received.
     */
    public abstract void onResponse(Pair<Integer, String> response);
}
