/*
 * Lists activities from a local database and keeps that database in step with a server. The
 * "ongoing" argument decides whether the list shows ongoing or other activities. On a
 * pull-to-refresh, with a stored user and a network, an ActivityFetcher returns a list that is
 * written into the activity, ticket and sub-level tables. Rows for activities the server no longer
 * returns are then deleted, and the list is re-read from the database and filtered. The
 * `activities` field is shared by these steps: it holds the server result while storing and the
 * filtered rows afterwards. onCreateView must run before onStart, because it creates the adapter,
 * settings and refresh listener that later calls use.
 */
package com.taltario.activitycloud.management;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltario.activitycloud.R;

import app.activity.ActivityFetcher;

import app.activity.model.ActivityItem;
import app.activity.model.ActivityTicket;
import app.activity.model.Contact;

import app.activity2.ActivityManagementTable;
import app.activity2.ActivityRegisterDao;
import app.activity2.ActivityRegisterFieldTable;
import app.activity2.ActivityTicketTable;
import app.activity2.SubLevelTable;

import app.auth2.UserPreferences;
import app.download.SystemPrefs;

import java.util.ArrayList;

public class ManagementActivityFragment extends Fragment {

    /**
     * "Y" selects ongoing activities, triggers a server refresh in onStart and keeps the row
     * colours; any other value lists non-ongoing activities in grey.
     */
    private String ongoingFlag;
    private String loginId;
    private String loginKey;
    private LinearLayout emptyView;
    /**
     * Raw list of ActivityItem; it is the server result during a sync, the filtered database rows
     * after reloadList, and null after an empty server reply.
     */
    private ArrayList activities;
    private ListView listView;
    private View rootView;
    private ActivityListAdapter adapter;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Set from settings slot one by loadAutoRefreshSetting; it defaults to true when the slot
     * holds neither "0" nor "1".
     */
    private boolean autoRefresh=true;
    private SystemPrefs settings;
    private SwipeRefreshLayout swipeRefresh;


    public ManagementActivityFragment() {
    }

