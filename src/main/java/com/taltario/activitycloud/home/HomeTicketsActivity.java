/*
 * Shows the ticket options of one activity and lets the user pick quantities before moving on to
 * sign-up. onCreate copies the activity details from the launching intent, then loadTickets asks
 * TicketListLoader for the ticket data. Its callback stores the first returned Article and its
 * settings in fields, then calls showTickets to build one card per ActivityTicket and
 * bindMoreInfoToggles to wire each card's expand link. Cards are built in code and found again by
 * string tags that carry their index, so tag names, index order and the tickets list must stay in
 * step. The sign button joins the spinner choices into a comma list, checks it, and forwards
 * everything to the form screen or the login screen.
 */
package com.taltario.activitycloud.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.activity.TicketListLoader;
import app.activity.model.ActivityTicket;
import app.activity.model.Article;
import app.auth2.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class HomeTicketsActivity extends AppCompatActivity
{
    private RelativeLayout resultLayout;
    private ScrollView ticketScroll;
    private LinearLayout ticketContainer;
    private Button signButton;
    private Button signFullButton;
    /**
     * Ticket entries of the loaded Article, set in showTickets from activity.getTags(). Its size
     * drives the card, spinner and tag loops, and it stays null until the loader callback has run.
     */
    private ArrayList tickets = null;
    private ArrayList ticketGroups = null;
    /**
     * Whole list passed to the loader callback. Its first element is read as the Article, and the
     * list is forwarded to the next screen under ActivityTicketInfo.
     */
    private ArrayList activityTickets = null;
    private Article activity = null;
    private String activityId;
    private String activityName;
    private String activityTime;
    private String activityTimeEnd;
    private String organizer;
    private String contactWindow;
    private String description;
    private String contactEmail;
    private String contactTel;
    private int ticketNum;
    /**
     * Set from the Article in the loader callback. remainCountVisible "N" hides the
     * remaining-count text, and ticketType "B" with a ticket's quantity limit flag "Y" switches
     * the spinner to the minCount..maxCount range. limitEnabled "Y" turns on the maxPerPerson
     * check in isSelectionValid.
     */
    private String remainCountVisible;
    private String ticketType;
    private int minCount;
    private int maxCount;
    private String limitEnabled;
    private int maxPerPerson;
    /**
     * From the intent extra IsShowSignButton. When false, both buttons, the quantity row and the
     * remaining count are left out, and the two time texts swap which period they show.
     */
    private boolean showSignButton;
    /**
     * Keys understood by createLayoutParams, not the framework constants themselves.
     */
    private String wrapContent = "WRAP_CONTENT";
    private String matchParent = "MATCH_PARENT";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tickets);

        // These views come from the layout file; ticketContainer does not, because showTickets
        // creates it in code.
        resultLayout = (RelativeLayout) findViewById(R.id.relativeLayoutResult);
        ticketScroll = (ScrollView) findViewById(R.id.scrollViewTicket);
        signButton = (Button) findViewById(R.id.buttonSign);
        signFullButton = (Button) findViewById(R.id.buttonSignFull);

        // getExtras is used without a null check, so this screen expects to be started with
        // extras. Missing keys give null strings, 0 and false.
        Bundle extras = getIntent().getExtras();

        activityId = extras.getString("ActivityID");
        activityName = extras.getString("ActivityName");
        activityTime = extras.getString("ActivityTime");
        activityTimeEnd = extras.getString("ActivityTimeEnd");
        organizer = extras.getString("ActivityOrganizer");
        contactWindow = extras.getString("ActivityContactWindow");
        description = extras.getString("ActivityDescription");
        contactEmail = extras.getString("ActivityContactEmail");
        contactTel = extras.getString("ActivityContactTel");
        ticketNum = extras.getInt("TicketNum");
        showSignButton = extras.getBoolean("IsShowSignButton");

        // activityId must be set before this call, because the loader is constructed with it.
        loadTickets();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(activityName);
    }

    //檢查使用者選取是否越限
    public boolean isSelectionValid(String s)
    {
        // Counts how many entries in the comma list are above zero, which is how many ticket kinds
        // were picked rather than the sum of quantities. It fails when that count exceeds
        // maxPerPerson. With limitEnabled "Y" and maxPerPerson 1, "2,0,1" has two nonzero entries
        // and returns false, while "3,0,0" returns true. When limitEnabled is not "Y", any input
        // passes.
        try {
            if (limitEnabled.equals("Y")) {
                // Limit -1 keeps trailing empty entries, so "1," yields an empty item that makes
                // Integer.valueOf throw and the catch reject the selection.
                String[] selectedCount = s.split(",", -1);
                int total = 0;

                for (String item : selectedCount)
                    if (Integer.valueOf(item) > 0)
                        total++;

                if (total > maxPerPerson)
                    return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            // Any parse failure, or a null limitEnabled before the loader callback has run, ends
            // here and rejects the selection.
            return false;
        }
    }

    /**
     * Scales by screen density and adds 0.5 before truncating, which rounds positive values to the
     * nearest pixel. 10 dp at density 1.75 is 17.5 plus 0.5, giving 18; 16 dp at density 1.5 is
     * 24.5, giving 24.
     */
    public int dpToPx(int dp) //dp轉換為px
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int)(dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Maps the two string keys to LinearLayout size constants. Any pair not matched, including
     * unknown strings, falls through to WRAP_CONTENT on both sides. width must not be null, since
     * equals is called on it.
     */
    public LinearLayout.LayoutParams createLayoutParams(String width, String height)
    {
        LinearLayout.LayoutParams params;

        if (width.equals("MATCH_PARENT") && height.equals("MATCH_PARENT")) //依給的Width和Height建立layout params
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        else if (width.equals("MATCH_PARENT") && height.equals("WRAP_CONTENT"))
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        else if (width.equals("WRAP_CONTENT") && height.equals("MATCH_PARENT"))
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        else
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        return params;
    }

    /**
     * The user counts as signed in whenever UserPreferences reports a current user other than the
     * empty string.
     */
    public boolean isLoggedIn() //檢查是否已登入
    {
        UserPreferences prefs = new UserPreferences(this);

        if ("".equals(prefs.getCurrentUser()))
            return false;
        else
            return true;
    }

    /**
     * Returns "" when no user is signed in or when reading the preferences throws; otherwise it
     * returns the stored company id.
     */
    public String getUserCompanyId()
    {
        String uid = "";

        try
        {
            UserPreferences prefs = new UserPreferences(this);

            if ("".equals(prefs.getCurrentUser()))
                return "";

            uid = prefs.getCompanyId();
        }
        catch (Exception ex)
        {
        }

        return uid;
    }

    /**
     * Prefers the stored email, but falls back to the current user name when the email has no "@".
     * Any exception, such as a null email reaching contains, yields "".
     */
    public String getUserAccount() //取得使用者名稱
    {
        try
        {
            UserPreferences prefs = new UserPreferences(this);

            if ("".equals(prefs.getCurrentUser()))
                return "";

            String email = prefs.getEmail();

            if (!email.contains("@"))
                email = prefs.getCurrentUser();

            return email;
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public void loadTickets()
    {
        // Built with the activity id and the current user's account and company id, each "" when
        // nobody is signed in.
        TicketListLoader loader = new TicketListLoader(this, this.activityId, this.getUserAccount(), this.getUserCompanyId());

        loader.setCallback(new TicketListLoader.TicketListCallback() {
            @Override
            public void onTicketsLoaded(Context context, ArrayList tickets) {
                // A null list leaves the screen without cards, with the buttons as the layout
                // defines them.
                if (tickets != null) {
                    activityTickets = tickets;
                    // Only the first element is used, and it is cast to Article; an empty list
                    // throws here.
                    activity = (Article) activityTickets.get(0);
                    remainCountVisible = activity.getDate();
                    ticketType = activity.getCategory();
                    minCount = activity.getWidth();
                    maxCount = activity.getHeight();
                    limitEnabled = activity.getAuthor();
                    maxPerPerson = activity.getRating();
                    // showTickets must run first because it sets tickets and creates
                    // ticketContainer, and bindMoreInfoToggles reads both.
                    showTickets();
                    bindMoreInfoToggles();
                }
            }
        });

        loader.buildParams();
    }

    public void bindMoreInfoToggles()
    {
        // Finds each card's link and panel by the index tags set in createTicketView. A missing
        // tag returns null and throws on setOnClickListener.
        for (int i = 0; i < tickets.size(); i++)
        {
            TextView textViewMoreInfo = (TextView) ticketContainer.findViewWithTag("textViewMoreInfo_" + Integer.toString(i));
            // Declared final so the listener can capture it, which lets each listener toggle only
            // its own card's panel between GONE and VISIBLE.
            final LinearLayout layoutMoreInfo = (LinearLayout) ticketContainer.findViewWithTag("layoutMoreInfo_" + Integer.toString(i));

            textViewMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (layoutMoreInfo.getVisibility() == View.GONE) {
                        layoutMoreInfo.setVisibility(View.VISIBLE);
                    } else {
                        layoutMoreInfo.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    //顯示票券資訊
    public void showTickets() {
        tickets = activity.getTags();
        ticketGroups = activity.getComments();

        int count = 0;
        boolean ticketAllSigned = true;

        // Sums the remaining counts over all tickets and notes whether every ticket has sign
        // status "X". For example, remaining counts "3" and "0" with statuses "Y" and "X" give
        // count 3 and ticketAllSigned false, so the sign button shows.
        for (ActivityTicket ticket : (ArrayList<ActivityTicket>) tickets)
        {
            count += Integer.parseInt(ticket.getRemainCount());
            if (!ticket.getSignStatus().equals("X"))
                ticketAllSigned = false;
        }

        // These visibility steps run in order, and each later one overrides the earlier. No
        // remaining seats shows the full button, all tickets signed hides both, and the
        // showSignButton check at the end of the method hides both again.
        if (count <= 0)
        {
            signButton.setVisibility(View.GONE);
            signFullButton.setVisibility(View.VISIBLE);
        }
        else if (count > 0)
        {
            signButton.setVisibility(View.VISIBLE);
            signFullButton.setVisibility(View.GONE);
        }
        if (ticketAllSigned)
        {
            signButton.setVisibility(View.GONE);
            signFullButton.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams layoutParams = createLayoutParams(matchParent, wrapContent);
        ticketContainer = new LinearLayout(this);
        ticketContainer.setOrientation(LinearLayout.VERTICAL);
        ticketContainer.setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(16));
        // Cards are appended to this new container, the content of ticketScroll.
        ticketScroll.addView(ticketContainer, layoutParams);
        //票券Title
        LinearLayout.LayoutParams textViewTicketInfoParams = createLayoutParams(wrapContent, wrapContent);
        textViewTicketInfoParams.gravity = Gravity.CENTER_HORIZONTAL;
        textViewTicketInfoParams.setMargins(0, dpToPx(16), 0, dpToPx(8));
        TextView textViewTicketInfo = new TextView(this);
        textViewTicketInfo.setText(R.string.title_ticket_info);
        textViewTicketInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textViewTicketInfo.setTextColor(getResources().getColor(R.color.text666666));
        ticketContainer.addView(textViewTicketInfo, textViewTicketInfoParams);

        // Card i is built from entry i with index i, the same index used in its spinner, link and
        // panel tags.
        for (int i = 0; i < tickets.size(); i++)
        {
            ViewGroup.MarginLayoutParams ticketTagParams = createLayoutParams(matchParent, wrapContent);
            ticketTagParams.setMargins(0, dpToPx(16), 0, 0);
            LinearLayout ticketTag = createTicketView((ActivityTicket) activity.getTags().get(i), i);
            ticketContainer.addView(ticketTag, ticketTagParams);
        }

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Joins the selected item of each spinner in card order with commas, so choices 2,
                // 0 and 1 give "2,0,1". Hidden spinners are still found by tag and add their
                // selection, which is "0" unless changed, since "0" is the first item of every
                // list.
                String custom = "";
                for (int i = 0; i < tickets.size(); i++) {
                    Spinner ticketCount = (Spinner) ticketContainer.findViewWithTag("spinner_" + Integer.toString(i));
                    if (i == tickets.size() - 1) {
                        custom += ticketCount.getSelectedItem().toString();
                    } else {
                        custom += ticketCount.getSelectedItem().toString() + ",";
                    }
                }
                String[] quantityArray = custom.split(",", -1);
                int quantityNum = 0;

                // Sums the quantities, so "2,0,1" gives 3. A total of zero stops with a prompt
                // before the per-person check runs.
                for (int i = 0; i < quantityArray.length; i++) {
                    quantityNum += Integer.parseInt(quantityArray[i]);
                }
                if (quantityNum <= 0) {
                    Toast.makeText(view.getContext(), "請選擇數量", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!isSelectionValid(custom)) {
                    Toast.makeText(view.getContext(), "本活動限制報名 " + String.valueOf(maxPerPerson) + " 場", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Carries the same details this screen received, plus the selection string and the
                // loaded ticket list, so the next screen has the full context.
                Intent ticketformIntent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putString("ActivityID", activityId);
                bundle.putParcelableArrayList("ActivityTicketInfo", activityTickets);
                bundle.putString("TicketUserSelected", custom);
                bundle.putString("ActivityName", activityName);
                bundle.putString("ActivityTime", activityTime);
                bundle.putString("ActivityTimeEnd", activityTimeEnd);
                bundle.putString("ActivityOrganizer", organizer);
                bundle.putString("ActivityContactWindow", contactWindow);
                bundle.putString("ActivityDescription", description);
                bundle.putInt("TicketNum", ticketNum);
                bundle.putString("ActivityContactEmail", contactEmail);
                bundle.putString("ActivityContactTel", contactTel);

                // Signed-in users go to the form; everyone else goes to the login screen with the
                // same bundle.
                if (isLoggedIn()) {
                    ticketformIntent.setClass(view.getContext(), HomeTicketsFormActivity.class);
                } else {
                    ticketformIntent.setClass(view.getContext(), HomeLoginActivity.class);
                }
                // This screen is finished before the next one starts, so it is not on the back
                // stack afterwards.
                finish();
                ticketformIntent.putExtras(bundle); //丟入intent
                startActivity(ticketformIntent);
            }
        });
        // Applied last so it overrides the remaining-count and all-signed choices made above.
        if (!showSignButton){
            this.signButton.setVisibility(View.GONE);
            this.signFullButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up navigation closes the screen, and the call then still falls through to the
        // superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one white card with the ticket name, a time line, the quantity row, an optional
     * review row, the link row with the remaining count, and a collapsed details panel. It reads
     * ticketType, minCount, maxCount and remainCountVisible, so it needs the fields set by the
     * loader callback. It may also set the ticket's available count to "0".
     */
    public LinearLayout createTicketView(ActivityTicket ticket, int ticketIndex)
    {
        LinearLayout layoutTicketTag = new LinearLayout(this);
        layoutTicketTag.setOrientation(LinearLayout.VERTICAL);
        layoutTicketTag.setBackgroundResource(R.color.white);

        //票券名稱
        LinearLayout.LayoutParams nameParams = createLayoutParams(wrapContent, wrapContent);
        nameParams.setMargins(dpToPx(16), dpToPx(16), 0, 0);
        TextView textViewName = new TextView(this);
        textViewName.setText(ticket.getName());
        textViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textViewName.setTextColor(getResources().getColor(R.color.text333333));
        textViewName.setLayoutParams(nameParams);
        layoutTicketTag.addView(textViewName, nameParams);

        //使用期間
        LinearLayout.LayoutParams timeParams = createLayoutParams(wrapContent, wrapContent);
        timeParams.setMargins(dpToPx(16), dpToPx(8), 0, 0);
        TextView textViewTime = new TextView(this);
        // With signing shown, the headline gives the activity period; otherwise it gives the
        // ticket period. The details panel below shows the other one.
        if (showSignButton) {
            textViewTime.setText(getResources().getText(R.string.title_activity_time) + ticket.getActivityStartTime() + "~" + ticket.getActivityEndTime());
        } else {
            textViewTime.setText(getResources().getText(R.string.ticket_time) + " : " + ticket.getTicketStartTime() + "~" + ticket.getTicketEndTime());
        }
        textViewTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textViewTime.setTextColor(getResources().getColor(R.color.text999999));
        textViewTime.setLayoutParams(timeParams);
        layoutTicketTag.addView(textViewTime, timeParams);

        //最大報名數、數量選單
        {
            LinearLayout.LayoutParams selectTextViewParams = createLayoutParams(matchParent, wrapContent);
            selectTextViewParams.weight = 1;
            LinearLayout layoutSelect = new LinearLayout(this);
            layoutSelect.setOrientation(LinearLayout.HORIZONTAL);
            layoutSelect.setBackgroundResource(R.color.white);
            layoutSelect.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
            TextView selectTextView = new TextView(this);
            selectTextView.setText(getResources().getText(R.string.ticket_explanation));
            selectTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            selectTextView.setTextColor(getResources().getColor(R.color.text999999));
            selectTextView.setLayoutParams(selectTextViewParams);
            layoutSelect.addView(selectTextView, selectTextViewParams);

            LinearLayout.LayoutParams spinnerParams = createLayoutParams(matchParent, wrapContent);
            spinnerParams.weight = 1;
            Spinner spinner = new Spinner(this, Spinner.MODE_DIALOG);
            // The default choices are "0" followed by 1 up to maxSelectable. maxSelectable 3 gives
            // 0, 1, 2, 3, and 0 or less gives only "0".
            List<String> spinnerlList = new ArrayList<String>();
            spinnerlList.add("0");
            for (int j = 1; j <= Integer.parseInt(ticket.getMaxSelectable()); j++) {
                spinnerlList.add(Integer.toString(j));
            }
            // For type "B" tickets with a quantity limit, the choices become 0 plus a range
            // starting at minCount. With minCount 2 and maxCount 4, a remaining count of 10 gives
            // 0, 2, 3, 4 and a remaining count of 3 gives 0, 2, 3. A remaining count of 1 keeps
            // the default list and sets the available count to "0".
            if (ticketType.equals("B") && ticket.getQuantityLimitFlag().equals("Y"))
            {
                if (Integer.parseInt(ticket.getRemainCount()) >= minCount && Integer.parseInt(ticket.getRemainCount()) >= maxCount)
                {
                    spinnerlList.clear();
                    spinnerlList.add("0");
                    for (int h = minCount; h <= maxCount; h++)
                    {
                        spinnerlList.add(Integer.toString(h));
                    }
                }
                else if (Integer.parseInt(ticket.getRemainCount()) >= minCount && Integer.parseInt(ticket.getRemainCount()) < maxCount)
                {
                    spinnerlList.clear();
                    spinnerlList.add("0");
                    for (int h = minCount; h <= Integer.parseInt(ticket.getRemainCount()); h++)
                    {
                        spinnerlList.add(Integer.toString(h));
                    }
                }
                else
                {
                    ticket.setAvailableCount("0");
                }
            }
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, spinnerlList);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_center_item);
            // The tag ties this spinner to the card's index, which the sign click handler uses to
            // find it.
            spinner.setTag("spinner_" + Integer.toString(ticketIndex));
            spinner.setAdapter(spinnerAdapter);

            // The spinner is disabled and removed from view when nothing can be selected or the
            // status is N, S, X or B. A status label below may take its place.
            if (Integer.parseInt(ticket.getMaxSelectable()) <= 0 || ticket.getSignStatus().equals("N") || ticket.getSignStatus().equals("S") || ticket.getSignStatus().equals("X") || ticket.getSignStatus().equals("B"))
            {
                spinner.setEnabled(false);
                spinner.setVisibility(View.GONE);
            }

            // With a single ticket the second choice is preselected, which is "1" in the default
            // list or minCount in the limited list.
            if (tickets.size() == 1)
                spinner.setSelection(1);

            layoutSelect.addView(spinner, spinnerParams);

            // At most one label is added. The full label needs status "Y" with nothing selectable.
            // A status outside Y, N, S, X and B adds no label, and then the spinner shows only if
            // maxSelectable is positive.
            if (Integer.parseInt(ticket.getMaxSelectable()) <= 0 && ticket.getSignStatus().equals("Y"))
            {
                TextView textViewFull = new TextView(this); //額滿
                textViewFull.setText(getResources().getText(R.string.ticket_full));
                textViewFull.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textViewFull.setTextColor(getResources().getColor(R.color.textFull));
                textViewFull.setLayoutParams(spinnerParams);
                textViewFull.setGravity(Gravity.RIGHT);
                layoutSelect.addView(textViewFull, spinnerParams);
            }
            else if (ticket.getSignStatus().equals("N"))
            {
                TextView textViewClose = new TextView(this); //關閉
                textViewClose.setText(getResources().getText(R.string.sign_close));
                textViewClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textViewClose.setTextColor(getResources().getColor(R.color.textFull));
                textViewClose.setLayoutParams(spinnerParams);
                textViewClose.setGravity(Gravity.RIGHT);
                layoutSelect.addView(textViewClose, spinnerParams);
            }
            else if (ticket.getSignStatus().equals("S"))
            {
                TextView textViewNotOpen = new TextView(this); //未開放
                textViewNotOpen.setText(getResources().getText(R.string.sign_not_open));
                textViewNotOpen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textViewNotOpen.setTextColor(getResources().getColor(R.color.textFull));
                textViewNotOpen.setLayoutParams(spinnerParams);
                textViewNotOpen.setGravity(Gravity.RIGHT);
                layoutSelect.addView(textViewNotOpen, spinnerParams);
            }
            else if (ticket.getSignStatus().equals("X"))
            {
                TextView textViewSigned = new TextView(this); //已報名
                textViewSigned.setText(getResources().getText(R.string.signed));
                textViewSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textViewSigned.setTextColor(getResources().getColor(R.color.textFull));
                textViewSigned.setLayoutParams(spinnerParams);
                textViewSigned.setGravity(Gravity.RIGHT);
                layoutSelect.addView(textViewSigned, spinnerParams);
            }
            else if (ticket.getSignStatus().equals("B"))
            {
                TextView textViewBlack = new TextView(this); //黑名單
                textViewBlack.setText(getResources().getText(R.string.black_list));
                textViewBlack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textViewBlack.setTextColor(getResources().getColor(R.color.textFull));
                textViewBlack.setLayoutParams(spinnerParams);
                textViewBlack.setGravity(Gravity.RIGHT);
                layoutSelect.addView(textViewBlack, spinnerParams);
            }
            // The quantity row is built in every case but attached only when signing is shown.
            if (showSignButton)
                layoutTicketTag.addView(layoutSelect);
        }

        //單位審核
        LinearLayout layoutReview = new LinearLayout(this);
        layoutReview.setOrientation(LinearLayout.HORIZONTAL);
        layoutReview.setBackgroundResource(R.color.white);
        layoutReview.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(R.drawable.icon_ticket_admin_aprove);
        layoutReview.addView(imageView);

        LinearLayout.LayoutParams reviewTextViewParams = createLayoutParams(matchParent, wrapContent);
        reviewTextViewParams.setMargins(dpToPx(8), 0, 0, 0);
        reviewTextViewParams.gravity = Gravity.CENTER;
        TextView reviewTextView = new TextView(this);
        reviewTextView.setText(R.string.examine_by_organizer);
        reviewTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        reviewTextView.setTextColor(getResources().getColor(R.color.text999999));
        reviewTextView.setLayoutParams(reviewTextViewParams);
        layoutReview.addView(reviewTextView, reviewTextViewParams);
        // The review row appears only when the ticket's review flag is "Y".
        if (ticket.getReviewRequired().equals("Y"))
            layoutTicketTag.addView(layoutReview);

        //更多票券訊息
        LinearLayout.LayoutParams textViewParams = createLayoutParams(matchParent, wrapContent);
        textViewParams.weight = 1;
        LinearLayout textViewLayout = new LinearLayout(this);
        textViewLayout.setOrientation(LinearLayout.HORIZONTAL);
        textViewLayout.setBackgroundResource(R.color.white);
        textViewLayout.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        TextView textViewMoreInfo = new TextView(this);
        textViewMoreInfo.setText(R.string.title_more_info);
        textViewMoreInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textViewMoreInfo.setTextColor(getResources().getColor(R.color.colorPrimary));
        textViewMoreInfo.setLayoutParams(textViewParams);
        // bindMoreInfoToggles matches this tag to attach the expand click.
        textViewMoreInfo.setTag("textViewMoreInfo_" + Integer.toString(ticketIndex));
        textViewLayout.addView(textViewMoreInfo, textViewParams);

        LinearLayout.LayoutParams remainParams = createLayoutParams(matchParent, wrapContent);
        remainParams.weight = 2;
        TextView remainTextView = new TextView(this);
        // Counts of zero or below display as "0", so a remaining count of "-2" shows 0.
        String remainCount = "0";
        if (Integer.parseInt(ticket.getRemainCount()) > 0)
        {
            remainCount = ticket.getRemainCount();
        }
        remainTextView.setText(getResources().getText(R.string.remain_front) + " " + remainCount + " " + getResources().getString(R.string.remain_end));
        remainTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        remainTextView.setTextColor(getResources().getColor(R.color.text999999));
        remainTextView.setLayoutParams(remainParams);
        // INVISIBLE keeps the text's space in the row, whereas GONE would collapse it.
        if (remainCountVisible.equals("N"))
            remainTextView.setVisibility(View.INVISIBLE);
        if (showSignButton)
            textViewLayout.addView(remainTextView, remainParams);
        layoutTicketTag.addView(textViewLayout);

        //更多票券訊息內容
        LinearLayout layoutMoreInfo = new LinearLayout(this);
        layoutMoreInfo.setOrientation(LinearLayout.VERTICAL);
        layoutMoreInfo.setBackgroundResource(R.color.grayMoreInfo);
        // The panel starts GONE; this tag lets bindMoreInfoToggles show and hide it.
        layoutMoreInfo.setTag("layoutMoreInfo_" + Integer.toString(ticketIndex));
        LinearLayout.LayoutParams moreInfoParams = createLayoutParams(matchParent, wrapContent);
        moreInfoParams.setMargins(dpToPx(16), 0, dpToPx(16), dpToPx(8));
        layoutMoreInfo.setVisibility(View.GONE);

        LinearLayout.LayoutParams ticketTimeTextViewParams = createLayoutParams(wrapContent, wrapContent);
        ticketTimeTextViewParams.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), 0);
        TextView ticketTimeTextView = new TextView(this);
        // The label is the opposite of the headline: the ticket period when signing is shown, the
        // activity period otherwise.
        if (showSignButton) {
            ticketTimeTextView.setText(R.string.ticket_time);
        } else {
            ticketTimeTextView.setText(R.string.title_activity_time);
        }
        ticketTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ticketTimeTextView.setTextColor(getResources().getColor(R.color.text666666));
        ticketTimeTextView.setTypeface(null, Typeface.BOLD);
        ticketTimeTextView.setLayoutParams(ticketTimeTextViewParams);
        layoutMoreInfo.addView(ticketTimeTextView, ticketTimeTextViewParams);

        LinearLayout.LayoutParams ticketTimeContentParams = createLayoutParams(wrapContent, wrapContent);
        ticketTimeContentParams.setMargins(dpToPx(8), dpToPx(6), dpToPx(8), 0);
        TextView ticketTimeContentTextView = new TextView(this);
        if (showSignButton) {
            ticketTimeContentTextView.setText(ticket.getTicketStartTime() + "~" + ticket.getTicketEndTime());
        } else {
            ticketTimeContentTextView.setText(ticket.getActivityStartTime() + "~" + ticket.getActivityEndTime());
        }
        ticketTimeContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ticketTimeContentTextView.setTextColor(getResources().getColor(R.color.text666666));
        ticketTimeContentTextView.setLayoutParams(ticketTimeContentParams);
        layoutMoreInfo.addView(ticketTimeContentTextView, ticketTimeContentParams);

        // The refund period is shown only for tickets whose refundable flag is "Y".
        if (ticket.getRefundable().equals("Y"))
        {
            //退款時間
            LinearLayout.LayoutParams refundTimeTextViewParams = createLayoutParams(wrapContent, wrapContent);
            refundTimeTextViewParams.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), 0);
            TextView refundTimeTextView = new TextView(this);
            refundTimeTextView.setText(R.string.title_refund_time);
            refundTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            refundTimeTextView.setTextColor(getResources().getColor(R.color.text666666));
            refundTimeTextView.setTypeface(null, Typeface.BOLD);
            refundTimeTextView.setLayoutParams(refundTimeTextViewParams);
            layoutMoreInfo.addView(refundTimeTextView, refundTimeTextViewParams);

            LinearLayout.LayoutParams refundContentParams = createLayoutParams(wrapContent, wrapContent);
            refundContentParams.setMargins(dpToPx(8), dpToPx(6), dpToPx(8), 0);
            TextView refundContentTextView = new TextView(this);
            refundContentTextView.setText(ticket.getRefundStartTime() + "~" + ticket.getRefundEndTime());
            refundContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Adds 6 dp of extra line spacing, converted to pixels, with a multiplier of 1.
            refundContentTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 1);
            refundContentTextView.setTextColor(getResources().getColor(R.color.text666666));
            refundContentTextView.setLayoutParams(refundContentParams);
            layoutMoreInfo.addView(refundContentTextView, refundContentParams);
        }

        // The draw-lots time is shown only when the ticket's draw-lots flag is "Y".
        if (ticket.getDrawLots().equals("Y"))
        {
            //抽籤時間
            LinearLayout.LayoutParams drawLotsTimeTextViewParams = createLayoutParams(wrapContent, wrapContent);
            drawLotsTimeTextViewParams.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), 0);
            TextView drawLotsTimeTextView = new TextView(this);
            drawLotsTimeTextView.setText(R.string.title_drawlots_time);
            drawLotsTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            drawLotsTimeTextView.setTextColor(getResources().getColor(R.color.text666666));
            drawLotsTimeTextView.setTypeface(null, Typeface.BOLD);
            drawLotsTimeTextView.setLayoutParams(drawLotsTimeTextViewParams);
            layoutMoreInfo.addView(drawLotsTimeTextView, drawLotsTimeTextViewParams);

            LinearLayout.LayoutParams drawLotsContentParams = createLayoutParams(wrapContent, wrapContent);
            drawLotsContentParams.setMargins(dpToPx(8), dpToPx(6), dpToPx(8), 0);
            TextView drawLotsContentTextView = new TextView(this);
            drawLotsContentTextView.setText(ticket.getDrawLotsTime());
            drawLotsContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            drawLotsContentTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 1);
            drawLotsContentTextView.setTextColor(getResources().getColor(R.color.text666666));
            drawLotsContentTextView.setLayoutParams(drawLotsContentParams);
            layoutMoreInfo.addView(drawLotsContentTextView, drawLotsContentParams);
        }

        //地址
        LinearLayout.LayoutParams addressTextViewParams = createLayoutParams(wrapContent, wrapContent);
        addressTextViewParams.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), 0);
        TextView addressTextView = new TextView(this);
        addressTextView.setText(R.string.title_activity_address);
        addressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addressTextView.setTextColor(getResources().getColor(R.color.text666666));
        addressTextView.setTypeface(null, Typeface.BOLD);
        addressTextView.setLayoutParams(addressTextViewParams);
        layoutMoreInfo.addView(addressTextView, addressTextViewParams);

        LinearLayout.LayoutParams addressContentParams = createLayoutParams(wrapContent, wrapContent);
        addressContentParams.setMargins(dpToPx(8), dpToPx(6), dpToPx(8), 0);
        TextView addressContentTextView = new TextView(this);
        addressContentTextView.setText(ticket.getAddress());
        addressContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addressContentTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 1);
        addressContentTextView.setTextColor(getResources().getColor(R.color.text666666));
        addressContentTextView.setLayoutParams(addressContentParams);
        layoutMoreInfo.addView(addressContentTextView, addressContentParams);

        //備註
        LinearLayout.LayoutParams remarkTextViewParams = createLayoutParams(wrapContent, wrapContent);
        remarkTextViewParams.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), 0);
        TextView remarkTextView = new TextView(this);
        remarkTextView.setText(R.string.title_activity_remark);
        remarkTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        remarkTextView.setTextColor(getResources().getColor(R.color.text666666));
        remarkTextView.setTypeface(null, Typeface.BOLD);
        remarkTextView.setLayoutParams(remarkTextViewParams);
        layoutMoreInfo.addView(remarkTextView, remarkTextViewParams);

        LinearLayout.LayoutParams remarkContentParams = createLayoutParams(wrapContent, wrapContent);
        remarkContentParams.setMargins(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(8));
        TextView remarkContentTextView = new TextView(this);
        remarkContentTextView.setText(ticket.getRemark());
        remarkContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        remarkContentTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 1);
        remarkContentTextView.setTextColor(getResources().getColor(R.color.text666666));
        remarkContentTextView.setLayoutParams(remarkContentParams);
        layoutMoreInfo.addView(remarkContentTextView, remarkContentParams);

        // Added last, with 16 dp side margins, so the panel sits inset below the link row.
        layoutTicketTag.addView(layoutMoreInfo, moreInfoParams);

        return layoutTicketTag;
    }
}
