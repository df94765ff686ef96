/*
 * Shows the tickets of one activity, given by ID in the launching intent's extras, as a list, and
 * opens the management tabs for the ticket the user taps. onCreate reads the extras and loads the
 * activity's tickets from ActivityTicketTable. It then appends an extra "all tickets" entry with
 * an empty ticket ID and hands the list to TicketAdapter through refreshTickets. A tap either
 * shows a toast or starts ManagementActivityTab with the activity's and the ticket's details, and
 * the options menu closes the screen or opens the multi-select ticket list.
 */
package com.taltario.activitycloud.management;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.activity.model.ActivityTicket;

import app.activity2.ActivityTicketTable;

import java.util.ArrayList;

public class ManagementTicketListActivity extends AppCompatActivity {

    private ListView listView;
    private String activityId, activityName, supportMode, isSubLevel;
    /**
     * Shared with the adapter: refreshTickets passes this same list object, and setItems stores it
     * by reference, so the adapter's items are this list rather than a copy.
     */
    private ArrayList tickets;
    private TicketAdapter adapter;

    /**
     * Rebinds the adapter to the current tickets list; setItems then calls notifyDataSetChanged so
     * the ListView redraws.
     */
    public void refreshTickets() {
        adapter.setItems(tickets);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_ticket_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ticket_management);

        // The keys read here are the same ones this screen forwards to ManagementActivityTab, and
        // the menu passes the whole intent on to the multi-select list.
        Bundle data = getIntent().getExtras();
        activityId = data.getString("ActivityID");
        activityName = data.getString("ActivityName");
        supportMode = data.getString("SupportMode");
        isSubLevel = data.getString("IsSubLevel");

        adapter = new TicketAdapter(this);
        listView = (ListView) findViewById(R.id.listViewManagementTicketList);
        listView.setAdapter(adapter);

        ActivityTicketTable activityTicketTable = new ActivityTicketTable(this);
        tickets = activityTicketTable.queryByActivity(activityId);

        // This entry stands for all tickets: its empty ID is what the click handler tests, it
        // takes the activity's support mode, and it is added after the queried tickets, so it is
        // the last row.
        ActivityTicket t = new ActivityTicket();
        t.setTicketId("");
        t.setTicketName(getResources().getString(R.string.ticket_all));
        t.setSupportMode(supportMode);
        t.setUploadSeat("N");
        tickets.add(t);

        refreshTickets();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityTicket ticket = (ActivityTicket) parent.getItemAtPosition(position);

                // Example: with supportMode "2", tapping the empty-ID row only shows a toast,
                // while tapping a real ticket falls through to the else branch. The sub-level
                // check is reached only when the support-mode check did not match.
                if(supportMode.equals("2") && ticket.getTicketId().equals("") ){
                    Toast.makeText(view.getContext(), "後補模式活動請選擇場次", Toast.LENGTH_SHORT).show();
                }else if(isSubLevel.equals("Y") && ticket.getTicketId().equals("") ){
                    Toast.makeText(view.getContext(), "活動支援多關卡，請選擇場次", Toast.LENGTH_SHORT).show();
                }else{
                    // Support mode, its status and the upload-seat flag come from the tapped
                    // ticket, while activity ID, name and IsSubLevel come from this screen's own
                    // extras.
                    Intent i=new Intent(view.getContext(),ManagementActivityTab.class);
                    Bundle b = new Bundle();
                    b.putString("ActivityID", activityId);
                    b.putString("ActivityName", activityName);
                    b.putString("TicketID", ticket.getTicketId());
                    b.putString("TicketName", ticket.getTicketName());
                    b.putString("SupportMode", ticket.getSupportMode());
                    b.putString("SupportModeStatus", ticket.getSupportModeStatus());
                    b.putString("IsUploadSeat", ticket.getUploadSeat());
                    b.putString("IsSubLevel", isSubLevel);
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ticket_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home) {
            finish();
        }else if(id==R.id.action_select_tickets) {
            // the multi-select list takes the same extras as this one
            startActivity(new Intent(this, ManagementTicketListCheckBoxActivity.class).putExtras(getIntent()));
        }
        // The base implementation runs for every item, including the ones handled above, and its
        // result is what is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * List adapter over ActivityTicket objects; each row's id is simply its position.
     */
    private class TicketAdapter extends BaseAdapter {
        private Context context;

        public ArrayList items = new ArrayList();

        public TicketAdapter(Context context) {
            this.context = context;
        }

        /**
         * A null list empties the current items; otherwise the passed list is kept by reference.
         * In both cases notifyDataSetChanged makes the ListView query getCount and getView again.
         */
        public void setItems(ArrayList tickets){
            if (tickets == null) {
                items.clear();
            } else {
                items = tickets;

            }

            notifyDataSetChanged();
        }

        /**
         * Returning false tells ListView not to assume every row is enabled, so it asks isEnabled
         * for each position, which BaseAdapter answers with true.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }



        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row the ListView offers and inflates a new one only when there
            // is none.
            View cell = convertView;
            if (cell == null) {
                cell = LayoutInflater
                .from(context)
                .inflate(R.layout.activity_list_management_activity, parent, false);
            }
            TextView nameText = (TextView) cell.findViewById(R.id.txtActivityName);
            TextView dateText = (TextView) cell.findViewById(R.id.txtActivityDate);

            ActivityTicket ticket = (ActivityTicket) items.get(position);

            nameText.setText(ticket.getTicketName());

            // Example: a ticket with start date S and end date E shows "S~E". A ticket with no
            // start date hides the date icon and clears the date text.
            if (ticket.getStartDate() != null) {
                dateText.setText(ticket.getStartDate() + "~" + ticket.getEndDate());
            } else {
                ImageView imageView = (ImageView) cell.findViewById(R.id.imageViewDate);
                imageView.setVisibility(View.GONE);

                dateText.setText("");
            }

            return (cell);
        }
    }
}
