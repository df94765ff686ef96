/*
 * Lists one ticket's registrations from the local database in a searchable list, and lets staff
 * check a registrant in or cancel that check-in. A row button asks for confirmation and then calls
 * submitRegister. That method uploads the change when online, refuses it in one supplement mode,
 * and otherwise writes it only to the local database. A swipe at the top of the list runs
 * refreshData: it pushes unsynced rows, downloads server changes since the activity's stored
 * modify time, replaces matching local rows and redraws. Every redraw goes through refreshList,
 * which reloads registerList by search text, subId and includeHidden and hands it to the adapter;
 * onCreate must run first, since it sets subId, subName and the supplement settings these calls
 * read.
 */
package com.taltario.activitycloud.management;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltario.activitycloud.R;

import app.activity.ActivityRegisterCheckIn;
import app.activity.ActivityRegisterSync;
import app.activity.ActivityRegisterSyncListByTimeHead;

import app.activity.model.ActivityItem;
import app.activity.model.ActivityRegister;
import app.activity.model.ActivityTicket;
import app.activity.model.CheckInResult;
import app.activity.model.Contact;
import app.activity.model.Flag;

import app.activity2.ActivityManagementTable;
import app.activity2.ActivityRegisterDao;
import app.activity2.ActivityTicketTable;
import app.activity2.SubLevelTable;

