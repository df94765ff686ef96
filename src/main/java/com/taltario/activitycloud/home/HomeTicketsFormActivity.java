/*
 * Builds a sign-up form at run time from an Article's ticket and field lists, then submits it.
 * onCreate sorts both field lists, parses one quantity per ticket, builds the inputs with
 * showForm, and then calls loadBoundValues, whose replies fill inputs found by their tags.
 * showForm, loadBoundValues and collectAnswers must agree on the tag scheme and on the sorted
 * field order. signUp checks required inputs through the parallel inputs and inputFields lists,
 * then sends one Settings2 per registration in a single request.
 */
package com.taltario.activitycloud.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.activity.ActivityRegisterDataBindRequest;
import app.activity.ActivityRegisterSignUpWithoutCode;
import app.activity.model.ActivityTicket;
import app.activity.model.Address;
import app.activity.model.Article;
import app.activity.model.ErrorInfo;
import app.activity.model.FileEntry;
import app.activity.model.InfoZone;
import app.activity.model.ItemBundle;
import app.activity.model.Settings2;
import app.auth2.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The sign-up form. For every ticket chosen on HomeTicketsActivity (TicketUserSelected holds one
 * quantity per ticket, "0,2,1"), each registration gets its own set of the activity's fields
 * (FieldList); the group fields (GroupFieldList) are asked once and go with every registration.
 * Tickets with IsDataBind "Y" get the user's bound values filled into their first registration.
 * A required field (Necessary "Y") left empty is refused; the sign-up goes to
 * ActivityRegisterSignUpWithoutCode and its result to HomeTicketsResultActivity.
 */
