/*
 * Asks the server for a stored file by its DFS path, writes the returned bytes to the app's
 * external files area and reports the saved path with a MIME type taken from the file name.
 * buildParams posts only DfsPath; the local file name is used solely for saving the file and
 * typing the result. The base request returns a status plus a nested pair whose second element
 * holds the bytes. onFileResponse saves those bytes through saveDownloadedFile before calling the
 * callback.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ActivityDfsFileRequest extends ApiRequest {
    private String fileName;
    private String dfsPath;

    private DfsFileCallback callback;
    public interface DfsFileCallback {
        void onResult(Context context, String filePath, String fileType);
    }

    public void setCallback(DfsFileCallback callback) {
        this.callback = callback;
    }

    public ActivityDfsFileRequest(Context context, boolean showFeedback, String file, String path) {
        super(context, "ActivityGetDfsFile", showFeedback);
        this.fileName = file;
        this.dfsPath = path;
    }

    /**
     * Writes dataBytes under a QPassDownload subfolder of the external files directory, creating
     * the folder on first use. It returns the absolute path, or null if anything throws, and a
     * same-named file already there is replaced.
     */
    private String saveDownloadedFile(Context context, String filename, byte[] dataBytes) {
        FileOutputStream fos = null;

        try {
            File filesPath = context.getExternalFilesDir(null);
            File dir = new File(filesPath, "QPassDownload");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File filePath = new File(dir, filename);

            fos = new FileOutputStream(filePath);
            fos.write(dataBytes);
            // Closing here means the path is returned only after the write completes. The finally
            // block closes again, which covers the cases where opening or writing threw.
            fos.close();
            return filePath.getAbsolutePath();

        } catch (Exception e) {
            Log.e("API", e.getMessage(), e);
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public void onFileResponse(Pair response) {
        if (callback != null) {
            String path = null;
            String type = null;
            if (response != null && ((Integer) response.first).intValue() == 200) {
                // With no bytes, both path and type stay null. If saving fails, path is null but
                // type is still set.
                if (((Pair) response.second).second != null) {
                    path = saveDownloadedFile(context, fileName, (byte[]) ((Pair) response.second).second);
                    // The extension is the text after the last dot and is matched
                    // case-sensitively. "report.pdf" gives "pdf" and "application/pdf", while
                    // "SCAN.JPG" gives "JPG" and falls to the empty type, as does a name with no
                    // dot, where the whole name is compared.
                    String[] arrOfStr = fileName.split("\\.");
                    String typeStr = arrOfStr[arrOfStr.length - 1];

                    switch (typeStr) {
                        case "jpg":
                            type = "image/jpeg";
                            break;
                        case "png":
                            type = "image/png";
                            break;
                        case "pdf":
                            type = "application/pdf";
                            break;
                        case "ppt":
                            type = "application/vnd.ms-powerpoint";
                            break;
                        case "pptx":
                            type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                            break;
                        case "doc":
                            type = "application/msword";
                            break;
                        case "docx":
                            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                            break;
                        case "xls":
                            type = "application/vnd.ms-excel";
                            break;
                        case "xlsx":
                            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                            break;
                        default:
                            type = "";
                    }
                }
            }
            callback.onResult(context, path, type);
        }
    }

    public void buildParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        // An empty path is omitted, leaving an empty parameter list, while a null path passes this
        // check and is sent.
        if (!"".equals(dfsPath)) {
            params.add(new Pair<>("DfsPath", dfsPath));
        }
        super.postWithMessage(params, "");
    }
}
