/*
 * Static helpers for fetching bytes over HTTP, shrinking images, and placing files in external or
 * app-private folders. downloadBytes hands its stream to readAll, while getPictureDir supplies the
 * folder that savePicture and findPictureFile share. readAll, downloadBytes and savePicture report
 * failure by returning null rather than throwing.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class Utils {
	public static byte[] downloadBytes(String urlStr) {
		InputStream input = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlStr)
					.openConnection();
			connection.connect();
			input = connection.getInputStream();
			return readAll(input);
		} catch (Exception e) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Shifts the current instant so that reading it in the device's default zone shows Taipei
	 * wall-clock time. With the device on UTC at 12:00, the Taipei text is 20:00, which is then
	 * parsed as 20:00 UTC. On any failure the unshifted current time is returned.
	 */
	public static Date getTaipeiTime() {
		try {
			Date date = new Date();
			DateFormat localFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			DateFormat taipeiFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			taipeiFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
			String taipeiDateStr = taipeiFormat.format(date);
			return localFormat.parse(taipeiDateStr);
		} catch (Exception e) {
			return new Date();
		}
	}

	public static File getDownloadDir() {
		File downloadDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File camposDir = new File(downloadDir, "CAMP");
		if (!camposDir.exists()) {
			camposDir.mkdir();
		}
		return camposDir;
	}

	public static String stripQuery(String url) {
		// Cuts at the last '?', so "a/b.png?x=1" gives "a/b.png". A URL without '?' is returned as
		// it is.
		return url.contains("?") ? url.substring(0, url.lastIndexOf('?')) : url;
	}

	public static File getPictureDir(Context context) {
		// Falls back to internal storage when external storage is unavailable. mkdir creates only
		// the final level.
		File rootDir = context.getExternalFilesDir(null);
		if (rootDir == null)
			rootDir = context.getFilesDir();
		File picDir = new File(rootDir, "picture");
		if (!picDir.exists()) {
			picDir.mkdir();
		}
		return picDir;
	}

	public static String getDeviceSerial() {
		try {
			return Build.SERIAL;
		} catch (Exception e) {
			return "Serial ID Error";
		}
	}

	public static String findPictureFile(Context context, String picFileName) {
		File picDir = getPictureDir(context);
		File picFile = new File(picDir, picFileName);
		if (picFile.exists())
			return picFile.getAbsolutePath();
		else
			return null;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1, and closes the input itself. It returns null on
	 * any read error.
	 */
	public static byte[] readAll(InputStream input) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int sz = 0;
			while (-1 != (sz = input.read(buf))) {
				output.write(buf, 0, sz);
			}
			input.close();
			output.close();
			return output.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] downsample(byte[] sourceBytes, int screenWidth,
			int screenHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(sourceBytes, 0, sourceBytes.length,
				options);
		int sampleSize = 1;
		// Doubles the sample size while halving once more would still cover the screen in both
		// dimensions. A 4000x3000 image for a 1000x700 screen goes 1, 2, 4, then stops because
		// 4000/4/2 is below 1000, and decodes to 1000x750.
		while ((options.outWidth / sampleSize / 2) >= screenWidth
				&& (options.outHeight / sampleSize / 2) >= screenHeight) {
			sampleSize *= 2;
		}

		// With a sample size of 1 the original bytes are returned unchanged. Otherwise the result
		// is re-encoded as PNG whatever the source format was.
		if (sampleSize > 1) {
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			Bitmap src = BitmapFactory.decodeByteArray(sourceBytes, 0,
					sourceBytes.length, options);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			src.compress(Bitmap.CompressFormat.PNG, 100, output);
			src.recycle();
			sourceBytes = output.toByteArray();
		}
		return sourceBytes;
	}

	public static String savePicture(Context context, String picFileName,
			byte[] picBytes) {
		FileOutputStream fout = null;
		try {
			File picDir = getPictureDir(context);
			File picFile = new File(picDir, picFileName);
			fout = new FileOutputStream(picFile, false);
			fout.write(picBytes);
			fout.close();
			// Cleared after a successful close so that the finally block does not close the stream
			// a second time.
			fout = null;
			return picFile.getAbsolutePath();
		} catch (Exception e) {
			return null;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
