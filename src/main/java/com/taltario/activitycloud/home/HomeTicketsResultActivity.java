/*
 * Shows the outcome of a ticket sign-up for one activity, building nearly every view in code
 * inside a RelativeLayout from the layout. onCreate reads the activity name and a parcelable list
 * from the intent extras, and takes the messages of the list's first ItemBundle as the tickets.
 * markTicketResults then sets two outcome flags, and showResultViews reads them to decide which
 * sections to build. A ticket whose origin equals "Y" counts as succeeded and any other value as
 * failed, so both sections can appear, with success first. Buttons leave the screen either by
 * opening MainActivity with a "page" extra or by simply finishing.
 */
package com.taltario.activitycloud.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.MainActivity;
import com.taltario.activitycloud.R;

import app.activity.model.ItemBundle;
import app.activity.model.Message;

import java.util.ArrayList;

public class HomeTicketsResultActivity extends AppCompatActivity {

    /**
     * Parcelable list from the "ActivityRegisterSignUpResult" extra; only its first element is
     * read.
     */
    private ArrayList registerSignUpResults;
    /**
     * Messages taken from the first ItemBundle; both sections walk this list in the same order.
     */
    private ArrayList tickets;
    /**
     * Set by markTicketResults when at least one ticket's origin is "Y"; nothing here resets it,
     * since the screen is built once per onCreate.
     */
    private boolean hasSuccessTicket;
    /**
     * Set when at least one ticket has any origin other than "Y".
     */
    private boolean hasFailTicket;
    private String activityName;
    /**
     * Vertical container inside the ScrollView that receives every section built by
     * showResultViews.
     */
    private LinearLayout contentLayout;
    private RelativeLayout resultLayout;
    /**
     * Tokens passed to createLayoutParams, which compares them against these exact strings.
     */
    private String wrapContent = "WRAP_CONTENT";
    private String matchParent = "MATCH_PARENT";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a RelativeLayout with id relativeLayoutResult; all other views
        // are added to it at runtime.
        setContentView(R.layout.activity_home_tickets_result2);

        resultLayout = (RelativeLayout) this.findViewById(R.id.relativeLayoutResult);

        Bundle extras = getIntent().getExtras();
        activityName = extras.getString("ActivityName");
        registerSignUpResults = extras.getParcelableArrayList("ActivityRegisterSignUpResult");
        // The list must hold at least one ItemBundle, because get(0) is called without a size
        // check; any further bundles are ignored.
        tickets = ((ItemBundle)registerSignUpResults.get(0)).getItems();

