/*
 * Shows check-in statistics for one activity ticket and keeps the local registration store in step
 * with the server on a pull-to-refresh. The first refresh, fired from onStart, redraws the local
 * figures and then compares remote and local counts per ticket, pulling full lists where they
 * differ. Later refreshes upload unsynced check-ins, mark them synced, then download records
 * changed since the last sync time and redraw. Values from newInstance are read in onCreate, so
 * onCreate must run before the views are built or a refresh starts. Each network callback ends by
 * stopping the refresh spinner or by handing off to another step that does.
 */
package com.taltario.activitycloud.management;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltario.activitycloud.R;

import app.activity.ActivityRegisterCountRequest;
import app.activity.ActivityRegisterSync;
import app.activity.ActivityRegisterSyncListByTimeHead;
import app.activity.RegisterHeadRequest;

import app.activity.model.ActivityItem;
import app.activity.model.ActivityRegister;
import app.activity.model.ActivityTicket;
import app.activity.model.Contact;
import app.activity.model.Flag;
import app.activity.model.RegisterCountResult;

import app.activity2.ActivityManagementTable;
import app.activity2.ActivityRegisterDao;
import app.activity2.ActivityTicketTable;
import app.activity2.SubLevelTable;

import app.attrs.TextEscaper;
import app.auth2.UserPreferences;
import app.download.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class StatisticsFragment extends Fragment {
	/**
	 * Hides the soft keyboard by using the window token of the content view; any exception, such
	 * as one from a null activity, is caught and ignored.
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
		} catch (Exception e) {
		}

	}

	/**
	 * Stays true until the first refresh runs; it decides whether a pull does the full
	 * count-compare sync or the upload-then-download sync.
	 */
	private boolean firstLoad = true;
	/**
	 * Created when the fields are set up, so it posts to the looper of the thread that builds the
	 * fragment; the animation thread uses it to update the arc view.
	 */
	private Handler handler = new Handler();
	private String activityId;
	private String ticketId;
	private String activityName;
	private String ticketName;
	/**
	 * Holds the number of registrations, or the ticket quota when the stand-by view is shown; it
	 * is the denominator of the progress percentage.
	 */
	private int totalCount;
	private int syncedCount;
	private int unsyncedCount;
	private int standByCount;
	private String deviceId;
	private String deviceName;
	private String deviceModel;
	/**
	 * Loose lists are declared without a type; their elements are cast to ActivityRegister or
	 * ActivityItem where they are read.
	 */
	private ArrayList attendees;
	private ArrayList selectedItems;
	private ArrayList syncList;
	/**
	 * Set by syncFromServer just before saveSyncRecords, which reads it, so the field must be
	 * filled before that call.
	 */
	private ArrayList pendingRecords;
	private String supportMode;
	private String supportModeStatus;
	private String isSubLevel;
	private String subId;
	private String subLevelName;
	private String subLevelEnabled;
	/**
	 * Target for the arc animation; progress counts up to it on a background thread.
	 */
	private int percent;
	private int progress = 0;
	private int remoteCount;
	private ArcProgress arcProgress;
	private TextView activityNameView;
	private TextView ticketNameView;
	private TextView standByView;
	private TextView standByHeadView;
	private TextView syncTimeView;
	private TextView syncPeopleView;
	private TextView subLevelView;
	private SwipeRefreshLayout swipeRefresh;
	private SwipeRefreshLayout.OnRefreshListener refreshListener;

	public StatisticsFragment() {

	}

	/**
	 * Every value is stored as a string under a fixed key, and onCreate reads the same keys back.
	 */
	public static StatisticsFragment newInstance(String activityId, String ticketId, String activityName, String ticketName, String supportMode, String supportModeStatus, String isSubLevel, String subId) {
		StatisticsFragment fragment = new StatisticsFragment();

		Bundle args = new Bundle();

		args.putString("ActivityID", activityId);
		args.putString("TicketID", ticketId);
		args.putString("ActivityName", activityName);
		args.putString("TicketName", ticketName);
		args.putString("SupportMode", supportMode);
		args.putString("SupportModeStatus", supportModeStatus);
		args.putString("IsSubLevel", isSubLevel);
		args.putString("SubID", subId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * With support mode "2", status "Y" shows only the finish item, "N" only the change item and
	 * "S" only the on item; any other mode hides all three. A non-empty sub id shows the sub-level
	 * switch. When the sub-level is not enabled the change and on items are hidden again, but the
	 * finish item keeps the state set above.
	 */
	private void updateMenu(Menu menu) {
		if (supportMode.equals("2") && supportModeStatus.equals("Y")) {
			menu.findItem(R.id.action_change_support).setVisible(false);
			menu.findItem(R.id.action_change_support_on).setVisible(false);
			menu.findItem(R.id.action_change_support_finish).setVisible(true);
		} else if (supportMode.equals("2") && supportModeStatus.equals("N")) {
			menu.findItem(R.id.action_change_support).setVisible(true);
			menu.findItem(R.id.action_change_support_on).setVisible(false);
			menu.findItem(R.id.action_change_support_finish).setVisible(false);
		} else if (supportMode.equals("2") && supportModeStatus.equals("S")) {
			menu.findItem(R.id.action_change_support).setVisible(false);
			menu.findItem(R.id.action_change_support_on).setVisible(true);
			menu.findItem(R.id.action_change_support_finish).setVisible(false);
		} else {
			menu.findItem(R.id.action_change_support).setVisible(false);
			menu.findItem(R.id.action_change_support_on).setVisible(false);
			menu.findItem(R.id.action_change_support_finish).setVisible(false);
		}

		if (!subId.equals("")) {
			menu.findItem(R.id.action_change_sublevel).setVisible(true);
		} else {
			menu.findItem(R.id.action_change_sublevel).setVisible(false);
		}

		if (!subLevelEnabled.equals("Y")) {
			menu.findItem(R.id.action_change_support).setVisible(false);
			menu.findItem(R.id.action_change_support_on).setVisible(false);
		}
	}

	/**
	 * Builds every figure from the local database, with no network call, and then animates the arc
	 * from 0 to the checked-in percentage.
	 */
	public void loadStatistics(String activityId, String ticketId) {
		// animate
		progress = 0;
		// activity summary
		ActivityManagementTable table = new ActivityManagementTable(getActivity());
		// The first row's sync time feeds the "last update" label; with no row it stays empty and
		// formatRelativeTime turns it into an empty string.
		ArrayList res = table.queryByActivity(activityId);
		String lastSyncTime = "";
		if (res != null && res.size() > 0) {
			ActivityItem item = (ActivityItem) res.get(0);
			lastSyncTime = item.getSyncTime();
		}
		// sync data
		ActivityRegisterDao dao = new ActivityRegisterDao(getActivity());
		// A null list sends control to the else branch, which shows 0/0 and starts no animation.
		ArrayList attendees = dao.searchRegistrations(activityId, ticketId, "", true, subId);
		if (attendees != null) {
			ticketNameView.setText("票卷類別:" + ticketName);

			this.attendees = attendees;
			this.totalCount = attendees.size();
			syncedCount = dao.countCheckedIn(activityId, ticketId, subId);
			// Stand-by figures apply only in support mode "2" with status "Y" or "S" and an
			// enabled sub-level.
			if (supportMode.equals("2") && (supportModeStatus.equals("Y") || supportModeStatus.equals("S")) && subLevelEnabled.equals("Y")) {
				standByView = (TextView) getView().findViewById(R.id.textViewStandBy);
				standByHeadView = (TextView) getView().findViewById(R.id.textViewStandByHead);
				if (!ticketId.equals("")) {
					ActivityTicketTable ticketTable = new ActivityTicketTable(getActivity());

					ArrayList queryTickets = ticketTable.queryTicket(activityId, ticketId);

					if (queryTickets != null) {
						if (queryTickets.size() > 0) {
							ActivityTicket resTicket = (ActivityTicket) queryTickets.get(0);
							// With the quota known, stand-by remaining is quota minus checked-in:
							// a quota of 50 with 42 checked in shows 8. The quota also replaces
							// the registration count as the total.
							standByCount = Integer.valueOf(resTicket.getQuota()) - syncedCount;
							totalCount = Integer.valueOf(resTicket.getQuota());
							// Reads the fields rather than the parameters; they match when called
							// through reloadStatistics.
							ArrayList<ActivityRegister> type1Attendees = dao.listCheckedInByType(this.activityId, this.ticketId, true, subId);
							int type1Count = 0;
							if (type1Attendees == null) {
								type1Count = 0;
							} else {
								type1Count = type1Attendees.size();
							}

							ArrayList<ActivityRegister> type2Attendees = dao.listCheckedInByType(this.activityId, this.ticketId, false, subId);
							int type2Count = 0;
							if (type2Attendees == null) {
								type2Count = 0;
							} else {
								type2Count = type2Attendees.size();
							}
							String headText = "正常報到: " + String.valueOf(type2Count) + " ";
							headText += "後補報到: " + String.valueOf(type1Count);
							standByHeadView.setText(headText);
							standByView.setText("後補剩餘人數: " + TextEscaper.escape(Integer.toString(standByCount)));
						}
					} else {
						standByView.setText("");
						standByView.setVisibility(View.GONE);
						standByHeadView.setVisibility(View.GONE);
					}
				} else {
					standByView.setText("");
					standByView.setVisibility(View.GONE);
					standByHeadView.setVisibility(View.GONE);
				}

				// After either branch above both views are made visible; status "S" then hides
				// only the remaining-count view.
				standByView.setVisibility(View.VISIBLE);
				standByHeadView.setVisibility(View.VISIBLE);

				if (supportModeStatus.equals("S")) {
					standByView.setVisibility(View.GONE);
				}
			} else {
				standByView = (TextView) getView().findViewById(R.id.textViewStandBy);
				standByHeadView = (TextView) getView().findViewById(R.id.textViewStandByHead);
				standByView.setVisibility(View.GONE);
				standByHeadView.setVisibility(View.GONE);
			}

			// Support mode "3" reuses the head view for the on-site sign-up count and shows it
			// only when that count is above zero.
			if (supportMode.equals("3") && subLevelEnabled.equals("Y")) {
				standByHeadView = (TextView) getView().findViewById(R.id.textViewStandByHead);
				ArrayList<ActivityRegister> type3Attendees = dao.listCheckInType3(this.activityId, this.ticketId, subId);
				int type3Count = 0;
				if (type3Attendees == null) {
					type3Count = 0;
				} else {
					type3Count = type3Attendees.size();
				}

				if (type3Count > 0) {
					String headText = "現場報名人數: " + String.valueOf(type3Count);
					standByHeadView.setText(headText);
					standByHeadView.setVisibility(View.VISIBLE);
				} else {
					standByHeadView.setVisibility(View.GONE);
				}
			}

			if (isSubLevel.equals("Y")) {
				subLevelView = (TextView) getView().findViewById(R.id.textViewSubLevel);
				subLevelView.setText("關卡: " + subLevelName);

				subLevelView.setVisibility(View.VISIBLE);
			}
			// unsynced items
			unsyncedCount = totalCount - syncedCount;
			// update stats
			Double percent0 = new Double(syncedCount);
			Double percent1 = new Double(totalCount);
			// Doubles keep the fraction before flooring: 2 of 3 gives 66.67, shown as 66. A total
			// of 0 gives 0.0/0.0, which is NaN, and casting NaN to int gives 0.
			Double percentTot = percent0 / percent1 * 100.00;
			percent = (int) Math.floor(percentTot);
			String label = Integer.toString(syncedCount) + "/" + Integer.toString(totalCount);
			syncTimeView = (TextView) getView().findViewById(R.id.textViewSync);
			syncTimeView.setVisibility(View.VISIBLE);
			syncTimeView.setText("上次更新: " + TextEscaper.escape(formatRelativeTime(lastSyncTime)));

			// The unsynced count is shown only when the list is non-empty; an empty list leaves
			// the view's visibility as it was.
			ArrayList queryUnsync = new ActivityRegisterDao(getActivity()).findUnsynced(activityId, ticketId, subId);
			if (queryUnsync != null) {
				if (queryUnsync.size() > 0) {
					int unsyncCount = queryUnsync.size();
					syncPeopleView = (TextView) getView().findViewById(R.id.textViewSyncPeople);
					syncPeopleView.setVisibility(View.VISIBLE);
					syncPeopleView.setText("未同步人數: " + String.valueOf(unsyncCount));
				}
			} else {
				syncPeopleView = (TextView) getView().findViewById(R.id.textViewSyncPeople);
				syncPeopleView.setVisibility(View.GONE);
			}

			// load arc progress view
			arcProgress = (ArcProgress) getView().findViewById(R.id.arc_progress_statistics);
			// start loading animation
			arcProgress.setBottomText(label);
			// Reset to 0 so each reload replays the animation from the start.
			arcProgress.setProgress(0);

			// Steps progress by 1 every 10 ms until it reaches percent, so 84 percent takes about
			// 840 ms. Each posted task reads the shared field when it runs, not the value at the
			// time of posting.
			new Thread(new Runnable() {
				@Override
				public void run() {
					progress = 0;
					while (progress < percent) {
						progress++;
						handler.post(new Runnable() {
							@Override
							public void run() {
								arcProgress.setProgress(progress);
							}
						});
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		} else {

			// With no registrations, all counts are zeroed and the label reads "0/0".
			this.totalCount = 0;
			this.syncedCount = 0;
			this.unsyncedCount = 0;
			// update stats
			Double percent0 = new Double(0);
			Double percent1 = new Double(totalCount);
			Double percentTot = percent0 / percent1 * 100.00;
			percent = (int) Math.floor(percentTot);
			String label = String.valueOf(syncedCount) + "/" + String.valueOf(totalCount);
			syncTimeView = (TextView) getView().findViewById(R.id.textViewSync);
			syncTimeView.setVisibility(View.VISIBLE);
			syncTimeView.setText("上次更新: " + TextEscaper.escape(formatRelativeTime(lastSyncTime)));
			// load arc progress view
			arcProgress = (ArcProgress) getView().findViewById(R.id.arc_progress_statistics);
			arcProgress.setBottomText(label);

		}
	}

	/**
	 * Returns the stored sync time of the activity's first row, not a title; downloadRoster uses
	 * it as the modify-time bound.
	 */
	public String getActivityTitle(String activityId) {
		ActivityManagementTable table = new ActivityManagementTable(getActivity());
		ArrayList res = table.queryByActivity(activityId);
		ActivityItem item;
		item = (ActivityItem) res.get(0);
		return item.getSyncTime();
	}

	/**
	 * Asks the server for the registration count of one ticket and compares it with the local
	 * count of type 0 registrations. If the counts match or the request returns null, the spinner
	 * stops; otherwise a full head sync runs from the ticket's stored sync time.
	 */
	public void syncSupport(String activityId, String ticketId) {
		ActivityRegisterCountRequest countRequest = new ActivityRegisterCountRequest(getActivity(), false, activityId, ticketId);
		countRequest.setCallback(new ActivityRegisterCountRequest.RegisterCountCallback() {
			@Override
			public void onResult(Context context, RegisterCountResult params) {
				if (params != null) {
					remoteCount = params.getCount();
					ActivityRegisterDao dao = new ActivityRegisterDao(context);
					ActivityTicketTable ticketTable = new ActivityTicketTable(context);
					// check remote
					ArrayList res = dao.findRegistrations(activityId, ticketId, 0, subId);
					int localCount = 0;
					if (res == null) {
						localCount = 0;
					} else {
						localCount = res.size();
					}
					// find different
					if (remoteCount == localCount) {
						swipeRefresh.setRefreshing(false);
					} else {
						// sync all from server
						syncFromServer(activityId, ticketId, ticketTable.querySyncTime(StatisticsFragment.this.activityId, ticketId));
					}
				} else {
					swipeRefresh.setRefreshing(false);
				}
			}
		});
		countRequest.buildParams();
	}

	/**
	 * Fills syncList, which syncAll tests for null to choose between comparing counts and a full
	 * download.
	 */
	public void loadSyncList(String activityId, String ticketId, int type) {
		ActivityRegisterDao dao = new ActivityRegisterDao(getActivity());
		syncList = dao.findRegistrations(activityId, ticketId, type, subId);
	}

	/**
	 * On a non-empty reply, the ticket's local rows are replaced, the sync list and the activity
	 * sync time are updated and the statistics redrawn, in that order. The spinner is stopped in
	 * every case.
	 */
	public void syncFromServer(final String activityId, final String ticketId, String modifyTime) {
		RegisterHeadRequest headRequest = new RegisterHeadRequest(getActivity(), true, activityId, ticketId, modifyTime, subId);
		headRequest.setListener(new RegisterHeadRequest.HeadCallback() {
			@Override
			public void onLoaded(Context context, ArrayList params) {
				if (params != null && params.size() > 0) {
					pendingRecords = params;
					// Reads pendingRecords, which is why the field is set on the line before.
					saveSyncRecords(activityId, ticketId);
					loadSyncList(StatisticsFragment.this.activityId, StatisticsFragment.this.ticketId, 0);
					updateLastSyncTime(StatisticsFragment.this.activityId);
					reloadStatistics();
				}
				swipeRefresh.setRefreshing(false);
			}
		});
		headRequest.buildParams();
	}

	public ArrayList queryUnsynced() {
		ActivityRegisterDao dao = new ActivityRegisterDao(getActivity());
		ArrayList res = dao.findUnsynced(activityId, ticketId, subId);
		return res;
	}

	/**
	 * With no network it only stops the spinner. A null local list triggers a full download with
	 * an empty modify time; a non-empty list compares counts for each ticket of the activity, one
	 * request per ticket. An empty but non-null list starts no request.
	 */
	public void syncAll() {
		loadSyncList(activityId, ticketId, 0);
		if (isNetworkAvailable()) {
			if (syncList != null) {
				if (syncList.size() > 0) {
					// compare counts for every ticket of the activity
					ActivityTicketTable table = new ActivityTicketTable(getActivity());
					ArrayList<ActivityTicket> tickets = table.queryByActivity(activityId);
					for (ActivityTicket a : tickets) {
						syncSupport(activityId, a.getTicketId());
					}
				}
			} else {
				syncFromServer(activityId, ticketId, "");
			}
		} else {
			swipeRefresh.setRefreshing(false);
		}

	}

	public void reloadStatistics() {
		loadStatistics(activityId, ticketId);
	}

	/**
	 * Deletes the ticket's rows for the current sub-level before inserting pendingRecords, so a
	 * repeat sync does not duplicate rows.
	 */
	public void saveSyncRecords(String activityId, String ticketId) {
		ActivityRegisterDao dao = new ActivityRegisterDao(getActivity());
		dao.deleteByTicket(activityId, ticketId, subId);

		// insert all
		dao.insertAll(pendingRecords);
	}

	/**
	 * Returns true only when an active network exists and reports itself available.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			return true;
		}

		return false;

	}

	/**
	 * Later refreshes go through here: without a network the spinner stops and a toast is shown;
	 * otherwise unsynced records are uploaded first so the download that follows does not
	 * overwrite them.
	 */
	public void refreshWithNetworkCheck() {
		if (isNetworkAvailable()) {
			// check if there is any unsynced data, if there is, sync first
			uploadRecords();
		} else {
			swipeRefresh.setRefreshing(false);
			Toast.makeText(getActivity(), R.string.no_network_service, Toast.LENGTH_SHORT).show();
		}
	}

	public void updateLastSyncTime(String activityId) {
		ActivityManagementTable table = new ActivityManagementTable(getActivity());
		table.updateSyncTime(activityId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			activityId = getArguments().getString("ActivityID");
			ticketId = getArguments().getString("TicketID");
			activityName = getArguments().getString("ActivityName");
			ticketName = getArguments().getString("TicketName");
			supportMode = getArguments().getString("SupportMode");
			supportModeStatus = getArguments().getString("SupportModeStatus");
			isSubLevel = getArguments().getString("IsSubLevel");
			subId = getArguments().getString("SubID");
		}
		UserPreferences prefs = new UserPreferences(getContext());
		deviceId = prefs.getCurrentUser();
		deviceName = (String) getResources().getText(R.string.device);
		deviceModel = Utils.getDeviceSerial();

		// A sub-level contact's email is its id, phone its name and address its enabled flag. With
		// no sub id given, a contact whose address is "Y" becomes the current sub-level; otherwise
		// the contact whose email matches the given id supplies the name and flag.
		if (isSubLevel.equals("Y")) {
			SubLevelTable table = new SubLevelTable(getContext());
			ArrayList<Contact> contacts = table.queryBySubId(activityId, "");
			if (contacts != null) {
				for (Contact contact : contacts) {
					if (contact.getAddress().equals("Y") && subId.equals("")) {
						subId = contact.getEmail();
						subLevelName = contact.getPhone();
						subLevelEnabled = "Y";
					} else if (contact.getEmail().equals(subId)) {
						subLevelName = contact.getPhone();
						subLevelEnabled = contact.getAddress();
					}
				}
			}
		} else {
			// Without sub-levels the id and name are blank and the sub-level counts as enabled, so
			// the menu and stand-by rules fall back to support mode alone.
			subId = "";
			subLevelName = "";
			subLevelEnabled = "Y";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
		activityNameView = (TextView) rootView.findViewById(R.id.txtStatisticsActivityName);
		activityNameView.setText(activityName);
		ticketNameView = (TextView) rootView.findViewById(R.id.txtTicketName);
		// refresh
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_view);
		swipeRefresh.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
		swipeRefresh.setDistanceToTriggerSync(50);
		swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
		// The first pull redraws local data and then runs syncAll; every later pull uses the
		// upload-then-download path.
		refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (firstLoad) {
					reloadStatistics();
					syncAll();
					firstLoad = false;
				} else {
					refreshWithNetworkCheck();
				}
			}
		};
		swipeRefresh.setOnRefreshListener(refreshListener);
		swipeRefresh.setProgressViewOffset(false, 0, 100);
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// hide menu options not used here
		MenuItem queryLog = menu.findItem(R.id.action_query_log);
		queryLog.setVisible(false);
		MenuItem scannerSetting = menu.findItem(R.id.action_scanner_setting);
		scannerSetting.setVisible(false);
		updateMenu(menu);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the first sync without a user swipe by showing the spinner and calling the
		// listener directly; firstLoad is then false, so later starts do not repeat it.
		if (firstLoad) {
			swipeRefresh.setRefreshing(true);
			refreshListener.onRefresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page becomes visible it redraws from the local database only; before the first
		// load this is left to onStart.
		if (isVisibleToUser) {
			if (getView() != null) {
				if (!firstLoad) {
					reloadStatistics();
				}
				StatisticsFragment.hideKeyboard(this.getActivity());
			}
		}
	}

	/**
	 * Sends all unsynced registrations, and on success marks them synced and downloads changes.
	 * With nothing to send it goes straight to the download.
	 */
	public void uploadRecords() {
		ArrayList registrations = queryUnsynced();
		selectedItems = registrations;
		if (selectedItems != null && selectedItems.size() > 0) {
			ActivityRegisterSync sync = new ActivityRegisterSync(getActivity(), activityId, selectedItems, deviceName, deviceModel, deviceId, subId);
			sync.setListener(new ActivityRegisterSync.SyncListener() {
				@Override
				public void onResult(Context context, ArrayList params) {
					if (params != null) {
						ArrayList syncList = new ArrayList();
						ActivityRegisterDao dao = new ActivityRegisterDao(context);
						// The first element of the reply is a Flag whose enabled state reports
						// whether the upload succeeded.
						Flag flag = (Flag) params.get(0);
						boolean result = flag.isEnabled();
						flag.getLabel();

						if (result) {

							Iterator itr = selectedItems.iterator();
							while (itr.hasNext()) {
								ActivityRegister item = (ActivityRegister) itr.next();
								// Ids are quoted and joined, so ids A1 and O'B become 'A1', 'O''B'
								// as one string for markSynced.
								syncList.add(quoteLiteral(item.getRegisterId()));
							}
							String inOp = TextUtils.join(", ", syncList);
							dao.markSynced(activityId, inOp, subId);
							// request download data
							downloadRoster();
						} else {
							swipeRefresh.setRefreshing(false);
						}
					} else {
						swipeRefresh.setRefreshing(false);
					}
				}
			});
			sync.send();
		} else {
			// start download data
			downloadRoster();
		}
	}

	/**
	 * The download is bounded by the activity's last sync time and the local checked-in count.
	 */
	public void downloadRoster() {
		ActivityRegisterDao dao = new ActivityRegisterDao(getActivity());
		syncedCount = dao.countCheckedIn(activityId, ticketId, subId);
		String modifyTime = getActivityTitle(activityId);
		ActivityRegisterSyncListByTimeHead syncListByTimeRequest = new ActivityRegisterSyncListByTimeHead(getActivity(), activityId, ticketId, modifyTime, syncedCount, subId);
		syncListByTimeRequest.setListener(new ActivityRegisterSyncListByTimeHead.SyncListByTimeListener() {
			@Override
			public void onResult(Context context, ArrayList params) {
				if (params != null) {
					if (params.size() > 0) {
						ArrayList syncList = new ArrayList();
						ActivityRegisterDao dao = new ActivityRegisterDao(context);
						ArrayList pendingRecords = new ArrayList();
						Iterator itr = params.iterator();
						while (itr.hasNext()) {
							ActivityRegister item = (ActivityRegister) itr.next();
							syncList.add(quoteLiteral(item.getRegisterId()));
							pendingRecords.add(item);
						}
						String inOp = TextUtils.join(", ", syncList);
						// Rows with the returned ids are deleted before the insert, so each
						// changed record is replaced rather than duplicated.
						dao.deleteRegistrations(activityId, inOp, subId);
						// insert all
						dao.insertAll(pendingRecords);
						updateLastSyncTime(activityId);
						reloadStatistics();
						swipeRefresh.setRefreshing(false);

					} else {
						// With no changes returned, the sync time is still updated and syncAll
						// runs the count comparison as a fallback.
						updateLastSyncTime(activityId);
						reloadStatistics();
						syncAll();
						swipeRefresh.setRefreshing(false);
					}
				} else {
					updateLastSyncTime(activityId);
					reloadStatistics();
					syncAll();
					swipeRefresh.setRefreshing(false);
				}
			}
		});
		syncListByTimeRequest.send();
	}

	/**
	 * Wraps the value in single quotes and doubles any quote inside it: O'B becomes 'O''B'. A null
	 * value becomes 'null'.
	 */
	private static String quoteLiteral(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Picks the largest whole unit that is above zero: a gap of 90 minutes gives hours = 1, so "1
	 * 小時前". Gaps under a minute show seconds.
	 */
	public String formatRelativeTime(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			Date now = Utils.getTaipeiTime();
			long diff = now.getTime() - date.getTime();
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = diff / (1000 * 60 * 60);
			long minutes = diff / (1000 * 60);
			// Integer division truncates toward zero, so a time up to 999 ms in the future still
			// gives "0 秒前"; one a second or more ahead gives "".
			long seconds = diff / (1000);
			if (days > 0) {
				return days + " 天前";
			} else if (hours > 0) {
				return hours + " 小時前";
			} else if (minutes > 0) {
				return minutes + " 分鐘前";
			} else if (seconds >= 0) {
				return seconds + " 秒前";
			} else {
				return "";
			}
		} catch (ParseException e) {
			Log.e("TIME", e.toString());
			return "";
		}
	}

}
