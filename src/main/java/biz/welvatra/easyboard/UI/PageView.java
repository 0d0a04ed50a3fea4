/*
 * Draws one page thumbnail with a border whose colour, width and background depend on whether the
 * page is selected. The owner passes the page and the selection state at construction. It later
 * calls updatePage or setSelected, each of which stores the new value and invalidates the view so
 * onDraw repaints with it. A null page or a missing thumbnail leaves just the background and the
 * border.
 */
package biz.welvatra.easyboard.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

import biz.welvatra.easyboard.ConfigVal;
import biz.welvatra.easyboard.Data.Page;
import biz.welvatra.easyboard.R;

public class PageView extends View {
    Page pageData;
    boolean isSelected;

    public PageView(Context context, Page pageData, boolean isSelected) {
        super(context);
        this.pageData = pageData;
        this.isSelected = isSelected;
    }
    @Override
    public void setSelected(boolean isSelect){
        this.isSelected = isSelect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        // Selected pages get a stroke width of 4 inset by 2, and others a width of 2 inset by 1,
        // so the inset is always half the stroke width.
        float borderSpace = 1;
        if(this.isSelected) {
            p.setColor(Color.parseColor("#ffb3d7ff"));
            this.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bg_panel_thumbnailpage_1));
            borderSpace = 2;
        }else{
            p.setColor(Color.WHITE);
            this.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bg_panel_thumbnailpage_0));
        }
        p.setStrokeWidth(2 * borderSpace);

        if(pageData != null) {
            if(pageData.getThumbnail() != null ){
                canvas.drawBitmap(pageData.getThumbnail(),0,0,null);
            }
        }
        // The rectangle is fixed to the thumbnail area whatever the view's size, inset by
        // borderSpace so the stroke stays inside those edges.
        canvas.drawRect(borderSpace,borderSpace,ConfigVal.WinSize.PageViewThumbnailWidth-borderSpace,ConfigVal.WinSize.PageViewThumbnailHeight-borderSpace,p);
    }

    public void updatePage(Page pageData){
        this.pageData = pageData;
        invalidate();
    }
}
