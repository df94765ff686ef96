/*
 * Runs one HTTP request off the UI thread and reports the outcome as a Pair of status code and
 * body. Callers configure it through the setters, headers and params before execution.
 * onPreExecute shows an optional spinner, then doInBackground hands the first URL to
 * performRequest. performRequest uses sendRequest, which uses createConnection and resolveProxy,
 * to open the connection and write the body, then reads the reply as text or bytes. onPostExecute
 * passes the Pair to handleResult, which dismisses the spinner, invokes whichever callback matches
 * returnBytes and logs failures. The connection field is shared with onCancelled so a cancel can
 * disconnect an in-flight request.
 */
package app.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Pair;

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
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth2.LogHelper;

/**
 * Raw AsyncTask types are used, so doInBackground returns a Pair as Object and onPostExecute casts
 * it back; the cast holds because performRequest only ever returns a Pair or null.
 */
public class WebServiceTask extends AsyncTask {
	/*============================ Enums =============================*/
	public static enum HttpMethod {
		POST_TASK,
		GET_TASK,
		PUT_TASK,
		DELETE_TASK
	}

	/**
	 * Must agree with the URL scheme, because createConnection casts to HttpsURLConnection for
	 * HTTPS; an http URL with HTTPS fails that cast, and performRequest reports the failure with
	 * code -2.
	 */
	public static enum Protocol {
		HTTP,
		HTTPS
	}

	/*========================== Interfaces ==========================*/
	public interface ResultCallback {
		/**
		 * Used when returnBytes is false: first is the Integer status and second the body String,
		 * or the whole Pair is null.
		 */
		void onResult(Pair result);
	}

	public interface ResponseCallback {
		/**
		 * Used when returnBytes is true: second is itself a Pair of a String[] of headers (or null
		 * on errors) and the body bytes.
		 */
		void onResponse(Pair result);
	}

	/*========================= Local Vars ===========================*/
	private static String cachedUserAgent = null;
	/**
	 * Assigned only after sendRequest succeeds, so onCancelled can disconnect it; handleResult and
	 * onCancelled both reset it to null.
	 */
	private HttpURLConnection connection;
	private HttpMethod method = HttpMethod.GET_TASK;
	private Protocol protocol = Protocol.HTTPS;
	private Context context = null;
	private String dialogMessage = "Processing...";
	/**
	 * Applied in insertion order after User-Agent is set, so a User-Agent entry here replaces the
	 * default.
	 */
	private ArrayList<NameValuePair> headers = new ArrayList<>();
	/**
	 * Each Pair's first must be a String key; the value becomes a text part, or a JSON property in
	 * non-multipart bodies.
	 */
	private ArrayList<Pair> params = new ArrayList<>();
	public ProgressDialog progressDialog = null;
	private String currentUrl;
	private boolean showProgress = true;
	private boolean returnBytes = false;
	private boolean multipart = false;
	/**
	 * filePaths, fileDescriptors, fileNames and contentTypes are parallel lists matched by index;
	 * when filePaths is non-null the descriptors are ignored.
	 */
	private ArrayList filePaths;
	private ArrayList fileDescriptors;
	private ArrayList fileNames;
	private ArrayList contentTypes;
	/**
	 * When non-null it is sent verbatim as the POST or PUT body, and params are not converted to
	 * JSON.
	 */
	private String requestBody;
	private ResultCallback callback = null;
	private ResponseCallback responseCallback = null;
	/**
	 * Read timeout in milliseconds, 60000 by default; the connect timeout is fixed separately at
	 * 20000.
	 */
	private int timeout = 1000 * 60;
	private String userAgentHeader;
	/**
	 * When both username and password are set, createConnection installs them as the process-wide
	 * default Authenticator.
	 */
	private String username;
	private String password;

	public WebServiceTask(Context context) {
		super();
		this.context = context;
		// Resolved once per task, which also fills the static cache on the first call.
		this.userAgentHeader = WebServiceTask.getUserAgent(context);
	}

	/*============================= Auth ==================================*/
	private class ProxyAuthenticator extends Authenticator {
		private InetSocketAddress proxyAddress;
		private String proxyUser;
		private String proxyPassword;
		private String username;
		private String password;

		public ProxyAuthenticator() {
		
		}

