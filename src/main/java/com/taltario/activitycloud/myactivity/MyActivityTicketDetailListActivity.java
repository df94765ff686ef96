/*
 * Lists each ticket stored for one activity as card views built in code inside a ScrollView.
 * onCreate reads the activity name and id and creates the scroll container. onResume rebuilds the
 * cards from MyActivityStore every time the screen returns, so changes made on a detail screen
 * appear. Tapping a card opens ExpandRegister when the ticket's SID has sub-levels, otherwise
 * MyActivityTicketDetailActivity, passing the ticket's identifiers and refund flags as escaped
 * extras.
 */
package com.taltario.activitycloud.myactivity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.activity.model.ActivityDetail;
import app.activity2.MyActivityStore;
import app.activity2.RegisterSubLevelTable;
import app.attrs.TextEscaper;

import java.util.ArrayList;
import java.util.Iterator;

public class MyActivityTicketDetailListActivity extends AppCompatActivity {

    /**
     * String tags compared inside createLayoutParams, not the LayoutParams constants themselves.
     */
    private String wrapContent = "WRAP_CONTENT";
    private String matchParent = "MATCH_PARENT";

    private String activityName;
    private String activityId;
    /**
     * contentLayout is created by setupScrollView in onCreate and must exist before loadTickets
     * runs; onCreate always precedes onResume, which keeps that order.
     */
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    /**
     * Raw list from queryByActivityId; its elements are read as ActivityDetail.
     */
    private ArrayList tickets;
    /**
     * A null result closes the screen, while an empty list leaves the content blank. Clearing the
     * views first stops cards from piling up across repeated resumes.
     */
    private void loadTickets() {
        MyActivityStore ticketStore = new MyActivityStore(this);
        tickets = ticketStore.queryByActivityId(activityId);
        if (tickets == null) {
            finish();

        }else {

            // Note: 寫Layout -- START
            this.contentLayout.removeAllViews(); // 重置 Layout

            Iterator<ActivityDetail> it = tickets.iterator();


            while (it.hasNext()) {
                final ActivityDetail ticket = it.next();

                ViewGroup.MarginLayoutParams contentLayoutParams = createLayoutParams(matchParent, wrapContent);
                // Cards get 16dp margins on the left, top and right and none at the bottom, so the
                // top margins alone space them apart.
                contentLayoutParams.setMargins(dpToPx(16), dpToPx(16), dpToPx(16), 0);

                View ticketView = createTicketView(ticket);

                ticketView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The sub-level lookup runs at tap time against the tapped card's SID.
                        // ticket is final, so each listener keeps its own row.
                        RegisterSubLevelTable subLevelTable = new RegisterSubLevelTable(v.getContext());
                        ArrayList subLevels = subLevelTable.querySubLevels(ticket.getSid());
                        Intent intent;
                        if (subLevels != null && subLevels.size() > 0){
                            intent = new Intent(v.getContext(), ExpandRegister.class);
                        }else {
                            intent = new Intent(v.getContext(), MyActivityTicketDetailActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("SID", TextEscaper.escape(ticket.getSid()));
                        bundle.putString("ActivityID", TextEscaper.escape(ticket.getActivityId()));
                        bundle.putString("TicketID", TextEscaper.escape(ticket.getTicketId()));
                        bundle.putString("RegisterMail", TextEscaper.escape(ticket.getRegisterMail()));
                        bundle.putString("Serial", TextEscaper.escape(ticket.getSerial()));
                        bundle.putString("TicketRefundStatus", TextEscaper.escape(ticket.getTicketRefundStatus()));
                        bundle.putString("RefundStatus", TextEscaper.escape(ticket.getRefundStatus()));
                        intent.putExtras(bundle);
                        // The result is ignored in onActivityResult; the list refreshes through
                        // onResume instead.
                        startActivityForResult(intent, 666);
                    }
                });

                // Create Ticket layout
                contentLayout.addView(ticketView, contentLayoutParams);
            }
        }
    }

    public int dpToPx(int dp) {
        // Adding 0.5 before int truncation rounds positive values to the nearest pixel. For
        // example, density 2.0 turns 16dp into 32.5 and then 32; density 1.5 turns 16dp into 24.5
        // and then 24.
        float density = getResources().getDisplayMetrics().density;
        int padding_in_px = (int) ((dp * density) + 0.5f);
        return padding_in_px;
    }

    public LinearLayout.LayoutParams createLayoutParams(String width, String height) {
        // Only the exact tags match. WRAP/WRAP and any unrecognized pair fall to the last branch.
        // The returned LinearLayout.LayoutParams is a MarginLayoutParams, which lets callers set
        // margins.
        if (width.equals("MATCH_PARENT") && height.equals("MATCH_PARENT")) {
            return new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }
        else if (width.equals("MATCH_PARENT") && height.equals("WRAP_CONTENT")) {
            return new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        else if (width.equals("WRAP_CONTENT") && height.equals("MATCH_PARENT")) {
            return new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }
        else {
            return new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    public LinearLayout createTicketView(ActivityDetail ticket) {
        // width, height
        LinearLayout ticketParentLayout = new LinearLayout(this);
        // Each card holds a serial line, then a name and date line, then a horizontal row with the
        // registrant on the left and a status label on the right.
        ticketParentLayout.setOrientation(LinearLayout.VERTICAL);
        ticketParentLayout.setBackgroundResource(R.color.white);

        // ticket serial
        ViewGroup.MarginLayoutParams LayoutParams1 = createLayoutParams(wrapContent, wrapContent);
        LayoutParams1.setMargins(dpToPx(16), dpToPx(16), 0, 0);

        TextView ticketSerial = new TextView(this);
        ticketSerial.setText(getResources().getText(R.string.ticket_serial) + " " + TextEscaper.escape(ticket.getSerial()));
        ticketSerial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ticketSerial.setTypeface(null, Typeface.BOLD);
        ticketSerial.setTextColor(getResources().getColor(R.color.colorPrimary));
        ticketSerial.setLayoutParams(LayoutParams1);
        ticketParentLayout.addView(ticketSerial, LayoutParams1);

        // activity name and date
        ViewGroup.MarginLayoutParams LayoutParams2 = createLayoutParams(wrapContent, wrapContent);
        LayoutParams2.setMargins(dpToPx(16), dpToPx(8), 0, 0);

        TextView activityNameData = new TextView(this);
        activityNameData.setText(TextEscaper.escape(ticket.getActivityName() + " " + ticket.getDateStart() + " " + ticket.getTimeStart()));
        activityNameData.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        activityNameData.setTextColor(getResources().getColor(R.color.text333333));
        activityNameData.setLayoutParams(LayoutParams2);
        ticketParentLayout.addView(activityNameData, LayoutParams2);

        // Info LinearLayout
        LinearLayout infoParentLayout = new LinearLayout(this);
        infoParentLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoParentLayout.setBackgroundResource(R.color.white);
        infoParentLayout.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));

        LinearLayout.LayoutParams infoLayoutParams1 = createLayoutParams(matchParent, wrapContent);
        // Both row children have weight 1 and match_parent width, so they share the row equally.
        infoLayoutParams1.weight = 1;
        TextView regInfoName = new TextView(this);
        regInfoName.setText(TextEscaper.escape(getResources().getText(R.string.register) + ticket.getRegisterName()));
        regInfoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        regInfoName.setTextColor(getResources().getColor(R.color.text999999));
        regInfoName.setLayoutParams(infoLayoutParams1);
        infoParentLayout.addView(regInfoName, infoLayoutParams1);

        String _refundStatus = "";

        // Refund status "Y" gives Refunded in red. Otherwise confirm status "N" with an available
        // count other than "0" gives Approving in blue, and with a count of "0" gives Losing in
        // red. Anything else gives a blank grey label. For example, refund "N", confirm "N" and
        // count "2" give Approving. A null refund or confirm status throws here.
        if (ticket.getRefundStatus().equals("Y")) {
            _refundStatus = "Refunded";
        }else if (ticket.getConfirmStatus().equals("N") && !"0".equals(ticket.getAvailableCount())){
            _refundStatus = "Approving";
        }else if (ticket.getConfirmStatus().equals("N") && "0".equals(ticket.getAvailableCount())) {
            _refundStatus = "Losing";
        }

        LinearLayout.LayoutParams infoLayoutParams2 = createLayoutParams(matchParent, wrapContent);
        infoLayoutParams2.weight = 1;
        TextView shareNameInfo = new TextView(this);
        // The intermediate key chooses the resource text and colour.
        if (_refundStatus.equals("Refunded")) {
            shareNameInfo.setText(getResources().getText(R.string.refunded));
            shareNameInfo.setTextColor(getResources().getColor(R.color.red));
        }else if (_refundStatus.equals("Approving")) {
            shareNameInfo.setText(getResources().getText(R.string.approving));
            shareNameInfo.setTextColor(getResources().getColor(R.color.blue));
        }else if (_refundStatus.equals("Losing")){
            shareNameInfo.setText(getResources().getText(R.string.losing));
            shareNameInfo.setTextColor(getResources().getColor(R.color.red));
        }else {
            shareNameInfo.setText("");
            shareNameInfo.setTextColor(getResources().getColor(R.color.text999999));
        }
        shareNameInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        shareNameInfo.setLayoutParams(infoLayoutParams2);
        shareNameInfo.setGravity(Gravity.RIGHT);
        infoParentLayout.addView(shareNameInfo, infoLayoutParams2);
        ticketParentLayout.addView(infoParentLayout);

        return ticketParentLayout;
    }

    public void setupScrollView() {
        // Create LayoutParams
        LinearLayout.LayoutParams contentLayoutParams = createLayoutParams(matchParent, wrapContent);

        // new ContentLayout
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // new ScrollView
        ScrollView myScrollView = new ScrollView(this);
        // The ScrollView holds one vertical container, which loadTickets fills with cards.
        myScrollView.addView(contentLayout, contentLayoutParams);

        rootLayout.addView(myScrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 不處理回傳結果
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myactivity_tickets_detail_list);

        // Create RootLayout
        rootLayout = (RelativeLayout) this.findViewById(R.id.relativeLayoutTicketDetail);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Expects extras carrying the activity name and id.
        activityName = bundle.getString("ActivityName");
        activityId = bundle.getString("ActivityID");

        //Note: 寫Layout -- START
        setupScrollView();

        this.setTitle(activityName);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Uses the default back behaviour unchanged.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first display, right after onCreate, which is where the list is first
        // drawn.
        this.loadTickets();
    }

}
