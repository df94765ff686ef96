/*
 * Wraps one WebServiceTask per instance so subclasses can send GET or POST requests to an endpoint
 * fixed at construction, then turn status-coded replies into toasts before passing them on. The
 * constructor binds the task's two callbacks: text replies flow through onRequestFailed to the
 * abstract onResult, and object replies flow through onDownloadFailed to onComplete. Each request
 * resets the task's headers, adds the key header chosen from the base URL, and then appends the
 * caller's headers before it executes. Whether setProxyEnabled was switched on decides between
 * full status classification and checks for only 407 and 401.
 */
package app.restapi;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.taltario.activitycloud.R;

import java.util.ArrayList;

import app.auth2.UserPreferences;
import app.download.WebServiceTask;
import app.image.NameValue;

/**
 * Base class for REST calls that share one WebServiceTask. The task reports text replies to
 * onRequestFailed and byte replies to onDownloadFailed, and subclasses receive outcomes through
 * onResult.
 */
public abstract class BaseRestApi {

    /**
     * Used for toasts, for resource strings and to read the user token; protected so subclasses
     * can use it too.
     */
    protected Context context;
    /**
     * One task is shared by every call from this instance, so each request overwrites its method,
     * dialog message, headers and params.
     */
    private WebServiceTask requestTask = null;
    private String baseUrl;
    private boolean proxyEnabled = false;
    /**
     * Endpoint built as baseUrl + path, so a base of "base/" with a path of "items" gives
     * "base/items"; get and post always target it, and onRequestFailed logs it.
     */
    private String url;
    private boolean allowProxyAuth = true;

    private boolean handleUnauthorized = true;

    public BaseRestApi(Context context, String baseUrl, String path, boolean showProgressDialog) {
        this(context, baseUrl, path);
        // Runs after the delegating constructor because requestTask is null until that constructor
        // creates it.
        requestTask.setShowProgress(showProgressDialog);
    }

    public BaseRestApi(Context context, String baseUrl, String path) {
        this.context = context;
        requestTask = new WebServiceTask(this.context);
        // Method references to overridable methods, so a subclass override of either handler
        // receives the task's replies.
        requestTask.setCallback(this::onRequestFailed);
        requestTask.setResponseCallback(this::onDownloadFailed);
        requestTask.setProtocol(WebServiceTask.Protocol.HTTP);
        this.baseUrl = baseUrl;
        url = baseUrl + path;
    }

    /**
     * The message argument becomes the progress dialog text; get passes its parameters string
     * here, not as a query.
     */
    private void executeGet(String url, String message, ArrayList<NameValue> headerParams) {
        requestTask.setMethod(WebServiceTask.HttpMethod.GET_TASK);
        requestTask.setDialogMessage(message);
        // Clearing first keeps headers from an earlier call on the shared task from being sent
        // again.
        requestTask.clearHeaders();
        // The key is chosen from baseUrl, not from the url argument.
        addApiKey(baseUrl);
        if (headerParams != null) {
            for (NameValue param : headerParams) {
                requestTask.addHeader(param.getName(), param.getValue());
            }
        }
        requestTask.execute(url);
    }


    /**
     * Every POST sends a JSON content type, a utf-8 charset and a bearer token read from
     * UserPreferences at call time, so a token stored after construction is still picked up.
     */
    private void executePost(String url, ArrayList<? extends Pair> contentParam, String message, ArrayList<NameValue> headerParams) {


        requestTask.setMethod(WebServiceTask.HttpMethod.POST_TASK);
        requestTask.setDialogMessage(message);
        requestTask.clearHeaders();
        requestTask.addHeader("Content-Type", "application/json");
        requestTask.addHeader("Accept-Charset", "utf-8");
        UserPreferences userPreferences = new UserPreferences(context);
        requestTask.addHeader("Authorization", "Bearer " + userPreferences.getUserToken());
        addApiKey(baseUrl);
        if (headerParams != null) {
            for (NameValue param : headerParams) {
                requestTask.addHeader(param.getName(), param.getValue());
            }
        }
        // Drops the body params of any earlier call; a null list sends none.
        requestTask.clearParams();
        if (contentParam != null) {
            for (Pair param : contentParam) {
                requestTask.addParam(param);
            }
        }
        requestTask.execute(url);


    }

    // Adds the API key header that belongs to the given base URL (compared by reference)
    private void addApiKey(String url) {
        // With ==, a branch matches only when baseUrl is the same String object as the literal,
        // such as a literal constant passed in; an equal string built at runtime matches none, and
        // no key header is added.
        if ("https://api.backend.example/questionnaireService/" == url) {
            requestTask.addHeader("x-api-key", "API_KEY_PLACEHOLDER_1");
        } else if ("https://api.backend.example/coreapi/api/" == url) {
            requestTask.addHeader("x-api-key", "API_KEY_PLACEHOLDER_2");
        } else if ("https://api.backend.example/mobileapp/" == url) {
            requestTask.addHeader("x-api-key", "API_KEY_PLACEHOLDER_3");
        } else if ("https://api.backend.example/directoryapi/" == url) {
            requestTask.addHeader("x-api-key", "API_KEY_PLACEHOLDER_4");
        } else if ("https://appservice.backend.example/servicecoretest/api/" == url) {
            requestTask.addHeader("x-api-key", "API_KEY_PLACEHOLDER_2");
        }
    }


    /**
     * Receives every text reply after the toast handling, including a null result.
     */
    public abstract void onResult(Pair<Integer, String> result);

    /**
     * Empty by default; subclasses override it to receive object replies.
     */
    public void onComplete(Pair<Integer, Object> result) {

    }

    protected void setTimeout(int milliseconds) {
        requestTask.setTimeout(milliseconds);
    }