		public ProxyAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public void setProxy(InetSocketAddress address, String user, String password) {
			this.proxyAddress = address;
			this.proxyUser = user;
			this.proxyPassword = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// Proxy credentials win only when all three proxy fields are set and both host and
			// port match; any other challenge falls through to the account credentials, or to null
			// when none were given.
			if(proxyAddress != null && proxyUser != null && proxyPassword != null) {
				if(proxyAddress.getHostString().equalsIgnoreCase(this.getRequestingHost()) && proxyAddress.getPort() == this.getRequestingPort()) {
					return new PasswordAuthentication(this.proxyUser, this.proxyPassword.toCharArray());
				}
			}
			if(this.username != null && this.password != null) {
				return new PasswordAuthentication(this.username, this.password.toCharArray());
			}
			return null;
		}
	}

	/*========================== Headers & Params =========================*/
	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	public void addParam(Pair param) {
		params.add(param);
	}

	public void clearHeaders() {
		headers.clear();
	}

	public void clearParams() {
		params.clear();
	}

	/*============================ Connection ===============================*/
	private HttpURLConnection createConnection(String url) throws IOException {
		//http connection
		URL aurl = new URL(url);
		ProxyAuthenticator proxyAuth = null;
		//authentication
		if(this.username != null && this.password != null) {
			proxyAuth = new ProxyAuthenticator(this.username, this.password);
			// Authenticator.setDefault is global to the process, so every later connection that
			// gets a challenge uses these credentials.
			Authenticator.setDefault(proxyAuth);
		}

		// The authenticator is passed along so resolveProxy can add proxy credentials to the same
		// object instead of replacing it.
		Proxy proxy = resolveProxy(proxyAuth);

		//open connection, with proxy if present
		HttpURLConnection connection;
		if(protocol == Protocol.HTTP) {
			// openConnection(proxy) routes through the proxy; with no proxy the system default
			// routing applies.
			connection = proxy != null? (HttpURLConnection)aurl.openConnection(proxy) : (HttpURLConnection)aurl.openConnection();
		} else {
			connection = proxy != null? (HttpsURLConnection)aurl.openConnection(proxy) : (HttpsURLConnection)aurl.openConnection();
		}

		connection.setReadTimeout(timeout);
		// Only the read timeout is configurable; connecting is always limited to 20 seconds.
		connection.setConnectTimeout(20000);
		connection.setRequestProperty("User-Agent", userAgentHeader);
		return connection;
	}

	/**
	 * Builds an HTTP proxy from the http.proxyHost and http.proxyPort system properties, or
	 * returns null when either is absent. A non-numeric port makes parseInt throw, which
	 * sendRequest rethrows and performRequest reports as -2.
	 */
	private Proxy resolveProxy(ProxyAuthenticator auth) {
		//host
		String proxyHost = System.getProperty("http.proxyHost");
		//port
		String proxyPortStr = System.getProperty("http.proxyPort");
		int proxyPort = Integer.parseInt(proxyPortStr != null ? proxyPortStr : "-1");
		//proxy info
		InetSocketAddress address;
		Proxy proxy = null;
		if (proxyHost != null && proxyPort != -1) {
			// An unresolved address keeps the host name as given, so getHostString later compares
			// the same text the authenticator receives as the requesting host.
			address = InetSocketAddress.createUnresolved(proxyHost, proxyPort);
			proxy = new Proxy(Proxy.Type.HTTP, address);
			SystemPrefs prefs = new SystemPrefs(this.context);
			if(prefs.isProxyAuth()) {
				String user = prefs.getProxyAccount();
				String password = prefs.getProxyPassword();
				// With no account credentials a proxy-only authenticator is created; otherwise the
				// existing one gains proxy credentials and keeps its account ones.
				if(auth == null) {
					auth = new ProxyAuthenticator();
				}
				auth.setProxy(address, user, password);
				Authenticator.setDefault(auth);
			}
		}
		return proxy;
	}

	/**
	 * Loads the preference value into the static cache while the cache is null or empty, then
	 * returns getDefaultUserAgent, which returns the cached value when it is non-empty.
	 */
	public static String getUserAgent(Context context) {
		if(WebServiceTask.cachedUserAgent == null || WebServiceTask.cachedUserAgent.length() == 0) {
			WebServiceTask.cachedUserAgent = new SystemPrefs(context).getUserAgent();
		}

		return getDefaultUserAgent();
	}