public class HomeTicketsFormActivity extends AppCompatActivity
{
    private LinearLayout formContainer;
    private String activityId;
    private String activityName;
    /**
     * ActivityTicket entries in the same order as quantities, so index i of one pairs with index i
     * of the other.
     */
    private ArrayList tickets;
    /**
     * Per-registration fields, sorted by getSize; a field's position j here is the last part of
     * its input tags.
     */
    private ArrayList fields;
    private ArrayList groupFields;
    /**
     * Registrations wanted per ticket. "0,2,1" gives {0,2,1}: no form for the first ticket, two
     * for the second, one for the third.
     */
    private int[] quantities;
    // Every input with the field it answers, in screen order.
    private ArrayList<EditText> inputs = new ArrayList<>();
    /**
     * Parallel to inputs: position n holds the field answered by inputs.get(n), because addField
     * appends to both lists together.
     */
    private ArrayList<FileEntry> inputFields = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tickets_form);

        Bundle extras = getIntent().getExtras();
        activityId = extras.getString("ActivityID");
        activityName = extras.getString("ActivityName");
        // TicketListLoader delivers one Article holding the tickets and the field lists.
        Article activity = (Article) extras.getParcelableArrayList("ActivityTicketInfo").get(0);
        tickets = activity.getTags();
        // Sorting must happen before showForm, because the position after sorting is the j used in
        // each tag.
        fields = sortByOrder(activity.getComments());
        groupFields = sortByOrder(activity.getPhotos());

        // The limit -1 keeps trailing empty items, so "1," gives two items. An empty item or a
        // non-number then makes parseInt throw NumberFormatException.
        String[] selected = extras.getString("TicketUserSelected").split(",", -1);
        quantities = new int[selected.length];
        for (int i = 0; i < selected.length; i++)
            quantities[i] = Integer.parseInt(selected[i]);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(activityName);

        formContainer = (LinearLayout) findViewById(R.id.linearLayoutForm);
        // showForm must run before loadBoundValues, because bound values are written into inputs
        // that are looked up by tag.
        showForm();
        loadBoundValues();

        Button signButton = (Button) findViewById(R.id.buttonSign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }

    /**
     * Returns a copy sorted by getSize in ascending order; a null list gives an empty one, and the
     * list passed in is not reordered. Collections.sort is stable, so entries with equal sizes
     * keep their order.
     */
    private ArrayList sortByOrder(ArrayList entries)
    {
        ArrayList sorted = entries == null ? new ArrayList() : new ArrayList(entries);
        Collections.sort(sorted, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return Integer.compare(((FileEntry) a).getSize(), ((FileEntry) b).getSize());
            }
        });
        return sorted;
    }

    /**
     * Inputs are tagged "group_<field>" and "field_<ticket>_<registration>_<field>".
     */
    public void showForm()
    {
        // The group section appears only when group fields exist; with none, the form starts with
        // the first ticket's registrations.
        if (groupFields.size() > 0) {
            addSectionTitle(getString(R.string.title_group_fields));
            for (int j = 0; j < groupFields.size(); j++)
                addField((FileEntry) groupFields.get(j), "group_" + j);
        }
        // Stops at the shorter of tickets and quantities, and a zero quantity adds no section. For
        // example, quantities {0,2} give sections "Name (1)" and "Name (2)" for the second ticket,
        // tagged field_1_0_j and field_1_1_j.
        for (int i = 0; i < tickets.size() && i < quantities.length; i++) {
            ActivityTicket ticket = (ActivityTicket) tickets.get(i);
            for (int k = 0; k < quantities[i]; k++) {
                addSectionTitle(ticket.getName() + " (" + (k + 1) + ")");
                for (int j = 0; j < fields.size(); j++)
                    addField((FileEntry) fields.get(j), "field_" + i + "_" + k + "_" + j);
            }
        }
    }

    private void addSectionTitle(String title)
    {
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(getResources().getColor(R.color.colorPrimary));
        titleView.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0, 0);
        formContainer.addView(titleView);
    }

    /**
     * Adds a label and an input, then records the pair in inputs and inputFields. The tag is how
     * collectAnswers and loadBoundValues find the input again.
     */
    private void addField(FileEntry field, String tag)
    {
        TextView label = new TextView(this);
        // FieldName is the label; a required field is marked with "*".
        label.setText("Y".equals(field.getHash()) ? field.getKind() + " *" : field.getKind());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTextColor(getResources().getColor(R.color.text666666));
        formContainer.addView(label);

        EditText input = new EditText(this);
        input.setTag(tag);
        input.setHint(field.getKind());
        // FieldValue is the preset answer.
        input.setText(field.getPath());
        formContainer.addView(input);

        inputs.add(input);
        inputFields.add(field);
    }

    public String getCurrentUser()
    {
        return new UserPreferences(this).getCurrentUser();
    }

    /**
     * Returns the stored e-mail, falling back to the current user name.
     */
    public String getUserAccount()
    {
        UserPreferences prefs = new UserPreferences(this);
        String email = prefs.getEmail();
        // A stored value without "@" is no e-mail address; the user name stands for it.
        if (email == null || !email.contains("@"))
            email = prefs.getCurrentUser();
        return email;
    }

    /**
     * Fills the user's bound values (matched by FieldName) into the first registration of each
     * chosen ticket that is data-bound.
     */
    public void loadBoundValues()
    {
        // Only tickets with a positive quantity and IsDataBind "Y" ask for bound values, and each
        // of them sends its own request.
        for (int i = 0; i < tickets.size() && i < quantities.length; i++) {
            ActivityTicket ticket = (ActivityTicket) tickets.get(i);
            if (quantities[i] <= 0 || !"Y".equals(ticket.getIsDataBind()))
                continue;

            // Copied into a final local so the callback can build the tag of this ticket's first
            // registration (k = 0).
            final int ticketIndex = i;
            ActivityRegisterDataBindRequest request = new ActivityRegisterDataBindRequest(this, ticket.getTicketId(), getUserAccount());
            request.setCallback(new ActivityRegisterDataBindRequest.RegisterDataBindCallback() {
                @Override
                public void onResult(Context context, String result, String message, ArrayList list) {
                    if (list == null)
                        return;
                    for (Object obj : list) {
                        ErrorInfo bound = (ErrorInfo) obj;
                        for (int j = 0; j < fields.size(); j++) {
                            // A bound entry matches a field when its message equals the field's
                            // getKind. Every match overwrites registration 0's input, so of two
                            // entries with the same name the later one wins.
                            if (((FileEntry) fields.get(j)).getKind().equals(bound.message)) {
                                EditText input = (EditText) formContainer.findViewWithTag("field_" + ticketIndex + "_0_" + j);
                                input.setText(bound.getDetail());
                            }
                        }
                    }
                }
            });
            request.buildParams();
        }
    }

    /**
     * The answers of the inputs whose tags start with the prefix, as FieldList entries.
     */
    private ArrayList collectAnswers(ArrayList entries, String tagPrefix)
    {
        ArrayList answers = new ArrayList();
        for (int j = 0; j < entries.size(); j++) {
            FileEntry field = (FileEntry) entries.get(j);
            EditText input = (EditText) formContainer.findViewWithTag(tagPrefix + j);
            // The answer keeps the field's getName, getKind, getSize and getHash values and puts
            // the input's current text, untrimmed, in the third place.
            answers.add(new FileEntry(field.getName(), field.getKind(), input.getText().toString(), field.getSize(), field.getHash()));
        }
        return answers;
    }

    public void signUp()
    {
        // Checks run in screen order and stop at the first empty required input, so only one
        // message shows. Whitespace-only text counts as empty.
        for (int n = 0; n < inputs.size(); n++) {
            if ("Y".equals(inputFields.get(n).getHash()) && inputs.get(n).getText().toString().trim().length() == 0) {
                Toast.makeText(this, getString(R.string.field_required, inputFields.get(n).getKind()), Toast.LENGTH_SHORT).show();
                inputs.get(n).requestFocus();
                return;
            }
        }

        String userEmail = getUserAccount();
        String userId = getCurrentUser();
        // Group answers are collected once, and the same list is set on every sign-up entry.
        ArrayList groupAnswers = collectAnswers(groupFields, "group_");
        ArrayList<Settings2> signUpList = new ArrayList<>();
        // One sign-up entry per registration.
        for (int i = 0; i < tickets.size() && i < quantities.length; i++) {
            ActivityTicket ticket = (ActivityTicket) tickets.get(i);
            for (int k = 0; k < quantities[i]; k++) {
                Settings2 signUp = new Settings2();
                signUp.setName(activityId);
                signUp.setAlias(ticket.getTicketId());
                signUp.setHost(userEmail);
                signUp.setPrefix(userId);
                signUp.setSuffix(ticket.getLessTicket());
                signUp.setToken(ticket.getSeatDistribute());
                // The prefix field_i_k_ plus index j picks out this registration's inputs; ticket
                // 1, registration 0 reads field_1_0_0, field_1_0_1 and so on.
                signUp.setItems(collectAnswers(fields, "field_" + i + "_" + k + "_"));
                signUp.setEntries(groupAnswers);
                signUpList.add(signUp);
            }
        }

        ActivityRegisterSignUpWithoutCode request = new ActivityRegisterSignUpWithoutCode(this, activityId, "", signUpList);
        request.setListener(new ActivityRegisterSignUpWithoutCode.SignUpListener() {
            @Override
            public void onResult(Context context, ArrayList<ItemBundle> messageList, ArrayList<InfoZone> infoZoneList, ArrayList<Address> subLevelList) {
                // A failed request has already been reported by the request itself.
                if (messageList == null || messageList.size() == 0)
                    return;
                Intent resultIntent = new Intent(HomeTicketsFormActivity.this, HomeTicketsResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ActivityName", activityName);
                bundle.putParcelableArrayList("ActivityRegisterSignUpResult", messageList);
                resultIntent.putExtras(bundle);
                // finish is called before startActivity, so going back from the result screen does
                // not return to the filled form.
                finish();
                startActivity(resultIntent);
            }
        });
        request.send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
