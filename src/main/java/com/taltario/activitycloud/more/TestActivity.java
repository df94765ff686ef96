/*
 * Shows a web seat map for one activity ticket and confirms the seat the user picks. onCreate
 * reads the IDs from the intent extras and wires up the views. It then loads the seat page into a
 * WebView with a JsBridge registered as "APP". The page calls back through the bridge to show seat
 * text and to enable or disable the confirm button and remark field. Pressing the button sends an
 * ActivityConfirmSeatRequest, and its callback returns "Message" and "ColorCode" extras to the
 * caller through setResult. Back and the up arrow cancel with both extras empty.
 */
package com.taltario.activitycloud.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.activity.ActivityConfirmSeatRequest;
import app.activity.model.CheckInResult;
import app.attrs.AppConstants;
import app.attrs.TextEscaper;
import app.auth2.UserPreferences;
import app.download.Utils;

public class TestActivity extends AppCompatActivity {
    WebView webView = null;
    private ProgressBar progressBar;
    private TextView seatMessageView;
    private String colorCode;
    private String message;
    private Button seatSelectButton;
    private String activityId;
    private String ticketId;
    /**
     * Set only from the "SID" extra; without extras it stays null and is passed that way to
     * requestSeatSelect.
     */
    private String sid;
    /**
     * Forwarded unchanged to ActivityConfirmSeatRequest as the manual flag.
     */
    private String isManual;
    private String createUser;
    private String createBy;
    /**
     * Holds the success flag of the latest confirm result and decides whether the activity
     * finishes.
     */
    private boolean finishOnSuccess;
    private EditText remarkEdit;
    private LinearLayout remarkLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle parameters = getIntent().getExtras();
        if (parameters != null) {
            this.activityId = parameters.getString("ActivityID");
            this.ticketId = parameters.getString("TicketID");
            this.sid = parameters.getString("SID");
            this.isManual = parameters.getString("IsManual");
        }else{
            this.activityId="ACT0000217";
            this.ticketId="TCT0000331";
            this.isManual = "N";
        }
        setContentView(R.layout.activity_seat_select2);
        this.progressBar=findViewById(R.id.progressBar);
        // The bar stays visible at zero until the WebChromeClient reports progress 100.
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setProgress(0);
        this.seatMessageView= findViewById(R.id.tvSeatMessage);
        this.seatMessageView.setSelected(true);
        remarkEdit = findViewById(R.id.editRemark);
        remarkLayout = findViewById(R.id.llRemark);
        UserPreferences localStorage = new UserPreferences(this);
        this.createUser=localStorage.getCurrentUser();
        // createUser is the stored current user and createBy is the device serial; both go into
        // the page URL query and the confirm request.
        this.createBy=Utils.getDeviceSerial();
        this.seatSelectButton= findViewById(R.id.btnSeatSelect);
        // The button starts disabled and greyed, and only getSeatNameAPP with enabled "Y" turns it
        // on.
        this.seatSelectButton.setEnabled(false);
        this.seatSelectButton.setTextColor(getResources().getColor(R.color.textd5d5d5));
        this.seatSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields and the remark text are read when the click happens, so the request
                // carries whatever remark is typed at that moment.
                requestSeatSelect(sid, activityId, ticketId, createBy, createUser, remarkEdit.getText().toString());
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webviewtest);
        // The bridge is registered before any page loads, so the seat page's scripts can call
        // getMessageAPP and getSeatNameAPP on the APP object; they run only because JavaScript is
        // enabled on the next line.
        webView.addJavascriptInterface(new JsBridge(this),"APP");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                TestActivity.this.setTitle("Loading...");
                // Activity.setProgress uses a 0–10000 scale, so WebView progress 50 becomes 5000,
                // while the ProgressBar takes the raw 0–100 value.
                TestActivity.this.setProgress(progress * 100);
                progressBar.setProgress(progress);
                // At 100 the bar is removed and the title changes from "Loading..." back to the
                // app name; every earlier callback sets "Loading..." again.
                if(progress == 100){
                    progressBar.setVisibility(View.GONE);
                    TestActivity.this.setTitle(R.string.app_name);
                }
            }
        });
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Query values are concatenated as they are, and the complete URL is then passed through
        // TextEscaper.escape before loading.
        String url = "https://seats.portal.example/ActivitiesAP/APP_ID/ActivitySeat/ActivitySeatPreView?ActivityID=" + activityId +"&TicketID=" + ticketId+"&CreateBy="+ createBy +"&CreateUser="+ createUser;
        // When the feature flag is off, the same path and query are sent to the alternate host and
        // app segment.
        if (!AppConstants.isFeatureEnabled()) {
            url = "https://staging.portal.example/ActivitiesAP/TEST_APP_ID/ActivitySeat/ActivitySeatPreView?ActivityID=" + activityId +"&TicketID=" + ticketId+"&CreateBy="+ createBy +"&CreateUser="+ createUser;
        }
        webView.loadUrl(TextEscaper.escape(url));
        // Touching anywhere in the bottom panel except an EditText hides the soft keyboard.
        setupUiHideKeyboard(findViewById(R.id.llSelectSeatBottom));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels with empty Message and ColorCode so the caller can always read both extras;
        // every key, back included, returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Message","");
            returnIntent.putExtra("ColorCode","");
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow produces the same cancelled result as the back key.
        if (itemId == android.R.id.home) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Message","");
            returnIntent.putExtra("ColorCode","");
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard using the content root's window token; any exception, such as a missing
     * service or view, is swallowed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.findViewById(android.R.id.content);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Walks the view tree recursively. Each non-EditText view gets a touch listener that hides the
     * keyboard and returns false, so the touch still reaches normal click handling. EditTexts are
     * skipped so tapping the field keeps the keyboard open. Any touch listener already set on
     * those views is replaced.
     */
    public void setupUiHideKeyboard(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(TestActivity.this);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUiHideKeyboard(innerView);
            }
        }
    }

    public void requestSeatSelect(String SID, String ActivityID, String TicketID, String CreateBy, String CreateUser,String remark) {
        ActivityConfirmSeatRequest request = new ActivityConfirmSeatRequest(this, true, SID, ActivityID, TicketID, CreateBy, CreateUser,this.isManual,remark);
        ActivityConfirmSeatRequest.ConfirmSeatCallback confirmSeatCallback = new ActivityConfirmSeatRequest.ConfirmSeatCallback() {
            @Override
            public void onResult(final Context context, CheckInResult confirmSeatModel) {
                // A null result does nothing: the activity stays open and no result is set.
                if (confirmSeatModel != null) {
                    finishOnSuccess = confirmSeatModel.isSuccess();
                    colorCode = confirmSeatModel.getColorCode();
                    message = confirmSeatModel.getMessage();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Message",message);
                    returnIntent.putExtra("ColorCode",colorCode);
                    // On success, RESULT_OK is set and the activity finishes. On failure,
                    // RESULT_CANCELED with the message is set but the screen stays open with a
                    // toast. Leaving later by back or up overwrites that result with empty extras.
                    if (finishOnSuccess) {
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        setResult(RESULT_CANCELED, returnIntent);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        request.setCallback(confirmSeatCallback);
        request.buildParams();
    }

    // Exposed to the seat page's JavaScript as "APP"
    public class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getMessageAPP(final String message) {
            // JavascriptInterface methods are called on a WebView background thread, so view
            // updates are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seatMessageView.setText(message);
                }
            });
        }

        @JavascriptInterface
        public void getSeatNameAPP(final String seatName, final String seatEnterName, final String enabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The two names are joined with no separator, and the text view is reset to
                    // full width and wrap-content height on each call.
                    seatMessageView.setText(seatName + seatEnterName);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    seatMessageView.setLayoutParams(params);
                    // Only exactly "Y" enables confirming. Any other value disables the button,
                    // hides the remark field and clears its text, so a remark typed for one seat
                    // is not sent with another.
                    if (enabled.equals("Y")) {
                        seatSelectButton.setEnabled(true);
                        remarkEdit.setVisibility(View.VISIBLE);
                        remarkLayout.setVisibility(View.VISIBLE);
                        seatSelectButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        seatSelectButton.setEnabled(false);
                        remarkEdit.setVisibility(View.GONE);
                        remarkEdit.setText("");
                        remarkLayout.setVisibility(View.GONE);
                        seatSelectButton.setTextColor(getResources().getColor(R.color.textd5d5d5));
                    }
                }
            });
        }
    }
}