	public static String getDefaultUserAgent() {
		// An empty cache falls back to the http.agent property, and to a fixed string when that is
		// empty too; the fallback is returned but never cached.
		if(WebServiceTask.cachedUserAgent == null || WebServiceTask.cachedUserAgent.length() == 0) {
			String javaAgent = System.getProperty("http.agent");
			if(javaAgent == null || javaAgent.length() <= 0) {
				javaAgent = "Mozilla/5.0 (Linux; Android 4.0) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
			}
			return javaAgent;
		}

		return WebServiceTask.cachedUserAgent;
	}

	/**
	 * Opens the connection and writes the request, returning it ready to read. Any exception
	 * disconnects it and is rethrown; file streams and the output stream are closed in finally
	 * whatever happens.
	 */
	private HttpURLConnection sendRequest(String url) throws IOException, JSONException {
		HttpURLConnection localConnection = null;
		BufferedOutputStream outputStream = null;
		ArrayList<FileInputStream> fileStreams = null;
		HttpEntity entity;
		try {
			//establish connection to server
			localConnection = createConnection(url);

			//add headers
			for (NameValuePair h : headers) {
				localConnection.setRequestProperty(h.getName(), h.getValue());
			}

			//request type
			if (method == HttpMethod.GET_TASK) {
				//nothing to add to URL
			} else if (method == HttpMethod.POST_TASK) {
				localConnection.setDoOutput(true);
				localConnection.setRequestMethod("POST");
				if(multipart) {
					//content type must be multipart/form-data
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					// Browser-compatible mode writes only the Content-Disposition and Content-Type
					// part headers.
					builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

					//iterate through params and add text body
					ContentType contentType = ContentType.create("text/plain", Consts.UTF_8);
					for(Pair param : params) {
						// String.valueOf turns a null value into the text "null" rather than
						// failing.
						builder.addTextBody((String)param.first, String.valueOf(param.second), contentType);
					}

					//iterate through file path list
					if(this.filePaths != null) {
						for(int i = 0; i < this.filePaths.size(); ++i) {
							//read file and build binary body
							String filePath = (String)this.filePaths.get(i);
							File file = new File(filePath);

							//file name
							String originalFileName = null;
							// A missing or short fileNames list falls back to the file's own name,
							// so a name always exists on this path.
							if(this.fileNames != null && i < this.fileNames.size()) {
								originalFileName = (String)this.fileNames.get(i);
							} else {
								originalFileName = file.getName();
							}

							//file content type, default to binary
							String fileContentType = null;
							if(this.contentTypes != null && i < this.contentTypes.size()) {
								fileContentType = (String)this.contentTypes.get(i);
							}
							// A null or empty entry uses application/octet-stream through
							// ContentType.DEFAULT_BINARY.
							ContentType fileType = fileContentType != null && fileContentType.length() > 0 ? ContentType.create(fileContentType) : ContentType.DEFAULT_BINARY;

							//add file body
							builder.addBinaryBody("file", file, fileType, "=?utf-8?B?" + Base64.encodeToString(originalFileName.getBytes(), Base64.NO_WRAP) + "?=");
						}
					} else if(this.fileDescriptors != null) {
						// Streams are collected so the finally block can close each one after the
						// entity has been written.
						fileStreams = new ArrayList<FileInputStream>();
						for(int i = 0; i < this.fileDescriptors.size(); ++i) {
							//read file and build binary body
							ParcelFileDescriptor descriptor = (ParcelFileDescriptor)this.fileDescriptors.get(i);

							//file name
							String originalFileName = null;
							if(this.fileNames != null && i < this.fileNames.size()) {
								originalFileName = (String)this.fileNames.get(i);
							}

							//file content type, default to binary
							String fileContentType = null;
							if(this.contentTypes != null && i < this.contentTypes.size()) {
								fileContentType = (String)this.contentTypes.get(i);
							}
							ContentType fileType = fileContentType != null && fileContentType.length() > 0 ? ContentType.create(fileContentType) : ContentType.DEFAULT_BINARY;

							//add file body
							if(originalFileName != null) {
								originalFileName = "=?utf-8?B?" + Base64.encodeToString(originalFileName.getBytes(), Base64.NO_WRAP) + "?=";
							}

							FileInputStream fileInputStream = new FileInputStream(descriptor.getFileDescriptor());
							fileStreams.add(fileInputStream);
							builder.addBinaryBody("file", fileInputStream, fileType, originalFileName);
						}
					}
					//build entity
					entity = builder.build();
					//add the entity's content type header
					localConnection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
					// Streamed descriptor parts have unknown length, so the entity reports -1 and
					// fixed-length mode is skipped; bodies built only from text parts and file
					// paths usually report a real length.
					long contentLength = entity.getContentLength();
					if(contentLength > -1) {
						localConnection.setFixedLengthStreamingMode(contentLength);
					}
					outputStream = new BufferedOutputStream(localConnection.getOutputStream());
					//stream post data
					entity.writeTo(outputStream);
					outputStream.flush();
				} else {
					//send the standard POST params if we have body text or params are greater than zero
					if(params.size() > 0 || this.requestBody != null) {
						//use post body as first priority, otherwise convert
						String postData = null;

						if(this.requestBody != null) {
							postData = this.requestBody;
						} else {
							// JSONObject.put replaces duplicate keys, so the last param with a
							// given key wins.
							JSONObject json = new JSONObject();
							for(Pair param : params) {
								json.put((String)param.first, param.second);
							}
							postData = json.toString();
						}

						byte[] data = postData.getBytes("UTF-8");
						// The length is the UTF-8 byte count, not the character count: "é" is one
						// character but two bytes.
						localConnection.setFixedLengthStreamingMode(data.length);
						outputStream = new BufferedOutputStream(localConnection.getOutputStream());
						outputStream.write(data);
						outputStream.flush();
					}
				}
			} else if (method == HttpMethod.PUT_TASK) {
				localConnection.setDoOutput(true);
				localConnection.setRequestMethod("PUT");
				//send the body if we have body text or params are greater than zero
				if(params.size() > 0 || this.requestBody != null) {
					//use post body as first priority, otherwise convert
					String postData = null;

					if(this.requestBody != null) {
						postData = this.requestBody;
					} else {
						JSONObject json = new JSONObject();
						for(Pair param : params) {
							json.put((String)param.first, param.second);
						}
						postData = json.toString();
					}

					byte[] data = postData.getBytes("UTF-8");
					localConnection.setFixedLengthStreamingMode(data.length);
					outputStream = new BufferedOutputStream(localConnection.getOutputStream());
					outputStream.write(data);
					outputStream.flush();
				}
			} else if (method == HttpMethod.DELETE_TASK) {
				// DELETE sends no body, so output is never enabled.
				localConnection.setRequestMethod("DELETE");
			}
		} catch (Exception e) {
			Logger.logDebug("WebServiceTask2", "doResponse url: " + url);
			Logger.logError("WebServiceTask2", "doResponse exception: " + e.getMessage(), e);
			if(localConnection != null) {
				localConnection.disconnect();
			}
			throw e;
		} finally {
			if(fileStreams != null) {
				for(FileInputStream fis : fileStreams) {
					if(fis != null) {
						try { fis.close(); } catch(IOException ex) {}
					}
				}
			}
			// Closing the output stream completes the upload; the connection itself stays open for
			// performRequest to read.
			if (outputStream != null) { try { outputStream.close(); } catch (IOException ex) {} }
		}

		return localConnection;
	}

