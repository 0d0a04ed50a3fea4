/*
 * Posts one local file to a server as multipart form data on a background thread, then downloads
 * and decodes the image whose URL the server returns in the X-QRCode response header.
 * execute(serverUrl) drives doInBackground through uploadFile and then downloadQRcode. Chunk
 * progress flows through publishProgress to onProgressUpdate and the status callback. Any failure
 * leaves a message in errCode and ends in a null Bitmap, which onPostExecute routes to the error
 * callback; a non-null Bitmap goes to the done callback with isExit passed through unchanged.
 */
package biz.welvatra.easyboard.Sharing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class HttpFileUploadTask extends AsyncTask<String, Integer, Bitmap> {
    private AsyncTaskCallback cbHandler;
    /**
     * Not used by the upload; only handed back to onFileUploadTaskDone.
     */
    private boolean isExit;
    /**
     * Written by whichever background step fails and read in onPostExecute; stays null when no
     * step sets it, as when decoding returns null without an exception.
     */
    private String errCode;
    private String fileName;
    private String filePath;
    private String qrCodeHeader = "X-QRCode";

    public HttpFileUploadTask(AsyncTaskCallback delegateHandler, String filePath, boolean isExit) {
        super();
        this.cbHandler = delegateHandler;
        this.filePath  = filePath;
        // Only the file name, not the path, goes into the multipart filename field.
        this.fileName  = new File(filePath).getName();
        this.isExit    = isExit;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // A task cancelled before it starts returns null here; AsyncTask skips onPostExecute for
        // cancelled tasks, so no callback fires.
        if (isCancelled()) {
            return null;
        }
        try {
            String qrCodePath = uploadFile(params[0]);
            if (qrCodePath != null) {
                return downloadQRcode(qrCodePath);
            } else {
                return null;
            }
        } catch (Exception exception) {
            // Also catches runtime failures, such as a non-HTTP URL failing the HttpURLConnection
            // cast in uploadFile, turning them into a null result with a generic message.
            errCode = "Unhandled exception has occurred.";
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        this.cbHandler.onFileUploadStatus(progress[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            this.cbHandler.onFileUploadTaskError(errCode);
        } else {
            this.cbHandler.onFileUploadTaskDone(bitmap, isExit);
        }
    }

    /**
     * Uploads the file as multipart form data and returns the QR code URL
     * taken from the response header, or null on failure.
     */
    public String uploadFile(String serverUrl) {
        String qrCodePath = null;
        HttpURLConnection conn = null;
        try {
            byte[] fileByte = getFile(new File(filePath));
            URL url = new URL(serverUrl);
            conn = (HttpURLConnection)url.openConnection();

            // Use a post method.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Streaming mode sends the body in chunks of up to the file's length instead of
            // buffering it to compute Content-Length.
            conn.setChunkedStreamingMode(fileByte.length);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            // The boundary "*****" must match the delimiter lines written below: an opening line,
            // then, after the file bytes, a CRLF and the closing "--*****--" line.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");

            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            outStream.writeBytes("--" + "*****" + "\r\n");

            outStream.writeBytes(
                    "Content-Disposition: form-data; " +
                    "name=fileName;" +
                    "filename=\"" + fileName + "\"" + "\r\n");
            outStream.writeBytes("\r\n");

            int bytesAvailable = fileByte.length;
            int maxBufferSize = (1000*2);
            int bytesRead = 0;

            int writeBytes = 0;
            // Writes at most 2000 bytes per pass and reports the cumulative percentage: a
            // 5000-byte file publishes 40, 80 and 100, while an empty file skips the loop and
            // publishes nothing.
            while(bytesRead < bytesAvailable){
                writeBytes = (bytesAvailable - bytesRead) > maxBufferSize ? maxBufferSize : bytesAvailable - bytesRead;
                outStream.write(fileByte, bytesRead, writeBytes);
                bytesRead += writeBytes;
                // This runs on the background thread: the progress is handed to the UI thread, which
                // calls the callback.
                publishProgress((int)(bytesRead * 100f / bytesAvailable));
            }

            outStream.writeBytes("\r\n");
            outStream.writeBytes("--" + "*****" + "--" + "\r\n");
            outStream.flush();
            outStream.close();

            // getResponseCode completes the request; only a 200 with an X-QRCode header yields a
            // URL, and every other outcome sets errCode and returns null.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                qrCodePath = conn.getHeaderField(qrCodeHeader);
                if (qrCodePath == null) {
                    errCode = "There is no http " + qrCodeHeader + " header";
                    return null;
                }
            } else {
                errCode = "Http response is not 200 ok.";
                return null;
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

    /**
     * A stream that does not decode as an image gives null here without setting errCode.
     */
    public Bitmap downloadQRcode(String path) {
        try {
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                try { in.close(); } catch(IOException ignored) {}
            }
        } catch(MalformedURLException malformedUrlEx) {
            errCode = "Malformed URL exception has occurred.";
        } catch(IOException ioEx){
            errCode = "Socket IO exception has occurred.";
        }
        return null;
    }

    /**
     * Sizes the array from file.length() and fills it with one read call, logging the count that
     * call returned.
     */
    public byte[] getFile(File file) throws IOException {
        byte[] result = new byte[(int)file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int nRead = in.read(result);
            Log.d("getFile", String.format("read byte = %d", nRead));
        } finally {
            if (in != null) { try { in.close(); } catch(IOException ignored) {} }
        }
        return result;
    }
}
