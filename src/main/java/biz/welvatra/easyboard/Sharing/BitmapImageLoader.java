/*
 * Renders pages of the activity's page list as quality-100 JPEG bytes for ImageRetriever, scaling
 * each page by one fixed ratio; setObject needs a MainActivity and must run first, since every
 * other method reads the page list it stores.
 */
package biz.welvatra.easyboard.Sharing;

import android.graphics.Bitmap;

import biz.welvatra.easyboard.Data.PageList;
import biz.welvatra.easyboard.MainActivity;

import java.io.ByteArrayOutputStream;

public class BitmapImageLoader implements ImageRetriever {
    private PageList _pageList = null;
    private float _ratio;

    public BitmapImageLoader() {
        super();
        _ratio = 2.8346465f;
    }

    public void setObject(Object object) {
        _pageList = ((MainActivity)object).getPageList();
    }

    public byte[] getImage(int pageNumber) {
        Bitmap bitmap = _pageList.draw(pageNumber, _ratio);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Ignores pageNumber and uses the shared page size: a width of 210 gives (int)(210 ×
     * 2.8346465) = 595.
     */
    public int getImageWidth(int pageNumber) {
        return (int)(_pageList.getPageSize().getWidth() * _ratio);
    }

    public int getImageHeight(int pageNumber) {
        return (int)(_pageList.getPageSize().getHeight() * _ratio);
    }

    public int getImageCount() {
        return _pageList.getPageCount();
    }
}
