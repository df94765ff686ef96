/*
 * Posts a batch of history log entries to the web service as one JSON array and returns whether
 * the service accepted it. The constructor reads the endpoint and API key from string resources.
 * uploadHistoryLogs builds one object per entry from part of its device info, up to five events,
 * actions and tags, and its other data. It then posts the array and reads the reply with
 * readStream. It returns true only for HTTP 200 with a response code of "0". Unlike the error
 * upload, it sends no version, phone or location fields. All network I/O blocks the calling
 * thread.
 */
package app.upload;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.ResourceStrings;
import app.model.DeviceLogInfo;
import app.model.HistoryLogEntry;
import app.data.ApiResponse;

/**
 * 历史日志上传器
 */
public class HistoryLogUploader {

    /**
     * The service address resource with "ClientLog/HistoryLogMulti" appended directly, with no
     * separator added.
     */
    private String historyLogUrl;
    private String apiKey;

    /**
     * 历史日志上传器
     */
    public HistoryLogUploader(Context context) {
        historyLogUrl = context.getString(ResourceStrings.WebServiceAddress) + "ClientLog/HistoryLogMulti";
        apiKey = context.getString(ResourceStrings.ApiKey);
    }

    /**
     * Returns the reply with line breaks removed, decoded with the platform default charset. An
     * IOException discards the partial text and yields "".
     */
    private String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        String line = "";
        try {
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            return "";
        }
        return sb.toString();
    }

    /**
     * 上传历史日志
     *
     * @param entries 要上传的历史日志
     * @return 是否上传成功
     */
    public boolean uploadHistoryLogs(Context context, HistoryLogEntry[] entries) {
        // Stays false unless the reply checks out. When entries is null the method returns false
        // and sends nothing.
        boolean bSaveSuc = false;

        if (entries != null) {

            JSONArray objArray = new JSONArray();

            try {
                for (HistoryLogEntry entry : entries) {

                    // Each entry must carry a non-null info; a null one throws
                    // NullPointerException, which is not caught here.
                    DeviceLogInfo deviceLogInfo = entry.info;

                    JSONObject json = new JSONObject();
                    json.put("UUID", deviceLogInfo.uuid);
                    json.put("CampUserId", deviceLogInfo.campUserId);
                    json.put("APPName", deviceLogInfo.appName);
                    json.put("APPPlatform", deviceLogInfo.appPlatform);

                    // Event strings go to keys numbered from one, Event1 to Event5. For example,
                    // three events produce Event1 to Event3 and no Event4 or Event5 keys. Elements
                    // past the fifth are ignored. A null array adds no Event keys at all.
                    String[] arrEvent = entry.events;
                    if (arrEvent != null) {
                        int length = arrEvent.length;
                        if (length > 0) {
                            json.put("Event1", arrEvent[0]);
                        }
                        if (length > 1) {
                            json.put("Event2", arrEvent[1]);
                        }
                        if (length > 2) {
                            json.put("Event3", arrEvent[2]);
                        }
                        if (length > 3) {
                            json.put("Event4", arrEvent[3]);
                        }
                        if (length > 4) {
                            json.put("Event5", arrEvent[4]);
                        }
                    }

                    // Actions follow the same one-based scheme: seven actions yield Action1 to
                    // Action5, and the last two are dropped.
                    String[] arrAction = entry.actions;
                    if (arrAction != null) {
                        int length = arrAction.length;
                        if (length > 0) {
                            json.put("Action1", arrAction[0]);
                        }
                        if (length > 1) {
                            json.put("Action2", arrAction[1]);
                        }
                        if (length > 2) {
                            json.put("Action3", arrAction[2]);
                        }
                        if (length > 3) {
                            json.put("Action4", arrAction[3]);
                        }
                        if (length > 4) {
                            json.put("Action5", arrAction[4]);
                        }
                    }

                    // Tags map to Tag1 to Tag5 the same way; a null or empty array leaves every
                    // Tag key out.
                    String[] arrTag = entry.tags;

                    if (arrTag != null) {
                        int length = arrTag.length;
                        if (length > 0) {
                            json.put("Tag1", arrTag[0]);
                        }
                        if (length > 1) {
                            json.put("Tag2", arrTag[1]);
                        }
                        if (length > 2) {
                            json.put("Tag3", arrTag[2]);
                        }
                        if (length > 3) {
                            json.put("Tag4", arrTag[3]);
                        }
                        if (length > 4) {
                            json.put("Tag5", arrTag[4]);
                        }
                    }

                    // With org.json, putting a null value removes the key rather than storing JSON
                    // null, so a null otherData or createDate is simply absent from the object.
                    json.put("OtherData", entry.otherData);
                    json.put("CreateDate", deviceLogInfo.createDate);

                    objArray.put(json);
                }
            } catch (JSONException e) {
                // The first JSONException stops the loop; entries serialized before it are still
                // posted.
                e.printStackTrace();
            }

            // An empty entries array posts "[]".
            final String postData = objArray.toString();

            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try {

                URL url = new URL(historyLogUrl);

                urlConnection = (HttpURLConnection) url.openConnection();
                // Read timeout 60 s, connect timeout 10 s; expiry reaches the outer catch and the
                // method returns false.
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(10000);

                // 设置请求体的编码
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // 设置接收的编码
                urlConnection.setRequestProperty("Accept-Charset", "utf-8");

                // 设置apikey
                urlConnection.setRequestProperty("x-api-key", apiKey);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                // 把内容写出去 ,需要指定编码 否则中文乱码
                byte[] writeBytes = postData.getBytes("UTF-8");
                // 请求体的长度
                urlConnection.setFixedLengthStreamingMode(writeBytes.length);
                // getOutputStream connects, so every property, the POST method and the fixed byte
                // length must be set before it. The fixed length is the UTF-8 byte count: two
                // Chinese characters are 6 bytes.
                BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                out.write(writeBytes);

                out.flush();
                out.close();

                in = urlConnection.getInputStream();
                // A non-2xx status has already made getInputStream throw. Here the status is 2xx,
                // and only 200 is accepted.
                int statusCode = urlConnection.getResponseCode();

                String sRes = readStream(in);

                if (statusCode == 200) {
                    try {
                        // Parse failures, or a null code from the response, land in the empty
                        // catch and keep the result false.
                        ApiResponse resChecker = new ApiResponse(sRes, "1");
                        String errorType = resChecker.getCode();

                        if (errorType.equals("0")) {
                            bSaveSuc = true;
                        }
                    } catch (Exception ex) {

                    }
                }

            } catch (Exception ex) {
                // urlConnection is still null if the URL is malformed or openConnection fails, so
                // its error stream is only read when the connection was assigned.
                InputStream errorStream = urlConnection != null ? urlConnection.getErrorStream() : null;
                if (errorStream != null) {
                    try {
                        errorStream.close();
                    } catch (IOException e) {
                    }
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }

                // Always disconnects, including after an exception, releasing the connection.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        return bSaveSuc;
    }
}
