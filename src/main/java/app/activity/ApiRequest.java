/*
 * Base for REST calls. The constructor builds one WebServiceTask aimed at a base URL plus the
 * action path, and subclasses send with get, post or postWithMessage. The task answers through
 * onResponseText or onResponseBytes, which report failures as toasts or dialogs. The reply is then
 * passed down to onResult or onFileResponse, the hooks that subclasses override. The same task
 * object serves every send, with headers and parameters cleared and set again each time.
 */
package app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.taltario.activitycloud.R;

import app.attrs.AppConstants;
import app.download.WebServiceTask;
import app.download.WebServiceTask.HttpMethod;
import app.download.WebServiceTask.Protocol;

import java.util.ArrayList;

/**
 * API request
 */
abstract public class ApiRequest {
    /**
     * Read once, when the class is first loaded.
     */
    public static final String DEFAULT_URL = AppConstants.getApiBaseUrl();

    protected Context context;
    private WebServiceTask request = null;
    private String url;
    private String action;
    private boolean showErrors = true;
    /**
     * When this is false, a 407 reply falls through to a toast whose text is just "proxy".
     */
    private boolean showProxyDialog = true;

    /**
     * Uses the stored "apilink" server URL (ApiLinkPreferences) rather than DEFAULT_URL.
     */
    public ApiRequest(Context context, String action, boolean hideProgress) {
        this(context, action, hideProgress, false);
    }

    public ApiRequest(Context context, String action, boolean hideProgress, boolean defaultURL) {
        this.context = context;
        this.action = action;

        request = new WebServiceTask(this.context);
        // Text replies go to onResponseText and byte replies go to onResponseBytes, both on this
        // object.
        request.setCallback(this::onResponseText);
        request.setResponseCallback(this::onResponseBytes);
        request.setShowProgress(hideProgress);
        request.setProtocol(Protocol.HTTPS);

        if (defaultURL) {
            url = DEFAULT_URL;
        } else {
            url = new ApiLinkPreferences(this.context).getApiLink();
        }
        // The action is appended with no separator added, so the base must end where the action
        // path begins. For example, a base ending in a slash plus "Authorization/Login" forms the
        // full path.
        url += action;
    }

    /**
     * Stops the task and, if it created a progress dialog, dismisses that dialog as well.
     */
    public void cancel() {
        if (request != null) {
            request.cancelTask();
            if (request.progressDialog != null) {
                request.progressDialog.dismiss();
            }
        }
    }

