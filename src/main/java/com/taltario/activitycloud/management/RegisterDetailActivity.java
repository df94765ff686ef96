/*
 * Shows the details of one registration and lets the user send an admin refund for it. On create
 * it reads the registration keys from the launching intent. When online, it requests fresh items
 * from the server. The callback replaces the locally stored fields, keeps the latest addresses and
 * fee flags, reloads the local rows and appends them as labelled rows to a container layout. The
 * refund button can step through deposit and deductible dialogs, whose answers are held in fields,
 * before a final confirmation sends the request. On success the request removes the local
 * registration and closes the screen.
 */
package com.taltario.activitycloud.management;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.activity.AdminRefundTask;
import app.activity.RegisterItemRequest;
import app.activity.model.ActivityRegister;
import app.activity.model.Address;
import app.activity.model.Document;
import app.activity2.ActivityRegisterDao;
import app.activity2.ActivityRegisterFieldTable;
import app.attrs.TextEscaper;

import java.util.ArrayList;
import java.util.Iterator;

public class RegisterDetailActivity extends AppCompatActivity {
    private LinearLayout container;
    /**
     * Keys copied from the intent extras in onCreate. Every request and local query uses them, and
     * isMain decides whether the refund button is shown.
     */
    private String activityId, ticketId, sid, currentUser, currentEmail, isMain;
    private int serial;
    /**
     * Address entries from the last item the server returned. While this is null, no header or
     * address rows are drawn.
     */
    private ArrayList details;
    /**
     * Size tokens passed to createLayoutParams, which compares them as exact strings.
     */
    private String wrapSize = "WRAP_CONTENT";
    private String matchSize = "MATCH_PARENT";
    /**
     * "Y"/"N" flags. hasDeductible and hasDeposit come from the server item and choose which
     * refund dialogs appear. returnDeductible and returnDeposit hold the user's answers and start
     * at "N", so a dialog that is never shown sends "N".
     */
    private String hasDeductible = "N";
    private String returnDeductible = "N";
    private String hasDeposit = "N";
    private String returnDeposit = "N";
    /**
     * Both lists are refilled by loadDetails from local storage after each server load.
     */
    private ArrayList infoItems;
    private ArrayList feeItems;