import app.auth2.UserPreferences;
import app.download.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class RegisterListFragment extends Fragment {

    private String ticketId;
    private String activityId;
    private String deviceName;
    private String deviceId;
    /**
     * Argument flag: only "Y" makes onCreate pick subId, subName and isMain from the sub-level
     * table; any other value clears subId and subName and sets isMain to "Y".
     */
    private String isSubLevel;
    /**
     * Passed to every DAO query and server call, so the list and both sync directions are limited
     * to this sub level; it stays "" when there is no sub level.
     */
    private String subId;
    private String subName;
    /**
     * Sent to the detail screen; it is "Y" with no sub level, or when onCreate picked the
     * sub-level row whose address is "Y".
     */
    private String isMain;

    /**
     * Both are filled by loadSupplementSettings, with defaults "1" and "N"; the value "2" blocks
     * the row buttons while offline.
     */
    private String supplementType;
    private String supplementEnabled;
    private String searchText = "";
    /**
     * Sent to the list and search queries; the arrow buttons flip it, with up setting false and
     * down setting true, and it starts as true.
     */
    private boolean includeHidden = true;
    // 這個負責record網路狀態
    private boolean networkAvailable;

    private RegisterListAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private EditText searchBox;

    // Arrow
    private ImageView arrowUp;
    private ImageView arrowDown;

    private String serverCode;
    private String serverMessage;
    private String userEmail;
    private String currentUser;

    /**
     * Holds the result of the latest database query; loadAllRegisters and searchRegisters replace
     * it, and setItems then makes the adapter hold this same list object.
     */
    private ArrayList registerList;
    /**
     * Holds the unsynced rows found by syncRegisterData, so the upload callback marks exactly the
     * sids that were sent.
     */
    private ArrayList pendingItems;

    /**
     * Binds ActivityRegister rows to list items and wires each row's check-in, cancel and detail
     * actions back to the enclosing fragment's methods and fields.
     */
    class RegisterListAdapter extends BaseAdapter {
        private Context context;
        public ArrayList items = new ArrayList();

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        public RegisterListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the caller's list itself, not a copy; a null list empties whichever list the
         * adapter currently holds, and that can be the fragment's previous registerList.
         */
        public void setItems(ArrayList list) {
            if (list == null) {
                items.clear();
            } else {
                items = list;
            }
            notifyDataSetChanged();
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
            // The position is the id, so ids follow list order rather than any database key.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled view is reused and only inflated when none is given; every widget below
            // is then reset for the current row.
            View vi = view;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                vi = inflater.inflate(R.layout.activity_list_register, viewGroup, false);
            }

            TextView nameView = vi.findViewById(R.id.txtRegisterEmailList);
            TextView serialView = vi.findViewById(R.id.txtRegisterSerialList);
            TextView phoneView = vi.findViewById(R.id.txtRegisterNameList);
            TextView ticketNameView = vi.findViewById(R.id.txtTicketName);
            TextView remarkView = vi.findViewById(R.id.txtRegisterRemark);

            ImageView mCheckedImageView = vi.findViewById(R.id.imageViewConfirm);
            ImageView mCheckedNotUploadImageView = vi.findViewById(R.id.imageViewConfirmNotUpload);
            ImageView mCheckedEmptyImageView = vi.findViewById(R.id.imageViewConfirmEmpty);

            ImageButton mUploadImageButton = vi.findViewById(R.id.imageButtonUpload);
            ImageButton mCancelImageButton = vi.findViewById(R.id.imageButtonCancel);

            final ActivityRegister register = (ActivityRegister) items.get(position);

            phoneView.setText(register.getName());
            nameView.setText(register.getEmail());
            remarkView.setText(register.getRemark());
            // The remark line is hidden when the remark is empty, so rows without a remark do not
            // keep a blank gap.
            if (register.getRemark().equals("")) {
                remarkView.setVisibility(View.GONE);
            } else {
                remarkView.setVisibility(View.VISIBLE);
            }
            serialView.setText("報名序號: " + register.getSerial());
            // subName is appended straight after the ticket name; with no sub level it is "", so
            // only the ticket name shows.
            ticketNameView.setText(register.getTicketName() + subName);

            // 狀態1
            if (register.getStatus().equals("Y") && register.getCheckInStatus().equals("N") && register.getSyncFlag().equals("N")) {
                // Status Y, check-in N, sync N: empty icon plus the cancel button. The confirmed
                // icon is hidden in every branch below as well.
                mCheckedImageView.setVisibility(View.GONE);
                mCheckedEmptyImageView.setVisibility(View.VISIBLE);
                mCheckedNotUploadImageView.setVisibility(View.GONE);
                mCancelImageButton.setVisibility(View.VISIBLE);
                mUploadImageButton.setVisibility(View.GONE);
            }
            // 狀態2
            else if (register.getStatus().equals("Y") && register.getCheckInStatus().equals("Y") && register.getSyncFlag().equals("Y")) {
                // Status Y, check-in Y, sync Y: the same look as the first branch.
                mCheckedImageView.setVisibility(View.GONE);
                mCheckedEmptyImageView.setVisibility(View.VISIBLE);
                mCheckedNotUploadImageView.setVisibility(View.GONE);
                mCancelImageButton.setVisibility(View.VISIBLE);
                mUploadImageButton.setVisibility(View.GONE);
            }
            // 狀態3
            else if (register.getStatus().equals("Y") && register.getCheckInStatus().equals("N") && register.getSyncFlag().equals("Y")) {
                // Status Y, check-in N, sync Y: the not-uploaded icon plus the cancel button.
                mCheckedImageView.setVisibility(View.GONE);
                mCheckedEmptyImageView.setVisibility(View.GONE);
                mCheckedNotUploadImageView.setVisibility(View.VISIBLE);
                mCancelImageButton.setVisibility(View.VISIBLE);
                mUploadImageButton.setVisibility(View.GONE);
            }
            // 狀態4
            else if (register.getStatus().equals("N") && register.getCheckInStatus().equals("N") && register.getSyncFlag().equals("Y")) {
                // Status N, check-in N, sync Y: the not-uploaded icon plus the upload button; this
                // is the only branch that shows the not-uploaded icon with upload.
                mCheckedImageView.setVisibility(View.GONE);
                mCheckedEmptyImageView.setVisibility(View.GONE);
                mCheckedNotUploadImageView.setVisibility(View.VISIBLE);
                mCancelImageButton.setVisibility(View.GONE);
                mUploadImageButton.setVisibility(View.VISIBLE);
            }
            // 狀態5
            else if (register.getStatus().equals("Y") && register.getCheckInStatus().equals("Y") && register.getSyncFlag().equals("N")) {
                // Status Y, check-in Y, sync N: the same look as the first branch.
                mCheckedImageView.setVisibility(View.GONE);
                mCheckedEmptyImageView.setVisibility(View.VISIBLE);
                mCheckedNotUploadImageView.setVisibility(View.GONE);
                mCancelImageButton.setVisibility(View.VISIBLE);
                mUploadImageButton.setVisibility(View.GONE);
            }
            // 狀態最後一種
            else {
                // Any other combination, such as status N with sync N, shows the empty icon plus
                // the upload button.
                mCheckedImageView.setVisibility(View.GONE);
                mCheckedNotUploadImageView.setVisibility(View.GONE);
                mCheckedEmptyImageView.setVisibility(View.VISIBLE);
                mCancelImageButton.setVisibility(View.GONE);
                mUploadImageButton.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind because a recycled view would otherwise keep
            // the closure of the row it showed before.
            mUploadImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // With supplement type "2" and no network, only a toast appears and no dialog
                    // opens; submitRegister applies a similar check, but also requires
                    // supplementEnabled "Y".
                    if (supplementType.equals("2") && isNetworkAvailable() == false) {
                        Toast.makeText(view.getContext(), "此活動支援後補\n請開啟網路連線", Toast.LENGTH_SHORT).show();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(register.getName() + " 確定報到?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The confirmed upload sends check-in "Y" for this row's
                                        // sid.
                                        submitRegister(register.getSid(), activityId, "Y");
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null).show();
                    }
                }
            });

            mCancelImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (supplementType.equals("2") && isNetworkAvailable() == false) {
                        Toast.makeText(view.getContext(), "此活動支援後補\n請開啟網路連線", Toast.LENGTH_SHORT).show();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(register.getName() + "　確定取消報到?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The confirmed cancel sends check-in "N" for the same
                                        // sid.
                                        submitRegister(register.getSid(), activityId, "N");
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null).show();
                    }
                }
            });

            LinearLayout linearLayoutTouch = vi.findViewById(R.id.linearLayoutTouch);
            linearLayoutTouch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen is only opened while online; the bundle passes the row's
                    // keys together with the fragment's user, email and isMain.
                    if (isNetworkAvailable()) {
                        Intent i = new Intent(context, RegisterDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ActivityID", register.getActivityId());
                        bundle.putString("TicketID", register.getTicketId());
                        bundle.putInt("Serial", register.getSerial());
                        bundle.putString("SID", register.getSid());
                        bundle.putString("CurrentUser", currentUser);
                        bundle.putString("CurrentEmail", userEmail);
                        bundle.putString("IsMain", isMain);
                        i.putExtras(bundle);
                        startActivity(i);
                    } else {
                        Toast.makeText(view.getContext(), "離線模式不支援詳細欄位預覽", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return vi;
        }
    }

    //隐藏键盘
    public static void hideKeyboard(Activity activity) {
        // Uses the content view's window token to dismiss the soft keyboard, and ignores any
        // exception so a touch never fails because of it.
        try {
            View view = activity.findViewById(android.R.id.content);
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Sends one check-in change to the server. On success the local row gets the new check-in
     * status, and the sync flag is set to "Y" for this registration, ticket and sub ID. On failure the
     * server code and message are shown. A null result leaves both the UI and the database
     * untouched.
     */
    public void uploadRegister(String sid, String activityId, String checkInStatus, String serialNumber) {
        // The device serial arrives through the serialNumber argument; ticketId and subId limit
        // the server update to this ticket and sub level.
        ActivityRegisterCheckIn gg = new ActivityRegisterCheckIn(getActivity(), true, sid, activityId, checkInStatus, serialNumber, currentUser, "M",ticketId,subId,supplementEnabled);
        gg.setListener(new ActivityRegisterCheckIn.CheckInListener() {
            @Override
            public void onResult(Context context, CheckInResult result) {
                // A null result skips everything, including the redraw.
                if (result != null) {
                    if (!result.isSuccess()) {
                        showAlert( result.getCode() + " " + result.getMessage());
                    } else {
                        serverCode = result.getCode();
                        serverMessage = result.getMessage();
                        ActivityRegisterDao dao = new ActivityRegisterDao(context);
                        // The local check-in status is written first and the sync flag second, so
                        // a row only counts as synced once its new status is stored.
                        dao.updateCheckInStatus(sid, activityId, checkInStatus, "M",ticketId,subId);
                        dao.updateSyncFlag(sid,"Y",ticketId,subId);
                    }
                    // The redraw runs after both success and failure, so the row shows whatever
                    // the database now holds.
                    refreshList();
                }
            }
        });
        gg.send();
    }

    /**
     * Pushes locally pending check-ins to the server, then downloads the changes through
     * loadRegisterListFromServer. With nothing pending it goes straight to the download.
     */
    public void syncRegisterData() {
        // The query runs before each sync, so rows checked in offline since the last sync are
        // included.
        pendingItems = queryPendingRegisters();
        if (pendingItems != null && pendingItems.size() > 0) {
            ActivityRegisterSync set = new ActivityRegisterSync(getActivity(), activityId, pendingItems, deviceName, deviceId, currentUser, subId);
            set.setListener(new ActivityRegisterSync.SyncListener() {
                @Override
                public void onResult(Context context, ArrayList result) {
                    if (result != null) {
                        ArrayList serialList = new ArrayList();
                        ActivityRegisterDao dao = new ActivityRegisterDao(context);
                        // The first element of the sync result is read as a Flag; its enabled
                        // value decides whether the local rows get marked.
                        Flag flag = (Flag) result.get(0);
                        boolean enabled = flag.isEnabled();
                        flag.getLabel();
                        // When the flag is disabled, only the spinner stops: nothing is marked and
                        // no download follows.
                        if (!enabled) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            for (Iterator<ActivityRegister> iter = pendingItems.iterator(); iter.hasNext(); ) {
                                ActivityRegister register = iter.next();
                                // Each sid is quoted for SQL. For example, sids A1 and B2 become
                                // 'A1' and 'B2', and join to "'A1', 'B2'" for the DAO's list.
                                serialList.add(DatabaseUtils.sqlEscapeString(register.getSid()));
                            }

                            String serialJoin = TextUtils.join(", ", serialList); //全部存在此字串變數
                            // The sent rows are marked before the download starts, so the later
                            // query does not find them as pending again.
                            dao.markSynced(activityId,serialJoin,subId);

                            loadRegisterListFromServer();
                        }
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
            set.send();
        } else {
            // With nothing to push, the flow goes straight to the download, which also ends the
            // spinner.
            loadRegisterListFromServer();

        }
    }

    /**
     * Asks the server for changes since the activity's stored modify time, sending the local
     * checked-in count. Each outcome, even an empty or null result, ends by calling updateSyncTime
     * through clearLocalRegisters, redrawing the list and stopping the spinner.
     */
    public void loadRegisterListFromServer() {
        //取得本地端 報到資料數
        int count = new ActivityRegisterDao(getActivity()).countCheckedIn(activityId,ticketId,subId);

        //取得伺服器記錄值
        String timeHead = loadActivityName(this.activityId);
        // timeHead is the modify time that loadActivityName returns, so the server can limit its
        // reply to later changes.
        ActivityRegisterSyncListByTimeHead gg = new ActivityRegisterSyncListByTimeHead(getActivity(), this.activityId, this.ticketId, timeHead, count, subId);
        gg.setListener(new ActivityRegisterSyncListByTimeHead.SyncListByTimeListener() {
            @Override
            public void onResult(Context context, ArrayList result) {
                if (result != null) {
                    if (result.size() > 0) {
                        ArrayList serialList = new ArrayList();

                        ActivityRegisterDao dao = new ActivityRegisterDao(context);
                        ArrayList writeList = new ArrayList();

                        // Every row returned is both queued for insert and added to the sid list
                        // used for the delete.
                        for (Iterator<ActivityRegister> iter = result.iterator(); iter.hasNext(); ) {
                            ActivityRegister register = iter.next();
                            serialList.add(DatabaseUtils.sqlEscapeString(register.getSid()));
                            writeList.add(register);
                        }

                        String serialJoin = TextUtils.join(", ", serialList); //全部存在此字串變數
                        // Local rows whose sids are returned are deleted before insertAll, so
                        // server rows replace them instead of being added a second time.
                        dao.deleteRegistrations(activityId,serialJoin,subId);

                        dao.insertAll(writeList);

                        // The stored sync time is only updated after the insert, so a failure in
                        // the steps above leaves it unchanged.
                        clearLocalRegisters(activityId);
                        refreshList();

                        refreshLayout.setRefreshing(false);
                    } else {
                        // An empty reply still updates the sync time and redraws.
                        clearLocalRegisters(activityId);
                        refreshList();

                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    // A null result is handled the same way as an empty one.
                    clearLocalRegisters(activityId);
                    refreshList();

                    refreshLayout.setRefreshing(false);
                }
            }
        });
        gg.send();
    }


    /**
     * Reads the supplement type and enabled flag from the first ticket row. A null list, an empty
     * list or any exception falls back to "1" and "N", which leaves offline changes saved locally.
     */
    public void loadSupplementSettings() {
        try {
            ActivityTicketTable activityTicketTable = new ActivityTicketTable(getActivity());
            ArrayList activityTicketList = activityTicketTable.queryTicket(this.activityId, this.ticketId);
            if (activityTicketList != null) {
                if (activityTicketList.size() > 0) {
                    this.supplementType = ((ActivityTicket) activityTicketList.get(0)).getSupplementType();
                    this.supplementEnabled = ((ActivityTicket) activityTicketList.get(0)).getSupplementEnabled();
                } else {
                    this.supplementType = "1";
                    this.supplementEnabled = "N";
                }
            } else {
                this.supplementType = "1";
                this.supplementEnabled = "N";
            }
        } catch (Exception ex) {
            this.supplementType = "1";
            this.supplementEnabled = "N";
        }
    }

    /**
     * Returns the modify time of the first activity row for the id, which
     * loadRegisterListFromServer uses as its time head; the table must hold a row for that id, or
     * get(0) throws.
     */
    public String loadActivityName(String id) {
        ActivityManagementTable activityTable = new ActivityManagementTable(getActivity());
        ArrayList registerList = activityTable.queryByActivity(id);
        String activityName = ((ActivityItem) registerList.get(0)).getModifyTime();

        return activityName;
    }

    /**
     * Chooses the query from the search box text, so the list follows the typed filter; before the
     * view exists it lists everything.
     */
    public void refreshList() {
        try {
            if (this.searchBox != null) {
               searchText = this.searchBox.getText().toString();
                if (searchText.equals("")) {
                    loadAllRegisters(this.activityId, this.ticketId, 0);
                } else {
                    searchRegisters(this.activityId, this.ticketId, searchText);
                }
            } else {
                loadAllRegisters(this.activityId, this.ticketId, 0);
            }
            // A null list and an empty list give the same toast.
            if (this.registerList != null) {
                if (this.registerList.size() == 0) {
                    Toast.makeText(getActivity(), "無報名者資料", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "無報名者資料", Toast.LENGTH_SHORT).show();
            }

            // Passing null here empties the adapter's current list; any exception from the steps
            // above shows as a toast with its text.
            this.adapter.setItems(this.registerList);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads this ticket and sub level with the current includeHidden value.
     */
    public void loadAllRegisters(String activityId, String ticketId, int count) {
        registerList = new ActivityRegisterDao(getActivity()).listRecent(activityId, ticketId, this.includeHidden, this.subId);
    }

    /**
     * The search uses the same ticket, sub level and includeHidden filters as the full list.
     */
    public void searchRegisters(String activityId, String ticketId, String query) {
        this.registerList = new ActivityRegisterDao(getActivity()).searchRegistrationsLimited( activityId, ticketId, query, this.includeHidden, this.subId);
    }

    /**
     * These are the rows that syncRegisterData uploads.
     */
    public ArrayList queryPendingRegisters() {
        return new ActivityRegisterDao(getActivity()).findUnsynced(activityId, ticketId, subId);
    }

    /**
     * Needs an attached activity; a present network that reports itself unavailable counts as
     * offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Online, the change is uploaded with the device serial. Offline with supplement type "2" and
     * enabled "Y", it is refused. Any other offline case is saved only locally.
     */
    public void submitRegister(String sid, String activityId, String checkIn) {
        if (this.isNetworkAvailable()) {
            uploadRegister(sid, activityId, checkIn, Utils.getDeviceSerial());
        } else if (this.isNetworkAvailable() == false && supplementType.equals("2") && supplementEnabled.equals("Y")) {
            // The change is refused without any write, so nothing is left to sync later.
            Toast.makeText(getActivity(), "後補模式請開啟網路", Toast.LENGTH_SHORT).show();
        } else {
            // Writes the status without marking the row synced, so queryPendingRegisters picks it
            // up on the next sync.
            saveLocalRegister(sid, activityId, checkIn);
        }
    }

    /**
     * Walks the view tree from the given root and gives every view except text boxes a touch
     * listener that hides the keyboard.
     */
    public void setupHideKeyboardOnTouch(View view) {
        try {
            // Set up touch listener for non-text box views to hide keyboard.
            if (!(view instanceof EditText)) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        hideKeyboard(getActivity());
                        // Returning false lets the touch reach the view, so taps still work as
                        // before.
                        return false;
                    }
                });
            }

            //If a layout container, iterate over children and seed recursion.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    // Recursion covers nested layouts at any depth.
                    setupHideKeyboardOnTouch(innerView);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the message in grey through Html.fromHtml, with one positive button that just closes
     * the dialog.
     */
    protected void showAlert( String s){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Html.fromHtml("<font color='#999999'>" + s +"</font>"));
        builder.setTitle(R.string.alert_title);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        TextView negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.textccccc));
        negativeButton.setTextSize(16);
        // The button is styled after show(), once the dialog has created its buttons.
        TextView positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        positiveButton.setTextSize(16);
    }

    /**
     * The only entry point from a swipe; offline, the spinner is stopped here because no callback
     * will stop it.
     */
    public void refreshData() {
        if (isNetworkAvailable()) {
            syncRegisterData();
        } else {
            refreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), R.string.no_network_service, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only calls updateSyncTime for the activity; no registration rows are touched.
     */
    public void clearLocalRegisters(String activityId) {
        new ActivityManagementTable(getActivity()).updateSyncTime(activityId);
    }

    /**
     * Writes the check-in with mode "M" for this ticket and sub level, then redraws at once.
     */
    public void saveLocalRegister(String sid, String activityId, String checkIn) {
        new ActivityRegisterDao(getActivity()).updateCheckInStatus(sid, activityId, checkIn, "M", this.ticketId, this.subId);
        refreshList();
    }


    /**
     * Kept empty because the framework recreates fragments by this constructor; all setup comes
     * from the arguments in onCreate.
     */
    public RegisterListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            activityId = getArguments().getString("ActivityID");
            ticketId = getArguments().getString("TicketID");
            isSubLevel = getArguments().getString("IsSubLevel");
            subId = getArguments().getString("SubID");
        }
        // Taken once at creation; the button handlers check the network again at each click.
        this.networkAvailable = isNetworkAvailable();

        deviceName = (String) getResources().getText(R.string.device);
        deviceId = Utils.getDeviceSerial();

        UserPreferences prefs = new UserPreferences(getContext());
        currentUser = prefs.getCurrentUser();
        userEmail = prefs.getEmail();
        // An email without "@" is replaced by the current user name.
        if (!userEmail.contains("@")) {
            userEmail = prefs.getCurrentUser();
        }

        loadSupplementSettings();

        // With a sub level, subId is matched against the sub-level rows. For example, with subId
        // "" and rows (address N, email s2) then (address Y, email s1, phone "A"), the second row
        // sets subId to s1, subName to "A" and isMain to "Y".
        if (this.isSubLevel.equals("Y")) {
            SubLevelTable activitySubLevelTable = new SubLevelTable(getContext());
            ArrayList<Contact> subLevelContactList = null;
            subLevelContactList = activitySubLevelTable.queryBySubId(this.activityId, "");
            if (subLevelContactList != null) {
                for (Contact item : subLevelContactList) {
                    // The main row is only taken while subId is still empty; once set, later rows
                    // go to the matching branch.
                    if (item.getAddress().equals("Y") && subId.equals("")) {
                        this.subId = item.getEmail();
                        this.subName = item.getPhone();
                        this.isMain = "Y";
                    } else {
                        // A row whose email equals subId gives its phone as subName and its
                        // address as isMain.
                        if (item.getEmail().equals(this.subId)) {
                            this.subName = item.getPhone();
                            this.isMain = item.getAddress();
                        }
                    }
                }
            }
        } else {
            this.subId = "";
            this.subName = "";
            this.isMain = "Y";
        }

        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_register_list, container, false);
        // Created before the listeners below, because they call setItems on it.
        this.adapter = new RegisterListAdapter(getActivity());

        this.searchBox = root.findViewById(R.id.editTextSearch);
        this.searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke queries the database with searchRegisters, even for empty text,
                // whereas refreshList calls loadAllRegisters for empty text.
                searchText = searchBox.getText().toString();
                searchRegisters(activityId, ticketId, searchText);
                adapter.setItems(registerList);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Enter and the D-pad center key run the search, then hide the
                            // keyboard and drop focus; returning true consumes the key.
                            searchText = searchBox.getText().toString();
                            searchRegisters(activityId, ticketId, searchText);
                            adapter.setItems(registerList);
                            InputMethodManager inputMethodManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    searchBox.getWindowToken(),
                                    0
                            );
                            searchBox.clearFocus();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        this.searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                if (focus) {
                    // Gaining focus clears the box, and that fires onTextChanged, which runs a
                    // search on empty text and resets the list.
                    searchBox.setText("");
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(searchBox,
                            0);
                }
            }
        });

        this.listView = root.findViewById(R.id.listViewRegisterList);
        this.listView.setAdapter(this.adapter);
        this.refreshLayout = root.findViewById(R.id.swipe_view);
        this.refreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
        this.refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        };

        this.refreshLayout.setOnRefreshListener(this.refreshListener);
        // The spinner appears at the top and pulls down to an offset of 100 pixels.
        this.refreshLayout.setProgressViewOffset(false, 0, 100);

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Swipe refresh is only enabled when the first row is fully at the top. For
                // example, position 0 with a top of 0 and padding 0 enables it; a top of -20
                // disables it.
                if (listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() >= listView.getPaddingTop();
                    // enabling or disabling the refresh layout
                    refreshLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);
                } else {
                    // An empty list disables swipe refresh here.
                    refreshLayout.setEnabled(false);
                }
            }
        });

        //Arrow
        this.arrowUp = (ImageView) root.findViewById(R.id.imageArrowUp);
        this.arrowDown = (ImageView) root.findViewById(R.id.imageArrowDown);

        this.arrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arrowUp.setVisibility(View.GONE);
                arrowDown.setVisibility(View.VISIBLE);
                // Up hides the hidden rows by setting includeHidden to false, then swaps the
                // arrows and reloads.
                includeHidden = false;
                refreshList();
            }
        });


        this.arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arrowUp.setVisibility(View.VISIBLE);
                arrowDown.setVisibility(View.GONE);
                // Down restores the hidden rows by setting includeHidden to true.
                includeHidden = true;
                refreshList();
            }
        });

        View screenLayout = root.findViewById(R.id.registerListFragmentRelativeLayout);
        // Starts from the fragment's root layout, so a tap anywhere outside the search box closes
        // the keyboard.
        setupHideKeyboardOnTouch(screenLayout);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the query-log item is shown; the five other items are hidden while this fragment is
        // active.
        MenuItem item0 = menu.findItem(R.id.action_query_log);
        item0.setVisible(true);
        MenuItem item1 = menu.findItem(R.id.action_change_support);
        item1.setVisible(false);
        MenuItem item2 = menu.findItem(R.id.action_change_support_on);
        item2.setVisible(false);
        MenuItem item3 = menu.findItem(R.id.action_change_support_finish);
        item3.setVisible(false);
        MenuItem item5 = menu.findItem(R.id.action_scanner_setting);
        item5.setVisible(false);

        MenuItem item13 = menu.findItem(R.id.action_change_sublevel);
        item13.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the registration detail, a refunded registration has left the database.
        if (getView() != null && getUserVisibleHint()) {
            refreshList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Redraws when the fragment becomes visible, but only after its view exists, because
        // refreshList needs the adapter that onCreateView creates.
        if (isVisibleToUser && getView() != null) {
            // Fragment is now visible to user and is displayed.
            refreshList();
        }
    }

}