    private void showExpiredDialog(DialogInterface.OnClickListener dialogAction) {
        // Dialogs are shown only from an Activity context. With any other context a 400
        // expired-token reply gives no dialog and no toast, and the same holds for a 407 reply
        // while showProxyDialog is set.
        if (context instanceof Activity) {
            new AlertDialog.Builder(context)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.alert_title_expired)
                    .setMessage(R.string.alert_message_expired)
                    .setPositiveButton(android.R.string.ok, dialogAction)
                    .show();
        }
    }

    private void showProxyAuthDialog() {
        if (context instanceof Activity) {
            new AlertDialog.Builder(context)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.alert_title_proxy_auth)
                    .setMessage(R.string.alert_message_proxy_auth)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * The reply reaches each subclass's handler after the error reporting below, through the
     * chain handleResponse, onResponse, onResult.
     */
    public void onTextHandled(Pair<Integer, String> result) {
        handleResponse(result);
    }

    /**
     * A subclass can override any step of the chain. Overriding an earlier step stops the later
     * ones unless it calls super.
     */
    public void handleResponse(Pair result) {
        onResponse(result);
    }

    public void onResponse(Pair result) {
        onResult(result);
    }

    public void onResult(Pair result) {
    }

    /**
     * A null response or -2 (the send failed) means the connection failed, and 200-399 counts as
     * success. A 400 appends the body, 407 means proxy authentication, and any other status reports
     * its code.
     * onTextHandled runs afterwards in every case, even when showErrors is off.
     */
    public void onResponseText(Pair<Integer, String> response) {
        if (showErrors) {
            String message = null;
            // The null check must come first, because every later branch reads response.first. For
            // example, a 404 reaches the final else and shows the server-error text followed by
            // "error code: 404".
            if(response == null || response.first == -2){
                message = context.getResources().getString(R.string.error_message_connect_failed);
            }
            else if(response.first >= 200 && response.first < 400){
                // success, nothing to report
            }
            else if(response.first == 400){
                message = context.getResources().getString(R.string.error_message_server_error)+response.second;
            }
            else if(response.first == 407){
                message = "proxy";
            }
            else{
                message = context.getResources().getString(R.string.error_message_server_error)+"error code: "+response.first;
            }
            if (message != null) {
                // Of the statuses that produce a message, only 407 and 400 can lead to a dialog;
                // every other one gives a toast.
                if (response != null && response.first == 407 && showProxyDialog) {
                    showProxyAuthDialog();
                } else if (response != null && response.first == 400 && "[\"Token Expired!\"]".equals(response.second)) {
                    showExpiredDialog(null);
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                Log.d("RESTAPI", "handleResponse url :" + url);
                Log.d("RESTAPI", "handleResponse message :" + message);
            }
        }
        // Runs even when the response is null, so subclass handlers must accept a null pair.
        onTextHandled(response);
    }
    public void onBytesHandled( Pair<Integer, Pair<String, byte[]>> result ) {
        onFileResponse(result);
    }

    public void onFileResponse(Pair result) {
    }

    /**
     * Classifies statuses the same way as onResponseText. Here the body is the byte array in
     * response.second.second, which is decoded with the platform default charset for the message
     * and the expired-token check.
     */
    public void onResponseBytes(Pair<Integer, Pair<String, byte[]>> response) {
        if (showErrors) {
            String message = null;
            if(response == null || response.first == -2){
                message = context.getResources().getString(R.string.error_message_connect_failed);
            }
            else if(response.first >= 200 && response.first < 400){
                // success, nothing to report
            }
            else if(response.first == 400){
                message = context.getResources().getString(R.string.error_message_server_error)+(new String(response.second.second));
            }
            else if(response.first == 407){
                message = "proxy";
            }
            else{
                message = context.getResources().getString(R.string.error_message_server_error)+"error code: "+response.first;
            }
            if (message != null) {
                if (response != null && response.first == 407 && showProxyDialog) {
                    showProxyAuthDialog();
                } else if (response != null && response.first == 400 && "[\"Token Expired!\"]".equals(new String(response.second.second))) {
                    showExpiredDialog(null);
                } else {
                    // The toast is prefixed with the download-failed text. For example, a failed
                    // connection shows that text, a comma, and the connect-failed text.
                    message = context.getResources().getString(R.string.download_file_failed)+", "+message;
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                Log.d("RESTAPI", "handleResponse url :" + url);
                Log.d("RESTAPI", "handleResponse message :" + message);
            }
        }
        onBytesHandled(response);
    }

    /**
     * Consulted by post and postWithMessage before they send.
     */
    private boolean shouldSkipAuth() {
        // the token check is currently never skipped
        if (
            !"Authorization/Login".equals(action) &&
            !"Authorization/Logout".equals(action)
        ) {
            "Authorization/CheckSolutionID".equals(action);
        }
        return false;
    }

    /**
     * Sends to the url argument rather than the field, so get lets a subclass supply a full URL,
     * while post always uses the URL built in the constructor.
     */
    private void doGet(String url, String msg) {
        if (msg == null) {
            msg = context.getResources().getString(R.string.process_message_update);
        }
        request.setMethod(HttpMethod.GET_TASK);
        request.setDialogMessage(msg);
        // Headers are cleared first so that a reused task does not carry headers left over from an
        // earlier send.
        request.clearHeaders();
        request.addHeader("x-api-key", "YOUR_API_KEY");
        request.execute(new String[]{url});
    }

    protected void get(String url, String msg) {
        doGet(url, msg);
    }
    
    protected void setTimeout(int timeout ){
        request.setTimeout(timeout);
    }
    
    private void doPost(String url, ArrayList<? extends Pair> json, String msg) {
        if (msg == null ) {
            msg = context.getResources().getString(R.string.process_message_update);
        }
        request.setMethod(HttpMethod.POST_TASK);
        request.setDialogMessage(msg);
        request.clearHeaders();
        request.addHeader("Content-Type", "application/json");
        request.addHeader("x-api-key", "YOUR_API_KEY");
        request.addHeader("Accept-Charset", "utf-8");
        // Parameters are cleared as well; a null list sends the POST with no parameters.
        request.clearParams();
        if (json != null ) {
            // Each pair is added as one parameter, in list order.
            for (Pair keyvalue : json) {
                request.addParam(keyvalue);
            }
        }
        request.execute(new String[]{url});
    }

    protected void post(ArrayList<? extends Pair> json) {
        if (shouldSkipAuth())
            return;

        // Passes a null message, so doPost uses the default update text.
        doPost(url, json, null);
    }

    protected void postWithMessage(ArrayList<? extends Pair> json, String msg) {
        if (shouldSkipAuth())
            return;

        // Asks the task for a byte reply. The flag is never set back in this class, so later sends
        // on this object keep it.
        request.setReturnBytes(true);
        doPost(url, json, msg);
    }
}