    /**
     * Sends the refund with the given "Y"/"N" answers and the registration keys, with serial
     * converted to a string. The outcome arrives in the callback below.
     */
    public void submitRefund(String returnDeductible, String returnDeposit) {
        try {
            AdminRefundTask request = new AdminRefundTask(this, true, this.sid, this.activityId, this.ticketId, String.valueOf(this.serial), this.currentUser, this.currentEmail, returnDeductible, returnDeposit);
            request.setCallback(new AdminRefundTask.AdminRefundCallback() {
                @Override
                public void onRefundResult(Context context, String resultType, String message, String result) {
                    // Only the literal "true" counts as success. The message is shown, the local
                    // registration for this activity and SID is deleted, and the screen closes.
                    // Any other result only shows the message and keeps the screen open.
                    if (resultType.equals("true")) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        new ActivityRegisterDao(context).deleteRegistration(RegisterDetailActivity.this.activityId, RegisterDetailActivity.this.sid);
                        RegisterDetailActivity.this.finish();
                        return;
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
            request.buildParams();
        } catch (Exception e) {
        }
    }

    /**
     * Converts dp to pixels using the screen density and rounds to the nearest pixel by adding 0.5
     * before truncating. For example, 3 dp at density 1.5 gives 4.5, plus 0.5 is 5.0, so 5 px.
     */
    public int dpToPx(int dp) {
        return (int) ((((float) dp) * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Builds a two-line row: the document's url text as a grey label and its summary as the value,
     * both passed through TextEscaper. Text size unit 2 is scaled pixels, so the 16 sp text
     * follows the user's font setting.
     */
    public LinearLayout buildInfoRow(final Document doc, int itemNum) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams margin = createLayoutParams(this.wrapSize, this.wrapSize);
        // The label gets 16 dp left and right and 4 dp top and bottom. The value below gets no
        // right margin.
        margin.setMargins(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(4));
        TextView url = new TextView(this);
        url.setText(TextEscaper.escape(doc.getUrl()));
        url.setTextSize(2, 16.0f);
        url.setTextColor(getResources().getColor(R.color.text999999));
        url.setLayoutParams(margin);
        row.addView(url, margin);
        LinearLayout.LayoutParams margin2 = createLayoutParams(this.wrapSize, this.wrapSize);
        margin2.setMargins(dpToPx(16), dpToPx(4), 0, dpToPx(4));
        final TextView value = new TextView(this);
        value.setText(TextEscaper.escape(doc.getSummary()));
        value.setTextSize(2, 16.0f);
        value.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        value.setLayoutParams(margin2);
        // Phone number fields are clickable and offer to dial
        if (doc.getUrl().equals("聯絡電話")) {
            value.setTextColor(getResources().getColor(R.color.text0099ff));
            value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The number dialled is the value view's text read at tap time.
                    RegisterDetailActivity.this.showCallConfirm(value.getText().toString());
                }
            });
        }
        row.addView(value, margin2);
        return row;
    }

    /**
     * Maps the two size tokens to LinearLayout constants by exact string match. Any other pair,
     * including unknown tokens, falls back to WRAP_CONTENT for both. For example, ("MATCH_PARENT",
     * "WRAP_CONTENT") gives full width and content height.
     */
    public LinearLayout.LayoutParams createLayoutParams(String layoutWidth, String layoutHeight) {
        if (layoutWidth.equals("MATCH_PARENT") && layoutHeight.equals("MATCH_PARENT")) {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        if (layoutWidth.equals("MATCH_PARENT") && layoutHeight.equals("WRAP_CONTENT")) {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (layoutWidth.equals("WRAP_CONTENT") && layoutHeight.equals("MATCH_PARENT")) {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reads both lists from local storage for this activity, ticket and serial. It runs after the
     * callback has rewritten the fields, so infoItems reflects the fresh server copy.
     */
    public void loadDetails() {
        this.feeItems = new ActivityRegisterDao(this).findRegistrations(this.activityId, this.ticketId, this.serial, "");
        this.infoItems = new ActivityRegisterFieldTable(this).queryFields(this.activityId, this.ticketId, this.serial);
    }

    public void loadTickets() {
        try {
            // When no network is available nothing is requested, and the screen stays empty.
            if (isNetworkAvailable()) {
                RegisterItemRequest request = new RegisterItemRequest(this, true, this.activityId, this.sid);
                request.setListener(new RegisterItemRequest.ItemCallback() {
                    @Override
                    public void onLoaded(Context context, ArrayList items) {
                        // A null or empty list leaves the screen untouched.
                        if (items != null && items.size() > 0) {
                            ActivityRegisterFieldTable fieldTable = new ActivityRegisterFieldTable(context);
                            new ArrayList<>();
                            Iterator it = items.iterator();
                            while (it.hasNext()) {
                                ActivityRegister item = (ActivityRegister) it.next();
                                // Replace the locally stored fields with the fresh ones
                                fieldTable.deleteField(item.getActivityId(), item.getTicketId(), Integer.toString(item.getSerial()));
                                fieldTable.insertFields(item.getFields());
                                // Each pass overwrites these three fields, so with several items
                                // only the last item's addresses and flags remain.
                                RegisterDetailActivity.this.details = item.getAddresses();
                                RegisterDetailActivity.this.hasDeductible = item.getHasDeductible();
                                RegisterDetailActivity.this.hasDeposit = item.getHasDeposit();
                            }
                            // Loading and rendering run once, after every item's fields have been
                            // stored.
                            RegisterDetailActivity.this.loadDetails();
                            RegisterDetailActivity.this.renderDetails();
                        }
                    }
                });
                request.buildParams();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds one row per Address, with the district as the grey label and the country as the
     * value. renderDetails counts that same value as passed when it equals "Y".
     */
    public LinearLayout buildDetailRow(Address address) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams margin = createLayoutParams(this.wrapSize, this.wrapSize);
        margin.setMargins(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(4));
        TextView title = new TextView(this);
        title.setText(address.getDistrict());
        title.setTextSize(2, 16.0f);
        title.setTextColor(getResources().getColor(R.color.text999999));
        title.setLayoutParams(margin);
        row.addView(title, margin);
        LinearLayout.LayoutParams margin2 = createLayoutParams(this.wrapSize, this.wrapSize);
        margin2.setMargins(dpToPx(16), dpToPx(4), 0, dpToPx(4));
        TextView value = new TextView(this);
        value.setText(address.getCountry());
        value.setTextSize(2, 16.0f);
        value.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        value.setLayoutParams(margin2);
        row.addView(value, margin2);
        return row;
    }

    /**
     * Single-line variant of the rows above, used for the step-count header.
     */
    public LinearLayout buildHeaderRow(String title) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams margin2 = createLayoutParams(this.wrapSize, this.wrapSize);
        margin2.setMargins(dpToPx(16), dpToPx(4), 0, dpToPx(4));
        TextView value = new TextView(this);
        value.setText(title);
        value.setTextSize(2, 16.0f);
        value.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        value.setLayoutParams(margin2);
        row.addView(value, margin2);
        return row;
    }

    /**
     * True only when an active network exists and reports itself available. "connectivity" is the
     * system name of the connectivity service.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        return netInfo != null && netInfo.isAvailable();
    }

    /**
     * Appends to the container in this order: a header, one row per address, then one row per info
     * item. Each row is followed by a 1 dp grey divider. Views are added to whatever the container
     * already holds.
     */
    public void renderDetails() {
        ArrayList arrayList = this.details;
        if (arrayList != null && arrayList.size() > 0) {
            int cnt = 0;
            String detail = "";
            Iterator it = this.details.iterator();
            while (it.hasNext()) {
                // Count the entries marked as passed
                if (((Address) it.next()).getCountry().equals("Y")) {
                    cnt++;
                }
                // The header text is rebuilt on every pass, so after the loop it holds the final
                // count. For example, three entries with two marked "Y" end as a count of 2 over
                // 3.
                detail = "關卡資訊(" + String.valueOf(cnt) + "/" + this.details.size() + ")";
            }
            LinearLayout.LayoutParams ticketParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Gravity value 1 centres the row horizontally.
            ticketParams.gravity = 1;
            LinearLayout ticketRow = buildHeaderRow(detail);
            this.container.addView(ticketRow, ticketParams);
            View ticketLine = new View(this);
            ticketLine.setBackgroundResource(R.color.grayMoreInfo);
            this.container.addView(ticketLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1)));
        }
        ArrayList arrayList2 = this.details;
        if (arrayList2 != null) {
            Iterator it2 = arrayList2.iterator();
            while (it2.hasNext()) {
                Address address = (Address) it2.next();
                LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dataParams.gravity = 1;
                LinearLayout dataRow = buildDetailRow(address);
                this.container.addView(dataRow, dataParams);
                View dataLine = new View(this);
                dataLine.setBackgroundResource(R.color.grayMoreInfo);
                this.container.addView(dataLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1)));
            }
        }
        if (this.infoItems != null) {
            for (int i = 0; i < this.infoItems.size(); i++) {
                LinearLayout.LayoutParams feeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                feeParams.gravity = 1;
                Document item = (Document) this.infoItems.get(i);
                LinearLayout feeRow = buildInfoRow(item, i);
                this.container.addView(feeRow, feeParams);
                View feeLine = new View(this);
                feeLine.setBackgroundResource(R.color.grayMoreInfo);
                this.container.addView(feeLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1)));
            }
        }
        Button submitButton = (Button) findViewById(R.id.btnAdminRefund);
        // The button is visible only when the IsMain extra was "Y". The click listener is attached
        // in either case.
        if (this.isMain.equals("Y")) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RegisterDetailActivity.this.isNetworkAvailable()) {
                    // If either fee flag is "Y", the user is asked about deposit and/or deductible
                    // first. Otherwise it goes straight to the final confirmation. When offline,
                    // only a toast is shown.
                    if (RegisterDetailActivity.this.hasDeductible.equals("Y") || RegisterDetailActivity.this.hasDeposit.equals("Y")) {
                        RegisterDetailActivity.this.onRefundClick();
                    } else {
                        RegisterDetailActivity.this.showRefundConfirm();
                    }
                } else {
                    Toast.makeText(view.getContext(), R.string.no_network_service, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Final yes/no before sending. Yes submits the current returnDeductible and returnDeposit
     * values; No closes the dialog and sends nothing.
     */
    public void showRefundConfirm() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(Html.fromHtml("<font color='#999999'>" + getResources().getString(R.string.alert_ticket_refund) + "</font>"));
        alertDialog.setTitle(R.string.alert_title);
        alertDialog.setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener) null);
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RegisterDetailActivity registerDetailActivity = RegisterDetailActivity.this;
                registerDetailActivity.submitRefund(registerDetailActivity.returnDeductible, RegisterDetailActivity.this.returnDeposit);
            }
        });
        alertDialog.create().show();
    }

    /**
     * Asks before opening the dialer. ACTION_DIAL only places the number in the dialer, so no call
     * starts by itself, and a failure to launch is logged.
     */
    protected void showCallConfirm(final String number) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(Html.fromHtml("<font color='#999999'>提醒您將撥打電話 " + number + " ?</font>"));
        alertDialog.setTitle(R.string.alert_title);
        alertDialog.setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener) null);
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    RegisterDetailActivity.this.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number)));
                } catch (Exception e) {
                    Log.e("Call Error", e.toString());
                }
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        // AlertDialog creates its buttons only during show(), so styling has to come after it. -2
        // is the negative button and -1 the positive one.
        TextView cancelText = dialog.getButton(-2);
        cancelText.setTextColor(getResources().getColor(R.color.textccccc));
        cancelText.setTextSize(16.0f);
        TextView okText = dialog.getButton(-1);
        okText.setTextColor(getResources().getColor(R.color.colorPrimary));
        okText.setTextSize(16.0f);
    }

    /**
     * Deposit is asked first when its flag is set, and its dialog then moves on to the deductible
     * dialog if needed. With neither flag "Y" nothing happens, but renderDetails only calls this
     * when one of them is.
     */
    public void onRefundClick() {
        if (this.hasDeposit.equals("Y")) {
            showDepositDialog();
        } else if (this.hasDeductible.equals("Y")) {
            showDeductibleDialog();
        }
    }

    /**
     * Yes and No both record the answer in returnDeposit. Each then continues to the deductible
     * dialog if hasDeductible is "Y", or to the final confirmation otherwise. With both flags "Y"
     * the user sees three dialogs: deposit, deductible, confirm.
     */
    public void showDepositDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(Html.fromHtml("<font color='#999999'>" + getResources().getString(R.string.alert_ticket_refund_returndeposit) + "</font>"));
        alertDialog.setTitle(R.string.alert_title);
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RegisterDetailActivity.this.returnDeposit = "Y";
                if (RegisterDetailActivity.this.hasDeductible.equals("Y")) {
                    RegisterDetailActivity.this.showDeductibleDialog();
                } else {
                    RegisterDetailActivity.this.showRefundConfirm();
                }
            }
        });
        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RegisterDetailActivity.this.returnDeposit = "N";
                if (RegisterDetailActivity.this.hasDeductible.equals("Y")) {
                    RegisterDetailActivity.this.showDeductibleDialog();
                } else {
                    RegisterDetailActivity.this.showRefundConfirm();
                }
            }
        });
        alertDialog.create().show();
    }

    /**
     * Records the deductible answer in returnDeductible, then always continues to the final
     * confirmation.
     */
    public void showDeductibleDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(Html.fromHtml("<font color='#999999'>" + getResources().getString(R.string.alert_ticket_refund_returndeductible) + "</font>"));
        alertDialog.setTitle(R.string.alert_title);
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RegisterDetailActivity.this.returnDeductible = "Y";
                RegisterDetailActivity.this.showRefundConfirm();
            }
        });
        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RegisterDetailActivity.this.returnDeductible = "N";
                RegisterDetailActivity.this.showRefundConfirm();
            }
        });
        alertDialog.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_register_detail);
        this.container = (LinearLayout) findViewById(R.id.linearLayoutRegister);
        setTitle(R.string.register_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        this.ticketId = extras.getString("TicketID");
        this.activityId = extras.getString("ActivityID");
        // getInt returns 0 when the Serial extra is absent.
        this.serial = extras.getInt("Serial");
        this.sid = extras.getString("SID");
        this.currentUser = extras.getString("CurrentUser");
        this.currentEmail = extras.getString("CurrentEmail");
        this.isMain = extras.getString("IsMain");
        // The screen starts empty, and rows appear only after the server callback.
        loadTickets();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
