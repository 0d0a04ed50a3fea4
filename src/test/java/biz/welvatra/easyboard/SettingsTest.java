/*
 * Checks the settings dialog, then the automatic and manual exit of a board started from Meet.
 * Dialogs are taken from Robolectric's latest shown dialog. Time is advanced with the test base's
 * idle helpers, so the auto-exit countdown can be followed minute by minute. The tests read
 * savedNoteSentToMeet as -1 while nothing was sent, 0 after an exit with no ink, and 100 after an
 * exit with ink.
 */
package biz.welvatra.easyboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;

import biz.welvatra.easyboard.UI.AboutLayout;
import biz.welvatra.easyboard.UI.AutoExitLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends BoardTestBase {
    private Dialog openSettings() {
        click(R.id.leftSettingBtn);
        return ShadowDialog.getLatestDialog();
    }

    private static int backgroundOf(Dialog dialog, int id) {
        // The cast requires the tab's background to be a plain ColorDrawable.
        return ((ColorDrawable) dialog.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void settingsDialogShowsAutoExitThenAbout() {
        startBoard();
        Dialog dialog = openSettings();
        ViewGroup panel = dialog.findViewById(R.id.optionView);
        assertTrue(panel.getChildAt(0) instanceof AutoExitLayout);
        // The selected tab is shaded #d8d8d8, and the tab left behind turns white.
        assertEquals(Color.parseColor("#d8d8d8"), backgroundOf(dialog, R.id.autoExitBtn));

        dialog.findViewById(R.id.aboutBtn).performClick();
        assertTrue(panel.getChildAt(0) instanceof AboutLayout);
        // Switching tabs replaces the panel's content rather than adding to it.
        assertEquals(1, panel.getChildCount());
        assertEquals("Version 1.2.7", ((TextView) panel.findViewById(R.id.aboutVersion)).getText().toString());
        assertEquals(Color.parseColor("#d8d8d8"), backgroundOf(dialog, R.id.aboutBtn));
        assertEquals(Color.WHITE, backgroundOf(dialog, R.id.autoExitBtn));

        dialog.findViewById(R.id.viewOk).performClick();
        assertFalse(dialog.isShowing());
    }

    private void chooseAutoExit(int radioId) {
        Dialog dialog = openSettings();
        // Selects the radio button and confirms with OK, then idles so the choice is stored and
        // the timer is set up.
        dialog.findViewById(radioId).performClick();
        dialog.findViewById(R.id.viewOk).performClick();
        idle();
    }

    @Test
    public void autoExitCountsDownTheLastFiveMinutesAndClosesTheBoard() {
        // a zone half an hour off whole hours leaves the countdown's minutes alone
        TimeZone zone = TimeZone.getDefault();
        // The default zone is global to the JVM, so it is put back in finally even when an
        // assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            countDownAndClose();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void countDownAndClose() {
        startBoardFromMeet();
        chooseAutoExit(R.id.autoExit30);
        // The stored value is not a minute count: the 30-minute choice stores 0, and the none
        // choice stores 3.
        assertEquals(0, ConfigVal.getAutoExitTime(app));
        View countdown = view(R.id.closeTimerLayout);

        // At 24 minutes more than five minutes remain, so the countdown is still hidden; at 26
        // minutes about four remain, and it shows.
        idleFor(Duration.ofMinutes(24));
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        idleFor(Duration.ofMinutes(2));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The text has three two-digit fields, and the middle one may be 03 or 04, allowing for
        // where in the minute the check lands.
        assertTrue(((TextView) view(R.id.closeTimer)).getText().toString().matches("00:0[34]:\\d\\d"));

        // any touch hides the countdown and starts the full time again
        draw(new float[] {1000, 300});
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        // 29 minutes after the touch nothing has been sent; one minute and one second later the
        // full 30 minutes have run out, and the board closes and sends the note holding the tapped
        // dot.
        idleFor(Duration.ofMinutes(29));
        assertEquals(-1, savedNoteSentToMeet());
        idleFor(Duration.ofMinutes(1).plusSeconds(1));
        assertEquals(100, savedNoteSentToMeet());
    }

    @Test
    public void aFinishedBoardLeavesNoCountdownBehind() {
        startBoardFromMeet();
        chooseAutoExit(R.id.autoExit30);
        // Drives the activity to the end of its life with Robolectric's controller; the countdown
        // must not fire afterwards.
        controller.pause().stop().destroy();

        idleFor(Duration.ofMinutes(31));
        assertEquals(-1, savedNoteSentToMeet());
    }

    @Test
    public void autoExitNoneRunsNoCountdown() {
        startBoardFromMeet();
        chooseAutoExit(R.id.autoExitNone);
        assertEquals(3, ConfigVal.getAutoExitTime(app));

        // Three hours pass with neither the countdown nor an exit.
        idleFor(Duration.ofHours(3));
        assertEquals(View.INVISIBLE, view(R.id.closeTimerLayout).getVisibility());
        assertEquals(-1, savedNoteSentToMeet());
    }

    @Test
    public void exitClosesAtOnceWithoutInk() {
        startBoardFromMeet();
        click(R.id.leftExitBtn);

        // With no ink, the board exits without showing a dialog.
        assertEquals(0, savedNoteSentToMeet());
    }

    @Test
    public void exitAsksFirstWhenThereIsInk() {
        startBoardFromMeet();
        draw(line(600, 500, 1000, 500));

        click(R.id.leftExitBtn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spanned message = (Spanned) ((TextView) dialog.findViewById(android.R.id.message)).getText();
        // Takes the foreground-colour spans of the message; red[0] is the first of them.
        ForegroundColorSpan[] red = message.getSpans(0, message.length(), ForegroundColorSpan.class);
        assertEquals(Color.RED, red[0].getForegroundColor());
        // The red part starts right after the first confirm string, so that string itself is shown
        // in the default colour.
        assertEquals(activity.getString(R.string.dialog_exit_confirm_content_1).length(), message.getSpanStart(red[0]));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(-1, savedNoteSentToMeet());

        // Back raises the same confirmation, and its positive button exits and sends the inked
        // note.
        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100, savedNoteSentToMeet());
    }
}
