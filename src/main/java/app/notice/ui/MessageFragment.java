/*
 * Shows the current user's notice messages in a RecyclerView inside a swipe-to-refresh layout,
 * with an empty icon and text when there is nothing to show. A pull, tryRefresh, or onResume with
 * no messages runs refreshMessages, which asks MessageLoader for a first page of 10. Stopping a
 * scroll on the last item runs loadMoreMessages, which asks for the next 10 after lastMsgId and
 * appends them. Both paths share the messages list, lastMsgId and the idle flag, which is cleared
 * while a load is pending and set again in the callback. If a load-more callback reports reset,
 * the fragment wipes local tables, the cached photo and login prefs, then restarts the activity.
 */
package app.notice.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.taltario.activitycloud.R;
import com.taltario.activitycloud.message.MessageDetailActivity;
import com.taltario.activitycloud.message.MessageDetailHtmlActivity;

import app.activity2.ActivityFileTable;
import app.activity2.ActivityManagementTable;
import app.activity2.ActivityRegisterDao;
import app.activity2.ActivityRegisterFieldTable;
import app.activity2.ActivityTicketTable;
import app.activity2.InfoZoneTable;
import app.activity2.MyActivityStore;
import app.activity2.RegisterSubLevelTable;
import app.activity2.SubLevelTable;

