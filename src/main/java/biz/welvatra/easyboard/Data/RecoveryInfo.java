/*
 * Remembers a deleted page and the page that came before it, and puts the deleted page back into a
 * PageList right after that page.
 */
package biz.welvatra.easyboard.Data;

import android.util.Log;

public class RecoveryInfo {
    Page prevPage, targetPage;

    public RecoveryInfo(Page targetPage, Page prevPage) {
        this.targetPage = targetPage;
        this.prevPage = prevPage;
    }

    public Page recovery(PageList pageList) {
        // No previous page means the front of the list; for example, prevPage now at index 3 gives
        // 4. If prevPage has itself been removed, getPageNum gives -1, so the page also goes to
        // index 0.
        int num = prevPage == null ? 0 : pageList.getPageNum(prevPage) + 1;
        Log.d("RecoveryInfo", String.format("recovery prevPage is %s, num=%d", prevPage == null ? "null" : "not null", num));

        pageList.addPage(num, targetPage);

        return targetPage;
    }
}
