/*
 * Exercises the page list by creating, paging through, listing, deleting, restoring and clearing
 * pages. Each test checks the activity's page model, the page indicator text and the thumbnail
 * tiles in the left page list. Page numbers in the model are zero-based, while the indicator shows
 * one-based numbers. Tiles are reached by walking the view tree; each tile holds its thumbnail as
 * child 0 and, as the tests use it, the control that deletes the page as child 1.
 */
package biz.welvatra.easyboard;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import biz.welvatra.easyboard.Data.Page;
import biz.welvatra.easyboard.Data.PageList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PagesTest extends BoardTestBase {
    private PageList pages() {
        return activity.getPageList();
    }

    private String indicator() {
        return ((TextView) view(R.id.PageIndicatorNum)).getText().toString();
    }

    /**
     * Walks to leftPageList's first child, then to that child's first child, whose children are
     * the tiles in page order.
     */
    private ViewGroup tile(int n) {
        ViewGroup frameList = (ViewGroup) ((ViewGroup) view(R.id.leftPageList)).getChildAt(0);
        return (ViewGroup) ((ViewGroup) frameList.getChildAt(0)).getChildAt(n);
    }

    private int tileCount() {
        // Counts the tiles through tile 0's parent, so at least one tile must exist.
        return ((ViewGroup) tile(0).getParent()).getChildCount();
    }

    @Test
    public void newPageComesAfterTheCurrentOne() {
        startBoard();
        Page first = currentPage();
        click(R.id.leftNewBtn);
        Page second = currentPage();

        assertEquals(2, pages().getPageCount());
        // The new page is inserted after the current one and becomes current: index 1, shown as
        // "2".
        assertEquals(1, pages().getCurrentPageNum());
        assertEquals("2", indicator());
        assertNotSame(first, second);

        click(R.id.leftPrevBtn);
        click(R.id.leftNewBtn);
        assertEquals(3, pages().getPageCount());
        // Going back to page 0 and adding again puts the new page at index 1, which pushes the
        // former second page to index 2.
        assertEquals(1, pages().getCurrentPageNum());
        assertSame(second, pages().getPage(2));
    }

    /** Taps the button; the animations it starts run to their end at the next idle. */
    private void tapBeforeAnimation(int buttonId) {
        // No idle follows, so callers can assert on the state while the slide is still running.
        view(buttonId).performClick();
    }

    @Test
    public void previousAndNextSlideAndStopAtTheEnds() {
        startBoard();
        click(R.id.leftNewBtn);

        tapBeforeAnimation(R.id.leftPrevBtn);
        assertEquals(View.VISIBLE, view(R.id.animPage).getVisibility());
        // While the slide runs, the indicator already shows the target "1" but the model still
        // reports index 1; it switches to 0 only when the animation ends.
        assertEquals(1, pages().getCurrentPageNum());
        assertEquals("1", indicator());
        idle();
        assertEquals(0, pages().getCurrentPageNum());
        assertEquals(View.INVISIBLE, view(R.id.animPage).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.PageIndicator).getVisibility());

        tapBeforeAnimation(R.id.leftPrevBtn);
        // At the first page there is nothing to slide to: only the indicator shows, and the
        // current page stays at 0.
        assertEquals(View.VISIBLE, view(R.id.PageIndicator).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.animPage).getVisibility());
        idle();
        assertEquals(0, pages().getCurrentPageNum());

        click(R.id.leftNextBtn);
        assertEquals(1, pages().getCurrentPageNum());
        assertEquals("2", indicator());
        tapBeforeAnimation(R.id.leftNextBtn);
        // Next on the last page likewise starts no slide.
        assertEquals(View.INVISIBLE, view(R.id.animPage).getVisibility());
        idle();
        assertEquals(1, pages().getCurrentPageNum());
    }

    @Test
    public void pageListShowsThumbnailsOverADimmedBoard() {
        startBoard();
        draw(line(600, 500, 1000, 500));
        click(R.id.leftNewBtn);
        click(R.id.leftPageListBtn);

        assertEquals(0f, view(R.id.leftMenubarLayout).getTranslationX(), 0);
        assertEquals(2, tileCount());
        assertFalse(view(R.id.leftPenBtn).isEnabled());
        View board = view(R.id.canvas);
        // Child 3 of the canvas is the overlay that dims the board, and its centre pixel must
        // carry alpha 0x99.
        assertEquals(0x99, Color.alpha(pixel(((ViewGroup) board).getChildAt(3), 960, 540)));
        draw(line(600, 300, 1000, 300));
        // While the list is open, strokes drawn on the board are ignored.
        assertEquals(0, strokes(currentPage()).size());

        // the first page's stroke shows in its thumbnail
        View thumbnail = tile(0).getChildAt(0);
        assertNotEquals(Color.WHITE, pixel(thumbnail, 80, 51));
        assertEquals(Color.WHITE, pixel(thumbnail, 80, 80));

        // Clicking a thumbnail makes its page current and marks only that tile as selected.
        thumbnail.performClick();
        idle();
        assertEquals(0, pages().getCurrentPageNum());
        assertTrue(tile(0).isSelected());
        assertFalse(tile(1).isSelected());
        assertEquals(1, strokes(currentPage()).size());

        click(R.id.leftPageListBtn);
        // Closing the list tucks the left bar away again, and drawing works once more, giving the
        // page its second stroke.
        assertEquals(-270f, view(R.id.leftMenubarLayout).getTranslationX(), 0);
        draw(line(600, 300, 1000, 300));
        assertEquals(2, strokes(currentPage()).size());
    }

    @Test
    public void deletingAPageKeepsAValidCurrentPage() {
        startBoard();
        Page a = currentPage();
        click(R.id.leftNewBtn);
        Page b = currentPage();
        click(R.id.leftNewBtn);
        Page c = currentPage();
        click(R.id.leftPageListBtn);

        // Deleting page a, which is not current, leaves c current; the tiles are now b then c.
        tile(0).getChildAt(1).performClick();
        idle();
        assertEquals(2, pages().getPageCount());
        assertSame(c, currentPage());
        assertEquals(2, tileCount());

        // Deleting the current page c moves the current page to b, the one before it.
        tile(1).getChildAt(1).performClick();
        idle();
        assertSame(b, currentPage());

        // Deleting the only remaining page still leaves one page, a newly made one that is neither
        // a nor b.
        tile(0).getChildAt(1).performClick();
        idle();
        assertEquals(1, pages().getPageCount());
        assertEquals(1, tileCount());
        assertNotSame(a, currentPage());
        assertNotSame(b, currentPage());
    }

    @Test
    public void undeleteRestoresTheLastDeletedPage() {
        startBoard();
        click(R.id.leftNewBtn);
        Page second = currentPage();
        click(R.id.leftNewBtn);
        View undelete = view(R.id.leftRecoveryBtn);
        assertFalse(undelete.isEnabled());
        // The band colour of the disabled button is kept so it can be compared later.
        int disabledColor = bandColor(undelete);

        click(R.id.leftPageListBtn);
        // Tile 1 is the second page saved above; deleting it enables the undelete button and
        // changes its band colour.
        tile(1).getChildAt(1).performClick();
        idle();
        assertEquals(2, pages().getPageCount());
        assertTrue(undelete.isEnabled());
        assertNotEquals(disabledColor, bandColor(undelete));

        click(R.id.leftRecoveryBtn);
        // Undelete puts the page back at its old index 1 and makes it current, then disables the
        // button again.
        assertEquals(3, pages().getPageCount());
        assertSame(second, pages().getPage(1));
        assertSame(second, currentPage());
        assertFalse(undelete.isEnabled());
        assertEquals(disabledColor, bandColor(undelete));
    }

    private void answerDeleteAll(int which) {
        click(R.id.leftDeleteAllBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void deleteAllAsksThenLeavesOneEmptyPage() {
        startBoard();
        draw(line(600, 500, 1000, 500));
        click(R.id.leftNewBtn);
        click(R.id.leftPageListBtn);
        // Deleting the second page here enables undelete, so the test can later check that Delete
        // All disables it; the new page that follows brings the count back to 2.
        tile(1).getChildAt(1).performClick();
        click(R.id.leftNewBtn);

        answerDeleteAll(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, pages().getPageCount());

        answerDeleteAll(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, pages().getPageCount());
        // The positive answer leaves one page with no strokes, a single tile, and nothing to
        // undelete.
        assertEquals(0, strokes(currentPage()).size());
        assertFalse(view(R.id.leftRecoveryBtn).isEnabled());
        assertEquals(1, tileCount());
    }
}
