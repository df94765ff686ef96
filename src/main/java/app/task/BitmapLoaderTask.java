package app.task;

import android.os.AsyncTask;

/**
 * Base of the playbill loaders: loads a bitmap off the main thread from the URLs given to
 * execute, then shows it on the main thread.
 */
public abstract class BitmapLoaderTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showBitmap(result);
    }

    protected Object loadBitmap(Object[] params) {
        return null;
    }

    protected void showBitmap(Object result) {
    }
}
