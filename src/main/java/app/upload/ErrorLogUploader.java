/*
 * Sends a batch of error log entries to the web service as one JSON POST and reports whether the
 * service accepted it. The constructor reads the endpoint and API key from string resources once.
 * uploadErrorLogs turns each entry's device info, error type and message into one object in a JSON
 * array, posts the array, and reads the whole reply through readStream. It returns true only for
 * HTTP 200 with a response code of "0". Every call does blocking network I/O on the calling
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
import app.model.ErrorLogEntry;
import app.data.ApiResponse;

/**
 * 错误日志上传器
 */

public class ErrorLogUploader {

    /**
     * The service address resource with "ClientLog/ErrorLogMulti" appended as-is; no separator is
     * inserted, so the address must already end with one.
     */
    private String errorLogUrl;
    private String apiKey;

    /**
     * 错误日志上传器
     */
    public ErrorLogUploader(Context context) {

        // 上传地址
        errorLogUrl = context.getString(ResourceStrings.WebServiceAddress) + "ClientLog/ErrorLogMulti";
        apiKey = context.getString(ResourceStrings.ApiKey);
    }

    /**
     * Reads the reply to its end but drops line breaks, so "{\n}" comes back as "{}". Decoding
     * uses the platform default charset. On an IOException any text already read is discarded and
     * "" is returned.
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
     * 上传错误日志
     *
     * @param entries 要上传的错误日志
     * @return 是否上传成功
     */
   public boolean uploadErrorLogs(Context context,ErrorLogEntry[] entries) {
     // Stays false unless the post and the reply check both succeed; a null array returns false
     // without touching the network.
     boolean bErrLogSaveSuc = false;

     if(entries != null) {

          JSONArray objArray = new JSONArray();

          try {
              for(ErrorLogEntry entry: entries) {

                // Each entry must carry a non-null info; a null one throws
                // NullPointerException, which is not caught here.
                DeviceLogInfo  deviceLogInfo = entry.info;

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
                json.put("Longitude", deviceLogInfo.longitude);
                json.put("Latitude", deviceLogInfo.latitude);
                json.put("CreateDate", deviceLogInfo.createDate);

                json.put("ErrorType", entry.errorType);
                json.put("LogMessage", entry.logMessage);

                objArray.put(json);
              }
          } catch (JSONException e) {
              // A JSONException ends the loop early, and the objects already added to objArray are
              // still posted.
              e.printStackTrace();
          }

          // An empty entries array still posts "[]".
          final String postData = objArray.toString();

          HttpURLConnection urlConnection = null;
          InputStream in = null;
          try {

              URL url = new URL(errorLogUrl);

              urlConnection = (HttpURLConnection) url.openConnection();
              // 60 s to read and 10 s to connect; a timeout throws into the outer catch, leaving
              // the result false.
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
              // getOutputStream opens the connection, so the headers, method and fixed length must
              // all be set above. The length counts UTF-8 bytes, not chars: "中" is 1 char but 3
              // bytes.
              BufferedOutputStream  out = new BufferedOutputStream (urlConnection.getOutputStream());
              out.write(writeBytes);

              out.flush();
              out.close();

              in = urlConnection.getInputStream();
              // getInputStream above throws for a 4xx or 5xx status, which sends that case to the
              // outer catch; past it, only exactly 200 counts.
              int statusCode = urlConnection.getResponseCode();

              String sRes = readStream(in);

              if (statusCode == 200) {
                  try {
                      // Any exception while parsing the reply, including a null code, is swallowed
                      // and leaves the result false.
                      ApiResponse resChecker = new ApiResponse(sRes, "1");
                      String errorType = resChecker.getCode();

                      if (errorType.equals("0")) {
                          bErrLogSaveSuc = true;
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

              if (urlConnection != null) {
                  // Runs on every path, including after an exception, so the connection is
                  // released whichever way the upload ended.
                  urlConnection.disconnect();
              }
          }
      }

      return bErrLogSaveSuc;
   }
}
