/*
 * Draws a bitmap passed to setBmpPage at the view's top-left corner, unscaled; until one is set,
 * only the default view drawing happens. Setting a bitmap does not itself trigger a redraw.
 */
package biz.welvatra.easyboard.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

public class PageTransitionView extends View {
    Bitmap bmpPage;
    public PageTransitionView(Context context) {
        super(context);
    }

    public void setBmpPage(Bitmap bmp){
        this.bmpPage = bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bmpPage != null) {
            Log.d("PageTransitionView","onDraw");
            canvas.drawBitmap(this.bmpPage, 0, 0, null);
        }
    }
}