    protected void get(String parameters, ArrayList<NameValue> headerParams) {
        executeGet(url, parameters, headerParams);
    }

    protected void post(ArrayList<? extends Pair> contentParam, String parameters, ArrayList<NameValue> headerParams) {
        executePost(url, contentParam, parameters, headerParams);
    }

    protected void setAllowProxyAuth(boolean allowProxyAuth) {
        this.allowProxyAuth = allowProxyAuth;
    }

    /**
     * result.second is read as a Pair whose second element holds the body bytes.
     */
    public void onDownloadFailed(Pair<Integer, Object> result) {
        String errorMessage = null;
        // In proxy mode, null means the connect failed, a 2xx or 3xx reply with no body means a
        // socket timeout, and 400 appends the body decoded with the default charset.
        if (proxyEnabled) {
            if (result == null) {
                errorMessage = context.getResources().getString(R.string.error_message_connect_failed);
            } else if (result.first >= 200 && result.first < 400) {
                if (((Pair) result.second).second == null) {
                    errorMessage = context.getResources().getString(R.string.error_message_socket_timeout);
                }
            } else if (result.first == 400) {
                errorMessage = context.getResources().getString(R.string.error_message_server_error) + new String((byte[]) ((Pair) result.second).second);

            } else if (result.first == 407) {
                errorMessage = "proxy authorization required";
            } else if (result.first == 401) {
                try {
                    // The 401 body is decoded as UTF-8; if anything throws, the plain server-error
                    // text is used instead.
                    errorMessage = context.getResources().getString(R.string.error_message_server_error) + new String((byte[]) ((Pair) result.second).second, "UTF-8");

                } catch (Exception ex) {
                    errorMessage = context.getResources().getString(R.string.error_message_server_error);
                }
            } else {
                // Any other code appends the number, so a 500 reply gives the server-error text
                // followed by "error code: 500".
                errorMessage = context.getResources().getString(R.string.error_message_server_error) + "error code: " + result.first;
            }
        } else {

            // Outside proxy mode, only 407 (when allowed) and 401 produce a message; every other
            // reply, including null, stays silent.
            if (allowProxyAuth || handleUnauthorized) {
                if (result != null) {
                    if (allowProxyAuth) {
                        if (result.first == 407) {
                            errorMessage = "proxy authorization required";
                        }
                    }
                    if (handleUnauthorized) {
                        if (result.first == 401) {
                            try {
                                errorMessage = context.getResources().getString(R.string.error_message_server_error) + new String((byte[]) ((Pair) result.second).second, "UTF-8");

                            } catch (Exception ex) {
                                errorMessage = context.getResources().getString(R.string.error_message_server_error);
                            }
                        }
                    }
                }
            }
        }
        if (errorMessage != null) {
            // A 407 toast gets the download-failed line appended; a 401 sets a message but shows
            // nothing.
            if (result != null && result.first == 407) {
                errorMessage = errorMessage + "\n" + context.getResources().getString(R.string.download_file_failed);
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            } else if (result != null && result.first == 401) {

            } else {
                errorMessage = errorMessage + "\n" + context.getResources().getString(R.string.download_file_failed);
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        // Reached on every path, so onComplete sees successes, errors and null alike.
        onComplete(result);
    }

    /**
     * Mirrors onDownloadFailed, but the reply body is already a String and is appended directly.
     */
    public void onRequestFailed(Pair<Integer, String> result) {
        String errorMessage = null;
        if (proxyEnabled) {
            if (result == null) {
                errorMessage = context.getResources().getString(R.string.error_message_connect_failed);
            } else if (result.first >= 200 && result.first < 400) {
                if (result.second == null) {
                    errorMessage = context.getResources().getString(R.string.error_message_socket_timeout);
                }
            } else if (result.first == 400) {
                errorMessage = context.getResources().getString(R.string.error_message_server_error) + (String) result.second;

            } else if (result.first == 407) {
                errorMessage = "proxy authorization required";
            } else if (result.first == 401) {
                errorMessage = context.getResources().getString(R.string.error_message_server_error) + (String) result.second;
            } else {
                errorMessage = context.getResources().getString(R.string.error_message_server_error) + "error code: " + result.first;
            }
        } else {
            if (allowProxyAuth || handleUnauthorized) {
                if (result != null) {
                    if (allowProxyAuth) {
                        if (result.first == 407) {
                            errorMessage = "proxy authorization required";
                        }
                    }
                    if (handleUnauthorized) {
                        if (result.first == 401) {
                            // Here the status code is appended instead of the body, so a 401 gives
                            // the server-error text followed by 401.
                            errorMessage = context.getResources().getString(R.string.error_message_server_error) + result.first;
                        }
                    }
                }
            }
        }
        if (errorMessage != null) {
            // Here a 407 stays silent only when allowProxyAuth is true, so in proxy mode with it
            // false the 407 message is toasted.
            if (result != null && result.first == 407 && allowProxyAuth) {

            } else if (result != null && result.first == 401) {

            } else {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }
            // Both log lines are written whenever a message was set, even when the toast is
            // skipped.
            Log.d("RESTAPI", "handleResponse url :" + url);
            Log.d("RESTAPI", "handleResponse message :" + errorMessage);
        }
        // Called on every path after the messages, so subclasses always get the reply.
        onResult(result);
    }


    public void cancel3() {
        if (requestTask != null) {
            requestTask.cancelTask();
            // The task's dialog is dismissed directly, because cancelling alone leaves it on
            // screen.
            if (requestTask.progressDialog != null)
                requestTask.progressDialog.dismiss();
        }
    }

    /**
     * Read when a reply arrives, not when a request is sent, so a change made before the callback
     * affects that reply.
     */
    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }
}
