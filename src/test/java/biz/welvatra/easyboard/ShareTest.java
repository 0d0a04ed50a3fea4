/*
 * Runs the share flow of the exit dialog against a local ShareServer, whose address is stored in
 * the app's preferences before each test. The main test uploads two pages, reads the URL back out
 * of the QR code with ZXing, and downloads the PDF. It then checks the PDF's header, page size,
 * and the JPEG page images for ink where each page's stroke was drawn. The other tests cover a PDF
 * that cannot be written, a server that is down, and cancelling the dialog followed by refreshing
 * the share timer.
 */
package biz.welvatra.easyboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import biz.welvatra.easyboard.UI.MenuBarFragment;
import biz.welvatra.easyboard.UI.QRCodeDialog;
import shareserver.ShareServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends BoardTestBase {
    private static final float PDF_SCALE = 2.8346465f;

    private ShareServer server;
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServer() throws Exception {
        server = new ShareServer();
        // The stored address makes the app upload to this test's server; commit writes
        // synchronously, before the board starts.
        app.getSharedPreferences(ConfigVal.Key.SharedPref, 0).edit()
                .putString(ConfigVal.Key.SharingServerAddress, server.getAddress()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
        // Locale and time zone are JVM-wide, so the defaults captured when the test object was
        // made are restored after every test.
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    /** Exit, then Share in the exit dialog; returns the sharing dialog. */
    private Dialog share() {
        click(R.id.leftExitBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String decodeQrCode(ImageView image) throws Exception {
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Copies the pixels as ARGB ints, the form RGBLuminanceSource takes; the decode throws if
        // no QR code is found.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The JPEG page images of the PDF, in order. */
    private static List<Bitmap> pageImages(byte[] pdf) {
        // ISO-8859-1 maps each byte to exactly one char, so indexes found in the text are byte
        // offsets into pdf.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        List<Bitmap> images = new ArrayList<>();
        // Each match is a stream whose data begins with FF D8, the JPEG start-of-image marker;
        // searching again from at + 1 moves past the current match.
        for (int at = text.indexOf("stream\r\n\u00ff\u00d8"); at >= 0; at = text.indexOf("stream\r\n\u00ff\u00d8", at + 1)) {
            int start = at + "stream\r\n".length();
            // Each image runs from just after the stream line to the CRLF before endstream.
            images.add(BitmapFactory.decodeByteArray(pdf, start, text.indexOf("\r\nendstream", start) - start));
        }
        return images;
    }

    private static boolean isInk(Bitmap image, float x, float y) {
        // Board coordinates are multiplied by PDF_SCALE to reach the page image's pixels.
        int color = image.getPixel((int) (x * PDF_SCALE), (int) (y * PDF_SCALE));
        // Dark pixels count as ink: black sums to 0 and white to 765, so the threshold of 300
        // separates them.
        return Color.red(color) + Color.green(color) + Color.blue(color) < 300;
    }

    @Test
    public void sharingSendsThePagesAsPdfAndShowsItsQrCode() throws Exception {
        // on a board set to a decimal comma and a zone half an hour off whole hours
        Locale.setDefault(Locale.GERMANY);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        startBoardFromMeet();
        draw(line(600, 300, 900, 300));
        click(R.id.leftNewBtn);
        draw(line(1000, 800, 1300, 800));

        // Share runs its click alone, so that the upload's progress waits for the UI thread
        click(R.id.leftExitBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs main-looper tasks one at a time until the QR code dialog is shown, leaving the rest
        // of the queue untouched.
        while (!(ShadowDialog.getLatestDialog() instanceof QRCodeDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView progress = dialog.findViewById(R.id.tvUploading);
        String update = server.getAddress() + "/PdfShareWeb-0.0.6/update.jsp?fileName=test.pdf";
        // Polls the server with 20 ms pauses until it answers 200 for test.pdf; the main looper
        // does not run meanwhile, so the progress text still reads 50%.
        while (((HttpURLConnection) new URL(update).openConnection()).getResponseCode() != 200) {
            Thread.sleep(20);
        }
        assertEquals("50% processing...", progress.getText().toString());
        View uploading = dialog.findViewById(R.id.layoutUploading);
        // Idling lets the queued progress updates run until the uploading layout hides, at which
        // point the text reads 100%.
        idleUntil(() -> uploading.getVisibility() == View.INVISIBLE);
        assertEquals("100% processing...", progress.getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.closeLayout).getVisibility());
        // For a board started from Meet, the exit controls show and the close controls stay
        // hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.exitLayout).getVisibility());

        byte[] pdf = download(decodeQrCode(dialog.findViewById(R.id.qrcodeImage)));
        assertTrue(new String(pdf, 0, 8, StandardCharsets.ISO_8859_1).startsWith("%PDF-1.7"));
        // The page size is written with dots despite the German locale, so the PDF's number
        // formatting must not follow the default locale.
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).contains(" /MediaBox [ 0.0 0.0 822.04749 595.27576 ]"));
        List<Bitmap> pages = pageImages(pdf);
        assertEquals(2, pages.size());
        // Page 0 has ink at (750, 300), the middle of the first stroke from x 600 to x 900, but
        // none at (1150, 800), the middle of the second page's stroke; page 1 is the reverse.
        assertTrue(isInk(pages.get(0), 750, 300));
        assertFalse(isInk(pages.get(0), 1150, 800));
        assertTrue(isInk(pages.get(1), 1150, 800));
        assertFalse(isInk(pages.get(1), 750, 300));

        idleFor(Duration.ofSeconds(1));
        // One second in, the expiry timer shows 04:5x, counting down from five minutes.
        assertTrue(((TextView) dialog.findViewById(R.id.qrexpiretime)).getText().toString().matches("04:5\\d"));
        idleFor(Duration.ofMinutes(5));
        // After those five minutes, the board exits and sends the inked note.
        assertEquals(100, savedNoteSentToMeet());
    }

    @Test
    public void aPdfThatCannotBeWrittenIsNotUploaded() {
        startBoard();
        draw(line(600, 300, 900, 300));
        // A directory named test.pdf in external storage stops the PDF from being written there.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "test.pdf").mkdirs());

        Dialog dialog = share();
        assertEquals(activity.getString(R.string.toast_share_pdf_export_fail), ShadowToast.getTextOfLatestToast());
        // The export failure is reported by a toast, and the sharing dialog is closed again.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sharingWithTheServerDownGivesTheReason() throws Exception {
        startBoard();
        draw(line(600, 300, 900, 300));
        // With the server stopped, the upload fails, and the toast appends the reason to the
        // failure text.
        server.stop();

        share();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.toast_share_pdf_upload_fail)
                + " The reason is that Socket IO exception has occurred.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelClosesTheDialogAndTheShareTimerRefreshes() throws Exception {
        startBoardFromMeet();
        draw(line(600, 300, 900, 300));
        Dialog dialog = share();
        View uploading = dialog.findViewById(R.id.layoutUploading);
        idleUntil(() -> uploading.getVisibility() == View.INVISIBLE);
        dialog.findViewById(R.id.cancelbtn).performClick();
        // Cancel closes the dialog without exiting: six minutes later nothing has been sent.
        assertFalse(dialog.isShowing());
        idleFor(Duration.ofMinutes(6));
        assertEquals(-1, savedNoteSentToMeet());

        MenuBarFragment menuBar = (MenuBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menubar_Layout);
        String updated = activity.getString(R.string.toast_share_timer_update_ok);
        // Asks the server to refresh the shared file's timer; success is reported by a toast.
        menuBar.runRefreshTimerTask();
        idleUntil(() -> updated.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(updated, ShadowToast.getTextOfLatestToast());

        // a server that does not hold the file
        server.stop();
        server = new ShareServer();
        app.getSharedPreferences(ConfigVal.Key.SharedPref, 0).edit()
                .putString(ConfigVal.Key.SharingServerAddress, server.getAddress()).commit();
        // A fresh server holds no file, so the refresh fails; the wait below relies on an earlier
        // toast existing, since startsWith on null would throw.
        menuBar.runRefreshTimerTask();
        String failed = activity.getString(R.string.toast_share_timer_update_fail);
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith(failed));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(failed));
    }
}
