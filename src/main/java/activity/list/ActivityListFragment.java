/*
 * Shows the signed-in user's open activities in a RecyclerView, with a swipe-to-refresh gesture
 * and an empty-state layout. loadActivities reads the stored session and sends an
 * ActivitySearchAll request. Its callback rebuilds the adapter, switches between the list and the
 * empty view, and records each activity's files in ActivityFileTable unless they are already
 * there. Each row's poster comes from a PNG in the app files directory when one exists. Otherwise
 * an ImageLoadTask downloads it, keeps it in an LruCache keyed by URL, writes it to disk, and
 * shows it only if the row's ImageView is still tagged with that URL.
 */
package activity.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.taltario.activitycloud.R;
import com.taltario.activitycloud.home.HomeDetailActivity;

import app.activity.ActivitySearchAll;

import app.activity.model.Activity2;
import app.activity.model.ActivityInfo2;

import app.activity2.ActivityFileTable;

import app.auth2.UserPreferences;

import app.task.BitmapLoaderTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private RecyclerView recyclerView;
    private ActivityAdapter adapter;
    private ActivitySearchAll activityRequest;
    /**
     * Set false while a search request is outstanding and true once its result arrives; onDestroy
     * cancels the request only while this is false.
     */
    private boolean loaded = true;
    private boolean initialLoad = true;
    private String companyId;
    private String userName;
    private String userEmail;
    private Context context;
    private View rootView;
    /**
     * Holds the last result list, or null after a null result; onResume redisplays it when
     * non-empty and otherwise starts a refresh.
     */
    private ArrayList activities;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * Keyed by poster URL and measured in bytes; created in onCreate, so it is null before that
     * runs.
     */
    LruCache<String, Bitmap> bitmapCache;

    /**
     * Returns null when nothing is cached under the URL.
     */
    private Bitmap getCachedBitmap(String String) {
        return bitmapCache.get(String);
    }

    /**
     * Reads "<fileName>.png" from the internal files directory; decodeFile yields null when the
     * file is missing or cannot be decoded.
     */
    private Bitmap readBitmapFile(String fileName) {
        File path = getActivity().getFilesDir();
        File file = new File(path, fileName + ".png");
        String filesToRead = file.getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(filesToRead);
        return bitmap;
    }

    /**
     * Creates or overwrites "<fileName>.png" in the internal files directory. An open failure is
     * printed and nothing is written; the stream is closed in a separate step whenever it was
     * opened.
     */
    private void writeBitmapFile(Bitmap bitmap,String fileName) {
        File path = context.getFilesDir();
        File file = new File(path, fileName + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first bitmap stored under a URL is kept; later puts for the same key are ignored.
     */
    private void putCachedBitmap(Bitmap bitmap, String String) {
        if (getCachedBitmap(String) == null) {
            bitmapCache.put(String, bitmap);
        }
    }

    /**
     * Tests only that the file exists, so an unreadable file still counts and readBitmapFile then
     * returns null for it.
     */
    private boolean hasBitmapFile(String fileName) {
        try {
            File path = context.getFilesDir();
            File file = new File(path, fileName + ".png");
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null for any non-200 status, any exception, or a stream BitmapFactory cannot decode.
     * The finally block disconnects and closes the stream even when the decoded bitmap is returned
     * from inside the try.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL urlToRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;

            }

            inputStream = urlConnection.getInputStream();

            if (inputStream != null) {
                // decoding stream data back into image Bitmap that android understands
                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                return bitmap;

            }
        } catch (Exception e) {

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    /**
     * sync is passed straight to ActivitySearchAll; the swipe refresh uses false. Offline, the
     * list is replaced by an empty adapter, the empty view is shown and the spinner is stopped
     * without any request.
     */
    public void loadActivities(final boolean sync) {
        if (!isNetworkAvailable()) {
            Toast.makeText(getActivity(), R.string.no_network_service, Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            adapter = new ActivityAdapter();
            recyclerView.setAdapter(adapter);
            adapter.setItems(null);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            showEmptyView();

        } else {
            loaded = false;
            loadUserSession();
            try {
                // If building or sending the request throws, the spinner stops and the exception
                // text is toasted, while loaded stays false.
                activityRequest = new ActivitySearchAll(getActivity(), "open", companyId, userName, userEmail, sync);
                ActivitySearchAll.SearchAllListener listener = new ActivitySearchAll.SearchAllListener() {
                    @Override
                    public void onResult(Context context, ArrayList result) {
                        // Marked first so that onDestroy after this point no longer cancels a
                        // finished request.
                        loaded = true;
                        if (result != null) {
                            activities = result;
                            // A new layout manager and adapter are installed on every result
                            // rather than updating the existing adapter.
                            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                            adapter = new ActivityAdapter();
                            recyclerView.setAdapter(adapter);
                            adapter.setItems(activities);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());

                            if (activities.size()>0) {

                                showListView();



                            }
                            else{
                                showEmptyView();

                            }
                            // Each activity's file list goes through saveActivities, which inserts
                            // only files not yet recorded.
                            for(ActivityInfo2 activityInfo : (ArrayList<ActivityInfo2>) result){
                                saveActivities(activityInfo.getFiles());
                            }

                        } else {
                            // activities becomes null here, so the next onResume starts another
                            // refresh instead of redisplaying.
                            activities = result;
                            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                            adapter = new ActivityAdapter();
                            recyclerView.setAdapter(adapter);
                            adapter.setItems(null);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            showEmptyView();
                        }
                        // Runs on both branches so the spinner always stops once a result arrives.
                        refreshLayout.setRefreshing(false);
                    }
                };

                activityRequest.setListener(listener);
                activityRequest.send();
            } catch (Exception e) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when a non-empty current user is stored and not marked logged out.
     * Otherwise the fields keep their earlier values, and loadActivities, which ignores the return
     * value, sends whatever they hold. An exception resets all three fields to empty strings.
     */
    public boolean loadUserSession() {
        try {
            UserPreferences userPreferences = new UserPreferences(getActivity());
            if(!"".equals(userPreferences.getCurrentUser()) && !userPreferences.isLogout()) {
                companyId = userPreferences.getCompanyId();
                userName = userPreferences.getCurrentUser();
                // fall back to the user name when no e-mail address is stored
                userEmail = userPreferences.getEmail();
                // For example, a stored e-mail of "none" has no "@", so the user name is sent in
                // its place.
                if(!userEmail.contains("@")){
                    userEmail = userPreferences.getCurrentUser();
                }

                return true;
            }else
                return false;
        } catch (Exception e) {
            userName = "";
            userEmail = "";
            companyId = "";
            return false;
        }
    }

    /**
     * Each file whose id and path are not found by hasSavedFile is copied into a new Activity2
     * with the same id, name, extension and path. The scratch list is cleared before each add, so
     * every insertActivities call carries exactly one record.
     */
    public void saveActivities(ArrayList<Activity2> activities2){
        ActivityFileTable activityFileTable = new ActivityFileTable(getActivity());
        ArrayList<Activity2> activityFILEInfo2s = new ArrayList<>();
        for (Activity2 activityFileInfo2: activities2) {
            if(!hasSavedFile(activityFileInfo2)) {
                activityFILEInfo2s.clear();
                Activity2 activityFileInfo2New = new Activity2(activityFileInfo2.getId(), activityFileInfo2.getFileName(), activityFileInfo2.getFileExt(), activityFileInfo2.getFilePath());
                activityFILEInfo2s.add(activityFileInfo2New);
                activityFileTable.insertActivities(activityFILEInfo2s);
            }
        }
    }

    /**
     * The list and the empty layout are kept mutually exclusive by this method and showListView.
     */
    public void showEmptyView(){

        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public void showListView(){

        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Holds the ImageView weakly so a pending download does not keep a discarded view alive.
     * playBillName names the PNG on disk, while imageUrl keys the memory cache and is compared
     * with the view's tag.
     */
    public class ImageLoadTask extends BitmapLoaderTask {

        private final WeakReference imageRef;
        private final String playBillName;
        private final String imageUrl;

        public ImageLoadTask(ImageView imageView, String PlayBillName, String imageUrl) {
            imageRef = new WeakReference(imageView);
            playBillName = PlayBillName;
            this.imageUrl = imageUrl;
        }

        @Override
        protected Object doInBackground(Object[] paramArrayOfString) {
            // The parameters are cast to String[], and loadBitmap downloads from their first
            // element; bindItem passes the same URL it gives as imageUrl.
            return this.loadBitmap((String[]) paramArrayOfString);
        }

        protected Bitmap loadBitmap(String... paramArrayOfString) {
            try {


                // A cache hit returns at once without touching the network.
                Bitmap localBitmap = getCachedBitmap(imageUrl);

                if (localBitmap != null) {
                    return localBitmap;
                }
               // A failed download returns null, which is not cached, so the view keeps the
               // placeholder.
               localBitmap = downloadBitmap(paramArrayOfString[0]);
                if (localBitmap != null) {
                    putCachedBitmap(localBitmap, imageUrl);
                }
                return localBitmap;
            } catch (Exception e) {
                // Any exception falls back to downloading a fixed image URL, and that result is
                // neither cached nor checked.
                return downloadBitmap("http://activities.example/ActivitiesAP/APP_ID/file/downloadplaybill?pic=PlayBill20170302133307.jpg&CompanyID=COMPANY_ID");
            }
        }

        @Override
        protected void onPostExecute(Object paramBitmap) {
            showBitmap((Bitmap) paramBitmap);
        }

        /**
         * A non-null bitmap is written to disk even when the task was cancelled or the view was
         * reused, so the next bind of that row reads the file instead of downloading again.
         */
        protected void showBitmap(Bitmap paramBitmap) {

            if (paramBitmap != null) {

                File path = context.getFilesDir();
                File file = new File(path, playBillName +".png");
                if(!file.exists()) {
                    writeBitmapFile(paramBitmap,playBillName);
                }


            }

            // A cancelled task is treated like a failed download and leads to the placeholder.
            if (isCancelled()) {
                paramBitmap = null;
            }
            ImageView imageView = null;


            if (this.imageRef != null) {
                imageView = (ImageView) this.imageRef.get();
            }
            if (imageView == null) {
                return;
            }
            if (paramBitmap != null) {
                // only show the bitmap if the view still belongs to this image
                if ((imageView.getTag() != null) && (imageView.getTag().equals(imageUrl))) {
                    imageView.setImageBitmap(paramBitmap);
                }
                return;
            }
            // Reached when the download failed or the task was cancelled; the row shows the
            // placeholder.
            Drawable icon = imageView.getContext().getResources().getDrawable(R.drawable.placeholder2);

            imageView.setImageDrawable(icon);
        }
    }

    @Override
    public void onDestroy() {
        // Only a request still pending is cancelled; a finished one has loaded set true.
        if (activityRequest != null && !loaded)
            activityRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The cast applies before the division, giving a quarter of the maximum heap in bytes; a
        // 268435456-byte heap gives a 67108864-byte budget.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory() / 4;
        bitmapCache = new LruCache<String, Bitmap>(maxMemory) {

            protected int sizeOfBitmap(String String, Bitmap bitmap) {
                return bitmap.getByteCount();
            }

            @Override
            protected int sizeOf(String String, Bitmap bitmap) {
                return sizeOfBitmap(String, bitmap);
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored for writeBitmapFile, hasBitmapFile and showBitmap, which read the files directory
        // through it.
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_index_activity_list_r, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.RecycleViewIndex);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.LinerLayoutEmpty);
        emptyIcon =(ImageView) rootView.findViewById(R.id.icon_history_content_ticket);
        emptyText = (TextView)  rootView.findViewById(R.id.activityEmpty);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_view);
        refreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);

        // Each swipe reloads without the sync flag; onResume also calls this listener directly.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadActivities(false);
            }
        };

        refreshLayout.setOnRefreshListener(refreshListener);

        // Places the refresh spinner so it travels from the top edge down to 100 pixels.
        refreshLayout.setProgressViewOffset(false, 0, 100);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Refresh stays enabled only while the first laid-out row's top is at or below the
                // list's top edge; if that row has scrolled to top -40 the gesture is disabled,
                // and an empty list gives 0 and leaves it enabled.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty held list is shown again without a network call.
        if (activities != null && !activities.isEmpty()) {
            if (activities != null) {
                if (activities.size() > 0) {

                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                    adapter = new ActivityAdapter();
                    recyclerView.setAdapter(adapter);
                    adapter.setItems(activities);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    showListView();
                }
                else{
                    showEmptyView();

                }
            }
        } else {
            // start refreshing
            refreshLayout.setRefreshing(true);
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (isVisibleToUser) {
                if (getView() != null) {
                    AppBarLayout appBar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
                    appBar.setExpanded(true, true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when ActivityFileTable holds at least one row matching this file's id and path.
     */
    public boolean hasSavedFile(Activity2 activityFileInfo2){
        ActivityFileTable activityFileTable = new ActivityFileTable(getActivity());
        ArrayList<Activity2> activityFILEInfo2 = activityFileTable.queryActivities(activityFileInfo2.getId(), activityFileInfo2.getFilePath());
        if(activityFILEInfo2!=null && activityFILEInfo2.size()>0){
            return true;
        }
        return false;
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as
     * unavailable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }
    public class ActivityAdapter extends RecyclerView.Adapter {

        /**
         * setItems replaces this with the caller's list reference, so the adapter and the
         * fragment's activities field share one list.
         */
        public ArrayList items = new ArrayList();

        public class ActivityViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView timeView;
            private ImageView imageView;

            public ActivityViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition() returns NO_POSITION (-1) during a pending layout
                        // change; the click is ignored then.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The position is taken at click time, so it refers to the row's current
                        // place in items.
                        ActivityInfo2 item = (ActivityInfo2) items.get(position);

                        // Three parallel arrays, where index i in each describes the same file; an
                        // activity with two files gives three arrays of length two.
                        String[] ArrayFileName = new String[item.getFiles().size()];
                        String[] ArrayFileExt = new String[item.getFiles().size()];
                        String[] ArrayFilePath = new String[item.getFiles().size()];

                        for (int i = 0; i < item.getFiles().size(); i++) {
                            ArrayFileName[i] = ((Activity2) item.getFiles().get(i)).getFileName();
                            ArrayFileExt[i] = ((Activity2) item.getFiles().get(i)).getFileExt();
                            ArrayFilePath[i] = ((Activity2) item.getFiles().get(i)).getFilePath();
                        }

                        // The activity's fields travel as extras under fixed keys; rows opened
                        // from this list always carry NoShowSignButton as false.
                        Intent intent = new Intent(ActivityListFragment.this.getActivity(), HomeDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ActivityID", item.getActivityId());
                        bundle.putString("ActivityName", item.getName());
                        bundle.putString("ActivityTime", item.getStartTime());
                        bundle.putString("ActivityTimeEnd", item.getEndTime());
                        bundle.putString("ActivityDescription", item.getDescription());
                        bundle.putString("ActivityContactWindow", item.getContactWindow());
                        bundle.putString("ActivityOrganizer", item.getOrganizer());
                        bundle.putString("ActivityContactEmail", item.getContactEmail());
                        bundle.putString("ActivityContactTel", item.getContactTel());
                        bundle.putString("BookingStatus", item.getBookingStatus());
                        bundle.putInt("TicketNum", item.getTicketNum());
                        bundle.putBoolean("NoShowSignButton", false);
                        bundle.putStringArray("ArrayFileName", ArrayFileName);
                        bundle.putStringArray("ArrayFileExt", ArrayFileExt);
                        bundle.putStringArray("ArrayFilePath", ArrayFilePath);
                        bundle.putString("PlayBillName", item.getPlayBillName());
                        bundle.putString("IsNoNeedSign", item.getIsNoNeedSign());
                        bundle.putString("NoNeedSignRemark", item.getNoNeedSignRemark());
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Start and end are parsed as "yyyy-MM-dd HH:mm" and shown as date only, so a value with a
         * time of 09:30 loses the time part. Formatting runs only after both parse, so if either
         * fails the text becomes just " ~ ".
         */
        public void bindItem(ActivityViewHolder holder, int position) {
            ActivityInfo2 activityInfo2 = (ActivityInfo2) items.get(position);

            String startDate = "";
            String endDate = "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date st = sdf.parse(activityInfo2.getStartTime());
                Date ed = sdf.parse(activityInfo2.getEndTime());
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                startDate = sdf.format(st);
                endDate = sdf.format(ed);
            } catch (Exception e) {
            }


            holder.nameView.setText(activityInfo2.getName());
            holder.timeView.setText(startDate + " ~ " + endDate);

            try {

                // The placeholder and tag are set before any load, so a reused holder does not
                // keep the previous row's image and ImageLoadTask can check the tag.
                Drawable icon = holder.imageView.getContext().getResources().getDrawable(R.drawable.placeholder2);

                holder.imageView.setImageDrawable(icon);
                holder.imageView.setTag(activityInfo2.getPlayBillUrl());
                // A poster already on disk wins; the network is used only when the PNG file is
                // missing.
                if (!hasBitmapFile(activityInfo2.getPlayBillName())) {
                    ImageLoadTask task = new ImageLoadTask(holder.imageView,activityInfo2.getPlayBillName(), activityInfo2.getPlayBillUrl());
                    task.execute(new String[]{activityInfo2.getPlayBillUrl()});
                } else{
                    holder.imageView.setImageBitmap(readBitmapFile(activityInfo2.getPlayBillName()));

                }


            } catch (Exception e) {
            }


        }

        @Override
        public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_list_r, null);
            ActivityViewHolder viewHolder = new ActivityViewHolder(itemView);
            viewHolder.nameView = (TextView) itemView.findViewById(R.id.txtActivityName);
            viewHolder.timeView = (TextView) itemView.findViewById(R.id.txtActivityTime);
            viewHolder.imageView = (ImageView) itemView.findViewById(R.id.imgIndex);

            return viewHolder;
        }

        /**
         * Null empties the current list in place; any other value replaces the reference. Either
         * way the whole list is redrawn.
         */
        public void setItems(ArrayList result) {
            if (result == null) {
                items.clear();
            } else {
                items = result;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ActivityViewHolder) holder, position);
        }
    }


}
