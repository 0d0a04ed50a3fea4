/*
 * A writer is configured by setObject and the width, height and orientation setters, then saved to
 * a file path.
 */
package biz.welvatra.easyboard.Sharing;

public interface PdfInterface {
    void setObject(Object object);
    void setWidth(int width);
    int getWidth();
    void setHeight(int height);
    int getHeight();
    void setOrientation(boolean isPortrait);
    boolean getOrientation();
    boolean save(String filePath);
}
