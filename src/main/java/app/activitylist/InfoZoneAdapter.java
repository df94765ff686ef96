/*
 * Feeds a RecyclerView of collapsible information cards, choosing one of four row layouts from
 * each item's numeric type string. Tapping a row flips the expanded flag stored on its InfoItem
 * and rebinds that position, and the holder's populate then shows or hides its sub item and arrows
 * to match. Type 1 rows render item HTML in a WebView that serves cached images, starts downloads
 * on misses and routes image taps through a script bridge. Type 2 and 4 rows fill themselves from
 * stored activity and registration records, and type 3 rows list sub-level check-in rows. The
 * adapter-level downloadTask is written by web rows and cleared by ImageLoadCallback.
 */
package app.activitylist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.taltario.activitycloud.R;
import com.taltario.activitycloud.ShareFileProvider;
import com.taltario.activitycloud.home.HomeActivityMoreActivity;
import com.taltario.activitycloud.management.RegisterDetailActivity;
import com.taltario.activitycloud.more.ImageViewerActivity;
import com.taltario.activitycloud.more.MediaLoader;

import app.activity.ActivityDfsFileRequest;
import app.activity.model.Activity2;
import app.activity.model.ActivityDetail;
import app.activity.model.ActivityInfo2;
import app.activity.model.Address;
import app.activity2.ActivityFileTable;
import app.activity2.MyActivityStore;
import app.activity2.RegisterSubLevelTable;
import app.download.HttpRequestTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static app.attrs.TextEscaper.escape;

/**
 * Raw adapter whose four inner holder classes are inner (not static) classes, so they reach the
 * adapter's downloadTask field and isWebUri helper directly.
 */
