/*
 * Lets the user tick several tickets of one activity and, on confirm, shows the chosen ticket IDs
 * in a dialog. onCreate reads the activity extras, loads the tickets from ActivityTicketTable and
 * binds them to a RecyclerView through CheckBoxAdapter. The adapter keeps one Boolean per row in
 * checkedStates. Row and checkbox clicks write into that list by position, and the confirm button
 * reads it back. No "all tickets" entry is added here, so positions map directly onto the loaded
 * tickets.
 */
package com.taltario.activitycloud.management;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltario.activitycloud.R;

import app.activity.model.ActivityTicket;

import app.activity2.ActivityTicketTable;

import app.attrs.TextEscaper;

import java.util.ArrayList;
import java.util.List;

public class ManagementTicketListCheckBoxActivity extends AppCompatActivity {
    private String activityId, activityName, supportMode, isSubLevel;
    private ArrayList tickets;
    private CheckBoxAdapter adapter;

    private Button confirmButton;

    /**
     * Indices of ticked rows. The confirm handler rebuilds this list on each click.
     */
    List selectedPositions = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_ticket_list_r);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ticket_management);

        Bundle data = getIntent().getExtras();
        activityId = data.getString("ActivityID");
        activityName = data.getString("ActivityName");
        supportMode = data.getString("SupportMode");
        isSubLevel = data.getString("IsSubLevel");

        confirmButton = (Button) findViewById(R.id.btnEnter);
        ActivityTicketTable activityTicketTable = new ActivityTicketTable(this);
        tickets = activityTicketTable.queryByActivity(activityId);

        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps the tickets list itself, so an index into checkedStates is also an
        // index into both items and tickets.
        rv.setAdapter(adapter = new CheckBoxAdapter(tickets));
        rv.setItemAnimator(new DefaultItemAnimator());


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first stops an earlier confirm from leaving its positions behind.
                // checkedStates has one entry per ticket, so the loop index is the ticket's
                // position.
                selectedPositions.clear();
                for (int i = 0; i < adapter.checkedStates.size(); i++) {
                    boolean result = (Boolean) adapter.checkedStates.get(i);
                    if (result) {
                        selectedPositions.add(i);
                    }
                }

                // With nothing ticked, a dialog asks the user to pick at least one ticket, and
                // nothing else happens.
                if (selectedPositions.size() == 0) {
                    AlertDialog.Builder dialogBuilder;
                    dialogBuilder = new AlertDialog.Builder(view.getContext());
                    dialogBuilder.setMessage("請至少選一個場次");
                    dialogBuilder.show();
                } else {
                    // Example: ticking positions 0 and 2 with IDs A and C builds "A,C,"; every ID,
                    // the last included, is followed by a comma. The string goes through
                    // TextEscaper.escape before it is shown.
                    StringBuilder checkedTicketId = new StringBuilder();
                    for (int j = 0; j < selectedPositions.size(); j++) {
                        checkedTicketId.append(((ActivityTicket) tickets.get((Integer) selectedPositions.get(j))).getTicketId() + ",");
                    }

                    AlertDialog.Builder dialogBuilder;
                    dialogBuilder = new AlertDialog.Builder(view.getContext());
                    dialogBuilder.setMessage(TextEscaper.escape(checkedTicketId.toString()));
                    dialogBuilder.show();

                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    public class CheckBoxAdapter extends RecyclerView.Adapter {

        /**
         * After setItems this is the caller's list object itself, replaced rather than copied.
         */
        public ArrayList items = new ArrayList();

        /**
         * Parallel to items: index i holds whether row i is ticked, whichever view holder happens
         * to show that row.
         */
        private List checkedStates;

        public CheckBoxAdapter(ArrayList tickets) {
            setItems(tickets);
        }

        public class CheckBoxViewHolder extends RecyclerView.ViewHolder {
            public String ticketId;
            public CheckBox checkBox;
            public TextView nameText;
            public TextView dateText;

            public CheckBoxViewHolder(View view) {
                super(view);

                checkBox = (CheckBox) view.findViewById(R.id.cbList);
                nameText = (TextView) view.findViewById(R.id.txtActivityName);
                dateText = (TextView) view.findViewById(R.id.txtActivityDate);

                // A tap anywhere on the row clicks the checkbox. That toggles it and runs the
                // listener set in bindItem, so both kinds of tap update checkedStates the same
                // way.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.performClick();
                    }
                });


            }
        }

        /**
         * Runs on every bind. It fills the text from the ticket at this position, stores that
         * ticket's ID on the holder and sets the tick from checkedStates.
         */
        public void bindItem(CheckBoxViewHolder holder, final int position) {

            holder.nameText.setText(((ActivityTicket) items.get(position)).getTicketName());
            holder.dateText.setText(((ActivityTicket) items.get(position)).getStartDate());
            holder.ticketId = ((ActivityTicket) items.get(position)).getTicketId();
            // recycled holders must show this row's own state
            holder.checkBox.setChecked((Boolean) checkedStates.get(position));

            // A new listener is set on each bind and captures this position, so a recycled holder
            // records clicks against the row it shows now. isChecked is read after the toggle, so
            // it gives the new state.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox rb = (CheckBox) v;
                    checkedStates.set(position, rb.isChecked());
                }
            });
        }

        @Override
        public ManagementTicketListCheckBoxActivity.CheckBoxAdapter.CheckBoxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_list_management_checkbox_activity, parent, false);
            // create a new view of my layout and inflate it in the row
            ManagementTicketListCheckBoxActivity.CheckBoxAdapter.CheckBoxViewHolder vh = new ManagementTicketListCheckBoxActivity.CheckBoxAdapter.CheckBoxViewHolder(v);

            return vh;
        }

        /**
         * A null list empties items. Otherwise the adapter keeps the passed list and rebuilds
         * checkedStates with one false per ticket, so every row starts unticked.
         */
        public void setItems(ArrayList tickets) {
            if (tickets == null) {
                items.clear();
            } else {
                items = tickets;
                checkedStates = new ArrayList<Boolean>();
                for (int i = 0; i < tickets.size(); i++) {
                    checkedStates.add(false);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * After setItems with a list, items and checkedStates have the same length, so every bound
         * position has a stored tick state.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * The cast holds because onCreateViewHolder only ever returns a CheckBoxViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ManagementTicketListCheckBoxActivity.CheckBoxAdapter.CheckBoxViewHolder) holder, position);
        }
    }
}
