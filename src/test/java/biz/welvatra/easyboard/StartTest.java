/*
 * Checks the board's initial state and its digit-key handling. A new board shows one page with the
 * pen selected and the left bar tucked away, and it also toasts that the device is not supported
 * and finishes; digit keys set the global input mode.
 */
package biz.welvatra.easyboard;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import biz.welvatra.easyboard.Attributes.ToolAttributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends BoardTestBase {
    @Test
    public void boardStartsOnPageOneWithPenAndRefusesOtherModels() {
        startBoard();

        assertEquals(1, activity.getPageList().getPageCount());
        assertEquals("1", ((TextView) view(R.id.PageIndicatorNum)).getText().toString());
        assertEquals(ToolAttributes.ToolType.PEN_TYPE, activity.getToolAttributes().getType());
        assertEquals(Color.parseColor(ConfigVal.Attr.PenColor[0]), bandColor(view(R.id.leftPenBtn)));
        // The left bar starts at -270 and the right at 300, with the right hidden bar visible.
        assertEquals(-270f, view(R.id.leftMenubarLayout).getTranslationX(), 0);
        assertEquals(300f, view(R.id.rightMenubarLayout).getTranslationX(), 0);
        assertEquals(View.VISIBLE, view(R.id.rightSubBtnHiddenBar).getVisibility());

        // The toast only has to start with the not-supported string and may carry more text after
        // it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.device_notsupported)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void digitKeysSetTheInputMode() {
        startBoard();
        // The keys map to modes as follows: 2 gives 2, 9 gives 4, and 0 gives 1.
        activity.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        assertEquals(2, ConfigVal.InputMode);
        activity.onKeyDown(KeyEvent.KEYCODE_9, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
        assertEquals(4, ConfigVal.InputMode);
        activity.onKeyDown(KeyEvent.KEYCODE_0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
        assertEquals(1, ConfigVal.InputMode);
    }
}
