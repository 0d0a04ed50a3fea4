package biz.welvatra.easyboard.Sharing;

/**
 * Helper class to convert images to pdf files.
 */

public class Image2Pdf {
    private PdfInterface _impl;

    /**
     * The isPortrait argument is not stored or forwarded; call setOrientation to apply it.
     */
    public static Image2Pdf create(boolean isPortrait) {
        return new Image2Pdf(isPortrait);
    }

    Image2Pdf(boolean isPortrait) {
        // Always uses the SIMPLE engine; all other calls forward to that implementation.
        _impl = PdfImplFactory.create(PdfImplFactory.EngineType.SIMPLE);
    }

    public void setObject(Object object) {
        _impl.setObject(object);
    }

    public void setWidth(int width) {
        _impl.setWidth(width);
    }

    public void setHeight(int height) {
        _impl.setHeight(height);
    }

    public void setOrientation(boolean isPortrait) {
        _impl.setOrientation(isPortrait);
    }

    public boolean save(String filePath) {
        return _impl.save(filePath);
    }
}
