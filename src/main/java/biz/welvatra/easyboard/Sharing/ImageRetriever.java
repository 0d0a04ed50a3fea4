/*
 * Supplies encoded page images, their pixel sizes and the page count.
 */
package biz.welvatra.easyboard.Sharing;

public interface ImageRetriever {
    void setObject(Object object);
    byte[] getImage(int pageNumber);
    int getImageWidth(int pageNumber);
    int getImageHeight(int pageNumber);
    int getImageCount();
}