    /**
     * An empty slot is first written back as "1", so a fresh install counts as auto refresh on;
     * values other than "0" and "1" leave the flag unchanged.
     */
    public void loadAutoRefreshSetting(){
        String setting = settings.getSlotOne();
        if(setting.equals("")) {
            settings.setSlotOne("1");
            setting = "1";
        }
        if(setting.equals("0")){
            autoRefresh = false;
        }else if(setting.equals("1")){
            autoRefresh =  true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fragment falls back to "N" and lists non-ongoing activities.
        if (getArguments() != null) {
            ongoingFlag = getArguments().getString("ongoing");
        }else{
            ongoingFlag = "N";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_management, container, false);

        emptyView=(LinearLayout)rootView.findViewById(R.id.LinerLayoutEmpty);

        // The adapter must exist before reloadList below, which pushes rows into it.
        adapter = new ActivityListAdapter(getContext());

        listView = (ListView) rootView.findViewById(R.id.listViewManagementActivityList);

        listView.setAdapter(adapter);


        // settings has to be assigned before loadAutoRefreshSetting, which reads it.
        settings = new SystemPrefs(getContext());
        loadAutoRefreshSetting();

        // Created once and captured by the click listener, so each tap reuses the same table
        // object.
        final ActivityTicketTable ticketTable = new ActivityTicketTable(getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ActivityItem activity = (ActivityItem)parent.getItemAtPosition(position);
                // Tickets come from the local ticket table rather than the item, so they reflect
                // the last sync; a null result makes the tap do nothing.
                ArrayList tickets = ticketTable.queryByActivity(activity.getActivityId());
                if(tickets!=null) {
                    // More than one ticket opens a ticket chooser; otherwise the first ticket's
                    // ID, name and support mode go straight to the tab screen.
                    if (tickets.size() > 1) {
                        Intent intent = new Intent(view.getContext(), ManagementTicketListActivity.class); //select ticket page
                        Bundle bundle = new Bundle();
                        bundle.putString("ActivityID", activity.getActivityId());
                        bundle.putString("ActivityName", activity.getActivityName());
                        // In this branch the support mode comes from the activity, while the
                        // single-ticket branch takes it from the ticket.
                        bundle.putString("SupportMode", activity.getSupportMode());
                        bundle.putString("IsSubLevel", activity.getIsSubLevel());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(view.getContext(), ManagementActivityTab.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ActivityID", activity.getActivityId());
                        bundle.putString("ActivityName", activity.getActivityName());
                        bundle.putString("IsSubLevel", activity.getIsSubLevel());

                        bundle.putString("TicketID", ((ActivityTicket) tickets.get(0)).getTicketId());
                        bundle.putString("TicketName", ((ActivityTicket) tickets.get(0)).getTicketName());
                        bundle.putString("SupportMode", ((ActivityTicket) tickets.get(0)).getSupportMode());
                        bundle.putString("SupportModeStatus", ((ActivityTicket) tickets.get(0)).getSupportModeStatus());

                        intent.putExtras(bundle);
                        // Started with request code 11111 so a result can be matched to this
                        // screen.
                        startActivityForResult(intent,11111);
                    }
                }

            }
        });

        // Fills the list from the database right away, before any network sync.
        reloadList();

        // needsCameraPermission always returns true, so the request depends only on the current
        // grant state; request code 70 tags the permission callback.
        if(needsCameraPermission() && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {
                // Provide an additional rationale to the user.
                Toast.makeText(getContext(),"Please grant the permission this time",Toast.LENGTH_LONG).show();
            }
            String[] permissions = {android.Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(getActivity(), permissions, 70);
        }



        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_view);
        // Setup refresh listener which triggers new data loading
        swipeRefresh.setColorSchemeColors(Color.GRAY,Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);

        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Syncing needs both a stored user (which also fills loginId and loginKey) and a
                // network; without them the spinner is stopped at once, otherwise it would keep
                // spinning.
                if(loadCredentials() && isNetworkAvailable()) {

                    refreshFromServer();
                }else{
                    swipeRefresh.setRefreshing(false);
                }
            }
        };
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setProgressViewOffset(false, 0, 100);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Swipe refresh is allowed only when the first row is shown and its top is not
                // above the list padding. With padding 0, a top of 0 enables it and a top of -10
                // after scrolling disables it, so pulling down inside a scrolled list scrolls
                // instead of refreshing. An empty list also disables it, and the state only
                // changes when the scroll state changes.
                if (view.getChildCount() > 0 && view.getFirstVisiblePosition() == 0) {
                    if (view.getChildAt(0).getTop() >= view.getPaddingTop()) {
                        swipeRefresh.setEnabled(true); // Enable SwipeRefreshLayout's swipe
                    } else {
                        swipeRefresh.setEnabled(false); // Disable SwipeRefreshLayout's swipe
                    }
                } else {
                    swipeRefresh.setEnabled(false); // Disable SwipeRefreshLayout's swipe
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the ongoing list syncs each time the fragment starts; calling the listener keeps
        // the same user and network checks.
        if(ongoingFlag.equals("Y")) {
            refreshListener.onRefresh();

        }

    }

    /**
     * Builds an SQL IN clause from the escaped IDs of the current activities. For IDs 7 and 9 the
     * loop gives '7','9' (the last item gets no comma), and the result is "('7','9')". Each of the
     * four tables then deletes the rows of activities outside that set. An empty list deletes
     * nothing, and any exception is swallowed.
     */
    public void saveActivities(){
        try {
            String activitiesIn = "";
            int index = 1;
            for (ActivityItem activity : (ArrayList<ActivityItem>) activities) {
                // sqlEscapeString wraps each ID in single quotes and doubles any quote inside it,
                // so IDs can be placed directly in the clause.
                String quotedId = DatabaseUtils.sqlEscapeString(String.valueOf(activity.getActivityId()));
                if (index == activities.size()) {
                    activitiesIn += quotedId;
                } else {
                    activitiesIn += quotedId + ",";
                }
                index++;
            }
            if (!activitiesIn.equals("")) {
                activitiesIn = "(" + activitiesIn + ")";
                ActivityManagementTable activityManagementTable = new ActivityManagementTable(getContext());
                ActivityTicketTable activityTicketTable = new ActivityTicketTable(getContext());
                ActivityRegisterDao activityRegisterDao = new ActivityRegisterDao(getContext());
                ActivityRegisterFieldTable activityRegisterFieldTable = new ActivityRegisterFieldTable(getContext());

                activityManagementTable.deleteNotIn(activitiesIn);
                activityTicketTable.deleteNotIn(activitiesIn);
                activityRegisterDao.deleteExcludingActivities(activitiesIn);
                activityRegisterFieldTable.deleteNotIn(activitiesIn);
            }
        }catch (Exception e){

        }
    }

    public void refreshFromServer() {
        // The spinner is shown here and turned off only in the callback, after the result is
        // handled.
        swipeRefresh.setRefreshing(true);
            ActivityFetcher fetcher = new ActivityFetcher(getContext(),loginId, loginKey);
            fetcher.setCallback(new ActivityFetcher.ActivityCallback() {
                @Override
                public void onActivitiesLoaded(Context context, ArrayList resultList) {
                    // A null result leaves both the list and the database untouched and only stops
                    // the spinner.
                    if (resultList != null) {
                        if (resultList.size() > 0) {
                            // Order matters: the three store methods read `activities` as the
                            // server list, saveActivities prunes only after the upserts, and
                            // reloadList then replaces `activities` with the filtered database
                            // rows.
                            activities = resultList;
                            storeActivities();      //插入或更新主资料
                            storeTickets();         //插入或更新所有Ticket
                            storeSubItems();        //插入或更新所有sublevel 参展集团、主题
                            saveActivities();       //删除过期的资料
                            reloadList();
                        } else {
                            // An empty server list shows the empty view and clears the adapter,
                            // but the database keeps its rows until a later non-empty sync.
                            listView.setEmptyView(emptyView);
                            activities = null;
                            adapter.updateItems(activities);
                        }
                    }
                    swipeRefresh.setRefreshing(false);
                }
            });
            fetcher.buildParams();
        }

    /**
     * Reads every stored activity (an empty ID queries all records) and keeps only those whose
     * isOngoing matches the flag. A null query result sets `activities` to null, which makes the
     * adapter clear its rows.
     */
    public void filterActivities(){

        ArrayList f;
        f = new ArrayList<>();
        activities = new ArrayList<>();
        ActivityManagementTable activityManagementTable = new ActivityManagementTable(getContext()); //all records
        f = activityManagementTable.queryByActivity("");
        if(f!=null) {
            if (ongoingFlag.equals("Y")) {
                for (ActivityItem item : (ArrayList<ActivityItem>) f) {
                    if (item.isOngoing()) {
                        activities.add(item);
                    }
                }
            } else {
                for (ActivityItem item : (ArrayList<ActivityItem>) f) {
                    if (!item.isOngoing()) {
                        activities.add(item);
                    }
                }
            }
        }else{
            activities = f;
        }
    }

    /**
     * Upserts each server activity. Items the table does not find by ID are collected and inserted
     * in one batch, and the others are updated in place. An exception stops the loop partway and
     * is swallowed, so the batch insert may not run.
     */
    public void storeActivities(){
        try {
            ActivityManagementTable activityManagementTable = new ActivityManagementTable(getContext());
            ArrayList<ActivityItem> activitiesToInsert = new ArrayList<>();
            for (ActivityItem item : (ArrayList<ActivityItem>) activities) {

                ArrayList f = activityManagementTable.queryByActivity(item.getActivityId());
                if (f == null)//No such item
                {
                    activitiesToInsert.add(item);
                } else {
                    activityManagementTable.updateActivity(item);
                }
            }
            if (activitiesToInsert.size() > 0) {
                activityManagementTable.insertManagements(activitiesToInsert);
            }
        }catch(Exception e){

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Once the view exists, the non-ongoing list reloads from the database each time it
        // becomes visible; the ongoing list relies on the server refresh in onStart.
        if(isVisibleToUser){
            try {
                if(getView() != null){
                    if(!ongoingFlag.equals("Y")) {
                        reloadList();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * For each activity, tickets are matched by the activity and ticket ID pair. Matches get their
     * support mode, status and upload seat updated by ticket ID, and the rest are inserted under
     * the activity's ID. insertTickets is called even when nothing new was found.
     */
    public void storeTickets() {
        try {
            ActivityTicketTable activityTicketTable = new ActivityTicketTable(getContext());
            for (ActivityItem item : (ArrayList<ActivityItem>) activities) {
                ArrayList ticketsToInsert = new ArrayList<>();
                for (ActivityTicket ticket : (ArrayList<ActivityTicket>) item.getTickets())
                {
                    ArrayList t = activityTicketTable.queryTicket(item.getActivityId(), ticket.getTicketId());
                    if (t == null) {
                        ticketsToInsert.add(ticket);
                    } else {
                        activityTicketTable.updateSupportMode(ticket.getTicketId(), ticket.getSupportMode(), ticket.getSupportModeStatus());
                        activityTicketTable.updateUploadSeat(ticket.getTicketId(), ticket.getUploadSeat());
                    }
                }
                activityTicketTable.insertTickets(ticketsToInsert, item.getActivityId());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Contacts are matched on name plus email. Existing ones get their phone, address and website
     * updated, and new ones are inserted once per activity.
     */
    public void storeSubItems(){
        try{
            SubLevelTable subLevelTable = new SubLevelTable(getContext());
            for(ActivityItem item: (ArrayList<ActivityItem>) activities) {
                ArrayList subsToInsert = new ArrayList<>();
                for (Contact sub : (ArrayList<Contact>) item.getContacts()) {
                    ArrayList c = subLevelTable.queryBySubId(sub.getName(),sub.getEmail());
                    if (c == null) {
                        subsToInsert.add(sub);
                    } else {
                        subLevelTable.updateSubLevel(sub.getName(),sub.getEmail(), sub.getPhone(), sub.getAddress(), sub.getWebsite());
                    }
                }
                subLevelTable.insertLevels(subsToInsert);
            }


        }catch(Exception e){

        }
    }

    /**
     * An empty current user means nobody is logged in. Otherwise the company ID and email become
     * the fetcher's loginId and loginKey.
     */
    public boolean loadCredentials(){
        UserPreferences prefs = new UserPreferences(getContext());
        if(prefs.getCurrentUser().equals("")){
            return false;
        }else{
            loginId = prefs.getCompanyId();
            loginKey = prefs.getEmail();
            return true;
        }
    }

    public boolean needsCameraPermission(){
        return true;
    }

    public boolean isNetworkAvailable(){
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means no active network, so this returns false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if it is available
        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Any exception from the query or the adapter is swallowed, leaving the list as it was.
     */
    public void reloadList()
    {
        try {

            filterActivities();
            adapter.updateItems(activities);
        }catch(Exception e){

        }
    }

    /**
     * Adapter over the fragment's activity list; it reads ongoingFlag from the outer fragment to
     * pick row colours.
     */
    private class ActivityListAdapter extends BaseAdapter {
        private Context context;
        public ArrayList items = new ArrayList<>();

        public ActivityListAdapter(Context c) {
            super();
            context = c;
        }

        /**
         * A non-null list is kept by reference, so the adapter shares the same object as
         * `activities`. A null clears the current list in place, which also empties whatever list
         * was passed before.
         */
        public void updateItems(ArrayList i)
        {
            if(i!=null) {
                this.items = i;
            }else{
                items.clear();
            }

            this.notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled () {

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
            // Row position doubles as the item ID, because the rows have no stable numeric key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new one only when
            // needed.
            View v = convertView;

            if (v == null) {

                v = LayoutInflater.from(context).inflate(R.layout.activity_list_management_activity, parent, false);
            }
            TextView nameTextView = (TextView) v.findViewById(R.id.txtActivityName);
            TextView dateTextView = (TextView) v.findViewById(R.id.txtActivityDate);

            ActivityItem item;
            item = (ActivityItem) items.get(position);

            nameTextView.setText(item.getActivityName());

            // Shows the start and end dates joined by a tilde.
            dateTextView.setText(item.getStartDate()+"~"+item.getEndDate());

            // Rows in the non-ongoing list are greyed out; rows in the ongoing list keep the
            // layout's colours.
            if(!ongoingFlag.equals("Y")) {
                nameTextView.setTextColor(getResources().getColor(R.color.textccccc));
                dateTextView.setTextColor(getResources().getColor(R.color.textccccc));
            }

            return v;
        }
    }
}
