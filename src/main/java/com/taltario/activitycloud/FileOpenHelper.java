/*
 * Turns a tap on a file entry into a store link, a download-and-open, or an error alert.
 * FileActionListener decides which: in offline mode it opens the link from AppConstants;
 * otherwise, if external storage is writable, it downloads and opens the file when the storage
 * permission is held, or parks itself in pendingListener when it is not. onStoragePermissionResult
 * replays that parked click once. downloadAndOpen hands the path to FileDownloader, and its
 * callback opens the local file or shows an alert, finishing the activity when closeActivity is
 * set.
 */
package com.taltario.activitycloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.FileUriExposedException;

import app.attrs.AppConstants;
import app.activity.FileDownloader;
import app.download.PermissionHelper;

import java.io.File;

public abstract class FileOpenHelper {
	/**
	 * Single static slot for all callers: a later park overwrites an earlier one, and the stored
	 * listener keeps its Activity reachable until it is replayed or replaced.
	 */
	private static FileActionListener pendingListener = null;

	static void setPendingListener(FileActionListener listener) {
		pendingListener = listener;
	}

	/**
	 * Replays the click parked while the storage permission was asked for
	 * (PermissionHelper.STORAGE_REQUEST_CODE), once it is granted.
	 */
	static void onStoragePermissionResult(int requestCode, int[] grantResults) {
		// Read into a local so the null check and the replay act on the same listener.
		FileActionListener listener = pendingListener;
		if (requestCode == PermissionHelper.STORAGE_REQUEST_CODE && listener != null) {
			// Cleared before the grant check, so a result with this request code consumes the
			// parked click even on denial; a denied result drops it without any message.
			pendingListener = null;
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The dialog argument is null here, which works because FileActionListener.onClick
				// reads neither the dialog nor which.
				listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
			}
		}
	}

	/**
	 * Returns at once; the file is opened later from the downloader's callback.
	 */
	static void openFile(Activity activity, String filePath, boolean closeActivity) {
		downloadAndOpen(activity, filePath, closeActivity);
	}

	private static void downloadAndOpen(Activity activity, String filePath, boolean closeActivity) {
		FileDownloader dl = new FileDownloader(activity, filePath);
		// The listener is attached before start() so the result cannot be delivered with no
		// listener in place.
		dl.setOnFileReadyListener(new FileDownloader.OnFileReadyListener() {
			@Override
			public void onFileReady(Context context, String mimeType, String filePath) {
				// A null path is how the downloader reports failure, which leads to the
				// download-failed alert in the else branch.
				if (filePath != null) {
					Intent openIntent = new Intent(Intent.ACTION_VIEW);
					openIntent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
					// NEW_TASK lets startActivity run from a Context that is not an Activity.
					openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(openIntent);

						if (closeActivity) {
							// The cast holds only when the callback's context is an Activity; any
							// other Context throws ClassCastException here.
							Activity activity = (Activity) context;
							activity.finish();
						}
					} catch (ActivityNotFoundException | FileUriExposedException ex) {

						// With closeActivity false the OK button gets no listener, so it only
						// dismisses the alert and the activity stays open.
						FinishActivityListener l = null;

						if (closeActivity) {
							l = new FinishActivityListener((Activity) context);
						}

						new AlertDialog.Builder(context).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(" ").setMessage(R.string.alert_no_app_openfile)
								.setPositiveButton(android.R.string.ok, l).show();
					}
				} else {

					FinishActivityListener l = null;

					if (closeActivity) {
						l = new FinishActivityListener((Activity) context);
					}

					new AlertDialog.Builder(context).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(" ").setMessage(R.string.download_file_failed)
							.setPositiveButton(android.R.string.ok, l).show();
				}
			}
		});
		dl.start();
	}

	/**
	 * Case-insensitive ordering: "b" against "A" gives true, while "abc" against "ABC" compares as
	 * 0 and gives false; a null argument throws NullPointerException.
	 */
	public static boolean isGreaterThanIgnoreCase(String str1, String str2) {
		return str1.compareToIgnoreCase(str2) > 0;
	}

	/**
	 * Finishes the given activity from an alert's OK button, then drops its reference so the
	 * listener no longer holds the activity.
	 */
	private static class FinishActivityListener implements DialogInterface.OnClickListener {
		private Activity activity = null;

		public FinishActivityListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
			activity = null;
		}
	}

	/**
	 * Carries one file's path and is used both as a dialog button listener and as the click that
	 * onStoragePermissionResult replays.
	 */
	public static class FileActionListener implements DialogInterface.OnClickListener {
		private Activity activity;
		private String filePath;
		private boolean finishOnOpen;

		public FileActionListener(Activity activity, String filePath, boolean finishOnOpen) {
			this.activity = activity;
			this.filePath = filePath;
			this.finishOnOpen = finishOnOpen;
		}

		private void showNoSdcardDialog() {
			FinishActivityListener l = null;

			if (finishOnOpen) {
				l = new FinishActivityListener(activity);
			}

			new AlertDialog.Builder(activity).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(" ").setMessage(R.string.alert_no_sdcard_savefile)
					.setPositiveButton(android.R.string.ok, l).show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The offline flag is checked first; in that mode nothing is downloaded.
			if (AppConstants.isOfflineSupported()) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.getPlayStoreLink()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					// No app handles the first link; open the second one instead.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.getPlayStoreUrl()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}

				// Runs only if one of the two links started; an exception from the second
				// startActivity propagates and skips this.
				if (finishOnOpen) {
					activity.finish();
				}
			} else if (PermissionHelper.isExternalStorageWritable()) {
				if (PermissionHelper.checkStoragePermission(activity)) {
					FileOpenHelper.openFile(activity, filePath, finishOnOpen);
				} else {
					// The click is only stored here; it runs again when onStoragePermissionResult
					// sees a grant for STORAGE_REQUEST_CODE.
					FileOpenHelper.setPendingListener(this);
				}
			} else {
				// Storage is not writable, so the no-SD-card alert is shown, finishing the
				// activity on OK when finishOnOpen is set.
				showNoSdcardDialog();
			}
		}
	}
}
