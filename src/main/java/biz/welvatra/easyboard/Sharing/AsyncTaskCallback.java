package biz.welvatra.easyboard.Sharing;

import android.graphics.Bitmap;

/**
 * Callbacks from the sharing tasks; each task calls them on the UI thread, from onPostExecute or
 * (the upload's progress) onProgressUpdate.
 */
public interface AsyncTaskCallback {
    void onFileUploadTaskDone(Bitmap qrData, boolean isExit);
    void onFileUploadTaskError(String errCode);
    void onFileUploadStatus(int progress);

    void onRefreshTimerTaskDone(String qrCodePath);
    void onRefreshTimerTaskError(String errCode);
}
