/*
 * Lays out a fixed-size page thumbnail and a delete button in a horizontal row. Both clicks report
 * the tile's current index in its parent to the listener instead of a stored page number, so tiles
 * stay correct after others are inserted or removed. updatePage hands a new page to the thumbnail.
 */
package biz.welvatra.easyboard.UI;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import biz.welvatra.easyboard.ConfigVal;
import biz.welvatra.easyboard.Data.Page;
import biz.welvatra.easyboard.R;

/**
 * One tile of the page list: the page's thumbnail and a delete button. Selecting the tile marks
 * its thumbnail, since a ViewGroup hands its selected state on to its children.
 */
public class PageFrame extends LinearLayout {
    public interface OnFrameControlListener {
        void selectFrame(int pageNum);
        void deleteFrame(int pageNum);
        void addFrame(int pageNum, boolean makeNew);
    }

    PageView pageView;

    public PageFrame(Context context, Page page, boolean isSelected, final OnFrameControlListener listener) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        pageView = new PageView(context, page, isSelected);
        // The thumbnail has a fixed size from ConfigVal, and the delete button takes the remaining
        // width.
        addView(pageView, new LayoutParams(ConfigVal.WinSize.PageViewThumbnailWidth, ConfigVal.WinSize.PageViewThumbnailHeight));
        Button deleteBtn = new Button(context);
        deleteBtn.setText(R.string.delete_page);
        addView(deleteBtn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selectFrame(getPosition());
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deleteFrame(getPosition());
            }
        });
    }

    /**
     * This is the page number only while the parent holds one tile per page, in page order; before
     * the tile is added to a parent, getParent is null and the cast call throws.
     */
    int getPosition() {
        return ((ViewGroup) getParent()).indexOfChild(this);
    }

    public void updatePage(Page page) {
        pageView.updatePage(page);
    }
}
