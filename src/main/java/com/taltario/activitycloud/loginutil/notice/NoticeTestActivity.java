/*
 * Lists notices in pages of ten through MessageLoader, narrowed by the SolutionId and CategoryId
 * intent extras when a solution id is given. onResume loads the first page when nothing is held
 * yet; scrolling to the footer fetches the next page, and a TB gesture or a second idle stop at
 * the top reloads from scratch. Paging uses lastItemId, the id of the last item received, as the
 * cursor, and 0 restarts from the beginning. The flags endReached and loading are shared between
 * the loader callbacks and the listeners to decide when a new request may start.
 */
package com.taltario.activitycloud.loginutil.notice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import java.util.ArrayList;

import app.download.SystemPrefs;
import app.download.GestureTouchListener;

import app.image.ProductInfo;

import app.ui.notice.NoticeListAdapter;

import app.notice.data.MessageLoader;

public class NoticeTestActivity extends AppCompatActivity {

    private LinearLayout noticeLayout;
    private ListView listView;
    private TextView emptyView;
    private View loadMoreFooter;
    private ProgressBar reloadProgress;
    private NoticeListAdapter noticeAdapter = null;

    private Context activityContext;
    private String accountId;
    /**
     * endReached is false while a loader runs and true once its callback fires, so it gates
     * reloads and cancellation; loading turns true when a short or empty next page shows nothing
     * more remains, and blocks next-page requests until loadFirstPage clears it. canRefresh
     * records that the list already rested at the top once.
     */
    private boolean loading = false, endReached, canRefresh = false;
    private ArrayList noticeList = null;
    /**
     * Id of the last received item, passed to MessageLoader as the paging cursor; set to 0 before
     * each reload from the start.
     */
    private long lastItemId;
    /**
     * Top offset of the first visible row from the latest scroll event; 0 means it sits flush with
     * the top.
     */
    private int firstChildTop = 0;
    private MessageLoader loadTask = null;
    private ProgressDialog progressDialog = null;
    private String solutionId;
    private String categoryId;
    /**
     * Shows the item's thumb URL as a long toast when that value equals one of the H, T, A, C or
     * CI category names; other values do nothing. Positions at or past the list size, such as the
     * footer row, are ignored.
     */
    android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView parent, View view, int position, long id) {
            if (noticeList == null || position >= noticeList.size()) return;

            if (((ProductInfo) noticeList.get(position)).getThumbUrl().equals(ProductInfo.ProductCategory.H.toString()) == true) {
                Toast.makeText(activityContext, ((ProductInfo) noticeList.get(position)).getThumbUrl(), Toast.LENGTH_LONG).show();
            } else if (((ProductInfo) noticeList.get(position)).getThumbUrl().equals(ProductInfo.ProductCategory.T.toString()) == true) {
                Toast.makeText(activityContext, ((ProductInfo) noticeList.get(position)).getThumbUrl(), Toast.LENGTH_LONG).show();

            } else if (((ProductInfo) noticeList.get(position)).getThumbUrl().equals(ProductInfo.ProductCategory.A.toString()) == true) {
                Toast.makeText(activityContext, ((ProductInfo) noticeList.get(position)).getThumbUrl(), Toast.LENGTH_LONG).show();

            } else if (((ProductInfo) noticeList.get(position)).getThumbUrl().equals(ProductInfo.ProductCategory.C.toString()) == true) {
                Toast.makeText(activityContext, ((ProductInfo) noticeList.get(position)).getThumbUrl(), Toast.LENGTH_LONG).show();

            } else if (((ProductInfo) noticeList.get(position)).getThumbUrl().equals(ProductInfo.ProductCategory.CI.toString()) == true) {
                Toast.makeText(activityContext, ((ProductInfo) noticeList.get(position)).getThumbUrl(), Toast.LENGTH_LONG).show();

            }
        }
    };

    /**
     * Loads a page of 10 starting from lastItemId, passing chineseName and false as the fourth
     * argument where loadNextPage passes true. The callback replaces the list and adapter rather
     * than appending.
     */
    private void loadFirstPage() {

        showLoadingState();

        endReached = false;
        loading = false;

        SystemPrefs pref = new SystemPrefs(this);
        pref.getCurrentUserAlias();
        String chineseName = pref.getChineseName();

        if (solutionId != null) {
            loadTask = new MessageLoader(activityContext, accountId, chineseName, false, 10, lastItemId, solutionId, categoryId, false);
        } else {
            loadTask = new MessageLoader(activityContext, accountId, chineseName, false, 10, lastItemId, false);
        }

        loadTask.setCallback(new MessageLoader.LoadCallback() {

            public void onLoad(Context context, ArrayList data, boolean hasSharedInfo) {
                // Marks the request finished, which lets the gesture, scroll refresh and next-page
                // load start again.
                endReached = true;

                if (reloadProgress == null) {
                    reloadProgress = (ProgressBar) findViewById(R.id.notice_reload);

                }

                if (listView == null) {
                    listView = (ListView) findViewById(R.id.notice_listview);
                }

                if (emptyView == null) {
                    emptyView = (TextView) findViewById(android.R.id.empty);
                }

                // Old rows are dropped first, so an empty result leaves an empty list showing the
                // empty text.
                if (noticeAdapter != null) {
                    noticeAdapter.clear();
                    if (noticeList != null) {
                        noticeList.clear();
                    }
                }

                if (loadMoreFooter == null) {
                    loadMoreFooter = View.inflate(context, R.layout.listview_loadingmore_footer, null);
                }

                reloadProgress.setVisibility(View.GONE);

                if (data != null && data.size() > 0) {
                    noticeList = data;
                    // If the last of ten items has id 41, lastItemId becomes 41 and loadNextPage
                    // continues after it.
                    lastItemId = ((ProductInfo) data.get(data.size() - 1)).getId();

                    // Only a full page of exactly 10 suggests more may exist, so the load-more
                    // footer is added; 9 items leave it off.
                    if (listView.getFooterViewsCount() == 0 && data.size() == 10) {
                        listView.addFooterView(loadMoreFooter);
                    }
                    noticeAdapter = new NoticeListAdapter(context, R.layout.listview_notice, noticeList);
                    noticeAdapter.setIgnoreUnread(false);
                    listView.setAdapter(noticeAdapter);
                } else { //無資料
                    emptyView.setText(R.string.title_emptydata);
                    listView.setEmptyView(emptyView);
                }
            }
        });

        loadTask.execute();

    }

    /**
     * Appends the page after lastItemId, passing the current user alias. A page shorter than 10 or
     * empty sets loading and removes the footer, so scrolling stops asking for more.
     */
    private void loadNextPage() {

        endReached = false;

        final SystemPrefs pref = new SystemPrefs(this);
        String userAlias = pref.getCurrentUserAlias();

        if (solutionId != null) {
            loadTask = new MessageLoader(activityContext, accountId, userAlias, true, 10, lastItemId, solutionId, categoryId, false);
        } else {
            loadTask = new MessageLoader(activityContext, accountId, userAlias, true, 10, lastItemId, false);
        }

        loadTask.setCallback(new MessageLoader.LoadCallback() {

            public void onLoad(Context context, ArrayList data, boolean hasSharedInfo) {
                endReached = true;
                if (listView == null) listView = (ListView) findViewById(R.id.notice_listview);

                if (data != null) {
                    if (data.size() > 0) {
                        lastItemId = ((ProductInfo) data.get(data.size() - 1)).getId();
                        // E.g. 7 items instead of 10 means this was the last page.
                        if (data.size() != 10) {
                            loading = true;
                            if (listView.getFooterViewsCount() > 0) listView.removeFooterView(loadMoreFooter);
                        }
                        // noticeList and noticeAdapter come from loadFirstPage; the scroll
                        // listener only calls here when both exist and the list is non-empty.
                        noticeList.addAll(data);
                        noticeAdapter.notifyDataSetChanged();
                    } else {
                        Toast toast = Toast.makeText(activityContext, activityContext.getString(R.string.no_data), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        loading = true;
                        if (listView.getFooterViewsCount() > 0) listView.removeFooterView(loadMoreFooter);
                    }
                }
            }
        });
        loadTask.execute();
    }

    /**
     * Shows the loading text as the list's empty view while the first page is fetched.
     */
    private void showLoadingState() {

        if (listView == null) listView = (ListView) findViewById(R.id.notice_listview);
        if (emptyView == null) emptyView = (TextView) findViewById(android.R.id.empty);
        emptyView.setText(R.string.loading_data);
        listView.setEmptyView(emptyView);

    }

    /**
     * Wires two reload paths and the next-page trigger; both reload paths require endReached, so a
     * running request is not restarted from them.
     */
    private void setupListeners() {

        if (noticeLayout == null) noticeLayout = (LinearLayout) findViewById(R.id.noticeLayout);
        if (listView == null) listView = (ListView) findViewById(R.id.notice_listview);
        if (reloadProgress == null) reloadProgress = (ProgressBar) findViewById(R.id.notice_reload);

        GestureTouchListener l = new GestureTouchListener();
        l.setConsumeEvents(true);
        l.setGestureListener(new GestureTouchListener.GestureListener() {

            public void onGesture(GestureTouchListener.Gesture gesture) {
                // A TB gesture on the layout reloads from cursor 0, but only when no request is
                // running.
                if (gesture.equals(GestureTouchListener.Gesture.TB)) {
                    if (endReached) {
                        lastItemId = 0;
                        loadFirstPage();
                    }
                }
            }

        });

        noticeLayout.setOnTouchListener(l);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstVisibleItemView = view.getChildAt(0);
                firstChildTop = (firstVisibleItemView != null) ? firstVisibleItemView.getTop() : 0;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (view != null && noticeAdapter != null) {
                    int firstVisibleItem = view.getFirstVisiblePosition();
                    // One past the last visible position: first 5 with 6 children gives 11, which
                    // exceeds 10 items only when the footer at position 10 is on screen.
                    int lastVisibleItem = firstVisibleItem + view.getChildCount();

                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (lastVisibleItem > noticeAdapter.getCount()) { //是否已滑到列尾

                            if (!loading && endReached && noticeList != null && noticeList.size() > 0) {
                                loadNextPage();
                            }


                        } else if (firstVisibleItem == 0 && view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0) { //是否已滑到列首
                            // Reload needs two idle stops at the top: the first sets canRefresh,
                            // provided the last scroll event left the first row at offset 0, and
                            // the next one reloads.
                            if (canRefresh) {
                                // A visible progress bar means a reload is already shown, so none
                                // is started.
                                if (reloadProgress.getVisibility() == View.GONE) {
                                    if (endReached) {
                                        reloadProgress.setVisibility(View.VISIBLE);
                                        lastItemId = 0;
                                        loadFirstPage();
                                    }
                                }
                            } else {
                                if (firstChildTop == 0) canRefresh = true;
                            }
                        } else {
                            // Stopping away from both ends clears canRefresh, so the two-step
                            // check at the top starts over.
                            canRefresh = false;
                        }
                    }

                }


            }

        });
    }

    /**
     * Caches views, inflates the footer, installs listeners and reads the current user; the first
     * load waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notice);

        solutionId = getIntent().getStringExtra("SolutionId");
        categoryId = getIntent().getStringExtra("CategoryId");
        activityContext = this;
        noticeLayout = (LinearLayout) findViewById(R.id.noticeLayout);
        listView = (ListView) findViewById(R.id.notice_listview);
        emptyView = (TextView) findViewById(android.R.id.empty);
        reloadProgress = (ProgressBar) findViewById(R.id.notice_reload);
        loadMoreFooter = View.inflate(this, R.layout.listview_loadingmore_footer, null);
        setupListeners();
        listView.setOnItemClickListener(itemClickListener);
        SystemPrefs pref = new SystemPrefs(activityContext);
        accountId = pref.getCurrentUser();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_notice, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Cancels only a loader whose callback hasn't run yet.
        if (loadTask != null && !endReached) loadTask.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.action_setting:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses notices already held, rebuilding the adapter only when the list view has none; with
     * no notices, starts a first-page load from cursor 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (noticeList != null && !noticeList.isEmpty()) {
            if (reloadProgress == null) reloadProgress = (ProgressBar) findViewById(R.id.notice_reload);
            if (listView == null) listView = (ListView) findViewById(R.id.notice_listview);
            if (loadMoreFooter == null) loadMoreFooter = View.inflate(this, R.layout.listview_loadingmore_footer, null);
            reloadProgress.setVisibility(View.GONE);
            if (noticeList.size() > 0) {

                // The footer is added back whenever none is attached, whatever the size of the
                // last page.
                if (listView.getFooterViewsCount() == 0) listView.addFooterView(loadMoreFooter);
                if (listView.getAdapter() == null) {
                    noticeAdapter = new NoticeListAdapter(activityContext, R.layout.listview_notice, noticeList);
                    noticeAdapter.setIgnoreUnread(true);

                    listView.setAdapter(noticeAdapter);
                    listView.setOnItemClickListener(itemClickListener);
                }
            } else {
                emptyView.setText(R.string.title_emptydata);
                listView.setEmptyView(emptyView);
            }
        } else {
            lastItemId = 0;
            loadFirstPage();
        }
    }

}