public class InfoZoneAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements are cast to InfoItem on every access; a null list is treated as
     * empty by getItemCount only, so binding with a null list would fail.
     */
    private List items;
    /**
     * Holds the most recent image download started by any web row's request interception; each
     * cache miss overwrites it and ImageLoadCallback.onFinished resets it to null.
     */
    private HttpRequestTask downloadTask;

    /**
     * Keeps the caller's list reference directly, so later changes to that list show up after the
     * caller notifies the adapter.
     */
    public InfoZoneAdapter(List items) {
        this.items = items;
    }

    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public int getItemCount() {
        // An absent list reports zero rows rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is a string parsed on each call; "1" to "4" pick the dedicated layouts,
        // any other integer falls to the fallback layout, and a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(((InfoItem) items.get(position)).getItemType());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The item is captured final so the click listener below toggles this exact item even
        // after the holder is recycled.
        final InfoItem item = (InfoItem) items.get(position);

        //4 components
        if(holder.getItemViewType() == 1) {
            ((WebItemViewHolder) holder).populate(item);
        }else if(holder.getItemViewType() == 2){
            ((ActivityViewHolder) holder).populate(item);

        }else if(holder.getItemViewType() == 3){
            ((SubLevelViewHolder) holder).populate(item);
        }else if(holder.getItemViewType() == 4){
            ((RegisterViewHolder) holder).populate(item);
        }

        // Every row, whatever its type, gets the same expand toggle; types outside 1 to 4 are not
        // populated above but still respond to taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expansion state lives on the InfoItem, not the holder, so a recycled holder
                // shows the right state once populate runs again.
                item.setExpanded(!item.isExpanded());
                // Rebinding just this position makes populate re-run and flip the arrow and sub
                // item visibility; the position is the one captured at bind time.
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Mirrors getItemViewType: 1 web, 2 activity, 3 sub-level, 4 registration, anything else a
     * WebItemViewHolder on the fallback layout, which must still contain the ids that holder looks
     * up.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //4 components
        if(viewType == 1)
        {
            View view1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_infozone, parent, false);
            return new WebItemViewHolder(view1);
        }else if(viewType == 2)
        {
            View view2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_infozone_act, parent, false);
            return new ActivityViewHolder(view2);
        }else if(viewType == 3)
        {
            View view3 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_expand_register_sublevel, parent, false);
            return new SubLevelViewHolder(view3);
        }else if(viewType == 4)
        {
            View view4 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_expand_register, parent, false);
            return new RegisterViewHolder(view4);
        }
        else
        {
            // Fallback for unknown types; the holder still calls findViewById for the web row ids,
            // so missing views become null fields that populate would dereference if it were ever
            // called.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_movie_test, parent, false);
            return new WebItemViewHolder(view);
        }

    }


    /**
     * Row that shows a title and genre and, when expanded, renders the item's HTML in an embedded
     * WebView with image caching and tap handling wired in populate.
     */
    public class WebItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView genreView;
        private View subItemView;
        private ImageView arrowUpView;
        private ImageView arrowDownView;
        private WebView webView;
        private Context context;

        /**
         * Looks up the shared header views plus the genre label and WebView; the context is the
         * inflating view's context and is later used to launch external viewers.
         */
        public WebItemViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.item_title);
            genreView = (TextView) view.findViewById(R.id.sub_item_genre);
            subItemView = view.findViewById(R.id.sub_item);
            webView = (WebView) view.findViewById(R.id.sub_item_webview);
            context = view.getContext();

            arrowUpView = (ImageView) view.findViewById(R.id.ivArrowUp);
            arrowDownView = (ImageView) view.findViewById(R.id.ivArrowDown);
        }

        /**
         * Each bind reconfigures the WebView from scratch and reloads the HTML, so a recycled
         * holder shows the new item's content.
         */
        private void populate(InfoItem item) {
            final boolean expanded = item.isExpanded();

            // Collapsed shows the down arrow and hides the body; expanded shows the up arrow and
            // the body.
            arrowDownView.setVisibility(expanded ? View.GONE : View.VISIBLE);
            arrowUpView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            subItemView.setVisibility(expanded ? View.VISIBLE : View.GONE);


            titleView.setText(item.getTitle());
            genreView.setText(item.getGenre());

            // A plain client is installed first; the custom client with image interception and
            // link handling replaces it below after loadData is issued.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            // Disables the HTTP cache so page resources are refetched; images are instead served
            // from MediaLoader's own cache by shouldInterceptRequest.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // A fresh bridge is created per bind and registered under the name the injected script
            // calls, window.injectedObject.
            JsImageBridge jsImageBridge = new JsImageBridge(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(jsImageBridge,"injectedObject");

            String data = item.getHtml();
            // Prepends a style rule that lets images keep their aspect ratio and shrink to the
            // WebView width; a null encoding means the HTML is passed as plain text rather than
            // base64.
            webView.loadData("<style>img{display: inline;height: auto;max-width: 100%;}</style>" + data,
                    "text/html; charset=UTF-8", null);

            // Handles three things: wiring image taps once the page is loaded, serving cached
            // images, and sending web links to an outside app.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after load so the img elements exist: each one gets an onclick that
                    // passes its src attribute to JsImageBridge.imageClick.
                    webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++){objs[i].onclick=function(){window.injectedObject.imageClick(this.getAttribute(\"src\"));}}})()");
                    super.onPageFinished(view, url);
                }

                // String-based interception, used by older WebView versions; the
                // WebResourceRequest overload below repeats the same logic.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    String filename = "";
                    // Only URLs that contain .png or .jpg and do not contain charset=UTF-8 are
                    // handled; everything else, including the page document, loads normally.
                    if ((url.contains(".png")|| url.contains(".jpg")) && !url.contains("charset=UTF-8")) {
                        filename = url.substring(url.lastIndexOf("=") + 1, url.length());
                        String filenameSplit[] = filename.split("\\.");
                        InputStream streamPhoto = null;
                        try{
                            // Looks up the bitmap under the same "PIC" window and key that
                            // JsImageBridge.imageClick later passes to the image viewer.
                            Bitmap bmp = MediaLoader.getCachedBitmap(view.getContext(), "PIC", filenameSplit[0]);
                            if (bmp==null) {
                                // not cached yet: start a download and let the WebView load it itself
                                downloadTask = MediaLoader.loadBitmap(view.getContext(), url, "PIC", filenameSplit[0],false,null, new ImageLoadCallback(view.getContext()));
                                // On a cache miss a download into the cache is started, and
                                // returning the default lets the WebView fetch this image itself
                                // in the meantime.
                                return super.shouldInterceptRequest(view, url);
                            }
                            // A cached bitmap is recompressed at full quality into memory and
                            // served as the response body, so no network request is made.
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            byte[] bytes = out.toByteArray();
                            streamPhoto = new ByteArrayInputStream(bytes);
                            }catch (Exception e) {
                                e.printStackTrace();
                        }
                        // If the lookup or recompression throws, the stream stays null and this
                        // response carries no body for the image.
                        return new WebResourceResponse("image/png", "utf-8", streamPhoto);
                    }
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request){
                    String filename = "";
                    request.getUrl().toString();
                    if ((request.getUrl().toString().contains(".png")|| request.getUrl().toString().contains(".jpg")) && !request.getUrl().toString().contains("charset=UTF-8")) {
                        filename = request.getUrl().toString().substring(request.getUrl().toString().lastIndexOf("=") + 1, request.getUrl().toString().length());
                        String filenameSplit[] = filename.split("\\.");
                        InputStream streamPhoto = null;
                        try{
                            Bitmap bmp = MediaLoader.getCachedBitmap(view.getContext(), "PIC", filenameSplit[0]);
                            if (bmp==null) {

                                downloadTask = MediaLoader.loadBitmap(view.getContext(), request.getUrl().toString(), "PIC", filenameSplit[0],false,null, new ImageLoadCallback(view.getContext()));
                                return super.shouldInterceptRequest(view, request);
                            }
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            byte[] bytes = out.toByteArray();
                            streamPhoto = new ByteArrayInputStream(bytes);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returned for every matching image URL, with a null stream when an
                        // exception occurred before the bytes were built.
                        return new WebResourceResponse("image/png", "utf-8", streamPhoto);

                    }
                    return super.shouldInterceptRequest(view, request);
                }




                // Returns true for every link, so the WebView never navigates on its own: http and
                // https links open in an external app, other schemes are reloaded into this
                // WebView explicitly.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    Uri uri = Uri.parse(url);
                    if (isWebUri(uri))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }else
                        view.loadUrl(url);

                    return true;
                }
            });



        }

    }

    /**
     * Row for an activity summary: name, date range, count, contacts, description, cover image and
     * a tappable list of attachment files, all read from local stores on each bind.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View subItemView;
        private ImageView arrowUpView;
        private ImageView arrowDownView;
        private Context context;

        private TextView nameView;
        private TextView timeView;
        private TextView ticketNumView;
        private TextView descriptionView;
        private TextView companyView;
        private TextView personView;
        private TextView telView;
        private TextView mailView;
        private TextView descriptionMoreView;
        private ImageView imageView;
        private LinearLayout fileLayout;


        /**
         * Date-only forms of startTime and endTime; they keep the previous bind's values, or null
         * on a first bind, if parsing fails in populate.
         */
        private String startDate ;
        private String endDate ;
        private int ticketNum ;

        private String activityId;
        private String activityCode;
        private String startTime;
        private String endTime;
        private String contactCompany;
        private String contactPerson;
        private String contactMail;
        private String contactTel;
        private String description;
        /**
         * String tokens passed to createLayoutParams, which compares them by text.
         */
        private String wrapContent = "WRAP_CONTENT";
        private String matchParent = "MATCH_PARENT";
        private String imageKey;
        /**
         * Dynamic file rows and the separator added to fileLayout on the last bind, tracked so the
         * next bind can remove exactly those views.
         */
        private ArrayList<View> fileViews = new ArrayList<>();

        /**
         * Parallel arrays indexed together: element i of names, urls and ids describes the same
         * file; the second trio aliases the first.
         */
        private String[] fileNames;
        private String[] fileUrls;
        private String[] fileIds;
        private String[] names;
        private String[] urls;
        private String[] ids;

        private ArrayList summaries ;
        private ActivityInfo2 summary ;
        private ActivityDetail detail;

        /**
         * Finds the header views and every detail field view once; populate only sets their
         * contents.
         */
        public ActivityViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.item_title);
            subItemView = view.findViewById(R.id.sub_item);
            context = view.getContext();

            arrowUpView = (ImageView) view.findViewById(R.id.ivArrowUp);
            arrowDownView = (ImageView) view.findViewById(R.id.ivArrowDown);


            //component2
            nameView = (TextView) view.findViewById(R.id.txtActivityNameDetail);
            timeView = (TextView) view.findViewById(R.id.txtActivityTimeDetail);
            ticketNumView = (TextView) view.findViewById(R.id.txtActivityTicketNum);
            descriptionView = (TextView) view.findViewById(R.id.txtActivityDescription);
            companyView = (TextView) view.findViewById(R.id.txtContactCompany);
            personView = (TextView) view.findViewById(R.id.txtContactPeople);
            telView = (TextView) view.findViewById(R.id.txtContactTel);
            mailView = (TextView) view.findViewById(R.id.txtContactMail);
            descriptionMoreView = (TextView) view.findViewById(R.id.txtActivityDescriptionMore);
            imageView = (ImageView) view.findViewById(R.id.imageViewIndexDetail);
            fileLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFile);



        }

        /**
         * Reads the activity record by the item's activity id, then its file list, copies the
         * fields, formats dates and rebuilds the dynamic file rows.
         */
        private void populate(InfoItem item) {
            final boolean expanded = item.isExpanded();

            arrowDownView.setVisibility(expanded ? View.GONE : View.VISIBLE);
            arrowUpView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            subItemView.setVisibility(expanded ? View.VISIBLE : View.GONE);


            titleView.setText(item.getTitle());

            //Component2 - activity summary detail
            MyActivityStore myActivityStore = new MyActivityStore(context);
            // The result is dereferenced without a check, so the store must hold a record for the
            // item's activity id before this row is bound.
            detail = myActivityStore.findLatestActivity(item.getActivityId());

            //get activity file list
            ArrayList<Activity2> activityList = new ActivityFileTable(itemView.getContext()).queryActivities(detail.getActivityId(), "");
            // A null file query is treated as an empty list, which later hides the file section.
            if (activityList == null) activityList = new ArrayList<>();
            fileNames = new String[activityList.size()];
            fileUrls = new String[activityList.size()];
            fileIds = new String[activityList.size()];

            for (int i = 0; i < activityList.size(); ++i) {
                fileNames[i] = activityList.get(i).getFileName();
                fileUrls[i] = activityList.get(i).getFileUrl();
                fileIds[i] = activityList.get(i).getFileId();
            }

            activityId = detail.getActivityId();
            activityCode = detail.getActivityCode();
            startTime = detail.getActivityStartTime();
            endTime = detail.getActivityEndTime();
            contactCompany = detail.getContactCompany();
            contactPerson = detail.getContactPerson();
            contactMail = detail.getContactMail();
            contactTel = detail.getContactTel();
            description = detail.getDescription();
            // The stored count is a string; a non-numeric value throws NumberFormatException here.
            ticketNum = Integer.parseInt(detail.getTicketNum());

            names = fileNames;
            urls = fileUrls;
            ids = fileIds;
            imageKey = detail.getImageKey();

            // Builds a one-element summary list from the copied fields; nothing later in this
            // method reads it.
            summary = new ActivityInfo2(activityId, activityCode, startTime, description, contactCompany, contactPerson, ticketNum);
            summaries = new ArrayList<ActivityInfo2>();
            summaries.add(summary);

            // Parses both timestamps as "yyyy-MM-dd HH:mm" and reformats them as "yyyy-MM-dd",
            // dropping the time; any parse failure is swallowed and leaves the date fields
            // unchanged.
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date1, date2;
                date1 = simpleDateFormat.parse(startTime);
                date2 = simpleDateFormat.parse(endTime);
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                startDate = simpleDateFormat.format(date1);
                endDate = simpleDateFormat.format(date2);
            } catch (Exception e) {
            }

            // Each displayed field is passed through escape before being shown.
            nameView.setText(escape(activityCode));
            timeView.setText(escape(startDate + " ~ " + endDate));
            // Builds "<location_front> <count> <location_end>" from string resources; the count is
            // escaped on its own and the whole text is escaped again.
            ticketNumView.setText(escape(itemView.getContext().getResources().getText(R.string.location_front) + " " + escape(Integer.toString(ticketNum)) + " " + itemView.getContext().getResources().getString(R.string.location_end)));
            companyView.setText(escape(contactCompany));
            personView.setText(escape(contactPerson));
            mailView.setText(escape(contactMail));
            telView.setText(escape(contactTel));

            // The non-greedy pattern removes each <img ...> tag individually from the escaped
            // description, e.g. "a<img src=x>b" becomes "ab", before the rest is rendered as HTML.
            descriptionView.setText(Html.fromHtml(escape(description).replaceAll("<img.+?>", "")));
            // The "more" link opens the full escaped description in another screen, using the
            // description field value at the time of the tap.
            descriptionMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent= new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("ActivityDescription", escape(description));
                    intent.setClass(view.getContext() , HomeActivityMoreActivity.class);
                    intent.putExtras(bundle);
                    itemView.getContext().startActivity(intent);

                }
            });

            // get Activity Image
            Bitmap bitmap = loadImage(imageKey);
            // decodeFile returns null when the file is missing or unreadable, which clears the
            // image view instead of failing.
            imageView.setImageBitmap(bitmap);
            // Removes only the views this holder added earlier, so recycling the holder does not
            // stack duplicate file rows under any views defined in the layout.
            for (View fileView : fileViews) {
                fileLayout.removeView(fileView);
            }
            fileViews.clear();
            // With at least one file the section is shown with one blue row per file followed by a
            // grey separator; with none it is hidden.
            if(names.length>0) {
                fileLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < names.length; ++i ) {
                    // Both tokens are "WRAP_CONTENT", so createLayoutParams returns wrap-content
                    // by wrap-content params.
                    LinearLayout.LayoutParams layoutParams = createLayoutParams(wrapContent, wrapContent);
                    layoutParams.setMargins(dp(16), dp(8), 0, 0);

                    TextView txtActivityFile = new TextView( itemView.getContext());
                    // Copied into final locals so each row's listener keeps its own name and id
                    // instead of the loop index.
                    final String fileName = names[i];
                    final String fileId = ids[i];

                    txtActivityFile.setText(escape(fileName));
                    txtActivityFile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                    txtActivityFile.setTextColor( itemView.getContext().getResources().getColor(R.color.blue));
                    txtActivityFile.setLayoutParams(layoutParams);

                    txtActivityFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                        public void onClick(View view) {
                        // Passes the displayed file name and the file id, in that order, to
                        // openFile.
                        openFile(fileName,fileId);
                        }
                    });

                    fileLayout.addView(txtActivityFile,layoutParams);
                    fileViews.add(txtActivityFile);
                }

                // Separator is full width and 16dp tall with 16dp above it; it is tracked in
                // fileViews so the next bind removes it too.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(16));
                layoutParams.setMargins(0,dp(16),0,0);
                View viewEnd = new View( itemView.getContext());
                viewEnd.setBackgroundResource(R.color.textebecee);

                fileLayout.addView(viewEnd,layoutParams);
                fileViews.add(viewEnd);

            }
            else {
                // Hiding the section leaves no stale rows because they were removed before this
                // check.
                fileLayout.setVisibility(View.GONE);
            }


        }

        /**
         * Reads "<app files dir>/<escaped key>.png" from internal storage; no download happens
         * here.
         */
        private Bitmap loadImage(String imageKey) {
            File filesDir = context.getFilesDir();
            File file = new File(filesDir, escape(imageKey) + ".png");
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            return bitmap;
        }

        /**
         * Converts dp to pixels rounded to the nearest integer: 16 at density 2.0 gives 32.0 +
         * 0.5, truncated to 32; 5 at density 1.5 gives 7.5 + 0.5 = 8.
         */
        public int dp(int value) {
            Resources resources = itemView.getContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float pixels = (float)value * metrics.density;
            return (int)(pixels + 0.5F);
        }

        /**
         * Registers a result callback on the file request before calling buildParams; the callback
         * opens the file the request reports, if any.
         */
        public void openFile(String filePathDfs, String fileName) {
            ActivityDfsFileRequest req = new ActivityDfsFileRequest(itemView.getContext(), true, filePathDfs, fileName);
            req.setCallback(new ActivityDfsFileRequest.DfsFileCallback() {
                @Override
                public void onResult(Context context, String mediaName, String mimeType) {
                    File file;
                    // A null media name leaves the tap with no visible effect.
                    if (mediaName != null) {
                        file = new File(mediaName);
                        // The local file is exposed through the share provider so another app can
                        // read it with a content URI instead of a file path.
                        Uri uri = ShareFileProvider.getShareUri(context, file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, mimeType);
                        // Grants the receiving app read and write access to that URI; when no app
                        // handles the type, the exception is caught and nothing is shown.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        try {
                            itemView.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.toString();
                        }
                    }
                }
            });
            req.buildParams();
        }




        /**
         * Maps two text tokens to LinearLayout params: both "MATCH_PARENT" gives match by match,
         * match and wrap or wrap and match give those pairs, and any other combination, including
         * unknown text, gives wrap by wrap.
         */
        public LinearLayout.LayoutParams createLayoutParams(String width, String height) {
            LinearLayout.LayoutParams params;
            // True unless both tokens are exactly "MATCH_PARENT"; a null argument throws
            // NullPointerException here.
            if(!width.equals("MATCH_PARENT")||!height.equals("MATCH_PARENT")) {
                if(width.equals("MATCH_PARENT")&&height.equals("WRAP_CONTENT"))
                {
                    params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    return params;
                }

                if(width.equals("WRAP_CONTENT")&&height.equals("MATCH_PARENT"))
                {
                    params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    return params;
                }

                params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                return params;
            } else
            {
                params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                return params;
            }
        }

    }

    /**
     * Row for a registration ticket: it finds the stored record by ticket id, email and serial and
     * shows ticket, date, address, registrant and member details plus a link to a detail screen.
     */
    public class RegisterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View subItemView;
        private ImageView arrowUpView;
        private ImageView arrowDownView;
        private Context context;

        private ActivityDetail detail;

        private String ticketName;
        private String dateText;
        private String addressText;
        private String registerName;
        private String registerEmail;
        private String registerTel;
        private String remark;

        private String ticketAddress;
        private String signUpTime;
        private String signUpMember;
        private String registerCompany;
        private String ticketDate;
        private String ticketTime;
        private String ticketPlace;
        private String ticketRemark;
        private String wrapContent = "WRAP_CONTENT";
        private String matchParent = "MATCH_PARENT";
        private boolean expanded = false;

        private String sid;
        private String ticketId;
        private String serial ;
        private String activityId ;

        /**
         * Uses the "4"-suffixed view ids of the registration layout; the detail text views are
         * looked up later on each bind.
         */
        public RegisterViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.item_title4);
            subItemView = view.findViewById(R.id.sub_item4);
            context = view.getContext();

            arrowUpView = (ImageView) view.findViewById(R.id.ivArrowUp4);
            arrowDownView = (ImageView) view.findViewById(R.id.ivArrowDown4);



        }

        /**
         * Copies lookup keys from the item, loads the first matching stored record and fills the
         * detail views from it.
         */
        private void populate(InfoItem item) {
            final boolean expanded = item.isExpanded();

            arrowDownView.setVisibility(expanded ? View.GONE : View.VISIBLE);
            arrowUpView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            subItemView.setVisibility(expanded ? View.VISIBLE : View.GONE);


            titleView.setText(item.getTitle());

            ticketId = item.getTicketId();
            serial = item.getSerial();
            registerEmail = item.getRegisterEmail();
            activityId = item.getActivityId();
            ticketPlace = item.getTicketPlace();
            ticketRemark = item.getTicketRemark();


            MyActivityStore myActivityStore = new MyActivityStore(context);
            // The ticket id, registrant email and serial together select the stored record.
            ArrayList<ActivityDetail> activityDetails = myActivityStore.queryByTicket(ticketId, registerEmail, serial);
            //if find
            if (activityDetails != null && !activityDetails.isEmpty()) {

                // With several matches only the first record is shown.
                detail = activityDetails.get(0);
            } else {
                // No record found: the body is hidden even when the row is expanded and the method
                // returns early, leaving the detail views and the link listener from any earlier
                // bind in place.
                subItemView.setVisibility(View.GONE);
                return;
            }

            ticketName = detail.getTicketName();
            String date = detail.getDate();
            String time = detail.getTime();
            // Joins date and time with one space; a null part shows as "null".
            dateText = date + " " + time;

            addressText = detail.getAddress();
            registerName = detail.getRegisterName();
            registerTel = detail.getRegisterTel();


            remark = detail.getRemark();
            ticketAddress = detail.getTicketAddress();
            signUpTime = detail.getSignUpTime();
            detail.getSignUpNote();
            signUpMember = detail.getSignUpMember();
            registerCompany = detail.getRegisterCompany();
            ticketDate = detail.getTicketDate();
            ticketTime = detail.getTicketTime();
            sid = detail.getSid();

            TextView textViewActivityName = (TextView) itemView.findViewById(R.id.textViewTicketName4);
            TextView textViewDate = (TextView) itemView.findViewById(R.id.textViewTicketDate4);
            TextView textViewAddress = (TextView) itemView.findViewById(R.id.textViewAddress4);
            TextView textViewRegisterName = (TextView) itemView.findViewById(R.id.textViewRegisterName4);
            TextView textViewRegisterEmail = (TextView) itemView.findViewById(R.id.textViewRegisterEmail4);
            TextView textViewRegisterTel = (TextView) itemView.findViewById(R.id.textViewRegisterTel4);
            TextView textViewRemark = (TextView) itemView.findViewById(R.id.textViewRemark4);
            TextView textViewSignUpMember = (TextView) itemView.findViewById(R.id.textViewSignUpMember4);

            TextView textViewMoreDetail = (TextView) itemView.findViewById(R.id.textViewMoreDetail4);

            textViewActivityName.setText(escape(ticketName));

            textViewDate.setText(escape(dateText));

            textViewAddress.setText(escape(addressText));
            textViewRegisterName.setText(escape(registerName));
            textViewRegisterEmail.setText(escape(registerEmail));
            textViewRegisterTel.setText(escape(registerTel));

            textViewRemark.setText(escape(remark));
            textViewSignUpMember.setText(escape(signUpMember));

            if(signUpMember!=null && (!"".equals(signUpMember)))
            {
                // The member row is made visible only when the member text is non-null and
                // non-empty.
                LinearLayout llSignUpMember = (LinearLayout) itemView.findViewById(R.id.llSignUpMember4);
                llSignUpMember.setVisibility(View.VISIBLE);
            }

            // The listener reads the holder's fields at tap time, so it uses the values set by the
            // latest bind.
            textViewMoreDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen is opened only with a connection; otherwise a short toast
                    // says there is no network service.
                    if(hasNetwork())
                    {
                        Intent intent = new Intent( v.getContext(), RegisterDetailActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("ActivityID", escape( activityId));
                        bundle.putString("TicketID", escape( ticketId));
                        // The serial is stored as a string and converted here, so a non-numeric
                        // serial throws NumberFormatException on tap.
                        bundle.putInt("Serial",Integer.valueOf( serial));
                        bundle.putString("SID", escape(sid));
                        bundle.putString("IsMain", "N");
                        intent.putExtras(bundle);
                        itemView.getContext().startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText( v.getContext(), v.getContext().getResources().getString(R.string.no_network_service), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Counts as connected only when an active network exists and reports itself available.
         */
        public boolean hasNetwork() {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) itemView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isAvailable();
            return isConnected;
        }

    }

    /**
     * Row for a sub-level: its title shows how many listed entries are checked in out of the
     * total, and the expanded body lists one row per entry with a status icon.
     */
    public class SubLevelViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View subItemView;
        private ImageView arrowUpView;
        private ImageView arrowDownView;
        private LinearLayout subItemList;
        private Context context;

        /**
         * Set true at the start of each populate and false at its end.
         */
        private boolean isSubLevel3 = true;

        public SubLevelViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.item_title);
            subItemView = view.findViewById(R.id.sub_item);
            context = view.getContext();

            arrowUpView = (ImageView) view.findViewById(R.id.ivArrowUp);
            arrowDownView = (ImageView) view.findViewById(R.id.ivArrowDown);
            subItemList = (LinearLayout) view.findViewById(R.id.sub_item_list);


        }

        /**
         * Rebuilds the entry rows on every bind from the sub-level table, using the item's
         * sub-level id.
         */
        private void populate(InfoItem item) {
            final boolean expanded = item.isExpanded();

            arrowDownView.setVisibility(expanded ? View.GONE : View.VISIBLE);
            arrowUpView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            subItemView.setVisibility(expanded ? View.VISIBLE : View.GONE);

            isSubLevel3 = true;
            // Clears rows from the previous bind so a recycled holder does not show another item's
            // entries.
            subItemList.removeAllViews();
            if (isSubLevel3) {

                // A null result leaves the plain title and adds no rows.
                ArrayList<Address> addressList =  new RegisterSubLevelTable(context).querySubLevels(item.getSubLevelId());
                if(addressList!=null)
                {
                    // Entries whose country field is "Y" are counted as checked in; a null country
                    // value throws here.
                    int checkInNum = 0;
                    for(Address address: addressList)
                    {
                        if(address.getCountry().equals("Y"))
                        {
                            checkInNum++;
                        }
                    }

                    // Title becomes "name(checked/total)", e.g. three entries with two marked "Y"
                    // give "name(2/3)".
                    titleView.setText(item.getTitle()+"("+String.valueOf(checkInNum)+"/"+addressList.size()+")");

                }
                else
                {
                    titleView.setText(item.getTitle());
                }

                // Text and icon share each row by weight, 1 to 2.5; the top margins are dp but the
                // bottom margin is 4 raw pixels.
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1f);
                layoutParams1.gravity  = Gravity.CENTER_VERTICAL;
                layoutParams1.setMargins(dp(16), dp(4), dp(10), 4);

                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,2.5f);
                layoutParams2.gravity  = Gravity.CENTER_VERTICAL;
                layoutParams2.setMargins(dp(10), dp(4), dp(10), 4);

                if (addressList != null) {
                    for (Address address: addressList)
                    {
                        // Each entry gets its own horizontal row holding the escaped district text
                        // and an icon.
                        LinearLayout row = new LinearLayout( context);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(rowParams);
                        row.setOrientation(LinearLayout.HORIZONTAL);

                        TextView textViewSite = new TextView( context);
                        textViewSite.setText(escape(address.getDistrict()));
                        textViewSite.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                        textViewSite.setTextColor( context.getResources().getColor(R.color.colorPrimaryDark));

                        ImageView imageViewC = new ImageView( context);
                        // "Y" entries show icon_cancel and all others icon_refresh.
                        if(address.getCountry().equals("Y"))
                            imageViewC.setImageDrawable( context.getResources().getDrawable(R.drawable.icon_cancel));
                        else
                            imageViewC.setImageDrawable( context.getResources().getDrawable(R.drawable.icon_refresh));

                        row.addView(textViewSite, layoutParams1);
                        row.addView(imageViewC, layoutParams2);
                        subItemList.addView(row);
                    }
                }

                isSubLevel3 =false;

            }
        }

        /**
         * Same rounding as ActivityViewHolder.dp, using the context stored at construction.
         */
        public int dp(int value) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float pixels = (float)value * metrics.density;
            return (int)(pixels + 0.5F);
        }

    }


    //Load Image
    public class ImageLoadCallback implements MediaLoader.MediaLoadListener {
        /**
         * Kept from construction; nothing in this callback reads it.
         */
        private Context context;

        public ImageLoadCallback(Context _context) {
            context = _context;
        }

        /**
         * Progress updates are ignored.
         */
        @Override
        public void onProgress(int progress) {

        }

        /**
         * Only resets the shared downloadTask, whether the download succeeded or not; it does not
         * reload the WebView, so a newly cached image is served on the next load.
         */
        @Override
        public void onFinished(boolean success) {
            if (downloadTask == null) {
                return;
            }
            downloadTask = null;
        }
    }

    // Exposed to the page scripts as "injectedObject"
    public class JsImageBridge {
        /**
         * Context used to launch the image viewer and video apps from script calls.
         */
        private Context context;
        public JsImageBridge(Context context) {
            this.context = context;
        }

        /**
         * Called from the script injected in onPageFinished with the tapped image's src attribute.
         */
        @JavascriptInterface
        public void imageClick(String imageURL) {
            Intent intent = new Intent(context, ImageViewerActivity.class);
            Bundle bundle = new Bundle();
            // Derives the same key as shouldInterceptRequest: text after the last "=", cut at the
            // first dot.
            String filename = imageURL.substring(imageURL.lastIndexOf("=") + 1, imageURL.length());
            String filenameSplit[] = filename.split("\\.");
            // Passes the "PIC" window and derived key, matching the pair used to cache the image,
            // plus the original URL and an empty file name.
            bundle.putString("windowId", "PIC");
            bundle.putString("messageId", filenameSplit[0]);
            bundle.putString("url", imageURL);
            bundle.putString("fileName", "");

            intent.putExtras(bundle);
            context.startActivity(intent);
        }

        /**
         * Opens a video URL in an external player.
         */
        @JavascriptInterface
        public void startVideo(String videoURL)
        {
            // Null input and non-web schemes are ignored, so only http and https URLs reach the
            // intent.
            if (videoURL == null) {
                return;
            }
            Uri uri = Uri.parse(videoURL);
            if (!isWebUri(uri)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,"video/*");
            context.startActivity(intent);
        }

    }
}
