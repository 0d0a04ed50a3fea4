/*
 * ViewModel holding the ordered pages, the current page index, the page and thumbnail sizes, and a
 * bounded stack of deleted pages that can be restored. Removing a page records it, with the page
 * before it, in a RecoveryInfo. recovery takes the most recent record and lets it reinsert the
 * page. Leaving the current page rebuilds its thumbnail, which needs setThumbSize to have been
 * called first.
 */
package biz.welvatra.easyboard.Data;

import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Size;

import java.util.ArrayList;

public class PageList extends ViewModel {
    public void setExported(boolean exported) {
        isExported = exported;
    }

    public boolean getExported() {
        return isExported;
    }

    public void setPageSize(Size pageSize) {
        szPage = pageSize;
    }

    public void setThumbSize(Size sz) {
        szThumb = sz;
    }

    /**
     * Pages default to 1920x1080; the thumbnail size has no default.
     */
    private Size szThumb, szPage = new Size(1920, 1080);

    public Size getPageSize() {
        return szPage;
    }

    public int getPageCount() {
        return pages.size();
    }

    public void setMaxRecoveryCount(int count) {
        maxRecoveryCount = count;
    }

    public boolean haveRecoveryInfo() {
        return recoveryCount > 0;
    }

    private ArrayList<Page> pages = new ArrayList<Page>();
    // Page의 내용이 한 번이라도 Export 되었다면 True
    boolean isExported;
    private int currentPageNum = 0;

    public Page getCurrentPage() {
        return getPage(currentPageNum);
    }

    public Page getPage(int pageNum) {
        if (pageNum < 0 || pageNum >= pages.size())
            return null;
        return pages.get(pageNum);
    }

    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public int getPageNum(Page page) {
        if (pages.contains(page))
            return pages.indexOf(page);
        return -1;
    }

    public Page addPage(int afterPageNum, boolean insertAfter) {
        Page newPage = new Page();

        // Only a call with -1 clears the flag; any other position sets it.
        if (afterPageNum != -1)
            isExported = true;
        else
            isExported = false;

        // For example, afterPageNum 2 with insertAfter inserts at index 3, and -1 with insertAfter
        // inserts at 0. Results outside 0..size are clamped.
        if (insertAfter) {
            afterPageNum++;     // 현재 페이지 뒤쪽에 추가
        }

        if (afterPageNum < 0)
            afterPageNum = 0;

        if (afterPageNum > pages.size())
            afterPageNum = pages.size();

        pages.add(afterPageNum, newPage);

        return newPage;
    }

    public void addPage(int afterPageNum, Page prevPage) {
        // Positions outside 0..size are ignored, and the page is not inserted.
        if (afterPageNum >= 0 && afterPageNum <= pages.size()) {
            pages.add(afterPageNum, prevPage);
        }
    }

    public void updatePageThumb(int pageNum) {
        if (pageNum >= 0 && pageNum < pages.size()) {
            Page page = pages.get(pageNum);
            if (page != null) {
                page.updateThumbnail(szPage, szThumb);
            }
        }
    }

    public Page removePage(int pageNum) {
        if (pageNum < 0 || pageNum >= pages.size())
            return null;

        // The page before the removed one is remembered so recovery can put the page back after
        // it; the first page has no such neighbour.
        Page prevPage = (pageNum == 0) ? null : pages.get(pageNum - 1);
        Page target = pages.remove(pageNum);
        registry(target, prevPage);

        // 마지막 남은 페이지를 삭제하면 빈 페이지를 새로 추가
        if (pageNum == 0 && pages.size() == 0) {
            Page page = addPage(-1, true);
            updatePageThumb(currentPageNum);
            return page;
        }

        return null;
    }

    public void clear() {
        pages.clear();
        // Pending recovery records are discarded along with the pages.
        recoveryInfos.clear();
        isExported = false;
        currentPageNum = 0;
        recoveryCount = 0;
    }

    public void setCurrentPageNum(int pageNum) {
        if (currentPageNum != pageNum) {
            // The page being left has its thumbnail rebuilt if it changed.
            updatePageThumb(currentPageNum);
            currentPageNum = pageNum;
        }
    }

    public void draw(Canvas canvas) {
        draw(canvas, currentPageNum);
    }

    public void draw(Canvas canvas, int pageNum) {
        Page page = pages.get(pageNum);
        if (page != null) {
            page.draw(canvas);
        }
    }

    public Bitmap draw(int pageNum, float preferScale) {
        Page page = pages.get(pageNum);
        if (page != null) {
            // The page is rendered at page size times preferScale on the background colour.
            return page.draw(szPage, preferScale, true);
        }
        return null;
    }

    public Bitmap[] drawAll(float preferScale) {
        Bitmap[] bmps = new Bitmap[pages.size()];

        int i = 0;
        for(Page p : pages) {
            bmps[i] = p.draw(szPage, preferScale, true);
            i++;
        }
        return bmps;
    }

    ArrayList<RecoveryInfo> recoveryInfos = new ArrayList<>();

    /**
     * With the default of 1, each deletion replaces the previous record, so only the last deleted
     * page can be restored.
     */
    int maxRecoveryCount = 1;
    int recoveryCount = 0;

    public void registry(Page targetPage, Page prevPage) {
        recoveryInfos.add(new RecoveryInfo(targetPage, prevPage));
        recoveryCount++;
        // The count is capped and the oldest entry dropped, so only the latest maxRecoveryCount
        // deletions are kept and can be restored.
        if (recoveryCount > maxRecoveryCount) {
            recoveryCount = maxRecoveryCount;
            recoveryInfos.remove(0);
        }
    }

    public Page recovery() {
        if (!haveRecoveryInfo())
            return null;

        // Records are taken back last in, first out.
        RecoveryInfo recoveryInfo = recoveryInfos.get(recoveryInfos.size() - 1);

        if (recoveryInfo != null) {
            recoveryCount--;
            recoveryInfos.remove(recoveryInfo);
            return recoveryInfo.recovery(this);
        }

        return null;
    }
}
