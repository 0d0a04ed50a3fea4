package biz.welvatra.easyboard.Sharing;

/**
 * Parameters are named dpi, yet the wrapper passes plain width and height values.
 */
public interface PdfInterface {
    void setObject(Object object);
    void setWidth(int dpi);
    int getWidth();
    void setHeight(int dpi);
    int getHeight();
    void setOrientation(boolean isLandscape);
    boolean getOrientation();
    boolean save(String filePath);
}