        // Must run before showResultViews, which only builds the sections whose flags this sets.
        markTicketResults();
        showResultViews();
        setTitle(activityName);
    }

    /**
     * Scans every ticket once and raises hasSuccessTicket or hasFailTicket by its origin. For an
     * empty list both flags stay false, and showResultViews adds nothing to contentLayout. equals
     * is called on the origin itself, so each origin must be non-null.
     */
    public void markTicketResults() {

        for(Object obj: tickets) {
            Message message = (Message) obj;
            if(message.getOrigin().equals("Y")) {
                hasSuccessTicket = true;
            }
            else {
                hasFailTicket = true;
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key press, so the back key does not close this screen
        return true;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before the
     * int cast. At density 2.0, 16 dp gives 32.5 and becomes 32; at density 1.5, 16 dp gives 24.5
     * and becomes 24.
     */
    public int dpToPx(int dp) {

        float density = getResources().getDisplayMetrics().density;
        int px = (int)(dp * density + 0.5f);
        return px;

    }

    /**
     * Maps the two string tokens to LinearLayout size constants. Only the three listed pairs are
     * matched; any other combination, including unknown strings, falls through to WRAP_CONTENT by
     * WRAP_CONTENT. Each call returns a new instance, so callers can set margins and gravity
     * without affecting other views.
     */
    public LinearLayout.LayoutParams createLayoutParams(String width, String height) {

        if(width.equals("MATCH_PARENT") && height.equals("MATCH_PARENT")) {

            return new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );

        }

        if(width.equals("MATCH_PARENT") && height.equals("WRAP_CONTENT")) {

            return new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

        }

        if(width.equals("WRAP_CONTENT") && height.equals("MATCH_PARENT")) {

            return new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );

        }

        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

    }

    /**
     * Builds a white vertical card with two lines. The first wraps the given number between two
     * string resources; the second shows the message's end time followed by its mime type value.
     * The number is the caller's running position in the whole ticket list, not within the success
     * or fail group.
     */
    public LinearLayout createTicketView(Message message, int ticketCount) {

        LinearLayout.LayoutParams ticketCountProperties = createLayoutParams(wrapContent, wrapContent);
        LinearLayout.LayoutParams ticketTimeProperties = createLayoutParams(wrapContent, wrapContent);

        LinearLayout ticketLayout = new LinearLayout(this);
        ticketLayout.setOrientation(LinearLayout.VERTICAL);
        ticketLayout.setBackgroundResource(R.color.white);

        // 16 dp left and top margin; the time line below adds 8 dp above and 16 dp below, so the
        // card has 16 dp of space at both top and bottom.
        ticketCountProperties.setMargins(dpToPx(16), dpToPx(16), 0, 0);
        TextView ticketCount1 = new TextView(this);
        ticketCount1.setText(getResources().getString(R.string.ticket_sum_front) + " " + Integer.toString(ticketCount) + " " + getResources().getString(R.string.ticket_sum_end));
        ticketCount1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ticketCount1.setTextColor(getResources().getColor(R.color.text333333));
        ticketCount1.setLayoutParams(ticketCountProperties);
        ticketLayout.addView(ticketCount1, ticketCountProperties);

        ticketTimeProperties.setMargins(dpToPx(16), dpToPx(8), 0, dpToPx(16));
        TextView ticketTime = new TextView(this);
        ticketTime.setText(message.getEndTime() + " " +  message.getMimeType());
        ticketTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ticketTime.setTextColor(getResources().getColor(R.color.text333333));
        ticketTime.setLayoutParams(ticketTimeProperties);
        ticketLayout.addView(ticketTime, ticketTimeProperties);

        return ticketLayout;

    }

    /**
     * Nests contentLayout inside a ScrollView inside resultLayout. It then appends the success
     * section if hasSuccessTicket is set and the fail section if hasFailTicket is set. Each
     * section has a bold heading, its own tickets as cards, explanatory text and its buttons.
     */
    public void showResultViews() {

        LinearLayout.LayoutParams layoutProperties1 = createLayoutParams(matchParent, wrapContent);
        LinearLayout.LayoutParams layoutProperties2 = createLayoutParams(matchParent, wrapContent);
        LinearLayout.LayoutParams layoutProperties3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(40));
        LinearLayout.LayoutParams layoutProperties5 = createLayoutParams(wrapContent, wrapContent);
        LinearLayout.LayoutParams layoutProperties6 = createLayoutParams(wrapContent, wrapContent);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(this);
        // The ScrollView holds contentLayout as its single child; everything else goes into
        // contentLayout, which is what lets a long ticket list scroll.
        scrollView.addView(contentLayout, layoutProperties1);

        resultLayout.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        if(hasSuccessTicket) {

            // A fresh params object, since an object already attached to one view is not reused
            // for another.
            layoutProperties2 = createLayoutParams(wrapContent, wrapContent);
            layoutProperties2.gravity = Gravity.CENTER_HORIZONTAL;
            layoutProperties2.setMargins(0, dpToPx(32), 0, 0);
            TextView successTicket = new TextView(this);
            successTicket.setText(R.string.success_ticket);
            successTicket.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            successTicket.setTextColor(getResources().getColor(R.color.orange));
            successTicket.setTypeface(null, Typeface.BOLD);
            contentLayout.addView(successTicket, layoutProperties2);

            // Counts every ticket, not only successful ones. With origins Y, N, Y, the success
            // cards are numbered 1 and 3 and the fail section shows 2.
            int ticketCount = 0;
            for(Object obj: tickets) {

                Message message = (Message) obj;
                ticketCount++;

                if(message.getOrigin().equals("Y")) {
                    // New params per card, because setMargins mutates the object and a shared
                    // instance would tie all cards to the same margins.
                    layoutProperties1 = createLayoutParams(matchParent, wrapContent);
                    layoutProperties1.setMargins(dpToPx(16), dpToPx(16), dpToPx(16), 0);
                    LinearLayout ticketLayout = createTicketView(message, ticketCount);
                    contentLayout.addView(ticketLayout, layoutProperties1);
                }

            }

            layoutProperties5.gravity = Gravity.CENTER_HORIZONTAL;
            layoutProperties5.setMargins(0, dpToPx(16), 0, 0);
            TextView ticketReviewInParticipate = new TextView(this);
            ticketReviewInParticipate.setText(R.string.ticket_review_in_participate);
            ticketReviewInParticipate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            ticketReviewInParticipate.setTextColor(getResources().getColor(R.color.text666666));
            contentLayout.addView(ticketReviewInParticipate, layoutProperties5);

            // layoutProperties3 already has full width and a fixed 40 dp height from its creation.
            layoutProperties3.gravity = Gravity.CENTER;
            layoutProperties3.setMargins(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(16));
            Button buttonGotoTickets = new Button(this);
            buttonGotoTickets.setText(R.string.button_get_ticket);
            buttonGotoTickets.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            buttonGotoTickets.setBackgroundResource(R.drawable.bg_button_sign_up);
            buttonGotoTickets.setTextColor(getResources().getColor(R.color.white));
            // Opens MainActivity with page 1 and finishes this screen so it is removed from the
            // back stack.
            buttonGotoTickets.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("page", 1);
                    i.putExtras(bundle);
                    HomeTicketsResultActivity.this.startActivity(i);
                    HomeTicketsResultActivity.this.finish();
                }

            });
            contentLayout.addView(buttonGotoTickets, layoutProperties3);

        }

        if(hasFailTicket) {

            layoutProperties2 = createLayoutParams(wrapContent, wrapContent);
            layoutProperties2.gravity = Gravity.CENTER_HORIZONTAL;
            layoutProperties2.setMargins(0, dpToPx(32), 0, 0);
            TextView failTicket = new TextView(this);
            failTicket.setText(R.string.fail_ticket);
            failTicket.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            failTicket.setTextColor(getResources().getColor(R.color.blue_fail));
            failTicket.setTypeface(null, Typeface.BOLD);
            contentLayout.addView(failTicket, layoutProperties2);

            layoutProperties6.gravity = Gravity.CENTER_HORIZONTAL;
            layoutProperties6.setMargins(0, dpToPx(8), 0, dpToPx(8));
            TextView failMessage = new TextView(this);
            failMessage.setText(R.string.fail_message);
            failMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            failMessage.setTextColor(getResources().getColor(R.color.text999999));
            contentLayout.addView(failMessage, layoutProperties6);

            // Same running count as the success loop, so a failed ticket keeps its position in the
            // full list.
            int ticketCount = 0;
            for(Object obj: tickets) {

                Message message = (Message) obj;
                ticketCount++;

                if(!message.getOrigin().equals("Y")) {
                    layoutProperties1 = createLayoutParams(matchParent, wrapContent);
                    layoutProperties1.setMargins(dpToPx(16), dpToPx(16), dpToPx(16), 0);
                    LinearLayout ticketLayout = createTicketView(message, ticketCount);
                    contentLayout.addView(ticketLayout, layoutProperties1);
                }

            }

            // Recreated because the previous layoutProperties6 is attached to failMessage with 8
            // dp margins; changing it to 16 dp would move that view too.
            layoutProperties6 = createLayoutParams(wrapContent, wrapContent);
            layoutProperties6.gravity = Gravity.CENTER_HORIZONTAL;
            layoutProperties6.setMargins(0, dpToPx(16), 0, 0);
            TextView failNextStep = new TextView(this);
            failNextStep.setText(R.string.fail_next_step);
            failNextStep.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            failNextStep.setTextColor(getResources().getColor(R.color.text666666));
            contentLayout.addView(failNextStep, layoutProperties6);

            // Recreated for the same reason, because the earlier instance may already belong to
            // buttonGotoTickets from the success section.
            layoutProperties3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(40));
            layoutProperties3.gravity = Gravity.CENTER;
            layoutProperties3.setMargins(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(16));
            Button buttonResign = new Button(this);
            buttonResign.setText(R.string.button_resign);
            buttonResign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            buttonResign.setBackgroundResource(R.drawable.bg_button_sign_up);
            buttonResign.setTextColor(getResources().getColor(R.color.white));
            // Only finishes, going back to the screen that started this one, without setting a
            // result.
            buttonResign.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HomeTicketsResultActivity.this.finish();
                }

            });
            contentLayout.addView(buttonResign, layoutProperties3);

            // Another new instance, so the resign and index buttons do not share params.
            layoutProperties3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(40));

            layoutProperties3.gravity = Gravity.CENTER;
            layoutProperties3.setMargins(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(16));
            Button buttonGotoIndex = new Button(this);
            buttonGotoIndex.setText(R.string.goto_index);
            buttonGotoIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            buttonGotoIndex.setBackgroundResource(R.drawable.bg_button_cancel);
            buttonGotoIndex.setTextColor(getResources().getColor(R.color.textccccc));
            // Same as the tickets button but opens MainActivity with page 0.
            buttonGotoIndex.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("page", 0);
                    i.putExtras(bundle);
                    HomeTicketsResultActivity.this.startActivity(i);
                    HomeTicketsResultActivity.this.finish();
                }

            });
            contentLayout.addView(buttonGotoIndex, layoutProperties3);

        }

    }

}
