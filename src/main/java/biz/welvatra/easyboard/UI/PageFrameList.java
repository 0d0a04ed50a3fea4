package biz.welvatra.easyboard.UI;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import biz.welvatra.easyboard.Data.Page;
import biz.welvatra.easyboard.Data.PageList;

/**
 * Scrolling column of page tiles, one per page in page order, with the current page's tile
 * selected.
 */
public class PageFrameList extends ScrollView {
    PageFrame.OnFrameControlListener listener;
    PageList pageList;
    LinearLayout frames;

    public PageFrameList(Context context, PageFrame.OnFrameControlListener listener) {
        super(context);
        this.listener = listener;
        frames = new LinearLayout(context);
        frames.setOrientation(LinearLayout.VERTICAL);
        addView(frames);
    }

    /**
     * Rebuilds every tile in page order. Only the current page's tile starts selected.
     */
    public void initLists(PageList pageList, PageFrame.OnFrameControlListener listener) {
        this.pageList = pageList;
        frames.removeAllViews();
        for (int i = 0; i < pageList.getPageCount(); i++) {
            addFrame(i, pageList.getPage(i), i == pageList.getCurrentPageNum(), listener);
        }
    }

    public void addFrame(int pageNum, Page page, boolean isSelected, PageFrame.OnFrameControlListener listener) {
        // pageNum is the insert index, 0 to the child count, which keeps tile order equal to page
        // order.
        frames.addView(new PageFrame(getContext(), page, isSelected, listener), pageNum);
    }

    public void selectFrame(int pageNum) {
        pageList.setCurrentPageNum(pageNum);
        // Every tile is reset, so at most one is selected. An out-of-range pageNum leaves none
        // selected.
        for (int i = 0; i < frames.getChildCount(); i++) {
            frames.getChildAt(i).setSelected(i == pageNum);
        }
    }

    /**
     * Removes the tile before the page list removes the page, and moves the current page number
     * so that it names the same page after that removal, or the deleted page's neighbour.
     */
    public void deleteFrame(int pageNum) {
        frames.removeViewAt(pageNum);
        int current = pageList.getCurrentPageNum();
        // The count still includes the deleted page here. With pages 0 to 3 and current 2:
        // deleting 1 gives 1, deleting 2 keeps 2 (the next page), and deleting 3 while current is
        // 3 gives 2. A lone page keeps 0.
        if (pageNum < current || (pageNum == current && current == pageList.getPageCount() - 1 && current > 0)) {
            current--;
        }
        selectFrame(current);
    }

    /**
     * Shows the empty page that the page list makes when its last page was deleted.
     */
    public void updateCurrentFrame(Page page) {
        // Inserted at the page's own place in the page list and shown as selected.
        addFrame(pageList.getPageNum(page), page, true, listener);
    }

    public void updatCurrentPageView() {
        ((PageFrame) frames.getChildAt(pageList.getCurrentPageNum())).updatePage(pageList.getCurrentPage());
    }
}
