/*
 * Shows one registered ticket from the local activity store. onCreate reads identifiers from the
 * launching intent's extras, looks the ticket up with queryByTicket, fills the text views, and
 * draws either a status image or a QR code built from the SID. It also links the address to a
 * Google Maps search and adds a checkbox that raises window brightness. A link opens the
 * registration detail screen when a network is up, and a refund button appears only inside the
 * refund window. Refunding needs a logged-in member; the RefundTask callback updates the stored
 * ticket, rewrites its QR image file and disables the button.
 */
package com.taltario.activitycloud.myactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import barcode.QrBitmapEncoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.taltario.activitycloud.R;
import com.taltario.activitycloud.home.HomeLoginActivity;
import com.taltario.activitycloud.management.RegisterDetailActivity;

import app.activity.RefundTask;
import app.activity.model.ActivityDetail;
import app.activity2.MyActivityStore;
import app.attrs.TextEscaper;
import app.auth2.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 票卷明細
 */
public class MyActivityTicketDetailActivity extends AppCompatActivity {
    private boolean isFirstLoad = true;

    /**
     * Identifiers come from the intent extras. sid is also the QR payload and is passed on to the
     * detail and login screens.
     */
    private String sid;
    private String activityId;
    private String ticketId;
    private String registerMail;
    private String serial;
    private String activityName;
    private String activityDate;
    private String address;
    private String registerName;
    private String registerTel;
    private String remark;
    /**
     * refundStatus "Y" shows the invalid image and hides the refund buttons. ticketRefundStatus
     * must be "Y" before the refund window is even checked.
     */
    private String refundStatus;
    private String ticketRefundStatus;

    //可退票期間
    private String startDate;
    /**
     * Both must be "yyyy-MM-dd HH:mm" strings; a null, empty or unparsable value hides the refund
     * buttons.
     */
    private String endDate;

    private String signUpMember;
    private String memberAccount;
    /**
     * An availableCount of "0" hides the refund buttons. isUsed "Y" shows the invalid image, and
     * confirmStatus "N" shows the pending image instead of the QR code.
     */
    private String availableCount;
    private String isUsed;
    private String confirmStatus;

    /**
     * Loaded in onCreate and replaced by a fresh query in the refund callback; it stays null when
     * the store returns no match.
     */
    private ActivityDetail ticket;

    //=================== 內部方法 ====================
    private Bitmap loadBitmapFile(String barcodeData) {
        // Reads the PNG that saveQrCode wrote. Both methods build the path the same way, from the
        // app's private files directory and the escaped name, so they must stay in step to find
        // the same file. decodeFile yields null for an absent or undecodable file.
        Context context = this;
        File dir = context.getFilesDir();
        File file = new File(dir, TextEscaper.escape(barcodeData));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap;
    }

    public void disableRefundButton() {
        // Only greys out and disables the button; its visibility is unchanged, so it stays on
        // screen but cannot be tapped.
        Button refundButton = (Button) findViewById(R.id.buttonTicketRefund);
        refundButton.setEnabled(false);
        refundButton.setBackgroundColor(Color.LTGRAY);
    }

