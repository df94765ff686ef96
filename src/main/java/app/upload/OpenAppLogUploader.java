/*
 * Uploads a batch of app-open records, one per device info, as a JSON array POST, and returns
 * whether the service accepted them. The constructor resolves the endpoint and API key from string
 * resources. uploadOpenAppLogs serializes each record's fields and posts the array. It then reads
 * the reply via readStream and returns true only for HTTP 200 with a response code of "0". The
 * network call blocks the calling thread.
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
import app.data.ApiResponse;

/**
 * 打开APP日志上传器
 */
public class OpenAppLogUploader {

    /**
     * The service address resource with "ClientLog/OpenAppLogMulti" appended verbatim; no slash is
     * inserted between them.
     */
    private String openAppLogUrl;
    private String apiKey;

    /**
     * 打开APP日志上传器
     */
    public OpenAppLogUploader(Context context) {
        openAppLogUrl = context.getString(ResourceStrings.WebServiceAddress) + "ClientLog/OpenAppLogMulti";
        apiKey = context.getString(ResourceStrings.ApiKey);
    }

    /**
     * Concatenates all reply lines without their line breaks, using the default charset. It
     * returns "" if reading fails partway.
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
     * 上传打开APP日志
     *
     * @param entries 要上传的打开APP日志
     * @return 是否上传成功
     */
    public boolean uploadOpenAppLogs(Context context, DeviceLogInfo[] entries) {
        // False unless the whole round trip succeeds; a null entries array returns false without a
        // request.
        boolean bSaveSuc = false;

        if (entries != null) {

            JSONArray objArray = new JSONArray();

            try {
                // A null element throws NullPointerException at its first field read. That
                // exception is not a JSONException, so it propagates to the caller.
                for (DeviceLogInfo entry : entries) {

                    DeviceLogInfo deviceLogInfo = entry;

                    JSONObject json = new JSONObject();
                    json.put("UUID", deviceLogInfo.uuid);
                    json.put("CampUserId", deviceLogInfo.campUserId);
                    json.put("APPName", deviceLogInfo.appName);
                    json.put("APPPlatform", deviceLogInfo.appPlatform);
                    json.put("APPVersion", deviceLogInfo.appVersion);
                    json.put("APPBuildVersion", deviceLogInfo.appBuildVersion);
                    json.put("APPOSVersion", deviceLogInfo.appOsVersion);
                    json.put("PhoneBrand", deviceLogInfo.phoneBrand);
                    json.put("PhoneModel", deviceLogInfo.phoneModel);
                    // In this document, DeviceToken is sent only by this uploader. A null value
                    // drops the key, because org.json removes a mapping that is put with null.
                    json.put("DeviceToken", deviceLogInfo.deviceToken);
                    json.put("Longitude", deviceLogInfo.longitude);
                    json.put("Latitude", deviceLogInfo.latitude);
                    json.put("CreateDate", deviceLogInfo.createDate);

                    objArray.put(json);
                }
            } catch (JSONException e) {
                // On a JSONException the loop stops, and the records already built are posted
                // anyway.
                e.printStackTrace();
            }

            // An empty array is posted as "[]".
            final String postData = objArray.toString();

            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try {

                URL url = new URL(openAppLogUrl);

                urlConnection = (HttpURLConnection) url.openConnection();
                // 60 s read and 10 s connect timeouts; a timeout leads to the outer catch and a
                // false result.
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
                // getOutputStream establishes the connection, so the headers, the POST method and
                // the fixed byte length above must come first. The length is bytes: "中" counts as
                // 3.
                BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                out.write(writeBytes);

                out.flush();
                out.close();

                in = urlConnection.getInputStream();
                // getInputStream above throws on 4xx or 5xx, so error statuses never reach this
                // point; only 200 is treated as success.
                int statusCode = urlConnection.getResponseCode();

                String sRes = readStream(in);

                if (statusCode == 200) {
                    try {
                        // Parsing errors or a null code fall into the empty catch and keep the
                        // result false.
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
                // there is no error stream to close in that case.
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

                // Runs on every path, so the connection is released even after a failure.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        return bSaveSuc;
    }
}
