/*
 * Drives the palette and menu bar through clicks and raw touch events, then checks view state,
 * layout margins, saved preferences and the attributes of the stroke drawn afterwards. A tool
 * choice made in the detail popup is verified twice, on the button's colour band and on the next
 * stroke. A palette drag is verified on the top margins of both palettes and on the stored
 * position, which a restart must reload.
 */
package biz.welvatra.easyboard;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;

import biz.welvatra.Ink.InkDrawingAttributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest extends BoardTestBase {
    @Test
    public void toolPopupPicksColourAndThickness() {
        startBoard();
        View hlButton = view(R.id.leftHLBtn);
        click(R.id.leftHLBtn);

        View popup = view(R.id.detailPopup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        int[] buttonAt = new int[2];
        int[] popupAt = new int[2];
        hlButton.getLocationOnScreen(buttonAt);
        popup.getLocationOnScreen(popupAt);
        // The popup must open to the right of the highlighter button, its left edge at or past the
        // button's right edge.
        assertTrue(popupAt[0] >= buttonAt[0] + hlButton.getWidth());

        click(R.id.detailColor1);
        click(R.id.detailThickness2);
        // The button's band shows the chosen colour before any stroke is drawn.
        assertSameColor(Color.parseColor(ConfigVal.Attr.HLColor[1]), bandColor(hlButton));

        draw(line(600, 500, 1000, 500));
        // Drawing on the board dismisses the open popup.
        assertEquals(View.GONE, popup.getVisibility());
        InkDrawingAttributes attributes = strokes(currentPage()).get(0).getInkDrawingAttributes();
        assertEquals(Color.parseColor(ConfigVal.Attr.HLColor[1]), attributes.color);
        assertEquals(ConfigVal.Attr.HLThickness[2], attributes.size, 0);
    }

    private void dragButton(View button, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        // The events go straight to the button, so their coordinates are in the button's own
        // space; x stays at 10 and only y moves, so the palette should shift by toY minus fromY.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 10, toY, 0));
        idle();
    }

    private int paletteTop(int id) {
        // Reads the top margin, which is where the palette's drag position is applied; the cast
        // requires the palette to sit in a RelativeLayout.
        return ((RelativeLayout.LayoutParams) view(id).getLayoutParams()).topMargin;
    }

    @Test
    public void draggingAToolButtonMovesThePaletteAndKeepsItsPlace() {
        startBoard();
        dragButton(view(R.id.leftEraserBtn), 20, 120);

        // Dragging from y 20 to y 120 moves the palette 100 px below its default position.
        int top = ConfigVal.Value.PaletteDefaultYPos + 100;
        assertEquals(top, paletteTop(R.id.leftPaletteLayout));
        assertEquals(top, paletteTop(R.id.rightPaletteLayout));
        assertEquals(top, ConfigVal.getPaletteYPos(app));
        // the drag is not a click: the eraser is not picked
        assertEquals(View.GONE, view(R.id.detailPopup).getVisibility());

        // Drags far past either edge are clamped: 2000 px down stops at 751, and 2000 px up stops
        // at 0.
        dragButton(view(R.id.leftPageListBtn), 20, 2000);
        assertEquals(751, paletteTop(R.id.leftPaletteLayout));
        dragButton(view(R.id.leftPageListBtn), 500, -2000);
        assertEquals(0, paletteTop(R.id.leftPaletteLayout));

        // A new board reads the saved position, so the last value, 0, survives the restart.
        startBoard();
        assertEquals(0, paletteTop(R.id.leftPaletteLayout));
    }

    @Test
    public void menuBarSwitchesSides() {
        startBoard();
        click(R.id.rightSubBtnHiddenBar);

        // After switching, the right bar is pushed out to 270 and the left one to -300, the
        // reverse of what the second click produces.
        assertEquals(270f, view(R.id.rightMenubarLayout).getTranslationX(), 0);
        assertEquals(-300f, view(R.id.leftMenubarLayout).getTranslationX(), 0);
        assertEquals(View.VISIBLE, view(R.id.leftSubBtnHiddenBar).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.leftMainButtonPanel).getVisibility());

        click(R.id.leftMainButtonBackPanel);
        assertEquals(-270f, view(R.id.leftMenubarLayout).getTranslationX(), 0);
        assertEquals(300f, view(R.id.rightMenubarLayout).getTranslationX(), 0);
    }
}