    public boolean loadMemberAccount() {
        // An empty current user counts as logged out. Otherwise the account is cached in
        // memberAccount, which requestRefund reads, so this must run first; the refund click
        // handler does that.
        UserPreferences userPrefs = new UserPreferences(this);
        if (!"".equals(userPrefs.getCurrentUser())) {
            memberAccount = userPrefs.getCurrentUser();
            return true;
        }else {
            return false;
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network at all or the active one reports it is not
        // available.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    public void requestRefund() {
        // Passes the ticket identifiers plus the memberAccount cached by loadMemberAccount. The
        // callback is registered before buildParams is called.
        RefundTask refundTask = new RefundTask(this, true, sid, activityId, ticketId, serial, memberAccount);
        refundTask.setCallback(new RefundTask.RefundCallback() {
            @Override
            public void onRefundResult(Context context, String success, String message, String reason) {
                // Only the literal "true" counts as success. Any other value skips the local
                // update, but the message is still shown.
                if (success.equals("true")) {
                    MyActivityStore ticketStore = new MyActivityStore(MyActivityTicketDetailActivity.this);
                    // Reloads the stored row, marks it refunded with the returned reason, and
                    // regenerates its image file from the base64 image held in the row. It then
                    // writes the row back.
                    ArrayList<ActivityDetail> list = ticketStore.queryByTicket(ticketId, registerMail, serial);
                    if (list != null && list.size() > 0) {
                        ticket = (ActivityDetail) list.get(0);
                        ticket.setRefundStatus("Y");
                        ticket.setRefundReason(reason);
                        saveQrCode(ticket.getQrCodeFileName(), ticket.getQrCodeImage());
                        ticketStore.updateActivity(ticket);
                    }

                    // Shows the rewritten file from disk, then disables the refund button.
                    ImageView qrCodeImage = (ImageView)findViewById(R.id.imageViewQrCode);
                    qrCodeImage.setImageBitmap(loadBitmapFile(ticket.getQrCodeFileName()));

                    disableRefundButton();
                }
                // Shown for success and failure alike; the text comes from the task.
                Toast.makeText(MyActivityTicketDetailActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
        refundTask.buildParams();
    }

    public void saveQrCode(String fileName, String fileData) {
        // decodeByteArray returns null for bytes that are not an image. In that case the file is
        // still opened, which creates or empties it, but nothing is written.
        byte[] dataArray = Base64.decode(fileData, Base64.DEFAULT);
        Bitmap b = BitmapFactory.decodeByteArray(dataArray, 0, dataArray.length);

        //取得應用程式目錄
        Context context = this;
        File dir = context.getFilesDir();

        //開啟檔案
        File file = new File(dir, TextEscaper.escape(fileName));
        FileOutputStream fos = null;
        try {
            // The quality argument has no effect on lossless PNG output.
            fos = new FileOutputStream(file);
            //寫入資料
            if (b != null) {
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // fos stays null when the FileOutputStream constructor threw, so close is only attempted
        // on a stream that was opened.
        if (fos != null) {
            try {
                //最後記得關閉
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return;
    }


    public void restoreBrightness() {
        try {
            //Get the current system brightness
            int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = brightness / (float)255;
            getWindow().setAttributes(layoutParams);

        } catch (Exception e) {
        }
    }

    public void setBrightness(int brightness) {
        try {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Uses the same scale: the checkbox passes 230, giving 230/255 ≈ 0.90. The float cast
            // avoids integer division, which would give 0 for every value below 255.
            layoutParams.screenBrightness = brightness / (float)255;
            getWindow().setAttributes(layoutParams);
        }catch (Exception e) {
        }
    }
    //===== 保持螢幕長亮=====
    public void keepScreenOn() {
        try {
            // Keeps the display on while this window is shown; the flag is not cleared anywhere
            // here.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myactivity_tickets_detail);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Expects an extras bundle carrying these seven keys, as sent by the list screen. An
        // absent key yields null, and the QR and refund blocks below catch the resulting
        // exceptions.
        sid = bundle.getString("SID");
        activityId = bundle.getString("ActivityID");
        ticketId = bundle.getString("TicketID");
        registerMail = bundle.getString("RegisterMail");
        serial = bundle.getString("Serial");
        ticketRefundStatus = bundle.getString("TicketRefundStatus");
        refundStatus = bundle.getString("RefundStatus");

        MyActivityStore ticketStore = new MyActivityStore(this);
        // A null or empty result leaves ticket and every display field null.
        ArrayList<ActivityDetail> list = ticketStore.queryByTicket(ticketId, registerMail, serial);
        if (list != null && list.size() > 0) {
            ticket = (ActivityDetail) list.get(0);

            activityName = ticket.getActivityName();
            activityDate = ticket.getDateStart() + " " + ticket.getTimeStart();
            address = ticket.getAddress();
            registerName = ticket.getRegisterName();
            registerTel = ticket.getRegisterTel();
            remark = ticket.getRemark();
            startDate = ticket.getStartDate();
            endDate = ticket.getEndDate();
            ticket.getRefundStatus();
            signUpMember = ticket.getSignUpMember();
            availableCount = ticket.getAvailableCount();
            confirmStatus = ticket.getConfirmStatus();
            isUsed = ticket.getIsUsed();
        }

        keepScreenOn();
        TextView serialTxt = (TextView)findViewById(R.id.textViewSerial);
        TextView nameTxt = (TextView)findViewById(R.id.textViewTicketName);
        TextView dateTxt = (TextView)findViewById(R.id.textViewTicketDate);

        final TextView addressTxt = (TextView)findViewById(R.id.textViewAddress);
        final TextView registerNameTxt = (TextView)findViewById(R.id.textViewRegisterName);
        final TextView registerMailTxt = (TextView)findViewById(R.id.textViewRegisterEmail);
        final TextView registerTelTxt = (TextView)findViewById(R.id.textViewRegisterTel);
        final TextView remarkTxt = (TextView) findViewById(R.id.textViewRemark);
        final TextView signUpMemberTxt = (TextView)findViewById(R.id.textViewSignUpMember);

        final ImageView qrCodeImage = (ImageView) findViewById(R.id.imageViewQrCode);
        final ImageView locationImage = (ImageView) findViewById(R.id.imageLocation);

        final TextView moreDetailView = (TextView) findViewById(R.id.textViewMoreDetail);
        final CheckBox lightChkBox = (CheckBox) findViewById(R.id.checkBoxLight);

        serialTxt.setText(getResources().getText(R.string.ticket_serial) + " " + serial);
        nameTxt.setText(TextEscaper.escape(activityName));
        dateTxt.setText(TextEscaper.escape(activityDate));
        addressTxt.setText(TextEscaper.escape(address));
        registerNameTxt.setText(TextEscaper.escape(registerName));
        registerMailTxt.setText(TextEscaper.escape(registerMail));
        registerTelTxt.setText(TextEscaper.escape(registerTel));
        remarkTxt.setText(TextEscaper.escape(remark));
        signUpMemberTxt.setText(TextEscaper.escape(signUpMember));
        // The sign-up member row is made visible only for a non-empty value.
        if (signUpMember != null && !"".equals(signUpMember))
        {
            LinearLayout llSignUpMember = (LinearLayout) findViewById(R.id.llSignUpMember);
            llSignUpMember.setVisibility(View.VISIBLE);
        }
        //=== 產生 QRCODE BEGIN ===
        try {
            // Precedence runs: used or refunded gives the invalid image; otherwise unconfirmed
            // gives the pending image; otherwise the QR code. For example, isUsed "N",
            // refundStatus "N" and confirmStatus "Y" give the QR code of sid. A null status
            // throws, is logged below, and leaves the image as the layout set it.
            if (isUsed.equals("Y") || refundStatus.equals("Y")){
                qrCodeImage.setImageDrawable( qrCodeImage.getContext().getResources().getDrawable(R.drawable.invalid));
            } else {
                if (confirmStatus.equals("N")){
                    qrCodeImage.setImageDrawable( qrCodeImage.getContext().getResources().getDrawable(R.drawable.to_be_comfirm));
                }else {
                    String qrCodeData = sid;

                    MultiFormatWriter writer = new MultiFormatWriter();
                    // Encodes sid into an 800×800 matrix; an encoding failure is caught and logged
                    // below.
                    BitMatrix bitMatrix = writer.encode(qrCodeData, BarcodeFormat.QR_CODE, 800, 800);

                    QrBitmapEncoder enc = new QrBitmapEncoder();
                    Bitmap bitmap = enc.createBitmap(bitMatrix);

                    qrCodeImage.setImageBitmap(bitmap);
                }
            }
        }catch (Exception exc ) {
            Log.d("QR CODE ", exc.toString());
        }
        //=== 產生 QRCODE END ===

        //Map Button
        addressTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The address is appended to the Maps search path, and the whole string then
                    // goes through TextEscaper before parsing. If no app handles ACTION_VIEW, the
                    // exception is swallowed. The location icon below does the same.
                    String text = "http://www.google.com/maps/search/" + address;
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TextEscaper.escape(text)));
                    startActivity(myIntent);
                }catch (Exception ex) {}
            }
        });

        locationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String text = "http://www.google.com/maps/search/" + address;
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TextEscaper.escape(text)));
                    startActivity(myIntent);
                }catch (Exception ex) {}

            }
        });

        //Light Checkbox
        lightChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked applies a fixed 230/255 brightness; unchecked returns to the system
                // brightness value.
                if (lightChkBox.isChecked()) {
                    setBrightness(230);
                }else {
                    restoreBrightness();
                }
            }
        });

        moreDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(v.getContext(), RegisterDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ActivityID", activityId);
                    bundle.putString("TicketID", ticketId);
                    // Serial is sent as an int here, parsed from the string extra; Integer.valueOf
                    // throws NumberFormatException if it is not a decimal integer.
                    bundle.putInt("Serial", Integer.valueOf(serial));
                    bundle.putString("SID", sid);
                    bundle.putString("IsMain", "N");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Toast.makeText(v.getContext(), getResources().getString(R.string.no_network_service), Toast.LENGTH_SHORT).show();
                }
            }
        });

        setTitle(activityName);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Button refundButton = (Button) findViewById(R.id.buttonTicketRefund);
        LinearLayout refundButtonsLayout = (LinearLayout) findViewById(R.id.buttons_refund);
        try {
            // Buttons show only when both window ends are present, ticketRefundStatus is "Y" and
            // refundStatus is not "Y". The current time must also be strictly after start and
            // before end, and availableCount must not be "0". Any exception, including a null
            // status or a ParseException, hides them.
            if (startDate == null || "".equals(startDate) || endDate == null || "".equals(endDate)){
                refundButtonsLayout.setVisibility(View.GONE);
            }else {
                if (ticketRefundStatus.equals("Y") && !refundStatus.equals("Y")) {
                    // Parsed in the device's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date startTime = sdf.parse(startDate);
                    Date endTime   = sdf.parse(endDate);
                    Date currentTime = new Date();
                    if (currentTime.after(startTime)&&currentTime.before(endTime) && !"0".equals(availableCount)){
                        refundButtonsLayout.setVisibility(View.VISIBLE);
                    }else {
                        refundButtonsLayout.setVisibility(View.GONE);
                    }
                }else {
                    refundButtonsLayout.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex){
            refundButtonsLayout.setVisibility(View.GONE);
        }

        refundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 檢查會員登入資料
                if (loadMemberAccount()) {
                    //alertDialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyActivityTicketDetailActivity.this);
                    // The dialog message is wrapped in a grey font tag and rendered through
                    // Html.fromHtml. The negative button has no listener, so it only dismisses.
                    builder.setMessage(Html.fromHtml("<font color='" + "#999999" + "'>" + getResources().getString(R.string.alert_ticket_refund)+"</font>"));
                    builder.setTitle(R.string.alert_title);
                    builder.setNegativeButton(android.R.string.no, null);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestRefund();
                        }
                    });
                    builder.create().show();
                } else {
                    // When not logged in, this screen closes and the login screen opens with SID,
                    // ActivityID, TicketID and Serial; RegisterMail is not passed. startActivity
                    // still works after finish because finish only marks the activity as
                    // finishing.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("SID", sid);
                    bundle.putString("ActivityID", activityId);
                    bundle.putString("TicketID", ticketId);
                    bundle.putString("Serial", serial);

                    intent.setClass(v.getContext(), HomeLoginActivity.class);

                    finish();
                    intent.putExtras(bundle);

                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes the screen, but super is still called and its result returned.
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
