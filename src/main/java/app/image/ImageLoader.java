/*
 * Shows images in ImageViews: each view first gets a placeholder, then either a bitmap decoded
 * from a file already on disk or the result of a ThumbnailTask download. All state is static and
 * shared: urlMap records the URL last used per image id, pendingViews lists the views waiting on a
 * download already started, and context is the one from the latest constructor call. A constructor
 * must run before display, getCachedBitmap or isUpToDate, because those need context and
 * isUpToDate reads urlMap with no null check. Each view's tag holds its current image id, so a
 * view rebound to another id ignores a late result.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import app.download.ThumbnailTask;
import app.download.Utils;

public class ImageLoader {

    /**
     * Image id to the URL last remembered for it; getCachedBitmap and isUpToDate derive the file
     * name from this URL.
     */
    private static HashMap urlMap;

    /**
     * Image id to the ArrayList of ImageViews waiting for one in-flight download; the key being
     * present means a download was started and has not reported yet.
     */
    private static HashMap pendingViews;

    private static Context context;

    public ImageLoader(Context thisContext){
        if (urlMap == null) {
            urlMap = new HashMap();
        }
        // Overwrites the shared context on every construction, so the latest caller's context is
        // the one used for resources and file lookups.
        context = thisContext;

        if (pendingViews == null){
            pendingViews= new HashMap();
        }
    }

    static HashMap getPendingViews(){
        return ImageLoader.pendingViews;
    }

    public static void rememberUrl(String imageId, String url) {
        if (urlMap == null) {
            urlMap = new HashMap();
        }

        urlMap.put(imageId, url);
    }

    public static void display(ImageView imageView, final String imageId,
                               String url, int placeholderResource) {
        // clear any previously-set image
        imageView.setImageDrawable(context.getResources().getDrawable(placeholderResource));

        // adjust the tag
        imageView.setTag(imageId);

        // if we have the latest
        boolean upToDate = isUpToDate(imageId, url);
        Bitmap b = upToDate ? getCachedBitmap(imageId) : null;
        // If the file is present, the bitmap is set at once; if only a download is pending, the
        // view joins that id's waiting list, so no second download starts.
        if (b != null || (upToDate && pendingViews.containsKey(imageId))) {
            if (imageView.getTag().equals(imageId))
                if (b != null) {
                    imageView.setImageBitmap(b);
                } else {
                    //Then add it to the map
                    if (pendingViews.containsKey(imageId)) {
                        ArrayList views = (ArrayList) pendingViews.get(imageId);
                        views.add(imageView);
                    } else {
                        ArrayList viewPool = new ArrayList();
                        viewPool.add(imageView);
                        pendingViews.put(imageId, viewPool);
                    }
                }
        } else {
            // Records the URL and registers the id as pending before the task starts, so calls for
            // the same id that arrive meanwhile join the list.
            rememberUrl(imageId, url);
            if (!pendingViews.containsKey(imageId)) {
                pendingViews.put(imageId, new ArrayList());
            }
            String strippedUrl = Utils.stripQuery(url);
            // For example, with "a/b/c.png" lastIndexOf gives 3 and the file name is "c.png"; with
            // no '/' it gives -1 and the whole string is used.
            int lastSlash = strippedUrl.lastIndexOf('/');
            String filename = strippedUrl.substring(lastSlash + 1,
                    strippedUrl.length());

            // execute an asynctask
            ThumbnailTask tt = new ThumbnailTask(context, imageId, filename);
            tt.setListener(new ThumbnailTask.ResultListener() {
                @Override
                public void onResult(String imageId, String filename) {
                    Bitmap bitmap = null;
                    // The view that started the download is updated only if its tag still equals
                    // this id.
                    if (imageView.getTag().equals(imageId) && filename != "") {
                        bitmap = BitmapFactory.decodeFile(filename);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }

                    // Every waiting view whose tag still matches gets the same bitmap; the entry
                    // is removed even if decoding fails, so a later display call starts a new
                    // download.
                    if (pendingViews.containsKey(imageId)) {
                        if (filename != "") {
                            bitmap = bitmap == null ? BitmapFactory.decodeFile(filename) : bitmap;
                            if (bitmap != null) {
                                ArrayList imageViews = (ArrayList) pendingViews.get(imageId);
                                for (ImageView view : (ArrayList<ImageView>) imageViews) {
                                    if (imageId.equals(view.getTag())) {
                                        view.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        }
                        pendingViews.remove(imageId);
                    }
                }
            });
            tt.execute(url);
        }
    }

    /**
     * Returns null if the map is missing, the id is null or empty, no URL is remembered, or no
     * file is found; otherwise it decodes the file from disk again on each call.
     */
    public static Bitmap getCachedBitmap(String imageId) {
        if (urlMap == null) {
            return null;
        }

        if (imageId == null || imageId.length() == 0) {
            return null;
        }

        if (urlMap.containsKey(imageId)) {
            String url = (String) urlMap.get(imageId);
            String strippedUrl = Utils.stripQuery(url);
            int lastSlash = strippedUrl.lastIndexOf('/');
            String filename = strippedUrl.substring(lastSlash + 1,
                    strippedUrl.length());

            String path = Utils.findPictureFile(context, filename);
            if (path != null) {
                return BitmapFactory.decodeFile(path);
            }
        }

        return null;
    }

    /**
     * A remembered URL that differs from the given one gives false without checking the disk; an
     * unknown id gives true only if the file exists, and in that case the mapping is recorded.
     */
    public static boolean isUpToDate(String imageId, String url) {
        // a check if the passed-in imageId/url pair
        // matches up with what is in the cache
        boolean isUpToDate = false;

        // is the imageId in the map?
        boolean containsKey = urlMap.containsKey(imageId);

        if (containsKey) {
            String mappedImageId = (String) urlMap.get(imageId);
            if (mappedImageId.equals(url)) {
                isUpToDate = true;
            }
        } else {
            // the imageId has no mapping in the cache yet;
            // it counts as up to date only if the file
            // for this URL is already on disk.
            String strippedUrl = Utils.stripQuery(url);
            int lastSlash = strippedUrl.lastIndexOf('/');
            String filename = strippedUrl.substring(lastSlash + 1,
                    strippedUrl.length());
            String localPath = Utils.findPictureFile(context, filename);

            if (localPath != null) {
                // put it into the map, and process the results
                urlMap.put(imageId, url);
                isUpToDate = true;
            } else {
                isUpToDate = false;
            }
        }

        return isUpToDate;
    }
}
