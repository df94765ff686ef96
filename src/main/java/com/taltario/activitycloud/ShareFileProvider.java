package com.taltario.activitycloud;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's content provider: hands downloaded files to other apps as content Uris (the paths are
 * in res/xml/share_file_paths.xml), and names the Uris that the local tables send their change
 * notifications on.
 */
public class ShareFileProvider extends FileProvider {

    /**
     * FileProvider resolves Uris only through a provider declared under this same authority, so
     * the share Uris and the table Uris must both be built on it.
     */
    private static String authority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * A content Uri for a file under the shared paths, readable by the app it is handed to.
     */
    public static Uri getShareUri(Context context, File file) {
        return FileProvider.getUriForFile(context, authority(context), file);
    }

    /**
     * The Uri that a CloudTable notifies when its rows change and that its cursors watch.
     */
    public static Uri getTableUri(Context context, String tableName) {
        return new Uri.Builder().scheme("content").authority(authority(context)).appendPath(tableName).build();
    }
}