import app.auth2.UserPreferences;
import app.download.SystemPrefs;
import app.image.ImageLoader;
import app.image.ProductInfo;
import app.notice.data.MessageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MessageFragment extends Fragment
{
	private View rootView;
	private Context context;
	private TextView emptyView;
	private ImageView emptyIcon;

	private LinearLayout noticeLayout;
	/**
	 * Never assigned in this class; the refresh callback only clears it, and clears messages with
	 * it, when it is non-null.
	 */
	private app.ui.notice.NoticeListAdapter listBuffer = null;
	/**
	 * Recreated on every non-null refresh result; itemClickListener pushes updated read status to
	 * it.
	 */
	private MessageListAdapter listAdapter = null;
	/**
	 * Backing list for clicks and paging. Adapter positions index straight into it because
	 * NoticeRecyclerAdapter.setItems builds its rows in the same order.
	 */
	private ArrayList<ProductInfo> messages = null;

	private String receiverUserId;
	private String solutionId;
	private String solutionKey;
	/**
	 * Passed to MessageLoader with each request. It is set to 0 before a refresh and to the id of
	 * the last item of each non-empty page.
	 */
	private long lastMsgId;

	private View footerView;
	private boolean loadingMore = false;
	/**
	 * Set when a load-more page has fewer than 10 items or none; cleared at the start of each
	 * refresh.
	 */
	private boolean endReached = false;
	private int pageCount = 0;
	private MessageLoader loader = null;
	/**
	 * False from the start of a load until its callback runs. loadMoreMessages will not start a
	 * second load while it is false, and onDestroy only cancels a load while it is false.
	 */
	private boolean idle = true;
	private ProgressDialog progressDialog = null;
	private boolean userVisible = false;
	private boolean autoLoad = true;

	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerView;
	private MessageFragment.NoticeRecyclerAdapter recyclerAdapter;
	/**
	 * One slot per span, allocated on the first staggered scroll and reused after that.
	 */
	private int[] staggeredPositions;

	/**
	 * Written by onScrolled and read by onScrollStateChanged to decide whether the list has
	 * reached its end.
	 */
	private int lastVisiblePosition;

	/**
	 * Stays null until the first onScrolled call sets it from the attached layout manager.
	 */
	protected MessageFragment.LayoutManagerType layoutType;
	public enum LayoutManagerType {
		LINEAR, GRID, STAGGERED_GRID
	}

	/**
	 * Kept in a field so tryRefresh and onResume can start the same refresh path that a pull
	 * gesture starts.
	 */
	private SwipeRefreshLayout.OnRefreshListener refreshListener;

	/**
	 * Deletes every row from the activity-related local tables, in a fixed order. Only the
	 * load-more reset path calls it. The first exception stops the sequence silently, so any
	 * tables after that point stay filled.
	 */
	public void clearLocalCaches()
	{
		try {
			MyActivityStore store = new MyActivityStore(context);
			store.deleteAll();

			ActivityFileTable fileTable = new ActivityFileTable(context);
			fileTable.clearAll();

			ActivityManagementTable table2 = new ActivityManagementTable(context);
			table2.clearAll();

			ActivityTicketTable table3 = new ActivityTicketTable(context);
			table3.clearAll();

			ActivityRegisterDao registerTable = new ActivityRegisterDao(context);
			registerTable.deleteAll();

			ActivityRegisterFieldTable table4 = new ActivityRegisterFieldTable(context);
			table4.clearAll();

			SubLevelTable table5 = new SubLevelTable(context);
			table5.clearAll();

			RegisterSubLevelTable table6 = new RegisterSubLevelTable(context);
			table6.clearAll();

			InfoZoneTable table7 = new InfoZoneTable(context);
			table7.clearAll();
		}
		catch (Exception ex) {

		}
	}

	/**
	 * Removes the cached profile photo, which is named after the current user. For user "u1" that
	 * file is u1.png in the app files directory. Missing files and errors are ignored.
	 */
	public void deleteCachedImage()
	{
		try {
			UserPreferences prefs = new UserPreferences(getActivity());
			File filedir = context.getFilesDir();
			String filename = prefs.getCurrentUser() + ".png";
			File photofile = new File(filedir, filename);

			if (photofile.exists()) {
				photofile.delete();
			}
		}
		catch (Exception ex) {

		}
	}

	/**
	 * Returns false when no current user is stored or the logout flag is set; otherwise it returns
	 * true. resetUserPrefs sets the logout flag, so after a reset this returns false.
	 */
	public boolean checkLogin()
	{
		boolean retval = true;
		UserPreferences prefs = new UserPreferences(getActivity());

		if ( prefs.getCurrentUser().equals("") || prefs.isLogout() )
		{
			retval = false;
		}
		else {
			prefs.getEnglishName();
			prefs.getChineseName();
			prefs.getCompanyId();
			prefs.getEmail();
		}

		return retval;
	}

	/**
	 * Starts a full refresh from outside the fragment. The getView check means nothing happens
	 * before onCreateView has created swipeRefresh and refreshListener. Any exception is shown to
	 * the user as a toast.
	 */
	public void tryRefresh()
	{
		try {
			if (getView() != null) {
				if ( checkLogin() ) {
					swipeRefresh.setRefreshing(true);
					refreshListener.onRefresh();
				}
			}
		}
		catch ( Exception ex ) {
			Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Click handler for the ListView-style adapter. It picks the action by comparing the item's
	 * getThumbUrl with the enum names. H opens the HTML detail screen and T opens the plain detail
	 * screen. A, C and CI only show a toast with the item's icon URL, and any other value does
	 * nothing.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id)
		{
			if (messages.get(position).getThumbUrl().equals(ProductInfo.ProductCategory.H.toString()))
			{
				Intent in = new Intent(context, MessageDetailHtmlActivity.class);
				// The bundle is filled before the note is changed, so ReadStatus carries the
				// message's status from before the click.
				Bundle b = new Bundle();
				b.putInt("MsgId", messages.get(position).getId());
				b.putString("ReceiverUserId", receiverUserId);
				b.putString("SolutionId", solutionId);
				b.putString("ReadStatus", messages.get(position).getNote());
				b.putString("NoticeTitle", messages.get(position).getName());
				b.putString("NoticeContent", messages.get(position).getDescription());
				b.putString("CreateDate", messages.get(position).getLabel());
				in.putExtras(b);

				/*-- update read status of this message --*/
				messages.get(position).setNote("R");
				listAdapter.setItems(messages);

				startActivity(in);
			}
			else if (messages.get(position).getThumbUrl().equals(ProductInfo.ProductCategory.T.toString()))
			{
				Intent in = new Intent(context, MessageDetailActivity.class);
				Bundle b = new Bundle();
				b.putInt("MsgId", messages.get(position).getId());
				b.putString("ReceiverUserId", receiverUserId);
				b.putString("SolutionId", solutionId);
				b.putString("ReadStatus", messages.get(position).getNote());
				b.putString("NoticeTitle", messages.get(position).getName());
				b.putString("NoticeContent", messages.get(position).getDescription());
				b.putString("CreateDate", messages.get(position).getLabel());
				in.putExtras(b);

				/*-- update read status of this message --*/
				messages.get(position).setNote("R");
				listAdapter.setItems(messages);

				startActivity(in);
			}

			else if (messages.get(position).getThumbUrl().equals(ProductInfo.ProductCategory.A.toString())) {
				Toast.makeText(context, "A " + messages.get(position).getIconUrl(), Toast.LENGTH_SHORT).show();
			}

			else if (messages.get(position).getThumbUrl().equals(ProductInfo.ProductCategory.C.toString())) {
				Toast.makeText(context, "C " + messages.get(position).getIconUrl(), Toast.LENGTH_SHORT).show();
			}

			else if (messages.get(position).getThumbUrl().equals(ProductInfo.ProductCategory.CI.toString())) {
				Toast.makeText(context, "CI " +messages.get(position).getIconUrl(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * SolutionId stays null when there are no arguments, and the loaders then use the constructor
	 * without solution fields.
	 */
	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		if (getArguments() != null ) {
			solutionId = getArguments().getString("SolutionId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Views, the receiver id and both listeners are set up here. onResume and the load
		// callbacks depend on them being set.
		rootView = inflater.inflate(R.layout.fragment_message_r, container, false);
		context = getActivity(); //use get Activity to get context

		noticeLayout = (LinearLayout)rootView.findViewById(R.id.noticeLayout);
		recyclerView = (RecyclerView)rootView.findViewById(R.id.RecycleViewMessage);

		emptyView = (TextView)rootView.findViewById(android.R.id.empty);
		emptyIcon = (ImageView)rootView.findViewById(R.id.icon_message_content_message);

		footerView = View.inflate(getActivity(), R.layout.listview_loadingmore_footer, null);

		SystemPrefs prefs = new SystemPrefs(context);
		receiverUserId = prefs.getCurrentUser();

		swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_view);
		swipeRefresh.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);

		// A logged-in refresh resets lastMsgId to 0 so the loader starts again from the first
		// page. A logged-out refresh only shows the empty state.
		refreshListener = new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if (checkLogin()) {
					lastMsgId = 0;

					swipeRefresh.setRefreshing(true);
					refreshMessages();
				}
				else {
					emptyView.setText(R.string.title_emptydata);
					emptyIcon.setVisibility(View.VISIBLE);
					swipeRefresh.setRefreshing(false);
					showEmptyState();
				}
			}
		};
		swipeRefresh.setOnRefreshListener(refreshListener);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);

				// getChildCount counts attached child views and getItemCount counts adapter items,
				// so the test below only fires once the last adapter item has been seen.
				RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager)recyclerView.getLayoutManager();
				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();

				// Load more once scrolling stops at the last item
				if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisiblePosition >= totalItemCount - 1) {
					if (checkLogin()) {
						loadMoreMessages();
					}
					else {
						emptyView.setText(R.string.title_emptydata);
						emptyIcon.setVisibility(View.VISIBLE);

						// A logged-out user at the end of the list loses the in-memory messages
						// and sees an empty list.
						messages = null;
						recyclerAdapter.setItems(messages);
						swipeRefresh.setRefreshing(false);
						showEmptyState();
					}
				}
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				// Despite its name, this holds the pixel top of the first attached child. Refresh
				// is disabled while that row is scrolled partly off screen (top -30, for example)
				// and enabled at the very top of the list.
				int firstVisibleItemPosition = 0;
				if (recyclerView != null && recyclerView.getChildCount() != 0) {
					firstVisibleItemPosition = recyclerView.getChildAt(0).getTop();
				}
				swipeRefresh.setEnabled(firstVisibleItemPosition >= 0);

				RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

				// Determine Layout Manager if called for the first time
				if (layoutType == null) {
					// GridLayoutManager subclasses LinearLayoutManager, so a grid also matches
					// this first test and is recorded as LINEAR. Both types use
					// findLastVisibleItemPosition, so the result is the same.
					if (lm instanceof LinearLayoutManager) {
						layoutType = LayoutManagerType.LINEAR;
					} else if (lm instanceof GridLayoutManager) {
						layoutType = LayoutManagerType.GRID;
					} else if (lm instanceof StaggeredGridLayoutManager) {
						layoutType = LayoutManagerType.STAGGERED_GRID;
					} else {
						throw new RuntimeException(
								"Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
					}
				}

				// Set lastVisiblePosition according to layout type
				switch (layoutType) {
					case LINEAR:
						lastVisiblePosition = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
						break;
					case GRID:
						lastVisiblePosition = ((GridLayoutManager) lm).findLastVisibleItemPosition();
						break;
					case STAGGERED_GRID:
						StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) lm;
						// Each span reports its own last visible item, and the largest of them
						// counts as the last visible position.
						if (staggeredPositions == null) {
							staggeredPositions = new int[sglm.getSpanCount()];
						}
						sglm.findLastVisibleItemPositions(staggeredPositions);
						lastVisiblePosition = findMaxValue(staggeredPositions);
						break;
				}
			}
		});

		return rootView;
	}

	/**
	 * Cancels the loader only while a load is still pending, so its callback does not reach a
	 * fragment that has been torn down.
	 */
	@Override
	public void onDestroy() {
		if ( loader != null && !idle ) {
			loader.cancel3();
		}
		super.onDestroy();//must be called during destroying
	}

	/**
	 * A full refresh runs only when there are no messages and the user is logged in. Otherwise any
	 * existing messages are shown again, or the empty state is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Reload all messages only when there are none yet and the user is logged in
		boolean needGetMessage = false;
		if ( messages == null || messages.isEmpty() )
		{
			needGetMessage = checkLogin();
		}

		if ( needGetMessage )
		{
			swipeRefresh.setRefreshing(true);
			refreshListener.onRefresh();
		}
		else {
			// Falls back to finding the list through the activity if the field was never set.
			if (recyclerView == null) {
				recyclerView = (RecyclerView) getActivity().findViewById(R.id.RecycleViewMessage);
			}

			if ( messages != null ) {
				if (messages.size() > 0) {
					// An adapter is attached and bound here only when the RecyclerView has none
					// yet. A view that already has an adapter keeps its current rows.
					if (recyclerView.getAdapter() == null) {
						recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
						recyclerAdapter = new NoticeRecyclerAdapter();
						recyclerView.setAdapter(recyclerAdapter);

						recyclerAdapter.setItems(messages); //bind the set of items
					}
				}
				else {
					emptyView.setText(R.string.title_emptydata);
					emptyIcon.setVisibility(View.VISIBLE);
					showEmptyState();
				}
			}
			else {
				emptyView.setText(R.string.title_emptydata);
				emptyIcon.setVisibility(View.VISIBLE);
				showEmptyState();
			}
		}
	}

	/**
	 * Records visibility in userVisible. When the fragment becomes visible and has a view, it
	 * expands the activity's app bar with animation, and any failure there is ignored.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;

		if ( isVisibleToUser )
		{
			if ( getView() != null ) {
				try {
					//reset top nav bar!!
					AppBarLayout appBar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
					appBar.setExpanded(true, true);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Clears the stored solution id, marks the device token as needing registration, zeroes the
	 * password-modify date and sets logout. After this, checkLogin returns false.
	 */
	public void resetUserPrefs()
	{
		UserPreferences prefs = new UserPreferences(context);
		prefs.setSolutionId("");
		prefs.setDeviceTokenNeedReg(true);
		prefs.setCurrentUserPwdModifyDate(0);
		prefs.setLogout(true);
	}

	/**
	 * Finishes the hosting activity and launches it again with the same intent. Nothing happens
	 * when the fragment is detached.
	 */
	public void restartActivity()
	{
		Activity activity = getActivity();
		if ( activity != null ) {
			Intent in = activity.getIntent();
			activity.finish();
			activity.startActivity(in);
		}
	}

	/**
	 * Requests the first page (size 10, load-more flag false) starting from lastMsgId, which the
	 * refresh listener has already set to 0. Unlike loadMoreMessages it does not check idle, and a
	 * new loader replaces any earlier one.
	 */
	private void refreshMessages()
	{
		idle = false;
		endReached = false;

		SystemPrefs prefs = new SystemPrefs(getActivity());
		prefs.getCurrentUserAlias();
		receiverUserId = prefs.getCurrentUser();
		// The receiver id is read again from prefs so that a user change since onCreateView is
		// picked up.
		String username = prefs.getChineseName();

		if ( solutionId != null) {
			loader = new MessageLoader(context, receiverUserId, username, false, 10, lastMsgId, solutionId, solutionKey, false);
		}
		else {
			loader = new MessageLoader(context, receiverUserId, username, false, 10, lastMsgId, false);
		}
		loader.setLoadCallback(new MessageLoader.LoadCallback()
		{
			@Override
			public void onLoaded(Context context2, ArrayList <ProductInfo> result, boolean reset)
			{
				idle = true;
				if ( recyclerView.getAdapter() == null ) {
					recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
					recyclerAdapter = new NoticeRecyclerAdapter();
					recyclerView.setAdapter(recyclerAdapter);
				}

				if ( emptyView == null ) {
					emptyView = (TextView) rootView.findViewById(android.R.id.empty);
				}

				if ( emptyIcon == null ) {
					emptyIcon = (ImageView) rootView.findViewById(R.id.icon_message_content_message);
				}

				if ( listBuffer != null )
				{
					listBuffer.clear();

					if (messages != null) {
						messages.clear(); //clear old data
					}
				}

				if ( footerView == null ) {
					footerView = View.inflate(context2, R.layout.listview_loadingmore_footer, null);
				}

				// A non-null result replaces messages with the result list itself, and lastMsgId
				// becomes the id of its last item. A null result shows the empty state but leaves
				// messages as it was.
				if ( result != null ) {
					messages = result;
					if (result.size() > 0) {
						lastMsgId = result.get(result.size() - 1).getId();
					}

					listAdapter = new MessageListAdapter(context2, R.layout.listview_notice2);
					if ( recyclerView.getAdapter() == null ) {
						recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
						recyclerAdapter = new NoticeRecyclerAdapter();
						recyclerView.setAdapter(recyclerAdapter);
					}
					recyclerAdapter.setItems(messages);

					if ( messages.size() > 0 ) {
						emptyIcon.setVisibility(View.GONE);
						emptyView.setText("");
						showListState();
					}
					else {
						emptyView.setText(R.string.title_emptydata);
						emptyIcon.setVisibility(View.VISIBLE);
						showEmptyState();
					}
				}
				else
				{
					emptyView.setText(R.string.title_emptydata);
					emptyIcon.setVisibility(View.VISIBLE);
					showEmptyState();
				}

				// The spinner is stopped on every path through this callback.
				swipeRefresh.setRefreshing(false);
			}
		});

		loader.load();
	}

	/**
	 * Asks for the next 10 items after lastMsgId with the load-more flag true, then appends them
	 * to messages.
	 */
	private void loadMoreMessages()
	{
		showListState();
		// Posted so the spinner is turned on after the current layout pass.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(true);
			}
		});

		// While an earlier load is still pending, this returns without starting another one.
		if ( !idle ) {
			swipeRefresh.setRefreshing(false);
			return;
		}
		idle = false;

		SystemPrefs prefs = new SystemPrefs(getActivity());
		// This path passes the user alias where refreshMessages passes the Chinese name.
		String alias = prefs.getCurrentUserAlias();

		if ( solutionId != null ) {
			loader = new MessageLoader(context, receiverUserId, alias, true, 10, lastMsgId, solutionId, solutionKey, false);
		}
		else {
			loader = new MessageLoader(context, receiverUserId, alias, true, 10, lastMsgId, false);
		}
		loader.setLoadCallback(new MessageLoader.LoadCallback()
		{
			@Override
			public void onLoaded(Context context2, ArrayList<ProductInfo> result, boolean reset)
			{
				idle = true;
				// When the loader reports reset, the local caches and login state are wiped and
				// the activity is restarted instead of showing results.
				if ( reset )
				{
					deleteCachedImage();
					clearLocalCaches();
					resetUserPrefs();
					restartActivity();
				}
				else {
					if ( recyclerView.getAdapter() == null ) {
						recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
						recyclerAdapter = new NoticeRecyclerAdapter();
						recyclerView.setAdapter(recyclerAdapter);
					}

					if ( result != null ) {
						if (result.size() > 0) {
							lastMsgId = result.get(result.size() - 1).getId();
							// A full page of 10 leaves more pages possible. Example: a page of 7
							// items sets endReached and moves lastMsgId to the id of the 7th item.
							if (result.size() != 10) {
								endReached = true;
							}

							messages.addAll(result);
							recyclerAdapter.setItems(messages);
						} else {
							Toast errToast = Toast.makeText(context, context.getString(R.string.no_data), Toast.LENGTH_SHORT);
							errToast.setGravity(Gravity.CENTER, 0, 0);
							errToast.show();
							endReached = true;
						}
					}
					swipeRefresh.setRefreshing(false);
				}
			}
		});

		loader.load();
	}

	/**
	 * Hides the list and shows the empty icon and text. It is used whenever there is nothing to
	 * display.
	 */
	public void showEmptyState(){
		recyclerView.setVisibility(View.GONE);
		emptyIcon.setVisibility(View.VISIBLE);
		emptyView.setText(R.string.title_emptydata);
		emptyView.setVisibility(View.VISIBLE);
	}

	public void showListState(){
		recyclerView.setVisibility(View.VISIBLE);
		emptyIcon.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Assumes a non-empty array. For {7, 9, 8} it returns 9.
	 */
	private int findMaxValue(int[] a) {
		int max = a[0];
		for (int i : a) {
			if (i > max) {
				max = i;
			}
		}
		return max;
	}

	/**
	 * ListView-style adapter that holds its own copy of the items. It is used only for the
	 * read-status updates in itemClickListener, while the RecyclerView shows
	 * NoticeRecyclerAdapter.
	 */
	private class MessageListAdapter extends BaseAdapter {
		private boolean noStyle = false; //no customized color.

		public ArrayList items = new ArrayList();

		private Context context;
		private LayoutInflater inflater;
		private int itemLayoutRes;
		private SparseBooleanArray checkedItems;

		public MessageListAdapter(Context context, int resId) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.itemLayoutRes = resId;

			this.checkedItems = new SparseBooleanArray();
			new ImageLoader(context);
		}

		/**
		 * Replaces the contents with a copy of the given list, or empties it when the list is
		 * null, then notifies observers.
		 */
		public void setItems(ArrayList result) {
			if ( result == null ) {
				this.items.clear();
			} else {
				this.items.clear();
				this.items.addAll(result);
			}
			notifyDataSetChanged();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		public int getCount() {
			return this.items.size();
		}

		/**
		 * Item ids are simply the item's position in the list.
		 */
		public Object getItem(int location) {
			return this.items.get(location);
		}

		public long getItemId(int location) {
			return location;
		}

		/**
		 * Reuses the holder stored in the view tag when a row is recycled, so findViewById runs
		 * only once for each new row.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			ProductInfo currentItem = (ProductInfo) getItem(position);
			NoticeItemHolder holder;
			if (view == null) {
				view = this.inflater.inflate(this.itemLayoutRes, parent, false);

				holder = new NoticeItemHolder();
				holder.itemLayout = (RelativeLayout) view.findViewById(R.id.noticeListviewLayout);
				holder.titleView = (TextView) view.findViewById(R.id.notice_title);
				holder.contentView = (TextView) view.findViewById(R.id.notice_content);
				holder.dateView = (TextView) view.findViewById(R.id.notice_date);

				view.setTag(holder);
			} else {
				holder = (NoticeItemHolder) view.getTag();
			}

			holder.titleView.setText(currentItem.getName());

			String dispContent = currentItem.getIconUrl();
			holder.contentView.setText(dispContent);

			holder.dateView.setText(currentItem.getLabel());

			// Style the item by its read status
			if (!noStyle) {
				if ( currentItem.getNote().equals(ProductInfo.ProductMode.I.toString()) ) {
					holder.titleView.setTypeface(null, Typeface.BOLD);

					holder.contentView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

					holder.dateView.setTextColor(getResources().getColor(R.color.text0099ff));
				} else {
					holder.contentView.setTextColor(getResources().getColor(R.color.text999999));

					holder.dateView.setTextColor(getResources().getColor(R.color.textccccc));

					holder.titleView.setTypeface(null, Typeface.NORMAL);
				}
			}

			return view;
		}

		/*-- list item holder class --*/
		public class NoticeItemHolder {
			private RelativeLayout itemLayout;
			private TextView titleView;
			private TextView contentView;
			private TextView dateView;
		}
	}

	/**
	 * Adapter that holds one HashMap of display strings for each message. Clicks do not read these
	 * rows; they read the fragment's messages list by adapter position.
	 */
	public class NoticeRecyclerAdapter extends RecyclerView.Adapter {
		private ArrayList rows = new ArrayList();
		public ArrayList extraItems = new ArrayList();

		public NoticeRecyclerAdapter() {
			super();
		}

		/**
		 * Rebuilds every row from the given list, in the same order, so row i matches
		 * messages.get(i). MobileDisplayContent is always put as an empty string, and a null list
		 * simply empties the adapter.
		 */
		public void setItems(ArrayList result) {
			if ( result == null ) {
				this.rows.clear();
			} else {
				this.rows.clear();
				ArrayList data = new ArrayList();

				ProductInfo prodInfo;
				for (Iterator i = result.iterator(); i.hasNext();) {
					prodInfo = (ProductInfo) i.next();
					String msgId = String.valueOf(prodInfo.getId());
					String title = prodInfo.getName();
					String shortCont = prodInfo.getIconUrl();
					String cont = prodInfo.getDescription();
					String readStatus = prodInfo.getNote();
					String createDate = prodInfo.getLabel();
					HashMap dataMap = new HashMap();
					dataMap.put("MsgId", msgId);
					dataMap.put("MessageTitle", title);
					dataMap.put("ShortContent", shortCont);
					dataMap.put("MobileDisplayContent", "");
					dataMap.put("MessageContent", cont);
					dataMap.put("ReadStatus", readStatus);
					dataMap.put("CreateDate", createDate);
					data.add(dataMap);
				}

				this.rows.addAll(data);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return (rows.size());
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((NoticeRecyclerAdapter.NoticeRecyclerHolder)holder, position);
		}

		/**
		 * Shows the title, short content and date. A ReadStatus of "I" gets a bold title and
		 * highlighted colors; any other value gets a normal title and grey text.
		 */
		public void bindItem(NoticeRecyclerAdapter.NoticeRecyclerHolder holder, int position) {
			String title = (String)((HashMap) rows.get(position)).get("MessageTitle");
			holder.titleView.setText(title);

			String dispContent = (String) ((HashMap) rows.get(position)).get("ShortContent");
			holder.contentView.setText(dispContent);

			String createDate = (String) ((HashMap) rows.get(position)).get("CreateDate");
			holder.dateView.setText(createDate);

			String readStatus = (String) ((HashMap) rows.get(position)).get("ReadStatus");
			if ( readStatus.equals("I") ) {
				holder.titleView.setTypeface(null, Typeface.BOLD);

				holder.contentView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

				holder.dateView.setTextColor(getResources().getColor(R.color.text0099ff));

			} else {
				holder.titleView.setTypeface(null, Typeface.NORMAL);

				holder.contentView.setTextColor(getResources().getColor(R.color.text999999));

				holder.dateView.setTextColor(getResources().getColor(R.color.textccccc));
			}
		}

		@Override
		public NoticeRecyclerAdapter.NoticeRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_notice2, parent, false);
			NoticeRecyclerAdapter.NoticeRecyclerHolder holder = new NoticeRecyclerAdapter.NoticeRecyclerHolder(view);

			holder.titleView = (TextView) view.findViewById(R.id.notice_title);
			holder.contentView = (TextView) view.findViewById(R.id.notice_content);
			holder.dateView = (TextView) view.findViewById(R.id.notice_date);

			return holder;
		}

		/*-- list item holder class --*/
		public class NoticeRecyclerHolder extends RecyclerView.ViewHolder {
			private TextView titleView;
			private TextView contentView;
			private TextView dateView;

			public NoticeRecyclerHolder(View itemView) {
				super(itemView);

				itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// NO_POSITION means the item no longer has a valid adapter position, so
						// the click is ignored.
						if (getAdapterPosition() == RecyclerView.NO_POSITION) {
							return;
						}
						// Uses the same category dispatch as itemClickListener. The difference is
						// that it re-binds recyclerAdapter, so the row re-renders as read before
						// the detail screen opens.
						if (messages.get(getAdapterPosition()).getThumbUrl().equals(ProductInfo.ProductCategory.H.toString())) {
							Intent in = new Intent(context, MessageDetailHtmlActivity.class);
							Bundle b = new Bundle();
							b.putInt("MsgId", messages.get(getAdapterPosition()).getId());
							b.putString("ReceiverUserId", receiverUserId);
							b.putString("SolutionId", solutionId);
							b.putString("ReadStatus", messages.get(getAdapterPosition()).getNote());
							b.putString("NoticeTitle", messages.get(getAdapterPosition()).getName());
							b.putString("NoticeContent", messages.get(getAdapterPosition()).getDescription());
							b.putString("CreateDate", messages.get(getAdapterPosition()).getLabel());
							in.putExtras(b);

							/*-- update read status of this message --*/
							messages.get(getAdapterPosition()).setNote("R");
							recyclerAdapter.setItems(messages);

							startActivity(in);
						} else if (messages.get(getAdapterPosition()).getThumbUrl().equals(ProductInfo.ProductCategory.T.toString())) {
							Intent in = new Intent(context, MessageDetailActivity.class);
							Bundle b = new Bundle();
							b.putInt("MsgId", messages.get(getAdapterPosition()).getId());
							b.putString("ReceiverUserId", receiverUserId);
							b.putString("SolutionId", solutionId);
							b.putString("ReadStatus", messages.get(getAdapterPosition()).getNote());
							b.putString("NoticeTitle", messages.get(getAdapterPosition()).getName());
							b.putString("NoticeContent", messages.get(getAdapterPosition()).getDescription());
							b.putString("CreateDate", messages.get(getAdapterPosition()).getLabel());
							in.putExtras(b);

							/*-- update read status of this message --*/
							messages.get(getAdapterPosition()).setNote("R");
							recyclerAdapter.setItems(messages);

							startActivity(in);
						} else if (messages.get(getAdapterPosition()).getThumbUrl().equals(ProductInfo.ProductCategory.A.toString())) {
							Toast.makeText(context, "A " + messages.get(getAdapterPosition()).getIconUrl(), Toast.LENGTH_SHORT).show();
						} else if (messages.get(getAdapterPosition()).getThumbUrl().equals(ProductInfo.ProductCategory.C.toString())) {
							Toast.makeText(context, "C " + messages.get(getAdapterPosition()).getIconUrl(), Toast.LENGTH_SHORT).show();
						} else if (messages.get(getAdapterPosition()).getThumbUrl().equals(ProductInfo.ProductCategory.CI.toString())) {
							Toast.makeText(context, "CI " + messages.get(getAdapterPosition()).getIconUrl(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
}
