/*
 * Shows one image full size, reading it from MediaLoader's file cache under windowId and
 * messageId, and otherwise downloading it there with a progress bar and then reading it back from
 * the cache. The running download task is kept in a field so that onDestroy can cancel it. The
 * download callback clears that field before it shows the image or a failure toast.
 */
package com.taltario.activitycloud.more;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.download.HttpRequestTask;

/**
 * Shows one image full size: from the MediaLoader cache, or downloaded into it first. Extras:
 * windowId and messageId (the cache key), url, fileName (the title when not empty).
 */
public class ImageViewerActivity extends AppCompatActivity {
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Non-null only while a download runs. onFinished clears it, so onDestroy never cancels a task
     * that has already reported.
     */
    private HttpRequestTask downloadTask;
    private String windowId;
    private String messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = (ImageView) findViewById(R.id.imageViewPicture);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Bundle extras = getIntent().getExtras();
        windowId = extras.getString("windowId");
        messageId = extras.getString("messageId");
        String url = extras.getString("url");
        String fileName = extras.getString("fileName");
        // A missing or empty file name keeps the activity's default title.
        if (fileName != null && !"".equals(fileName)) {
            setTitle(fileName);
        }

        // On a cache hit no task is created, so downloadTask stays null and onDestroy has nothing
        // to cancel.
        Bitmap bitmap = MediaLoader.getCachedBitmap(this, windowId, messageId);
        if (bitmap != null) {
            showImage(bitmap);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // With overwrite false, a cache file that exists but did not decode above makes loadBitmap
        // report success at once without downloading. The re-read in onFinished then gives null,
        // and the failure toast shows.
        downloadTask = MediaLoader.loadBitmap(this, url, windowId, messageId, false, null, new MediaLoader.MediaLoadListener() {
            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinished(boolean success) {
                downloadTask = null;
                // Success means the file was renamed into the cache, so the bitmap is decoded from
                // there. A file that fails to decode still ends in the toast.
                Bitmap loaded = success ? MediaLoader.getCachedBitmap(ImageViewerActivity.this, windowId, messageId) : null;
                if (loaded != null) {
                    showImage(loaded);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ImageViewerActivity.this, R.string.download_file_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showImage(Bitmap bitmap) {
        progressBar.setVisibility(View.GONE);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        if (downloadTask != null) {
            downloadTask.cancelRequest();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the viewer, and the item still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
