/*
 * Runs one HTTP or HTTPS request on a background thread through AsyncTask and hands the outcome to
 * the UI thread as a Pair of status code and body. Callers configure the task with the setters and
 * add methods, then execute it with the URL as its only argument. doInBackground calls runRequest,
 * which uses doRequest and createConnection to build the connection and write any body, then reads
 * the response. onPostExecute passes the result to handleResult, which closes the progress dialog,
 * logs any non-200 outcome and invokes the callback. The live connection is kept in a field so
 * onCancelled can disconnect it from the UI thread.
 */
package app.auth2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Pair;
import android.webkit.WebSettings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class WebServiceTask extends AsyncTask implements Cloneable {

	/**
	 * Shared by all instances, so WebSettings is asked for the default agent only until a
	 * non-empty value has been cached.
	 */
	private static String cachedUserAgent = null;
	private Context context = null;
	private RequestType requestType = RequestType.GET_TASK;
	/**
	 * Set by runRequest on the worker thread once the request is built, so onCancelled can
	 * disconnect it; handleResult and onCancelled reset it to null.
	 */
	private HttpURLConnection connection;

	public enum RequestType {
		POST_TASK, GET_TASK, PUT_TASK, DELETE_TASK
	}

	public enum Protocol {
		HTTP, HTTPS
	}

	private String dialogMessage = "Processing...";
	/**
	 * NameValuePair headers applied in insertion order by doRequest; adding the same name twice
	 * leaves the last value, since setRequestProperty replaces an existing one.
	 */
	private ArrayList headers = new ArrayList<>();
	/**
	 * Pairs of a String key and any value, sent as multipart text fields, or as a JSON object body
	 * for POST and PUT when requestBody is null.
	 */
	private ArrayList params = new ArrayList();
	private String requestBody;
	public ProgressDialog progressDialog = null;
	private boolean showProgress = true;
	/**
	 * When true, the result's second element is a Pair of a String array (content type, length,
	 * disposition) and the raw bytes, instead of a String.
	 */
	private boolean returnBytes = false;
	/**
	 * Selects a multipart form body for POST; PUT always sends requestBody or JSON.
	 */
	private boolean multipart = false;
	private StringCallback stringCallback = null;
	private PairCallback pairCallback = null;
	private String authUser;
	private String authPassword;
	private Protocol protocol = Protocol.HTTPS;
	/**
	 * Read timeout in milliseconds; the connect timeout is fixed at 10000 in createConnection.
	 */
	private int timeout = 30000;
	/**
	 * filePaths, fileDescriptors, fileNames and fileMimeTypes are parallel lists matched by index;
	 * filePaths wins when both sources are set, and a shorter name or type list leaves the
	 * remaining files with defaults.
	 */
	private ArrayList filePaths;
	private ArrayList fileDescriptors;
	private ArrayList fileNames;
	private ArrayList fileMimeTypes;
	private String userAgent;

	public interface StringCallback {
		/**
		 * Receives the status code and body String, or null when there was no result or the code
		 * was -3.
		 */
		public void onResult(Pair result);
	}

	public interface PairCallback {
		/**
		 * Receives the status code and a Pair of header info and bytes, or null when there was no
		 * result or the code was -3.
		 */
		public void onResult(Pair result);
	}

	public WebServiceTask(Context p) {
		context = p;
		this.userAgent = getUserAgent(p);
	}

	public static String getUserAgent(Context p) {
		// An empty cache counts as no cache, and a blank value from WebSettings is replaced by the
		// fixed fallback string, so an empty agent is never cached.
		if (cachedUserAgent == null || cachedUserAgent.length() == 0) {
			String userAgent = WebSettings.getDefaultUserAgent(p);
			if (userAgent == null || userAgent.length() == 0) {
				userAgent = "Mozilla/5.0 (Linux; Android 4.0) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
			}
			cachedUserAgent = userAgent;
		}
		return cachedUserAgent;
	}

	private HttpURLConnection createConnection(String url) throws IOException {
		HttpURLConnection httpUrlConnection = null;
		URL u = new URL(url);
		ProxyAuthenticator auth = null;

		// Authenticator.setDefault is process-wide, so these credentials answer challenges for
		// every connection in the process until another default is set.
		if (authUser != null && authPassword != null) {
			auth = new ProxyAuthenticator(authUser, authPassword);
			Authenticator.setDefault(auth);
		}

		Proxy proxy = configureProxy(auth);

		// protocol must agree with the URL scheme: with HTTPS selected, an http URL opens a
		// connection that is not an HttpsURLConnection and the cast throws.
		if (protocol == Protocol.HTTP) {
			if (proxy != null) {
				httpUrlConnection = (HttpURLConnection) u.openConnection(proxy);
			} else {
				httpUrlConnection = (HttpURLConnection) u.openConnection();
			}
		} else {
			if (proxy != null) {
				httpUrlConnection = (HttpsURLConnection) u.openConnection(proxy);
			} else {
				httpUrlConnection = (HttpsURLConnection) u.openConnection();
			}
		}

		httpUrlConnection.setReadTimeout(timeout);
		httpUrlConnection.setConnectTimeout(10000);
		// Set before doRequest applies the caller's headers, so a User-Agent entry in headers
		// overrides it.
		httpUrlConnection.setRequestProperty("User-Agent", userAgent);

		return httpUrlConnection;
	}

	private Proxy configureProxy(ProxyAuthenticator auth) {
		Proxy proxy = null;

		// Only the http.proxyHost and http.proxyPort system properties are read; unless both are
		// present, null is returned and the connection goes direct.
		String host = System.getProperty("http.proxyHost");
		String portStr = System.getProperty("http.proxyPort");
		int port = Integer.parseInt(portStr != null ? portStr : "-1");

		if (host != null && port != -1) {
			InetSocketAddress proxyAddress = InetSocketAddress.createUnresolved(host, port);
			proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);

			// Assign any proxy user credentials to the connection
			UserPreferences userSettings = new UserPreferences(context);

			// Proxy credentials come from stored preferences and are bound to the proxy address,
			// letting ProxyAuthenticator tell a proxy challenge from a server one.
			if (userSettings.isProxyAuth()) {
				String user = userSettings.getProxyAccount();
				String password = userSettings.getProxyPassword();

				if (auth == null) {
					auth = new ProxyAuthenticator();
				}

				auth.setProxyCredentials(proxyAddress, user, password);
				Authenticator.setDefault(auth);
			}
		}

		return proxy;
	}

	/**
	 * Collects the stream in 1024-byte chunks, checking cancellation between reads; returns null
	 * when cancelled or after a logged IOException.
	 */
	private byte[] readBytes(InputStream in) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;

			while (!this.isCancelled()) {
				len = in.read(buffer);

				if (len == -1) {
					break;
				}

				bo.write(buffer, 0, len);
			}

			if (this.isCancelled()) {
				return null;
			}

			return bo.toByteArray();
		} catch (IOException e) {
			Logger.logError("WebServiceTask2", e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Joins lines with no separator, so line breaks are dropped: lines a and b come back as ab.
	 * Returns null when cancelled and an empty string after an IOException.
	 */
	private String readString(InputStream in) {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = null;

		try {
			r = new BufferedReader(new InputStreamReader(in));
			String line;

			while (!this.isCancelled()) {
				line = r.readLine();

				if (line == null) {
					break;
				}

				sb.append(line);
			}

			if (this.isCancelled()) {
				return null;
			}
		} catch (IOException e) {
			Logger.logError("WebServiceTask2", e.getMessage(), e);
			return "";
		}

		return sb.toString();
	}

	/**
	 * Configures the connection for the request type and writes any body, but reads nothing back;
	 * for GET and DELETE the request goes out only when runRequest calls getInputStream. Any
	 * exception disconnects the connection and is rethrown, and the finally block closes the file
	 * streams and the output stream whether or not an exception occurred.
	 */
	private HttpURLConnection doRequest(String url) throws IOException, JSONException {
		BufferedOutputStream out = null;
		ArrayList toClose = null;
		HttpURLConnection connection = null;

		try {
			connection = createConnection(url);

			// Set all HTTP headers on the URLConnection
			for (NameValuePair anHeader : (ArrayList<NameValuePair>) headers) {
				connection.setRequestProperty(anHeader.getName(), anHeader.getValue());
			}

			if (requestType == RequestType.GET_TASK) {
				// GET
			} else if (requestType == RequestType.POST_TASK) {
				// POST on the URLConnection
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");

				if (multipart == true) {
					HttpEntity entity;
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					ContentType contentType = ContentType.create("text/plain", Consts.UTF_8);

					// Add Post Params
					for (Pair pair : (ArrayList<Pair>) params) {
						// String.valueOf turns a null value into the text null.
						builder.addTextBody((String) pair.first, String.valueOf(pair.second), contentType);
					}

					String fileName;
					File f;

					// Add files
					if (filePaths != null) {
						for (int i = 0; i < filePaths.size(); i++) {
							String filePath = (String) filePaths.get(i);
							f = new File(filePath);

							// A missing or too short fileNames list falls back to the file's own
							// name.
							if (fileNames != null && i < fileNames.size()) {
								fileName = (String) fileNames.get(i);
							} else {
								fileName = f.getName();
							}

							String mimeType = null;

							if (fileMimeTypes != null && i < fileMimeTypes.size()) {
								mimeType = (String) fileMimeTypes.get(i);
							}

							// Every file part uses the field name file, and the name is sent as a
							// Base64 encoded-word of its default-charset bytes: a.txt goes out as
							// =?utf-8?B?YS50eHQ=?=.
							if (mimeType != null && mimeType.length() > 0) {
								builder.addBinaryBody("file", f, ContentType.create(mimeType), "=?utf-8?B?" + Base64.encodeToString(fileName.getBytes(), Base64.NO_WRAP) + "?=");
							} else {
								builder.addBinaryBody("file", f, ContentType.DEFAULT_BINARY, "=?utf-8?B?" + Base64.encodeToString(fileName.getBytes(), Base64.NO_WRAP) + "?=");
							}
						}
					} else if (fileDescriptors != null) {
						FileInputStream fis;
						toClose = new ArrayList<>();

						for (int i = 0; i < fileDescriptors.size(); i++) {
							ParcelFileDescriptor pfd = (ParcelFileDescriptor) fileDescriptors.get(i);
							fileName = null;

							if (fileNames != null && i < fileNames.size()) {
								fileName = (String) fileNames.get(i);
							}

							String mimeType = null;

							if (fileMimeTypes != null && i < fileMimeTypes.size()) {
								mimeType = (String) fileMimeTypes.get(i);
							}

							ContentType mc;

							if (mimeType != null && mimeType.length() > 0) {
								mc = ContentType.create(mimeType);
							} else {
								mc = ContentType.DEFAULT_BINARY;
							}

							if (fileName != null) {
								fileName = "=?utf-8?B?" + Base64.encodeToString(fileName.getBytes(), Base64.NO_WRAP) + "?=";
							}

							fis = new FileInputStream(pfd.getFileDescriptor());
							toClose.add(fis);
							builder.addBinaryBody("file", fis, mc, fileName);
						}
					}
					
					// The builder chooses the multipart boundary, so Content-Type must be copied
					// from the built entity.
					entity = builder.build(); 
					Header contentType2 = entity.getContentType();
					connection.setRequestProperty(contentType2.getName(), contentType2.getValue());

					long len = entity.getContentLength();
					
					// A stream part makes the total length -1, leaving the connection to buffer
					// the whole body before sending; entities of files and text only stream with a
					// fixed length.
					if (len > -1) {
						connection.setFixedLengthStreamingMode(len);
					}
					
					out = new BufferedOutputStream(connection.getOutputStream());
					entity.writeTo(out);
					out.flush();
				} else {
					// A body is sent only when requestBody or params exist; requestBody takes
					// precedence, otherwise params become one JSON object, so (a,1) and (b,x) give
					// {"a":1,"b":"x"}, and a repeated key keeps its last value.
					if (params.size() > 0 || requestBody != null) {
						String body = requestBody;

						if (body == null) {
							JSONObject json = new JSONObject();

							for (Pair pair : (ArrayList<Pair>) params) {
								json.put((String) pair.first, pair.second);
							}

							body = json.toString();
						}

						// Encoding first gives the exact byte count for fixed-length streaming;
						// the String length would undercount non-ASCII characters.
						byte[] bytes = body.getBytes("UTF-8");
						connection.setFixedLengthStreamingMode(bytes.length);
						out = new BufferedOutputStream(connection.getOutputStream());
						out.write(bytes);
						out.flush();
					}
				}
			} else if (requestType == RequestType.PUT_TASK) {
				// PUT on the URLConnection
				connection.setDoOutput(true);
				connection.setRequestMethod("PUT");

				// Same body rules as the non-multipart POST branch.
				if (params.size() > 0 || requestBody != null) {
					String body = requestBody;

					if (body == null) {
						JSONObject json = new JSONObject();

						for (Pair pair : (ArrayList<Pair>) params) {
							json.put((String) pair.first, pair.second);
						}

						body = json.toString();
					}

					byte[] bytes = body.getBytes("UTF-8");
					connection.setFixedLengthStreamingMode(bytes.length);
					out = new BufferedOutputStream(connection.getOutputStream());
					out.write(bytes);
					out.flush();
				}
			} else if (requestType == RequestType.DELETE_TASK) {
				connection.setRequestMethod("DELETE");
			}
		} catch (Exception e) {
			Logger.logInfo("WebServiceTask2", "doResponse url: " + url);
			Logger.logError("WebServiceTask2", "doResponse exception: " + e.getMessage(), e);

			if (connection != null) {
				connection.disconnect();
			}

			// Rethrown so runRequest reports it as code -2.
			throw e;
		} finally {
			// Runs after entity.writeTo has consumed the streams, which must stay open until the
			// body is written.
			if (toClose != null) {
				for (FileInputStream fis : (ArrayList<FileInputStream>) toClose) {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}

		return connection;
	}

	/**
	 * Returns Pair(status, body), where body is a String or, with returnBytes, Pair(info, bytes).
	 * -2 means doRequest threw, -1 a timeout while recovering the status, -3 any other exception,
	 * and null means cancellation was seen before doRequest, or after it succeeded but before
	 * reading.
	 */
	protected Pair runRequest(String... params) {
		String url = params[0];
		// Kept for handleResult, which prefixes each logged failure with it.
		lastUrl = url;

		if (isCancelled())
			return null;

		Pair result = null;
		HttpURLConnection request = null;

		try {
			request = doRequest(url);
		} catch (Exception e) {
			String msg = e.toString();

			if (returnBytes == true) {
				byte[] rspBytes = null;

				try {
					rspBytes = msg.getBytes("UTF-8");
				} catch (Exception e2) {
				}

				result = new Pair(-2, new Pair(null, rspBytes));
			} else {
				result = new Pair(-2, msg);
			}
		}

		// request is null only when doRequest threw, so result already holds the -2 pair.
		if (request == null || isCancelled()) {
			if (request != null) {
				request.disconnect();
			}

			return result;
		}

		// Published only now, so onCancelled can disconnect the connection that is about to block
		// on reading.
		connection = request;

		InputStream in = null;

		try {
			// getInputStream sends the request and throws IOException for an HTTP error status,
			// moving control to the outer handler that reads the error stream.
			try {
				in = request.getInputStream();

				int statusCode = request.getResponseCode();

				if (returnBytes == true) {
					byte[] rspBytes = readBytes(in);
					String respContentType = request.getContentType();
					respContentType = respContentType == null ? "" : respContentType;
					String respContentLength = request.getHeaderField("Content-Length");
					// Missing headers become "0" or empty strings, so info never holds null.
					respContentLength = respContentLength == null ? "0" : respContentLength;
					String contentDisposition = request.getHeaderField("Content-Disposition");
					contentDisposition = contentDisposition == null ? "" : contentDisposition;
					String[] info = new String[] { respContentType, respContentLength, contentDisposition };

					result = new Pair(statusCode, new Pair(info, rspBytes));
				} else {
					String rspStr = readString(in);
					result = new Pair(statusCode, rspStr);
				}
			} catch (IOException e) {
				// IOException goes to the outer handler, which recovers a status code; anything
				// else becomes -3 with no body read.
				throw e;
			} catch (Exception e) {
				Logger.logError("WebServiceTask2", e.getMessage(), e);
				result = new Pair(-3, e.toString());
				return result;
			}
		} catch (IOException e) {
			Logger.logInfo("WebServiceTask2", "url: " + url);
			Logger.logError("WebServiceTask2", "exception: " + e.getMessage(), e);
			InputStream err = null;
			BufferedReader r = null;
			String errMsg = null;
			
			try {
				// getResponseCode can itself time out, which yields code -1 below instead of a
				// status.
				int statusCode = request.getResponseCode();
				Logger.logInfo("WebServiceTask2", "statusCode: " + statusCode);
				err = request.getErrorStream();
				
				// The error body is read only for statuses other than 200 and 404; otherwise, or
				// with no error stream, the exception text is the message. A 500 with body oops
				// gives Pair(500, "oops"); a 404 gives Pair(404, e.toString()).
				if (err != null && statusCode != 200 && statusCode != 404) {
					r = new BufferedReader(new InputStreamReader(err, "UTF-8"));
					StringBuffer buffer = new StringBuffer();
					String line;
					
					while ((line = r.readLine()) != null) {
						buffer.append(line);
					}
					
					errMsg = buffer.toString();
					Logger.logInfo("WebServiceTask2", "errorMessage: " + errMsg);
				}
				
				if (errMsg == null) {
					errMsg = e.toString();
				}
				
				if (returnBytes == true) {
					byte[] rspBytes = null;
					
					try {
						rspBytes = errMsg.getBytes("UTF-8");
					} catch (Exception e2) {
					}
					
					result = new Pair(statusCode, new Pair(null, rspBytes));
				} else {
					result = new Pair(statusCode, errMsg);
				}
			} catch (SocketTimeoutException e2) {
				String msg = e2.toString();
				
				if (returnBytes == true) {
					byte[] rspBytes = null;
					
					try {
						rspBytes = msg.getBytes("UTF-8");
					} catch (Exception e3) {
					}
					
					result = new Pair(-1, new Pair(null, rspBytes));
				} else {
					result = new Pair(-1, msg);
				}
			} catch (Exception e2) {
				// This -3 carries a String even when returnBytes is set.
				result = new Pair(-3, e2.toString());
			} finally {
				if (err != null) {
					try {
						err.close();
					} catch (IOException e2) {
					}
				}

				if (r != null) {
					try {
						r.close();
					} catch (IOException e2) {
					}
				}
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

			// Runs on every path past this point, including the early -3 return.
			request.disconnect();
		}

		return result;
	}

	private String lastUrl;
	
	/**
	 * Runs on the UI thread; clears the connection, closes the dialog, logs every result other
	 * than 200 through LogHelper unless cancelled, then calls the callback matching returnBytes.
	 * Null and -3 both reach the callback as null, so callers see only HTTP statuses, -1 and -2.
	 */
	protected void handleResult(Pair pair) {
		this.connection = null;

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
		
		if (returnBytes == true) {
			if (!isCancelled()) {
				// find error
				if (pair != null) {
					Integer i = (Integer) pair.first;

					if (i != 200) {
						String error;

						// -1, -2 and HTTP errors carry bytes in the inner Pair; -3 carries a
						// String from runRequest whatever returnBytes is, so it is appended
						// directly.
						if ((int) pair.first == -1) {
							error = ", SocketTimeoutException:";
							byte[] bytes = (byte[]) ((Pair) pair.second).second;
							String msg = "";
							
							try {
								msg = new String(bytes, "UTF-8");
							} catch (Exception e) {
							}
							
							error += msg;
						} else if ((int) pair.first == -2) {
							error = ", ConnectionException:";
							byte[] bytes = (byte[]) ((Pair) pair.second).second;
							String msg = "";
							
							try {
								msg = new String(bytes, "UTF-8");
							} catch (Exception e) {
							}
							
							error += msg;
						} else if ((int) pair.first == -3) {
							error = ", Exception:" + pair.second;
						} else {
							byte[] bytes = (byte[]) ((Pair) pair.second).second;
							String msg = "";
							
							try {
								msg = new String(bytes, "UTF-8");
							} catch (Exception e) {
							}
							
							error = ", error code:" + pair.first + ", message:" + msg;
						}

						UserPreferences userSettings = new UserPreferences(context);
						String currentUser = userSettings.getCurrentUser();
						LogHelper.logLowPriority(context, currentUser, lastUrl + error + ", networkstate:" + AppUtils.getActiveNetworkInfo2(context));
					}
				} else {
					UserPreferences userSettings = new UserPreferences(context);
					String currentUser = userSettings.getCurrentUser();
					LogHelper.logLowPriority(context, currentUser, lastUrl + ", fail to execute, networkstate:" + AppUtils.getActiveNetworkInfo2(context));
				}
			}
			
			if (pairCallback != null) {
				if (pair == null || (int) pair.first == -3) {
					pairCallback.onResult(null);
				} else {
					pairCallback.onResult(new Pair((Integer) pair.first, (Pair) pair.second));
				}
			}
		} else {
			if (!isCancelled()) {
				// find error
				if (pair != null) {
					Integer i = (Integer) pair.first;
					String error = null;

					if (i != 200) {
						if ((int) pair.first == -1) {
							error = ", SocketTimeoutException:" + pair.second;
						} else if ((int) pair.first == -2) {
							error = ", ConnectionException:" + pair.second;
						} else if ((int) pair.first == -3) {
							error = ", Exception:" + pair.second;
						} else {
							error = ", error code:" + pair.first + ", message:" + pair.second;
						}

						UserPreferences userSettings = new UserPreferences(context);
						String currentUser = userSettings.getCurrentUser();
						LogHelper.logLowPriority(context, currentUser, lastUrl + error + ", networkstate:" + AppUtils.getActiveNetworkInfo2(context));
					}
				} else {
					UserPreferences userSettings = new UserPreferences(context);
					String currentUser = userSettings.getCurrentUser();
					LogHelper.logLowPriority(context, currentUser, lastUrl + ", fail to execute, networkstate:" + AppUtils.getActiveNetworkInfo2(context));
				}
			}

			if (stringCallback != null) {
				if (pair == null || (int) pair.first == -3) {
					stringCallback.onResult(null);
				} else {
					stringCallback.onResult(new Pair((Integer) pair.first, (String) pair.second));
				}
			}
		}
	}

	/**
	 * Headers only accumulate, so a reused or cloned task keeps earlier entries.
	 */
	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	public void addParam(Pair pair) {
		params.add(pair);
	}

	/**
	 * Clears the list in place, which also empties it for any clone sharing it.
	 */
	public void clearParams() {
		params.clear();
	}

	public void setStringCallback(StringCallback p) {
		stringCallback = p;
	}

	public void setPairCallback(PairCallback p) {
		pairCallback = p;
	}

	public void setShowProgress(boolean flag) {
		showProgress = flag;
	}

	/**
	 * Disconnecting the stored connection ends the transfer; the read loops also check isCancelled
	 * between chunks.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();

		try {
			if (connection != null) {
				connection.disconnect();
			}
		} catch (Exception e) {
		}

		connection = null;

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Pair) result);
	}

	/**
	 * Runs on the UI thread before doInBackground; handleResult or onCancelled closes the dialog.
	 */
	@Override
	protected void onPreExecute() {
		if (showProgress) {
			showProgressDialog();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Only the first argument is used, as the URL.
		return runRequest((String) params[0]);
	}

	private void showProgressDialog() {
		// A null dialogMessage suppresses the dialog; one still showing is dismissed first, so at
		// most one stays open.
		if (dialogMessage != null) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
			}

			progressDialog = LoadingDialog.showProgress(context, dialogMessage);
		}
	}

	/**
	 * Answers with proxy credentials when the requesting host and port match the configured proxy,
	 * otherwise with the general user and password, and returns null, declining the challenge,
	 * when neither applies.
	 */
	private class ProxyAuthenticator extends Authenticator {

		private String userName;
		private String password;
		private InetSocketAddress proxyAddress;
		private String proxyUser;
		private String proxyPassword;

		public ProxyAuthenticator() {
		}

		public ProxyAuthenticator(String u, String p) {
			userName = u;
			password = p;
		}

		public void setProxyCredentials(InetSocketAddress addr, String u, String p) {
			proxyAddress = addr;
			proxyUser = u;
			proxyPassword = p;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			if (proxyAddress != null && proxyUser != null && proxyPassword != null) {
				// The proxy address was created unresolved, so getHostString returns the
				// configured name without a lookup; the host compare ignores case.
				if (proxyAddress.getHostString().equalsIgnoreCase(getRequestingHost()) && proxyAddress.getPort() == getRequestingPort()) {
					return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
				}
			}

			if (userName != null && password != null) {
				return new PasswordAuthentication(userName, password.toCharArray());
			}

			return null;
		}
	}

	@Override
	public WebServiceTask clone() {
		WebServiceTask cloned = new WebServiceTask(context);
		cloned.requestType = requestType;
		cloned.protocol = protocol;
		cloned.dialogMessage = dialogMessage;
		cloned.headers = headers;
		cloned.params = params;
		cloned.showProgress = showProgress;
		cloned.returnBytes = returnBytes;
		cloned.multipart = multipart;
		cloned.stringCallback = stringCallback;
		cloned.pairCallback = pairCallback;
		cloned.authUser = authUser;
		cloned.authPassword = authPassword;
		cloned.timeout = timeout;
		cloned.filePaths = filePaths;
		cloned.fileDescriptors = fileDescriptors;
		cloned.fileNames = fileNames;
		cloned.userAgent = userAgent;

		return cloned;
	}

	public void setRequestType(RequestType p) {
		this.requestType = p;
	}

	public void setDialogMessage(String p) {
		this.dialogMessage = p;
	}

	public void setProtocol(Protocol p) {
		this.protocol = p;
	}
}