	/**
	 * Reads in 1024-byte chunks and checks for cancellation before each read. Returns null when
	 * cancelled or on an IOException, which is logged.
	 */
	private byte[] readBytes(InputStream inputStream) {
		ByteArrayOutputStream byteBuffer = null;
		try {
			byteBuffer = new ByteArrayOutputStream();

			int nRead;
			byte[] data = new byte[1024];

			while (true) {
				if(isCancelled()) break;
				if((nRead = inputStream.read(data)) == -1) break;
				byteBuffer.write(data, 0, nRead);
			}

			//if cancelled
			if(isCancelled()) {
				return null;
			}

			return byteBuffer.toByteArray();

		} catch (IOException e) {
			Logger.logError("WebServiceTask2", e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Lines are joined with their separators removed. An IOException yields "" while cancellation
	 * yields null, so callers can tell the two apart.
	 */
	private String readString(InputStream inputStream) {
		BufferedReader reader;
		StringBuilder builder = new StringBuilder();
		reader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		try {
			while (true) {
				//if cancelled
				if (isCancelled()) {
					break;
				}
				if((line = reader.readLine()) == null) break;
				builder.append(line);
			}
		} catch (IOException e) {
			Logger.logError("WebServiceTask2", e.getMessage(), e);
			return "";
		}

		//if cancelled
		if(isCancelled()) {
			return null;
		}

		return builder.toString();
	}

	@Override
	protected Object doInBackground(Object[] args) {
		// Only the first URL is used. A single URL given to execute arrives as an Object[], so
		// the arguments are copied into a String[].
		return performRequest(java.util.Arrays.copyOf(args, args.length, String[].class));
	}

	/**
	 * Codes in the result: the HTTP status, -2 when the request could not be sent (with the
	 * exception text as body), and -1 when the status read times out after a failure. Null means
	 * cancelled, or that the status could not be read.
	 */
	protected Pair performRequest(String... urls) {
		String url = urls[0];
		currentUrl = url;
		if (isCancelled() == true) {
			return null;
		}

		HttpURLConnection localConnection = null;
		InputStream inputStream = null;
		try {
			localConnection = sendRequest(url);
		} catch (Exception e) {
			String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
			if (returnBytes == true) {
				byte[] errBytes = null;
				try {
					errBytes = errMsg.getBytes("UTF-8");
				} catch (Exception ex) { }
				return new Pair(-2, new Pair(null, errBytes));
			} else {
				return new Pair(-2, errMsg);
			}
		}

		// If cancellation arrived during the upload, the response is never read.
		if (localConnection == null || isCancelled()) {
			if (localConnection != null) {
				localConnection.disconnect();
			}
			return null;
		}
		connection = localConnection;

		try {
			// HttpURLConnection throws IOException here for statuses of 400 and above, so those
			// responses go to the error branch below.
			inputStream = localConnection.getInputStream();
			int responseCode = localConnection.getResponseCode();
			if (returnBytes == true) {
				byte[] bytes = readBytes(inputStream);

				String contentType = localConnection.getContentType(); 
				if(contentType == null) contentType = "";
				String contentLength = localConnection.getHeaderField("Content-Length");
				if(contentLength == null) contentLength = "0";
				String contentDisposition = localConnection.getHeaderField("Content-Disposition");
				if(contentDisposition == null) contentDisposition = "";

				// Header order is fixed: content type, length, disposition; missing ones become
				// "", "0" and "".
				String[] headers = { contentType, contentLength, contentDisposition };

				return new Pair(responseCode, new Pair(headers, bytes));
			} else {
				String jsonString = readString(inputStream);
				return new Pair(responseCode, jsonString);
			}
		} catch (IllegalStateException e) {
			Logger.logError("WebServiceTask2", e.getMessage(), e);
			return null;
		} catch (IOException e) {
			int responseCode;
			String errorMsg = "";
			Logger.logDebug("WebServiceTask2", "url: " + url);
			Logger.logError("WebServiceTask2", "exception: " + e.getMessage(), e);
			InputStream errorStream = null;
			BufferedReader rd = null;
			try {
				responseCode = localConnection.getResponseCode();
				Logger.logDebug("WebServiceTask2", "statusCode: " + responseCode);
				errorStream = localConnection.getErrorStream();

				// Error bodies are read for every failing status except 404, so a 404 reports an
				// empty message.
				if (errorStream != null && responseCode != 200 && responseCode != 404) {
					rd = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
					StringBuffer eb = new StringBuffer();
					String data;
					while ((data = rd.readLine()) != null) {
						eb.append(data);
					}
					errorMsg = eb.toString();
					Logger.logDebug("WebServiceTask2", "errorMessage: " + eb.toString());
				}

				if (returnBytes == true) {
					// Byte-mode errors carry null headers, so consumers must check before indexing
					// them.
					return new Pair(responseCode, new Pair(null, errorMsg.getBytes("UTF-8")));
				} else {
					return new Pair(responseCode, errorMsg);
				}
			} catch (SocketTimeoutException ex) {
				// A timeout while fetching the status code becomes -1 with a null body.
				return new Pair(-1, null);
			} catch (IOException ex) {
				return null;
			} finally {
				if (errorStream != null) {
					try {
						errorStream.close();
					} catch (IOException ex) {}
				}

				if (rd != null) {
					try {
						rd.close();
					} catch (IOException ex) {}
				}
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {}
			}
			// Runs after every return in the read phase, including the error paths, so the
			// connection is always released.
			localConnection.disconnect();
		}
	}

	public boolean cancelTask() {
		// cancel(true) also interrupts the worker thread, and the immediate onCancelled call
		// disconnects the socket without waiting for the framework; onCancelled's null checks make
		// a later repeat call a no-op.
		boolean success = this.cancel(true);
		onCancelled();
		return success;
	}

	/**
	 * Callbacks run before the cancellation check, so they receive results even when the task was
	 * cancelled; only the logging is skipped.
	 */
	protected void handleResult(Pair result) {
		connection = null;
		String responseString;
		//dismiss dialog if present
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ex) { }

		if (returnBytes == true) {
			if (responseCallback != null) {
				if (result == null) {
					responseCallback.onResponse(null);
				} else {
					// Rebuilds the Pair so the callback gets the Integer and nested Pair types it
					// expects.
					responseCallback.onResponse(new Pair((Integer) result.first, (Pair)result.second));
				}
			}

			if (isCancelled()) {
				return;
			}

			if (result == null) {
				SystemPrefs prefs = new SystemPrefs(context);
				LogHelper.logLowPriority(context, prefs.getCurrentUser(), currentUrl + ", fail to execute");
			} else if (((Integer) result.first).intValue() != 200) {
				SystemPrefs prefs = new SystemPrefs(context);
				LogHelper.logLowPriority(context, prefs.getCurrentUser(), currentUrl + ", error code:" + result.first);
				if (((Integer) result.first).intValue() != -1) {
					try {
						int res = (Integer) result.first;
						if (res == -2) {
							responseString = new String(((Pair<String[], byte[]>)result.second).second, "UTF-8");
						} else {
							responseString = new String(((Pair<String[], byte[]>)result.second).second, "UTF-8");
						}
					} catch (Exception ex) {
						
					}
				}
			}
		} else {
			if (callback != null) {
				if (result == null) {
					callback.onResult(null);
				} else {
					// The cast to String holds for every non-null result made in string mode,
					// including -1 with a null body.
					callback.onResult(new Pair((Integer) result.first, (String)result.second));
				}
			}

			if (isCancelled()) {
				return;
			}

			if (result == null) {
				SystemPrefs prefs = new SystemPrefs(this.context);
				LogHelper.logLowPriority(context, prefs.getCurrentUser(), currentUrl + ", fail to execute");
			} else if (((Integer) result.first).intValue() != 200) {
				//failed http
				SystemPrefs prefs = new SystemPrefs(this.context);
				// The message is included in string mode because the error text is already a
				// String.
				LogHelper.logLowPriority(context, prefs.getCurrentUser(), currentUrl + ", error code:" + result.first + ", message:" + result.second);
			}
		}
	}

	public void setCallback(ResultCallback resultCallback) {
		this.callback = resultCallback;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		//disconnect connection
		try {
			if (connection != null) {
				connection.disconnect();
			}
		} catch(Exception ex) {
			
		}
		connection = null;

		//dismiss dialog if present
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ex) { }
	}

	@Override
	protected void onPostExecute(Object result) {
		this.handleResult((Pair)result);
	}

	@Override
	protected void onPreExecute() {
		if(showProgress == true) {
			this.showProgressDialog();
		}
	}

	/**
	 * A null dialogMessage means no spinner is shown even when showProgress is true.
	 */
	private void showProgressDialog() {
		if (dialogMessage != null) {
			//dismiss any dialog that is still showing
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			} catch (Exception ex) { }

			// The returned dialog is kept so handleResult or onCancelled can dismiss it later.
			progressDialog = DialogHelper.showSpinner(context, dialogMessage);
		}
	}

	public void setResponseCallback(ResponseCallback callback) {
		this.responseCallback = callback;
	}

	public void setReturnBytes(boolean returnBytes) {
		this.returnBytes = returnBytes;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public void setDialogMessage(String message) {
		this.dialogMessage = message;
	}

	public void setProtocol(Protocol protocol) {
		this.protocol = protocol;
	}

	public void setTimeout(int timeout) {
		// Sets only the read timeout, in milliseconds; it must be called before execute to take
		// effect.
		this.timeout = timeout;
	}
}
