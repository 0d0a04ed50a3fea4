/*
 * Sends one request to a server URL on a background thread and hands the X-QRCode response header
 * value back through AsyncTaskCallback on the UI thread via onPostExecute. A null result, from an
 * exception, a non-200 status or a missing header, goes to onRefreshTimerTaskError with errCode;
 * anything else goes to onRefreshTimerTaskDone.
 */
package biz.welvatra.easyboard.Sharing;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpRefreshTimeoutTask extends AsyncTask<String, Void, String> {
    private AsyncTaskCallback cbHandler;
    private String errCode;
    private String fileName;
    private String qrCodeHeader = "X-QRCode";

    public HttpRefreshTimeoutTask(AsyncTaskCallback delegateHandler, String fileName) {
        super();
        this.cbHandler   = delegateHandler;
        this.fileName = fileName;
    }

    @Override
    protected String doInBackground(String... params) {
        if (isCancelled()) {
            return null;
        }
        try {
            // params[0] is the server URL given to execute.
            return updateTimer(params[0]);
        } catch (Exception exception) {
            errCode = "Unhandled exception has occurred.";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String qrCodePath) {
        if (qrCodePath == null) {
            this.cbHandler.onRefreshTimerTaskError(errCode);
        } else {
            this.cbHandler.onRefreshTimerTaskDone(qrCodePath);
        }
    }

    /**
     * No request method is set, so HttpURLConnection uses its default GET; getResponseCode sends
     * it under five-second connect and read timeouts.
     */
    public String updateTimer(String serverUrl) {
        String qrCodePath = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(serverUrl);
            conn = (HttpURLConnection)url.openConnection();

            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int responseCode = conn.getResponseCode();
            // A non-200 status leaves errCode untouched, so the error callback then receives null
            // unless an earlier step set it.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                qrCodePath = conn.getHeaderField(qrCodeHeader);
            }
        } catch(MalformedURLException malformedUrlEx) {
            malformedUrlEx.printStackTrace();
            errCode = "Malformed URL exception has occurred.";
        } catch (SocketTimeoutException socketTimeoutEx) {
            socketTimeoutEx.printStackTrace();
            errCode = "Socket timeout exception has occurred.";
        } catch(IOException ioEx){
            ioEx.printStackTrace();
            errCode = "Socket IO exception has occurred.";
        } finally {
            if (conn != null) conn.disconnect();
        }
        return qrCodePath;
    }

}
